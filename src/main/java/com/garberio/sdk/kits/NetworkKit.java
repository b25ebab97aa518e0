/*
 * Runs one HTTP request, GET or POST as chosen at construction, on whatever thread executes run,
 * and passes the reply string to the callback.
 */
package com.garberio.sdk.kits;

import com.garberio.sdk.interfaces.NetworkCallback;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class NetworkKit implements Runnable {
	private String url, params, op;
	private NetworkCallback callBack;

	public NetworkKit(boolean bPost, String url, String params,
			NetworkCallback callBack) {
		this.op = bPost ? "POST" : "GET";
		this.url = url;
		this.params = params;
		this.callBack = callBack;
	}

	@Override
	public void run() {
		// op is only ever GET or POST, so each run calls the callback exactly once.
		if (op.equals("GET"))
			callBack.getResult(sendGet(this.url, this.params));
		else if (op.equals("POST"))
			callBack.getResult(sendPost(this.url, this.params));
	}

	private String sendGet(String url, String param) {
		// The parameter string is appended as is, so it must carry its own query separator; for
		// example a URL ending in /a with param ?x=1 requests /a?x=1.
		String strUrl = url + param;
		HttpURLConnection urlConn = null;

		int code = 0;
		try {
			urlConn = (HttpURLConnection) new URL(strUrl).openConnection();
			urlConn.setRequestMethod("GET");
			urlConn.setConnectTimeout(10000);
			urlConn.setReadTimeout(5000);
			urlConn.connect();
			code = urlConn.getResponseCode();

			// Only status 200 gives ok; any other code, a timeout (10 s to connect, 5 s to read)
			// or any exception gives no, and the body is never read.
			if (code == HttpURLConnection.HTTP_OK)
				return "ok";
			else
				return "no";
		} catch (Exception e) {
			e.printStackTrace();
			return "no";
		} finally {
			if (urlConn != null)
				urlConn.disconnect();
		}
	}

	private String sendPost(String url, String param) {
		PrintWriter out = null;
		BufferedReader in = null;
		String result = "";

		try {
			URL realUrl = new URL(url);

			URLConnection con = realUrl.openConnection();
			con.setRequestProperty("accept", "*/*");
			con.setRequestProperty("connection", "Keep-Alive");
			con.setRequestProperty("user-agent",
					"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
			// Enabling output makes an HTTP URLConnection send the request as POST, with param
			// written as the raw body.
			con.setDoOutput(true);
			con.setDoInput(true);

			out = new PrintWriter(con.getOutputStream());
			out.print(param);
			out.flush();

			in = new BufferedReader(new InputStreamReader(con.getInputStream()));
			String line;
			// Lines are joined with no separators; on any failure the text read so far, possibly
			// empty, is returned.
			while ((line = in.readLine()) != null)
				result += line;
		} catch (Exception e) {
			LogKit.i("Post:" + e.toString());
			e.printStackTrace();
		} finally {
			try {
				if (out != null)
					out.close();
				if (in != null)
					in.close();
			} catch (IOException ex) {
				LogKit.i("Post:" + ex.toString());
				ex.printStackTrace();
			}
		}
		return result;
	}
}
