/*
 * Connects a web page shown in the inherited WebView to native screens. bridgeListener receives
 * named events from the page and, for each name, either queues a message on the inherited handler,
 * starts an activity, writes a preference, or sets the fields that the ad and video flow reads
 * later. onActivityCreated installs that listener before loading the current page. Group chat
 * unread counts flow the other way: a content observer on the chat provider's read-count URI
 * triggers sendReadCounts, which turns each cursor row into a script call queued on the handler.
 * The ad flow stores linkType, linkUrl and adKey first, and the ad result callback opens them
 * later, so those fields are shared across the asynchronous steps.
 */
package kr.branotor.cc3mom.fragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.widget.ArrayAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Map.Entry;

import kr.branotor.cc3mom.MainActivity;
import kr.branotor.cc3mom.Mp3DownActivity;
import kr.branotor.cc3mom.Popup2Activity;
import kr.branotor.cc3mom.PopupActivity;
import kr.branotor.cc3mom.R;
import kr.branotor.cc3mom.SearchActivity;
import kr.branotor.cc3mom.SubActivity;
import kr.branotor.cc3mom.YTDListActivity;
import kr.branotor.cc3mom.download.AppDownloadManager;
import kr.branotor.cc3mom.media.AdDialogController;
import kr.branotor.cc3mom.media.ShareHelper;
import kr.co.selreren.app.ApiRequestFactory;
import kr.co.selreren.app.AppConfig;
import kr.co.selreren.app.AppLog;
import kr.co.selreren.gchat.GChatActivity;
import kr.co.selreren.gchat.GChatMainActivity;
import kr.co.selreren.gchat.GChatProvider;
import kr.co.selreren.listener.BaseWebViewListener;
import kr.co.selreren.net.FetchUrl;
import kr.co.selreren.net.JsonData;
import kr.co.selreren.util.DateUtil;
import kr.co.selreren.util.JsonUtils;
import kr.co.selreren.util.Prefs;

import net.adchain.OnGoogleLoginListener;
import net.adchain.util.AdChainUtil;

public class WebBridgeFragment extends WebViewFragment{
	/**
	 * Creates the fragment with args attached before it is added, so the framework keeps them if
	 * it recreates the fragment.
	 */
	public static WebBridgeFragment newInstance(Bundle args){
		WebBridgeFragment fragment = new WebBridgeFragment();
        
        fragment.setArguments(args);

        return fragment;
	}	
	
	/**
	 * Set by the page's gcobserver event and cleared on every pageStarted or loading event;
	 * onResume registers the observer only while this is true.
	 */
	boolean gchatObserverEnabled = false;
	/**
	 * Keeps readCountObserver from being registered twice; onStop clears it together with the
	 * unregister call, so the next onResume or gcobserver event registers again.
	 */
	boolean observerRegistered = false;
	/**
	 * Built without a handler, so onChange is not posted to a particular thread; sendReadCounts
	 * only queues messages, leaving the WebView work to the handler, and each change re-sends
	 * every room's count.
	 */
	private ContentObserver readCountObserver = new ContentObserver(null) {
		@Override
		public void onChange(boolean selfChange) {
			AppLog.log("\uc635\uc800\ubc84 \uc634222222222222222222222222!!!!!");
			sendReadCounts();
		}
	};	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The listener must be attached before loadCurrent so the first page events (start,
		// loading, pageStarted) reach bridgeListener.
		webView.setAppWebViewListener(bridgeListener);
		bridgeListener.setFragment(this);		
		loadCurrent();
	}
	
	@Override
	public void onDestroy() {
		// adchainDialog stays null if no ad was ever requested, so the dismiss runs only when a
		// dialog exists.
		if(adchainDialog !=null) adchainDialog.dismissAd();
		super.onDestroy();
	}
	
	@Override
	public void loadCurrent() {
		super.loadCurrent();
	}
	
	@Override
	public void onResume() {
		super.onResume();		
		if(webView!=null){
			AppLog.log("\uc635=>" + gchatObserverEnabled);
			// After a stop, the observer is registered again only if the current page has asked
			// for read counts; a new page load clears gchatObserverEnabled, so a page that never
			// sends gcobserver gets no updates.
			if(gchatObserverEnabled && !observerRegistered){
				observerRegistered = true;
				activity.getContentResolver().registerContentObserver(GChatProvider.msgRoomReadUri, true, readCountObserver);			
			}
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Unregistering on every stop means no read-count callbacks run while the fragment is not
		// visible; the flag is cleared so onResume can register again.
		observerRegistered = false;
		activity.getContentResolver().unregisterContentObserver(readCountObserver);
	}
	
	/**
	 * Queries all rows of the read-count URI and builds one JavaScript call per row from its
	 * room_id and cnt columns. For example, room_id 12 and cnt 3 give
	 * call_gchat_read_count('12','3'). Each call goes to the handler as its own MSG_EVAL_SCRIPT
	 * message with the string in obj.
	 */
	private void sendReadCounts() {    
	    ContentResolver resolver = activity.getContentResolver();
	    Cursor cursor = resolver.query(GChatProvider.msgRoomReadUri, null, null, null, null);
	    // A null cursor is only logged, and nothing is sent to the page.
	    if(cursor == null){
	    	AppLog.log("\uc548\uc77d\uc740 \uba54\uc138\uc9c0 \ub110!!");
	    }else{	    
		    // On an empty cursor, isAfterLast is already true, so the loop body never runs when
		    // there are zero rows.
		    cursor.moveToFirst();
		    try{			    
			    while (!cursor.isAfterLast()) {
			    	String requestStr = "call_gchat_read_count('"+ cursor.getString(cursor.getColumnIndex("room_id")) + "','" + cursor.getString(cursor.getColumnIndex("cnt")) +"')";
			    	AppLog.log(requestStr);
			    	
			    	// Each row gets a new Message because a message object can be queued only
			    	// once.
			    	Message message = new Message();
			    	message.what = MSG_EVAL_SCRIPT;
			    	message.obj= requestStr;
			    	handler.sendMessage(message);
			    	cursor.moveToNext();
			    }
		    }finally{
		    	// Closed in finally so the cursor is released even if a column lookup throws.
		    	cursor.close();
		    }
	    }
	}		
	
	/**
	 * Handles events from the page by name. For most names, eventData[0] is a JSON string that is
	 * read with JsonData or JsonUtils.getMap. Work on the loading UI, pickers, title and refresh
	 * goes to the handler as messages, while new screens are started directly here.
	 */
	BaseWebViewListener bridgeListener = new BaseWebViewListener(){		
		@Override
		public String getPromptDefault(String code) {
			// Answers the page's prompt with the preference stored under the given code.
			return Prefs.get(code);
		}
		@Override
		public void logEvent(String eventType, Object... eventData) {
			AppLog.log(eventData);
			// pageFinish and loaded hide the loading indicator. pageStarted and loading show it
			// and also turn off read-count pushes until the new page sends gcobserver again.
			if(eventType.equals("pageFinish") || eventType.equals("loaded")){				
				handler.sendEmptyMessage(MSG_HIDE_LOADING);
			}else if(eventType.equals("pageStarted") || eventType.equals("loading")){					
				handler.sendEmptyMessage(MSG_SHOW_LOADING);
				gchatObserverEnabled = false;
			}else if(eventType.equals("start")){
				handler.sendEmptyMessage(MSG_LOAD_PAGE);
			}else if(eventType.equals("toast")){
				String msg = (String)eventData[0];
				toast(msg);
			}else if(eventType.equals("image")){
				
				// Image and file picks go through the handler with the page's raw argument in obj.
				Message message = handler.obtainMessage(MSG_PICK_IMAGE);
				message.obj = eventData[0];
				handler.sendMessage(message);
				
			}else if(eventType.equals("file")){
				
				Message message = handler.obtainMessage(MSG_PICK_FILE);
				message.obj = eventData[0];
				handler.sendMessage(message);
				
			}else if(eventType.equals("swiperefresh")){
				// The page sends JSON, and its is value is passed unchanged to
				// MSG_SET_REFRESH_ENABLED.
				JsonData data = new JsonData((String)eventData[0]);	
				Message message = handler.obtainMessage(MSG_SET_REFRESH_ENABLED);
				message.obj = data.getValue("is");
				handler.sendMessage(message);
			}else if(eventType.equals("title")){				
				String title = (String)eventData[0];
				Message message = handler.obtainMessage(MSG_SET_TITLE);
				message.obj = title;
				handler.sendMessage(message);			
			}else if(eventType.equals("popup")){
				// Every key of the page's JSON becomes a string extra of PopupActivity, including
				// poptype and popid.
				Intent intent = new Intent(activity, PopupActivity.class);
				Map<String,String> map = JsonUtils.getMap((String)eventData[0]);	
				for (Entry<String, String> entry : map.entrySet()) {					
					intent.putExtra(entry.getKey(), entry.getValue());
				}
				String poptype = map.get("poptype");
				String popid = map.get("popid");
				// poptype D shows the popup at most once a day: if pref pop_<popid> already equals
				// today's yyyymmdd string, it is skipped. poptype A is skipped once pop_<popid>
				// holds any non-empty value. Other poptypes always open.
				if("D".equals(poptype)){
					String today = DateUtil.yyyymmdd.now();
					if(Prefs.getString("pop_"+popid, "").equals(today)){
						// already shown today
						return;
					}
				}else if("A".equals(poptype)){
					if(!Prefs.getString("pop_"+popid, "").equals("")){
						// shown only once
						return;
					}
				}
				
				startActivityForResult(intent, REQUEST_PARAMS);
			}else if(eventType.equals("mpopup")){
				// mpopup copies the JSON the same way but has no once-a-day or once-only check.
				Intent intent = new Intent(activity, Popup2Activity.class);
				Map<String,String> map = JsonUtils.getMap((String)eventData[0]);	
				for (Entry<String, String> entry : map.entrySet()) {					
					intent.putExtra(entry.getKey(), entry.getValue());
				}
				startActivityForResult(intent, REQUEST_PARAMS);
			}else if(eventType.equals("open")){				
				// type chooses how link is opened: intent parses it as an intent URI, acti names a
				// component inside this app's package, and link opens it in SubActivity's web
				// fragment. An unknown type opens nothing, but the finish step below still runs.
				JsonData data = new JsonData((String)eventData[0]);
				String type = data.getValue("type");
				String finish = data.getValue("finish");
				String text = data.getValue("title");
				String link = data.getValue("link");
				if(type.equals("intent")){
					try {
						// Parse or launch failures are swallowed, so a bad URI does nothing.
						Intent intent = Intent.parseUri(link, 0);
						// Before launch the parsed intent gets the browsable category, loses its
						// explicit component and selector so the target is found by intent
						// matching, and has the URI read and write grant flags removed.
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
						intent.setComponent(null);
						intent.setSelector(null);
						intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
						startActivityForResult(intent,REQUEST_PARAMS);
					} catch (Exception e) {						
					}
				}else if(type.equals("acti")){
					try {
						// Builds an intent URI naming a component in this package; for example,
						// link com.x.Foo becomes #Intent;component=<package>/com.x.Foo;end.
						Intent intent = Intent.parseUri("#Intent;component=" + activity.getPackageName() + "/"+link + ";end", 0);
						startActivityForResult(intent,REQUEST_PARAMS);
					} catch (Exception e) {						
					}
				}else if(type.equals("link")){
					Intent intent = new Intent(activity, SubActivity.class);
					intent.putExtra("frag", "web");
					intent.putExtra("web_url", link);
					intent.putExtra("title", text);
					intent.putExtra("isparam", "N");
					startActivityForResult(intent, REQUEST_PARAMS);
				}
				// finish=Y closes the host activity after the launch, but never when the host is
				// MainActivity.
				if(!(activity instanceof MainActivity)){
					if(finish.equals("Y")){
						activity.finish();
					}
				}
			}else if(eventType.equals("finish")){
				// Outside MainActivity, an empty argument just closes the activity. Otherwise the
				// JSON map becomes RESULT_OK extras for the caller, so {"id":"5"} returns extra
				// id=5.
				if(!(activity instanceof MainActivity)){
					String paramStr = (String)eventData[0];
					if(paramStr.equals("")){
						activity.finish();
					}else{
						Map<String,String> map = JsonUtils.getMap((String)eventData[0]);	
						Intent intent = new Intent();
						for (Entry<String, String> entry : map.entrySet()) {							
							intent.putExtra(entry.getKey(), entry.getValue());
						}
						activity.setResult(Activity.RESULT_OK, intent);
						activity.finish();
					}					
				}				
			}else if(eventType.equals("imgviewer")){
				
				JsonData data = new JsonData((String)eventData[0]);
				String imgUrls = data.getValue("imgs");
				int pos = data.getValueInt("pos");
				// pos is read as an int and handed to openImages with the imgs string.
				openImages(imgUrls,pos);
				
			}else if(eventType.equals("kakao")){
				
				JsonData data = new JsonData((String)eventData[0]);
				// Any exception from the share helper is reported with the not-installed message.
				try {
					ShareHelper.sendKakaoLinkData(getActivity(), data);
				} catch (Exception e) {
					e.printStackTrace();
					toast(getString(R.string.str_no_install_kakao));
				}
			}else if(eventType.equals("share")){				
				
				JsonData data = new JsonData((String)eventData[0]);
				String mvtype = data.getValue("mvtype");
				String share_link = data.getValue("share_link");
				String share_txt1 = data.getValue("share_txt1");
				String share_tit = data.getValue("share_tit");
				// shareText receives share_tit in the first and fourth positions, with share_link
				// and share_txt1 between them.
				shareText(share_tit, share_link, share_txt1, share_tit);
				
			}else if(eventType.equals("youtube")){
				
				JsonData data = new JsonData((String)eventData[0]);
				String id = data.getValue("id");				
				
				Intent intent = new Intent(activity, SubActivity.class);
				intent.putExtra("frag", "youtube");
				intent.putExtra("title", "Youtube");
				intent.putExtra("ytd_url", "http://m.youtube.com/watch?v="+id);
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.app_fade_in, R.anim.app_fade_out);				
				
			}else if(eventType.equals("ytd")){
				
				JsonData data = new JsonData((String)eventData[0]);
				String id = data.getValue("id");
				String type = data.getValue("type");
				// ytd passes both the watch URL and the bare id, with the page's type sent as act.
				Intent intent = new Intent(activity, YTDListActivity.class);
				intent.putExtra("act", type);
				intent.putExtra("yt_url", "http://m.youtube.com/watch?v="+id);
				intent.putExtra("yt_id", id);
				startActivity(intent);			
				activity.overridePendingTransition(R.anim.app_fade_in, R.anim.app_fade_out);				
						
			}else if(eventType.equals("ytlist")){
				
				JsonData data = new JsonData((String)eventData[0]);
				String type = data.getValue("type");
				String title = data.getValue("title");
				Intent intent = new Intent(activity, SubActivity.class);
				intent.putExtra("frag", "ytlist");
				intent.putExtra("title", title);
				intent.putExtra("type", type);
				activity.startActivity(intent);			
				activity.overridePendingTransition(R.anim.app_fade_in, R.anim.app_fade_out);					
				
			}else if(eventType.equals("search")){
				
				JsonData data = new JsonData((String)eventData[0]);
				String keyword = data.getValue("keyword");
				String stype = data.getValue("stype");
				String otype = data.getValue("otype");
				
				// search passes stype and otype from the page. The ytsearch, ymasearch, ymbsearch,
				// dmsearch and scsearch branches below make the same launch with fixed values: Y
				// with no otype, Y/A, Y/B, D and S.
				Intent intent = new Intent(activity, SearchActivity.class);
				intent.putExtra("stype", stype);
				intent.putExtra("otype", otype);
				intent.putExtra("searchkey", keyword);
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.app_fade_in, R.anim.app_fade_out);		
				
			}else if(eventType.equals("ytsearch")){
				
				JsonData data = new JsonData((String)eventData[0]);
				String keyword = data.getValue("keyword");				
				Intent intent = new Intent(activity, SearchActivity.class);
				intent.putExtra("stype", "Y");
				intent.putExtra("searchkey", keyword);
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.app_fade_in, R.anim.app_fade_out);				
				
			}else if(eventType.equals("ymasearch")){
				
				JsonData data = new JsonData((String)eventData[0]);
				String keyword = data.getValue("keyword");				
				Intent intent = new Intent(activity, SearchActivity.class);
				intent.putExtra("stype", "Y");
				intent.putExtra("otype", "A");
				intent.putExtra("searchkey", keyword);
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.app_fade_in, R.anim.app_fade_out);				
				
			}else if(eventType.equals("ymbsearch")){
				
				JsonData data = new JsonData((String)eventData[0]);
				String keyword = data.getValue("keyword");				
				Intent intent = new Intent(activity, SearchActivity.class);
				intent.putExtra("stype", "Y");
				intent.putExtra("otype", "B");
				intent.putExtra("searchkey", keyword);
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.app_fade_in, R.anim.app_fade_out);				
				
			}else if(eventType.equals("dmsearch")){
				
				JsonData data = new JsonData((String)eventData[0]);
				String keyword = data.getValue("keyword");				
				Intent intent = new Intent(activity, SearchActivity.class);
				intent.putExtra("stype", "D");
				intent.putExtra("searchkey", keyword);
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.app_fade_in, R.anim.app_fade_out);				
				
			}else if(eventType.equals("scsearch")){
				
				JsonData data = new JsonData((String)eventData[0]);
				String keyword = data.getValue("keyword");				
				Intent intent = new Intent(activity, SearchActivity.class);
				intent.putExtra("stype", "S");
				intent.putExtra("searchkey", keyword);
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.app_fade_in, R.anim.app_fade_out);				
				
			}else if(eventType.equals("mvlink")){
				
				JsonData data = new JsonData((String)eventData[0]);
				// mvlink stores the ad and link fields on the fragment before openByType, which
				// reads them from there.
				adMode = data.getValue("admode");
				linkType = data.getValue("mvtype");
				linkUrl = data.getValue("link");
				adKey = data.getValue("ad");
				openByType();
				
			}else if(eventType.equals("hub")){
				
				String data = (String)eventData[0];
				ShareHelper.openHub(getActivity(), data);
				
			}else if(eventType.equals("adchain")){
				
				// The raw JSON string is passed on in obj as a MSG_CUSTOM message.
				Message message = handler.obtainMessage(MSG_CUSTOM);
				message.obj = eventData[0];				
				handler.sendMessage(message);
				
			}else if(eventType.equals("daily")){
				
				JsonData data = new JsonData((String)eventData[0]);				
				String link = data.getValue("link");
				// daily and daily2 differ only in act: S plays the chosen stream and D downloads
				// it (see showVideoQualityDialog).
				adMode = data.getValue("admode");
				adKey = data.getValue("ad");
				openDailymotionVideo(link, "S");
				
				
			}else if(eventType.equals("daily2")){
				
				JsonData data = new JsonData((String)eventData[0]);				
				
				String link = data.getValue("link");
				adMode = data.getValue("admode");
				adKey = data.getValue("ad");
				openDailymotionVideo(link, "D");
				
			}else if(eventType.equals("ad")){
				
				JsonData data = new JsonData((String)eventData[0]);
				
				adMode = data.getValue("admode");
				adKey = data.getValue("ad");
				// The ad mode and key are stored first, then an ad is shown with an empty
				// argument.
				showAd("");
				
			}else if(eventType.equals("mp3d")){
				
				JsonData data = new JsonData((String)eventData[0]);
				
				String type = data.getValue("type");
				String code = data.getValue("code");
				
				Intent intent = new Intent(activity, Mp3DownActivity.class);
				intent.putExtra("type", type);
				intent.putExtra("code", code);
				
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.app_fade_in, R.anim.app_fade_out);
				
			}else if(eventType.equals("download2")){
				
				JsonData data = new JsonData((String)eventData[0]);
				String url = data.getValue("url");
				String fname = data.getValue("fname");				
				// Both values go straight to downloadFile, which keeps only the file-name part of
				// fname.
				downloadFile(url,fname);

			}else if(eventType.equals("gchatmain")){
				
				// All JSON keys become extras. When frag is absent, the chat main screen defaults
				// to the web fragment at GCHAT_MAIN's URL.
				Map<String,String> map = JsonUtils.getMap((String)eventData[0]);
				Intent intent = new Intent(activity, GChatMainActivity.class);
				for (Entry<String, String> entry : map.entrySet()) {
					intent.putExtra(entry.getKey(), entry.getValue());
				}
				if(!map.containsKey("frag")){
					intent.putExtra("frag", "web");
					intent.putExtra("web_url", ApiRequestFactory.Endpoint.GCHAT_MAIN.getUrl());
				}
				startActivity(intent);
				
			}else if(eventType.equals("gchat")){
				
				JsonData data = new JsonData((String)eventData[0]);
				String room_id = data.getValue("gc_room_id");
				String room_type = data.getValue("gc_type");
				
				Intent intent = new Intent(activity, GChatActivity.class);
				intent.putExtra("gc_room_id", room_id);
				intent.putExtra("gc_type", room_type);				
				startActivity(intent);
				
			}else if(eventType.equals("alarm")){
				
				JsonData data = new JsonData((String)eventData[0]);
				String type = data.getValue("type");
				String value = data.getValue("value");
				// Only gchat_alarm and note_alarm are stored; any other type is ignored.
				if(type.equals("gchat_alarm")){
					Prefs.put("gchat_alarm", value);
				}else if(type.equals("note_alarm")){
					Prefs.put("note_alarm", value);
				}
				
			}else if(eventType.equals("gcobserver")){
				
				// Turns on read-count pushes for the current page and registers the observer once.
				// The current counts are then sent at once, so the page does not wait for a
				// change.
				gchatObserverEnabled = true;
				if(!observerRegistered){
					observerRegistered = true;
					activity.getContentResolver().registerContentObserver(GChatProvider.msgRoomReadUri, true, readCountObserver);
				}
				sendReadCounts();
				
			}else if(eventType.equals("gchatread")){
				// Sends the counts on demand without changing the observer state.
				sendReadCounts();	
				
			}
		}
	};
	
	/**
	 * Holds the current ad dialog so that onDestroy and a new request can dismiss it.
	 */
	AdDialogController adchainDialog = null;
	/**
	 * True from showAdchainAd until the ad callback reports a result; while it is set,
	 * customAction returns early with a toast.
	 */
	boolean adchainInProgress = false;
	@Override
	public void customAction(final String options) {
		AppLog.log("\uc560\ub4dc\uccb4\uc778\uc5d0 \ub4e4\uc654\ub2e4.");
		if(adchainInProgress){
			toast("\ub85c\uadf8\uc778 \ub418\uc5c8\uc2b5\ub2c8\ub2e4.");
			AppLog.log("\uc560\ub4dc\uccb4\uc778 \uc2e4\ud589\uc911..");
			return;
		}
		// Null or empty options do nothing.
		if(options!=null && !options.equals("")){
			JsonData data = new JsonData(options);												
			linkType = data.getValue("mvtype");
			linkUrl = data.getValue("link");
			adKey = data.getValue("ad");
			final String cancel = data.getValue("cancel");
			final String isG = data.getValue("isg");
			final int intervalSeconds = data.getValueInt("time");
			long lastWatched = Prefs.getLong("adchain", 0L);
			// within the configured interval only the ad is shown
			if(lastWatched == 0 || intervalSeconds == 0 || System.currentTimeMillis() - lastWatched >= intervalSeconds*1000L){
				// isg Y requires a signed-in account first: the ad starts only from onLogin, and a
				// failed login just shows a toast.
				if(isG.equals("Y")){			
					if(!AdChainUtil.isLogined(activity)){
						AdChainUtil.showGoogleLogin(activity, "", new OnGoogleLoginListener() {
							@Override
							public void onLoginFailed() {	
								toast("\ub85c\uadf8\uc778\uc5d0 \uc2e4\ud328\ud588\uc2b5\ub2c8\ub2e4.");
							}
							@Override
							public void onLogin() {		
								toast("\ub85c\uadf8\uc778 \ub418\uc5c8\uc2b5\ub2c8\ub2e4.");
								showAdchainAd(cancel);
							}	
						});
					}else{
						showAdchainAd(cancel);
					}
				}else{
					showAdchainAd(cancel);
				}
			}else{
				showAd("");	
			}
		}
	}
	
	/**
	 * Replaces any earlier dialog, marks an ad as in progress and loads a new one. The callback
	 * clears the flag. On success it opens linkUrl through link, on fail it opens by type, and on
	 * cancel it opens by type only when cancel is Y. Any other result opens nothing.
	 */
	public void showAdchainAd(final String cancel){
		if(adchainDialog != null){
			adchainDialog.dismissAd();
			adchainDialog=null;
		}
		adchainInProgress = true;
		adchainDialog = new AdDialogController(getActivity(), new AdDialogController.AdCallback() {
			@Override
			public void onResult(String result) {
				adchainInProgress = false;
				AppLog.log("\uc560\ub4dc\uccb4\uc778 \uacb0\uacfc=>" + result);
				if(result.equals("success")){
					link(linkUrl);
				}else if(result.equals("fail")){
					openByType();
				}else if(result.equals("cancel") && cancel.equals("Y")){
					openByType();
				}
			}
		});
		// loadAd comes last, so the dialog and the in-progress flag are set before any result can
		// arrive.
		adchainDialog.loadAd();	
	}

	private void placeholder(String url,String url1){}
	
	/**
	 * Saves into the down_folder preference, or AppConfig.defaultDownFolder, under only the last
	 * path segment of fname; for example, a/b/song.mp3 becomes <folder>/song.mp3. If a file with
	 * that name exists, a toast is shown and nothing is downloaded. Otherwise the request goes to
	 * AppDownloadManager with fname as its title.
	 */
	public void downloadFile(String url,String fname){
		AppDownloadManager downloadManager = new AppDownloadManager(activity.getContentResolver(),activity.getPackageName());		
		String down_folder = Prefs.getString("down_folder", AppConfig.defaultDownFolder);
    	File file = new File(down_folder + "/"+ new File(fname).getName());
		if (file.exists()) {
			toast(getString(R.string.str_file_exist));
		}else{
			Uri downloadUri = Uri.parse(url);
			AppDownloadManager.DownloadRequest request = new AppDownloadManager.DownloadRequest(downloadUri);				
			request.setDestinationFolder(down_folder + "/");
			request.setDestinationUri(Uri.fromFile(file));			
			request.setTitle(fname);
			downloadManager.enqueue(request);		
		}		
	}
	
	@Override
	public void openDailymotionVideo(String id, final String act) {		
		// Requests the video's JSON with four stream URL fields and the title; id is placed in the
		// path as given.
		String serverUrl = "http://www.dailymotion.com/json/video/"+id+"?fields=stream_h264_hq_url,stream_h264_ld_url,stream_h264_url,stream_h264_hd_url,title";		
		new FetchUrl().fetchAsync(serverUrl, new FetchUrl.FetchUrlListener() {			
			@Override
			public void result(String response) {
				AppLog.log(response);
				AppLog.log("\uc5ec\uae30...3");
				// act is passed through unchanged so the dialog knows whether to play or download.
				showVideoQualityDialog(response,act);
			}
		});
	}	
	
	/**
	 * A null response shows a not-found toast. Otherwise each non-empty stream URL is added to
	 * streamUrls, and its label to the adapter, in the same order (HD, high, normal, low). The
	 * clicked index therefore selects the matching URL: with no HD URL, index 0 is the
	 * high-quality stream.
	 */
	public void showVideoQualityDialog(String response,final String act){		
		if(response==null){
			toast("\uc601\uc0c1\uc758 \uacbd\ub85c\uac00 \uc874\uc7ac\ud558\uc9c0 \uc54a\uac70\ub098 \uc0ad\uc81c\ub418\uc5c8\uc2b5\ub2c8\ub2e4.");
		}else{
			JsonData data = new JsonData(response);
			String hdUrl = data.getValue("stream_h264_hd_url"); 
			String mhqUrl = data.getValue("stream_h264_hq_url"); 
			String hqUrl = data.getValue("stream_h264_url"); 
			String lqUrl = data.getValue("stream_h264_ld_url"); 
			final String title = data.getValue("title");
						
			final ArrayList<String> streamUrls = new ArrayList<String>();
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
			if(!hdUrl.equals("")){
				streamUrls.add(hdUrl);
				adapter.add("\ucd5c\uace0\ud654\uc9c8 HD");
			}
			if(!mhqUrl.equals("")){
				streamUrls.add(mhqUrl);
				adapter.add("\uace0\ud654\uc9c8");
			}
			if(!hqUrl.equals("")){
				streamUrls.add(hqUrl);
				adapter.add("\uc77c\ubc18\ud654\uc9c8");
			}			
			if(!lqUrl.equals("")){
				streamUrls.add(lqUrl);
				adapter.add("\uc800\ud654\uc9c8");
			}			
			// With no stream URLs, the same not-found toast is shown instead of an empty dialog.
			if(streamUrls.size()>0){				
				AppLog.log("\uc5ec\uae30...5");				
				
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle("\uc601\uc0c1\ud654\uc9c8 \uc120\ud0dd");
				builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String streamUrl = streamUrls.get(which);
						// act D downloads the chosen stream under the video title; any other act
						// plays it.
						if(act.equals("D")){
							downloadVideo(streamUrl, title);							
						}else{
							openVideo(streamUrl);							
						}
					}					
				});	
				builder.show();
			}else{
				toast("\uc601\uc0c1\uc758 \uacbd\ub85c\uac00 \uc874\uc7ac\ud558\uc9c0 \uc54a\uac70\ub098 \uc0ad\uc81c\ub418\uc5c8\uc2b5\ub2c8\ub2e4.");
			}
		}		
	}
}
