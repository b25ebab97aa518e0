package kr.solbedor.ads.channel;

import org.json.JSONObject;

import kr.solbedor.api.model.AdResponse;

/** The init answer as ImageCache reads it: the same thing as AdResponse. */
public class InitResponse extends AdResponse {

	public InitResponse(JSONObject json) {
		super(json);
	}
}
