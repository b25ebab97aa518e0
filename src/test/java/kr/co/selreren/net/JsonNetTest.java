/*
 * Checks that JsonNet reads empty, non-JSON and null input as empty values instead of failing. It
 * also checks that a nested object comes back as JSON text that Gson can turn into an AlertVo.
 */
package kr.co.selreren.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kr.co.selreren.vo.AlertVo;

@RunWith(RobolectricTestRunner.class)
public class JsonNetTest {

    @Test
    public void emptyOrBrokenAnswersReadAsEmpty() {
        // Every input must give "" for strings, 0 for ints and empty maps and lists.
        for (String text : new String[] { "", "<html>500</html>", null }) {
            JsonNet json = new JsonNet(text);
            assertEquals("", json.getError());
            assertEquals("", json.getValue("update"));
            assertEquals(0, json.getValueInt("last"));
            assertTrue(json.getMap("item").isEmpty());
            assertTrue(json.fromList("items", AlertVo.class).isEmpty());
        }
    }

    @Test
    public void anObjectValueIsItsJsonTextAndAbsentAlertFieldsStayEmpty() {
        // "last" holds the string "7", which getValueInt still reads as 7. "n" is the number 2,
        // which getMap returns as the string "2".
        JsonNet json = new JsonNet("{\"err\":\"N\",\"last\":\"7\",\"alert\":{\"title\":\"T\",\"ok\":\"finish\"},"
                + "\"item\":{\"cauly\":\"1\",\"n\":2},\"gone\":null}");

        AlertVo alert = new Gson().fromJson(json.getValue("alert"), AlertVo.class);
        assertEquals("T", alert.getTitle());
        assertEquals("finish", alert.getOk());
        // Fields missing from the alert JSON read as "" rather than null.
        assertEquals("", alert.getClose());
        assertEquals("", alert.getUrl());
        assertEquals(7, json.getValueInt("last"));
        // A JSON null reads as "", the same as a missing key.
        assertEquals("", json.getValue("gone"));
        assertEquals("2", json.getMap("item").get("n"));
    }
}
