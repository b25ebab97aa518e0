/*
 * Host of the keyboard input method under Robolectric (the start command's and the tests'): an
 * activity with one focused EditText, the ImeCommon service started on it the way the system
 * starts an input method, its input view laid out, and taps on the keyboard view's keys.
 */
package stubserver;

import android.app.Activity;
import android.inputmethodservice.InputMethodService;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.obdevan.keyboard.keyboard.ImeCommon;
import com.obdevan.keyboard.keyboard.data.Key;
import com.obdevan.keyboard.keyboard.data.KeyCode;
import com.obdevan.keyboard.keyboard.view.KeyboardView;
import com.obdevan.keyboard.keyboard.view.KeyboardViewContainer;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

public class KeyboardHost {
    /** The keyboard's singletons, made anew for each host (each Robolectric application). */
    private static final String[] SINGLETONS = { "keyboard.config.KeyboardConfig", "keyboard.config.AppConfig",
            "keyboard.data.KeyboardStateManager", "keyboard.data.KeyboardManager", "d.KeyboardDataLoader",
            "keyboard.emoji.MultitapManager", "d.ResourceHelper", "d.ScreenMetrics", "api.KbdAPI",
            "keyboard.theme.ThemeManager", "d.SoundPlayer", "d.VibratorHelper", "keyboard.AppVariant" };

    public final Activity activity;
    public final EditText editor;
    public final ImeCommon ime;
    public final KeyboardViewContainer container;

    /** Starts the keyboard on an editor of that input type and IME options; prefs are settings to write first. */
    public KeyboardHost(int inputType, int imeOptions, Object... prefs) {
        resetSingletons();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        android.content.SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(activity).edit();
        for (int i = 0; i < prefs.length; i += 2) {
            if (prefs[i + 1] instanceof Boolean)
                edit.putBoolean((String) prefs[i], (Boolean) prefs[i + 1]);
            else
                edit.putInt((String) prefs[i], (Integer) prefs[i + 1]);
        }
        edit.commit();
        editor = new EditText(activity);
        ime = Robolectric.buildService(ImeCommon.class).create().get();
        container = (KeyboardViewContainer) ime.onCreateInputView();
        // the input method's window here is the activity's, below the editor
        android.widget.LinearLayout screen = new android.widget.LinearLayout(activity);
        screen.setOrientation(android.widget.LinearLayout.VERTICAL);
        activity.setContentView(screen);
        screen.addView(editor);
        screen.addView(container);
        editor.requestFocus();
        startInput(inputType, imeOptions);
    }

    /** Drops the keyboard's singletons, which hold the application (and its settings) of a test before. */
    public static void resetSingletons() {
        for (String name : SINGLETONS) {
            try {
                ReflectionHelpers.setStaticField(Class.forName("com.obdevan.keyboard." + name), "instance", null);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
        ReflectionHelpers.setStaticField(com.obdevan.keyboard.keyboard.data.EmojiDataSet.class, "singletone", null);
    }

    /** Starts (again) the input on the editor, now of that input type and IME options. */
    public KeyboardHost startInput(int inputType, int imeOptions) {
        editor.setInputType(inputType);
        editor.setImeOptions(imeOptions);
        EditorInfo info = new EditorInfo();
        InputConnection ic = editor.onCreateInputConnection(info);
        ReflectionHelpers.callInstanceMethod(InputMethodService.class, ime, "doStartInput",
                ClassParameter.from(InputConnection.class, ic), ClassParameter.from(EditorInfo.class, info),
                ClassParameter.from(boolean.class, false));
        ime.onStartInputView(info, false);
        layout();
        return this;
    }

    private void layout() {
        container.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        container.layout(0, 0, container.getMeasuredWidth(), container.getMeasuredHeight());
    }

    public KeyboardView keyboardView() {
        return container.getKeyboardView();
    }

    /** The key of the shown keyboard with that code string (as in the layout JSON). */
    public Key key(String code) {
        layout();
        Key key = keyboardView().getKeyboard().getKeyByCode(KeyCode.getKeycodeFromString(code));
        if (key == null)
            throw new AssertionError("no key " + code);
        return key;
    }

    /** Taps the keys given by their code strings. */
    public KeyboardHost tap(String... codes) {
        for (String code : codes) {
            Key key = key(code);
            touch(MotionEvent.ACTION_DOWN, key);
            touch(MotionEvent.ACTION_UP, key);
        }
        return this;
    }

    /** Holds the key down for ms, then lifts it. */
    public KeyboardHost hold(String code, long ms) {
        Key key = key(code);
        touch(MotionEvent.ACTION_DOWN, key);
        pause(ms);
        touch(MotionEvent.ACTION_UP, key);
        return this;
    }

    /** Lets ms pass on the main looper (timers). */
    public KeyboardHost pause(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        return this;
    }

    private void touch(int action, Key key) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, key.touchRect.exactCenterX(), key.touchRect.exactCenterY(), 0);
        keyboardView().dispatchTouchEvent(e);
        e.recycle();
    }

    public String text() {
        return editor.getText().toString();
    }
}
