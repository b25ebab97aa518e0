/*
 * Shows an image and, when that image is an AnimationDrawable, plays it only while the view is
 * attached to a window. Setting an image through either setter calls updateAnimation, which stops
 * the previous animation if it could be running and keeps the new drawable only when it animates.
 * The attach and detach callbacks start or stop that kept drawable and maintain the attached flag
 * that updateAnimation checks.
 */
package kr.co.selreren.ui.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RemoteViews;

@RemoteViews.RemoteView
public class AppAnimatedImageView extends ImageView {
    /**
     * The current image when it is an AnimationDrawable, otherwise null.
     */
    private AnimationDrawable currentAnimation;
    /**
     * True from onAttachedToWindow until onDetachedFromWindow; animations are started only while
     * this is set.
     */
    private boolean attached;

    public AppAnimatedImageView(Context context) {
        super(context);
    }

    public AppAnimatedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppAnimatedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void updateAnimation() {
        Drawable drawable = getDrawable();
        // A detached view never started its animation, so stopping is only needed while attached.
        if (attached && currentAnimation != null) {
            currentAnimation.stop();
        }
        if (drawable instanceof AnimationDrawable) {
            currentAnimation = (AnimationDrawable) drawable;
            if (attached) {
                currentAnimation.start();
            }
        } else {
            currentAnimation = null;
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateAnimation();
    }

    @Override
    public void setImageResource(int resId) {
        // Going through super rather than this class's setImageDrawable keeps updateAnimation from
        // running for the empty step, so it runs once, for the real image.
        super.setImageDrawable(null);
        super.setImageResource(resId);
        updateAnimation();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (currentAnimation != null) {
            currentAnimation.start();
        }
        this.attached = true;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (currentAnimation != null) {
            currentAnimation.stop();
        }
        this.attached = false;
    }

    @Override
    protected void finalize() throws Throwable {
        // clearAnimation acts on the view's own Animation, not on currentAnimation.
        this.clearAnimation();
        super.finalize();
    }
}
