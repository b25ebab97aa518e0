/* Stand-in for the ExelBid ad SDK (com.altelin.exelbid): its built-in images, plain shapes here. */
package com.altelin.exelbid.lib.resource;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

public enum ExelbidImage {
    /** The "ad info" mark: a grey dot. */
    PRIVACY_INFORMATION_ICON(0xff9e9e9e);

    private final int color;

    ExelbidImage(int color) {
        this.color = color;
    }

    public Drawable createDrawable(Context context) {
        ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
        drawable.getPaint().setColor(color);
        return drawable;
    }
}
