/*
 * Wraps android.util.Log under one tag, which is the class's simple name unless one is given.
 */
package galnofen.android.impl.util;

import android.util.Log;

/**
 * Writes to the Android log under a tag. Messages with arguments are formatted with String.format.
 */
public class Logger {
    public enum Level { Trace, Debug, Info, Warning, Error }

    private final String tag;

    public Logger(Class<?> type) {
        this(type, type.getSimpleName());
    }

    public Logger(Class<?> type, String tag) {
        this.tag = tag;
    }

    public void v(String format, Object... args) {
        Log.v(tag, format(format, args));
    }

    public void d(String format, Object... args) {
        Log.d(tag, format(format, args));
    }

    public void d(Throwable t) {
        Log.d(tag, "", t);
    }

    public void w(String format, Object... args) {
        Log.w(tag, format(format, args));
    }

    public void w(String message, Throwable t) {
        Log.w(tag, message, t);
    }

    public void e(Throwable t) {
        Log.e(tag, "", t);
    }

    private static String format(String format, Object... args) {
        // With no args the text is logged as is, so a "%" in it cannot break formatting; w("50%
        // done") logs unchanged. With args, w("No method handler for %s", "x") logs "No method
        // handler for x".
        return (args.length == 0) ? format : String.format(format, args);
    }
}
