package galnofen.android.impl.plugin.anotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A plugin is left out when a class named in ensureExist is missing or the device's SDK level is
 * below minimumOSVersion.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Plugin {
    String[] ensureExist() default {};

    int minimumOSVersion() default 0;

    String version();

    boolean preload() default false;
}
