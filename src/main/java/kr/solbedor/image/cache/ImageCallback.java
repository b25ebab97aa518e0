package kr.solbedor.image.cache;

import kr.solbedor.api.model.AdResponse;

/** Results of ImageCache's tasks: an image loaded, the init answer, or a failure. */
public abstract class ImageCallback {

	public void onSuccess(String key, String url) {
	}

	public void onSuccess(String url, AdResponse response) {
	}

	public void onLoading(String url, String message) {
	}

	public void onError(String url, String message) {
	}

	/** A failed task is reported as an error. */
	public void onFailure(String url, String message) {
		onError(url, message);
	}
}
