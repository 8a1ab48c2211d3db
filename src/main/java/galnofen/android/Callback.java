package galnofen.android;

/**
 * Marks the interfaces that the callback center hands out.
 */
public interface Callback {
}
