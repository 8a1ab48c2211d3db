/*
 * A resource that callers know only by its name.
 */
package galnofen.android.impl.ui.resource;

public interface Resource {
    String getName();
}
