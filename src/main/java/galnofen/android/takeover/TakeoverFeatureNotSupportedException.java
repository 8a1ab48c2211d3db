/*
 * A takeover failure subtype that carries only its message.
 */
package galnofen.android.takeover;

public class TakeoverFeatureNotSupportedException extends TakeoverException {
    public TakeoverFeatureNotSupportedException(String message) {
        super(message);
    }
}
