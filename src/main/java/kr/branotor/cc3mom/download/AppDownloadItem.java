/*
 * A download row view whose check box reports ticks for its download id to a listener kept outside
 * the view. bind must run before any click, because the click handler uses the id and listener
 * that bind sets. bind also reloads the box from the listener, so a recycled row shows the state
 * of its new id.
 */
package kr.branotor.cc3mom.download;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import kr.branotor.cc3mom.R;

/**
 * One row of the download list (layout item_download). Its check box ticks the row through the
 * selection listener.
 */
public class AppDownloadItem extends RelativeLayout {

    /**
     * Keeps which rows are ticked.
     */
    public interface DownloadItemSelectionListener {
        /**
         * Called on each click with the row's id and the box's new state.
         */
        void setSelected(long id, boolean value);

        /**
         * Read whenever the row is bound, to restore the box.
         */
        boolean isSelected(long id);
    }

    private long downloadId;
    private CheckBox checkBox;
    private DownloadItemSelectionListener selectionListener;

    public AppDownloadItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        checkBox = (CheckBox) findViewById(R.id.download_checkbox);
        checkBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectionListener.setSelected(downloadId, checkBox.isChecked());
            }
        });
    }

    void bind(long downloadId, DownloadItemSelectionListener selectionListener) {
        this.downloadId = downloadId;
        this.selectionListener = selectionListener;
        checkBox.setChecked(selectionListener.isSelected(downloadId));
    }
}
