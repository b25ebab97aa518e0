/*
 * Starts GChatService directly with send intents and checks the rows it writes to the provider. A
 * text row is stored with state "0" while sending and becomes "1" once the server accepts it. If
 * the server rejects it, the row becomes "4" and a system row carrying the server's error follows
 * it. Images are uploaded, and the stored row then points to the server's copy of the image.
 */
package kr.co.selreren.gchat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import kr.co.selreren.util.Prefs;
import stubserver.Await;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GChatServiceTest {
    private ContentResolver resolver;

    @Before
    public void setUp() {
        StubServer.start();
        Prefs.init(RuntimeEnvironment.getApplication());
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ChatTests.freshDatabase();
    }

    /**
     * The mode extra chooses between a text and an image send, and extraKey names the extra that
     * carries the payload. The service is created and given one start command with flags 0 and
     * start id 1.
     */
    private static void send(String mode, String roomId, String extraKey, String extraValue) {
        Intent i = new Intent(GChatService.actionMsgSend, null, RuntimeEnvironment.getApplication(), GChatService.class)
                .putExtra("mode", mode).putExtra("gc_type", "G").putExtra("gc_room_id", roomId).putExtra(extraKey, extraValue);
        Robolectric.buildService(GChatService.class, i).create().startCommand(0, 1);
    }

    /** The (msg_state, msg) of each row of the room, oldest first. */
    private List<String> rows(String roomId) {
        List<String> rows = new ArrayList<>();
        try (Cursor c = resolver.query(Uri.withAppendedPath(GChatProvider.msgRoomUri, roomId), null, null, null, null)) {
            while (c.moveToNext()) {
                rows.add(c.getString(c.getColumnIndex("msg_state")) + " " + c.getString(c.getColumnIndex("msg")));
            }
        }
        return rows;
    }

    @Test
    public void aTextIsStoredAsSendingThenSentOrFailedWithTheServersErrorAsASystemRow() {
        List<String> seen = new ArrayList<>();
        // Descendants are observed too, so changes to per-room Uris under msgUri also record a
        // snapshot of room 2.
        resolver.registerContentObserver(GChatProvider.msgUri, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                seen.add(String.join("|", rows("2")));
            }
        });
        send("chat_send", "2", "gc_msg", "안녕하세요");
        Await.until(() -> rows("2").equals(List.of("1 안녕하세요")));
        // The first change already holds the row in state "0", so it is stored as sending before
        // the server has answered.
        assertEquals("0 안녕하세요", seen.get(0));

        // Room "999" is one the server refuses, as the error row below shows.
        send("chat_send", "999", "gc_msg", "|icon_file:///android_asset/emoticons/say_05.png|");
        Await.until(() -> rows("999").size() == 2);
        // The failed message comes first with state "4". The server's error follows it as a row
        // with state "1".
        assertEquals(List.of("4 |icon_file:///android_asset/emoticons/say_05.png|", "1 존재하지 않는 방입니다."), rows("999"));
        try (Cursor c = resolver.query(Uri.withAppendedPath(GChatProvider.msgRoomUri, "999"), null, null, null, null)) {
            // The last row is the error row: its msg_type is "S" and its msg_uid is "-1".
            c.moveToLast();
            assertEquals("S", c.getString(c.getColumnIndex("msg_type")));
            assertEquals("-1", c.getString(c.getColumnIndex("msg_uid")));
        }
    }

    @Test
    public void aGalleryImageIsUploadedAndTheRowShowsTheStoredImage() throws Exception {
        File photo = File.createTempFile("photo", ".png");
        // Only a PNG-like header followed by a few bytes; the test checks that the bytes come back
        // unchanged, not that the image can be decoded.
        byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3, 4, 5};
        Files.write(photo.toPath(), bytes);

        send("chat_img", "2", "gc_img", photo.getPath());
        Await.until(() -> rows("2").size() == 1 && rows("2").get(0).startsWith("1 "));
        // substring(2) removes the "1 " prefix that rows() adds, leaving the stored message.
        String msg = rows("2").get(0).substring(2);
        String url = EmoticonTags.extractImageName(msg);
        assertTrue(msg, url.startsWith(System.getProperty("stub.server")));
        // Downloading the stored URL returns exactly the uploaded bytes.
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }

        send("chat_img", "999", "gc_img", photo.getPath());
        Await.until(() -> rows("999").size() == 2);
        // A failed image gets a fixed text with state "4". It is the first of the two rows, and
        // the error row follows it.
        assertEquals("4 (이미지 전송실패)", rows("999").get(0));
    }
}
