/*
 * Gathers static helpers used around the keyboard. They apply the keyboard font to a view tree,
 * read the app version and open a URL in another app. They also show a centered toast, move UTF-8
 * text between streams, files and strings, close streams quietly, and send or listen for
 * in-process broadcasts. The package, URL and I/O helpers catch their own failures and report them
 * through a default result such as "" or false instead of throwing.
 */
package com.obdevan.keyboard.d;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.obdevan.keyboard.keyboard.config.AppConfig;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * 문자열 포함 여러가지 쓸만한 것들의 Util 성 기능들을 집합 시킬 예정
 *
 */
public class KeyboardUtils
{
	public static void setKeyboardFont(Context context, View v)
	{
		if ( context == null || v == null )
			return;
		
		// TextView is tested before ViewGroup, so subclasses such as Button or EditText get the
		// typeface; containers are walked depth-first, and any other view is left alone.
		if ( v instanceof TextView )
		{
			AppConfig config = AppConfig.createInstance(context);
			((TextView)v).setTypeface(config.FONT_FOR_KBD);
		}
		else if ( v instanceof ViewGroup )
		{
			ViewGroup parent = (ViewGroup)v;
			int count = parent.getChildCount();
			for ( int i=0;i<count;i++ )
			{
				setKeyboardFont(context, parent.getChildAt(i));
			}
		}
	}

	/**
	 * 패키지 버전을 가져옴
	 */
	public static String getVersion(Context context)
	{
		String verStr = "";

		try
		{
			verStr = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		}
		catch (Exception e)
		{

		}

		// Returns "" only when the lookup throws; the versionName read from the package info is
		// passed through as is.
		return verStr;
	}

    public static boolean openCustomURL(Context context, String url)
    {
	    Logger.e(null, "openCustomURL :" + url);
        try
        {
            boolean existsIntent = false;

            // The probe intent carries only the URL and no action. When no activity resolves it,
            // nothing is started and false is returned.
            Intent intent = new Intent();
            intent.setData(Uri.parse(url));

            List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
            if (list != null && list.size() > 0)
            {
                existsIntent = true;

                for (ResolveInfo info : list)
                {
                    Logger.e(null, "Activity :" + info.resolvePackageName);
                }
            }

            if (existsIntent)
            {
                Intent urlIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(url));

                urlIntent.setData(Uri.parse(url));

                // FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an Activity,
                // such as a service; without it that call throws.
                urlIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                context.startActivity(urlIntent);
                return true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

	public static void showCenterToast(Context context, String msg)
	{
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
	    toast.setGravity(Gravity.CENTER, 0, 0);
	    toast.show();
	}

	/**
	 * InputStream 을 String 으로 바꾸는 함수
	 */
	public static String stringFromStream(InputStream is)
	{
	    ByteArrayOutputStream bais = new ByteArrayOutputStream();
	    byte[] buf =  new byte[1024];
	    int numRead;
	    String s = "";
	    try
	    {
	    	// The loop ends on -1 at end of stream and also on a 0-byte read. The caller's stream
	    	// is closed in finally, so it cannot be read afterwards, and on failure "" is returned
	    	// and bytes read so far are dropped.
	    	while ( (numRead = is.read(buf, 0, buf.length)) > 0 )
	    	{
		        bais.write(buf, 0, numRead);
	    	}

		    s = new String(bais.toByteArray(), "UTF-8");
	    }
	    catch ( Exception e )
	    {
	    	e.printStackTrace();
	    }
	    finally
	    {
	    	closeInputStream(is);
	    	closeOutputStream(bais);
	    }

	    return s;
	}

	public static String stringFromFile(String filePath)
	{
		File f = new File(filePath);

		String s = "";
		if ( f.exists() )
		{
			try
			{
				InputStream is = new FileInputStream(f);
				// stringFromStream closes is, so no separate close is needed here; a missing file
				// yields "".
				s = stringFromStream(is);
			}
			catch ( Exception e )
			{
				e.printStackTrace();
			}
		}

		return s;
	}
	
	public static boolean stringIntoFile(String filePath, String content)
	{
		return stringIntoFile(filePath, content, false);
	}

	public static boolean stringIntoFile(String filePath, String content, boolean append)
	{
		boolean result = false;
	    FileOutputStream fos = null;
		try
		{
		    File f = new File(filePath);
		    
		    // When overwriting, createNewFile makes a missing file and FileOutputStream then
		    // truncates any existing content; when appending, the stream creates a missing file
		    // itself. Parent directories are not created, so a missing directory makes the method
		    // return false.
		    if ( append == false )
		    	f.createNewFile();
		    
			fos = new FileOutputStream(f, append);
			fos.write(content.getBytes("UTF-8"));
			fos.flush();
			// true is set only after both write and flush succeed, so any exception leaves the
			// result false.
			result = true;
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
		finally
		{
			closeOutputStream(fos);
		}
		
		return result;
	}
	
	public static void closeStream(Closeable stream)
	{
		// Null-safe and never throws, since close failures are printed and ignored, which lets it
		// sit in finally blocks.
		if ( stream != null )
		{
			try
			{
				stream.close();
			}
			catch ( Exception e )
			{
				e.printStackTrace();
			}
		}
	}
	
	public static void closeOutputStream(OutputStream stream)
	{
		closeStream(stream);
	}
	
	public static void closeInputStream(InputStream stream)
	{
		closeStream(stream);
	}
	
	public static void sendLocalBroadcast(Context context, String action)
	{
		Intent intent = new Intent(action);
		// LocalBroadcastManager delivers only to receivers in this process, and the intent carries
		// the action with no extras.
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
	
	public static void unregisterLocalBroadcast(Context context, BroadcastReceiver receiver)
	{
		LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
	}
	
	public static void registerLocalBroadcast(Context context, BroadcastReceiver receiver, String ... actions)
	{
		IntentFilter filter = new IntentFilter();
		
		for (String action : actions)
		{
			// Every action goes into one filter, so the receiver gets all of them; with no actions
			// the filter matches nothing. unregisterLocalBroadcast must be given the same receiver
			// object.
			filter.addAction(action);
		}
		
		LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
	}
}
