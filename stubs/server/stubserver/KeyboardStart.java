/*
 * Start command of the keyboard (see README): the input method on a focused text editor, typing
 * the keys given by their layout codes, printing the editor's text.
 *   mvn -q test -Dtest=KeyboardStart -Dkeys="ㅎ ㅏ ㄴ ㄱ ㅡ ㄹ" [-Dlayout=0..5] [-Deng=0|1]
 */
package stubserver;

import android.text.InputType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeyboardStart {
    @Test
    public void type() {
        KeyboardHost host = new KeyboardHost(InputType.TYPE_CLASS_TEXT, 0,
                "libkbd_option_keyboard_kind", Integer.getInteger("layout", 4),
                "libkbd_option_eng_keyboard_kind", Integer.getInteger("eng", 0));
        for (String key : System.getProperty("keys", "").trim().split("\\s+")) {
            if (!key.isEmpty())
                host.tap(key);
        }
        System.out.println("editor: " + host.text());
    }
}
