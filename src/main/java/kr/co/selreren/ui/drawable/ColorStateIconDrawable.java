package kr.co.selreren.ui.drawable;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

/**
 * An icon tinted with the color of its current state (states[i] gives colors[i]; the first
 * matching state wins).
 */
public class ColorStateIconDrawable extends LayerDrawable {
    private final ColorStateList colors;

    public ColorStateIconDrawable(Drawable icon, int[][] states, int[] colors) {
        super(new Drawable[]{icon});
        this.colors = new ColorStateList(states, colors);
        setColorFilter(this.colors.getDefaultColor(), PorterDuff.Mode.SRC_IN);
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    @Override
    protected boolean onStateChange(int[] state) {
        setColorFilter(colors.getColorForState(state, colors.getDefaultColor()), PorterDuff.Mode.SRC_IN);
        return true;
    }
}
