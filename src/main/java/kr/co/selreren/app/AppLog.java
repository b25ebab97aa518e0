/*
 * Logger built on LogHelper: resetPrefix sets the inherited prefix to "[AppLog] ", and log
 * discards its arguments.
 */
package kr.co.selreren.app;

import kr.co.selreren.util.LogHelper;

public class AppLog extends LogHelper {
    private static final boolean DEBUG = false;

    public static void resetPrefix(){
        prefix = "[AppLog] ";
    }

    // logging is disabled
    public static void log(Object... args){
    }
}
