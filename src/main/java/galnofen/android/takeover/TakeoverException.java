/*
 * Base type of the failures passed to onFailTakeover; it carries only a message.
 */
package galnofen.android.takeover;

import galnofen.android.GalnofenException;

public class TakeoverException extends GalnofenException {
    public TakeoverException(String message) {
        super(message);
    }
}
