/*
 * Stand-in for the AdChain SDK (an ad and Google sign-in SDK served by no registry): the sign-in
 * result callback, as the app implements it.
 */
package net.adchain;

public interface OnGoogleLoginListener {
    void onLogin();

    void onLoginFailed();
}
