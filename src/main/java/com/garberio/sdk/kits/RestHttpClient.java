/*
 * Fetches a URL with a blocking HTTP GET and returns the body as text; the connection is
 * disconnected on every exit path, including the throws.
 */
package com.garberio.sdk.kits;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class RestHttpClient {
	/** GETs the url and returns the answer's body; an error status throws. */
	public static String executeHttpGet(String url) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		try {
			con.setConnectTimeout(10000);
			con.setReadTimeout(10000);
			// Any status other than 200, including other 2xx codes, throws with the code in the
			// message.
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + con.getResponseCode());
			}
			BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
			StringBuilder body = new StringBuilder();
			// readLine strips line terminators and none are added back, so a multi-line body comes
			// back joined into one line.
			for (String line; (line = in.readLine()) != null; ) body.append(line);
			in.close();
			return body.toString();
		} finally {
			con.disconnect();
		}
	}
}
