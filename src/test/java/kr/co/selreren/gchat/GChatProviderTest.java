/*
 * Inserts message rows through GChatProvider and reads the unread counts per room from
 * msgRoomReadUri, then checks that marking a room read clears its count.
 */
package kr.co.selreren.gchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GChatProviderTest {

    /**
     * Builds an unread message row (state 1) for one room. Its text is "hello " followed by msgId.
     */
    private static ContentValues message(String roomId, int msgId, String uid) {
        ContentValues v = new ContentValues();
        v.put("room_id", roomId);
        v.put("msg_id", msgId);
        v.put("msg_type", "M");
        v.put("msg_uid", uid);
        v.put("msg", "hello " + msgId);
        v.put("msg_state", 1);
        return v;
    }

    @Test
    public void unreadCountsPerRoomDropAfterTheRoomIsRead() {
        ChatTests.freshDatabase();
        // Registers the provider under its authority, so the resolver calls below reach it.
        Robolectric.setupContentProvider(GChatProvider.class, "ytd_v15.gchat");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        resolver.insert(Uri.withAppendedPath(GChatProvider.msgUri, "1"), message("7", 1, "u1"));
        resolver.insert(Uri.withAppendedPath(GChatProvider.msgUri, "2"), message("7", 2, "u1"));
        // The third row's uid is "0". Three rows are inserted, yet cnt reads 2, so rows from uid
        // "0" are not counted.
        resolver.insert(Uri.withAppendedPath(GChatProvider.msgUri, "3"), message("7", 3, "0"));

        try (Cursor c = resolver.query(GChatProvider.msgRoomReadUri, null, null, null, null)) {
            c.moveToFirst();
            assertEquals(7, c.getInt(c.getColumnIndex("room_id")));
            assertEquals(2, c.getInt(c.getColumnIndex("cnt")));
        }
        // Updating the room's Uri with empty values marks the whole room read.
        resolver.update(Uri.withAppendedPath(GChatProvider.msgRoomUri, "7"), new ContentValues(), null, null);
        try (Cursor c = resolver.query(GChatProvider.msgRoomReadUri, null, null, null, null)) {
            // Once the room is read, no row is left: a room with no unread messages has no count
            // row at all.
            assertFalse(c.moveToFirst());
        }
    }
}
