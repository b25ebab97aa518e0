package kr.co.selreren.ui.recycler;

import android.view.View;

/**
 * Holder of an ItemBinder row: the same as BaseHolder.
 */
public class BaseViewHolder extends BaseHolder {
    public BaseViewHolder(View itemView) {
        super(itemView);
    }
}
