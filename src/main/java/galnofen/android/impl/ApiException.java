/*
 * A GalnofenException that can be made only from a message, not a cause.
 */
package galnofen.android.impl;

import galnofen.android.GalnofenException;

public class ApiException extends GalnofenException {
    public ApiException(String message) {
        super(message);
    }
}
