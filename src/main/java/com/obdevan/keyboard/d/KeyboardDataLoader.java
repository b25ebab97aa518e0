/*
 * Loads every bundled keyboard asset from one zip stored as the raw resource "libkbd_kbd_data_v2",
 * found through ResourceHelper. Each entry is read fully into memory and then routed by file name
 * to the component that parses it. Layout JSON goes to KeyboardManager, fonts to AppConfig and the
 * conflict database to SingleVowelConflictData. One of two emoji sets goes to EmojiDataSet, chosen
 * by Android version. inflateAllData runs this load at most once and afterwards returns the same
 * loader.
 */
package com.obdevan.keyboard.d;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

import com.obdevan.keyboard.keyboard.config.AppConfig;
import com.obdevan.keyboard.keyboard.data.EmojiDataSet;
import com.obdevan.keyboard.keyboard.data.KeyboardManager;
import com.obdevan.keyboard.keyboard.data.SingleVowelConflictData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Zip 파일로 구성되어 있는 키보드 데이터를 일괄 로딩해 주는 기능을 담당
 *
 */
public class KeyboardDataLoader
{
	private static KeyboardDataLoader instance = null;
	
	private KeyboardDataLoader(Context context)
	{
		appContext = context.getApplicationContext();
	}
	
	private Context appContext;
	
	public static KeyboardDataLoader inflateAllData(Context context)
	{
		// The check-then-set is not synchronized, so first calls are expected from one thread.
		// Later calls return the instance without reloading, even if the first load stopped
		// part-way.
		if (instance == null)
		{
			instance = new KeyboardDataLoader(context.getApplicationContext());
			instance.loadAllData();
		}
		
		return instance;
	}
	
	private void loadAllData()
	{
		Resources resources = appContext.getResources();
		
		ResourceHelper res = ResourceHelper.createInstance(appContext);
		
		InputStream is = null;
		try
		{
			is = resources.openRawResource(res.raw.get("libkbd_kbd_data_v2"));
			ZipInputStream zis = new ZipInputStream(is);
			
			ZipEntry ze;
			while ((ze = zis.getNextEntry()) != null)
			{
				String filename = ze.getName();
				byte[] buf = new byte[1024];
				int n;

				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// Each entry is drained until read returns -1 at the entry boundary, so the buffer
				// holds exactly one file; entries that match no branch below are read and dropped.
				while ((n = zis.read(buf)) != -1)
					baos.write(buf, 0, n);
				
				zis.closeEntry();
				
				if (filename.startsWith("layout_") && filename.endsWith(".json"))
				{
					KeyboardManager manager = KeyboardManager.getInstance(appContext);
					// A bad layout is caught here so the remaining entries still load; an
					// exception from any other handler reaches the outer catch and skips every
					// later entry.
					try
					{
						manager.loadOneKeyboard(filename, baos.toByteArray());
					}
					catch (Exception x)
					{
						x.printStackTrace();
					}
				}
				else if (filename.endsWith(".ttf"))
				{
					AppConfig config  = AppConfig.createInstance(appContext);
					config.loadFontFromStream(appContext, new ByteArrayInputStream(baos.toByteArray()));
				}
				else if( filename.equals("conflict_db.json") )
				{
					SingleVowelConflictData.openDB(baos.toByteArray());
				}
				else if( filename.equals("emoji_set.json") )
				{
					// Only one emoji file applies: emoji_set.json on Android 6.0 (API 23, M) and
					// above, emoji_set_low_ver.json below it.
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
						EmojiDataSet.loadData(baos.toByteArray());
				}
				else if (filename.equals("emoji_set_low_ver.json") )
				{
					if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
						EmojiDataSet.loadData(baos.toByteArray());
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				// Closes the raw resource stream that the ZipInputStream reads from.
				if (is != null)
					is.close();
			}
			catch (Exception x)
			{
			}
		}
	}
}
