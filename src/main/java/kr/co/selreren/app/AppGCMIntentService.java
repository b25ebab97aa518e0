/*
 * Receives push registration ids and push messages, and turns the messages into notifications,
 * intent launches or in-app chat events. A registration id is reported to the server only when it
 * differs from the stored one. A message is dropped unless its appver list admits this build.
 * Intent-type pushes are launched directly. Chat pushes reach open screens through EventNotifier,
 * or, once GChatService has been told of new messages, become notifications gated by the
 * gchat_alarm setting. Other pushes become notifications opening a web URL or GateActivity, built
 * by buildNotification under an id taken from nid or from the clock.
 */
package kr.co.selreren.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.google.common.base.Strings;

import java.util.Date;

import kr.branotor.cc3mom.GateActivity;
import kr.branotor.cc3mom.R;
import kr.co.selreren.gchat.GChatService;
import kr.co.selreren.gcm.GCMIntentService;
import kr.co.selreren.net.HttpDataRequest;
import kr.co.selreren.net.HttpRequest;
import kr.co.selreren.util.DeviceUtil;
import kr.co.selreren.util.PackageHelper;
import kr.co.selreren.util.Prefs;

public class AppGCMIntentService extends GCMIntentService {
    /**
     * Shared request code for every PendingIntent in launchIntentUri; with FLAG_UPDATE_CURRENT, a
     * later launch of an equal intent reuses the same PendingIntent and replaces its extras.
     */
    private final int requestCode = 100;

    @Override
    protected void onRegistrationId(final String registrationId) {
        // The requester is built and the request sent on the main thread, by posting to its Looper
        // from the callback's thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                HttpDataRequest httpRequest = new HttpDataRequest(
                        AppGCMIntentService.this);
                String deviceId = DeviceUtil.getDeviceId();
                int versionNo = DeviceUtil.getVersionCode();
                AppLog.log("gcm:" + registrationId);
                String preRegId = Prefs.loadString("registrationId", "");
                // Sends only when no id is stored or the id has changed. The id is saved before
                // the request goes out, so if sending fails it is not sent again until a different
                // id arrives.
                if (preRegId.equals("") || !preRegId.equals(registrationId)) {
                    Prefs.saveString("registrationId", registrationId);
                    HttpRequest request = ApiRequestFactory.getInstance()
                            .gcmRegRequest(deviceId, "" + versionNo, registrationId);
                    httpRequest.sendRequestWithState(false, request);
                }

            }
        });

    }

    private boolean hasOpenActivity() {
        // True when MyApp counts at least one activity; chat requests and acceptances go to in-app
        // dialogs only then.
        return MyApp.getInstance().getActivityCount() > 0;
    }

    @Override
    protected void onMessage(Intent intent) {
        AppLog.log("푸쉬!", intent);
        String appVer = intent.getExtras().getString("appver");
        String type = intent.getExtras().getString("type", "");
        String url = intent.getExtras().getString("link", "");
        String title = intent.getExtras().getString("title");
        String msg = intent.getExtras().getString("msg");
        String iconUrl = intent.getExtras().getString("icon");
        String sIconName = intent.getExtras().getString("sicon");
        String image = intent.getExtras().getString("image");
        String nid = intent.getExtras().getString("nid");

        // Notification id. A numeric nid is used as is. A missing, non-numeric or zero nid falls
        // back to the last five digits of the current time in ms, so 1234567890123 gives 90123.
        // The fallback lies in 0..99999 and can repeat or be 0, and a repeated id replaces the
        // earlier notification.
        int idx = 0;
        try {
            idx = Integer.parseInt(nid);
        } catch (Exception e) {

        }
        if (idx == 0) {
            String idxStr = String.valueOf(new Date().getTime());
            idx = Integer.valueOf(idxStr.substring(idxStr.length() - 5));
        }


        // A push meant for other versions is dropped with no notification.
        if (isAllowedVersion(appVer)) {
            if (type.equals("activity") || type.equals("broadcast")
                    || type.equals("service")) {
                // These three types carry an intent URI in link and show no notification.
                launchIntentUri(type, url);
            } else {
                if (Strings.isNullOrEmpty(title)) {
                    title = PackageHelper.getAppLabel(
                            AppGCMIntentService.this, getPackageName());
                }

                if (Strings.isNullOrEmpty(msg)) {
                    msg = "";
                }
                Bitmap mainBitmap = null;

                // Fetched synchronously; any failure leaves the picture null, and
                // buildNotification then skips the big-picture style.
                if (!Strings.isNullOrEmpty(image)) {
                    try {
                        mainBitmap = Glide.with(this).load(image).asBitmap().into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                                .get();
                    } catch (Exception e) {

                    }
                }


                Bitmap iconBitmap = null;
                int resId = 0;

                // Source of the large icon: an http or https URL is fetched, a value starting with
                // R is looked up as a resource name, and anything else is ignored. A null result
                // at any step falls back to ic_launcher.
                if (!Strings.isNullOrEmpty(iconUrl)) {
                    if (iconUrl.startsWith("http://") || iconUrl.startsWith("https://")) {
                        try {
                            iconBitmap = Glide.with(this).load(iconUrl).asBitmap().into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                                    .get();
                        } catch (Exception e) {

                        }
                    } else if (iconUrl.startsWith("R")) {
                        resId = DeviceUtil.getResourceId(iconUrl);
                        iconBitmap = BitmapFactory.decodeResource(getResources(), resId);
                    }
                }
                if (iconBitmap == null) {
                    iconBitmap = BitmapFactory.decodeResource(getResources(),
                            R.drawable.ic_launcher);
                }
                Intent mIntent;
                boolean sendGcmsg = true;
                boolean sndSound = true;
                boolean sndVibrate = true;
                int icon = R.drawable.icon_white;

                // Small icon: the resource named by sicon, or icon_white when sicon is empty or
                // resolves to 0.
                if (Strings.isNullOrEmpty(sIconName)) {
                    icon = R.drawable.icon_white;
                } else {
                    resId = DeviceUtil.getResourceId(sIconName);
                    if (resId == 0) {
                        icon = R.drawable.icon_white;
                    } else {
                        icon = resId;
                    }
                }

                // Chat pushes branch on gc_msg_type: R raises the accept/ban/reject dialog, A the
                // open-chat dialog, M and S are room messages, and any other value does nothing.
                if (type.equals("gchat")) {
                    String gcMsgType = intent.getExtras().getString("gc_msg_type");
                    boolean activityOpen = hasOpenActivity();
                    if (gcMsgType.equals("R")) {
                        if (activityOpen) {
                            EventNotifier.ChatEventType chatEventType = EventNotifier.ChatEventType.GCHAT_ACCEPT;
                            // The whole push Bundle travels with the event and becomes the
                            // dialog's data in AppActivity, which reads msg, gc_msg, gc_uid,
                            // gc_type and gc_room_id from it.
                            chatEventType.obtain(AppActivity.MSG_GCHAT_ACCEPT, intent.getExtras());
                            EventNotifier.getInstance().notifyObservers(chatEventType);
                        } else {
                            // With no screen open, a notification opens GateActivity instead,
                            // which is given the chat main screen as its link.
                            Intent gateIntent = new Intent(this, GateActivity.class);
                            gateIntent.putExtra("link", "#Intent;component={package_name}/kr.co.selreren.gchat.GChatMainActivity;S.menu=chatu;end");
                            String gchatAlarm = Prefs.loadStringOrEmpty("gchat_alarm");
                            notifyGchatByAlarm(gchatAlarm, idx, gateIntent, icon, title, msg, iconBitmap, mainBitmap);
                        }

                    } else if (gcMsgType.equals("A")) {
                        if (activityOpen) {
                            EventNotifier.ChatEventType chatEventType = EventNotifier.ChatEventType.GCHAT_OK;
                            chatEventType.obtain(AppActivity.MSG_GCHAT_OK, intent.getExtras());
                            EventNotifier.getInstance().notifyObservers(chatEventType);
                        } else {
                            // Link to the chat room itself, built from gc_user, gc_type and
                            // gc_room_id; string concatenation writes a missing value as the text
                            // null.
                            String uid = intent.getExtras().getString("gc_user");
                            Intent gateIntent = new Intent(this, GateActivity.class);
                            String intentUri = "#Intent;component={package_name}/kr.co.selreren.gchat.GChatActivity;S.uid=" + uid
                                    + ";S.gc_type=" + intent.getExtras().getString("gc_type") + ";S.gc_room_id=" + intent.getExtras().getString("gc_room_id") + ";end";
                            gateIntent.putExtra("link", intentUri);
                            String gchatAlarm = Prefs.loadStringOrEmpty("gchat_alarm");
                            notifyGchatByAlarm(gchatAlarm, idx, gateIntent, icon, title, msg, iconBitmap, mainBitmap);
                        }
                    } else if (gcMsgType.equals("M")) {
                        // Message pushes always reach GChatService, even when no notification
                        // follows.
                        startGchatService(intent.getExtras());
                        String gcRoomId = intent.getExtras().getString("gc_room_id");
                        String gcType = intent.getExtras().getString("gc_type");

                        String openRoomId = GChatService.openRoomId;
                        boolean roomOpen = GChatService.roomOpen;
                        // Notifies unless that same room is open on screen; roomOpen is checked
                        // first, so openRoomId is read only when a room is open.
                        if (!roomOpen || !openRoomId.equals(gcRoomId)) {
                            Intent gateIntent = new Intent(this, GateActivity.class);
                            String intentUri = "#Intent;component={package_name}/kr.co.selreren.gchat.GChatActivity;S.gc_type=" + gcType + ";S.gc_room_id=" + gcRoomId + ";end";
                            gateIntent.putExtra("link", intentUri);
                            String gchatAlarm = Prefs.loadStringOrEmpty("gchat_alarm");
                            AppLog.log("gchat_alarm::" + gchatAlarm);
                            notifyGchatByAlarm(gchatAlarm, idx, gateIntent, icon, title, msg, iconBitmap, mainBitmap);
                        }

                    } else if (gcMsgType.equals("S")) {
                        startGchatService(intent.getExtras());
                        String gcRoomId = intent.getExtras().getString("gc_room_id");
                        String gcType = intent.getExtras().getString("gc_type");
                        String openRoomId = GChatService.openRoomId;
                        boolean roomOpen = GChatService.roomOpen;
                        if (!roomOpen || !openRoomId.equals(gcRoomId)) {
                            // For this message kind, room type C gets no notification; the service
                            // has still been informed above.
                            if (!gcType.equals("C")) {
                                Intent gateIntent = new Intent(this, GateActivity.class);

                                String intentUri = "#Intent;component={package_name}/kr.co.selreren.gchat.GChatActivity;S.gc_type=" + gcType + ";S.gc_room_id=" + gcRoomId + ";end";
                                gateIntent.putExtra("link", intentUri);
                                String gchatAlarm = Prefs.loadStringOrEmpty("gchat_alarm");
                                notifyGchatByAlarm(gchatAlarm, idx, gateIntent, icon, title, msg, iconBitmap, mainBitmap);
                            }

                        }
                    }


                } else {
                    // note_alarm: "3" suppresses the notification, "2" posts it without sound or
                    // vibration, and any other value alerts fully.
                    if (type.equals("note")) {
                        String noteAlarm = Prefs.loadStringOrEmpty("note_alarm");
                        if (noteAlarm.equals("3")) {
                            sendGcmsg = false;
                        } else if (noteAlarm.equals("2")) {
                            sndSound = false;
                            sndVibrate = false;
                        }
                    }
                    if (sendGcmsg) {
                        PendingIntent contentIntent;
                        // A web push opens link in a VIEW intent carrying all push extras, and
                        // always alerts with sound and vibration.
                        if (type.equals("web")) {
                            Intent webIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                            webIntent.putExtras(intent.getExtras());
                            webIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                                    | Intent.FLAG_ACTIVITY_NEW_TASK);
                            // Request code idx with FLAG_CANCEL_CURRENT gives each notification id
                            // its own PendingIntent; a repeated idx cancels the earlier intent and
                            // posts over the earlier notification.
                            contentIntent = PendingIntent.getActivity(this, idx, webIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                            NotificationCompat.Builder builder = buildNotification(this, icon, title, msg,
                                    contentIntent, iconBitmap, mainBitmap, true, true);
                            NotificationManager notiManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                            notiManager.notify(idx, builder.build());

                        } else {
                            // Any other type opens GateActivity with every push extra, leaving
                            // that screen to act on them.
                            mIntent = new Intent(this, GateActivity.class);
                            mIntent.putExtras(intent.getExtras());
                            mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                                    | Intent.FLAG_ACTIVITY_NEW_TASK);
                            contentIntent = PendingIntent.getActivity(this, idx, mIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                            NotificationCompat.Builder builder = buildNotification(this, icon, title, msg,
                                    contentIntent, iconBitmap, mainBitmap, sndVibrate, sndSound);
                            NotificationManager notiManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                            notiManager.notify(idx, builder.build());
                        }
                    }
                }
            }
        }
    }

    /**
     * Maps the chat extras onto the names GChatService reads for action act_GCHAT_MSG_RECEIVED;
     * each absent value is sent as an empty string.
     */
    private void startGchatService(Bundle extras) {
        startService(new Intent("act_GCHAT_MSG_RECEIVED", null,
                this, GChatService.class)
                .putExtra("room_id", extras.getString("gc_room_id", ""))
                .putExtra("room_type", extras.getString("gc_room_type", ""))
                .putExtra("msg_idx", extras.getString("gc_idx", ""))
                .putExtra("msg_id", extras.getString("gc_msgid", ""))
                .putExtra("msg_type", extras.getString("gc_msg_type", ""))
                .putExtra("msg_uid", extras.getString("gc_uid", ""))
                .putExtra("msg", extras.getString("gc_msg", ""))
                .putExtra("msg_state", extras.getString("msg_mb_nick", ""))
                .putExtra("msg_date", extras.getString("gc_msg_date", "")));
    }

    // An empty version list targets every version; otherwise the current version code must be listed.
    private boolean isAllowedVersion(String appVer) {
        if (appVer == null || appVer.equals("")) {
            return true;
        }

        // Matching is on exact text: appver "12,13" with version code 13 passes, while "12, 13"
        // fails because that piece is " 13".
        String currentVer = DeviceUtil.getVersionCode() + "";
        String[] appVerSplits = appVer.split(",");
        for (int i = 0; i < appVerSplits.length; i++) {
            if (appVerSplits[i].equals(currentVer)) {
                return true;
            }
        }

        return false;
    }


    private void launchIntentUri(String type, String str) {
        Intent intent = new Intent();
        // Only a link beginning with #Intent is parsed; any other link is ignored, and a parse or
        // send error is printed and dropped.
        if (str.indexOf("#Intent") == 0) {
            try {
                intent = Intent.parseUri(str, 0);
                if (type.equals("activity")) {
                    PendingIntent.getActivity(mContext, requestCode, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT).send();
                } else if (type.equals("broadcast")) {
                    PendingIntent.getBroadcast(mContext, requestCode, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT).send();
                } else if (type.equals("service")) {
                    PendingIntent.getService(mContext, requestCode, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT).send();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }

    /**
     * The chat notification as the setting gchat_alarm asks: "3" none, "2" one without sound and
     * vibration, else one with both.
     */
    private void notifyGchatByAlarm(String gchatAlarm, int idx, Intent intent, int icon, String title, String msg,
                                    Bitmap iconBitmap, Bitmap mainBitmap) {
        if (!gchatAlarm.equals("3")) {
            // The same flag drives both vibration and sound, so a chat notification either alerts
            // fully or not at all.
            boolean alert = !gchatAlarm.equals("2");
            notifyGchat(idx, intent, icon, title, msg, iconBitmap, mainBitmap, alert, alert);
        }
    }

    public void notifyGchat(int notiIdx, Intent mIntent, int smallIcon,
                            String title, String text, Bitmap iconBitmap, Bitmap mainBitmap, boolean sndVibrate,
                            boolean sndSound) {

        // Request code notiIdx with FLAG_CANCEL_CURRENT ties the PendingIntent to the notification
        // id, replacing one posted earlier under the same id.
        PendingIntent contentIntent = PendingIntent.getActivity(
                this, notiIdx, mIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationCompat.Builder builder = buildNotification(this,
                smallIcon, title, text, contentIntent, iconBitmap,
                mainBitmap, sndVibrate, sndSound);

        NotificationManager notiManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notiManager.notify(notiIdx, builder.build());
    }

    /**
     * Builds an auto-cancelling notification with title as its heading and text as its body.
     * Vibration is added through the defaults and sound through the default notification ringtone,
     * each only when its flag is set.
     */
    public static NotificationCompat.Builder buildNotification(Context context, int smallIcon,
                                                               CharSequence title, String text, PendingIntent contentIntent,
                                                               Bitmap iconBitmap, Bitmap mainBitmap, boolean sndVibrate, boolean sndSound) {
        NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
        style.setBigContentTitle(title);
        style.setSummaryText(text);
        style.bigPicture(mainBitmap);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentIntent(contentIntent);
        builder.setContentText(text);
        builder.setContentTitle(title);
        builder.setAutoCancel(true);
        builder.setSmallIcon(smallIcon);
        builder.setWhen(System.currentTimeMillis());
        // The ticker joins title and text with a CR LF pair.
        builder.setTicker(title + "\r\n" + text);
        builder.setLargeIcon(iconBitmap);

        if (sndVibrate)
            builder.setDefaults(Notification.DEFAULT_VIBRATE);
        if (sndSound) {
            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        }

        // The expanded picture style is used only when a picture was loaded; otherwise the
        // standard layout shows just title and text.
        if (mainBitmap != null) builder.setStyle(style);
        return builder;
    }

}
