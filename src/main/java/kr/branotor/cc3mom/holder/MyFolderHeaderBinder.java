/*
 * Binds a folder path string as a header row of type VIEW_1. The row shows the path, and header
 * clicks are reported to the listener given at construction, with an empty action name and the
 * path as data.
 */
package kr.branotor.cc3mom.holder;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import kr.branotor.cc3mom.R;
import kr.co.selreren.ui.recycler.BaseBinder;
import kr.co.selreren.ui.recycler.BaseHolder;
import kr.co.selreren.ui.recycler.BinderListener;
import kr.co.selreren.ui.recycler.DefaultViewType;

public class MyFolderHeaderBinder extends BaseBinder {

    public MyFolderHeaderBinder(Activity context, String path, BinderListener listener) {
        // Unlike the item binders, this one receives its listener through the constructor, and its
        // data is the path string.
        super(context, DefaultViewType.VIEW_1, R.layout.item_myfolder_header, MyFolderHeaderHolder.class, path, listener);
    }

    @Override
    public void onBindViewHolder(Object data, final int position) {
        final MyFolderHeaderHolder holder = (MyFolderHeaderHolder) data;
        final String path = (String) mData;
        holder.tv_path.setText(path);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored when no listener is set.
                if (mlistener != null) {
                    mlistener.action("", holder, holder.itemView, position, path);
                }
            }
        });
    }

    /**
     * Keeps the path TextView, looked up once per inflated header.
     */
    public static class MyFolderHeaderHolder extends BaseHolder {
        public TextView tv_path;


        public MyFolderHeaderHolder(View itemView) {
            super(itemView);

            this.tv_path = (TextView) itemView.findViewById(R.id.tv_path);


        }
    }


}
