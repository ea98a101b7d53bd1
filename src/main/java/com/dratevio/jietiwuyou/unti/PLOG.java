/*
 * Offers two fixed loggers that pass any object to android.util.Log under the tags kLog and jLog.
 * String.valueOf turns null into "null".
 */
package com.dratevio.jietiwuyou.unti;

import android.util.Log;

/**
 * 日志工具：PLOG.kLog().e(...)
 */
public class PLOG {

    private static final Logger K_LOG = new Logger("kLog");
    private static final Logger J_LOG = new Logger("jLog");

    public static Logger kLog() {
        return K_LOG;
    }

    public static Logger jLog() {
        return J_LOG;
    }

    /**
     * The constructor is private, so K_LOG and J_LOG are the only instances.
     */
    public static class Logger {
        private final String tag;

        private Logger(String tag) {
            this.tag = tag;
        }

        public void d(Object msg) {
            Log.d(tag, String.valueOf(msg));
        }

        public void i(Object msg) {
            Log.i(tag, String.valueOf(msg));
        }

        public void e(Object msg) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
