package kr.co.selreren.ui.recycler;

import android.view.View;

/**
 * Holder of a BaseBinder row (a BinderViewHolder). Subclasses need a public (View) constructor.
 */
public class BaseHolder extends BinderViewHolder {
    public BaseHolder(View itemView) {
        super(itemView);
    }
}
