/*
 * Keeps one layout per numeric keyboard id from 0 to 16, along with the rules that group those ids
 * into Korean, English, symbol and number sets. Layout bytes arrive through loadOneKeyboard under
 * a resource name, which the name map turns into an id; the bytes are parsed with Gson and wrapped
 * in a drawer type chosen by id. getKeyboard hands out those drawers and, for the six Korean ids,
 * attaches an input automaton the first time one is requested. The nested timer handler runs the
 * multitap timeout for the automata that take one and sends the expired result to the running IME.
 */
package com.obdevan.keyboard.keyboard.data;

import android.content.Context;
import android.os.Handler;

import com.obdevan.keyboard.keyboard.ImeCommon;
import com.obdevan.keyboard.keyboard.config.KeyboardConfig;
import com.obdevan.keyboard.keyboard.emoji.Automata;
import com.obdevan.keyboard.keyboard.emoji.AutomataResult;
import com.obdevan.keyboard.keyboard.emoji.ChonjiyinAutomata;
import com.obdevan.keyboard.keyboard.emoji.NaragulAutomata;
import com.obdevan.keyboard.keyboard.emoji.QwertyAutomata;
import com.obdevan.keyboard.keyboard.emoji.SingleVowelAutomata;
import com.obdevan.keyboard.keyboard.emoji.SkyAutomata;
import com.obdevan.keyboard.keyboard.emoji.SmartChonjiyinAutomata;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class KeyboardManager {
	public static final int KBD_ID_KOREAN_CHONJIYIN = 0;
	public static final int KBD_ID_KOREAN_SMART_CHONJIYIN = 1;
	public static final int KBD_ID_KOREAN_QWERTY = 2;
	public static final int KBD_ID_KOREAN_SINGLEVOWEL = 3;
	public static final int KBD_ID_KOREAN_NARAGUL = 4;
	public static final int KBD_ID_KOREAN_SKY = 5;
	public static final int KBD_ID_ENGLISH_NORMAL = 6;
	public static final int KBD_ID_ENGLISH_URL = 7;
	public static final int KBD_ID_ENGLISH_EMAIL = 8;
	public static final int KBD_ID_ABC_NORMAL = 9;
	public static final int KBD_ID_ABC_URL = 10;
	public static final int KBD_ID_ABC_EMAIL = 11;
	public static final int KBD_ID_SYMBOL = 12;
	public static final int KBD_ID_NUMBER = 13;
	public static final int KBD_ID_PHONEPAD = 14;
	public static final int KBD_ID_EMOJI = 15;
	public static final int KBD_ID_NUMBER_NARAGUL = 16;

	public static final int LANG_ID_KOREAN = 0;
	public static final int LANG_ID_ENGLISH = 1;

	/**
	 * Maps a layout name, with its file suffix already removed, to its keyboard id; names missing
	 * here are ignored by loadOneKeyboard.
	 */
	private static HashMap<String, Integer> layoutIdMap = new HashMap<String, Integer>();

	static {
		layoutIdMap.put("layout_chonjiyin_ko", KBD_ID_KOREAN_CHONJIYIN);
		layoutIdMap.put("layout_smartchonjiyin_ko", KBD_ID_KOREAN_SMART_CHONJIYIN);
		layoutIdMap.put("layout_qwerty_ko", KBD_ID_KOREAN_QWERTY);
		layoutIdMap.put("layout_singlevowel_ko", KBD_ID_KOREAN_SINGLEVOWEL);
		layoutIdMap.put("layout_naragul_ko", KBD_ID_KOREAN_NARAGUL);
		layoutIdMap.put("layout_sky_ko", KBD_ID_KOREAN_SKY);
		layoutIdMap.put("layout_qwerty_eng", KBD_ID_ENGLISH_NORMAL);
		layoutIdMap.put("layout_qwerty_eng_uri", KBD_ID_ENGLISH_URL);
		layoutIdMap.put("layout_qwerty_eng_email", KBD_ID_ENGLISH_EMAIL);
		layoutIdMap.put("layout_abc_eng", KBD_ID_ABC_NORMAL);
		layoutIdMap.put("layout_abc_eng_uri", KBD_ID_ABC_URL);
		layoutIdMap.put("layout_abc_eng_email", KBD_ID_ABC_EMAIL);
		layoutIdMap.put("layout_symbol", KBD_ID_SYMBOL);
		layoutIdMap.put("layout_numberpad", KBD_ID_NUMBER);
		layoutIdMap.put("layout_phonepad", KBD_ID_PHONEPAD);
		layoutIdMap.put("layout_emoji", KBD_ID_EMOJI);
		layoutIdMap.put("layout_numberpad_naragul", KBD_ID_NUMBER_NARAGUL);
	}

	/**
	 * Returns false for the Korean chonjiyin, naragul and sky layouts and the number, phonepad and
	 * naragul number pads; every other id, including ones outside 0 to 16, gives true.
	 */
	public static boolean isBubbleEnabledKBD(int kbdId) {
		boolean isBubbleEnabled = true;
		switch (kbdId) {
		case KBD_ID_KOREAN_CHONJIYIN:
		case KBD_ID_KOREAN_NARAGUL:
		case KBD_ID_KOREAN_SKY:
		case KBD_ID_NUMBER:
		case KBD_ID_PHONEPAD:
		case KBD_ID_NUMBER_NARAGUL:
			isBubbleEnabled = false;
			break;
		default:
			isBubbleEnabled = true;
			break;
		}
		return isBubbleEnabled;
	}

	private static KeyboardManager instance = null;

	/**
	 * Lazily creates the shared manager holding the application context rather than the caller's
	 * context.
	 */
	public static KeyboardManager getInstance(Context context) {
		if (instance == null) {
			instance = new KeyboardManager(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * One slot per keyboard id, created with 17 entries on the first load; a slot stays null until
	 * its layout is loaded.
	 */
	private KeyboardDrawer[] keyboards;

	protected Context context;

	protected KeyboardManager(Context context) {
		this.context = context;
	}

	/**
	 * Indexes the array directly, so at least one layout must have been loaded and the id must lie
	 * in 0 to 16. A Korean drawer with no automaton gets one created here, so a drawer keeps the
	 * first automaton it receives; other ids are returned as stored.
	 */
	public KeyboardDrawer getKeyboard(int keyboardId) {
		KeyboardDrawer kbd = keyboards[keyboardId];
		if (kbd != null && kbd.getAutomata() == null && isKoreanKeyboard(keyboardId)) {
			kbd.setAutomata(createAutomata(keyboardId));
		}
		return kbd;
	}

	public void loadOneKeyboard(String name, byte[] data) {
		// Drops the last five characters, so "layout_symbol.json" becomes "layout_symbol" before
		// the map lookup.
		name = name.substring(0, name.length() - 5);

		if (this.layoutIdMap.containsKey(name)) {
			int id = this.layoutIdMap.get(name);
			if (id < 0 || id >= 17) { // invalid id
				return;
			}
			if (keyboards == null) {
				keyboards = new KeyboardDrawer[17];
			}
			// The first successful load for an id wins and later data for it is ignored; a null
			// parse leaves the slot empty so it can be loaded again.
			if (keyboards[id] == null) {
				Keyboard keyboard = parseKeyboard(data);
				if (keyboard != null) {
					keyboards[id] = createKeyboardInst(id, keyboard);
				}
			}
		}
	}

	/**
	 * True only for ids 6 to 11, the three qwerty and three abc English layouts.
	 */
	public static boolean isEnglishKeyboard(int id) {
		boolean isEnglish = false;
		switch (id) {
		case KeyboardManager.KBD_ID_ENGLISH_NORMAL:
		case KeyboardManager.KBD_ID_ENGLISH_URL:
		case KeyboardManager.KBD_ID_ENGLISH_EMAIL:
		case KeyboardManager.KBD_ID_ABC_NORMAL:
		case KeyboardManager.KBD_ID_ABC_URL:
		case KeyboardManager.KBD_ID_ABC_EMAIL:
			isEnglish = true;
			break;
		}
		return isEnglish;
	}

	/**
	 * True only for ids 0 to 5; getKeyboard uses this to decide which drawers need an automaton.
	 */
	public static boolean isKoreanKeyboard(int id) {
		boolean isKorean = false;
		switch (id) {
		case KeyboardManager.KBD_ID_KOREAN_CHONJIYIN:
		case KeyboardManager.KBD_ID_KOREAN_SMART_CHONJIYIN:
		case KeyboardManager.KBD_ID_KOREAN_NARAGUL:
		case KeyboardManager.KBD_ID_KOREAN_SKY:
		case KeyboardManager.KBD_ID_KOREAN_QWERTY:
		case KeyboardManager.KBD_ID_KOREAN_SINGLEVOWEL:
			isKorean = true;
			break;
		}
		return isKorean;
	}

	public static boolean isLanguageKeyboard(int id) {
		return isKoreanKeyboard(id) || isEnglishKeyboard(id);
	}

	public static boolean isSymbolKeyboard(int id) {
		return id == KeyboardManager.KBD_ID_SYMBOL;
	}

	public static boolean isNumberKeyboard(int id) {
		return id == KeyboardManager.KBD_ID_NUMBER || id == KeyboardManager.KBD_ID_NUMBER_NARAGUL;
	}

	/**
	 * Decodes the bytes as UTF-8 and maps the JSON onto Keyboard; the encoding exception is
	 * rethrown unchecked and Gson parse errors are not caught here.
	 */
	private Keyboard parseKeyboard(byte[] data) {

		Keyboard keyboard = null;
		try {
			Gson gson = new Gson();
			String json = new String(data, "UTF-8");

			keyboard = gson.fromJson(json, Keyboard.class);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		return keyboard;
	}

	/**
	 * Six ids get a dedicated drawer subclass; the remaining Korean, English, phonepad and naragul
	 * number layouts share the base KeyboardDrawer.
	 */
	private KeyboardDrawer createKeyboardInst(int id, Keyboard keyboard) {
		KeyboardDrawer kbd = null;

		switch (id) {
		case KBD_ID_KOREAN_CHONJIYIN:
			kbd = new ChonjiyinKeyboard(keyboard, id);
			break;
		case KBD_ID_KOREAN_SMART_CHONJIYIN:
			kbd = new SmartChonjiyinKeyboard(keyboard, id);
			break;
		case KBD_ID_KOREAN_NARAGUL:
			kbd = new NaragulKeyboard(keyboard, id);
			break;
		case KBD_ID_SYMBOL:
			kbd = new SymbolKeyboard(keyboard, id);
			break;
		case KBD_ID_NUMBER:
			kbd = new NumberKeyboard(keyboard, id);
			break;
		case KBD_ID_EMOJI:
			kbd = new EmojiKeyboard(keyboard, id);
			break;
		case KBD_ID_KOREAN_QWERTY:
		case KBD_ID_KOREAN_SINGLEVOWEL:
		case KBD_ID_KOREAN_SKY:
		case KBD_ID_ENGLISH_NORMAL:
		case KBD_ID_ENGLISH_URL:
		case KBD_ID_ENGLISH_EMAIL:
		case KBD_ID_ABC_NORMAL:
		case KBD_ID_ABC_URL:
		case KBD_ID_ABC_EMAIL:
		case KBD_ID_PHONEPAD:
		case KBD_ID_NUMBER_NARAGUL:
			kbd = new KeyboardDrawer(keyboard, id);
			break;
		default:
			break;
		}

		return kbd;
	}

	/**
	 * Only chonjiyin, smart chonjiyin and single vowel get a timer handler, so only these receive
	 * onAutomataTimerExpired calls from this class; naragul, qwerty and sky run without one, and
	 * ids outside 0 to 5 yield null.
	 */
	private static Automata createAutomata(int id) {
		Automata automata = null;
		switch (id) {
		case KBD_ID_KOREAN_CHONJIYIN:
			automata = new ChonjiyinAutomata();
			automata.setTimerCallback(new AutomataTimerHandler(automata));
			break;
		case KBD_ID_KOREAN_SMART_CHONJIYIN:
			automata = new SmartChonjiyinAutomata();
			automata.setTimerCallback(new AutomataTimerHandler(automata));
			break;
		case KBD_ID_KOREAN_NARAGUL:
			automata = new NaragulAutomata();
			break;
		case KBD_ID_KOREAN_QWERTY:
			automata = new QwertyAutomata();
			break;
		case KBD_ID_KOREAN_SINGLEVOWEL:
			automata = new SingleVowelAutomata();
			automata.setTimerCallback(new AutomataTimerHandler(automata));
			break;
		case KBD_ID_KOREAN_SKY:
			automata = new SkyAutomata();
			break;
		default:
			break;
		}
		return automata;
	}

	/**
	 * Bridges an automaton's timer requests to an Android Handler: start schedules one expiry,
	 * stop cancels it, and on expiry the automaton's composing and output text are forwarded to
	 * ImeCommon.mIme.
	 */
	public static class AutomataTimerHandler implements Automata.TimerCallback {

		private Automata automata;
		/**
		 * Created on the constructing thread's looper, so expiries run on that thread.
		 */
		private Handler handler;
		private Runnable timerTask;
		/**
		 * Built on the first non-null expiry and reset on each later one.
		 */
		private SendResult result;

		/**
		 * One SendResult is reused across expiries; an empty result requests clearing the
		 * composition.
		 */
		public AutomataTimerHandler(final Automata automata) {
			this.automata = automata;
			this.handler = new Handler();
			timerTask = new Runnable() {
				@Override
				public void run() {
					// A null result means the automaton has nothing to send, and the IME is not
					// called.
					AutomataResult automataResult = automata.onAutomataTimerExpired();
					if (automataResult != null) {
						if (result == null) {
							result = new SendResult();
						} else {
							result.reset();
						}
						// Composing text and output text go into separate buffers of the reused
						// result before it is sent.
						result.mComposition.append(automataResult.mComposing);
						result.mSendString.append(automataResult.mOut);
						if (result.isEmpty()) {
							result.setShouldClearComposition(true);
						}
						ImeCommon.mIme.onSendKeyResult(result);
					}
				}
			};
		}

		@Override
		public void startAutomataTimer() {
			// Cancelling first keeps at most one expiry pending, so each call restarts the full
			// delay.
			stopAutomataTimer();
			KeyboardConfig config = KeyboardConfig.getInstance(null);
			// The configured delay counts tenths of a second: a setting of 5 posts the expiry
			// after 500 ms.
			handler.postDelayed(timerTask, config.getMultitapDelay() * 100L);
		}

		@Override
		public void stopAutomataTimer() {
			// Removes only this handler's pending expiry; one already running is not interrupted.
			handler.removeCallbacks(timerTask);
		}
	}
}
