/*
 * Reads the init server's JSON once, in the constructor, into a result code, a sequence number, a
 * list of channels and a map from view type to ViewInfo. Absent fields give 0, and absent arrays
 * leave the list or map empty. isValid depends only on whether any view arrived, and a null view
 * type asks for the full-size view.
 */
package kr.solbedor.api.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.solbedor.sdk.config.SdkConstants;

/**
 * The init server's answer: {"Code":200,"SDK_SEQ":n,"Channels":[{"Channel":c,"Count":n},...],
 * "ViewInfo":[{"ViewType":"FULLSIZE","Url":"..."},...]}.
 */
public class AdResponse {

	private int code;
	private long sdkSeq;
	private List<Channel> channels = new ArrayList<Channel>();
	private Map<String, ViewInfo> viewInfos = new HashMap<String, ViewInfo>();

	public AdResponse(JSONObject json) {
		// optInt and optLong give 0 when the field is missing.
		code = json.optInt("Code");
		sdkSeq = json.optLong("SDK_SEQ");
		JSONArray list = json.optJSONArray("Channels");
		for (int i = 0; list != null && i < list.length(); i++) {
			channels.add(new Channel(list.optJSONObject(i)));
		}
		JSONArray views = json.optJSONArray("ViewInfo");
		for (int i = 0; views != null && i < views.length(); i++) {
			JSONObject view = views.optJSONObject(i);
			// A repeated ViewType keeps only the last entry's Url.
			viewInfos.put(view.optString("ViewType"), new ViewInfo(view.optString("Url")));
		}
	}

	/** The certification was accepted: the server sent the ad views. */
	public boolean isValid() {
		return !viewInfos.isEmpty();
	}

	public int getCode() {
		return code;
	}

	public long getSdkSeq() {
		return sdkSeq;
	}

	public List<Channel> getChannels() {
		return channels;
	}

	public ViewInfo getViewInfo(String viewType) {
		return viewInfos.get(viewType == null ? SdkConstants.VIEW_TYPE_FULLSIZE : viewType);
	}
}
