/*
 * Draws one KeyboardDrawer in a Theme at a given alpha and sizes itself from the screen and the
 * size setting, while KeyboardBodyView handles touch. setKeyboard, size changes and every draw
 * pass push the view's size into the drawer through layoutKeys, so key positions follow the view.
 * A draw first paints the background from the theme's drawable or colour and then lets the drawer
 * paint the keys with the pressed set. After that it adds a bubble over each pressed non-function
 * key when both the setting and the keyboard allow bubbles. Nothing is drawn until both a keyboard
 * and a theme are set.
 */
package com.obdevan.keyboard.keyboard.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import com.obdevan.keyboard.d.ScreenMetrics;
import com.obdevan.keyboard.d.TextDrawUtils;
import com.obdevan.keyboard.keyboard.config.KeyboardConfig;
import com.obdevan.keyboard.keyboard.config.theme.Theme;
import com.obdevan.keyboard.keyboard.data.Key;
import com.obdevan.keyboard.keyboard.data.KeyCode;
import com.obdevan.keyboard.keyboard.data.KeyboardDrawer;
import com.obdevan.keyboard.keyboard.data.KeyboardManager;

/**
 * Shows one keyboard (a KeyboardDrawer) in a theme, with a bubble above each pressed key where
 * the layout and the setting allow it.
 */
public class KeyboardView extends KeyboardBodyView {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Rect bubble = new Rect();
	private Theme theme;
	private int alpha = 255;
	/**
	 * Stored so that a keyboard set later gets the same number keypad choice.
	 */
	private boolean numberKeypad;

	public KeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public KeyboardDrawer getKeyboard() {
		return drawer;
	}

	public void setKeyboard(KeyboardDrawer keyboard, int keyboardId) {
		drawer = keyboard;
		this.keyboardId = keyboardId;
		// Presses from the previous keyboard refer to that keyboard's keys, so they are dropped.
		pressedKeys.clear();
		keyboard.resetSize();
		keyboard.setEnableNumberKeypad(numberKeypad);
		layoutKeys();
		keyboard.onAttached();
		KeyboardViewContainer container = getContainer();
		if (container != null)
			container.showMoreSymbolPopup(false);
		requestLayout();
		invalidate();
	}

	public void setEnableNumberKeypad(boolean enable) {
		numberKeypad = enable;
		if (drawer != null)
			drawer.setEnableNumberKeypad(enable);
		invalidate();
	}

	/** alpha 0..255 */
	void setTheme(Theme theme, int alpha) {
		this.theme = theme;
		this.alpha = alpha;
		invalidate();
	}

	/** The keyboard's height: a third of the screen (half in landscape), times the size setting. */
	static int normalHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		float part = ScreenMetrics.getInstance(context).isLandscape() ? 0.5f : 0.33f;
		// For example, a 2000 px tall portrait screen at size 100 gives 2000 * 0.33 * 100 / 100 =
		// 660 px.
		return (int) (dm.heightPixels * part * KeyboardConfig.getInstance(context).getKeyboardSize() / 100);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = normalHeight(getContext());
		// The emoji keyboard is two fifths of the normal height, so 660 becomes 264.
		if (keyboardId == KeyboardManager.KBD_ID_EMOJI)
			height = height * 2 / 5;
		// Width is whatever the parent offers, while the height ignores the parent's spec.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		layoutKeys();
	}

	private void layoutKeys() {
		if (drawer != null && getWidth() > 0)
			drawer.setViewSize(getWidth(), getHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (drawer == null || theme == null)
			return;
		// The size is pushed again before each draw so that the drawer never paints with stale
		// bounds.
		layoutKeys();
		if (theme.backgroundDrawable != null) {
			theme.backgroundDrawable.setBounds(0, 0, getWidth(), getHeight());
			theme.backgroundDrawable.setAlpha(alpha);
			theme.backgroundDrawable.draw(canvas);
		} else {
			paint.setColor(theme.backgroundColor);
			paint.setAlpha(alpha);
			canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
		}
		drawer.drawAll(canvas, paint, theme, alpha, pressedKeys);
		if (KeyboardConfig.getInstance(getContext()).isBubbleEnabled() && KeyboardManager.isBubbleEnabledKBD(keyboardId)) {
			for (Key key : pressedKeys.keySet()) {
				if (!KeyCode.isFuncKeyByCode(theme.type, key.codeInt) && key.codeInt != 62)
					drawBubble(canvas, key);
			}
		}
	}

	/** The key's label, larger, in a box one key height above it (kept inside the view). */
	private void drawBubble(Canvas canvas, Key key) {
		bubble.set(key.imageRect);
		// Moves the box up by one key height, or by less near the top, so the bubble stays inside
		// the view; a key at top 30 with height 80 moves up only 30.
		bubble.offset(0, -Math.min(key.imageRect.height(), key.imageRect.top));
		paint.setColor(theme.normalKey.textColor);
		paint.setAlpha(255);
		canvas.drawRect(bubble, paint);
		// The 2 px inset leaves a border in the label colour around a white face.
		bubble.inset(2, 2);
		paint.setColor(0xffffffff);
		canvas.drawRect(bubble, paint);
		paint.setColor(theme.normalKey.textColor);
		String label = drawer.getKeyLabel(key, false);
		// The label is sized to fit within 80% of the bubble's width and height.
		paint.setTextSize(TextDrawUtils.calcFitFontSizeForRect(paint, label, bubble.width() * 0.8f, bubble.height() * 0.8f));
		TextDrawUtils.drawString(canvas, paint, bubble, label, 34);
	}
}
