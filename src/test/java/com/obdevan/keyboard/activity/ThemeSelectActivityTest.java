/*
 * Opens ThemeSelectActivity as a plain host activity would, picks a theme, and checks that a
 * keyboard built afterwards through KeyboardHost draws with it. The colour test taps a grid item
 * and confirms. The photo test answers the gallery pick with a generated PNG and drives the crop
 * screen's drag, filter slider and key-colour toggle. It hands the crop result back to the picker,
 * then inspects the saved image, the stored theme info, and the keyboard's background and alpha.
 */
package com.obdevan.keyboard.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.SeekBar;

import com.obdevan.keyboard.keyboard.config.KeyboardConfig;
import com.obdevan.keyboard.keyboard.config.theme.Theme;
import com.obdevan.keyboard.keyboard.theme.ThemeDescript;
import com.obdevan.keyboard.keyboard.view.KeyboardView;
import com.obdevan.keyboard.keyboard.view.KeyboardViewContainer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.KeyboardHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The theme picker as the settings start it: a colour theme, and a photo theme through the crop screen. */
@RunWith(RobolectricTestRunner.class)
public class ThemeSelectActivityTest {
    private Activity host;
    private ThemeSelectActivity select;

    @Before
    public void openThemeSelect() {
        // Singletons are reset so that config and theme state from earlier tests does not carry
        // over.
        KeyboardHost.resetSingletons();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        ThemeSelectActivity.startActivity(host, 7);
        // The picker is built from the intent startActivity sent, so it sees the extras a real
        // launch would.
        select = Robolectric.buildActivity(ThemeSelectActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends View> T view(Activity activity, String idName) {
        // Ids are looked up by name in the app's own package at run time.
        return activity.findViewById(activity.getResources().getIdentifier(idName, "id", activity.getPackageName()));
    }

    private static Theme themeOf(KeyboardView keyboardView) {
        // Reads the view's private theme field, which holds what it draws with.
        return ReflectionHelpers.getField(keyboardView, "theme");
    }

    @Test
    public void colourThemeChosenIsTheKeyboardsTheme() {
        view(select, "tab_colortheme").performClick();
        assertEquals(View.VISIBLE, view(select, "theme_preview").getVisibility());
        // Once the colour tab is selected, the colour grid is the second child of the tab content.
        GridView colours = (GridView) ((ViewGroup) view(select, "tab_content")).getChildAt(1);
        colours.performItemClick(null, 1, 1);
        KeyboardView preview = ((KeyboardViewContainer) view(select, "keyboardviewcontainer")).getKeyboardView();
        assertEquals(0xff202124, themeOf(preview).backgroundColor);

        // Confirming saves the theme and returns RESULT_OK; the idle below lets queued work finish
        // before a new keyboard reads the config.
        view(select, "btn_right").performClick();
        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());

        idle();
        KeyboardHost keyboard = new KeyboardHost(InputType.TYPE_CLASS_TEXT, 0);
        Theme theme = themeOf(keyboard.keyboardView());
        assertEquals(0xff202124, theme.backgroundColor);
        // The chosen theme also sets the key background, not only the keyboard background.
        assertEquals(0xff3c4043, ((ColorDrawable) theme.normalKey.bgNormal.getDrawable()).getColor());
    }

    /** 200x300: the top half black on the left, white on the right; the bottom half blue. */
    private Uri photo() throws Exception {
        // Row-major ARGB pixels at index y * 200 + x. Rows 150 to 299 are blue; above them,
        // columns 0 to 99 are black and 100 to 199 white, so the black/white edge lies between
        // columns 99 and 100.
        int[] pixels = new int[200 * 300];
        for (int y = 0; y < 300; y++)
            for (int x = 0; x < 200; x++)
                pixels[y * 200 + x] = y >= 150 ? 0xff0000ff : x < 100 ? 0xff000000 : 0xffffffff;
        Bitmap bitmap = Bitmap.createBitmap(pixels, 200, 300, Bitmap.Config.ARGB_8888);
        // Saved as lossless PNG in the cache dir so a file URI can be returned as a gallery pick
        // would be.
        File file = new File(host.getCacheDir(), "photo.png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return Uri.fromFile(file);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The down time and event time are both now; the last argument is the meta state.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // MotionEvents come from a pool, so each is recycled once dispatched.
        event.recycle();
    }

    @Test
    public void photoThemeIsCroppedFilteredSavedAndBecomesTheBackground() throws Exception {
        Uri photo = photo();
        ((ViewGroup) view(select, "tab_content")).findViewWithTag("gallery").performClick();
        ShadowActivity.IntentForResult pick = shadowOf(select).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Answering the pick with the photo's URI makes the picker start the crop screen for a
        // result.
        shadowOf(select).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));

        ShadowActivity.IntentForResult crop = shadowOf(select).getNextStartedActivityForResult();
        assertEquals(ThemeSelectActivity.REQ_PHOTO_SELECT, crop.requestCode);
        ThemePhotoCropActivity cropper = Robolectric.buildActivity(ThemePhotoCropActivity.class, crop.intent).setup().get();
        idle();

        // the viewport starts centred over both halves; dragged up, it holds only the top half
        View editor = view(cropper, "image_edit_view");
        float cx = editor.getWidth() / 2f, cy = editor.getHeight() / 2f;
        touch(editor, MotionEvent.ACTION_DOWN, cx, cy);
        touch(editor, MotionEvent.ACTION_MOVE, cx, cy - editor.getHeight());
        touch(editor, MotionEvent.ACTION_UP, cx, cy - editor.getHeight());

        // One slider serves all three filters; each button first switches what it controls, then
        // the value is set: brightness 80, blur 50, opacity 60.
        SeekBar seekBar = view(cropper, "seekbar");
        view(cropper, "btn_bright").performClick();
        seekBar.setProgress(80);
        view(cropper, "btn_blur").performClick();
        seekBar.setProgress(50);
        view(cropper, "btn_color").performClick();
        seekBar.setProgress(60);
        // Toggles the key colour, which is read back below as brightKey.
        view(cropper, "btn_change_key_color").performClick();
        view(cropper, "btn_right").performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        // The crop result is handed back with the crop intent and no data, after which the picker
        // finishes.
        shadowOf(select).receiveResult(crop.intent, Activity.RESULT_OK, null);
        assertTrue(select.isFinishing());
        idle();

        KeyboardConfig config = KeyboardConfig.getInstance(select);
        assertEquals(60, config.getKeyboardOpacity());
        ThemeDescript descript = config.getCurrentThemeInfo();
        assertEquals(ThemeDescript.TYPE_PHOTO, descript.type);
        assertTrue(descript.brightKey);
        // The theme info stores the saved image's URI; decoding its path reads the file the crop
        // screen wrote.
        Bitmap saved = BitmapFactory.decodeFile(Uri.parse(descript.imageUri).getPath());
        int w = saved.getWidth(), h = saved.getHeight();
        assertEquals(200, w);
        // brightness +30 (76 of 255) on black; white stays white; blur mixes them at the edge
        assertEquals(0xff4c4c4c, saved.getPixel(10, h / 2));
        assertEquals(0xffffffff, saved.getPixel(190, h / 2));
        // Only the blue channel is taken; at column 99 the blur has mixed white in, so the value
        // lies strictly between the brightened black and white.
        int edge = saved.getPixel(99, h / 2) & 0xff;
        assertTrue(edge > 0x4c && edge < 0xff);
        // The bottom row still shows brightened black, not blue, so the crop kept only the top
        // half.
        assertEquals(0xff4c4c4c, saved.getPixel(10, h - 1));

        KeyboardHost keyboard = new KeyboardHost(InputType.TYPE_CLASS_TEXT, 0);
        Theme theme = themeOf(keyboard.keyboardView());
        assertTrue(theme.isEnableAlpha());
        Bitmap background = theme.backgroundDrawable.getBitmap();
        assertEquals(w, background.getWidth());
        assertEquals(saved.getPixel(99, h / 2), background.getPixel(99, h / 2));
        // Opacity 60 percent maps to alpha 60 * 255 / 100 = 153 by integer division.
        assertEquals(60 * 255 / 100, (int) ReflectionHelpers.getField(keyboard.keyboardView(), "alpha"));
    }
}
