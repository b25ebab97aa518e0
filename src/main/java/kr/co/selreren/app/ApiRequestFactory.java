package kr.co.selreren.app;

import kr.co.selreren.net.HttpRequest;
import kr.co.selreren.net.HttpRequest.HttpMethod;
import kr.co.selreren.util.Prefs;
import kr.co.selreren.vo.KeyVo;

/**
 * 서버 요청 생성
 * Builds the requests to the app's server. A request's path is its Endpoint's toString(), which
 * is what the response handlers compare getPath() with.
 */
public class ApiRequestFactory {

	/**
	 * The server's base URL: the system property "stub.server" (set to the local stand-in server
	 * by its start), else the placeholder host.
	 */
	static final String SERVER_PROPERTY = "stub.server";
	static final String DEFAULT_SERVER = "http://api.app-server.example";

	public enum Endpoint {
		APP_CHECK("/app/check"),
		APP_REF("/app/ref"),
		GCM_REG("/app/gcm_reg"),
		AD_CHECK("/ad/check"),
		AD_LOG("/ad/log"),
		UPFILE("/file/upload"),
		YTD_LIST("/ytd/list"),
		HIT_LOG("/ytd/hit"),
		DAILY_SEARCH("/search/daily"),
		YTD_GDATA_SEARCH("/search/youtube"),
		SOUNDCLOUD_SEARCH("/search/soundcloud?limit=20"),
		GCHAT_MSG_SEND("/gchat/send"),
		GCHAT_HIS("/gchat/history"),
		GCHAT_MB("/gchat/member"),
		MY_MAIN("/page/main"),
		MY_END("/page/end"),
		MY_AD("/page/ad"),
		GCHAT_MAIN("/page/gchat/main"),
		GCHAT_USER("/page/gchat/user"),
		GCHAT_BUDDY("/page/gchat/buddy"),
		GCHAT_NOTE("/page/gchat/note"),
		GCHAT_SETTING("/page/gchat/setting"),
		GCHAT_ROOM_USER("/page/gchat/room_user"),
		GCHAT_PROFILE("/page/gchat/profile");

		private final String path;

		Endpoint(String path) {
			this.path = path;
		}

		public String getUrl() {
			return System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER) + path;
		}

		@Override
		public String toString() {
			return path;
		}
	}

	/** The device values that MyApp keeps in Prefs and that go with the requests and the pages. */
	public static final String[] DEFAULT_PARAMS = { "pkg", "did", "lang", "ort", "ctr", "ver" };

	private static final ApiRequestFactory instance = new ApiRequestFactory();

	public static ApiRequestFactory getInstance() {
		return instance;
	}

	/**
	 * With defaultParams, the DEFAULT_PARAMS values go with the request.
	 */
	public HttpRequest newRequest(Endpoint endpoint, HttpMethod method, boolean defaultParams) {
		HttpRequest request = new HttpRequest(method, endpoint.toString(), endpoint.getUrl());
		if (defaultParams) {
			for (String key : DEFAULT_PARAMS) {
				request.addParam(key, Prefs.get(key));
			}
		}
		return request;
	}

	public HttpRequest appCheckRequest() {
		return newRequest(Endpoint.APP_CHECK, HttpMethod.GET, true);
	}

	public HttpRequest appRefRequest(String intentUri, String referrer, String source, String medium, String term,
			String content, String campaign) {
		HttpRequest request = newRequest(Endpoint.APP_REF, HttpMethod.GET, true);
		request.addParam("intent", intentUri);
		request.addParam("referrer", referrer);
		request.addParam("utm_source", source);
		request.addParam("utm_medium", medium);
		request.addParam("utm_term", term);
		request.addParam("utm_content", content);
		request.addParam("utm_campaign", campaign);
		return request;
	}

	public HttpRequest gcmRegRequest(String deviceId, String versionCode, String registrationId) {
		HttpRequest request = newRequest(Endpoint.GCM_REG, HttpMethod.GET, true);
		request.addParam("device_id", deviceId);
		request.addParam("version_code", versionCode);
		request.addParam("registration_id", registrationId);
		return request;
	}

	public HttpRequest adLogRequest() {
		return newRequest(Endpoint.AD_LOG, HttpMethod.GET, true);
	}

	/**
	 * POST, so that a file body (gc_img) can go with it.
	 */
	public HttpRequest gchatMsgSendRequestWithKeys(KeyVo... keys) {
		HttpRequest request = newRequest(Endpoint.GCHAT_MSG_SEND, HttpMethod.POST, true);
		request.addParams(keys);
		return request;
	}

	public HttpRequest gchatHisRequest(String msgDate, String msgId, String msgIdx) {
		HttpRequest request = newRequest(Endpoint.GCHAT_HIS, HttpMethod.GET, true);
		request.addParam("msg_date", msgDate);
		request.addParam("msg_id", msgId);
		request.addParam("msg_idx", msgIdx);
		return request;
	}

	public HttpRequest gchatMbRequest(String roomType, String roomId, String mbId) {
		HttpRequest request = newRequest(Endpoint.GCHAT_MB, HttpMethod.GET, true);
		request.addParam("gc_type", roomType);
		request.addParam("gc_room_id", roomId);
		request.addParam("mb_id", mbId);
		return request;
	}

	/**
	 * POST; the caller adds the file as body param "upfile".
	 */
	public HttpRequest uploadFileRequest(String mode, String key) {
		HttpRequest request = newRequest(Endpoint.UPFILE, HttpMethod.POST, true);
		request.addParam("mode", mode);
		request.addParam("key", key);
		return request;
	}

	public HttpRequest ytdListRequest(String type, int page) {
		HttpRequest request = newRequest(Endpoint.YTD_LIST, HttpMethod.GET, true);
		request.addParam("type", type);
		request.addParam("page", page);
		return request;
	}

	public HttpRequest hitLogRequest(String kind, String id, String extra) {
		HttpRequest request = newRequest(Endpoint.HIT_LOG, HttpMethod.GET, true);
		request.addParam("kind", kind);
		request.addParam("id", id);
		request.addParam("extra", extra);
		return request;
	}

	/**
	 * page is "" for the first page, else the page number the previous answer gave.
	 */
	public HttpRequest dailySearchRequest(String key, String page) {
		HttpRequest request = newRequest(Endpoint.DAILY_SEARCH, HttpMethod.GET, true);
		request.addParam("q", key);
		request.addParam("page", page);
		return request;
	}

	/**
	 * pageToken is "" for the first page, else the token the previous answer gave.
	 */
	public HttpRequest ytdGdataSearchRequest(String key, String pageToken) {
		HttpRequest request = newRequest(Endpoint.YTD_GDATA_SEARCH, HttpMethod.GET, true);
		request.addParam("q", key);
		request.addParam("pageToken", pageToken);
		return request;
	}

	/**
	 * url is complete: SOUNDCLOUD_SEARCH's URL with "&q=" and the key, or the next page's href.
	 */
	public HttpRequest soundcloudSearchRequest(String url) {
		return new HttpRequest(HttpMethod.GET, Endpoint.SOUNDCLOUD_SEARCH.toString(), url);
	}
}
