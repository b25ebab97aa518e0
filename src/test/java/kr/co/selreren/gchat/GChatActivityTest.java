/*
 * Drives the chat room screen under Robolectric against the local StubServer. It covers loading
 * history, marking a room read, sending text, emoticons and gallery images, showing a pushed
 * message, the emoticon picker's behaviour around the soft keyboard, and deleting or leaving a
 * room. Each test starts from a reset chat database and a new device id, then builds the room
 * through open(). Checks read two things: the texts the RecyclerView binds, through shown(), and
 * the provider's msg_state for a message, through state(). Each wait uses Await.until, which polls
 * while ChatTests.runServices lets the services the room started do their work.
 */
package kr.co.selreren.gchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

import kr.branotor.cc3mom.R;
import kr.co.selreren.app.ImageViewerActivity;
import kr.co.selreren.gcm.GCMReceiver;
import kr.co.selreren.util.Prefs;
import stubserver.Await;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GChatActivityTest {
    private ContentResolver resolver;
    /**
     * The activity built by the latest open() call; it stays null until a test calls open.
     */
    private GChatActivity room;

    @Before
    public void setUp() {
        StubServer.start();
        // The database is reset before the device id is written, so rows from one test never reach
        // the next one's queries.
        ChatTests.freshDatabase();
        // Each test is a new device, so a new member of the stand-in server's rooms.
        Prefs.put("did", UUID.randomUUID().toString());
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    /**
     * Message changes for roomId are routed before the activity is built, so any provider change
     * made while the room is set up can reach it.
     */
    private void open(String type, String roomId) {
        ChatTests.passMessageChangesTo(roomId);
        // setup() takes the activity through create, start and resume, so the room has read the
        // gc_type and gc_room_id extras before open returns.
        room = Robolectric.buildActivity(GChatActivity.class,
                new Intent().putExtra("gc_type", type).putExtra("gc_room_id", roomId)).setup().get();
    }

    /** The texts of the room's rows, each bound as the list binds it. */
    private List<String> shown() {
        return ChatTests.rows(room.findViewById(R.id.recyclerView));
    }

    /** Runs the started services and the main looper until the room shows text. */
    private void awaitShown(String text) {
        Await.until(() -> {
            // Services are run on every poll because sending and loading happen in started
            // services, and without this the condition could never turn true.
            ChatTests.runServices();
            return shown().contains(text);
        });
    }

    /**
     * Returns the msg_state of the first row in the room whose msg equals the text exactly, or
     * null if no row matches. Later rows with the same text are never looked at.
     */
    private String state(String roomId, String msg) {
        try (Cursor c = resolver.query(Uri.withAppendedPath(GChatProvider.msgRoomUri, roomId), null, null, null, null)) {
            while (c.moveToNext()) {
                if (c.getString(c.getColumnIndex("msg")).equals(msg)) return c.getString(c.getColumnIndex("msg_state"));
            }
        }
        return null;
    }

    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the click posted, so assertions after confirm() see
        // its effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void openingARoomListsItsHistoryWithTheMembersAndMarksItRead() {
        // Stores an unread message (state "1") for room 2 straight through the provider, before
        // the room is opened.
        ContentValues pushed = new ContentValues();
        pushed.put("room_id", "2");
        pushed.put("msg_id", "1");
        pushed.put("msg_type", "M");
        pushed.put("msg_uid", "101");
        pushed.put("msg", "지난번 메세지");
        pushed.put("msg_state", "1");
        pushed.put("msg_idx", "0");
        pushed.put("msg_date", "2020-01-02 03:04:05");
        resolver.insert(Uri.withAppendedPath(GChatProvider.msgUri, "1"), pushed);

        open("G", "2");
        // The state is already "2" right after open, so the room marks stored messages read during
        // setup, without waiting for the server.
        assertEquals("2", state("2", "지난번 메세지"));
        // The two waits cover texts that arrive separately, so the containsAll check below sees
        // the whole list.
        awaitShown("토요일 어때요?");
        awaitShown("별");
        List<String> shown = shown();
        // "2020-01-02" is the date part of the inserted row's msg_date. It appears as its own row,
        // next to the stored message and the texts from the server.
        assertTrue(shown.toString(), shown.containsAll(List.of("하늘", "지난번 메세지", "2020-01-02", "바다", "이번 주 모임 언제 할까요?")));
        // That message is stored only in room 3. Its state there stays "1", which shows that
        // opening room 2 leaves other rooms unread.
        assertEquals(null, state("2", "안녕하세요!"));
        assertEquals("1", state("3", "안녕하세요!"));
    }

    @Test
    public void aTextAndAnEmoticonAreSentAndAFailedSendShowsTheServersError() throws Exception {
        open("G", "2");
        EditText chat = room.findViewById(R.id.chat);
        chat.setText("반가워요");
        room.findViewById(R.id.chat_write).performClick();
        // The input is cleared synchronously by the click, before the service has sent anything.
        assertEquals("", chat.getText().toString());
        awaitShown("반가워요");
        // The row reaches state "1" only after the server has accepted the message.
        Await.until(() -> "1".equals(state("2", "반가워요")));

        room.findViewById(R.id.emotion).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        GridView grid = (GridView) popup.getContentView();
        // The picker grid holds 28 emoticons. Clicking cell index 4 (the fifth) sends the tag
        // naming say_05.png, because the asset names count from 01.
        assertEquals(28, grid.getAdapter().getCount());
        ((ViewGroup) grid.getAdapter().getView(4, null, grid)).getChildAt(0).performClick();
        String icon = "|icon_file:///android_asset/emoticons/say_05.png|";
        Await.until(() -> {
            ChatTests.runServices();
            return "1".equals(state("2", icon));
        });

        // A message of a single space is sent as it is. The server rejects it, so its row ends in
        // state "4", and the room shows both the server's error text and the failure marker.
        chat.setText(" ");
        room.findViewById(R.id.chat_write).performClick();
        awaitShown("메세지를 입력해 주십시오.");
        assertEquals("4", state("2", " "));
        assertTrue(shown().contains("<<전송실패>>"));
    }

    /** The soft keyboard's height, which the emoticon picker reads from the visible frame. */
    private int keyboard;

    @Test
    public void theEmoticonPickerStaysOverTheKeyboardItHidesAndGoesWithOneOpenedOverIt() {
        // Uses a plain Activity with a hand-built root, so GChatEmoti is tested on its own,
        // without the chat room.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity) {
            @Override
            public void getWindowVisibleDisplayFrame(Rect r) {
                // With a root height of H and a keyboard of 300, the frame reaches down to H -
                // 300. The picker takes the difference between the two as the keyboard height.
                r.set(0, 0, getRootView().getWidth(), getRootView().getHeight() - keyboard);
            }
        };
        LinearLayout spacer = new LinearLayout(activity);
        // The spacer starts GONE; the picker shows it to take the keyboard's place.
        spacer.setVisibility(View.GONE);
        root.addView(new EditText(activity));
        root.addView(spacer);
        activity.setContentView(root);
        // Idling lets layout run, so the root has a real size before the picker measures anything.
        shadowOf(Looper.getMainLooper()).idle();
        GChatEmoti picker = new GChatEmoti(activity, root, spacer, (EditText) root.getChildAt(0));

        // The keyboard is up and a layout pass lets the picker record its height. The toggle then
        // opens the picker over the keyboard.
        keyboard = 300;
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        picker.toggle();
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        // The keyboard hides under the open picker. The picker stays, and the spacer becomes
        // visible to keep the layout in place.
        keyboard = 0;
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        assertTrue(picker.isShowing());
        assertEquals(View.VISIBLE, spacer.getVisibility());

        // The keyboard opens over the picker and then closes again. This dismisses the picker and
        // hides the spacer.
        keyboard = 300;
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        keyboard = 0;
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        assertFalse(picker.isShowing());
        assertEquals(View.GONE, spacer.getVisibility());
    }

    @Test
    public void aGalleryImageIsSentAndShownFromTheServer() throws Exception {
        // The temp file is copied from a bundled emoticon, so the upload carries real PNG bytes.
        File photo = File.createTempFile("photo", ".png");
        try (InputStream png = RuntimeEnvironment.getApplication().getAssets().open("emoticons/say_01.png")) {
            Files.write(photo.toPath(), png.readAllBytes());
        }
        open("G", "2");
        room.findViewById(R.id.photo).performClick();
        // The photo button shows a platform AlertDialog, not the support one that confirm()
        // expects.
        android.app.AlertDialog pick = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Item position 2 is the choice that starts the multiple-pick gallery, as the action
        // checked below shows.
        pick.getListView().performItemClick(null, 2, 2);
        Intent multiPick = shadowOf(room).getNextStartedActivityForResult().intent;
        assertEquals("ytd_v15.view.ACTION_MULTIPLE_PICK", multiPick.getAction());
        // The picked files come back as the all_path string array, just as the picker activity
        // would return them.
        shadowOf(room).receiveResult(multiPick, Activity.RESULT_OK,
                new Intent().putExtra("all_path", new String[] {photo.getPath()}));

        RecyclerView list = room.findViewById(R.id.recyclerView);
        // A one-element array, because the lambda below can only write to an effectively final
        // variable.
        View[] image = new View[1];
        Await.until(() -> {
            ChatTests.runServices();
            // Scans every bound row for the first one whose body_img is visible, stopping as soon
            // as one is found.
            for (int p = 0; p < list.getAdapter().getItemCount() && image[0] == null; p++) {
                View row = ChatTests.row(list, p);
                if (row.findViewById(R.id.body_img) != null && row.findViewById(R.id.body_img).getVisibility() == View.VISIBLE) image[0] = row;
            }
            return image[0] != null;
        });
        // An image row hides its text body.
        assertEquals(View.GONE, image[0].findViewById(R.id.body).getVisibility());
        image[0].findViewById(R.id.body_img).performClick();
        Intent viewer = shadowOf(room).getNextStartedActivity();
        assertEquals(ImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
        String url = viewer.getStringArrayListExtra("imgs").get(0);
        // The viewer is given the image's URL on the server's /gchat/img/ path, not the local
        // file.
        assertTrue(url, url.startsWith(System.getProperty("stub.server") + "/gchat/img/"));
    }

    @Test
    public void aPushedMessageAppearsInTheOpenRoom() throws Exception {
        open("G", "2");
        // The push is broadcast only after the history has been shown.
        awaitShown("토요일 어때요?");
        // The broadcast carries the same extras a gchat push has, addressed to room 2, so the open
        // room receives it through GCMReceiver.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(GCMReceiver.ACTION_RECEIVE)
                .putExtra("type", "gchat").putExtra("gc_msg_type", "M").putExtra("gc_room_id", "2")
                .putExtra("gc_type", "G").putExtra("gc_msgid", "9000").putExtra("gc_uid", "103")
                .putExtra("gc_msg", "방금 보낸 메세지").putExtra("gc_msg_date", "2030-01-01 00:00:00")
                .putExtra("gc_idx", "9000").putExtra("msg", "별: 방금 보낸 메세지"));
        awaitShown("방금 보낸 메세지");
    }

    /** What the stand-in server answers this device at path. */
    private static String server(String path) throws Exception {
        // "&did=" is appended, so path must already carry a query string. For example
        // "/gchat/member?gc_room_id=3" becomes ".../gchat/member?gc_room_id=3&did=<this device's
        // id>".
        try (InputStream in = new URL(System.getProperty("stub.server") + path + "&did=" + Prefs.get("did")).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void deletingTheHistoryEmptiesTheRoomAndLeavingItClosesIt() throws Exception {
        open("I", "3");
        awaitShown("안녕하세요!");
        // The server's history for this device lists room 3 under the tag "3" before anything is
        // deleted.
        assertTrue(server("/gchat/history?msg_idx=").contains("\"tag\":\"3\""));
        // Splitting on "umb_id" gives one more piece than there are members. For example, 3
        // members give 4 pieces and 2 members give 3, so only the drop of one is checked.
        int members = server("/gchat/member?gc_room_id=3").split("umb_id").length;

        room.findViewById(R.id.btn_delete).performClick();
        confirm();
        // Deleting clears the room's rows both on screen and in the provider, and then on the
        // server.
        Await.until(() -> !shown().contains("안녕하세요!"));
        assertEquals(null, state("3", "안녕하세요!"));
        Await.until(() -> !server("/gchat/history?msg_idx=").contains("\"tag\":\"3\""));

        room.findViewById(R.id.btn_out).performClick();
        confirm();
        // Confirming the leave finishes the activity at once; the server's member list shrinks
        // later.
        assertTrue(room.isFinishing());
        Await.until(() -> server("/gchat/member?gc_room_id=3").split("umb_id").length == members - 1);
    }
}
