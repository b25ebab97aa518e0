/*
 * Stores bitmaps as compressed entries in a DiskLruCache whose directory getCacheFile picks
 * between internal and external cache storage. Writes open an Editor, compress the bitmap into
 * value 0, then flush and commit, or abort if compression fails. Reads decode value 0 from a
 * Snapshot that is closed in finally. The read and write methods catch IOException, so callers see
 * null or false rather than an exception.
 */
package kr.co.selreren.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageDiskCache {
    /**
     * DiskLruCache discards its stored entries when this number differs from the one recorded in
     * its journal.
     */
    private static final int APP_VERSION = 1;
    /**
     * One value per key, written and read at index 0.
     */
    private static final int VALUE_COUNT = 1;
    /**
     * 10485760 bytes; the four-argument constructor takes its own limit instead.
     */
    private static final int MAX_SIZE = 10 * 1024 * 1024; // 10MB
    public static final int BUFFER_SIZE = 8 * 1024;       // 8KB

    private static final String CACHE_DIR_NAME = "AppImageCache";

    private DiskLruCache diskCache;                        // 디스크 캐시 객체
    /**
     * Both defaults apply only if DiskLruCache.open throws; a successful open in either
     * constructor sets JPEG and the chosen quality, 100 in the two-argument one.
     */
    private Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG; // 이미지 포맷
    private int quality = 70;                              // 압축품질

    private Context context;

    ImageDiskCache(Context context, String cacheName) {
        this.context = context;
        File cacheDir = getCacheFile(context, cacheName);
        try{
            diskCache = DiskLruCache.open(cacheDir, APP_VERSION, VALUE_COUNT, MAX_SIZE);
            format = Bitmap.CompressFormat.JPEG;
            quality = 100;
        }catch (IOException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * quality is passed to Bitmap.compress, which expects 0 to 100.
     */
    ImageDiskCache(Context context, String cacheName, int maxSize, int quality) {
        this.context = context;
        File cacheDir = getCacheFile(context, cacheName);
        try{
            diskCache = DiskLruCache.open(cacheDir, APP_VERSION, VALUE_COUNT, maxSize);
            this.format = Bitmap.CompressFormat.JPEG;
            this.quality = quality;
        }catch (IOException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Exceptions from bitmap.compress are swallowed and returned as false, which makes the caller
     * abort the edit; only an IOException from close reaches the caller.
     */
    private boolean compress(Bitmap bitmap, DiskLruCache.Editor editor) throws IOException {
        OutputStream os = null;
        boolean compressed = false;

        try {
            os = new BufferedOutputStream(editor.newOutputStream(0), BUFFER_SIZE);
            compressed = bitmap.compress(format, quality, os);
        } catch(Exception e) {

        } finally{
            if(os != null) { os.close(); }
        }
        return compressed;
    }

    /**
     * Only the exact, case-sensitive "png" selects PNG, which ignores quality; "PNG", "jpg" or any
     * other value is written as JPEG.
     */
    private boolean compressAs(String ext, Bitmap bitmap, DiskLruCache.Editor editor) throws IOException {
        OutputStream os = null;
        boolean compressed = false;

        try {
            os = new BufferedOutputStream(editor.newOutputStream(0), BUFFER_SIZE);
            if (ext.equals("png"))
                compressed = bitmap.compress(Bitmap.CompressFormat.PNG, quality, os);
            else
                compressed = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
        } catch(Exception e) {
        } finally{
            if(os != null) { os.close(); }
        }
        return compressed;
    }

    /**
     * Uses the internal cache directory only when external storage is both unmounted and
     * removable; unmounted but non-removable storage still gets the external path from
     * getDiskCacheDir.
     */
    private File getCacheFile(Context context, String dirName) {
        String cachePath;
        if(!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && isStorageRemovable()) {
            cachePath = context.getCacheDir().getPath();
        }else{
            cachePath = getDiskCacheDir(context).getPath();
        }
        return new File(cachePath + File.separator + dirName);
    }

    /**
     * edit returns null while another edit of the same key is open, and the method then returns
     * before tempFile is deleted; on every other path tempFile is deleted, whether the entry was
     * committed or aborted.
     */
    public void putAndDeleteFile(String key, Bitmap bitmap, File tempFile) {
        DiskLruCache.Editor editor = null;

        try {
            editor = diskCache.edit(key);
            if(editor == null) { return; }

            if(compress(bitmap, editor)) {
                diskCache.flush();
                editor.commit();
            } else {
                editor.abort();
            }
        } catch(IOException e) {
            try {
                if(editor != null) { editor.abort(); }
            } catch(IOException ignored) {}
        }
        tempFile.delete();
    }


    public void put(String key, Bitmap bitmap, String ext) {
        DiskLruCache.Editor editor = null;

        try {
            editor = diskCache.edit(key);
            if(editor == null) { return; }

            if(compressAs(ext, bitmap, editor)) {
                diskCache.flush();
                editor.commit();
            } else {
                editor.abort();
            }
        } catch(IOException e) {
            try {
                if(editor != null) { editor.abort(); }
            } catch(IOException ignored) {}
        }
    }

    /**
     * Returns null when the key is absent, on an IOException, or when BitmapFactory cannot decode
     * the data; decoding finishes before the snapshot is closed.
     */
    public Bitmap get(String key) {
        Bitmap bitmap = null;
        DiskLruCache.Snapshot snapshot = null;

        try {
            // 키에 해당하는 스냅샷이 있는 지 확인
            snapshot = diskCache.get(key);
            if (snapshot == null) { return bitmap; }

            InputStream inputStream = snapshot.getInputStream(0);
            if(inputStream != null) {
                BufferedInputStream buffInputStream = new BufferedInputStream(inputStream, BUFFER_SIZE);
                bitmap = BitmapFactory.decodeStream(buffInputStream);
            }
        } catch(IOException e) {
        } finally {
            if(snapshot != null) { snapshot.close(); }
        }

        return bitmap;
    }

    public boolean contains(String key) {
        boolean contained = false;
        DiskLruCache.Snapshot snapshot = null;
        try {
            snapshot = diskCache.get(key);
            contained = snapshot != null;
        } catch(IOException e) {
        } finally {
            if(snapshot != null) { snapshot.close(); }
        }

        return contained;
    }

    /**
     * DiskLruCache.delete closes the cache and removes its directory, and this instance never
     * reopens it, so later edits on it fail.
     */
    public void clear() {
        try {
            diskCache.delete();
        } catch(IOException e) {
            e.printStackTrace();
        }
    }

    public File getDirectory() {
        return diskCache.getDirectory();
    }

    /**
     * Before API 9 (Gingerbread), storage is taken to be removable.
     */
    @SuppressWarnings("deprecation")
    public boolean isStorageRemovable() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            return Environment.isExternalStorageRemovable();
        }
        return true;
    }

    /**
     * From API 8 (Froyo) uses getExternalCacheDir; below that, builds
     * Android/data/<package>/cache/ under external storage by hand.
     */
    public static File getDiskCacheDir(Context context) {
        final File cacheDir;

        if(supportsExternalCacheDir()) {
            cacheDir = context.getExternalCacheDir();
        }else {
            cacheDir = new File(Environment.getExternalStorageDirectory().getPath()
                    + "/Android/data/" + context.getPackageName() + "/cache/");
        }

        return cacheDir;
    }

    public static boolean supportsExternalCacheDir() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }
}
