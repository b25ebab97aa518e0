/*
 * Reads a Dailymotion list response held as JSON and exposes its paging info, a result count and
 * the listed videos as YtubeVo objects.
 */
package kr.branotor.cc3mom.media;

import java.util.ArrayList;

import kr.branotor.cc3mom.vo.YtubeVo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DailymotionPageParser {

	private JSONObject json = null;
	
	public DailymotionPageParser( String jsonbody )
	{
		
		// Null or unparsable input becomes an empty object, so every getter below falls back to
		// its default value instead of failing.
		if( jsonbody == null ) jsonbody = "";
		
		try {
			json = new JSONObject( jsonbody  );
		} catch (Exception e) {
			json = new JSONObject();
		}
		
	}
	
	public String getNextPage(){
		String np = "";
		
		try{
		    	
	    	int page = json.getInt("page");
	    	boolean has_more = json.getBoolean( "has_more" );
	    	
	    	if( has_more ) {
	    		// For example, page 3 with has_more true yields "4"; a missing key lands in the
	    		// catch and leaves the empty string.
	    		np = ""+(page+1);
	    	}else{
	    		np="";
	    	}
		} catch (JSONException e) {
			
		} 
		
		return np;
	}
	
	public int getTotalResults(){
		
		int totalResults = 0;
		
		try {
			JSONObject pageInfo = json.getJSONObject("pageInfo");
			totalResults = pageInfo.getInt("totalResults");
		} catch (JSONException e) {
			totalResults = 0;
		}
	    
	    return totalResults;
		
	}
	

	
	public ArrayList<Object> getVideos(){
		
	    String videoid = "";
		String title = "";
	    
		ArrayList<Object> dataList = new ArrayList<Object>();
		
		
		try
		{
	    	
	    	JSONArray items = json.getJSONArray("list");
	    	
	    	for ( int i=0; i<items.length(); i++) {
	
	    		JSONObject itemObj = (JSONObject) items.get(i);

	    		
	    		// An item without an id or title throws, which ends the loop, but the videos
	    		// collected before it are still returned.
	    		videoid = itemObj.getString("id");
				title = itemObj.getString("title");
				
			    if( videoid == null || videoid.equals("") ) continue;
			    
				YtubeVo vo = new YtubeVo();
				vo.setItemid( videoid  );
				vo.setTitle( title  );
				vo.setType( "" );
				vo.setImg("http://www.dailymotion.com/thumbnail/video/"+videoid);
				dataList.add(vo);
				
				
			}
		
		}
		catch (JSONException e) {
		
		}
		return dataList;
		
	}
	
	
}
