package com.obdevan.keyboard.keyboard;

import android.content.Context;
import android.inputmethodservice.InputMethodService;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.obdevan.keyboard.activity.util.NotificationHelper;
import com.obdevan.keyboard.d.KeyboardDataLoader;
import com.obdevan.keyboard.finead.FineADKeyboardManager;
import com.obdevan.keyboard.finead.keyword.KeywordADManager;
import com.obdevan.keyboard.keyboard.config.AppConfig;
import com.obdevan.keyboard.keyboard.config.KeyboardConfig;
import com.obdevan.keyboard.keyboard.data.KeyboardDrawer;
import com.obdevan.keyboard.keyboard.data.KeyboardManager;
import com.obdevan.keyboard.keyboard.data.KeyboardStateManager;
import com.obdevan.keyboard.keyboard.data.SendResult;
import com.obdevan.keyboard.keyboard.emoji.MultitapManager;
import com.obdevan.keyboard.keyboard.view.KeyboardViewContainer;

/**
 * The input method: shows the keyboard (a KeyboardViewContainer whose keys go to a KeyHandler),
 * picks the keyboard from the editor's input type and carries the KeyHandler's results into the
 * editor.
 */
public class ImeCommon extends InputMethodService {
	public static ImeCommon mIme;

	private KeyboardViewContainer container;
	private KeyboardStateManager state;

	/** Makes the settings, the keyboard state and the keyboard data ready. */
	public static void initGlobalInstance(Context context) {
		AppConfig.createInstance(context);
		KeyboardConfig.getInstance(context);
		KeyboardStateManager.createInstance(context);
		KeyboardDataLoader.inflateAllData(context);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mIme = this;
		initGlobalInstance(this);
		state = KeyboardStateManager.createInstance(this);
		// the notification window, when the remote configuration allows it and its settings item is on
		FineADKeyboardManager fineAd = FineADKeyboardManager.getInstance(this);
		if (fineAd.getKeyboardConfiguration().isEnableNotification() && fineAd.getNotifyWindowMenu(true))
			NotificationHelper.showNotification(this);
	}

	@Override
	public View onCreateInputView() {
		container = new KeyboardViewContainer(this, null);
		container.setKeyHandleListener(new KeyHandler(this));
		return container;
	}

	@Override
	public void onStartInputView(EditorInfo info, boolean restarting) {
		super.onStartInputView(info, restarting);
		state.setEditorInfo(info);
		container.applyDefaultConfiguration();
		// each input starts without an ad; its first key shows one
		container.showAd(false);
		container.getKeyboardView().setEnableNumberKeypad(KeyboardConfig.getInstance(this).isEnableTopNumberKey());
		int keyboardId = keyboardIdFor(info);
		state.setKeyboardId(keyboardId);
		showKeyboard(keyboardId);
	}

	/** Number and phone pads for those fields; English (its URL or email form) for URL, email and password fields. */
	private int keyboardIdFor(EditorInfo info) {
		switch (info.inputType & InputType.TYPE_MASK_CLASS) {
		case InputType.TYPE_CLASS_NUMBER:
		case InputType.TYPE_CLASS_DATETIME:
			return numberKeyboardId();
		case InputType.TYPE_CLASS_PHONE:
			return KeyboardManager.KBD_ID_PHONEPAD;
		}
		int variation = info.inputType & InputType.TYPE_MASK_VARIATION;
		// the English ids come in threes: normal, URL, email
		int english = state.getKeyboardIdByLanguage(KeyboardManager.LANG_ID_ENGLISH);
		if (state.isUrlEditBox())
			return english + 1;
		if (variation == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS || variation == InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS)
			return english + 2;
		if (state.isPasswordEditBox())
			return english;
		return state.getKeyboardIdByLanguage(state.getLanguage());
	}

	/** Naragul users get the number pad laid out like naragul. */
	private int numberKeyboardId() {
		int korean = KeyboardStateManager.koreanImeToKeyboardId(KeyboardConfig.getInstance(this).getKoreanImeId());
		return korean == KeyboardManager.KBD_ID_KOREAN_NARAGUL ? KeyboardManager.KBD_ID_NUMBER_NARAGUL : KeyboardManager.KBD_ID_NUMBER;
	}

	/** The key of the keyboard shown (symbol, number, emoji) pressed again goes back to the one before. */
	public void changeKeyboard(int keyboardId) {
		if (keyboardId == KeyboardManager.KBD_ID_NUMBER)
			keyboardId = numberKeyboardId();
		if (keyboardId == state.getKeyboardId() && !KeyboardManager.isLanguageKeyboard(keyboardId)) {
			keyboardId = state.restoreKeyboardId();
			if (keyboardId < 0)
				return;
		} else {
			state.setKeyboardId(keyboardId);
		}
		showKeyboard(keyboardId);
	}

	private void showKeyboard(int keyboardId) {
		resetComposition();
		state.releaseShift();
		container.getKeyboardView().setKeyboard(KeyboardManager.getInstance(this).getKeyboard(keyboardId), keyboardId);
		updateAutoCap();
	}

	/** Ends the composition where it is and drops the automata's and multitap's state. */
	private void resetComposition() {
		KeyboardDrawer keyboard = container.getKeyboardView().getKeyboard();
		if (keyboard != null && keyboard.getAutomata() != null)
			keyboard.getAutomata().resetFully();
		MultitapManager.getInstance().reset();
		InputConnection ic = getCurrentInputConnection();
		if (ic != null)
			ic.finishComposingText();
	}

	public void onSendKeyResult(SendResult result) {
		InputConnection ic = getCurrentInputConnection();
		if (ic == null)
			return;
		ic.beginBatchEdit();
		if (result.mDeleteBefoerSendString > 0)
			ic.deleteSurroundingText(result.mDeleteBefoerSendString, 0);
		if (result.mSendString.length() > 0)
			ic.commitText(result.mSendString, 1);
		if (result.mComposition.length() > 0)
			ic.setComposingText(result.mComposition, 1);
		else if (result.shouldClearComposition())
			ic.commitText("", 1);
		ic.endBatchEdit();
	}

	public void onSendMultitapResult(String s) {
		InputConnection ic = getCurrentInputConnection();
		if (ic != null)
			ic.setComposingText(s, 1);
	}

	public void commitTypedAndFinish() {
		InputConnection ic = getCurrentInputConnection();
		if (ic != null)
			ic.finishComposingText();
		updateAutoCap();
	}

	/** Commits s after the composition; an emoji typed on the emoji keyboard becomes a recent one. */
	public void onSendString(String s) {
		InputConnection ic = getCurrentInputConnection();
		if (ic == null)
			return;
		ic.finishComposingText();
		ic.commitText(s, 1);
		if (state.getKeyboardId() == KeyboardManager.KBD_ID_EMOJI)
			state.addRecentEmoji(s);
		updateAutoCap();
	}

	/** 62 space (a second space after a word gives ". " with auto period), 67 delete, 66 enter or the editor's action. */
	public void onSendKey(int keyCode) {
		InputConnection ic = getCurrentInputConnection();
		if (ic == null)
			return;
		ic.finishComposingText();
		if (keyCode == 62) {
			CharSequence before = ic.getTextBeforeCursor(2, 0);
			if (KeyboardConfig.getInstance(this).isAutoPeriodEnabled() && before != null && before.length() == 2
					&& before.charAt(1) == ' ' && Character.isLetterOrDigit(before.charAt(0))) {
				ic.deleteSurroundingText(1, 0);
				ic.commitText(". ", 1);
			} else {
				ic.commitText(" ", 1);
			}
		} else if (keyCode == 67) {
			CharSequence selected = ic.getSelectedText(0);
			CharSequence before = ic.getTextBeforeCursor(2, 0);
			if (selected != null && selected.length() > 0)
				ic.commitText("", 1);
			else if (before != null && before.length() == 2 && Character.isSurrogatePair(before.charAt(0), before.charAt(1)))
				ic.deleteSurroundingText(2, 0);
			else
				ic.deleteSurroundingText(1, 0);
		} else if (keyCode == 66) {
			// the text sent with enter (or the editor's action) brings keyword ads
			CharSequence typed = ic.getTextBeforeCursor(100, 0);
			if (typed != null)
				KeywordADManager.getInstance(this).requestKeywordAD(typed.toString());
			if (!sendDefaultEditorAction(true))
				ic.commitText("\n", 1);
		}
		updateAutoCap();
	}

	/** No Hanja dictionary here: the conversion finishes the composition as it is. */
	public void convertHanja() {
		resetComposition();
	}

	/** English keyboards start a sentence shifted where the editor asks for capitals. */
	private void updateAutoCap() {
		InputConnection ic = getCurrentInputConnection();
		EditorInfo info = getCurrentInputEditorInfo();
		if (ic == null || info == null || !KeyboardManager.isEnglishKeyboard(state.getKeyboardId())
				|| !KeyboardConfig.getInstance(this).isAutoCapEnabled() || state.isCapital())
			return;
		if (ic.getCursorCapsMode(info.inputType) != 0) {
			state.setShiftState(KeyboardStateManager.KBD_SHIFT_ON);
			container.getKeyboardView().invalidate();
		}
	}

	/** The cursor moved away from the composition: it ends there. */
	@Override
	public void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd, int candidatesStart, int candidatesEnd) {
		super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd);
		if (candidatesStart >= 0 && (newSelStart != candidatesEnd || newSelEnd != candidatesEnd) && container != null)
			resetComposition();
	}

	@Override
	public void onFinishInput() {
		super.onFinishInput();
		if (state != null)
			state.saveRecentEmoji();
		if (container != null)
			resetComposition();
	}

	@Override
	public boolean onEvaluateFullscreenMode() {
		return KeyboardConfig.getInstance(this).isFullscreenEnabled() && super.onEvaluateFullscreenMode();
	}
}
