/*
 * Feeds key characters to QwertyAutomata and ChonjiyinAutomata and records "committed
 * text|composing text" after each run. Committed output accumulates across calls within a test,
 * while composing holds only the latest syllable, so each assertion extends the previous one.
 */
package com.obdevan.keyboard.keyboard.emoji;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The Hangul rules the layouts share: "final text|composing text" after each run of keys. */
public class AutomataTest {
    private final StringBuilder out = new StringBuilder();
    private String composing = "";

    /**
     * Appends each result's mOut and replaces composing with that result's mComposing, so output
     * accumulates and composing always reflects the latest key.
     */
    private String type(Automata automata, String keys) {
        for (char c : keys.toCharArray()) {
            AutomataResult r = automata.keyIn(c);
            out.append(r.mOut);
            composing = r.mComposing.toString();
        }
        return out + "|" + composing;
    }

    @Test
    public void compoundVowelsAndFinalsAndTheFinalMovingOn() {
        Automata qwerty = new QwertyAutomata();
        assertEquals("|과", type(qwerty, "ㄱㅗㅏ"));
        // ㅇ becomes the final of 광; ㄷ cannot join it, so 광 is committed.
        assertEquals("광|ㄷ", type(qwerty, "ㅇㄷ"));
        assertEquals("광|닭", type(qwerty, "ㅏㄹㄱ"));
        // ㅏ takes ㄱ out of ㄺ to start 가, committing 달.
        assertEquals("광달|가", type(qwerty, "ㅏ"));
        // Backspace removes one jamo at a time: 가 becomes ㄱ, then empty.
        assertEquals("광달|ㄱ", type(qwerty, "\b"));
        assertEquals("광달|", type(qwerty, "\b"));
        // ㄱㅅ forms the double final of 갃; another ㅅ cannot join it and starts a new syllable.
        assertEquals("광달갃|ㅅ", type(qwerty, "ㄱㅏㄱㅅㅅ"));
    }

    @Test
    public void chonjiyinDotWaitsForItsStroke() {
        Automata chonjiyin = new ChonjiyinAutomata();
        // ㆍ stays pending until a following stroke, so it shows beside 각 rather than joining it.
        assertEquals("|각ㆍ", type(chonjiyin, "ㄱㅣㆍㄱㆍ"));
        // ㅣ after ㆍ forms ㅓ and takes ㄱ from 각, committing 가. A second ㅣ adds to 거 to make 게, and
        // space commits it.
        assertEquals("가|거", type(chonjiyin, "ㅣ"));
        assertEquals("가|게", type(chonjiyin, "ㅣ"));
        assertEquals("가게|", type(chonjiyin, " "));
        assertEquals("가게|귀", type(chonjiyin, "ㄱㅡㆍㅣ"));
    }
}
