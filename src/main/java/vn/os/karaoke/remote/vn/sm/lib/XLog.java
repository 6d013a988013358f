/*
 * Static logging calls at debug, info, error, verbose and warning levels, each with and without a
 * tag, plus printStackTrace. As written, every body is empty, so the calls produce no output.
 */
package vn.os.karaoke.remote.vn.sm.lib;

public class XLog {
    public static final String TAG = XLog.class.getSimpleName();

    public static void d(String msg) {
    }

    public static void d(String tag, String msg) {
    }

    public static void i(String msg) {
    }

    public static void i(String tag, String msg) {
    }

    public static void e(String msg) {
    }

    public static void e(String tag, String msg) {
    }

    public static void v(String msg) {
    }

    public static void v(String tag, String msg) {
    }

    public static void w(String msg) {
    }

    public static void w(String tag, String msg) {
    }

    public static void printStackTrace(Exception e) {
    }
}
