/*
 * Stand-in for the ymedia image ad view (kr.ymedia.ymedia_imageview), which no registry serves: a
 * plain placeholder (a grey "AD" box) that reports a tap on it as a click on ad 0.
 */
package kr.ymedia.ymedia_imageview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class ad_view extends TextView {
    public interface ClickListener {
        void onClick(int i);
    }

    public ad_view(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("AD");
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.GRAY);
    }

    public void setClickListener(final ClickListener listener) {
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(0);
            }
        });
    }
}
