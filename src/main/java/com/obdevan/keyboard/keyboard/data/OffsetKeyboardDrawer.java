/*
 * Lays the keyboard out for a sub-rectangle of a larger view. setViewBounds lays out at the size
 * of the bounds, then shifts every row's touch band and every key's touch and image rects by the
 * bounds' top-left corner. It also reports no key as a function key, so all keys are styled as
 * normal keys.
 */
package com.obdevan.keyboard.keyboard.data;

import android.graphics.Rect;

public class OffsetKeyboardDrawer extends KeyboardDrawer {
	
	/**
	 * Holds the last bounds applied; stays null until setViewBounds is first called.
	 */
	private Rect viewBounds = null;
	
	public OffsetKeyboardDrawer(Keyboard keyboard, int keyboardId) {
		super(keyboard, keyboardId);
	}
	
	@Override
	public void resetSize() {
		super.resetSize();
		// Clearing the stored bounds makes the next setViewBounds with nonzero bounds lay out and
		// shift again.
		if(viewBounds != null)
			viewBounds.set(0, 0, 0, 0);
	}
	
	public void setViewBounds(Rect bounds) {
		if((viewBounds == null) || 
		   (viewBounds.left != bounds.left) || 
		   (viewBounds.right != bounds.right) || 
		   (viewBounds.top != bounds.top) || 
		   (viewBounds.bottom != bounds.bottom )) 
		{
			// Lays out at the origin first; the loop then adds the offset to the fresh rects.
			super.setViewSize(bounds.width(), bounds.height());
			
			// Apply offset parameters
			int rowCount = mKeyboard.rows.size();
			
			for(int r=0;r<rowCount;r++) {
				KeyRow row = mKeyboard.rows.get(r);
				row.touchTop += bounds.top;
				row.touchBottom += bounds.top;
				
				int keyCount = row.keys.size();
				for(int k=0;k<keyCount;k++) {
					Key key = row.keys.get(k);
					key.touchRect.top += bounds.top;
					key.touchRect.bottom += bounds.top;
					key.touchRect.left += bounds.left;
					key.touchRect.right += bounds.left;
					key.imageRect.top += bounds.top;
					key.imageRect.bottom += bounds.top;
					key.imageRect.left += bounds.left;
					key.imageRect.right += bounds.left;
				}
			}
			
			if(viewBounds==null)
				viewBounds = new Rect(bounds);
			else
				viewBounds.set(bounds);
		}
	}
	
	@Override
	protected boolean isFuncKey(int keyboardTheme,Key key) {
		// Every key is treated as a normal key for colours and backgrounds.
		return false;
	}
}
