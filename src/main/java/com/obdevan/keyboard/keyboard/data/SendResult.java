package com.obdevan.keyboard.keyboard.data;

/**
 * What the input method applies for a key: delete mDeleteBefoerSendString characters before the
 * cursor, commit mSendString, then compose mComposition (or end the composition when it is empty
 * and shouldClearComposition is set). KeyboardManager's timer results are the same thing.
 */
public class SendResult {
	public int mDeleteBefoerSendString;
	public final StringBuilder mComposition = new StringBuilder();
	public final StringBuilder mSendString = new StringBuilder();
	private boolean shouldClearComposition;

	public void reset() {
		mDeleteBefoerSendString = 0;
		mComposition.setLength(0);
		mSendString.setLength(0);
		shouldClearComposition = false;
	}

	public boolean isEmpty() {
		return mComposition.length() == 0 && mSendString.length() == 0;
	}

	public void setShouldClearComposition(boolean clear) {
		shouldClearComposition = clear;
	}

	public boolean shouldClearComposition() {
		return shouldClearComposition;
	}
}
