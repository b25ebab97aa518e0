package kr.co.selreren.ui.recycler;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The holder that binders create and hand to BinderListener. BaseHolder and BaseViewHolder are
 * the same holder under the names the binders use.
 */
public class BinderViewHolder extends RecyclerView.ViewHolder {
    public BinderViewHolder(View itemView) {
        super(itemView);
    }
}
