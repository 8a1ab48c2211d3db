/*
 * An empty interface; implementing it adds no methods.
 */
package galnofen.android.impl.api;

public interface ApiSessionManager {
}
