package kr.solbedor.ads.channel;

import org.json.JSONObject;

import kr.solbedor.sdk.util.SdkUtils;

public class ChannelData {

	/**
	 * -1 means the channel was never read.
	 */
	private int channel = -1;
	private int count = 0;
	private int secondCount = 0;

	public ChannelData(int channel, int count, int secondCount) {
		this.channel = channel;
		this.count = count;
		this.secondCount = secondCount;
	}


	public ChannelData(JSONObject json) {
		// A missing or non-integer field stops parsing there. Fields after it keep their defaults
		// (-1, 0, 0) and no exception reaches the caller.
		try {
			this.channel = json.getInt("Channel");
			this.count = json.getInt("Count");
			this.secondCount = json.getInt("Count");
		}catch(Exception e) {
			SdkUtils.logDebug("AdsChannelData" + e.toString());
		}
	}
	/**
	 * @return the channel
	 */
	public int getChannel() {
		return channel;
	}

	/**
	 * @param chennel the channel to set
	 */
	public void setChannel(int chennel) {
		this.channel = chennel;
	}

	/**
	 * @return the count
	 */
	public int getCount() {
		return count;
	}

	/**
	 * @param count the count to set
	 */
	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * @return the secondCount
	 */
	public int getSecondCount() {
		return secondCount;
	}

	/**
	 * @param secondCount the secondCount to set
	 */
	public void setSecondCount(int secondCount) {
		this.secondCount = secondCount;
	}

}
