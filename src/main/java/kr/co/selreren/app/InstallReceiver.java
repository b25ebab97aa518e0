/*
 * Handles the Play Store install referrer broadcast. It decodes the referrer, splits it into
 * name=value pairs and reads the five utm parameters, using "" for any that are missing. It then
 * sends them to the server through ApiRequestFactory.appRefRequest, together with the full intent
 * URI and the raw referrer. Missing extras, other actions or an empty referrer end the call
 * without sending anything.
 */
package kr.co.selreren.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import kr.co.selreren.net.HttpDataRequest;
import kr.co.selreren.net.HttpRequest;

public class InstallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// handleIntent is empty, so this call has no effect.
		handleIntent(context, intent);
		
		Bundle bundle = null;
		
		try {
			// An exception while reading extras ends handling without sending anything.
			bundle = intent.getExtras();
		} catch (Exception ex) {
			return;
		}
		
		if (bundle != null) {
			if (intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {
				
				String intentUri = intent.toUri(0);
				AppLog.log(intentUri);
				String referrer = intent.getStringExtra("referrer");
				
				if (referrer == null || referrer.length() == 0) {
					return;
				}
				
				// If decoding fails (also on a stray or malformed percent sign), this stays empty,
				// no parameters are parsed, and every utm value is sent as "".
				String referrerDecoded = "";
				
				try {
					referrerDecoded = URLDecoder.decode(referrer, "utf-8");
				} catch (UnsupportedEncodingException | IllegalArgumentException e) {
					AppLog.log("ERR=>" + e.getMessage());
				}
				
				// referrer is a query string of utm_* parameters
				Map<String, String> param = new HashMap<String, String>();
				// For example, "utm_source=google&utm_medium=cpc" gives source "google" and medium
				// "cpc". A part without "=" or with an empty value is dropped. For "a=b=c" only
				// "b" is kept, and for a repeated name the last value wins.
				String[] arr = referrerDecoded.split("&");
				
				if (arr != null && arr.length > 0) {
					for (String s : arr) {
						String[] keyValue = s.split("=");
						if (keyValue != null && keyValue.length > 1) {
							param.put(keyValue[0], keyValue[1]);
						}
					}
				}
				
				String source = param.get("utm_source");
				String medium = param.get("utm_medium");
				String term = param.get("utm_term");
				String content = param.get("utm_content");
				String campaign = param.get("utm_campaign");
				
				source = source == null ? "" : source;
				medium = medium == null ? "" : medium;
				term = term == null ? "" : term;
				content = content == null ? "" : content;
				campaign = campaign == null ? "" : campaign;
				
				AppLog.log("가나다라");
				
				try {
					// Request errors are only logged, so the broadcast always completes normally.
					HttpRequest request = ApiRequestFactory.getInstance().appRefRequest(intentUri, referrer, source, medium, term, content, campaign);
					new HttpDataRequest(context).sendRequest(request);
					
				} catch (Exception ex) {
					AppLog.log("ERR=>" + ex.getMessage());
				}
				
				AppLog.log("ABCDE");
			}
		}
	}
	
	private void handleIntent(Context context, Intent intent) {
	}

}
