/*
 * Binds a YtubeVo to a row: its title, an image loaded through AppImage, and a bottom-line
 * background chosen by type. Row clicks go to the listener with the action "item".
 */
package kr.branotor.cc3mom.holder;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import kr.branotor.cc3mom.R;
import kr.branotor.cc3mom.vo.YtubeVo;
import kr.co.selreren.app.AppImage;
import kr.co.selreren.ui.recycler.BaseBinder;
import kr.co.selreren.ui.recycler.BaseHolder;
import kr.co.selreren.ui.recycler.ViewType;

public class YtubeBinder extends BaseBinder {


    public YtubeBinder(Activity mActivity, ViewType viewType, Object mData) {
        super(mActivity,  viewType,R.layout.item_ytube,ItemHolder.class, mData);
    }

    @Override
    public void onBindViewHolder(Object data, final int position) {
        final ItemHolder h=(ItemHolder)data;
        final YtubeVo vo=(YtubeVo)mData;
        h.item_title.setText(vo.getTitle());
        // The image at vo.getImg() is loaded into item_img through AppImage's listener-based
        // loader.
        AppImage.loadImageWithListener(h.item_img,vo.getImg());
        h.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mlistener.action("item", h, h.itemView, position, vo);
            }
        });
        // Both branches set a background, so a recycled view from an "ad" row does not keep
        // under_line_2; every other type gets under_line_1.
        if(vo.getType().equals("ad")){
            h.lay_item.setBackgroundResource(R.drawable.under_line_2);
        }else{
            h.lay_item.setBackgroundResource(R.drawable.under_line_1);
        }

    }

    /**
     * Looks up the image, title and container views once per inflated row.
     */
    public static class ItemHolder extends BaseHolder {
    ImageView item_img;
    TextView item_title;
    RelativeLayout lay_item;

        public ItemHolder(View itemView) {
            super(itemView);
            item_img=(ImageView)itemView.findViewById(R.id.item_img);
            item_title=(TextView)itemView.findViewById(R.id.item_title);
            lay_item=(RelativeLayout)itemView.findViewById(R.id.lay_item);
        }
    }
}
