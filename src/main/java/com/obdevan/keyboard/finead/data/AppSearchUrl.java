/*
 * Carries a default URL and a search URL as plain strings, with no logic.
 */
package com.obdevan.keyboard.finead.data;

import com.obdevan.keyboard.keyboard.data.GsonBean;

import java.io.Serializable;

public class AppSearchUrl extends GsonBean  implements Serializable {
    public String defaultUrl;
    public String searchUrl;
}
