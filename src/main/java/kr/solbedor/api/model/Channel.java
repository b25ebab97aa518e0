package kr.solbedor.api.model;

import org.json.JSONObject;

import kr.solbedor.ads.channel.ChannelData;

/** An ad channel of the init answer: the same thing as ChannelData. */
public class Channel extends ChannelData {

	public Channel(JSONObject json) {
		super(json);
	}
}
