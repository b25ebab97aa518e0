/*
 * Keeps the photo in source and the crop rectangle, viewport, in the photo's own pixel
 * coordinates. matrix maps photo pixels to the screen by fitting the whole photo into the view,
 * centred. Drags and pinches change only viewport, kept inside the photo and in the keyboard's
 * width-to-height ratio, and then redraw. When a gesture ends, areaChanged copies the covered
 * pixels into area and sends a filtered copy to the listener. area and source belong to this view
 * and are recycled by releaseAll or before they are replaced, while every call to filtered
 * allocates a new bitmap.
 */
package com.obdevan.keyboard.keyboard.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.obdevan.keyboard.keyboard.theme.ThemeManager;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Shows a photo with a viewport of the keyboard's shape over it, which the user moves (drag) and
 * sizes (pinch). The photo's part under the viewport, at most the keyboard's size, with the
 * brightness and blur applied, goes to the listener after each change, and saveImage writes it.
 */
public class ImageEditView extends View {
	public interface OnImageAreaChangedListener {
		void onImageAreaChaged(Bitmap bitmap);
	}

	private OnImageAreaChangedListener listener;
	private Bitmap source;
	/** The viewport's part of the photo, unfiltered. */
	private Bitmap area;
	/** In the photo's pixels. */
	private final RectF viewport = new RectF();
	private final RectF shown = new RectF();
	private final Matrix matrix = new Matrix();
	/**
	 * Screen pixels per photo pixel, set by updateMatrix; touch deltas are divided by it so the
	 * viewport moves in photo pixels.
	 */
	private float scale = 1;
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final ScaleGestureDetector scaleDetector;
	private float lastX, lastY;
	private int brightness, blur;

	public ImageEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Spreading the fingers gives a factor above 1, whose inverse shrinks the viewport
				// and so zooms in on the photo.
				resizeViewport(1 / detector.getScaleFactor());
				return true;
			}
		});
	}

	public void setOnImageAreaChangedListener(OnImageAreaChangedListener listener) {
		this.listener = listener;
	}

	/** Loads the photo with the largest viewport that fits, centred. */
	public void setBitmap(Uri uri) {
		// Frees the previous bitmaps first; if loading fails, the view stays empty and ignores
		// touches.
		releaseAll();
		source = ThemeManager.getInstace(getContext()).loadBitmap(uri);
		if (source == null)
			return;
		// Starting from the whole photo, resizeViewport(1) cuts it to the largest keyboard-shaped
		// rectangle, centred. For example, a 4000x3000 photo with ratio 3 gives maxWidth =
		// min(4000, 9000) = 4000 and height 1333, centred at (2000, 1500).
		viewport.set(0, 0, source.getWidth(), source.getHeight());
		resizeViewport(1);
		updateMatrix();
		// Posted, so the first crop and notification run later on the UI thread, after setBitmap
		// has returned.
		post(new Runnable() {
			@Override
			public void run() {
				areaChanged();
			}
		});
	}

	/** brightness -50..50, blur 0..100 */
	public void setImageFilterParam(int brightness, int blur) {
		// Only the stored parameters change; the existing area is filtered again and sent at once,
		// without a new crop.
		this.brightness = brightness;
		this.blur = blur;
		notifyListener();
	}

	public boolean saveImage(Uri uri) {
		// Crops now if no gesture or posted task has produced an area yet.
		if (area == null)
			cropArea();
		if (area == null)
			return false;
		Bitmap image = filtered();
		try {
			// file Uris are written by path; any other scheme goes through the content resolver.
			OutputStream out = "file".equals(uri.getScheme()) ? new FileOutputStream(uri.getPath())
					: getContext().getContentResolver().openOutputStream(uri);
			try {
				// PNG is lossless, so the quality value of 100 has no effect on the output.
				return image.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// The filtered copy is recycled whether the write succeeded or threw.
			image.recycle();
		}
	}

	public void releaseAll() {
		// Bitmap.createBitmap may return the source itself for a full-size copy, so area is
		// recycled only when it is a separate bitmap.
		if (area != null && area != source)
			area.recycle();
		if (source != null)
			source.recycle();
		area = null;
		source = null;
	}

	private float keyboardRatio() {
		// Width over height of the keyboard, e.g. 1080 / 660, about 1.64.
		return (float) getResources().getDisplayMetrics().widthPixels / KeyboardView.normalHeight(getContext());
	}

	/** Resizes the viewport by factor around its centre, in the keyboard's shape, within the photo. */
	private void resizeViewport(float factor) {
		float ratio = keyboardRatio();
		// The widest keyboard-shaped rectangle the photo can hold, limited either by its width or
		// by its height times the ratio.
		float maxWidth = Math.min(source.getWidth(), source.getHeight() * ratio);
		// The width is kept between a quarter of that maximum and the maximum itself, so a pinch
		// zooms in at most fourfold. With maxWidth 4000, a factor of 0.5 on width 1200 gives 600,
		// which is raised to 1000.
		float width = Math.max(maxWidth / 4, Math.min(maxWidth, viewport.width() * factor));
		float height = width / ratio;
		float cx = viewport.centerX(), cy = viewport.centerY();
		viewport.set(cx - width / 2, cy - height / 2, cx + width / 2, cy + height / 2);
		// A zero move pulls the viewport back inside the photo after the resize moved its edges
		// around the fixed centre.
		moveViewport(0, 0);
	}

	private void moveViewport(float dx, float dy) {
		// The offset is clamped so no edge leaves the photo; with left at 50, a leftward move can
		// be at most 50.
		dx = Math.max(-viewport.left, Math.min(source.getWidth() - viewport.right, dx));
		dy = Math.max(-viewport.top, Math.min(source.getHeight() - viewport.bottom, dy));
		viewport.offset(dx, dy);
		invalidate();
	}

	private void updateMatrix() {
		// Skipped until the view has a size; onSizeChanged calls it again later.
		if (source == null || getWidth() == 0)
			return;
		// Fits the whole photo with the smaller of the two axis scales. A 1080x1500 view and a
		// 4000x3000 photo give min(0.27, 0.5) = 0.27, and the leftover space is then split evenly
		// on both sides.
		scale = Math.min((float) getWidth() / source.getWidth(), (float) getHeight() / source.getHeight());
		matrix.setScale(scale, scale);
		matrix.postTranslate((getWidth() - source.getWidth() * scale) / 2, (getHeight() - source.getHeight() * scale) / 2);
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		updateMatrix();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (source == null)
			return false;
		// The detector sees every event, so a second finger can start a pinch.
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Drags only with one finger and no pinch in progress. The last position is still
			// updated so that a drag resumed after a pinch does not jump.
			if (!scaleDetector.isInProgress() && event.getPointerCount() == 1)
				moveViewport((event.getX() - lastX) / scale, (event.getY() - lastY) / scale);
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Cropping and filtering happen only when the gesture ends, not on each move.
			areaChanged();
			break;
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (source == null)
			return;
		canvas.drawBitmap(source, matrix, paint);
		// shown is the viewport in screen coordinates, and the four rectangles around it dim
		// everything outside.
		matrix.mapRect(shown, viewport);
		Paint dim = new Paint();
		dim.setColor(0x99000000);
		canvas.drawRect(0, 0, getWidth(), shown.top, dim);
		canvas.drawRect(0, shown.bottom, getWidth(), getHeight(), dim);
		canvas.drawRect(0, shown.top, shown.left, shown.bottom, dim);
		canvas.drawRect(shown.right, shown.top, getWidth(), shown.bottom, dim);
		dim.setColor(0xffffffff);
		dim.setStyle(Paint.Style.STROKE);
		dim.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
		canvas.drawRect(shown, dim);
	}

	private void areaChanged() {
		cropArea();
		notifyListener();
	}

	/** The viewport's part of the photo, scaled down to the keyboard's size when larger. */
	private void cropArea() {
		if (source == null)
			return;
		if (area != null && area != source)
			area.recycle();
		// The float edges are rounded, and width and height are cut to the photo's bounds and kept
		// at least 1, so createBitmap stays within the photo.
		int x = Math.round(viewport.left), y = Math.round(viewport.top);
		int w = Math.max(1, Math.min(source.getWidth() - x, Math.round(viewport.width())));
		int h = Math.max(1, Math.min(source.getHeight() - y, Math.round(viewport.height())));
		area = Bitmap.createBitmap(source, x, y, w, h);
		int keyboardWidth = getResources().getDisplayMetrics().widthPixels;
		// A crop wider than the screen is scaled to screen width and keeps its aspect ratio:
		// 4000x1333 becomes 1080x359 on a 1080 px screen.
		if (w > keyboardWidth) {
			Bitmap scaled = Bitmap.createScaledBitmap(area, keyboardWidth, Math.max(1, h * keyboardWidth / w), true);
			if (area != source)
				area.recycle();
			area = scaled;
		}
	}

	private void notifyListener() {
		if (listener != null && area != null)
			listener.onImageAreaChaged(filtered());
	}

	/** A new bitmap: the area with the brightness added to each colour and a box blur. */
	private Bitmap filtered() {
		int w = area.getWidth(), h = area.getHeight();
		int[] pixels = new int[w * h];
		area.getPixels(pixels, 0, w, 0, 0, w, h);
		// Brightness -50..50 maps to a per-channel offset of about -127..127; for example, 20
		// gives 51.
		int offset = brightness * 255 / 100;
		if (offset != 0) {
			for (int i = 0; i < pixels.length; i++) {
				int p = pixels[i];
				// Alpha is kept unchanged, and each colour channel is shifted and clamped to
				// 0..255.
				pixels[i] = (p & 0xff000000) | clamp(((p >> 16) & 0xff) + offset) << 16
						| clamp(((p >> 8) & 0xff) + offset) << 8 | clamp((p & 0xff) + offset);
			}
		}
		// Blur 0..100 gives a radius of up to a tenth of the longer side; for example, blur 30 on
		// a 1080 px side gives 32.
		int radius = blur * Math.max(w, h) / 1000;
		if (radius > 0) {
			int[] temp = new int[pixels.length];
			// Two one-dimensional passes, first along each row into temp and then along each
			// column back into pixels, together make the box blur.
			blurLines(pixels, temp, h, w, w, 1, radius);
			blurLines(temp, pixels, w, h, 1, w, radius);
		}
		Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		result.setPixels(pixels, 0, w, 0, 0, w, h);
		return result;
	}

	private static int clamp(int c) {
		return c < 0 ? 0 : (c > 255 ? 255 : c);
	}

	/** A box blur of radius r along each line (lines of len pixels, step apart; lineStep between lines). */
	private static void blurLines(int[] in, int[] out, int lines, int len, int lineStep, int step, int r) {
		// Each output is the average of 2r + 1 samples, and pixels beyond either end of a line
		// repeat the edge pixel.
		int div = 2 * r + 1;
		for (int line = 0; line < lines; line++) {
			int base = line * lineStep;
			int a = 0, red = 0, g = 0, b = 0;
			for (int i = -r; i <= r; i++) {
				// Primes the window for position 0 with the indices -r..r, clamped to the line.
				int p = in[base + Math.max(0, Math.min(len - 1, i)) * step];
				// The unsigned shift keeps alpha within 0..255.
				a += p >>> 24;
				red += (p >> 16) & 0xff;
				g += (p >> 8) & 0xff;
				b += p & 0xff;
			}
			for (int i = 0; i < len; i++) {
				out[base + i * step] = (a / div) << 24 | (red / div) << 16 | (g / div) << 8 | (b / div);
				// Slides the window by one: the pixel at i - r leaves and the one at i + r + 1
				// enters, both clamped to the line, so each output costs constant time.
				int leaving = in[base + Math.max(0, i - r) * step];
				int entering = in[base + Math.min(len - 1, i + r + 1) * step];
				a += (entering >>> 24) - (leaving >>> 24);
				red += ((entering >> 16) & 0xff) - ((leaving >> 16) & 0xff);
				g += ((entering >> 8) & 0xff) - ((leaving >> 8) & 0xff);
				b += (entering & 0xff) - (leaving & 0xff);
			}
		}
	}
}
