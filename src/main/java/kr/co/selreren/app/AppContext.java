/*
 * Declares a static application Context holder with an init entry point.
 */
package kr.co.selreren.app;

import android.content.Context;

public class AppContext {
    private static Context appContext;

    public static void init(Context context){
    }


}
