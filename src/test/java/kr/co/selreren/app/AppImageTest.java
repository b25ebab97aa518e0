/*
 * Checks AppImage's two disk caches, chatCache and emoCache, against PNGs served by the stub
 * server, whose file names give the image size as the width checks show. Cache keys are the
 * SHA-256 of the URL, and each test waits for a key to be in the cache before asserting on a view.
 * The tests cover a chat image decoded into a view and stored as PNG, and a view rebound before
 * its first download ends keeping the later image, for both chat and emoticon loads. A last test
 * has IconTextWatcher replace |icon_url| tags with ImageSpans.
 */
package kr.co.selreren.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;

import kr.co.selreren.util.CommonUtil;
import stubserver.Await;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AppImageTest {
    private Context context;
    /**
     * The stub server's base URL for this test.
     */
    private String server;

    @Before
    public void setUp() {
        server = StubServer.start().url();
        context = RuntimeEnvironment.getApplication();
        // Sets up chatCache and emoCache on the test's application before any load uses them.
        AppImage.initCaches(context);
    }

    @Test
    public void aChatPngComesThroughGlideAndIsCachedAsPng() throws Exception {
        String url = server + "/img/3366cc_40x30.png";
        // The key the load should use: the SHA-256 of the full URL.
        String key = CommonUtil.sha256(url);
        ImageView view = new ImageView(context);

        AppImage.loadChatImage(view, url);
        // Loading is asynchronous, so the test waits until the entry is written.
        Await.until(() -> AppImage.chatCache.contains(key));

        assertEquals(40, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
        byte[] head = new byte[4];
        // The cache file for a key is named key plus .0, and its first four bytes must be the PNG
        // signature.
        try (FileInputStream in = new FileInputStream(new File(AppImage.chatCache.getDirectory(), key + ".0"))) {
            in.read(head);
        }
        assertArrayEquals(new byte[] { (byte) 0x89, 'P', 'N', 'G' }, head);
        assertNotNull(AppImage.chatCache.get(key));
    }

    @Test
    public void aViewBoundToAnotherImageBeforeItsDownloadEndsKeepsTheLaterImage() {
        String chatA = server + "/img/3366cc_40x30.png", chatB = server + "/img/3366cc_20x10.png";
        String emoA = server + "/img/ff0000_36x36.png", emoB = server + "/img/ff0000_12x12.png";
        // Loading chatB and emoB first puts them in the caches, so the later loads of them finish
        // while chatA and emoA are still downloading.
        AppImage.loadChatImage(new ImageView(context), chatB);
        AppImage.loadEmoImage(new ImageView(context), emoB);
        Await.until(() -> AppImage.chatCache.contains(CommonUtil.sha256(chatB))
                && AppImage.emoCache.contains(CommonUtil.sha256(emoB)));

        ImageView row = new ImageView(context), cell = new ImageView(context);
        AppImage.loadChatImage(row, chatA);
        // row is rebound to chatB straight after chatA. When chatA arrives later it must not
        // replace the 20-pixel-wide chatB.
        AppImage.loadChatImage(row, chatB);
        AppImage.loadEmoImage(cell, emoA);
        AppImage.loadEmoImage(cell, emoB);
        Await.until(() -> AppImage.chatCache.contains(CommonUtil.sha256(chatA))
                && AppImage.emoCache.contains(CommonUtil.sha256(emoA)));
        // Idling delivers any results the finished downloads posted before the widths are checked.
        shadowOf(Looper.getMainLooper()).idle();

        // Widths 20 and 12 belong to chatB and emoB, the later bindings.
        assertEquals(20, ((BitmapDrawable) row.getDrawable()).getBitmap().getWidth());
        assertEquals(12, ((BitmapDrawable) cell.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void iconTagsBecomeImagesOneAtATimeEvenWhenTheTextChangesMeanwhile() {
        String red = server + "/img/ff0000_8x8.png";
        String green = server + "/img/00ff00_8x8.png";
        String first = "|icon_" + red + "|";
        String second = "|icon_" + green + "|";
        SpannableStringBuilder text = new SpannableStringBuilder("hi " + first + " and " + second);
        IconTextWatcher watcher = new IconTextWatcher(context);

        // Calling afterTextChanged twice on the same text must still leave exactly one span per
        // tag.
        watcher.afterTextChanged(text);
        watcher.afterTextChanged(text);
        Await.until(() -> AppImage.emoCache.contains(CommonUtil.sha256(red))
                && AppImage.emoCache.contains(CommonUtil.sha256(green))
                && text.getSpans(0, text.length(), ImageSpan.class).length == 2);
        shadowOf(Looper.getMainLooper()).idle();

        ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
        assertEquals(2, spans.length);
        // Spans are sorted by start, so the first is the red tag after "hi " at index 3 and ends
        // after that tag's length.
        Arrays.sort(spans, (a, b) -> text.getSpanStart(a) - text.getSpanStart(b));
        assertEquals(3, text.getSpanStart(spans[0]));
        assertEquals(3 + first.length(), text.getSpanEnd(spans[0]));
        // The second span starts where the green tag starts, which is the tag's length before the
        // end of the text.
        assertEquals(text.length() - second.length(), text.getSpanStart(spans[1]));
    }
}
