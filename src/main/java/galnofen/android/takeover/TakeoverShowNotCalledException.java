/*
 * Raised when the app's onLoadTakeover turns the built-in view off.
 */
package galnofen.android.takeover;

public class TakeoverShowNotCalledException extends TakeoverException {
    public TakeoverShowNotCalledException(String message) {
        super(message);
    }
}
