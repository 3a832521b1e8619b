/*
 * Converts between the app's time forms: compact server strings, dates with separators, epoch
 * milliseconds and durations. Every conversion goes through a new SimpleDateFormat in the Chinese
 * locale. Parsing uses one helper that reads only the leading characters matching the pattern's
 * length and returns null on failure. Each public method then decides what a failure returns: the
 * input unchanged, an empty string or null. Displays that depend on the year compare it with the
 * current clock's year.
 */
package com.ralretor.dongji.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化。服务器时间串为 yyyyMMddHHmmss，上传记录日期为 yyyyMMdd，
 * 本地扫描文件的修改时间为 yyyy:MM:dd HH:mm:ss，短信、通话记录时间为毫秒数。
 */
public class TimeUtil {

    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, because Calendar numbers Sunday as 1 through
     * Saturday as 7.
     */
    private static final String[] WEEK_DAYS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    private static String format(Date date, String pattern) {
        // A new formatter per call means no SimpleDateFormat is shared between threads; the
        // default time zone applies.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /** 按 pattern 解析 time 的前 pattern.length() 个字符，失败返回 null */
    private static Date parse(String time, String pattern) {
        if (time == null || time.length() < pattern.length()) {
            return null;
        }
        try {
            // SimpleDateFormat is lenient by default, so out-of-range fields roll over: 20200230
            // parses as 1 March 2020 rather than failing.
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(time.substring(0, pattern.length()));
        } catch (ParseException e) {
            return null;
        }
    }

    private static boolean isCurYear(Date date) {
        // Years are compared as formatted strings in the default time zone.
        return format(date, "yyyy").equals(format(new Date(), "yyyy"));
    }

    /** 请求签名用的时间戳（毫秒） */
    public static String getTimeStamp() {
        return String.valueOf(System.currentTimeMillis());
    }

    /** 当前时间，用于导出文件名和导出记录（记录按前10位取年月日），如 2020-03-15_10-20-30 */
    public static String getCurrentTime() {
        // Example: 10:20:30 on 15 March 2020 gives 2020-03-15_10-20-30; only hyphens and an
        // underscore separate the fields.
        return format(new Date(), "yyyy-MM-dd_HH-mm-ss");
    }

    /** yyyyMMddHHmmss → yyyy-MM-dd，无法解析时原样返回 */
    public static String formatDate(String time) {
        // Only the first 8 characters are parsed, so 20200315102030 and 20200315 both give
        // 2020-03-15.
        Date date = parse(time, "yyyyMMdd");
        return date == null ? time : format(date, "yyyy-MM-dd");
    }

    /** yyyyMMddHHmmss → yyyy-MM-dd HH:mm，无法解析时原样返回 */
    public static String formatUniversalTimeWithoutSecond(String time) {
        Date date = parse(time, "yyyyMMddHHmm");
        return date == null ? time : format(date, "yyyy-MM-dd HH:mm");
    }

    /** yyyyMMdd → 今年的显示 M月d日，往年的显示 yyyy年M月d日，无法解析时原样返回 */
    public static String formatDateAutoRemoveCurYear(String date) {
        Date d = parse(date, "yyyyMMdd");
        if (d == null) {
            return date;
        }
        // Example during 2020: 20200315 shows 3月15日, while 20191201 shows 2019年12月1日.
        return format(d, isCurYear(d) ? "M月d日" : "yyyy年M月d日");
    }

    /** 本地文件日期 yyyy:MM:dd（或 yyyy-MM-dd）→ 同 formatDateAutoRemoveCurYear */
    public static String formatLocalFileDate(String date) {
        // Non-digits are removed first: "2020:03:15 12:00:00" becomes 20200315120000, and the
        // first 8 digits are parsed.
        return date == null ? null : formatDateAutoRemoveCurYear(date.replaceAll("\\D", ""));
    }

    /** yyyyMMdd... → 星期几，无法解析时返回空串 */
    public static String ssDateToWeek(String time) {
        Date date = parse(time, "yyyyMMdd");
        if (date == null) {
            return "";
        }
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // For 20200315, a Sunday, DAY_OF_WEEK is 1, so index 0 gives 星期日.
        return WEEK_DAYS[c.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /** yyyy:MM:dd（或 yyyy-MM-dd）→ 星期几 */
    public static String dateToWeek(String date) {
        return date == null ? "" : ssDateToWeek(date.replaceAll("\\D", ""));
    }

    /** 毫秒数字符串 → 今年的显示 M月d日 HH:mm，往年的显示 yyyy年M月d日 HH:mm */
    public static String formatSmsCalllogTime(String millis) {
        Date date;
        try {
            // Input that is not a number comes back unchanged; a number is read as epoch
            // milliseconds.
            date = new Date(Long.parseLong(millis));
        } catch (NumberFormatException e) {
            return millis;
        }
        return format(date, isCurYear(date) ? "M月d日 HH:mm" : "yyyy年M月d日 HH:mm");
    }

    /** 毫秒数 → yyyy-MM-dd HH:mm */
    public static String formatLastModified(long millis) {
        return format(new Date(millis), "yyyy-MM-dd HH:mm");
    }

    /** 时长（毫秒）→ mm:ss，满一小时为 H:mm:ss */
    public static String longTimeParse(long millis) {
        // Remainders below a second are truncated: 3725999 ms is 3725 s and gives 1:02:05, while
        // 65000 ms gives 01:05.
        long seconds = millis / 1000;
        long h = seconds / 3600;
        long m = seconds % 3600 / 60;
        long s = seconds % 60;
        if (h > 0) {
            return String.format(Locale.CHINA, "%d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.CHINA, "%02d:%02d", m, s);
    }

    /** yyyyMMddHHmmss 加 month 个月，结果同格式；无法解析时返回 null */
    public static String afterMonthTime(String time, int month) {
        Date date = parse(time, "yyyyMMddHHmmss");
        if (date == null) {
            return null;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Calendar clamps to the end of the month: 20200131120000 plus 1 month gives
        // 20200229120000.
        c.add(Calendar.MONTH, month);
        return format(c.getTime(), "yyyyMMddHHmmss");
    }
}
