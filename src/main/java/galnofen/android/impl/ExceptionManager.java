/*
 * Builds an exception of the given GalnofenException subtype through reflection, calling its
 * public constructor that takes exactly a String or a Throwable.
 */
package galnofen.android.impl;

import galnofen.android.GalnofenException;

/**
 * Makes an SDK exception of the given type from a message or a cause.
 */
public class ExceptionManager {
    public static <T extends GalnofenException> T newException(Class<T> type, String message) {
        return newException(type, String.class, message);
    }

    public static <T extends GalnofenException> T newException(Class<T> type, Throwable cause) {
        return newException(type, Throwable.class, cause);
    }

    private static <T> T newException(Class<T> type, Class<?> argType, Object arg) {
        try {
            return type.getConstructor(argType).newInstance(arg);
        } catch (Exception e) {
            // Any failure, such as no matching constructor, becomes unchecked; ApiException has
            // only a String constructor, so the Throwable form fails for it.
            throw new IllegalArgumentException("Cannot make a " + type.getName(), e);
        }
    }
}
