/*
 * Base activity that gives its subclasses a shared HTTP requester, optional ads and handling of
 * incoming chat requests. On creation it records the time and the launching intent's URI and
 * builds the requester. The requester's listener hands chat-send responses to logGchatResponse and
 * every other response to onResponse, a hook subclasses override. From onStart to onStop the
 * activity observes EventNotifier, and update() turns chat events into messages on messageHandler,
 * which shows the accept/ban/reject dialog or the open-chat dialog. The user's choice goes back to
 * the server through sendChatResponse, and accepting or confirming opens GChatActivity with the
 * room named in the event's Bundle.
 */
package kr.co.selreren.app;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;

import java.util.Observable;
import java.util.Observer;

import kr.branotor.cc3mom.R;
import kr.co.selreren.activity.MhBaseActivity;
import kr.co.selreren.ads.AdManager;
import kr.co.selreren.gchat.GChatActivity;
import kr.co.selreren.listener.DialogActionListener;
import kr.co.selreren.net.HttpDataRequest;
import kr.co.selreren.net.HttpRequest;
import kr.co.selreren.util.DateUtil;
import kr.co.selreren.vo.KeyVo;

public class AppActivity extends MhBaseActivity implements Observer {
    /**
     * Message codes dispatched by messageHandler. The push service passes the two chat codes to
     * ChatEventType.obtain, and update() copies the event's what into the message, so these values
     * must stay in step with what that service sends.
     */
    public static final int MSG_REFRESH = 501;
    public static final int MSG_GCHAT_ACCEPT = 701;
    public static final int MSG_GCHAT_OK = 702;
    protected HttpDataRequest httpRequest;
    protected AdManager adManager;
    private long createdTime = 0L;
    private long destroyedTime = 0L;
    private String createdAt = "";
    private String destroyedAt = "";
    private String intentUri = "";

    String adPosition = "front";


    /**
     * One listener serves every request sent through httpRequest; state updates are ignored here.
     */
    HttpDataRequest.RequestListener requestListener = new HttpDataRequest.RequestListener() {
        @Override
        public void state(String state) {
        }

        @Override
        public void response(HttpRequest request) {
            // Routing is by request path only: replies to the chat-send endpoint, including those
            // from sendChatResponse, never reach onResponse, so a subclass cannot see them there.
            if (request.getPath().equals(ApiRequestFactory.Endpoint.GCHAT_MSG_SEND.toString())) {
                logGchatResponse(request);

            } else {
                onResponse(request);
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createdTime = System.currentTimeMillis();
        createdAt = DateUtil.yyyymmddhhmmss.now();
        // Kept so logActivityName can print how this screen was launched; toUri(0) gives the
        // intent's URI form, extras included.
        intentUri = getIntent().toUri(0);
        AppLog.log(intentUri);
        // Built here, so a subclass may send requests only after calling super.onCreate.
        httpRequest = new HttpDataRequest(activity, requestListener);
        ActivityLogger.countActivity();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        destroyedTime = System.currentTimeMillis();
        // Null when loadAd was never called; otherwise the manager's ads are released before the
        // activity goes.
        if (adManager != null) {
            adManager.destroyAll();
        }
        destroyedAt = DateUtil.yyyymmddhhmmss.now();
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only while started and removed again in onStop, so a stopped activity
        // receives no chat events.
        EventNotifier.getInstance().addObserver(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventNotifier.getInstance().deleteObserver(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Created on the thread that builds the activity, the main thread, so dialogs raised from
     * update() are shown there whatever thread fired the event. For the two chat codes, obj must
     * be the push's Bundle.
     */
    protected final Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH:
                    onRefresh();
                    break;

                case MSG_GCHAT_ACCEPT:
                    showChatRequestDialog((Bundle) msg.obj);
                    break;

                case MSG_GCHAT_OK:
                    showGchatDialog((Bundle) msg.obj);
                    break;
            }
        }
    };


    public static boolean isAppRunning(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getRunningTasks(1);
        return false;
    }


    protected void loadAd(String position, ViewGroup adContainer) {
        // A screen that loads again (a new tab) tears the previous manager down first, so its
        // retries and ads do not outlive it, and empties the container of its banner, so the new
        // manager's banner can load there.
        if (adManager != null) {
            adManager.destroyAll();
            adContainer.removeAllViews();
        }
        // The front ad is always requested with the key "front", whatever position was passed;
        // position reaches only the constructor.
        adManager = new AdManager(this, position);
        adManager.setAdContainer(adContainer);
        adManager.showFrontAd("front");
        adManager.loadConfig();
    }

    protected void handleExit() {
        if(adManager != null){
            // With a manager whose state is above 2, exit shows the "end" ad instead of finishing
            // here; at a lower state, or with no manager, the activity finishes at once.
            if(adManager.getAdState() > 2){
                adManager.showFrontAd("end");
            }else{
                finish();
            }
        }else{
            finish();
        }

    }

    protected void logActivityName() {
        AppLog.log(intentUri);
        AppLog.log("acti_name::" + getClass().getSimpleName());
    }

    protected void onResponse(HttpRequest request) {

    }

    protected void onRefresh() {

    }

    /**
     * Three-button dialog for an incoming chat request. The Bundle must hold msg, gc_msg and
     * gc_uid, plus gc_type and gc_room_id for acceptance. Positive accepts, negative rejects and
     * neutral bans, and each choice sends its mode to the server.
     */
    protected void showChatRequestDialog(final Bundle bundle) {
        String gcMsg = bundle.getString("gc_msg");
        String title = "채팅요청";
        String msg = bundle.getString("msg") + "\n" + gcMsg;
        getDialog(title, msg, "수락", "차단", "거부", new DialogActionListener() {
            @Override
            public void action(DialogInterface dialog, String which, String which2) {
                if (which.equals("positive")) {
                    toast("수락하였습니다.");
                    sendChatResponse("chat_indi_accept", bundle);
                } else if (which.equals("negative")) {
                    toast("거부하였습니다.");
                    sendChatResponse("chat_indi_reject", bundle);
                } else if (which.equals("neutral")) {
                    toast("차단하였습니다.");
                    sendChatResponse("chat_indi_ban", bundle);
                }
            }
        }).show();
    }

    protected void sendChatResponse(String mode, Bundle bundle) {
        HttpRequest request = ApiRequestFactory.getInstance().gchatMsgSendRequestWithKeys(
                KeyVo.vo("mode", mode),
                KeyVo.vo("request_mb", bundle.getString("gc_uid")));
        // The reply comes back through requestListener and, being for the chat-send endpoint, goes
        // only to logGchatResponse.
        httpRequest.sendRequestWithState(false, request);
        // Only acceptance opens the room; rejection and ban just inform the server.
        if (mode.equals("chat_indi_accept")) {
            String gcType = bundle.getString("gc_type");
            String gcRoomId = bundle.getString("gc_room_id");
            Intent intent = new Intent(activity, GChatActivity.class);
            intent.putExtra("gc_type", gcType);
            intent.putExtra("gc_room_id", gcRoomId);
            startActivity(intent);
        }
    }

    protected void showGchatDialog(Bundle bundle) {
        String msg = bundle.getString("msg");
        final String gcType = bundle.getString("gc_type");
        final String roomId = bundle.getString("gc_room_id");

        getDialog(null, msg, getString(R.string.str_yes), null, getString(R.string.str_no), new DialogActionListener() {
            @Override
            public void action(DialogInterface dialog, String which, String which2) {
                if (which.equals("positive")) {
                    Intent intent = new Intent(activity, GChatActivity.class);
                    intent.putExtra("gc_room_id", roomId);
                    intent.putExtra("gc_type", gcType);
                    startActivity(intent);
                } else if (which.equals("negative")) {

                }
                // Runs after either button, so this activity closes whether or not the chat room
                // was opened.
                finish();
            }
        }).show();

    }

    protected void logGchatResponse(HttpRequest request) {
        if (request.getPath().equals(ApiRequestFactory.Endpoint.GCHAT_MSG_SEND.toString())) {
            AppLog.log(request);
        }

    }

    @Override
    public void update(Observable observable, Object data) {
        AppLog.log(data);

        if (data instanceof EventNotifier.ChatEventType) {
            EventNotifier.ChatEventType type = (EventNotifier.ChatEventType) data;
            AppLog.log("type::::" + type.toString());
            switch (type) {
                case GCHAT_ACCEPT:
                    Message msg = messageHandler.obtainMessage(MSG_GCHAT_ACCEPT);
                    msg.what = type.what;
                    msg.obj = type.obj;
                    messageHandler.sendMessage(msg);
                    break;

                case GCHAT_OK:
                    msg = messageHandler.obtainMessage(MSG_GCHAT_OK);
                    msg.what = type.what;
                    msg.obj = type.obj;
                    messageHandler.sendMessage(msg);
                    break;
            }
        } else {
            AppLog.log("머지1!");
        }

    }
}
