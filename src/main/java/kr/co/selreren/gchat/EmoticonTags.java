/*
 * Converts chat emoticon tags of the form |image_NAME| and |icon_NAME| between names and tag text,
 * and turns tags into Korean placeholder labels for plain-text display.
 */
package kr.co.selreren.gchat;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 에미콘 처리 유틸
 */
public class EmoticonTags {

    public static final String IMAGE_REGEX = "\\|image_([^\\s\\|]+)\\|";
    public static final String IMAGE_FORMAT = "|image_%s|";
    public static final String ICON_REGEX = "\\|icon_([^\\s\\|]+)\\|";
    public static final String ICON_FORMAT = "|icon_%s|";

    /**
     * Returns the name from the first image tag only, so "hi |image_cat.png| |image_dog|" gives
     * "cat.png"; with no tag, or a name holding a space, it gives "".
     */
    public static String extractImageName(String string) {
        Pattern pattern = Pattern.compile(IMAGE_REGEX);
        Matcher matcher = pattern.matcher(string);
        if (matcher.find()) {
            String imageName = matcher.group(1);
            return imageName;
        }
        return "";
    }

    public static String toImageTag(String imageName) {
        return String.format(IMAGE_FORMAT, imageName);
    }

    /**
     * Icon tags are replaced before image tags, and every tag of each kind is replaced, so
     * "|icon_x| hi |image_y|" becomes "(아이콘) hi (이미지)".
     */
    public static String replaceTagsWithLabels(String string) {
        Pattern pattern = Pattern.compile(ICON_REGEX);
        Matcher matcher = pattern.matcher(string);
        if (matcher.find()) {
            string = matcher.replaceAll("(아이콘)");
        }
        pattern = Pattern.compile(IMAGE_REGEX);
        matcher = pattern.matcher(string);
        if (matcher.find()) {
            string = matcher.replaceAll("(이미지)");
        }
        return string;
    }

}
