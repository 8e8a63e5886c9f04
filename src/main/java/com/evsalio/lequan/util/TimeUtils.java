/*
 * Converts between epoch milliseconds and text. It offers pattern-based formatting and parsing
 * that fall back to yyyy-MM-dd HH:mm:ss when the pattern is blank. It also builds a chat-style
 * relative label for past times and a short remaining-time label that shows only the largest unit.
 * Every formatter is built per call with the default locale and time zone.
 */
package com.evsalio.lequan.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间处理类
 * 默认格式: yyyy-MM-dd HH:mm:ss
 */
public class TimeUtils {
    /**
     * 标识时间是否已过期
     */
    public static boolean isExpired(long time) {
        long nowTime = System.currentTimeMillis();
        // A time equal to the current millisecond is not yet expired.
        if (nowTime > time) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 日期转字符串
     */
    public static String formatDate(long time, String pattern) {
        String _pattern = "yyyy-MM-dd HH:mm:ss";
        String result = "";

        // A null or whitespace-only pattern keeps the default. Any other pattern is used
        // unchanged, and an invalid one makes SimpleDateFormat throw.
        if (pattern == null || pattern.trim().equals("")) {
            _pattern = _pattern;
        } else {
            _pattern = pattern;
        }

        SimpleDateFormat format = new SimpleDateFormat(_pattern);
        result = format.format(time);

        return result;
    }

    /**
     * 字符串转换为日期
     */
    public static long parseDate(String date, String pattern) {
        String _pattern = "yyyy-MM-dd HH:mm:ss";
        long result = 0;

        if (pattern == null || pattern.trim().equals("")) {
            _pattern = _pattern;
        } else {
            _pattern = pattern;
        }

        SimpleDateFormat format = new SimpleDateFormat(_pattern);
        Date _date = null;
        try {
            _date = format.parse(date);
            // A parse failure is only printed, so the result stays 0, which cannot be told apart
            // from the epoch itself.
            result = _date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }


        return result;
    }

    /**
     * 当前时间转换为字符串
     */
    public static String formatNow(String pattern) {
        Calendar ca = Calendar.getInstance();
        String _pattern = "yyyy-MM-dd HH:mm:ss";
        String result = "";

        if (pattern == null || pattern.trim().equals("")) {
            _pattern = _pattern;
        } else {
            _pattern = pattern;
        }

        SimpleDateFormat format = new SimpleDateFormat(_pattern);
        result = format.format(ca.getTime());

        return result;
    }

    /**
     * 根据「long型」时间格式化为 优美的时间形式
     *
     * @param time 此时间为 long 类型
     * @param type 1:两行来显示，其他：一行显示
     * @return 返回时间形式：例如 ：刚刚、3分钟前、今天18:09、昨天20:32、08月25日 09:09
     */
    public static String formatRelativeTime(long time, int type) {

        long endTime = System.currentTimeMillis();
        long startTime = time;
        //表示秒差
        long secondexChange = (endTime / 1000) - (startTime / 1000);
        SimpleDateFormat sim_sfm = new SimpleDateFormat("HH:mm");
        SimpleDateFormat sfm;
        if (type == 1) {
            sfm = new SimpleDateFormat("MM月dd日\nHH:mm");
        } else {
            sfm = new SimpleDateFormat("MM月dd日 HH:mm");

        }
        String timeStr;
        // A future time gives a negative difference, matches none of the relative branches, and is
        // shown as an absolute date.
        if (secondexChange < 60 && secondexChange >= 0) {
            timeStr = "刚刚";
        } else if (secondexChange >= 60 && secondexChange < 60 * 60) {
            timeStr = (secondexChange / 60) + "分钟前";
        } else if (secondexChange >= 60 * 60 && secondexChange < 60 * 60 * 24) {
            // Only the day of the month is compared. With the gap under 24 hours, a different day
            // can only be the previous calendar day, so 23:30 seen at 01:00 reads 昨天23:30.
            SimpleDateFormat dateNow_sfm = new SimpleDateFormat("dd");
            Date dateNow = new Date(endTime);
            String dateDD_now = dateNow_sfm.format(dateNow);

            Date dateBefore = new Date(startTime);
            String dateDD_before = dateNow_sfm.format(dateBefore);

            if (dateDD_now.equals(dateDD_before)) {// 当天
                if (type == 1) {
                    timeStr = "今天" + "\n" + sim_sfm.format(dateBefore);
                } else {
                    timeStr = "今天" + sim_sfm.format(dateBefore);

                }
            } else {//时间前一天
                if (type == 1) {
                    timeStr = "昨天" + "\n" + sim_sfm.format(dateBefore);
                } else {
                    timeStr = "昨天" + sim_sfm.format(dateBefore);
                }


            }
        } else {
            // Gaps of a day or more show month, day and time without the year. Type 1 puts the
            // time on a second line.
            Date date = new Date(time);
            timeStr = sfm.format(date);

        }


        return timeStr;
    }

    /**
     * 将毫秒转换为 倒记时仅显示最大数（天，小时，分钟）
     *
     * @param time 毫秒数
     */
    public static String formatElapsedShort(int type, long time) {
        String timeStr = "";
        //先转换为秒
        time = time / 1000;
        if (time > 0) {
            if (time >= 86400) {//一天等于86400秒
                long day = time / 86400;
                timeStr = day + "天";

            } else if (time < 86400 && time >= 3600) {
                long hour = time / 3600;
                timeStr = hour + "小时";

            } else if (time < 3600 && time > 60) {
                long minute = time / 60;
                timeStr = minute + "分钟";

            } else {
                // Amounts of 60 seconds or less reach this branch. Type 1 hides them entirely; any
                // other type shows them in seconds.
                if (type == 1) {

                    timeStr = "";
                } else {
                    timeStr = time + "秒";

                }
            }

        }


        return timeStr;
    }
}
