/*
 * Runs gchat work in the background on one HandlerThread: each start intent is queued to
 * ServiceHandler, which stores a received message, upserts a user, or sends a chat message,
 * depending on the action. Sending first writes the message locally with state "0" under a
 * generated id, then posts it to the GCHAT_MSG_SEND endpoint. responseListener later rewrites that
 * row to state "1" on success or "4" on failure. On a server error it also adds a system message
 * containing the server's error text. All storage goes through GChatProvider URIs, so the
 * provider's change notifications reach any UI watching them.
 */
package kr.co.selreren.gchat;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;

import java.util.Date;
import java.util.Random;

import kr.co.selreren.app.ApiRequestFactory;
import kr.co.selreren.app.AppLog;
import kr.co.selreren.net.HttpDataRequest;
import kr.co.selreren.net.HttpRequest;
import kr.co.selreren.net.JsonNet;
import kr.co.selreren.util.DateUtil;
import kr.co.selreren.vo.KeyVo;

public class GChatService extends Service {
    public static final String actionMsgReceived = "act_GCHAT_MSG_RECEIVED";
    public static final String actionMsgSend = "act_GCHAT_MSG_SNED";
    public static final String actionUser = "act_GCHAT_USER";

    public static boolean roomOpen = false;

    public static String openRoomId = "";

    private Looper looper;
    private ServiceHandler handler;

    private IBinder binder = new LocalBinder();

    /**
     * Created in onCreate with responseListener, which receives the results of requests sent in
     * sendChat.
     */
    protected HttpDataRequest httpRequest;

    public long createdTime = 0;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Every bind returns the same LocalBinder; in-process clients call getService on it to
        // reach this instance.
        return binder;
    }


    @Override
    public void onCreate() {
        super.onCreate();

        // Database inserts and request setup run off the main thread, one intent at a time in the
        // order they arrive.
        HandlerThread thread = new HandlerThread("MessageService");
        thread.start();

        looper = thread.getLooper();
        handler = new ServiceHandler(looper);

        httpRequest = new HttpDataRequest(this, responseListener);

        createdTime = System.currentTimeMillis();
    }

    @Override
    public void onDestroy() {
        // Quitting the looper stops the thread, and any queued intents not yet handled are
        // dropped.
        looper.quit();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLog.log("GChatService", "호출!!!!!!!!!!!!!!!!");
        // A START_STICKY service restarted by the system can receive a null intent. It is logged,
        // and nothing is queued.
        if (intent == null) {
            AppLog.log("GChatService", "intent 널!");
        }
        else {
            AppLog.log(intent.toUri(0));

            Message msg = handler.obtainMessage();
            msg.arg1 = startId;
            msg.obj = intent;

            handler.sendMessage(msg);
        }

        return START_STICKY;
    }

    public class LocalBinder extends Binder {
        public GChatService getService() {
            return GChatService.this;
        }
    }


    HttpDataRequest.RequestListener responseListener = new HttpDataRequest.RequestListener() {
        @Override
        public void state(String state) {

        }

        @Override
        public void response(HttpRequest response) {
            AppLog.log(response);

            // Only responses to the send endpoint are handled. The request's "mode" parameter then
            // selects the text or image branch.
            String url = response.getPath();
            if (url.equals(ApiRequestFactory.Endpoint.GCHAT_MSG_SEND.toString())) {
                String mode = response.getParam("mode");


                ContentValues colValues = new ContentValues();

                if (mode.equals("chat_send")) {
                    // An empty body counts as failure: the local row, found by the gc_msgid sent
                    // with the request, is marked state "4".
                    if (response.getResponse().equals("")) {
                        String tempId = response.getParam("gc_msgid");

                        //실패
                        colValues.put("msg_state", "4");
                        Uri updateUri = Uri.withAppendedPath(GChatProvider.msgUri, tempId);
                        getContentResolver().update(updateUri, colValues, null, null);
                    } else {
                        JsonNet json = new JsonNet(response.getResponse());

                        String errYn = json.getValue("err");
                        // A server "err" of "Y" marks the row failed and adds the server's err_msg
                        // to the same room as a system message.
                        if (errYn.equals("Y")) {
                            String errMsg = json.getValue("err_msg");

                            //실패
                            String tempId = response.getParam("gc_msgid");

                            String roomId = response.getParam("gc_room_id");

                            colValues.put("msg_state", "4");

                            Uri updateUri = Uri.withAppendedPath(GChatProvider.msgUri, tempId);
                            getContentResolver().update(updateUri, colValues, null, null);

                            insertSystemMessage(roomId, errMsg);
                        } else {
                            // On success, the row is found by the gc_msgid in the server reply,
                            // and its state and server index are stored.
                            String msgId = json.getValue("gc_msgid");
                            String msgIdx = json.getValue("gc_idx");

                            //성공
                            colValues.put("msg_state", "1");
                            colValues.put("msg_idx", msgIdx);

                            Uri updateUri = Uri.withAppendedPath(GChatProvider.msgUri, msgId);
                            getContentResolver().update(updateUri, colValues, null, null);
                        }
                    }
                }
                else if (mode.equals("chat_img")) {
                    // For images, failure also replaces the placeholder text written in sendChat
                    // with failure text.
                    if (response.getResponse().equals("")) {
                        String tempId = response.getParam("gc_msgid");

                        //실패
                        colValues.put("msg", "(이미지 전송실패)");
                        colValues.put("msg_state", "4");
                        Uri updateUri = Uri.withAppendedPath(GChatProvider.msgUri, tempId);
                        getContentResolver().update(updateUri, colValues, null, null);
                    } else {
                        JsonNet json = new JsonNet(response.getResponse());

                        String errYn = json.getValue("err");
                        if (errYn.equals("Y")) {
                            //실패
                            String errMsgId = response.getParam("gc_msgid");
                            String errRoomId = response.getParam("gc_room_id");
                            String errMsg = json.getValue("err_msg");
                            colValues.put("msg", "(이미지 전송실패)");
                            colValues.put("msg_state", "4");

                            Uri updateUri = Uri.withAppendedPath(GChatProvider.msgUri, errMsgId);
                            getContentResolver().update(updateUri, colValues, null, null);

                            insertSystemMessage(errRoomId, errMsg);
                        } else {
                            //성공
                            String msgId = json.getValue("gc_msgid");
                            colValues.put("msg_state", "1");

                            // On success, the server's gc_msg replaces the placeholder text.
                            String msg = json.getValue("gc_msg");
                            String msgIdx = json.getValue("gc_idx");

                            colValues.put("msg", msg);
                            colValues.put("msg_idx", msgIdx);

                            Uri updateUri = Uri.withAppendedPath(GChatProvider.msgUri, msgId);
                            getContentResolver().update(updateUri, colValues, null, null);
                        }
                    }

                }
            }
        }
    };

    /**
     * Other fields default to "" when missing. mb_id must be digits so the provider's user/#
     * pattern matches.
     */
    private void insertUser(Intent intent) {
        Bundle bundle = intent.getExtras();

        String mbId = bundle.getString("mb_id", "");

        String mbNick = bundle.getString("mb_nick", "");
        String mbGender = bundle.getString("mb_gender", "");
        String mbPhoto = bundle.getString("mb_photo", "");

        ContentValues colValues = new ContentValues();
        colValues.put("mb_nick", mbNick);
        colValues.put("mb_gender", mbGender);
        colValues.put("mb_photo", mbPhoto);

        Uri userUri = Uri.withAppendedPath(GChatProvider.userUri, mbId);
        getContentResolver().insert(userUri, colValues);
    }

    /**
     * Received messages are stored as state "1"; every other field comes from the extras and
     * defaults to "".
     */
    private void insertReceivedMsg(Intent intent) {
        Bundle bundle = intent.getExtras();

        String roomId = bundle.getString("room_id", "");
        String msgId = bundle.getString("msg_id", "");
        String msgType = bundle.getString("msg_type", "");
        String msgMbId = bundle.getString("msg_uid", "");
        String msg = bundle.getString("msg", "");
        String msgDate = bundle.getString("msg_date", "");
        String msgState = "1"; //성공
        String msgIdx = bundle.getString("msg_idx", "");

        insertMessage(roomId, msgId, msgType, msgMbId, msg, msgState, msgIdx, msgDate);
    }

    /**
     * Inserted at msg/<msgId>, so msgId must be digits to match the provider's msg/# pattern; ids
     * from newMessageId always are.
     */
    private void insertMessage(String roomId, String msgId, String msgType, String msgMbId, String msg, String msgState, String msgIdx, String msgDate) {

        ContentValues colValues = new ContentValues();
        colValues.put("room_id", roomId);
        colValues.put("msg_id", msgId);
        colValues.put("msg_type", msgType);
        colValues.put("msg_uid", msgMbId);
        colValues.put("msg", msg);
        colValues.put("msg_state", msgState);
        colValues.put("msg_idx", msgIdx);
        colValues.put("msg_date", msgDate);

        Uri uri = Uri.withAppendedPath(GChatProvider.msgUri, msgId);
        getContentResolver().insert(uri, colValues);
    }

    /**
     * Local-only notice: type "S", sender "-1", index "0", stamped now, under a freshly generated
     * id.
     */
    private void insertSystemMessage(String roomId, String msg) {
        String msgId = newMessageId();
        String msgType = "S";
        String msgMbId = "-1";
        String msgState = "1";
        String msgIdx = "0";
        String msgDate = DateUtil.yyyymmddhhmmss_1.now();

        ContentValues colValues = new ContentValues();
        colValues.put("room_id", roomId);
        colValues.put("msg_id", msgId);
        colValues.put("msg_type", msgType);
        colValues.put("msg_uid", msgMbId);
        colValues.put("msg", msg);
        colValues.put("msg_state", msgState);
        colValues.put("msg_idx", msgIdx);
        colValues.put("msg_date", msgDate);

        Uri uri = Uri.withAppendedPath(GChatProvider.msgUri, msgId);
        getContentResolver().insert(uri, colValues);
    }

    /**
     * The generated msgId is sent as gc_msgid and is also the local row id, which is how the
     * response finds the row again.
     */
    private void sendChat(Intent intent) {
        Bundle bundle = intent.getExtras();
        String mode = bundle.getString("mode", "");
        String gcType = bundle.getString("gc_type", "");
        String roomId = bundle.getString("gc_room_id", "");
        String msg = bundle.getString("gc_msg", "");
        String msgDate = DateUtil.yyyymmddhhmmss_1.now();
        String msgId = newMessageId();

        HttpRequest request = null;

        if (mode.equals("chat_send")) {
            request = ApiRequestFactory.getInstance().gchatMsgSendRequestWithKeys
                    (KeyVo.vo("mode", mode), KeyVo.vo("gc_type", gcType), KeyVo.vo("gc_room_id", roomId), KeyVo.vo("gc_msg", msg), KeyVo.vo("gc_msgid", msgId));

            // Pending row: type "M", sender "0", state "0", index "0". It is written before the
            // request is sent, so the row already exists when the response updates it.
            insertMessage(roomId, msgId, "M", "0", msg, "0", "0", msgDate);
        }
        else if (mode.equals("chat_img")) {
            request = ApiRequestFactory.getInstance().gchatMsgSendRequestWithKeys
                    (KeyVo.vo("mode", mode), KeyVo.vo("gc_type", gcType), KeyVo.vo("gc_room_id", roomId), KeyVo.vo("gc_msg", ""), KeyVo.vo("gc_msgid", msgId));

            String filePath = bundle.getString("gc_img", "");

            // A local placeholder row is written only when a file path is given.
            if (!filePath.equals("")) {
                request.addBodyParam("gc_img", filePath, true);
                insertMessage(roomId, msgId, "M", "0", "(이미지)", "0", "0", msgDate);
            }
        }

        // Any other mode builds no request and writes nothing.
        if (request != null) {
            httpRequest.sendRequestWithState(false, request);
        }
    }

    /**
     * Current time in milliseconds followed by a two-digit draw from 00 to 99, e.g. 5000 ms and 7
     * give "500007".
     */
    private String newMessageId() {
        return String.valueOf((new Date()).getTime()) + String.format("%02d", new Random().nextInt(100));
    }


    /**
     * Runs on the HandlerThread's looper and handles queued start intents in order.
     */
    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Intent intent = (Intent)msg.obj;

            String action = intent.getAction();

            // Actions other than these three are ignored.
            if(action.equals(actionMsgReceived)) {
                insertReceivedMsg(intent);
            }
            else if(action.equals(actionUser)) {
                insertUser(intent);
            }
            else if (action.equals(actionMsgSend)) {
                sendChat(intent);
            }
        }
    }
}
