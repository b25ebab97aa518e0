/*
 * Binds a YtdVo that describes one stream format into a row with a title, an icon and an info
 * line. A type containing "video" gets a video title chosen by quality and an extension-based info
 * line. Any other type is treated as audio and titled by the length of its bitrate string. Both
 * info lines add " - " and the file size when a size is present. Row clicks go to the listener
 * with the action "item".
 */
package kr.branotor.cc3mom.holder;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import kr.branotor.cc3mom.R;
import kr.branotor.cc3mom.media.StreamUrlUtil;
import kr.branotor.cc3mom.vo.YtdVo;
import kr.co.selreren.ui.recycler.BaseBinder;
import kr.co.selreren.ui.recycler.BaseHolder;
import kr.co.selreren.ui.recycler.ViewType;

public class YtdBinder extends BaseBinder{

    public YtdBinder(Activity mActivity, ViewType viewType, Object mData) {
        super(mActivity, viewType, R.layout.item_ytd, ItemHolder.class, mData);
    }

    @Override
    public void onBindViewHolder(Object data, final int position) {
        final ItemHolder holder = (ItemHolder) data;
        final YtdVo vo = (YtdVo) mData;

       // The type must be non-null; the match is a substring test, so any type string containing
       // "video" takes the video branch.
       String type= vo.getType();
        if(type.indexOf("video")>-1) {
            if(vo.getQuality()!=null){
                // hd720, hd1080, hd1440 and highres all share the HD title and icon.
                if (vo.getQuality().equals("hd720")||vo.getQuality().equals("hd1080")||vo.getQuality().equals("hd1440")||vo.getQuality().equals("highres")) {
                    holder.tv_title.setText(mActivity.getString(R.string.str_hd720_video));
                    holder.ic_img.setImageResource(R.drawable.v_ic_hd);
                } else if (vo.getQuality().equals("medium")) {
                    holder.tv_title.setText(mActivity.getString(R.string.str_medium_video));
                    holder.ic_img.setImageResource(R.drawable.v_ic_video_s);
                }else if(vo.getQuality().equals("small")||vo.getQuality().equals("tiny")){
                    holder.tv_title.setText(mActivity.getString(R.string.str_small_video));
                    holder.ic_img.setImageResource(R.drawable.v_ic_video_s);
                }else{
                    // Any other non-null quality gets fixed literal text instead of a string
                    // resource.
                    holder.tv_title.setText("동영상");
                    holder.ic_img.setImageResource(R.drawable.v_ic_video_s);
                }
            }else{
                // With no quality, the raw type string itself becomes the title.
                holder.tv_title.setText(type);
                holder.ic_img.setImageResource(R.drawable.v_ic_video_s);
            }
            // With a non-empty size, the info line is the detected extension, a space, the
            // dimension, " - " and the size; a null or empty size leaves off the suffix.
            if(vo.getFilesize()!=null&&!vo.getFilesize().equals("")){
                holder.tv_info.setText(StreamUrlUtil.detectVideoExtension(type)+" "+vo.getDimension() + " - " + vo.getFilesize());
            }else{
                holder.tv_info.setText(StreamUrlUtil.detectVideoExtension(type)+" "+vo.getDimension());
            }
        }else{
            // Every non-video type gets the music icon, whatever its bitrate.
            holder.ic_img.setImageResource(R.drawable.v_ic_music_s);
            if(vo.getBitrate()!=null){
                // Only the string length is checked: "128000" has 6 characters and gets
                // str_ogg_audio, while "128k" has 4 and gets str_acc_audio.
                if(vo.getBitrate().length()>5){
                    holder.tv_title.setText(mActivity.getString(R.string.str_ogg_audio));
                }else{
                    holder.tv_title.setText(mActivity.getString(R.string.str_acc_audio));
                }
            }else{
                // A null bitrate gets fixed literal text as the title.
                holder.tv_title.setText("오디오");
            }
            if(vo.getFilesize()!=null&&!vo.getFilesize().equals("")){
                // Built like the video info line, but with the codec derived from the type and the
                // bitrate in place of the dimension.
                holder.tv_info.setText(StreamUrlUtil.detectAudioCodec(type)+" "+vo.getBitrate() + " - " + vo.getFilesize());
            }else{
                holder.tv_info.setText(StreamUrlUtil.detectAudioCodec(type)+" "+vo.getBitrate());
            }
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mlistener!=null){
                    mlistener.action("item",holder,holder.itemView,position,vo);
                }
            }
        });
    }

    /**
     * The icon view is found under the item_ic id; the fields are package-private, so only code in
     * this package reaches them.
     */
    public static class ItemHolder extends BaseHolder {
    TextView tv_title;
    TextView tv_info;
     ImageView ic_img;

        public ItemHolder(View itemView) {
            super(itemView);
            tv_title=(TextView)itemView.findViewById(R.id.tv_title);
            tv_info=(TextView)itemView.findViewById(R.id.tv_info);
            ic_img=(ImageView)itemView.findViewById(R.id.item_ic);
        }
    }


}
