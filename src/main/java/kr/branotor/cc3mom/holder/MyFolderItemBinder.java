/*
 * Binds a FileExVo to a folder row. The row shows the file name and a checkbox whose state is
 * copied from the vo when bound and written back to it on every checkbox click. Row clicks go to
 * the listener with the action "more_app".
 */
package kr.branotor.cc3mom.holder;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import kr.branotor.cc3mom.R;
import kr.branotor.cc3mom.vo.FileExVo;
import kr.co.selreren.ui.recycler.BaseBinder;
import kr.co.selreren.ui.recycler.BaseHolder;
import kr.co.selreren.ui.recycler.ViewType;

public class MyFolderItemBinder extends BaseBinder {
    public MyFolderItemBinder(Activity context, ViewType viewType, Object mydata) {
        super(context,  viewType,R.layout.item_myfolder,MyFolderItemHolder.class, mydata);
    }

    @Override
    public void onBindViewHolder(Object data, final int position) {
       final MyFolderItemHolder holder=(MyFolderItemHolder)data;
       // The binder's data must be a FileExVo, or this cast throws ClassCastException.
       final FileExVo vo=(FileExVo)mData;
        holder.tv_title.setText(vo.getFname());
        // setChecked does not fire OnClickListener, so restoring the state during a rebind leaves
        // the vo unchanged.
        holder.cbox_item.setChecked(vo.isCheck());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mlistener!=null){
                    mlistener.action("more_app",holder,holder.itemView,position,vo);
                }
            }
        });
        holder.cbox_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vo.setCheck(holder.cbox_item.isChecked());
            }
        });

    }

    /**
     * All four views are looked up once, when the holder is created.
     */
    public static class MyFolderItemHolder extends BaseHolder {
        public ImageView item_ic;
        public TextView tv_title;
        public TextView tv_info;
        public CheckBox cbox_item;
        public MyFolderItemHolder(View itemView) {
            super(itemView);
            this.item_ic=(ImageView)itemView.findViewById(R.id.item_ic);
            this.tv_title=(TextView)itemView.findViewById(R.id.tv_title);
            this.tv_info=(TextView)itemView.findViewById(R.id.tv_info);
            this.cbox_item=(CheckBox)itemView.findViewById(R.id.cbox_item);
        }
    }
}
