package galnofen.android.impl.optout;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a plugin as safe for apps directed at children.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface ChildSafe {
}
