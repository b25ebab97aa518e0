package kr.co.selreren.ui.recycler;

import android.app.Activity;

/**
 * A BaseBinder whose holder is a BaseViewHolder.
 */
public abstract class ItemBinder extends BaseBinder {
    public ItemBinder(Activity activity, ViewType viewType, int layoutRes, Class<? extends BaseViewHolder> holderCls, Object data) {
        super(activity, viewType, layoutRes, holderCls, data);
    }
}
