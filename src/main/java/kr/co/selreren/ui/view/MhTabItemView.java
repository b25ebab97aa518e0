/*
 * A tab item that builds its children once from XML attributes: optional text, an icon, the icon's
 * position, on and off colours, a text size and a selected flag. The constructor must read the
 * attributes before setupLayout uses them, and the children are not rebuilt later. Text and icon
 * colours come from state lists that use onColor when the view is pressed or selected and offColor
 * otherwise, so MhTabControl's setSelected calls change how the item looks. getIsSelected exposes
 * the selected attribute, not the view's current selected state.
 */
package kr.co.selreren.ui.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.co.selreren.res.MhStyleables;
import kr.co.selreren.ui.drawable.ColorStateIconDrawable;

public class MhTabItemView extends LinearLayout {
    private Context context;
    private String text;
    private Drawable iconDrawable;
    /**
     * 1 puts text then icon side by side, 2 puts the icon above the text, 3 puts the text above
     * the icon, and 0 or any other value puts the icon then the text side by side.
     */
    private int imagePosition = 0;
    private int onColor = 0;
    private int offColor = 0;
    /**
     * In pixels.
     */
    private float textSize = 16;
    /**
     * Defaults to true. MhTabControl reads it to decide whether a click changes the children's
     * selected states.
     */
    private boolean selected = true;

    public MhTabItemView(Context context) {
        this(context, null);
    }

    public MhTabItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MhTabItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        readAttributes(attrs, defStyleAttr);
        setupLayout();

    }

    private void readAttributes(AttributeSet attrs, int defStyle) {
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, MhStyleables.MhTabItemView, defStyle, 0);
        try {
            text = typedArray.getString(MhStyleables.MhTabItemView_text);

            final int iconResId = typedArray.getResourceId(MhStyleables.MhTabItemView_src, 0);
            // A resource id of 0 means the attribute is absent, so iconDrawable stays null.
            if (iconResId != 0) {
                iconDrawable = context.getResources().getDrawable(iconResId);
            }
            imagePosition = typedArray.getInt(MhStyleables.MhTabItemView_imgPosition, 0);
            onColor = typedArray.getColor(MhStyleables.MhTabItemView_onColor, 0);
            offColor = typedArray.getColor(MhStyleables.MhTabItemView_offColor, 0);
            // getDimensionPixelSize converts dp or sp values to pixels and falls back to 16 pixels
            // when the attribute is absent.
            textSize = typedArray.getDimensionPixelSize(MhStyleables.MhTabItemView_textSize, 16);
            selected  = typedArray.getBoolean(MhStyleables.MhTabItemView_selected,true);
        } catch (Exception e) {

        }
    }

    public boolean getIsSelected(){
        return this.selected;
    }

    private void setupLayout() {
        // With neither an icon nor text, the item gets no children.
        if (iconDrawable == null && text == null) {
            setOrientation(VERTICAL);
        } else {
            setGravity(Gravity.CENTER);
            if (iconDrawable == null) {
                setOrientation(VERTICAL);
                addView(getTextView());
            } else if (text == null) {
                setOrientation(VERTICAL);
                addView(getIconView());
            } else if (imagePosition == 1) {
                setOrientation(HORIZONTAL);
                addView(getTextView());
                addView(getIconView());
            } else if (imagePosition == 2) {
                setOrientation(VERTICAL);
                addView(getIconView());
                addView(getTextView());
            } else if (imagePosition == 3) {
                setOrientation(VERTICAL);
                addView(getTextView());
                addView(getIconView());
            } else {
                setOrientation(HORIZONTAL);
                addView(getIconView());
                addView(getTextView());
            }
        }
    }

    private ImageView getIconView() {
        ImageView iv = new ImageView(context);
        // Sets the loaded drawable to full opacity with an offColor tint, then wraps it with the
        // same state and colour order that the text uses.
        iconDrawable.setAlpha(255);
        iconDrawable.setColorFilter(offColor, PorterDuff.Mode.SRC_IN);
        // State sets are matched in order and the first match wins, with the empty set as the
        // fallback. For example, pressed gives onColor, selected gives onColor, and neither gives
        // offColor.
        int states[][] = {{android.R.attr.state_pressed}, {android.R.attr.state_selected}, {}};
        int colors[] = {onColor, onColor, offColor};
        iv.setImageDrawable(new ColorStateIconDrawable(iconDrawable, states, colors));
        return iv;

    }

    private TextView getTextView() {
        TextView tv = new TextView(context);
        tv.setText(text);
        // textSize is already in pixels, so the pixel unit keeps it from being scaled a second
        // time.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        int states[][] = {{android.R.attr.state_pressed}, {android.R.attr.state_selected}, {}};
        tv.setTextColor(new ColorStateList(states, new int[]{onColor, onColor, offColor}));
        ViewGroup.MarginLayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tv.setLayoutParams(lp);

        return tv;
    }


}
