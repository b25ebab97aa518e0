/*
 * Exposes the gchat message and user data held by GchatDatabase through content URIs under one
 * authority, which a static UriMatcher maps to integer codes. Each write calls one database helper
 * method and then notifies observers. Message inserts notify both the general message URI and the
 * room URI, deletes notify the room URI, and updates notify the message URI, so cursors watching
 * those URIs are told to reload. Reads go through fixed helper queries for room messages, the
 * latest message, one room's latest message, and unread counts per room. An unmatched URI gives a
 * null cursor from query, or -1 from update and delete.
 */
package kr.co.selreren.gchat;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.Nullable;

import kr.co.selreren.app.AppLog;

public class GChatProvider extends ContentProvider {
    private GchatDatabase dbHelper;

    /**
     * Every matcher pattern and public URI below is built from this authority.
     */
    static String authority = "ytd_v15.gchat";

    //UriMatcher 설정
    private static final int matchMsg = 1;
    private static final int matchUser = 2;
    private static final int matchMsgId = 3;
    private static final int matchUserId = 4;
    private static final int matchRoomMsg = 5;
    private static final int matchRoomUser = 6;
    private static final int matchLastMsg = 7;
    private static final int matchRoomCount = 8;
    private static final int matchRoomRead = 9;
    private static final int matchRoomReadId = 10;


    /**
     * "#" matches one numeric segment, so ids and room ids must be digits. For example,
     * msg/room/42 gives matchRoomMsg, while msg/room/abc matches nothing. Literal segments such as
     * "last" and "read" are not numeric, so they do not clash with the "#" patterns.
     */
    public static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Base URIs to which callers append ids with Uri.withAppendedPath; msgRoomUri, for instance,
     * matches only once a room id is appended.
     */
    public static final Uri msgUri;
    public static final Uri userUri;
    public static final Uri msgRoomUri;
    public static final Uri userRoomUri;
    public static final Uri msgLastUri;
    public static final Uri msgRoomCountUri;
    public static final Uri msgRoomReadUri;



    static{
        uriMatcher.addURI(authority, "msg", matchMsg);
        uriMatcher.addURI(authority, "user", matchUser);
        uriMatcher.addURI(authority, "msg/#", matchMsgId);
        uriMatcher.addURI(authority, "user/#", matchUserId);
        uriMatcher.addURI(authority, "msg/room/#", matchRoomMsg);
        uriMatcher.addURI(authority, "user/room/#", matchRoomUser);
        uriMatcher.addURI(authority, "msg/last", matchLastMsg);
        uriMatcher.addURI(authority, "msg/room/count/#", matchRoomCount);
        uriMatcher.addURI(authority, "msg/room/read", matchRoomRead);
        uriMatcher.addURI(authority, "msg/room/read/#", matchRoomReadId);

        msgUri = Uri.parse("content://" + authority + "/msg");
        userUri = Uri.parse("content://" + authority + "/user");
        msgRoomUri = Uri.parse("content://" + authority + "/msg/room");
        userRoomUri = Uri.parse("content://" + authority + "/user/room");
        msgLastUri = Uri.parse("content://" + authority + "/msg/last");
        msgRoomCountUri = Uri.parse("content://" + authority + "/msg/room/count");
        msgRoomReadUri = Uri.parse("content://" + authority + "/msg/room/read");
    }

    @Override
    public boolean onCreate() {
        // Returning true reports that the provider loaded.
        dbHelper = GchatDatabase.getInstance(this.getContext());
        return true;
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri insertUri = null;
        long id = -1;

        switch (uriMatcher.match(uri)) {
            // For messages, the row comes entirely from values; the room_id in values chooses the
            // room URI to notify.
            case matchMsgId:
                AppLog.log("GChatProvider", "msg insert!!");
                id = dbHelper.insertMessage(values);

                getContext().getContentResolver().notifyChange(msgUri, null);

                String roomId = (String)values.get("room_id");
                getContext().getContentResolver().notifyChange(Uri.withAppendedPath(msgRoomUri, roomId), null);

                break;
            case matchUserId:
                AppLog.log("GChatProvider", "user insert!!" + uri.getPath());
                // For users, the trailing member id is passed to upsertUser together with the
                // values.
                String mbId = uri.getLastPathSegment();

                id = dbHelper.upsertUser(mbId, values);
                getContext().getContentResolver().notifyChange(userUri, null);

                break;
            default:
                break;
        }

        // Appends the returned row id to the request URI, e.g. msg/123 with id 7 gives msg/123/7.
        // An unmatched URI gets -1 appended.
        insertUri = Uri.withAppendedPath(uri, Long.toString(id));
        return insertUri;
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;

        // projection, selection and sortOrder are ignored; each matched path runs a fixed helper
        // query. Any other code, including matchRoomReadId, returns null.
        switch (uriMatcher.match(uri)) {
            case matchRoomMsg:
                String roomId = uri.getLastPathSegment();
                cursor = dbHelper.getMessagesByRoom(roomId);
                break;
            case matchLastMsg:
                cursor = dbHelper.getLatestMessage();
                break;
            case matchRoomCount:
                // Returns what getLatestMessageByRoom gives for the room id at the end of the
                // path.
                cursor = dbHelper.getLatestMessageByRoom(uri.getLastPathSegment());
                break;
            case matchRoomRead:
                // Unread counts across all rooms, with no room id in the path.
                cursor = dbHelper.getUnreadCountsByRoom();
                break;
            default:
                break;
        }

        return cursor;
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // -1 marks an unmatched URI, so it can be told apart from a count of zero.
        int deleteCount = -1;

        switch (uriMatcher.match(uri)) {
            case matchRoomMsg:
                String roomId = uri.getLastPathSegment();
                deleteCount = dbHelper.deleteMessagesByRoom(roomId);

                // Only the room URI is notified here, not msgUri.
                getContext().getContentResolver().notifyChange(Uri.withAppendedPath(msgRoomUri, roomId), null);

                break;
            default:
                break;
        }


        return deleteCount;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        AppLog.log("update uri:::" + uri.getPath());

        int updateCount = -1;

        switch (uriMatcher.match(uri)) {
            case matchMsgId:
                String msgId = uri.getLastPathSegment();
                // The service uses this path to change a sent message's state, located by its
                // message id.
                updateCount = dbHelper.updateMessage(msgId, values);
                getContext().getContentResolver().notifyChange(msgUri, null);
                break;
            case matchRoomMsg:
                String roomId = uri.getLastPathSegment();
                // values are ignored on this path; every message in the room is passed to
                // markMessagesAsRead.
                updateCount = dbHelper.markMessagesAsRead(roomId);
                getContext().getContentResolver().notifyChange(msgUri, null);
                break;
            default:
                break;
        }

        return updateCount;
    }
}
