package kr.solbedor.image.cache;

import android.os.AsyncTask;

/** A task of ImageCache, known by its key. */
public abstract class BaseAsyncTask extends AsyncTask<Void, Void, Void> {

	protected String key;
	protected String url;

	public BaseAsyncTask(String key, String url) {
		this.key = key;
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public String getTaskKey() {
		return key;
	}
}
