/*
 * Holds a left-menu row's title view, looked up once when the holder is created.
 */
package kr.branotor.cc3mom.holder;

import android.view.View;
import android.widget.TextView;

import kr.branotor.cc3mom.R;
import kr.co.selreren.ui.recycler.BaseHolder;

public class LeftMenuHolder extends BaseHolder{
    public TextView item_title;
    public LeftMenuHolder(View itemView) {
        super(itemView);
        item_title=(TextView) itemView.findViewById(R.id.item_title);
    }
}
