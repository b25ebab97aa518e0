/*
 * Routes each key press from the keyboard body view to the input method service. Multitap keys go
 * through the shared MultitapManager. A few reserved key codes switch keyboards or pages, or open
 * settings. Other keys are fed to the current keyboard's Automata, and the key label is committed
 * when it declines. An empty commitString finishes pending input before a mode change, so a
 * multitap sequence and automata composition never mix.
 */
package com.obdevan.keyboard.keyboard;

import com.obdevan.keyboard.api.KbdAPI;
import com.obdevan.keyboard.d.SettingChangeNotifier;
import com.obdevan.keyboard.keyboard.config.KeyboardConfig;
import com.obdevan.keyboard.keyboard.data.Key;
import com.obdevan.keyboard.keyboard.data.KeyCode;
import com.obdevan.keyboard.keyboard.data.KeyboardDrawer;
import com.obdevan.keyboard.keyboard.data.KeyboardManager;
import com.obdevan.keyboard.keyboard.data.KeyboardStateManager;
import com.obdevan.keyboard.keyboard.data.SendResult;
import com.obdevan.keyboard.keyboard.data.SymbolKeyboard;
import com.obdevan.keyboard.keyboard.emoji.Automata;
import com.obdevan.keyboard.keyboard.emoji.AutomataResult;
import com.obdevan.keyboard.keyboard.emoji.MultitapManager;
import com.obdevan.keyboard.keyboard.emoji.MultitapResult;
import com.obdevan.keyboard.keyboard.view.KeyboardBodyView;
import com.obdevan.keyboard.keyboard.view.KeyboardView;
import com.obdevan.keyboard.keyboard.view.KeyboardViewContainer;

public class KeyHandler implements KeyboardBodyView.KeyHandleListener {
	protected ImeCommon ime = null;
	protected Runnable multitapTimeoutTask;
	
	public KeyHandler(ImeCommon _ime) {
		ime = _ime;
		// Runs when the multitap delay expires. Resetting and committing ends the current
		// character, so the next tap of the same key starts a new one.
		multitapTimeoutTask = new Runnable() {
			public void run() {
				MultitapManager.getInstance().reset();
				commitString("", null);
			}
		};
	}
	
	public void onStringKeyPressed(String strKey) {
		MultitapManager.getInstance().reset();
		commitString(strKey, null);
	}

	public void onDelCharacters(int nSize) {
		SendResult result = new SendResult();
		result.reset();
		result.mDeleteBefoerSendString = nSize;
		ime.onSendKeyResult(result);
	}

	public void onKeyHandle(KeyboardBodyView kv,Key key,boolean bLongPressed) {
		KeyboardViewContainer keyboardViewContainer = kv.getContainer();

		KeyboardView keyboardView = keyboardViewContainer.getKeyboardView();
		
		if(keyboardViewContainer!=null) {
			if(FeatureFlags.USE_AD)
				keyboardViewContainer.showAd(true);
		}
			
		KeyboardDrawer kd = keyboardView.getKeyboard();		
		
		Automata automata = kd.getAutomata();
		KeyboardStateManager keyboardStateManager = KeyboardStateManager.createInstance(ime);
		
		final MultitapManager multitapManager = MultitapManager.getInstance();
		
		if(!bLongPressed && key.isMultitap() ) {
			if(!multitapManager.isRunning()) {
				commitString("", automata);
				releaseShiftAndRefresh(keyboardView);
			}
			
			// The configured delay is in tenths of a second: a setting of 5 gives 500 ms before
			// multitapTimeoutTask runs.
			MultitapResult mpResult = multitapManager.doMultitap(key, 100L * KeyboardConfig.getInstance(ime).getMultitapDelay(), multitapTimeoutTask);
			
			// When this tap does not replace the previous character, the earlier character is
			// committed first, so the new result is appended rather than overwriting it.
			if(!mpResult.mbReplace) {
				commitString("", automata);
			}
			ime.onSendMultitapResult(mpResult.mString);
		
		} else {
			if(multitapManager.isRunning()) {
				commitString("", automata);
			}
			multitapManager.reset();
			
			// Only a long press whose popup list holds exactly one single-character entry can
			// trigger these special actions. Other long presses fall through to the label commit
			// at the end.
			if(bLongPressed && key.longpress!=null && key.longpress.size() == 1 && key.longpress.get(0).length() == 1) {
				char lpKey = key.longpress.get(0).charAt(0);
				
				if(lpKey == '\ue009') {
					commitString("", automata);
					releaseShiftAndRefresh(keyboardView);
					
					try {
						keyboardViewContainer.showMoreSymbolPopup(true);
					} catch (Exception e) {}
					
					return;
				}
				if(lpKey == '\ue006') {
					SettingChangeNotifier.onSettingKeyPressed(ime);
					KbdAPI.getInstance(ime).showKeyboardSettings();
					return;
				}
			}
			
			if(key.codeInt == 203) {
				if(kd instanceof SymbolKeyboard) {
					((SymbolKeyboard)kd).goNextPage();
					keyboardView.postInvalidate();
				}
			} else if(key.codeInt == 62 || key.codeInt==67 || key.codeInt==66)  {
				// Code 66 always skips composition, while 62 and 67 are offered to the automata
				// first. When the automata declines (null), it is reset and the raw key code is
				// sent.
				SendResult cres = null;
				if(key.codeInt!=66)
					cres = composeKey(automata, key);
				
				if(cres!=null) {
					ime.onSendKeyResult(cres);
				} else {
					if(automata!=null)
						automata.resetFully();
			
					ime.onSendKey(key.codeInt);
				}
			} else if(key.codeInt>=209 && key.codeInt<=214) {
				// Codes 209 to 214 select emoji pages 0 to 5; for example, 211 opens page 2.
				keyboardViewContainer.changeEmojiPage(key.codeInt - 209);
			} else if(KeyCode.isFuncKeyByCode(0, key.codeInt)) {
				if(key.codeInt==59 || key.codeInt==60) {
					if(keyboardStateManager.goNextShiftState()) {
						keyboardView.postInvalidate();
					}
				} else if(key.codeInt==200) {
					SettingChangeNotifier.onSettingKeyPressed(ime);
					KbdAPI.getInstance(ime).showKeyboardSettings();
				} else if(key.codeInt==215) {
					ime.convertHanja();
				
				} else if(key.codeInt == 206) {
					ime.changeKeyboard(KeyboardManager.KBD_ID_SYMBOL);
				} else if(key.codeInt == 204) {
					ime.changeKeyboard(KeyboardManager.KBD_ID_NUMBER);
				} else if(key.codeInt == 208) {
					ime.changeKeyboard(KeyboardManager.KBD_ID_EMOJI);
				} else if(key.codeInt>=209 && key.codeInt<=214) {//emoji
				} else if(key.codeInt==205) {
					int language = keyboardStateManager.getLanguage();

					// On a language keyboard, the key toggles between English and Korean. From any
					// other keyboard, such as symbols or numbers, it returns to the keyboard of
					// the current language.
					if(keyboardStateManager.isLanguageKeyboard()) {
						// toggle between the two language keyboards
						language = (language==KeyboardManager.LANG_ID_ENGLISH) ? KeyboardManager.LANG_ID_KOREAN : KeyboardManager.LANG_ID_ENGLISH;
						ime.changeKeyboard(keyboardStateManager.getKeyboardIdByLanguage(language));
					} else {
						ime.changeKeyboard(keyboardStateManager.getKeyboardIdByLanguage(language));
					}
				}
			}
			else {
				if(bLongPressed) {
					commitString(kd.getKeyLonpressLabel(key), automata);
				} else {
					SendResult cres = composeKey(automata,key);
					if(cres!=null) {
						ime.onSendKeyResult(cres);
					} else
						commitString(kd.getKeyLabel(key, false), automata);
				}
					
				// A character key consumes a one-shot shift, and the view is redrawn only when the
				// shift state actually changed.
				releaseShiftAndRefresh(keyboardView);
			}
		}
	}
	
	/**
	 * Empty or null text means finish: the automata is cleared and the service commits whatever is
	 * being typed. Otherwise the text is sent as is.
	 */
	private void commitString(String s, Automata automata) {
		if(automata!=null)
			automata.resetFully();

		if(s==null || s.length()<1)
			try {
				ime.commitTypedAndFinish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		else
			ime.onSendString(s);
	}
	
	private void releaseShiftAndRefresh(KeyboardView keyboardView) {
		if(KeyboardStateManager.createInstance(ime).releaseShiftByKeyPress()) {
			keyboardView.postInvalidate();
		}
	}
	
	/**
	 * This one object is reused for every composeKey call, so the returned SendResult is
	 * overwritten by the next call and must be consumed first.
	 */
	private SendResult cachedResult;
	
	/**
	 * Returns null when there is no automata or the key is not valid for it, which tells callers
	 * to send the key some other way.
	 */
	private SendResult composeKey(Automata automata, Key key) {
		SendResult ret = null;
		if(automata!=null) {
			if(cachedResult == null)
				cachedResult = new SendResult();
			else
				cachedResult.reset();

			char automataKey = Automata.getAutomataKey(ime,key);
			
			if(automata.isValidKey(automataKey)) {
				AutomataResult aResult = automata.keyIn(automataKey);
				
				if(aResult!=null) {
					cachedResult.mComposition.append(aResult.mComposing);
					cachedResult.mSendString.append(aResult.mOut);
					
					if(cachedResult.isEmpty())
						cachedResult.setShouldClearComposition(true);
				}
				
				ret = cachedResult;
			}
		}
		return ret;
	}
}
