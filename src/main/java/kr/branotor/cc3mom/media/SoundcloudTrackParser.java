package kr.branotor.cc3mom.media;

import java.util.ArrayList;
import java.util.Locale;

import kr.branotor.cc3mom.vo.YtubeVo;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads one page of a SoundCloud track search with linked partitioning: collection[] of tracks
 * and next_href, the full URL of the next page.
 */
public class SoundcloudTrackParser {

	private JSONObject json = null;

	public SoundcloudTrackParser( String jsonbody )
	{
		if( jsonbody == null ) jsonbody = "";

		try {
			json = new JSONObject( jsonbody );
		} catch (Exception e) {
			json = new JSONObject();
		}
	}

	/** The next page's URL, or "" on the last page. */
	public String getNextHref(){
		if( json.isNull("next_href") ) return "";
		return json.optString("next_href", "");
	}

	/**
	 * One YtubeVo per track: title, url (the mp3 stream the download button fetches), link (the
	 * track's page, for listening), img (artwork) and time (duration as m:ss).
	 */
	public ArrayList<Object> getVideos(){

		ArrayList<Object> dataList = new ArrayList<Object>();

		JSONArray items = json.optJSONArray("collection");
		if( items == null ) return dataList;

		for ( int i=0; i<items.length(); i++) {
			JSONObject track = items.optJSONObject(i);
			if( track == null ) continue;

			String url = track.optString("stream_url", "");
			// A track that cannot be streamed has nothing to download.
			if( url.equals("") ) continue;

			YtubeVo vo = new YtubeVo();
			vo.setItemid( track.optString("id", "") );
			vo.setTitle( track.optString("title", "") );
			vo.setType( "" );
			vo.setUrl( url );
			vo.setLink( track.optString("permalink_url", "") );
			vo.setImg( track.isNull("artwork_url") ? "" : track.optString("artwork_url", "") );
			long seconds = track.optLong("duration", 0) / 1000;
			vo.setTime( String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60) );
			dataList.add(vo);
		}
		return dataList;
	}
}
