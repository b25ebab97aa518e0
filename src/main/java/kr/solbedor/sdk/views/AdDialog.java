/*
 * Shows a full-screen dialog that frames a FULLSIZE SolbedorAdsView above a single close button,
 * on a tinted window background. The layout is built in show() rather than in the constructor, so
 * each show creates a fresh ad view, which itself starts SDK initialization. The dialog is its own
 * show and dismiss listener: onShow, when a listener is set, reports onShown and locks portrait;
 * onDismiss pauses the WebView, drops the ad view, reports onClosed and restores sensor
 * orientation. The ad view closes the dialog through the Listener onClose callback.
 */
package kr.solbedor.sdk.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import kr.solbedor.sdk.config.SdkConstants;
import kr.solbedor.sdk.core.SolbedorSdk;
import kr.solbedor.sdk.util.SdkUtils;

public class AdDialog extends Dialog implements DialogInterface.OnDismissListener, DialogInterface.OnShowListener, SolbedorAdsView.Listener {
    private Context context = null;
    private SolbedorSdk.AdsListener listener = null;

    private SolbedorAdsView adsView;

    public AdDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    /**
     * Uses the device-default light theme without an action bar; the listener receives shown and
     * closed events.
     */
    public AdDialog(Context context, SolbedorSdk.AdsListener listener) {
        this(context, android.R.style.Theme_DeviceDefault_Light_NoActionBar);
        this.context = context;
        this.listener = listener;
    }

    /**
     * Builds the view tree: a transparent full-size RelativeLayout holding a centered white
     * rounded card with 34dp margins, whose vertical LinearLayout gives the ad view all leftover
     * height (weight 1, min 200dp) and a 65dp row for the 187x36dp close button.
     */
    private void buildLayout() {
        RelativeLayout base = new RelativeLayout(context);
        base.setBackgroundColor(Color.TRANSPARENT);
        RelativeLayout.LayoutParams baseParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        base.setLayoutParams(baseParams);
        setContentView(base);

        int margin = SdkUtils.dpToPx(context, 34);
        RelativeLayout.LayoutParams llParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        llParams.setMargins(margin, margin, margin, margin);
        llParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        LinearLayout ll = new LinearLayout(context);
        ll.setLayoutParams(llParams);
        ll.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable llBackgroundColour = new GradientDrawable();
        llBackgroundColour.setColor(Color.WHITE);
        llBackgroundColour.setCornerRadius(10);
        ll.setBackgroundDrawable(llBackgroundColour);
        base.addView(ll);

        adsView = new SolbedorAdsView(context, SdkConstants.VIEW_TYPE_FULLSIZE, this);
        LinearLayout.LayoutParams adsParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f);
        adsParams.setMargins(0, SdkUtils.dpToPx(context, 3), 0, 0);
        adsView.setLayoutParams(adsParams);
        adsView.setMinimumHeight(SdkUtils.dpToPx(context, 200));
        ll.addView(adsView);

        LinearLayout.LayoutParams btnsLlParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, SdkUtils.dpToPx(context, 65));

        LinearLayout btnsLl = new LinearLayout(context);
        btnsLl.setLayoutParams(btnsLlParams);
        btnsLl.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        ll.addView(btnsLl);

        LinearLayout.LayoutParams btnLp = new LinearLayout.LayoutParams(SdkUtils.dpToPx(context, 187), SdkUtils.dpToPx(context, 36));

        TButton btnCancel = new TButton(context);
        btnCancel.setText("닫기");
        btnCancel.setGravity(Gravity.CENTER);
        // Passes normal and pressed fill colors and a corner radius of 100px to TButton, which
        // swaps them on touch.
        btnCancel.setBackgroundColor(Color.rgb(57,71,101), Color.rgb(196,196,196), 100, 0x00, android.graphics.Color.WHITE);
        btnCancel.setLayoutParams(btnLp);
        btnCancel.setTextColor(Color.WHITE);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClose();
            }
        });
        btnsLl.addView(btnCancel);

        Window window = getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        window.setAttributes(wlp);
        // Cancelling by an outside touch also ends in dismiss, so onDismiss cleanup runs the same
        // way as for the close button.
        setCanceledOnTouchOutside(true);


        // Tints the window with a dark blue at alpha 179 of 255, about 70% opacity, behind the
        // transparent base layout.
        ColorDrawable cd = new ColorDrawable(Color.rgb(36,51,84));
        cd.setAlpha(179);
        getWindow().setBackgroundDrawable(cd);
        setOnShowListener(this);
        setOnDismissListener(this);
    }

    public void setListener(SolbedorSdk.AdsListener listener) {
        this.listener = listener;
    }

    /**
     * Builds a new layout before each show; showing again after a dismiss needs this because
     * onDismiss sets adsView to null.
     */
    @Override
    public void show() {
        buildLayout();
        super.show();
    }

    @Override
    public void onShow(DialogInterface dialog) {
        if (listener != null) {
            listener.onShown();
            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
    @Override
    public void onDismiss(DialogInterface dialog)
    {
        // Pauses the ad WebView through reflection; any failure, including a null web view when
        // the ad never loaded, is swallowed so the rest of the cleanup still runs.
        try {
            Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(adsView.getWebView(), (Object[]) null);
        } catch (Exception ex) {
        }
        // Detaches the web content and drops the reference; after this the view is unusable until
        // show rebuilds it.
        adsView.removeAllViews();
        adsView = null;
        if (listener != null) listener.onClosed();
        ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    @Override
    public void onClose() {
        dismiss();
    }

}
