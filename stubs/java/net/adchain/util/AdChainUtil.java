/*
 * Stand-in for the AdChain SDK (an ad and Google sign-in SDK served by no registry): its sign-in
 * is not rebuilt. showGoogleLogin asks in a plain dialog; "sign in" counts as signed in (kept in
 * the app's preferences), "cancel" as a failed sign-in.
 */
package net.adchain.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import net.adchain.OnGoogleLoginListener;

public final class AdChainUtil {
    private static final String PREFS = "adchain_standin";

    private AdChainUtil() {
    }

    public static boolean isLogined(Activity activity) {
        return activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("login", false);
    }

    public static void showGoogleLogin(final Activity activity, String account, final OnGoogleLoginListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle("Google sign-in")
                .setPositiveButton("Sign in", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("login", true).apply();
                        listener.onLogin();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onLoginFailed();
                    }
                })
                .setCancelable(false)
                .show();
    }
}
