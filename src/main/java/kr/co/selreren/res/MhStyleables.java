/*
 * Re-exports the MhTabItemView styleable of the app's R class: the array lists the attributes, and
 * each index constant is the position of one attribute in it, for reading a TypedArray. The
 * private constructor keeps the holder from being instantiated.
 */
package kr.co.selreren.res;

import kr.branotor.cc3mom.R;

/**
 * The framework's styleables (res/values/attrs_fw.xml).
 */
public final class MhStyleables {
    public static final int[] MhTabItemView = R.styleable.MhTabItemView;
    public static final int MhTabItemView_text = R.styleable.MhTabItemView_text;
    public static final int MhTabItemView_src = R.styleable.MhTabItemView_src;
    public static final int MhTabItemView_imgPosition = R.styleable.MhTabItemView_imgPosition;
    public static final int MhTabItemView_onColor = R.styleable.MhTabItemView_onColor;
    public static final int MhTabItemView_offColor = R.styleable.MhTabItemView_offColor;
    public static final int MhTabItemView_textSize = R.styleable.MhTabItemView_textSize;
    public static final int MhTabItemView_selected = R.styleable.MhTabItemView_selected;

    private MhStyleables() {
    }
}
