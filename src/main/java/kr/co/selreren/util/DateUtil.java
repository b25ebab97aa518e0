package kr.co.selreren.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 날짜 형식
 * Each constant is a pattern: now() formats the current time, format(millis) a given one.
 */
public enum DateUtil {
    yyyymmdd("yyyyMMdd"),
    yyyymmddhhmmss("yyyyMMddHHmmss"),
    yyyymmddhhmmss_1("yyyy-MM-dd HH:mm:ss");

    private final String pattern;

    DateUtil(String pattern) {
        this.pattern = pattern;
    }

    public String now() {
        return format(System.currentTimeMillis());
    }

    public String format(long millis) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }

    /**
     * A date read with inPattern, written with timePattern when it is today and with dayPattern
     * otherwise. Text that doesn't match inPattern comes back unchanged.
     */
    public static String formatDate(String date, String inPattern, String dayPattern, String timePattern) {
        try {
            Date d = new SimpleDateFormat(inPattern, Locale.US).parse(date);
            SimpleDateFormat day = new SimpleDateFormat(dayPattern, Locale.US);
            boolean today = day.format(d).equals(day.format(new Date()));
            return new SimpleDateFormat(today ? timePattern : dayPattern, Locale.US).format(d);
        } catch (ParseException e) {
            return date;
        }
    }
}
