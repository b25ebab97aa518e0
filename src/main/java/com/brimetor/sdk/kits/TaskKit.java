package com.brimetor.sdk.kits;

import android.content.Context;
import android.media.AudioManager;
import android.os.AsyncTask;

/** Looks up the phone's state before a full ad: the audio mode, which shows a call or a ringing phone. */
public class TaskKit extends AsyncTask<Context, Void, String> {
	@Override
	protected String doInBackground(Context... contexts) {
		AudioManager audio = (AudioManager) contexts[0].getSystemService(Context.AUDIO_SERVICE);
		return String.valueOf(audio.getMode());
	}
}
