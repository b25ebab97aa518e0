package com.obdevan.keyboard.d;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.obdevan.keyboard.keyboard.config.ShadowStyle;

/**
 * Text drawing for the keys. An align is a horizontal part (0 left, 2 centre, 4 right) plus a
 * vertical part (0 top, 32 centre, 64 bottom): 34 centres, 4 is the top-right corner.
 */
public class TextDrawUtils {
	/** The largest text size at which s fits into w x h. */
	public static float calcFitFontSizeForRect(Paint paint, String s, float w, float h) {
		float old = paint.getTextSize();
		paint.setTextSize(100);
		Paint.FontMetrics fm = paint.getFontMetrics();
		float width = paint.measureText(s);
		float height = fm.descent - fm.ascent;
		paint.setTextSize(old);
		float size = 100 * h / (height > 0 ? height : 100);
		if (width > 0)
			size = Math.min(size, 100 * w / width);
		return size;
	}

	public static void setShadow(Paint paint, ShadowStyle style) {
		if (style == null)
			paint.clearShadowLayer();
		else
			paint.setShadowLayer(style.radius, style.dx, style.dy, style.color);
	}

	public static void drawString(Canvas canvas, Paint paint, Rect rect, String s, int align) {
		float width = paint.measureText(s);
		float x = rect.left;
		if ((align & 0x0f) == 2)
			x = rect.exactCenterX() - width / 2;
		else if ((align & 0x0f) == 4)
			x = rect.right - width;
		Paint.FontMetrics fm = paint.getFontMetrics();
		float y = rect.top - fm.ascent;
		if ((align & 0xf0) == 32)
			y = rect.exactCenterY() - (fm.ascent + fm.descent) / 2;
		else if ((align & 0xf0) == 64)
			y = rect.bottom - fm.descent;
		canvas.drawText(s, x, y, paint);
	}

	public static void drawImageCenter(Canvas canvas, Drawable image, Rect rect) {
		if (image == null)
			return;
		int w = image.getIntrinsicWidth(), h = image.getIntrinsicHeight();
		image.setBounds(rect.centerX() - w / 2, rect.centerY() - h / 2, rect.centerX() + w - w / 2, rect.centerY() + h - h / 2);
		image.draw(canvas);
	}
}
