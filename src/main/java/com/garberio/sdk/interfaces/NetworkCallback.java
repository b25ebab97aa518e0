/*
 * Declares the one-method callback through which an asynchronous request hands back its string
 * result.
 */
package com.garberio.sdk.interfaces;

public interface NetworkCallback {
	void getResult(String result);
}
