/*
 * Holds the current keyboard id and language, the shift state, the editor's input attributes and
 * the recent-emoji list. Switching goes through setKeyboardId, which pushes the previous id onto a
 * small stack when entering any keyboard other than a language layout or the phone pad, so
 * restoreKeyboardId can return to it. Korean ids coming back from the stack are replaced by the
 * currently preferred Korean layout from KeyboardConfig and screen orientation. Recent emoji are
 * loaded lazily from KeyboardConfig, updated in memory and written back only when changed.
 */
package com.obdevan.keyboard.keyboard.data;

import android.content.Context;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;

import com.obdevan.keyboard.keyboard.config.KeyboardConfig;
import com.obdevan.keyboard.d.ScreenMetrics;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

/**
 * 키보드 상태와 관련한 변수들을 관리. 싱글톤.
 */
public class KeyboardStateManager {
	private static KeyboardStateManager instance = null;

	public static final int KBD_SHIFT_OFF = 0;
	public static final int KBD_SHIFT_ON = 1;
	public static final int KBD_SHIFT_CAPLOCK = 2;
	/**
	 * Upper bound on recent emoji kept; addRecentEmoji drops the oldest entry when an insert goes
	 * past it.
	 */
	private static int MAX_RECENT_EMOJI = 140;
	private EditorInfo editorInfo;
	private KeyboardIdStack keyboardIdStack;
	private int keyboardId;
	private int shiftState;
	private int language;
	private Context context;
	private boolean korean;

	private ArrayList<String> recentEmojiList = new ArrayList<String>();
	/**
	 * Set by addRecentEmoji and cleared only after a successful save, so saveRecentEmoji skips
	 * writing when nothing changed.
	 */
	private boolean recentEmojiChanged;

	/**
	 * Page index read by getCurrentEmojiset.
	 */
	public int mEmojiPage;
	public long mLastKeyInputTime;

	/**
	 * Creates the instance once with the application context; later calls ignore the argument.
	 * Returns through getInstance so the locale flag is set.
	 */
	public static KeyboardStateManager createInstance(Context context) {
		if (instance == null) {
			instance = new KeyboardStateManager(context.getApplicationContext());
		}
		return getInstance();
	}
	
	/**
	 * Recomputes the korean flag from the default locale on every call, falling back to Korean
	 * labels if that lookup throws; createInstance must have run first.
	 */
	public static KeyboardStateManager getInstance() {
		try {
			instance.korean = Locale.getDefault().getLanguage().toLowerCase().startsWith("ko");
		} catch (Exception e) {
			instance.korean = true;
		}
		return instance;
	}

	/**
	 * Starts on Korean chonjiyin with shift off, and seeds the stack with that id.
	 */
	protected KeyboardStateManager(Context context) {
		this.context = context;
		shiftState = KBD_SHIFT_OFF;
		language = KeyboardManager.LANG_ID_KOREAN;
		keyboardId = KeyboardManager.KBD_ID_KOREAN_CHONJIYIN;
		keyboardIdStack = new KeyboardIdStack();
		keyboardIdStack.push(keyboardId);
	}

	public int getLanguage() {
		return this.language;
	}

	/**
	 * The mode labels follow the flag set in getInstance: Korean labels under a ko locale, short
	 * English ones otherwise.
	 */
	public String getSymbolModeString() {
		return korean ? "기호" : "Sym";
	}

	public String getKoreanModeString() {
		return korean ? "한" : "Ko";
	}

	public String getEnglishModeString() {
		return korean ? "영" : "En";
	}

	private void setLanguage(int language) {
		this.language = language;
	}

	public int getKeyboardId() {
		return keyboardId;
	}
	
	public boolean isKoreanKeyboard() {
		return KeyboardManager.isKoreanKeyboard(keyboardId);
	}

	public boolean isLanguageKeyboard() {
		return KeyboardManager.isLanguageKeyboard(keyboardId);
	}

	public boolean isSymbolKeyboard() {
		return KeyboardManager.isSymbolKeyboard(keyboardId);
	}

	public boolean isNumberKeyboard() {
		return KeyboardManager.isNumberKeyboard(keyboardId);
	}

	public EditorInfo getEditorInfo() {
		return editorInfo;
	}
	
	public void setEditorInfo(EditorInfo attr) {
		editorInfo = attr;
	}

	/**
	 * Matches the three text password variations only; the caller has already masked the variation
	 * bits.
	 */
	public static boolean isPasswordVariation(int variation) {
		boolean retVal = false;
		if ((variation == InputType.TYPE_TEXT_VARIATION_PASSWORD)
				|| (variation == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
				|| (variation == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD)) {
			retVal = true;
		}

		return retVal;
	}
    /**
     * True for a number field with the number password variation or any text password variation;
     * text variations are matched without checking the input class. False when no editor info is
     * set.
     */
    public boolean isPasswordEditBox() {
        boolean retVal = false;
        if (editorInfo != null) {
            int inputClass = InputType.TYPE_MASK_CLASS & editorInfo.inputType;
            int variation = InputType.TYPE_MASK_VARIATION & editorInfo.inputType;
            boolean isPassVar = isPasswordVariation(variation);
            if ( (inputClass == InputType.TYPE_CLASS_NUMBER && variation == InputType.TYPE_NUMBER_VARIATION_PASSWORD)
                    || (variation == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD)
                    || (variation == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
                    || isPassVar) {
                retVal = true;
            }
        }

        return retVal;
    }
	/**
	 * Compares only the action part of imeOptions, so option flags outside the action mask do not
	 * affect the result.
	 */
	public boolean isSearchEditBox() {
		boolean retVal = false;
		if (editorInfo != null) {
			int inputAction = editorInfo.imeOptions & EditorInfo.IME_MASK_ACTION;
			inputAction = inputAction & 0X000000ff; // Ignore unrelated bits
			if (inputAction == EditorInfo.IME_ACTION_SEARCH) {
				retVal = true;
			}
		}

		return retVal;
	}

	public boolean isUrlEditBox() {
		boolean retVal = false;
		if (editorInfo != null) {
			int variation = InputType.TYPE_MASK_VARIATION & editorInfo.inputType;
			if (variation == InputType.TYPE_TEXT_VARIATION_URI) {
				retVal = true;
			}
		}

		return retVal;
	}
	
	/**
	 * For Korean the configured IME id picks the layout, but chonjiyin, smart chonjiyin, naragul
	 * and sky switch to Korean qwerty in landscape, while single vowel and qwerty stay as
	 * configured. Any other language value picks between the abc and qwerty English layouts by the
	 * English IME id.
	 */
	public int getKeyboardIdByLanguage(int language) {

		KeyboardConfig config = KeyboardConfig.getInstance(context);

		int keyboardId = -1;
		switch (language) {
		case KeyboardManager.LANG_ID_KOREAN:
			keyboardId = koreanImeToKeyboardId(config.getKoreanImeId());
			if (keyboardId == KeyboardManager.KBD_ID_KOREAN_CHONJIYIN || keyboardId == KeyboardManager.KBD_ID_KOREAN_SMART_CHONJIYIN
					|| keyboardId == KeyboardManager.KBD_ID_KOREAN_NARAGUL || keyboardId == KeyboardManager.KBD_ID_KOREAN_SKY) {
				if (ScreenMetrics.getInstance(context).isLandscape()) {
					keyboardId = KeyboardManager.KBD_ID_KOREAN_QWERTY;
				}
			}
			break;
		default:
			if (config.getEnglishImeId() == 1) {
				keyboardId = KeyboardManager.KBD_ID_ABC_NORMAL;	// multitap QWERTY
			} else {
				keyboardId = KeyboardManager.KBD_ID_ENGLISH_NORMAL;	// form QWERTY
			}
			break;
		}
		return keyboardId;
	}

	/**
	 * 0 and unknown ids fall back to chonjiyin; for example 3 maps to sky (5) and 5 to single
	 * vowel (3).
	 */
	public static int koreanImeToKeyboardId(int koreanImeId) {
		int keyboardId = KeyboardManager.KBD_ID_KOREAN_CHONJIYIN;
		switch (koreanImeId) {
		case 1:
			keyboardId = KeyboardManager.KBD_ID_KOREAN_SMART_CHONJIYIN;
			break;
		case 2:
			keyboardId = KeyboardManager.KBD_ID_KOREAN_NARAGUL;
			break;
		case 3:
			keyboardId = KeyboardManager.KBD_ID_KOREAN_SKY;
			break;
		case 4:
			keyboardId = KeyboardManager.KBD_ID_KOREAN_QWERTY;
			break;
		case 5:
			keyboardId = KeyboardManager.KBD_ID_KOREAN_SINGLEVOWEL;
			break;
		default:
			break;
		}
		return keyboardId;
	}

	/**
	 * Pops the last saved id; an empty stack gives -1, which leaves the state unchanged and is
	 * returned to the caller. A Korean id is re-resolved, so a saved chonjiyin comes back as
	 * Korean qwerty if the screen is now landscape.
	 */
	public int restoreKeyboardId() {
		int keyboardId = keyboardIdStack.pop();
		if (KeyboardManager.isKoreanKeyboard(keyboardId)) {
			keyboardId = getKeyboardIdByLanguage(KeyboardManager.LANG_ID_KOREAN);
		}
		if ( keyboardId >= 0 ){
			updateLanguageForKeyboard(keyboardId);
			this.keyboardId = keyboardId;			
		}
		return keyboardId;
	}

	/**
	 * Language layouts and the phone pad clear the stack; any other target saves the current id
	 * first. Example from chonjiyin: switching to symbol pushes 0, then to number pushes 12;
	 * restoreKeyboardId then returns symbol, and a second call returns the preferred Korean
	 * layout.
	 */
	public void setKeyboardId(int keyboardId) {
		// Store keyboard id in stack
		updateLanguageForKeyboard(keyboardId);

		if (KeyboardManager.isLanguageKeyboard(keyboardId) || keyboardId == KeyboardManager.KBD_ID_PHONEPAD) {
			keyboardIdStack.reset();
		} else {
			keyboardIdStack.push(this.keyboardId); // store last keyboard
		}		
		this.keyboardId = keyboardId;
	}

	/**
	 * Non-language ids such as symbol or number leave the language unchanged.
	 */
	private void updateLanguageForKeyboard(int keyboardId) {
		if (KeyboardManager.isKoreanKeyboard(keyboardId)) {setLanguage(KeyboardManager.LANG_ID_KOREAN);}
		else if (KeyboardManager.isEnglishKeyboard(keyboardId)) {setLanguage(KeyboardManager.LANG_ID_ENGLISH);}
	}

	public boolean isCapitalLock() {
		return shiftState == KBD_SHIFT_CAPLOCK;
	}

	public boolean isCapital() {
		return shiftState != KBD_SHIFT_OFF;
	}

	public void setShiftState(int state) {
		shiftState = state;
	}

	// 싱글시프트 -> 시프트락 -> 시프트없음
	/** true: 상태변경되었음 */
	public boolean goNextShiftState() {
		// Cycles off, single shift, caps lock by adding one modulo 3; on a Korean layout the caps
		// lock step wraps straight to off, so Korean alternates between off and on.
		boolean ret = false;
		int state = shiftState;
		shiftState++;
		shiftState %= 3;
		// 시프트락은 한글에서 없다. 시프트 없음으로 갱신.
		if (shiftState == KBD_SHIFT_CAPLOCK && KeyboardManager.isKoreanKeyboard(keyboardId)) {
			shiftState = KBD_SHIFT_OFF;
		}
		if (shiftState != state) {
			ret = true;
		} else {
			ret = false;
		}
		return ret;
	}

	/** true: 상태변경되었음 */
	public boolean releaseShiftByKeyPress() {
		// Typing releases only a single shift; caps lock and off are kept, and the result is true
		// only when the state was on.
		boolean ret = true;
		int state = shiftState;
		if (shiftState == KBD_SHIFT_ON) {
			shiftState = KBD_SHIFT_OFF;
		}
		if (shiftState == state) {
			ret = false;
		}
		return ret;
	}

	public void releaseShift() {
		shiftState = KBD_SHIFT_OFF;
	}

	/**
	 * Moves the key to the front after removing any earlier copy, so the list grows by at most one
	 * and a single trim keeps it at 140. Null or empty keys are ignored and errors are only
	 * printed.
	 */
	public void addRecentEmoji(String key) {
		try {
			if (null != key && key.length() > 0) {
				List<String> emojiset = getRecentEmjoi();
				emojiset.remove(key);
				emojiset.add(0, key);
				int count = emojiset.size();
				if (count > MAX_RECENT_EMOJI) {
					emojiset.remove(count - 1);
				}
				recentEmojiChanged = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the whole list as one JSON array string through KeyboardConfig. An empty list is
	 * never written and keeps the changed flag set, as does a swallowed exception, so a later call
	 * tries again.
	 */
	public void saveRecentEmoji() {
		try {
			if (recentEmojiChanged) {
				int count = recentEmojiList.size();
				if (recentEmojiList.size() >= 1) {
					JSONArray jarray = new JSONArray();
					for (int i = 0; i < count; i++) {
						jarray.put(recentEmojiList.get(i));
					}
					KeyboardConfig.getInstance(context).saveRecentEmojiString(jarray.toString());
					recentEmojiChanged = false;
				}
			}
		} catch (Exception e) {

		}
	}

	public List<String> getCurrentEmojiset() {
		return getEmojiPageItems(mEmojiPage);
	}

	/**
	 * The recent page is served from the live recent list; any other page returns that entry's
	 * keySet, or null when the index is out of range or the data is incomplete. Requires
	 * EmojiDataSet.loadData to have run, since the shared instance is read directly.
	 */
	public List<String> getEmojiPageItems(int pageNumber) {
		List<String> emojiSet = null;
		if (pageNumber == EmojiDataSet.singletone.recentPageIndex) {
			emojiSet = getRecentEmjoi();
		} else {
			try {
				emojiSet = EmojiDataSet.singletone.dataSet.get(pageNumber).keySet;
			} catch (Exception e) {
			}
		}
		return emojiSet;
	}

	/**
	 * Returns the backing list itself, so addRecentEmoji edits it in place. When it is empty it is
	 * filled from the stored JSON array; if that is missing, invalid or empty, the first emoji
	 * page's keys become the starting set.
	 */
	public List<String> getRecentEmjoi() {
		int count = recentEmojiList.size();
		if (count < 1) {
			try {
				KeyboardConfig config = KeyboardConfig.getInstance(context);
				String json = config.getRecentEmojiString();
				JSONArray array = new JSONArray(json);
				count = array.length();
				for (int i = 0; i < count; i++) {
					recentEmojiList.add(array.getString(i));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (recentEmojiList.size() < 1) {
				recentEmojiList.addAll(EmojiDataSet.singletone.dataSet.get(0).keySet);
			}
		}
		return recentEmojiList;
	}

	/**
	 * Fixed 50-entry stack of keyboard ids behind restoreKeyboardId; pop on an empty stack returns
	 * -1.
	 */
	static class KeyboardIdStack {
		private int[] stack;
		private int size;

		public KeyboardIdStack() {
			stack = new int[50];
			size = 0;
		}

		public void push(int id) {
			try {
				if (canPush(id)) {
					stack[size++] = id;
				}
			} catch (Exception e) {
				e.printStackTrace();				
			}
		}

		/**
		 * Example: with English qwerty (6) on top, pushing abc url (10) is refused, as is pushing
		 * 6 again, while pushing symbol (12) is accepted.
		 */
		private boolean canPush(int id) {
			boolean ret = true;
			if (size == 0) {
				ret = true;
			} else {
				//스택에 쌓는 것 제한사항
				//1. 같은 것이 연속적으로 쌓이는 것을 방지
				//2. 한국어, 영어 모두 연속으로 쌓이는 것 방지
				if (stack[size-1] == id) {
					ret = false;
				} else if (KeyboardManager.isKoreanKeyboard(stack[size-1]) && KeyboardManager.isKoreanKeyboard(id)) {
					ret = false;
				} else if (KeyboardManager.isEnglishKeyboard(stack[size-1]) && KeyboardManager.isEnglishKeyboard(id)) {
					ret = false;
				} else {
					ret = true;
				}
			}
			return ret;
		}

		public int pop() {
			int id = -1;
			try {
				if (size >= 1) {
					id = stack[--size];
				}
			} catch (Exception e) {
				e.printStackTrace();				
			}
			return id;
		}

		public void reset() {
			size = 0;
		}
	}
	
}
