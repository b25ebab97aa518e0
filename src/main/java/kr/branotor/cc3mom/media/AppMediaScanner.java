/*
 * Asks the platform media scanner to index one file path. A constructor stores the path and opens
 * a MediaScannerConnection with this object as its client. The connected callback then starts the
 * scan, and the completion callback closes the connection, so callers only need to create an
 * instance.
 */
package kr.branotor.cc3mom.media;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

import kr.co.selreren.app.AppLog;

public class AppMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient{
	
	private MediaScannerConnection scanner;
	
	private String path;
	private File file;
	private Context context;
	private String title = "";
	private String album = "";
	
	public AppMediaScanner( Context applicationContext , String path  ){
	}
	
	public AppMediaScanner( Context applicationContext , String _path , String _title ){
		context = applicationContext;
		path = _path;
		title = _title;
		scanner = new MediaScannerConnection( applicationContext , this );
		scanner.connect();
	}
	
	public AppMediaScanner( Context applicationContext , String _path , String _album , String _title ){
		AppLog.log("AppMediaScanner satart:::"+_path );
		context = applicationContext;
		path = _path;
		title = _title;
		album = _album;
		scanner = new MediaScannerConnection( applicationContext , this );
		scanner.connect();
	}
	

	@Override
	public void onMediaScannerConnected() {
		// A null MIME type lets the scanner infer the type from the file extension.
		scanner.scanFile(path, null);
		
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
    	AppLog.log("onScanCompleted:::"+path );
		scanner.disconnect();
	}

}
