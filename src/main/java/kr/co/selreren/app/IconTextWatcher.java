/*
 * After each edit, finds |icon_NAME| tokens and lays over each one an ImageSpan of the bitmap that
 * AppImage loads for NAME; the token text itself stays. Matches are handled one at a time: each
 * load callback sets its span, then replaceNextIcon moves the shared matcher on, so loads run in
 * sequence. busy stays true until the matcher runs out, and edits made in the meantime start no
 * new scan.
 */
package kr.co.selreren.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.style.ImageSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IconTextWatcher implements TextWatcher {
    private Context context;
    /**
     * Example: "|icon_smile|" captures "smile"; a name holding whitespace or '|' does not match.
     */
    public static final String ICON_PATTERN = "\\|icon_([^\\s\\|]+)\\|";
    public static final String ICON_FORMAT = "|icon_%s|";

    Matcher matcher;
    Editable editable;
    private boolean busy;

    public IconTextWatcher(Context context){
        this.context = context;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (busy)
            return;
        this.editable = editable;
        matcher = Pattern.compile(ICON_PATTERN).matcher(editable);
        replaceNextIcon();
    }

    private void replaceNextIcon() {
        if (matcher.find()) {
            busy = true;
            loadIcon();
        } else {
            busy = false;
        }
    }

    private void loadIcon(){
        AppImage.loadImageAsync(context, matcher.group(1), new AppImage.ImageLoadListener() {
            @Override
            public void load(String status, Bitmap bitmap) {
                // A failed load leaves that token as plain text but still moves on to the next
                // match.
                if (status.equals("ok")){
                    ImageSpan imageSpan = new ImageSpan(context, bitmap);
                    editable.setSpan(imageSpan, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                replaceNextIcon();
            }
        });
    }
}
