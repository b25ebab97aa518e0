/*
 * Binds a MenuVo to a left-menu row, showing its title and forwarding row clicks to the binder's
 * listener with the action "item", the holder, the clicked view, the position and the MenuVo.
 */
package kr.branotor.cc3mom.holder;

import android.app.Activity;
import android.view.View;

import kr.branotor.cc3mom.R;
import kr.branotor.cc3mom.vo.MenuVo;
import kr.co.selreren.ui.recycler.BaseBinder;
import kr.co.selreren.ui.recycler.BaseHolder;
import kr.co.selreren.ui.recycler.ViewType;

public class LeftMenuBinder extends BaseBinder {

    public LeftMenuBinder(Activity mActivity, ViewType viewType, Object mData) {
        super(mActivity, viewType, R.layout.item_left_menu, LeftMenuHolder.class, mData);
    }

    @Override
    public void onBindViewHolder(final BaseHolder hol, final int position) {
        // The base binding runs first, before this row's own setup.
        super.onBindViewHolder(hol, position);
        // The binder must be created with a MenuVo as its data, or this cast throws
        // ClassCastException.
        final MenuVo vo = (MenuVo) mData;
        final LeftMenuHolder h = (LeftMenuHolder) hol;
        h.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mlistener.action("item", h, v, position, vo);
            }
        });
        h.item_title.setText(vo.getTitle());
    }
}
