/*
 * Downloads a URL's body as one string with an HTTP GET, either blocking the caller through fetch
 * or on a background task through fetchAsync, which hands the text to a listener. Both paths use
 * download, which joins the body's lines without their line breaks.
 */
package kr.co.selreren.net;

import android.os.AsyncTask;

import cz.msebera.android.httpclient.client.methods.CloseableHttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClients;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class FetchUrl {

	public interface FetchUrlListener {
		public void  result(String result);
	}

	String url;
	FetchUrlListener listener = null;
	
	/**
	 * URL 다운로드
	 */
	public String fetch(String url){
		// Returned unchanged when download throws an IOException or RuntimeException, so a caller
		// sees "e" for a failed fetch.
		String result = "e";

		try {
			result = download(url);
		} catch(IOException e) {

		} catch (RuntimeException re) {

		}

		return result;
	}
	
	public void fetchAsync(String url, FetchUrlListener listener){
		// Each task keeps the URL and listener of its own call.
		this.url = url;
		this.listener = listener;
		
		// A null or empty URL starts no task, so the listener is never called for it.
		if (this.url != null && ! this.url.equals("")){
			FetchTask task = new FetchTask();
			task.execute(new String[0]);
		}
	}
	
	/**
	 * 비동기 수행 태스크
	 */
	public class FetchTask extends AsyncTask {
		final String url = FetchUrl.this.url;
		final FetchUrlListener listener = FetchUrl.this.listener;

		@Override
		protected Object doInBackground(Object[] params) {
			return downloadPage((String[]) params);
		}
		
		@Override
		protected void onPostExecute(Object result) {
			// onPostExecute runs on the main thread, so the listener can update views.
			deliverResult((String) result);
		}
		
		/* 실제 페이지 다운로드 */
		protected String downloadPage(String... params) {
			// Unlike fetch, an IOException or RuntimeException gives an empty string.
			String result = "";
			
			try {
				result = download(url);
			} catch(IOException e) {

			} catch (RuntimeException re) {

			}

			return result;
		}
		
		/* 결과를 리스너에 전달 */
		protected void deliverResult(String result) {
			if (listener != null){
				listener.result(result);
			}
		}
	}


	/* URL 내용을 문자열로 받아오기 */
	private String download(String downloadUrl) throws IOException {
		CloseableHttpClient httpClient = HttpClients.createSystem();
		HttpGet httpGet = new HttpGet(downloadUrl);

		CloseableHttpResponse response =  httpClient.execute(httpGet);

		BufferedReader rd = new BufferedReader( new InputStreamReader(response.getEntity().getContent()) );

		// readLine drops line terminators, so a body "a\nb" comes back as "ab".
		StringBuffer result = new StringBuffer();
		String line = "";
		while ((line = rd.readLine()) != null) {
			result.append(line);
		}
		rd.close();
		httpClient.close();
		
		return result.toString();
	}
	
	
	

}
