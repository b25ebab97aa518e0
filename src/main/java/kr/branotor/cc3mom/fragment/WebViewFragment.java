/*
 * Hosts a web page in a MhBaseWebView and connects the page to native actions. The URL and
 * parameters come from the fragment arguments and can be replaced later by an activity result.
 * Page requests arrive as handler messages, which can show or hide loading, go back, reload, run a
 * script, set the title, toggle pull-to-refresh or start the image or file picker. Each picker
 * stores the JavaScript callback name, upload key and upload mode in shared fields. Each chosen
 * file is then either base64-encoded and sent to that callback, or uploaded, with onResponse
 * sending the result back to the same callback.
 */
package kr.branotor.cc3mom.fragment;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import kr.branotor.cc3mom.R;
import kr.branotor.cc3mom.SubActivity;
import kr.branotor.cc3mom.media.ShareHelper;
import kr.co.selreren.ads.AdManager;
import kr.co.selreren.app.ApiRequestFactory;
import kr.co.selreren.app.AppLog;
import kr.co.selreren.app.FileHelper;
import kr.co.selreren.app.HttpFragment;
import kr.co.selreren.app.ImageViewerActivity;
import kr.co.selreren.app.MutiSelectGalleryLoader;
import kr.co.selreren.net.HttpRequest;
import kr.co.selreren.net.JsonData;
import kr.co.selreren.net.JsonNet;
import kr.co.selreren.ui.view.MhBaseWebView;
import kr.co.selreren.util.CommonUtil;
import kr.co.selreren.util.DeviceUtil;
import kr.co.selreren.vo.ActionVo;

import org.apache.http.util.EncodingUtils;

public class WebViewFragment extends HttpFragment {

	/**
	 * Request code for an activity that returns a new URL and parameters; its result reloads the
	 * page through loadCurrent.
	 */
	protected static final int REQUEST_PARAMS = 20;
	/**
	 * Request code for the native chooser opened by startFilePicker. onActivityResult tests
	 * MhBaseWebView.REQUEST_FILE_CHOOSER first, so if the two values were equal, the web view
	 * branch would take the result.
	 */
	protected static final int REQUEST_FILE_CHOOSER = 6384;


	private SwipeRefreshLayout refreshLayout;
	private MutiSelectGalleryLoader galleryLoader;

	protected MhBaseWebView webView;
	protected String webUrl;
	protected String webParam;
	/**
	 * Starts true, so startLoading calls showLoading only after stopLoading has run at least once.
	 */
	protected boolean loading = true;
	protected String methodType = "";
	protected String action;
	/**
	 * "N" loads the bare URL; any other value appends params.
	 */
	protected String isParam ="Y";
	/**
	 * Filled in onCreate and by REQUEST_PARAMS results, which add or overwrite keys but never
	 * remove any.
	 */
	protected Map<String, String> params = new HashMap<String, String>();

	protected String linkUrl ="";
	protected String linkType = "";

	protected String adKey ="";
	AdManager adManager;
	/**
	 * Makes onResume try the front ad at most once per fragment instance.
	 */
	protected boolean adShown = false;

	/**
	 * "B" or "" shows the ad in openByType; any other value tries it on the first resume instead.
	 */
	protected String adMode = "B";


	/**
	 * Message codes for handler, whose handleMessage runs on the thread of the looper it was
	 * created with.
	 */
	final int MSG_SHOW_LOADING 				= 11;
	final int MSG_HIDE_LOADING 				= 12;
	final int MSG_GO_BACK					= 13;
	final int MSG_LOAD_PAGE 				= 14;
	final int MSG_EVAL_SCRIPT 				= 15;
	final int MSG_SET_TITLE 				= 21;
	final int MSG_SPARE 					= 22;
	final int MSG_SET_REFRESH_ENABLED  		= 23;
	final int MSG_PICK_IMAGE 	            = 24;
	final int MSG_PICK_FILE 	            = 25;
	final int MSG_CUSTOM 	            	= 41;



	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		AppLog.log("onActivityResult=>"+requestCode);
		if (requestCode == REQUEST_PARAMS){
			if ( intent != null ){
				Bundle b = intent.getExtras();
				if (b!=null){
					// "web_url" and "isparam" replace their fields, "reload" is skipped, and every
					// other extra is cast to String and stored in params, so a non-String extra
					// would throw.
					for (String k : b.keySet()){
						if (k.equals("web_url")){
							webUrl = (String) b.get(k);
						}else if (k.equals("isparam")){
							isParam = (String) b.get(k);
						}else if (!k.equals("reload")){
							params.put(k, (String) b.get(k));
						}
					}
				}
				// Reloads whenever an intent came back, even one without extras; resultCode is not
				// checked, and a null intent leaves the page alone.
				loadCurrent();
			}
		}else if(requestCode == MhBaseWebView.REQUEST_FILE_CHOOSER){
			// 웹뷰 파일 선택 결과
			webView.handleFileChooserResult(resultCode, intent);
		}else if(requestCode == REQUEST_FILE_CHOOSER){
			// A null intent from a cancelled chooser, or a path that cannot be resolved, ends in
			// the catch and its toast.
			try {
				Uri uri = intent.getData();
				String filePath = FileHelper.getFilePath(getActivity(), uri);
				AppLog.log(filePath);
				uploadFile(filePath);
			}catch (Exception e) {
				this.toast("업로드가 취소되었거나 전달되지 못했습니다.");
			}
		}else{
			// Every other request code goes to the gallery loader, which exists only after
			// startImagePicker has run.
			if ( galleryLoader != null ){
				galleryLoader.handleActivityResult(requestCode, resultCode, intent);
			}
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setLayoutId( R.layout.frag_webview);
		action = getArg("act");
		webUrl = getArg("web_url");
		webParam = getArg("web_param");
		methodType = getArg("method_type","get");
		isParam = getArg("isparam","Y");

		String url_code = getArg("url_code");
		// A non-empty url_code overrides web_url; valueOf throws IllegalArgumentException for a
		// name that is not an Endpoint constant.
		if (url_code != null && !url_code.equals("") ){
			ApiRequestFactory.Endpoint endpoint = ApiRequestFactory.Endpoint.valueOf(url_code);
			webUrl = endpoint.getUrl();
		}

		ShareHelper.putParams(params, getArguments());

		// Creates the sync manager that onDestroy later stops through getInstance().
		CookieSyncManager.createInstance(activity);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		webView = (MhBaseWebView) mContentView.findViewById(R.id.webview);
		webView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean ret = false;
				// Back is consumed only when the page has history, and goBack is posted through
				// the handler; otherwise returning false lets the activity handle back.
				if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()){
					handler.sendEmptyMessage(MSG_GO_BACK);
					ret = true;
				}
				return ret;
			}
		});
		refreshLayout = (SwipeRefreshLayout) mContentView.findViewById(R.id.refresh);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				webView.reload();
				// Hides the spinner at once, so it does not track how long the reload takes.
				refreshLayout.setRefreshing(false);
			}
		});
		// Pull-to-refresh stays off until the page sends MSG_SET_REFRESH_ENABLED with a value
		// other than "N".
		refreshLayout.setEnabled(false);

		initAds();

		// Called last, after the web view, refresh layout and ad manager are set, so anything it
		// triggers can use them.
		fragementLoaded();
	}


	@Override
	public void onDestroy() {
		CookieSyncManager.getInstance().stopSync();
		webView.destroy();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Example: with adMode "A", the ad shows only if getAdState() returns 9, but adShown
		// becomes true either way, so later resumes never try again.
		if (!adMode.equals("B") && !adMode.equals("") && adManager != null && !adShown) {
			if (adManager.getAdState() == 9 ){
				adManager.showFrontAd("ad");
			}
			adShown = true;
		}
	}

	public void startLoading(){
		// The flag pairs the calls, so repeated starts show the loading indicator once until a
		// stop hides it.
		if (!loading) {
			loading = true;
			showLoading();
		}
	}

	public void stopLoading(){
		if (loading) {
			loading = false;
			hideLoading();
		}
	}

	public void loadCurrent(){
		if (isParam.equals("N")) {
			loadRequest(webUrl,"", methodType);
		}else{
			String bodyStr = CommonUtil.buildQueryString(params);
			loadRequest(webUrl, bodyStr, methodType);
		}
	}

	public void loadRequest(String url, String bodyString, String methodType){
		startLoading();

		// Only the exact lowercase "post" posts; any other value, "GET" included, loads by URL.
		if (methodType.equals("post")){
			webView.postUrl(url, EncodingUtils.getBytes(bodyString, "BASE64"));
		}else{
			if (bodyString.equals("")){
				webView.loadUrl(url);
			}else{
				String queryString="";
				if (webUrl.indexOf("?") > 0){
					queryString = url+"&"+bodyString;
				}else{
					queryString = url+"?"+bodyString;
				}
				AppLog.log("loadurl",queryString);
				webView.loadUrl(queryString);
			}
		}
	}


	public void initAds(){
		adManager = new AdManager(activity);
		adManager.createAdLibs();
	}

	protected void showAd(String adkey){
		if (adManager!=null) {
			// An empty argument copies the adKey field into the "ad" config before showing; a
			// non-empty argument leaves the config as it is.
			if (adkey.equals("")) adManager.putConfig("ad", adKey);
			adManager.showFrontAd("ad");
		}
	}


	protected void openByType(){
		// Both "" and "B" show the ad before the link opens; other modes open it without an ad.
		if (adMode.equals("") ){
			showAd("");
		}else if (adMode.equals("B")){
			showAd("");
		}

		// Picks the opener from linkType, and any unmatched type falls through to link(linkUrl).
		if (linkType.equals("daily")){
			openDailymotionVideo(linkUrl,"S");
		}else if (linkType.equals("daily2")){
			openDailymotionVideo(linkUrl,"D");
		}else if (linkType.equals("video")){
			openVideo(linkUrl);
		}else if (linkType.equals("mp4")){
			// The mp4, mv and watchvideo/vidnow branches start the same SubActivity screen and
			// differ only in mv_type.
			Intent i = new Intent(activity,SubActivity.class);
			i.putExtra("frag", "mvlink");
			i.putExtra("title", "ABFULL");
			i.putExtra("mv_type", "mp4");
			i.putExtra("web_url", linkUrl);
			startActivity(i);
		}else if (linkType.equals("mv")){
			Intent i = new Intent(activity,SubActivity.class);
			i.putExtra("frag", "mvlink");
			i.putExtra("title", "ABFULL");
			i.putExtra("mv_type", "");
			i.putExtra("web_url", linkUrl);
			startActivity(i);
		}else if (linkType.equals("watchvideo")|| linkType.equals("vidnow")){
			Intent i = new Intent(activity,SubActivity.class);
			i.putExtra("frag", "mvlink");
			i.putExtra("title", "ABFULL");
			i.putExtra("mv_type", linkType);
			i.putExtra("web_url", linkUrl);
			startActivity(i);
		}else{
			link(linkUrl);
		}
	}

	protected void openVideo(String url){
		try{
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setDataAndType(Uri.parse(url), "video/*");
			startActivity(i);
		}catch(Exception e){
			toast("링크정보가 잘못되었습니다.");
		}
	}

	protected void downloadVideo(String url, String ftitle){
		try{
			// Each non-word character becomes "_", so "My clip!" is saved as "My_clip_.mp4" in the
			// public Downloads folder.
			String fileName = ftitle.replaceAll("\\W","_")+".mp4";
			Uri uri = Uri.parse(url);
			DownloadManager.Request request = new DownloadManager.Request(uri);

			request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
			request.allowScanningByMediaScanner();
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
			manager.enqueue(request);
		}catch(Exception e){
			toast("링크정보가 잘못되었습니다.");
		}
	}

	protected void openImages(String imgs, int idx){
		// Example: "a.jpg,b.jpg" with idx 1 opens the viewer on b.jpg; null or empty input opens
		// nothing.
		if (imgs != null && !imgs.equals("")){
			ArrayList<String> pages = new ArrayList<String>(Arrays.asList( imgs.split(",") ) );
			Intent i = new Intent(activity, ImageViewerActivity.class);
			i.putStringArrayListExtra("imgs", pages);
			i.putExtra("position", idx);
			startActivity(i);
		}
	}



	final Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch ( msg.what ){
				case MSG_SHOW_LOADING:
					startLoading();
					break;
				case MSG_HIDE_LOADING:
					stopLoading();
					break;
				case MSG_GO_BACK:
					webView.goBack();
					break;
				case MSG_LOAD_PAGE:
					loadCurrent();
					break;
				case MSG_EVAL_SCRIPT :
					String script = (String)msg.obj;
					// The script runs inside try/catch, so exceptions thrown by the page script
					// are swallowed.
					webView.loadUrl("javascript:javascript:try{"+script+"}catch(e){}");
					break;

				case MSG_SET_TITLE:
					if ( fragmentListener != null ){
						ActionVo avo = new ActionVo("title");
						avo.setValue("title", (String) msg.obj);
						fragmentListener.activityCall(avo);
					}
					break;
				case MSG_SET_REFRESH_ENABLED :
					String flag = (String) msg.obj;
					// A null flag leaves the refresh state unchanged; any value but "N" enables
					// it.
					if ( flag != null ){
						if (flag.equals("N")) {
							refreshLayout.setEnabled(false);
						}else{
							refreshLayout.setEnabled(true);
						}
					}
					break;
				case MSG_PICK_IMAGE :
					startImagePicker((String) msg.obj);
					break;
				case MSG_PICK_FILE :
					startFilePicker((String)msg.obj);
					break;
				case MSG_CUSTOM :
					customAction((String)msg.obj);
					break;


				default :
					break;
			}
		}
	};

	/**
	 * Does nothing in this class; MSG_CUSTOM messages reach it with their tag.
	 */
	public void customAction(String tag){

	}
	/**
	 * Does nothing in this class; openByType calls it with "S" for "daily" and "D" for "daily2".
	 */
	public void openDailymotionVideo(String url, String tag) {

	}


	// 업로드 응답을 받아 페이지의 콜백 함수로 전달
	@Override
	protected void onResponse(HttpRequest request) {
		// Acts only on responses for the UPFILE endpoint; err "Y" shows a toast, otherwise
		// jsCallback is called with the escaped key and uploaded file name.
		AppLog.log(request);

		JsonNet net = new JsonNet(request.getResponse());
		if(request.getPath().equals(ApiRequestFactory.Endpoint.UPFILE.toString())){
			String err_msg		= net.getValue("err_msg");
			String err 			= net.getValue("err");
			String key 			= net.getValue("key");
			String uploadfile 	= net.getValue("upfile");
			if (err.equals("Y")){
				toast("파일 전송중에 오류가 발생하였습니다.");
			}else{
				AppLog.log("send:::"+uploadfile);
				webView.loadUrl("javascript:"+jsCallback+"('"+jsString(key)+"','"+jsString(uploadfile)+"');");
			}
		}
	}

	// 자바스크립트 문자열 리터럴 안에 들어갈 값을 이스케이프
	private static String jsString(String value) {
		// String.valueOf turns null into the text "null" rather than throwing.
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '\\': sb.append("\\\\"); break;
				case '\'': sb.append("\\'"); break;
				case '"': sb.append("\\\""); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				default:
					if (c < 0x20 || c == '%' || c == '<' || c == '>' || c == (char) 0x2028 || c == (char) 0x2029) {
						sb.append(String.format("\\u%04x", (int) c));
					} else {
						sb.append(c);
					}
					break;
			}
		}
		return sb.toString();
	}

	protected void shareText(String title,String content,String url,String msg){
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		// The shared text is the URL, a space, then the content; msg is used as the chooser title.
		intent.putExtra(Intent.EXTRA_TEXT,url +" "+content);
		intent.setType("text/plain");
		startActivity(Intent.createChooser(intent, msg));
	}

	/**
	 * Shared by both pickers and the upload callbacks; each new picker request overwrites them, so
	 * results still pending follow the latest callback and key.
	 */
	String uploadMode="";
	String jsCallback = "";
	String uploadKey = "";
	String spareText = "";
	String pickType ="";

	protected void startImagePicker(String json){
		JsonData jdata = new JsonData(json);
		String multiPicker = jdata.getValue("type");
		jsCallback = jdata.getValue("fn");
		uploadKey = jdata.getValue("key");
		uploadMode = jdata.getValue("mode");
		pickType = "image";

		galleryLoader = new MutiSelectGalleryLoader(this);
		galleryLoader.setListener(galleryListener);

		// "1" opens multi-select, "2" single pick and "3" a 400x400 crop; any other type creates
		// the loader but shows nothing.
		if (multiPicker.equals("1")){
			galleryLoader.showMultiPickDialog();
		}else if (multiPicker.equals("2")){
			galleryLoader.showPickDialog();
		}else if (multiPicker.equals("3")){
			galleryLoader.showCropPickDialog(400, 400);
		}
	}
	private void startFilePicker(String json) {
		JsonData jdata = new JsonData(json);
		jsCallback = jdata.getValue("fn");
		uploadKey = jdata.getValue("key");
		uploadMode = jdata.getValue("mode");
		pickType = "file";

		Intent target = FileHelper.createFileIntent();
		Intent intent = Intent.createChooser(target, getString(R.string.chooser_title));
		try {
			// The chosen file comes back to onActivityResult under REQUEST_FILE_CHOOSER.
			startActivityForResult(intent, REQUEST_FILE_CHOOSER);
		} catch (ActivityNotFoundException e) {
			// 요청을 처리할 앱이 없으면 무시
		}
	}

	private void uploadFile(String upfilePath) {
		// Sends the request with uploadMode and uploadKey; onResponse handles the reply.
		HttpRequest request = ApiRequestFactory.getInstance().uploadFileRequest(uploadMode,uploadKey);
		request.addBodyParam("upfile", upfilePath, true);
		requester.sendRequestWithState(true, request);
	}

	private void onFileSelected(String filePath) {
		AppLog.log("선택파일=>"+filePath);
		// An image with an empty uploadMode goes to the page as base64 without uploading; files,
		// or images with a mode, are uploaded.
		if ( pickType.equals("image") && uploadMode.equals("") ){
			File image = new File(filePath);
			String encodeImg = CommonUtil.imageToBase64(image);
			sendImageToPage(image.getName(),encodeImg);
		}else{
			uploadFile(filePath);
		}
	}

	// 인코딩된 이미지를 페이지의 콜백 함수로 전달
	private void sendImageToPage(final String name, final String data){
		// The script is built in doInBackground and loaded in onPostExecute, which runs on the
		// main thread where WebView calls belong.
		android.os.AsyncTask<String,Integer, String> bind = new android.os.AsyncTask<String,Integer,String>(){
			protected String doInBackground(String... params) {
				return buildScript(params);
            }
			protected void onPostExecute(String result) {
				postScript(result);
            }
			protected String buildScript(String... params) {
				String fscript = "javascript:"+jsCallback+"('"+jsString(uploadKey)+"','"+jsString(name)+"', '"+jsString(data)+"')";
				return fscript;
            }

			protected void postScript(String fscript) {
				super.onPostExecute(fscript);
				webView.loadUrl(fscript);
			}

		};
		bind.execute();
	}

	MutiSelectGalleryLoader.OnMutiSelectGalleryLoader galleryListener = new MutiSelectGalleryLoader.OnMutiSelectGalleryLoader() {
		@Override
		public void onLoaded(MutiSelectGalleryLoader loader, Uri uri) {
			if (uri != null){
				String imgPath = DeviceUtil.getRealPath(uri);
				// An empty real path falls back to the URI's own path.
				if (imgPath.equals("")){
					imgPath = uri.getPath();
					AppLog.log("upfileimage:::"+imgPath);
					onFileSelected(uri.getPath());
				}else{
					AppLog.log("upfileimage:::"+imgPath);
					onFileSelected(imgPath);
				}
			}
		}

		@Override
		public void onLoaded(MutiSelectGalleryLoader loader, String[] imgPaths) {
			AppLog.log("여기까지!!!!");
			// Each path goes through onFileSelected in order, so each image makes its own callback
			// or upload.
			for (int i=0; i < imgPaths.length; i++)
			{
				File image = new File(imgPaths[i]);
				String encodeImg = CommonUtil.imageToBase64(image);
				onFileSelected(imgPaths[i]);
			}
		}
	};

}
