package kr.branotor.cc3mom.media;

import java.util.ArrayList;

import kr.branotor.cc3mom.vo.YtubeVo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads one page of a YouTube Data API search reply: nextPageToken and items[] (id.videoId,
 * snippet.title, snippet.thumbnails).
 */
public class YtubeSearchParser {

	private JSONObject json = null;

	public YtubeSearchParser( String jsonbody )
	{
		// Null or unparsable input becomes an empty object, as in DailymotionPageParser.
		if( jsonbody == null ) jsonbody = "";

		try {
			json = new JSONObject( jsonbody );
		} catch (Exception e) {
			json = new JSONObject();
		}
	}

	/** The token of the next page, or "" on the last page. */
	public String getNextPageToken(){
		return json.optString("nextPageToken", "");
	}

	public ArrayList<Object> parseVideos(){

		ArrayList<Object> dataList = new ArrayList<Object>();

		JSONArray items = json.optJSONArray("items");
		if( items == null ) return dataList;

		for ( int i=0; i<items.length(); i++) {
			JSONObject itemObj = items.optJSONObject(i);
			if( itemObj == null ) continue;

			// Channels and playlists have no videoId and are skipped.
			JSONObject id = itemObj.optJSONObject("id");
			String videoid = id == null ? "" : id.optString("videoId", "");
			if( videoid.equals("") ) continue;

			JSONObject snippet = itemObj.optJSONObject("snippet");
			if( snippet == null ) snippet = new JSONObject();

			YtubeVo vo = new YtubeVo();
			vo.setItemid( videoid );
			vo.setTitle( snippet.optString("title", "") );
			vo.setType( "" );
			vo.setImg( thumbnail(snippet.optJSONObject("thumbnails")) );
			dataList.add(vo);
		}
		return dataList;
	}

	/** The medium thumbnail, else the default one, else "". */
	private String thumbnail(JSONObject thumbnails){
		if( thumbnails == null ) return "";
		try {
			if( thumbnails.has("medium") ) return thumbnails.getJSONObject("medium").getString("url");
			if( thumbnails.has("default") ) return thumbnails.getJSONObject("default").getString("url");
		} catch (JSONException e) {
		}
		return "";
	}
}
