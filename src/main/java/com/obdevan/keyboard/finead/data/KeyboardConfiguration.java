package com.obdevan.keyboard.finead.data;

import com.obdevan.keyboard.keyboard.data.GsonBean;

import java.io.Serializable;

/** The keyboard's own switches in the remote configuration. */
public class KeyboardConfiguration extends GsonBean implements Serializable {

    private boolean enableNotification = false;

    public boolean isEnableNotification() {
        return enableNotification;
    }
}
