package galnofen.android;

/**
 * Base of every exception the SDK reports.
 */
public class GalnofenException extends Exception {
    public GalnofenException(String message) {
        super(message);
    }

    public GalnofenException(Throwable cause) {
        super(cause);
    }
}
