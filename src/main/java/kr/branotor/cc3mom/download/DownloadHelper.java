/*
 * Implements the download environment on an Android Context: broadcasts, package uid checks,
 * network type and roaming queries, size limits, notifications, thread start and post-processing
 * of finished files. processFile sends .aac files through an mp4 rewrite into a ".tmp" file that
 * then takes the original's name, and queues them in the static pendingFiles list. processPending
 * works through that list one file at a time, driven by AudioConvertTask callbacks. Other files
 * get a media-scan broadcast. In both cases the download's row under DownloadProvider.contentUri
 * is then updated with deleted = 1. Because pendingFiles is static, every instance shares one
 * queue.
 */
package kr.branotor.cc3mom.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

import kr.branotor.cc3mom.media.AudioConvertTask;
import kr.co.selreren.app.AppConfig;
import kr.co.selreren.app.AppLog;
import kr.co.selreren.exception.NullPathException;
import kr.co.selreren.util.CommonUtil;

import org.acra.ACRA;

/**
 * Helper for the system calls needed by the download code.
 */
class DownloadHelper implements DownloadEnvironment {

    /**
     * Used for system services, broadcasts and the content resolver, and handed to each
     * AudioConvertTask.
     */
    private Context context;
    /**
     * Element 0 is the file being converted and stays in the list until its result arrives, so a
     * size of 1 right after an add means no conversion was running.
     */
    static ArrayList<String> pendingFiles = new ArrayList<String>();
    private NotificationManager notificationManager;
    /**
     * 1024 * 1024 * 1024 = 1,073,741,824 bytes, which still fits in an int.
     */
    private static final long SMALL_LIMIT = 1024 * 1024 * 1024;
    /**
     * The int product is cast to long before doubling, so 2 * 1,073,741,824 = 2,147,483,648 is
     * computed in long; doubled as an int it would wrap to Integer.MIN_VALUE.
     */
    private static final long LARGE_LIMIT = (long) (1024 * 1024 * 1024) * 2;

    /**
     * The NotificationManager is fetched once here and reused by every notification method below.
     */
    public DownloadHelper(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) this.context
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public void broadcast(Intent intent) {
        AppLog.log("가가가");
        AppLog.log(intent);
        context.sendBroadcast(intent);
    }

    @Override
    public boolean matchesUid(int uid, String packname) throws PackageManager.NameNotFoundException {
        // getApplicationInfo throws NameNotFoundException for an unknown package, and that
        // exception reaches the caller instead of a false result.
        PackageManager pm = context.getPackageManager();
        ApplicationInfo ai = pm.getApplicationInfo(packname, 0);
        return ai.uid == uid;
    }

    /**
     * Post-processes a downloaded file: .aac files are rewritten into an mp4 container and queued
     * for conversion, other files are media scanned. The download row is then marked as deleted.
     *
     * @param filename File name of download file
     * @param id       id of the download row
     */
    @Override
    public void processFile(String filename, long id) {
        // A null or empty name, or a negative id, skips all processing, including the row update.
        if (filename != null && !filename.equals("") && id >= 0) {
            // The extension is compared with the leading dot and case-sensitively, so only a
            // lowercase ".aac" takes this path.
            if (CommonUtil.getExtension(filename).equals(".aac")) {
                File exchange = null;
                try {
                    Movie movie = new Movie();
                    // MovieCreator parses the file and every track is copied into a new Movie,
                    // which DefaultMp4Builder then wraps in an mp4 container.
                    for (Track track : MovieCreator.build(filename).getTracks()) {
                        movie.addTrack(track);
                    }

                    final Container container = new DefaultMp4Builder().build(movie);
                    // The container is written next to the source, e.g. "song.aac" becomes
                    // "song.aac.tmp", starting at position 0.
                    final FileChannel channel = new RandomAccessFile(
                            filename + ".tmp", "rw").getChannel();
                    channel.position(0);
                    container.writeContainer(channel);
                    channel.close();

                    // The original is removed before the rename, so the final file keeps the .aac
                    // name but holds the mp4 container. If the original is already gone, the .tmp
                    // file stays as it is.
                    File origin = new File(filename);
                    if (origin.exists()) {
                        origin.delete();
                        exchange = new File(filename + ".tmp");
                        AppLog.log("여기까지 잘왔나...=>" + exchange.getPath());
                        if (exchange != null && exchange.exists()) {
                            exchange.renameTo(new File(filename));
                        }
                    }
                    // The file is queued only if one exists under the original name after the
                    // swap. A conversion already running starts the next one when it reports.
                    if (new File(filename).exists()) {
                        pendingFiles.add(filename);
                        // A size of 1 means the list was empty before this add, so a new
                        // conversion chain is started; otherwise the running chain reaches this
                        // entry later.
                        if (pendingFiles.size() == 1) {
                            processPending();
                        }
                    }

                } catch (IOException e) {
                    // A parse or write failure only logs the error; the file is not queued, but
                    // the row below is still marked deleted.
                    e.printStackTrace();
                    AppLog.log(e.getMessage());
                }
            } else {
                Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + filename));
                broadcast(scanIntent);
            }

            // This runs after either branch, including after a caught IOException, and marks only
            // the row whose _id matches.
            Uri contentUri = DownloadProvider.contentUri;
            ContentValues values = new ContentValues();
            values.put("deleted", 1);
            context.getContentResolver().update(contentUri, values, "(_id = ?)", new String[]{Long.toString(id)});
        }

    }

    /**
     * Converts the queued files one at a time; a file whose result is not "ok" is added to the
     * media store.
     */

    private void processPending() {
        // An empty queue ends the chain.
        if (pendingFiles.size() > 0) {
            // The head is read but not removed; the callback removes it once the conversion
            // reports.
            final String path = pendingFiles.get(0);
            File source = new File(path);
            AudioConvertTask convertTask = new AudioConvertTask(context);
            convertTask.setListener(new AudioConvertTask.ResultListener() {
                @Override
                public void onResult(final String result) {
                    AppLog.log("mp3 result::" + result);
                    // For any result other than "ok", the source path is inserted into the audio
                    // media store. The title comes from the file name, artist and album are fixed
                    // text, and the entry is flagged as music only.
                    if (!result.equals("ok")) {
                        File newFile = new File(path);
                        String name = CommonUtil.getFileName(path);
                        ContentValues content = new ContentValues();
                        content.put(MediaStore.Audio.Media.DATA, path);
                        content.put(MediaStore.MediaColumns.TITLE, name);
                        content.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
                        content.put(MediaStore.Audio.Media.SIZE, newFile.length());
                        content.put(MediaStore.Audio.Media.ARTIST, "튜브뮤직");
                        content.put(MediaStore.Audio.Media.ALBUM, "튜브뮤직");
                        content.put(MediaStore.Audio.Media.IS_RINGTONE, false);
                        content.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                        content.put(MediaStore.Audio.Media.IS_ALARM, false);
                        content.put(MediaStore.Audio.Media.IS_MUSIC, true);
                        // getContentUriForPath picks the media store URI that matches the volume
                        // holding this absolute path.
                        Uri contentUri = MediaStore.Audio.Media.getContentUriForPath(newFile.getAbsolutePath());
                        context.getContentResolver().insert(contentUri, content);
                    }
                    // The head is removed before recursing, so the next call converts the
                    // following file; the size check keeps an empty list from being indexed.
                    if (pendingFiles.size() > 0) {
                        pendingFiles.remove(0);
                        processPending();
                    }

                }
            });
            // Conversion runs as a task on the source file, and its listener above drives the next
            // step of the queue.
            convertTask.execute(source);
        }
    }

    /**
     * Requests a media scan for any file that is not an mp3.
     */

    public void scanMediaFile(String filename) {
        // Null or empty paths are reported through ACRA rather than broadcast. Files with the
        // ".mp3" extension are never sent to the scanner.
        if (filename != null && !filename.equals("")) {
            if (!CommonUtil.getExtension(filename).equals(".mp3")) {
                Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + filename));
                broadcast(scanIntent);
            }
        } else {
            ACRA.getErrorReporter().handleException(new NullPathException("path is null"));
        }
    }

    @Override
    public long getCurrentTime() {
        // Wall-clock milliseconds since the epoch.
        return System.currentTimeMillis();
    }

    /**
     * Returns the type of the active network, or null if none is available.
     */

    @Override
    public Integer getNetworkType() {
        // Returns null when either the connectivity service or an active network is missing;
        // otherwise returns a ConnectivityManager TYPE_ constant.
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            Log.w("MyTag", "couldn't get connectivity manager");
            return null;
        }

        NetworkInfo activeInfo = connectivityManager.getActiveNetworkInfo();
        if (activeInfo == null) {
            if (AppConfig.debug) {
                Log.v("MyTag", "network is not available");
            }
            return null;
        }
        return activeInfo.getType();
    }

    /**
     * Checks whether the current connection is roaming. This will only be true if the network is a
     * mobile network.
     */

    @Override
    public boolean isRoaming() {
        // Stays false when no connectivity manager is available.
        boolean isRoaming = false;
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            Log.w("MyTag", "couldn't get connectivity manager");
        } else {
            boolean isMobile = false;
            NetworkInfo activeInfo = connectivityManager.getActiveNetworkInfo();
            // Only an active network of TYPE_MOBILE counts; a missing active network leaves
            // isMobile false.
            if (activeInfo != null && activeInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                isMobile = true;
            }
            TelephonyManager telephonyManager =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Because && short-circuits, isNetworkRoaming is queried only when the active network
            // is mobile.
            isRoaming = isMobile && telephonyManager.isNetworkRoaming();
            if (AppConfig.debug && isRoaming) {
                Log.v("MyTag", "network is roaming");
            }
        }
        return isRoaming;
    }

    @Override
    public Long getSmallLimit() {
        // Returned boxed as Long to match the interface.
        return SMALL_LIMIT;
    }

    @Override
    public Long getLargeLimit() {
        return LARGE_LIMIT;
    }

    @Override
    public void showNotification(long id, Notification notification) {
        // The download id is narrowed to int, so only its low 32 bits identify the notification.
        notificationManager.notify((int) id, notification);
    }

    @Override
    public void cancelNotification(long id) {
        // Uses the same int narrowing as showNotification, so a cancel matches the notification
        // posted for that id.
        notificationManager.cancel((int) id);
    }

    @Override
    public void cancelAllNotifications() {
        notificationManager.cancelAll();
    }

    @Override
    public void startThread(Thread thread) {
        // Starts the thread directly on the caller's behalf, with no pool or queue.
        thread.start();
    }

}
