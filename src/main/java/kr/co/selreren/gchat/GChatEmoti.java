/*
 * Shows an emoticon grid in a PopupWindow docked at the bottom of the screen, sized to the last
 * measured soft-keyboard height so that it can take the keyboard's place. The constructor seeds
 * that height from a dimension resource, builds the popup, and then registers a global layout
 * listener on the parent view, which measures the keyboard on every layout pass. toggle hides the
 * keyboard and shows the popup, with emoticonLayout serving as a spacer of the same height inside
 * the activity layout. When a keyboard close is detected, both the popup and the spacer are
 * dismissed. Taps on grid cells are passed, with their position, to the OnItemClickListener if one
 * is set.
 */
package kr.co.selreren.gchat;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import java.util.List;

import kr.branotor.cc3mom.R;
import kr.co.selreren.app.AppImage;
import kr.co.selreren.app.EmoticonStore;
import kr.co.selreren.util.DeviceUtil;

public class GChatEmoti {
    private Activity activity;
    private ViewGroup parentView;
    private PopupWindow popupWindow;
    private LinearLayout emoticonLayout;
    private EditText messageInput;
    private View popupView;
    private OnItemClickListener itemClickListener;

    public GChatEmoti(Activity activity, ViewGroup parentView, LinearLayout emoticonLayout, EditText messageInput) {
        this.activity = activity;
        this.parentView = parentView;
        this.emoticonLayout = emoticonLayout;
        this.messageInput = messageInput;

        // Seeds popupHeight before createPopup so the PopupWindow is built with a height. A
        // resource value of 100 px or less is ignored by setKeyboardHeight, which leaves
        // popupHeight at 0.
        setKeyboardHeight((int) activity.getResources().getDimension(R.dimen.keyboard_height));

        createPopup();

        // Must come after createPopup, because the listener can call hide(), which uses
        // popupWindow.
        watchKeyboard(this.parentView);
    }

    /**
     * Ready-made listener that a button can use to open or close the emoticon popup.
     */
    public View.OnClickListener toggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            toggle();
        }
    };

    public void toggle() {
        if(popupWindow.isShowing() == false) {
            InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);

            // Uses the latest keyboard height seen by watchKeyboard, or the resource default, so
            // the popup fills the space the keyboard occupied.
            popupWindow.setHeight(popupHeight);

            // The keyboard is hidden above, so the spacer takes its place and pushes the content up
            // by popupHeight so the popup does not cover it. The keyboard height is forgotten, and
            // not taken up again by layout passes while that keyboard is still closing, so the
            // hide is not taken for the keyboard closing under the popup and does not dismiss it.
            lastKeyboardHeight = 0;
            // keyboardHiding is set only when a keyboard was open; if it was already closed, there
            // are no closing passes to skip.
            keyboardHiding = keyboardVisible;
            emoticonLayout.setVisibility(View.VISIBLE);

            popupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
        }
        else {
            // Closes both the popup and its spacer, and leaves the keyboard closed.
            emoticonLayout.setVisibility(View.GONE);
            popupWindow.dismiss();
        }
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    /**
     * Called by the layout listener on every detected keyboard close, whether or not the popup is
     * open.
     */
    public void hide() {
        emoticonLayout.setVisibility(View.GONE);
        popupWindow.dismiss();
    }

    /**
     * True when the last layout pass that was not skipped measured more than 100 px of keyboard.
     */
    private boolean keyboardVisible;
    /**
     * While true, layout passes that still measure more than 100 px are skipped; the first pass at
     * or below 100 px clears it.
     */
    private boolean keyboardHiding;
    /**
     * Last keyboard height above 100 px, in pixels; it sets both the popup height and the spacer
     * height.
     */
    int popupHeight;
    int lastKeyboardHeight = 0;
    private void watchKeyboard(final View parentView) {
        parentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                parentView.getWindowVisibleDisplayFrame(r);

                int screenHeight = parentView.getRootView().getHeight();
                // Height below the visible frame, e.g. root 1920 and frame bottom 1100 give 820.
                // Values of 100 px or less are treated as no keyboard.
                int keyboardHeight = screenHeight - r.bottom;

                // Skipped passes leave lastKeyboardHeight at 0, so the later drop to 0 cannot pass
                // the 50 px test and dismiss the popup that was just shown.
                if(keyboardHiding && keyboardHeight > 100) {
                    return;
                }
                keyboardHiding = false;

                // A shrink of more than 50 px since the last pass counts as the keyboard closing,
                // e.g. 820 to 0, and closes the popup and its spacer with it.
                if((lastKeyboardHeight - keyboardHeight) > 50) {
                    hide();
                }
                lastKeyboardHeight = keyboardHeight;

                // Only heights above 100 px update popupHeight, so a closed keyboard keeps the
                // previous height for the next toggle.
                if(keyboardHeight > 100) {
                    keyboardVisible = true;
                    setKeyboardHeight(keyboardHeight);
                }
                else {
                    keyboardVisible = false;
                }
            }
        });
    }

    /**
     * Stores the height and resizes the spacer to match, so the content above is pushed up by
     * exactly the popup's height. Heights of 100 px or less change nothing.
     */
    private void setKeyboardHeight(int height) {
        if(height > 100) {
            popupHeight = height;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, popupHeight);
            emoticonLayout.setLayoutParams(params);
        }
    }

    private void createPopup() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        popupView = this.createView(inflater, null);

        // Not focusable, so the popup does not take focus from the message input. toggle resets
        // the height before every show.
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, popupHeight, false);
    }


    /**
     * Inflates frag_emo, whose root must be a GridView. On any exception the trace is printed and
     * null is returned.
     */
    protected View createView(final LayoutInflater inflater, final ViewGroup container) {
        View view;
        GridView gridView;
        try {
            view = inflater.inflate(R.layout.frag_emo, container, false);

            gridView = (GridView)view;

            // Each column is 100 dp wide, converted to pixels.
            gridView.setColumnWidth((int)DeviceUtil.dpToPx(100));

            // One grid cell for each emoticon id, in list order.
            List<String> emoIds = EmoticonStore.getEmoticons();
            gridView.setAdapter(new EmoticonAdapter(activity, emoIds));

            return gridView;
        }
        catch(Exception e) {
            e.printStackTrace();
            view = null;
        }

        return view;
    }

    /**
     * Inner (non-static) class, so each cell's click reads the outer itemClickListener at click
     * time; a listener set after the popup is built still receives clicks.
     */
    public class EmoticonAdapter extends BaseAdapter {
        private Context context;
        List<String> items;

        public EmoticonAdapter(Context context, List<String> items) {
            this.context = context;
            this.items = items;
        }

        public int getCount() {
            return items.size();
        }

        public Object getItem(int position) {
            return items.get(position);
        }

        public long getItemId(int position) {
            // Every item reports id 0, and the click callback also passes 0.
            return 0;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            ViewGroup layout;
            // Reuses a recycled cell when one is given. The cell layout's first child must be the
            // ImageView.
            if(convertView == null) {
                layout = (ViewGroup)inflater.inflate(R.layout.inc_image_2, null);
            }
            else {
                layout = (ViewGroup)convertView;
            }

            ImageView imgView = (ImageView)layout.getChildAt(0);

            String imgId = items.get(position);
            AppImage.loadEmoImage(imgView, imgId);

            // Wraps the id, e.g. id "12" gives "|icon_12|".
            imgView.setContentDescription(String.format("|icon_%s|", imgId));
            // A new listener is attached on every bind and replaces the one on a recycled view, so
            // the captured position always matches the item shown.
            imgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(itemClickListener != null) {
                        // The parent passed is the ImageView's own cell layout, not the GridView.
                        itemClickListener.onItemClick((ViewGroup)v.getParent() ,v, position, 0);
                    }
                }
            });

            return layout;
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public interface OnItemClickListener {
        public void onItemClick(ViewGroup parent, View convertView, int position, long id);
    }

}
