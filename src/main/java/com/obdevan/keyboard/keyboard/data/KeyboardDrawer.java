/*
 * Lays out a keyboard model's rows and keys as pixel rectangles for a given view size, then paints
 * them onto a Canvas with a Theme. setViewSize and setEnableNumberKeypad call layoutRows, which
 * splits the height among rows and has layoutKeysInRow fill in each key's imageRect (drawn area)
 * and touchRect (hit area). drawAll works out font sizes on the first draw after a resize, then
 * passes each key that has height to drawKey. getKeyAtPosition and isHorizontallyAdjacent read the
 * touch rects, so they give meaningful results only after a layout has run. Every drawing helper
 * reuses the single textRect field, guarded by synchronizing on it.
 */
package com.obdevan.keyboard.keyboard.data;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.obdevan.keyboard.keyboard.config.AppConfig;
import com.obdevan.keyboard.keyboard.config.KeyboardConfig;
import com.obdevan.keyboard.keyboard.config.ShadowStyle;
import com.obdevan.keyboard.keyboard.config.theme.Theme;
import com.obdevan.keyboard.keyboard.emoji.Automata;
import com.obdevan.keyboard.keyboard.emoji.MultitapManager;
import com.obdevan.keyboard.keyboard.view.PressedKeyMap;
import com.obdevan.keyboard.d.TextDrawUtils;

public class KeyboardDrawer {
	protected static final String TAG = KeyboardDrawer.class.getSimpleName();
	/**
	 * Hint labels for the English keyboard in password fields, indexed by key code minus 29, so
	 * the 26 entries cover codes 29 through 54 in order.
	 */
	private static final String[] hangulKeyLabels = {"\u3141","\u3160","\u314a","\u3147","\u3137","\u3139","\u314e","\u3157","\u3151","\u3153","\u314f","\u3163","\u3161","\u315c","\u3150","\u3154","\u3142","\u3131","\u3134","\u3145","\u3155","\u314d","\u3148","\u314c","\u315b","\u314b"};
	/**
	 * Layout writes the rects and row bounds of this model in place, and OffsetKeyboardDrawer
	 * later shifts those same rects.
	 */
	public Keyboard mKeyboard;
	protected final int keyboardId;
	protected final boolean isEnglishKeyboard;
	private boolean numberKeypadEnabled = false;
	protected int viewWidth;
	protected int viewHeight;
	/**
	 * Holds the size that was last laid out; resetSize sets it to zero so that the next
	 * setViewSize with any nonzero size lays out again.
	 */
	private int lastViewWidth;
	private int lastViewHeight;
	/**
	 * A value of 0 means the size has not been computed yet; drawAll then recomputes this size and
	 * the two below from the current view size.
	 */
	protected float fontSize;
	protected Automata automata;
	/**
	 * One 120th of the view width (for example, 1080 px gives 9), used as the key inset in drawKey
	 * and as the adjacency tolerance. scaleY is likewise one 90th of the height.
	 */
	protected float scaleX;
	protected float scaleY;
	protected float numberFontSize;
	protected float longPressFontSize;
	protected boolean isPasswordBox;
	private Typeface typeface;
	/**
	 * Scratch rectangle shared by drawKey, drawToggleKey and drawDiagonalKey, each of which resets
	 * it before use.
	 */
	private Rect textRect = new Rect();

	/**
	 * Converts each key's string code to codeInt once, because labelling, drawing and lookup all
	 * switch on codeInt. The view size stays -1 until setViewSize is called.
	 */
	public KeyboardDrawer(Keyboard keyboard, int keyboardId) {
		mKeyboard = keyboard;
		viewWidth = -1;
		viewHeight = -1;
		this.keyboardId = keyboardId;
		isEnglishKeyboard = KeyboardManager.isEnglishKeyboard(this.keyboardId);
		fontSize = 0;
		for (KeyRow row : mKeyboard.rows) {
			for (Key key : row.keys) {
				key.codeInt = KeyCode.getKeycodeFromString(key.code);
			}
		}
	}
	public void resetSize(){
		numberKeypadEnabled = false;
		lastViewHeight = 0;
		lastViewWidth = 0;
	}
	public void setAutomata(Automata at) {
		automata = at;
	}
	public Automata getAutomata() {
		return automata;
	}
	public void setViewSize(int viewWidth, int viewHeight) {
		// Prevent redundant computation
		if ( (lastViewWidth != viewWidth) || (lastViewHeight != viewHeight)) {
			this.viewWidth = viewWidth;
			this.viewHeight = viewHeight;
			scaleX = this.viewWidth / 120f;
			scaleY = this.viewHeight / 90f;
			// Zeroing the sizes makes the next drawAll refit the fonts to the new size.
			fontSize = 0;
			this.numberFontSize = 0;
			this.longPressFontSize = 0;
			
			layoutRows();
			lastViewWidth = this.viewWidth;
			lastViewHeight = this.viewHeight;
		}
	}

	public void setEnableNumberKeypad(boolean isEnabled) {
		// Lays out again only when the flag actually changes, using the view size already stored.
		if (numberKeypadEnabled != isEnabled) {
			numberKeypadEnabled = isEnabled;
			layoutRows();
		}
	}

	/**
	 * Rows with a positive height take that fraction of the inner height (view height minus the
	 * top and bottom edges), and the other visible rows share what is left equally. Example: view
	 * 500 and edge 10 give an inner height of 480; with four rows, one at 0.25 gets 120 and the
	 * other three get (480-120)/3 = 120 each.
	 */
	protected void layoutRows() {
		int numRows = mKeyboard.rows.size();
		int numVisibleRows = numRows;
		float[] rowHeights = new float[numRows];
		float totalHeight = viewHeight;
		int numberRowIndex = -1;
		
		AppConfig config = AppConfig.getInstance();
		
		totalHeight -= (config.KBD_EDGE_WIDTH * 2);
		float remainingHeight = totalHeight;

		for (int idx = 0; idx < numRows; idx++) {
			boolean hideThisRow = false;
			float rowInfo = (float) mKeyboard.rows.get(idx).height;
			
			if ( mKeyboard.rows.get(idx).isNumberRow ) {
				numberRowIndex = idx;
				if (!numberKeypadEnabled) {
					// The -1 marks a hidden row so the fill pass below does not treat it as an
					// automatic row; that pass turns it into 0.
					rowHeights[idx] = -1;
					hideThisRow = true;
					numVisibleRows--;
				}
			}
			if (!hideThisRow) {
				if (rowInfo > 0) {
					rowHeights[idx] = rowInfo * totalHeight;
					remainingHeight -= rowHeights[idx];
					numVisibleRows--;
				} else {
					rowHeights[idx] = 0;
				}
			}
		}
		// The fill pass runs only when at least one visible row asked for an automatic height.
		if (numVisibleRows > 0) {
			float defaultHeight = remainingHeight / numVisibleRows;
			for (int idx = 0; idx < numRows; idx++) {
				if (rowHeights[idx] == 0) {
					rowHeights[idx] = defaultHeight;
				} else if (rowHeights[idx] < 0) {
					rowHeights[idx] = 0;
				}
			}
		}
		
		int rowTop = config.KBD_EDGE_WIDTH;
		for (int idx = 0; idx < numRows; idx++) {
			KeyRow row = mKeyboard.rows.get(idx);
			row.rowIndex = idx;
			row.totalRowCount = numRows;
			// A hidden number row gets an empty touch band, which drawAll and getKeyAtPosition
			// both skip.
			if ( (!numberKeypadEnabled) && (numberRowIndex == idx)) {
				row.touchTop = rowTop;
				row.touchBottom = rowTop;
			} else {
				// A hidden row adds zero height, so when it comes first, the next visible row
				// still starts at KBD_EDGE_WIDTH and gets the extension to y = 0.
				row.touchTop = rowTop;
				row.touchBottom = (int)(rowTop + rowHeights[idx]);

				// The first shown row's touch area reaches up over the top edge to y = 0.
				if (rowTop == config.KBD_EDGE_WIDTH) { // extend
					row.touchTop = 0;
				}
			}
			// The last row is pinned to the bottom: its top is computed from the inner height, so
			// truncation in the rows above leaves no gap, and its touch band runs to viewHeight.
			// Example: edge 10, inner 480 and last height 120 give a top of 370.
			if (idx == (numRows - 1)) { // extend
				rowTop = (int)(config.KBD_EDGE_WIDTH + totalHeight - rowHeights[idx]);
				row.touchTop = rowTop;
				row.touchBottom = viewHeight;
			}
			// Keys span the full width minus the left and right edges.
			layoutKeysInRow(row, config.KBD_EDGE_WIDTH, rowTop, viewWidth-config.KBD_EDGE_WIDTH, (int)(rowTop+rowHeights[idx]));
			rowTop += rowHeights[idx];
		}
	}
	
	/**
	 * True only for the two codes listed; a null key gives false.
	 */
	public static boolean isAutoRepeatableKey(Key key) {
		if(key != null) {
			switch(key.codeInt) {
			case 62:
			case 67:
				return true;
			}
		}
		return false;
	}
	
	/**
	 * A key can be long-pressed if it auto-repeats or has at least one long-press entry.
	 */
	public static boolean isLongPressableKey(Key key) {		
		if(key!=null) {
			if(KeyboardDrawer.isAutoRepeatableKey(key))
				return true;
			else if( (key.longpress != null) && (key.longpress.size() > 0) )
				return true;
		}
		return false;
	}
	
	/**
	 * Uses the same scheme as the rows, applied horizontally. Example: a width of 1000 with
	 * padding 0.05/0.05 moves the start 50 px right and leaves 900 px, so ten keys with width 0
	 * get 90 px each.
	 */
	private static void layoutKeysInRow(KeyRow row, int left, int top, int right, int bottom) {
		int numKeys = row.keys.size();
		int numKeysToResize = numKeys;
		float totalWidth = right - left;
		float defaultWidth = 0;
		float[] widths = new float[numKeys];
		float posX = left;
		
		// Padding applies only when exactly two fractions, left and right, are given.
		if( (row.padding != null) &&
			(row.padding.size() == 2) )
		{
			float pl = row.padding.get(0).floatValue() * totalWidth;
			float pr = row.padding.get(1).floatValue() * totalWidth;
			
			posX += pl;
			totalWidth = totalWidth - pl - pr;
		}

		float remainingWidth = totalWidth;
		for (int idx = 0; idx < numKeys; idx++) {
			float spec = (float) row.keys.get(idx).width;

			if (spec > 0) {
				widths[idx] = spec * totalWidth;
				remainingWidth -= widths[idx];
				numKeysToResize--;
			} else {
				widths[idx] = 0;
			}
		}
		// When every key has a fixed width, no key is left at 0, so the default width of 0 is
		// never used.
		if (numKeysToResize > 0) {
			defaultWidth = remainingWidth / numKeysToResize;
		}
		for (int idx = 0; idx < numKeys; idx++) { 
			if (widths[idx] == 0) {
				widths[idx] = defaultWidth;
			}
		}
		final int height = bottom - top;
		AppConfig config = AppConfig.getInstance();
		for (int idx = 0; idx < numKeys; idx++) {
			Key key = row.keys.get(idx);
			// A zero-height row, such as a hidden number row, collapses each key to zero width so
			// it is neither drawn nor hit.
			if(height==0) {
				key.imageRect.set(0, top, 0, bottom);
				key.touchRect.set(key.imageRect);
			}
			else {
				key.imageRect.left = (int)posX;
				key.imageRect.top = top;
				key.imageRect.bottom = bottom;
				// The right edge is truncated to an int, and posX continues from that truncated
				// value, so neighbouring keys share an edge with no rounding gaps.
				key.imageRect.right = (int)(posX + widths[idx]);
				key.touchRect.set(key.imageRect);
				
				// Touch areas grow to cover the outer margins: up to y = 0 for the top row, down
				// by the edge width for the last row, left to x = 0 for the first key, and right
				// by the edge width for the last key.
				if(top==config.KBD_EDGE_WIDTH) {
					key.touchRect.top = 0;
				}
				if(row.rowIndex==(row.totalRowCount - 1)) {
					key.touchRect.bottom += config.KBD_EDGE_WIDTH;
				}

				if(idx==0)
					key.touchRect.left = 0;
				if(idx==(numKeys - 1)) {
					key.touchRect.right += config.KBD_EDGE_WIDTH;
				}
				
				posX = key.imageRect.right;
			}
		}
	}

	/**
	 * Does nothing without a theme. Keys whose touch rect has zero height (hidden rows) are
	 * skipped.
	 */
	public void drawAll(Canvas canvas, Paint paint, Theme theme, int alpha, PressedKeyMap pressedKeys) {
		if (theme == null)
			return;

		if (fontSize == 0) {
			// font.bounds[0] is a fraction of the view width and bounds[1] a fraction of the
			// height. The sample string is fitted to that box, "123" to a box 1.3 times as wide,
			// and long-press text to 60% of the width and 50% of the height.
			Font font = mKeyboard.font;
			float boundWidth = viewWidth * font.bounds.get(0).floatValue();
			float boundHeight = font.bounds.get(1).floatValue() * viewHeight;
			fontSize = TextDrawUtils.calcFitFontSizeForRect(paint, mKeyboard.font.string, boundWidth, boundHeight);
			numberFontSize = TextDrawUtils.calcFitFontSizeForRect(paint, "123", 1.3f * boundWidth, boundHeight);
			longPressFontSize = TextDrawUtils.calcFitFontSizeForRect(paint, mKeyboard.font.string, boundWidth * 0.6f, boundHeight * 0.5f);
		}

		try {
			// Read again on every draw; if the lookup throws, the previous value is kept.
			isPasswordBox = KeyboardStateManager.getInstance().isPasswordEditBox();
		} catch (Exception e) {
			e.printStackTrace();
		}

		int rowCount = mKeyboard.rows.size();
		for (int i = 0; i < rowCount; i++) {
			KeyRow keyRow = mKeyboard.rows.get(i);
			int width = keyRow.keys.size();
			for (int j = 0; j < width; j++) {
				Key key = keyRow.keys.get(j);
				// Keys of a hidden row have no height
				if (key.touchRect.top != key.touchRect.bottom) {
					if (pressedKeys != null) {
						drawKey(canvas, paint, theme, alpha, key, keyRow.isNumberRow, pressedKeys.containsKey(key));
					} else {
						drawKey(canvas, paint, theme, alpha, key, keyRow.isNumberRow, false);
					}
				}
			}
		}
	}
	
	/**
	 * The first long-press entry is the hint; returns null when there is none.
	 */
	public String getKeyLonpressLabel(Key key) {
		if((key!=null) && (key.longpress!=null) && key.longpress.size() >0)
			return key.longpress.get(0);
		else
			return null;
	}
	
	/**
	 * The annotation suppresses the lint warning for the locale-less toUpperCase below. Labels
	 * that are worked out are cached on the key's label fields.
	 */
	@SuppressLint("DefaultLocale")
	public String getKeyLabel(Key key, boolean allow_multi_tap) {	
		String label = null;
		final KeyboardStateManager kbdState = KeyboardStateManager.getInstance();
		int shownLanguage = 0;
		
		// Multitap labels come from MultitapManager only when the caller allows it; callers in
		// this class pass false.
		if (key.isMultitap() && allow_multi_tap) {
			label = MultitapManager.getInstance().getNextLabel(key);
		} else {
			switch(key.codeInt) {
			case 205:
				// On a language keyboard, language 1 leaves shownLanguage at 0 (the Korean mode
				// string) and any other value shows the English one. Elsewhere, language 1 shows
				// the English string and anything else the Korean one.
				int language = kbdState.getLanguage();
				if (kbdState.isLanguageKeyboard()) {
					if (language != 1)
						shownLanguage = 1;
				} else {
					shownLanguage = language;
				}
				
				if(shownLanguage == 1)
					label = kbdState.getEnglishModeString();
				else
					label = kbdState.getKoreanModeString();
				break;
			case 208:
				label = "\ud83d\ude04";
				break;
			case 206:
				label = kbdState.getSymbolModeString();
				break;
			case 204:
				label = "123";
				break;
			case 66:
				label = KeyCode.getKeyLabelByCode(key.codeInt, false, false);
				break;
			case 59:
			case 60:
				if (key.label == null) {
					key.label = KeyCode.getKeyLabelByCode(key.codeInt, false, false);
				}
				if (key.label_shift == null) {
					key.label_shift = KeyCode.getKeyLabelByCode(key.codeInt, true, false);
				}
				
				if(kbdState.isCapital())
					label = key.label_shift;
				else
					label = key.label;
				
				// Caps lock overrides both cached labels with the third label variant.
				if(kbdState.isCapitalLock() != false) {
					label = KeyCode.getKeyLabelByCode(key.codeInt, true, true);
				}
				break;
			default: // normal
				// Falls back to the raw code string when there is no label for the code; the shift
				// label is the upper-cased label, so "a" gives "A".
				if (key.label == null) {
					key.label = KeyCode.getKeyLabelByCode(key.codeInt, false, false);
					if(key.label==null)
						key.label = key.code;
				}
				if (key.label != null && key.label_shift == null) {
					key.label_shift = key.label.toUpperCase();
				}
				
				if(kbdState.isCapital())
					label = key.label_shift;
				else
					label = key.label;
				break;
			}
		}

		return label;
	}
	
	/**
	 * Single-character labels use fontSize; longer labels use numberFontSize, which was fitted to
	 * "123".
	 */
	public float getFontSizeForKey(Key key) {
		if(key == null)
			return fontSize;
		
		String label = getKeyLabel(key, false);

		if(label.length() == 1)
			return fontSize;
		else
			return numberFontSize;
	}
	
	protected boolean isFuncKey(int keyboardTheme,Key key) {
		return KeyCode.isFuncKeyByCode(keyboardTheme, key.codeInt);
	}
	protected int getTextColor(Theme theme, Key key, boolean bFuncKey) {
		// Black is the fallback when the theme lookup throws.
		int color = Color.BLACK;
		
		try {
			if (bFuncKey) {
				color = theme.funcKey.textColor;
			} else {
				color = theme.normalKey.textColor;
			}
		}catch(Exception e) {

		}

		return color;
	}

	/**
	 * Draws the key background, its label and its long-press label.
	 */
	protected void drawKey(Canvas canvas, Paint paint, Theme theme, int alpha, Key key, boolean isNumberRow, boolean isPressed) {
		final boolean bFunc = isFuncKey(theme.type, key);
		
		AppConfig appconfig = AppConfig.getInstance();

		final float scaleH = scaleX;
        final float scaleV = scaleY;

		final KeyboardConfig keyboardConfig = KeyboardConfig.getInstance();
		boolean enableTopNumberKey = (keyboardConfig!=null) ? keyboardConfig.isEnableTopNumberKey() : false;
		
		// Insets the key by one scale unit on each side, which leaves visible gaps between keys;
		// with scaleX 9, left moves 9 px right and right moves 9 px left.
		final int nLeft = (int) (key.imageRect.left + scaleH);
		final int nTop = (int) (key.imageRect.top + scaleV);
		final int nRight = (int) (key.imageRect.right - scaleH);
		final int nBottom = (int) (key.imageRect.bottom - scaleV);
		
		if(theme.bgShadow != null) {
			final int shadowDistanceX = (int) theme.shadowDistanceX;
			final int shadowDistanceY = (int) theme.shadowDistanceY;

			Drawable shadowDrawable = theme.bgShadow.getDrawable();
			if(shadowDrawable != null) {
				// The shadow is offset by the theme distances and drawn first, so the key is
				// painted over it.
				shadowDrawable.setBounds(nLeft+shadowDistanceX, nTop+shadowDistanceY, nRight+shadowDistanceX, nBottom+shadowDistanceY);
				shadowDrawable.draw(canvas);
			}
		}
		
		// Draw key image
		Drawable keyDrawable = null; 
		if (bFunc) {
			if (isPressed) {
				keyDrawable = theme.funcKey.bgPressed.getDrawable();
			} else {
				keyDrawable = theme.funcKey.bgNormal.getDrawable();
			} 
		} else {
			if (isPressed) {
				keyDrawable = theme.normalKey.bgPressed.getDrawable();
			} else {
				keyDrawable = theme.normalKey.bgNormal.getDrawable();
			}			
		}
		
		keyDrawable.setBounds(nLeft, nTop, nRight, nBottom);
		// Theme alpha is applied only to unpressed keys; pressed keys are drawn opaque.
		if (theme.isEnableAlpha() && !isPressed) {
			keyDrawable.setAlpha(alpha);
		} else {
			keyDrawable.setAlpha(255);
		}
		keyDrawable.draw(canvas);
		// Restoring 255 means the next use of this drawable starts opaque.
		keyDrawable.setAlpha(255);


		// Draw Text Label
		// set paint info
		final int originalColor = getTextColor(theme,key,bFunc);
		paint.setColor(originalColor);

		// The typeface is taken from AppConfig once, and is applied only to single
		// private-use-area characters.
		if (typeface == null) {
			typeface = appconfig.FONT_FOR_KBD;
		}

		float tempFontSize = getFontSizeForKey(key);
		if(enableTopNumberKey)
			paint.setTextSize(tempFontSize* 0.6f);
		else
			paint.setTextSize(tempFontSize);

		final KeyboardStateManager kbdState = KeyboardStateManager.getInstance();
        ShadowStyle shadowStyle = getShadowStyle(theme, key);

        TextDrawUtils.setShadow(paint, shadowStyle);

        // Selection state comes from the language: 0 highlights the top label, 1 the bottom one,
        // and any other value neither.
        if (key.codeInt == 205) {
            int nPickedState = -1;
            int nLang = KeyboardStateManager.getInstance().getLanguage();
            if(nLang == 0)
                nPickedState = 0;
            else if(nLang == 1)
                nPickedState = 1;
            drawDiagonalKey(canvas, paint, theme, key,
                    kbdState.getKoreanModeString(),
                    kbdState.getEnglishModeString(),
                    nPickedState,
                    nLeft, nTop, nRight, nBottom);
        } else if (key.codeInt == 206 || key.codeInt == 204) {
            // The bottom "123" label is highlighted while the current keyboard is a number
            // keyboard.
            int nPickedState = KeyboardManager.isNumberKeyboard(KeyboardStateManager.getInstance().
                    getKeyboardId()) ? 1 : 0;
            drawToggleKey(canvas, paint, theme, key,
                    kbdState.getSymbolModeString(),
                    "123",
                    nPickedState,
                    nLeft, nTop, nRight, nBottom);
        } else {
            String label = getKeyLabel(key, false);
            if (key.codeInt == 207) {
                paint.setTextSize(tempFontSize * 0.6f);
            } else if(isNumberRow) {
                if (enableTopNumberKey)
                    paint.setTextSize(tempFontSize * 0.8f);
                else
                    paint.setTextSize(tempFontSize);
            } else {
                paint.setTextSize(tempFontSize);
            }
            if (label.length() == 1 && KeyCode.isPUAChar(label.charAt(0))) {
                paint.setTypeface(typeface);
            }

            synchronized (textRect) {
                textRect.set(nLeft, nTop, nRight, nBottom);
                // Moves the label area down by 10% of its height; a 100 px key starts its text 10
                // px lower.
                textRect.top = textRect.top + (int) (textRect.height() * 0.1f);
                boolean isImageDrawn = false;
                if (!isImageDrawn) {
                    TextDrawUtils.drawString(canvas, paint, textRect, label, 34);
                } else {
                    TextDrawUtils.drawImageCenter(canvas, null, textRect);
                }
            }

            // Hangul hint on the A-Z keys of the English keyboard in password fields
            if (isPasswordBox && isEnglishKeyboard) {
                // Codes 29 to 54 map onto hangulKeyLabels. The hint is inset 10% from the left and
                // 10% from the top (or from the bottom in top-number mode).
                if ((key.codeInt >= 29) && (key.codeInt <= 54)) {
                    if (shadowStyle != null)
                        TextDrawUtils.setShadow(paint, appconfig.mShadowForLongpressChar);
                    final String s = hangulKeyLabels[(key.codeInt - 29)];
                    paint.setTextSize(longPressFontSize);

                    textRect.set(nLeft, nTop, nRight, nBottom);
                    if (enableTopNumberKey)
                        textRect.bottom -= (int) (textRect.height() * 0.1f);
                    else
                        textRect.top += (int) (textRect.height() * 0.1f);
                    textRect.left += (int) (textRect.width() * 0.1f);
                    TextDrawUtils.drawString(canvas, paint, textRect, s, 0);
                }
            }
        }


        // The main label is done, so the long-press shadow is set before the hint is drawn.
        if (shadowStyle != null) {
            TextDrawUtils.setShadow(paint, appconfig.mShadowForLongpressChar);
        }

        String lonpressLabel = getKeyLonpressLabel(key);
        if (lonpressLabel != null) {
            paint.setColor(bFunc ? theme.funcKey.longPressTextColor : theme.normalKey.longPressTextColor);

            if (lonpressLabel.length() == 1 && KeyCode.isPUAChar(lonpressLabel.charAt(0))) {
                paint.setTypeface(typeface);
            }

            // This one label is moved right and up by 1.5 scale units and drawn in 88% of the
            // width instead of 90%.
            boolean unusual_symbol = lonpressLabel.equals("\ue006");
            if (enableTopNumberKey)
                paint.setTextSize(longPressFontSize * 0.8f);
            else
                paint.setTextSize(longPressFontSize);

            // draw long-press label
            synchronized (textRect) {
                textRect.set(nLeft, nTop, nRight, nBottom);
                if (unusual_symbol) {
                    int rightMargin = (int) (1.5f * scaleH);
                    int bottomMargin = (int) (1.5f * scaleV);
                    textRect.left += rightMargin;
                    textRect.right += rightMargin;
                    textRect.top -= bottomMargin;
                    textRect.bottom -= bottomMargin;

				}
				if (enableTopNumberKey && !unusual_symbol) {
					textRect.bottom = textRect.bottom - (int) (textRect.height() * 0.1f);
				} else {
					textRect.top = textRect.top + (int) (textRect.height() * 0.1f);
				}
				if (unusual_symbol) {
					textRect.right = (int) (textRect.left + (textRect.width() * 0.88f));
				} else {
					textRect.right = (int) (textRect.left + (textRect.width() * 0.9f));
				}
                TextDrawUtils.drawString(canvas, paint, textRect, lonpressLabel, 4);
            }
        }
        // Clears the typeface and shadow so that state on the shared Paint does not carry over to
        // the next key.
        paint.setTypeface(null);
        TextDrawUtils.setShadow(paint, null);
	}
    /**
     * Keys with the same code count as adjacent. Otherwise they must share a touch band, and the
     * gap between their facing edges must be at least 0 and less than scaleX. With scaleX 9,
     * touching keys (gap 0) are adjacent; overlapping keys (negative gap) are not.
     */
    public boolean isHorizontallyAdjacent(Key keyA, Key keyB) {
        if (keyA == null || keyB == null)
            return false;

        if (keyA.codeInt == keyB.codeInt)
            return true;

        if(keyA.touchRect.top != keyB.touchRect.top ||
                keyA.touchRect.bottom != keyB.touchRect.bottom) {
            return false;
        }
        int gap = 0;

        if (keyA.touchRect.right <= keyB.touchRect.left) {
            gap = keyB.touchRect.left - keyA.touchRect.right;
        } else {
            gap = keyA.touchRect.left - keyB.touchRect.right;
        }

        if (gap < 0)
            return false;
        if (gap < scaleX)
            return true;

        return false;
    }
	/**
	 * Returns the first key in row order whose code matches, or null if none does.
	 */
	public Key getKeyByCode(int code) {
		int rowCount = mKeyboard.rows.size();
		for(int i=0; i<rowCount; i++) {
			KeyRow keyRow = mKeyboard.rows.get(i);
			int width = keyRow.keys.size();
			for(int j=0; j<width; j++) {
				Key key = keyRow.keys.get(j);
				if (key.codeInt == code)
					return key;
			}
		}
		return null;
	}
	/**
	 * Scans rows from top to bottom, skipping rows that end above y and empty rows, and stops at
	 * the first row that starts below y.
	 */
	public Key getKeyAtPosition(int x, int y) {
		int rowCount = mKeyboard.rows.size();
		for(int i=0; i<rowCount; i++) {
			KeyRow keyRow = mKeyboard.rows.get(i);
			if( y > keyRow.touchBottom || keyRow.touchBottom==keyRow.touchTop)
				continue;
			if(y < keyRow.touchTop) 
				break;

			int width = keyRow.keys.size();
			for(int j=0; j<width; j++) {
				Key key = keyRow.keys.get(j);
				if(key.contains(x, y)) {
					return key;
				}
			}
		}
		return null;
	}

	protected ShadowStyle getShadowStyle(Theme theme, Key key) {
        // The text gets a shadow only when the theme uses alpha and the keys are not bright.
        final boolean keyNeedingShadow = theme.isEnableAlpha() && !theme.isBrightKey;
        return keyNeedingShadow ? AppConfig.getInstance().mShadowForChar : null;
    }

    // top label above bottom label
	protected void drawToggleKey(Canvas canvas, Paint paint, Theme theme, Key key, String topLabel, String bottomLabel, int nSelectedIndex, int nLeft, int nTop, int nRight, int nBottom)
	{
		// Both labels use 1.2 times the long-press size; the caller's colour is saved so it can be
		// restored after each accent.
		paint.setTextSize(longPressFontSize*1.2f);

		
		final int textColor = paint.getColor();
		 
		 // midY splits the key into two halves, one for each label.
		 int midY = (nTop + nBottom) >> 1;

		 synchronized (textRect) {
			textRect.set(nLeft, nTop, nRight, nBottom);
			textRect.bottom = midY;
			// When there is no theme, a fixed accent colour is used instead.
			final int nAccentColor = theme == null ? 0xff53b4f9 : theme.toggleKeyOnColor;


			if (nSelectedIndex == 0) {
				paint.setColor(nAccentColor);
			}
			TextDrawUtils.drawString(canvas, paint, textRect, topLabel, 66);

			textRect.top = midY;
			textRect.bottom = nBottom;
			paint.setColor(textColor);
			// Index 0 highlights the top label, and any other value, including -1, highlights the
			// bottom one.
			if (nSelectedIndex != 0) {
				paint.setColor(nAccentColor);
			}
			TextDrawUtils.drawString(canvas, paint, textRect, bottomLabel, 2);

			paint.setColor(textColor);
		}
	}

	// top label and bottom label separated by a diagonal line
	protected void drawDiagonalKey(Canvas canvas, Paint paint, Theme theme, Key key, String topLabel, String bottomLabel, int nSelectedIndex, int nLeft, int nTop, int nRight, int nBottom)
	{
		paint.setTextSize(longPressFontSize*1.2f);

		int w = nRight - nLeft;
		int h = nBottom - nTop;
		int midY = (nTop + nBottom) >> 1;
		// Labels are inset 20% from each side, and each half overlaps the other by 10% of the
		// height. Example: w 100 and h 80 give an inset of 20, and the top band runs from nTop to
		// midY + 8.
		final int nRatioX = (int) (w * 0.20f);
		final int nRatioY = (int) (h * 0.10f);
		synchronized (textRect) {
			textRect.set(nLeft, nTop, nRight, nBottom);
			textRect.left += nRatioX;
			textRect.right -= nRatioX;
			textRect.bottom = midY + nRatioY;

			final int textColor = paint.getColor();
			int nAccentColor = theme == null ? 0xff53b4f9 : theme.toggleKeyOnColor;

			if (nSelectedIndex == 0) {
				paint.setColor(nAccentColor);
			}
			TextDrawUtils.drawString(canvas, paint, textRect, topLabel, 32);
			paint.setColor(textColor);


			textRect.top = midY - nRatioY;
			textRect.bottom = nBottom;
			// Only index 1 highlights the bottom label, so -1 leaves both plain.
			if (nSelectedIndex == 1) {
				paint.setColor(nAccentColor);
			}
			TextDrawUtils.drawString(canvas, paint, textRect, bottomLabel, 36);
			paint.setColor(textColor);

		}
		// for diagonal
		float strokeWidth = 2.f;
		paint.setStrokeWidth(strokeWidth);
		float tempRatioW = 0.35f, tempRatioH = 0.35f;
		// The line runs from lower left to upper right, inset 40% along the longer side and 35%
		// along the shorter one. Example: w 100 and h 80 give insets of 40 and 28.
		if (w > h) {
			tempRatioW = 0.40f;
		} else {
			tempRatioH = 0.40f;
		}
		float wRatio = w * tempRatioW;
		float hRatio = h * tempRatioH;
		canvas.drawLine(nLeft + (int) wRatio, nBottom - (int) hRatio, nRight - (int) wRatio, nTop + (int) hRatio, paint);
	}

	public void onAttached() {
		
	}

}
