package kr.co.selreren.ui.recycler;

import android.view.View;

/**
 * A row's event: the command, the row's holder and clicked view, its position and data.
 */
public interface BinderListener {
    void action(String command, BinderViewHolder holder, View view, int position, Object item);
}
