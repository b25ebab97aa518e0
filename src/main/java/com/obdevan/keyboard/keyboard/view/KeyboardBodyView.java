/*
 * Turns raw touches into key events for a KeyHandleListener, using pressedKeys to track which
 * pointer holds which key so several fingers can press at once. Each new press plays the
 * configured tone and vibration, closes the container's symbol popup and arms a single long-press
 * timer. Only the latest long-pressable key is tracked, as heldKey. On release a key is normally
 * reported, but not if its hold timer has already fired. Subclasses set drawer and keyboardId, and
 * touches are not consumed until both drawer and the listener exist.
 */
package com.obdevan.keyboard.keyboard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.obdevan.keyboard.d.SoundPlayer;
import com.obdevan.keyboard.d.VibratorHelper;
import com.obdevan.keyboard.keyboard.config.KeyboardConfig;
import com.obdevan.keyboard.keyboard.data.Key;
import com.obdevan.keyboard.keyboard.data.KeyboardDrawer;

/**
 * The touch side of the keyboard: a key is handed to the listener when it is released; held, a
 * long-pressable key gives its long press once and an auto-repeat key (space, delete) repeats.
 * Sliding onto a horizontally adjacent key moves the press there.
 */
public class KeyboardBodyView extends View {
	public interface KeyHandleListener {
		void onKeyHandle(KeyboardBodyView view, Key key, boolean longPressed);

		void onStringKeyPressed(String s);
	}

	static final int LONG_PRESS_MS = 500;
	static final int REPEAT_MS = 50;

	protected KeyboardDrawer drawer;
	protected int keyboardId;
	protected final PressedKeyMap pressedKeys = new PressedKeyMap();
	private KeyHandleListener listener;
	private Key heldKey;
	/**
	 * Set once the timer fires, telling the release handler that the hold has already reported
	 * this key.
	 */
	private boolean held;

	private final Runnable longPressTask = new Runnable() {
		@Override
		public void run() {
			held = true;
			boolean repeat = KeyboardDrawer.isAutoRepeatableKey(heldKey);
			// An auto-repeat key reports a plain press (longPressed false) each time, while any
			// other key reports a single long press.
			listener.onKeyHandle(KeyboardBodyView.this, heldKey, !repeat);
			// Re-posting itself every REPEAT_MS repeats about 20 times a second until stopHold
			// removes the callback.
			if (repeat)
				postDelayed(this, REPEAT_MS);
		}
	};

	public KeyboardBodyView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setKeyHandleListener(KeyHandleListener listener) {
		this.listener = listener;
	}

	public KeyboardViewContainer getContainer() {
		for (ViewParent p = getParent(); p != null; p = p.getParent()) {
			if (p instanceof KeyboardViewContainer)
				return (KeyboardViewContainer) p;
		}
		return null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (drawer == null || listener == null)
			return false;
		int index = e.getActionIndex();
		int pointer = e.getPointerId(index);
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			press(pointer, drawer.getKeyAtPosition((int) e.getX(index), (int) e.getY(index)), true);
			break;
		case MotionEvent.ACTION_MOVE:
			for (int i = 0; i < e.getPointerCount(); i++) {
				Key from = keyOf(e.getPointerId(i));
				Key to = drawer.getKeyAtPosition((int) e.getX(i), (int) e.getY(i));
				// A press moves only to a horizontally adjacent key, and that move plays no sound
				// or vibration.
				if (from != null && to != null && to != from && drawer.isHorizontallyAdjacent(from, to)) {
					pressedKeys.remove(from);
					press(e.getPointerId(i), to, false);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			Key key = keyOf(pointer);
			if (key != null) {
				pressedKeys.remove(key);
				// Read before stopHold clears held.
				boolean handled = key == heldKey && held;
				if (key == heldKey)
					stopHold();
				if (!handled)
					listener.onKeyHandle(this, key, false);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancel drops every press without reporting any key.
			pressedKeys.clear();
			stopHold();
			break;
		}
		invalidate();
		return true;
	}

	private void press(int pointer, Key key, boolean feedback) {
		if (key == null)
			return;
		KeyboardViewContainer container = getContainer();
		if (feedback && container != null)
			container.closeMoreSymbolPopup();
		pressedKeys.put(key, pointer);
		if (feedback)
			feedback();
		// A new press on any pointer cancels the previous key's hold, so only one key can be held
		// at a time.
		stopHold();
		if (KeyboardDrawer.isLongPressableKey(key)) {
			heldKey = key;
			postDelayed(longPressTask, LONG_PRESS_MS);
		}
	}

	private void stopHold() {
		removeCallbacks(longPressTask);
		heldKey = null;
		held = false;
	}

	/**
	 * Scans the map for the key owned by this pointer id and returns null when that pointer
	 * pressed no key.
	 */
	private Key keyOf(int pointer) {
		for (Key key : pressedKeys.keySet()) {
			if (pressedKeys.get(key) == pointer)
				return key;
		}
		return null;
	}

	private void feedback() {
		KeyboardConfig config = KeyboardConfig.getInstance(getContext());
		if (config.isKeytoneEnabled()) {
			SoundPlayer player = SoundPlayer.getInstance(getContext());
			player.setType(config.getKeytoneType(null));
			player.setVolumn(config.getKeyToneVolumn());
			player.play();
		}
		if (config.isVibratorEnabled()) {
			VibratorHelper vibrator = VibratorHelper.getInstance(getContext());
			vibrator.setStrength(config.getVibratorStrength());
			vibrator.vibrate();
		}
	}
}
