// Stand-in for the maker's base library com.rabbit.blade: logging to android.util.Log.
package com.rabbit.blade.comm.util;

import android.util.Log;

public class LogUtil {
    private static final LogUtil INSTANCE = new LogUtil();

    public static LogUtil getUtils() {
        return INSTANCE;
    }

    public void e(String message) {
        Log.e("LogUtil", message);
    }
}
