/*
 * Stand-in for the ExelBid ad SDK (com.altelin.exelbid): the frame of a full-screen ad with its
 * close button (a plain "X" at the top right), which calls the close listener.
 */
package com.altelin.exelbid.lib.ads.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdCloseView extends FrameLayout {
    public interface OnCloseListener {
        void onClose();
    }

    private final TextView closeButton;
    private OnCloseListener listener;

    public AdCloseView(Context context) {
        super(context);
        closeButton = new TextView(context);
        closeButton.setText("X");
        closeButton.setTextSize(20);
        closeButton.setTextColor(Color.WHITE);
        closeButton.setBackgroundColor(0xff616161);
        closeButton.setGravity(Gravity.CENTER);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onClose();
            }
        });
        int size = (int) (40 * context.getResources().getDisplayMetrics().density);
        super.addView(closeButton, -1, new LayoutParams(size, size, Gravity.TOP | Gravity.END));
    }

    public void setOnCloseListener(OnCloseListener listener) {
        this.listener = listener;
    }

    /** Views added later go under the close button, which stays on top. */
    @Override
    public void addView(View child, int index, android.view.ViewGroup.LayoutParams params) {
        super.addView(child, index < 0 ? indexOfChild(closeButton) : index, params);
    }

}
