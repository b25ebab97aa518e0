package kr.co.selreren.listener;

import android.content.DialogInterface;

/**
 * Dialog button callback. which is "positive", "neutral", "negative" or "cancel".
 */
public interface DialogActionListener {
    void action(DialogInterface dialog, String which, String value);
}
