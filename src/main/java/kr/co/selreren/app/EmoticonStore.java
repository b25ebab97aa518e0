/*
 * Holds one process-wide list of emoticon strings, which setEmoticonsFromJson replaces from a JSON
 * array and leaves empty when parsing yields null; getEmoticons returns that live list, not a
 * copy.
 */
package kr.co.selreren.app;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.co.selreren.util.JsonUtils;

public class EmoticonStore {
    private static EmoticonStore instance;
    private static List<String> emoticons = new ArrayList();

    public static void setEmoticonsFromJson(String jsonStr){
        emoticons.clear();
        String[] array = JsonUtils.getArray(jsonStr);
        if (array != null)
            emoticons.addAll(Arrays.asList(array));
    }

    public static List<String> getEmoticons(){
        return emoticons;
    }
}
