package kr.co.selreren.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import kr.co.selreren.listener.DialogActionListener;
import kr.co.selreren.util.IntentUtil;

/**
 * 기본 액티비티
 * activity is this screen, set before the subclass's onCreate code runs.
 */
public abstract class MhBaseActivity extends AppCompatActivity {
    protected Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        activity = this;
        super.onCreate(savedInstanceState);
    }

    /**
     * Intent String extra, "" when absent.
     */
    public String getArg(String key) {
        String value = getIntent().getStringExtra(key);
        return value == null ? "" : value;
    }

    public void toast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens a URL or an intent URI (see IntentUtil.openUrl).
     */
    public void link(String url) {
        IntentUtil.openUrl(this, url);
    }

    public void goBack() {
        finish();
    }

    /**
     * A dialog the caller shows. A null label leaves that button out. The listener gets
     * "positive", "neutral" or "negative".
     */
    public AlertDialog getDialog(String title, String msg, String positive, String neutral, String negative,
                                 DialogActionListener listener) {
        return buildDialog(this, title, msg, positive, neutral, negative, listener);
    }

    static AlertDialog buildDialog(Context context, String title, String msg, String positive, String neutral,
                                   String negative, final DialogActionListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null) builder.setTitle(title);
        builder.setMessage(msg);
        if (positive != null) builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (listener != null) listener.action(dialog, "positive", "");
            }
        });
        if (neutral != null) builder.setNeutralButton(neutral, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (listener != null) listener.action(dialog, "neutral", "");
            }
        });
        if (negative != null) builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (listener != null) listener.action(dialog, "negative", "");
            }
        });
        return builder.create();
    }

    /**
     * Shows the dialog. Cancelling it (back, when cancelable) gives "cancel". type is the
     * server's alert type and does not change the dialog.
     */
    public void showDialog(String type, String title, String msg, String positive, String neutral, String negative,
                           boolean cancelable, final DialogActionListener listener) {
        AlertDialog dialog = getDialog(title, msg, positive, neutral, negative, listener);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (listener != null) listener.action(d, "cancel", "");
            }
        });
        dialog.show();
    }

    /**
     * One-button alert; the screen finishes after the listener has run.
     */
    public void showDialogFinish(String msg, String positive, final DialogActionListener listener) {
        AlertDialog dialog = getDialog(null, msg, positive, null, null, new DialogActionListener() {
            @Override
            public void action(DialogInterface d, String which, String value) {
                if (listener != null) listener.action(d, which, value);
                finish();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }
}
