/*
 * Downloads a batch of TransferItem URLs on an AsyncTask and reports overall progress in kilobytes
 * to an optional ProgressDialog and FileDownloadListener. Each item goes to app-internal storage,
 * resumes a partial file at its path, or rewrites its path from scratch. onPreExecute shows the
 * dialog and calls listener.start on the UI thread. doInBackground runs downloadAll, which first
 * sums every item's content length into totalBytes and then fetches the items one by one.
 * onPostExecute and onCancelled dismiss the dialog and notify the listener, while the shared
 * cancelled and failed flags link the UI callbacks to the background read loops.
 */
package kr.co.selreren.net;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import kr.co.selreren.listener.FileDownloadListener;

/**
 * Downloads each TransferItem in turn on the background thread and returns "ok", or "fail" when a
 * file fails. Progress is reported as cumulative kilobytes across all files.
 */
public class DownloadTask extends AsyncTask<TransferItem, Integer, String> {
	/**
	 * Created by showDialog only when showProgress is true and a context exists; otherwise it
	 * stays null, so every use checks it first.
	 */
	protected ProgressDialog progressDialog;
	protected Context context;
	FileDownloadListener listener;

	/**
	 * Read by getStatusMessage, which adds a [n/total] prefix only when this exceeds one.
	 */
	private int totalCount = 0; 			// 전체 파일 개수
	/**
	 * Sum of the server-reported lengths gathered in downloadAll before any file is fetched;
	 * onProgress turns it into the dialog maximum in kilobytes.
	 */
	private long totalBytes = 0; 			// 전체 파일 byte 개수
	/**
	 * Running total across all files, including bytes already on disk for resumed files, so
	 * progress stays cumulative from the first file to the last.
	 */
	private long downloadedBytes = 0;		// 다운로드된 byte 개수
	private int currentIndex = 0;  		// 진행중인 파일 index
	/**
	 * Set from the UI thread by the dialog's cancel listener, requestCancel and onCancelled, and
	 * polled by the background read loops once per 1024-byte chunk; a loop that sees it stops and
	 * leaves the partial file in place.
	 */
	private boolean cancelled = false;		// 중단 여부
	/**
	 * Never reset once set, so a single failed item makes downloadAll return "fail" even though
	 * later items are still attempted.
	 */
	private boolean failed = false;			// 실패 여부
	private boolean showProgress = true;	// progress 여부

	
	@Override
	protected String doInBackground(TransferItem... items) {
		return downloadAll(items);
	}
	
	@Override
	protected void onPostExecute(String result) {
		onDownloadFinished(result);
	}
	
	@Override
	protected void onProgressUpdate(Integer... progress) {
		onProgress(progress);
	}
	
	public DownloadTask(Context context)
	{
		this.context = context;
	}
	
	public void setListener(FileDownloadListener listener)
	{
		this.listener = listener;
	}
	
	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}
	
	public void setShowProgress(boolean showProgress) {
		this.showProgress = showProgress;
	}
	
	public void requestCancel()
	{
		cancelled = true;
	}
	
	/**
	 * currentIndex is zero-based, so with three files and currentIndex 1 the message reads [2/3].
	 */
	public String getStatusMessage()
	{
		if (totalCount > 1)
		{
			return "[" + (currentIndex + 1) +"/" + totalCount + "] 다운로드중입니다.";
		}
		else
		{
			return "다운로드중입니다.";
		}
	}
	
	/**
	 * AsyncTask calls this instead of onPostExecute after cancel(), so the listener gets
	 * onCancelled rather than end.
	 */
	@Override
	protected void onCancelled() {
		super.onCancelled();
		
		cancelled = true; 
		if (listener != null)
			listener.onCancelled();
		if (showProgress && progressDialog != null)
		{
        	progressDialog.dismiss();
		}
	}

	/**
	 * Clears cancelled so a later run is not stopped by a stale flag, then dismisses the dialog
	 * before handing "ok" or "fail" to the listener.
	 */
	protected void onDownloadFinished(String result) {
        super.onPostExecute(result);
        cancelled = false;
        dismissDialog();
        
        if (listener != null)
        	listener.end(result);
    }
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		cancelled = false;
		
		// Without a context neither the dialog nor listener.start is used, but the download itself
		// still runs.
		if (context != null)
		{
			if(showProgress)
			{
				showDialog(context);
			}
			if (listener != null)
				listener.start();
		}
	}
	
	/**
	 * progress[0] is the cumulative kilobyte count, and the maximum is recomputed from totalBytes
	 * on each update, e.g. 3,145,728 total bytes gives a max of 3072.
	 */
	protected void onProgress(Integer ... progress) {
        super.onProgressUpdate(progress);
        
        if (showProgress && progressDialog != null)
        {
        	progressDialog.setMessage(getStatusMessage());
        	progressDialog.setMax((int)(totalBytes / 1024));
        	progressDialog.setProgress(progress[0]);
        }
        
	}
	
	/**
	 * progress 창을 보여준다.
	 * @param context
	 */
	protected void showDialog(Context context) 
	{
		progressDialog = new ProgressDialog(context);
		// Cancelling the dialog, for example with the back key, also cancels the task: the flag
		// stops the read loop, and cancel(true) interrupts the background thread and routes
		// completion to onCancelled.
		progressDialog.setCancelable(true);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMessage(getStatusMessage());
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					cancelled = true;
					cancel(true);
		        	progressDialog.dismiss();

				}
			});
		progressDialog.show();
	}
	
	/**
	 * progress 창을 닫는다.
	 */
	protected void dismissDialog()
	{
		if (progressDialog != null)
			progressDialog.dismiss();
	}
	
	protected String downloadAll(TransferItem... items) {
		
		// 전체 파일 사이즈 구하기
		for(int i = 0 ; i < items.length ; i++)
		{
			// Each size is stored on the item because resumeDownload uses it to decide whether
			// anything remains to fetch.
			long length = this.getContentLength(items[i].getSourcePath());
			items[i].setSize(length);
			
			totalBytes += length;
			
		}

		// Checking cancelled here means items after a cancelled one are never started.
		for(int i = 0; i < items.length && !cancelled; i++){
			currentIndex = i;
			
			// APP items go to internal storage; otherwise action ADD appends to an existing
			// partial file, and any other action rewrites the file from the start.
			if( items[i].getStorage().equals("APP")){	// 내장메모리
				downloadAppFile(items[i]);
			}
			else{
				if(items[i].getAction().equals("ADD")){	// 계속받기
					resumeDownload(items[i]);
					
				}else{
					downloadToPath(items[i]);	// 다시받기(새로)
				}
			}
		}
		return failed ? "fail" : "ok";
    }
	
	private void downloadAppFile( TransferItem item ) {
  		// path에 파일명을 붙임		
  		String tempPath = context.getFilesDir().getAbsolutePath() + File.separator + item.getFileName();
  		
  		File tempFile = new File(tempPath);
  		// 기존 파일 삭제 (append 모드로 열기 때문)
  		if (tempFile.exists())
  		{
  			tempFile.delete();
  		}
  		    		
  		try {
  			
  			URL url = new URL(item.getSourcePath());
  			
  			url.openConnection().connect();
  			
  			
  			InputStream is = new BufferedInputStream(url.openStream());
  			
  			// MODE_APPEND is why the old file was deleted first; the internal file is named by the
  			// item's file name alone.
  			FileOutputStream fos = context.openFileOutput(item.getFileName(), Context.MODE_APPEND);
  			
  			byte data[] = new byte[1024];
  			int byteRead = 0;
  			
  			while( (byteRead = is.read(data)) != -1 ) {
  				if(cancelled)
  					break;
  				
  				downloadedBytes += byteRead;
  				
  				// progress display
  				if (showProgress)
  				{
  		  			// Kilobytes are sent rather than bytes to fit the int progress value, e.g.
  		  			// 5,000,000 bytes publishes 4882.
  		  			publishProgress((int)(downloadedBytes / 1024 ));
  				}
  				
  				fos.write(data, 0, byteRead);
  			}
  			fos.flush();
  			fos.close();
  			is.close();
  	
  			// 임시파일을 정식파일로 rename
  			if( !cancelled && !item.getDirectory().equals("")){
  				// The file moves to the item's own path only when the download finished
  				// uncancelled and the directory is non-empty; otherwise it stays in getFilesDir().
  				tempFile.renameTo(new File(item.getFilePath()));
  			}
  			
  		} catch (Exception e) {
  			e.printStackTrace();
  			failed = true;
  		}
		
	}
  	
	private void downloadToPath( TransferItem item ) {
  		File createDir = new File(item.getDirectory());
  		// 디렉토리 생성
  		if (!createDir.exists())
  		{
  			createDir.mkdirs();
  		}
  		
  		// SD카드에 실제 파일명 지정
  		File createFile = new File(item.getFilePath());
  		if (!createFile.exists())
  		{
  			createFile.delete();
  		}
  		
  		try {
  			
  			URL url = new URL(item.getSourcePath() );
  			
  			url.openConnection().connect();
  			
  			
  			InputStream is = new BufferedInputStream(url.openStream());
  			
  			// Opening without append truncates any existing file, so this always writes from byte
  			// zero.
  			FileOutputStream fos = new FileOutputStream(item.getFilePath());
  			
  			byte data[] = new byte[1024];
  			int byteRead = 0;
  			
  			while( (byteRead = is.read(data)) != -1 ) {
  				if(cancelled)
  					break;
  				
  				downloadedBytes += byteRead;
  				
  				// progress display
  				if (showProgress)
  				{
  		  			publishProgress((int)(downloadedBytes / 1024 ));
  				}
  				
  				fos.write(data, 0, byteRead);
  			}
  			fos.flush();
  			fos.close();
  			is.close();
  			
  		} catch (Exception e) {
  			e.printStackTrace();
  			failed = true;
  		}
		
	}
	
	private void resumeDownload( TransferItem item) {
		
		File createDir = new File(item.getDirectory());
	  	// 디렉토리 생성
	  	if (!createDir.exists())
	  		createDir.mkdirs();
		
	  	// file 경로 지정
	  	File createFile = new File(item.getFilePath());

		try{
			// 파일이 없다면 새로 생성한다.
			if(!createFile.exists())
				createFile.createNewFile();
			

			// 기존 파일의 사이즈 읽어오기
			long cursize = createFile.length();
			RandomAccessFile  rfp = new RandomAccessFile(createFile.getAbsolutePath(), "rw");
			// Writing starts at the current end, so new bytes follow what is already there.
			rfp.seek(cursize); 
			
			// Counting the bytes already on disk keeps progress in step with totalBytes, which
			// covers whole files.
			downloadedBytes += cursize;

			
			// item.getSize() was filled in by downloadAll; when the local file is already as long
			// or longer, no request is made.
			if(item.getSize() > cursize){
				// 이어받는 만큼의 길이만 다운받음
				URL url = new URL(item.getSourcePath());
				URLConnection connection = url.openConnection();
		
				// Asks for everything from cursize on, e.g. a 4000-byte partial file sends
				// bytes=4000- and a 206 reply carries only the remaining bytes.
				connection.setRequestProperty("Range", "bytes=" + String.valueOf(cursize) + "-" ); //파일 위치 지정 
				connection.connect();
				// A server that ignores the range answers 200 with the whole file, which then
				// replaces the partial one instead of being appended to it.
				if (connection instanceof HttpURLConnection && ((HttpURLConnection) connection).getResponseCode() == HttpURLConnection.HTTP_OK) {
					rfp.setLength(0);
					downloadedBytes -= cursize;
					cursize = 0;
				}
				
				// 파일사이즈 읽어오기
				long contentLength = connection.getContentLength();
				// contentLength is only the requested remainder, so contentSize is the expected
				// full length, e.g. 4000 + 6000 = 10000.
				long contentSize = cursize + contentLength;
				
				// getContentLength returns -1 when the length is unknown; in that case nothing is
				// read and only the current progress is published.
				InputStream inputStream = null;
				
				// 컨텐츠의 길이를 받을수 있는 경우  
				if( contentLength > 0 ) {
					inputStream = connection.getInputStream(); 
					// 위에서 설정한 cursize 의 파일 위치부터 inputStream 이 읽어진다.
					
					byte[] buffer = new byte[1024];
					
					if(cursize < contentSize) {
						int read = 0;
						
						while ((read = inputStream.read(buffer)) != -1) {
							if(cancelled)
								break;
							downloadedBytes += read;
				  			publishProgress((int)(downloadedBytes / 1024));
		
							rfp.write(buffer, 0, read);
						}
					}
					
				}
				else {
					if (showProgress)
					{
			  			publishProgress( (int)(downloadedBytes / 1024));
					}
				}
	
				rfp.close();
				if( inputStream != null ) 
					inputStream.close();
			}
		}catch(IOException e){
			e.printStackTrace();
			failed = true;
		}
	}
	
	/**
	 * Opens a separate connection per URL just to read the length; the result is -1 when the
	 * server sends no length and 0 when the request throws, and downloadAll adds either value to
	 * totalBytes as it is.
	 */
	public long getContentLength(String surl)
	{
		int length = 0;
		try {
			URL url = new URL(surl);
			
			URLConnection conn = url.openConnection();
			conn.connect();
			
			length = conn.getContentLength();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return length;
	}
}
