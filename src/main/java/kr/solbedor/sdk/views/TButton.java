/*
 * A clickable TextView that swaps between a normal and a pressed rounded background on touch.
 * setBackgroundColor builds both drawables and shows the normal one; onTouch switches to pressed
 * on ACTION_DOWN and back on ACTION_UP, returning false so click listeners still fire.
 */
package kr.solbedor.sdk.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class TButton extends TextView implements View.OnTouchListener {

    private GradientDrawable normalDrawable;
    private GradientDrawable pressedDrawable;

	public TButton(Context context) {
		super(context);
        setupTouch();
	}
    public TButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupTouch();
    }

    public TButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupTouch();
    }
    /**
     * Registers itself as touch listener; setClickable lets the view receive the full down-up
     * sequence.
     */
    private void setupTouch() {
        this.setClickable(true);
        this.setOnTouchListener(this);
    }
    /**
     * Should be called before the view is touched, since onTouch applies the drawables built here;
     * both share radius and stroke and differ only in fill color. Uses setBackground on API 16 and
     * later and setBackgroundDrawable before that.
     */
    public void setBackgroundColor(int normalColor, int pressedColor, int cornerRadius, int strokeColor, int strokeWidth) {
        normalDrawable = new GradientDrawable();
        normalDrawable.setColor(normalColor);
        normalDrawable.setCornerRadius(cornerRadius);
        normalDrawable.setStroke(strokeWidth, strokeColor);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) this.setBackground(normalDrawable);
        else this.setBackgroundDrawable(normalDrawable);

        pressedDrawable = new GradientDrawable();
        pressedDrawable.setColor(pressedColor);
        pressedDrawable.setCornerRadius(cornerRadius);
        pressedDrawable.setStroke(strokeWidth, strokeColor);
    }
    /**
     * Returning false leaves the event unconsumed, so the view's own handling, including the click
     * listener, still runs.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch(motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) this.setBackground(pressedDrawable);
                else this.setBackgroundDrawable(pressedDrawable);
                break;
            case MotionEvent.ACTION_UP:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) this.setBackground(normalDrawable);
                else this.setBackgroundDrawable(normalDrawable);
                break;
        }
        return false;
    }
}
