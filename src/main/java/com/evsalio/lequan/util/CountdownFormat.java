/*
 * Breaks a millisecond span into years, months, days, hours, minutes and seconds by repeated
 * division and subtraction. It then joins a chosen subset of those units with Chinese unit labels.
 */
package com.evsalio.lequan.util;

/**
 * 倒计时格式化辅助类
 *
 */
public class CountdownFormat {

    private static final long MILLIS_PER_SECOND = 1000;

    private static final long MILLIS_PER_MINUTE = MILLIS_PER_SECOND * 60;

    private static final long MILLIS_PER_HOUR = MILLIS_PER_MINUTE * 60;

    private static final long MILLIS_PER_DAY = MILLIS_PER_HOUR * 24;

    /**
     * These are fixed approximations: every month counts as 30 days and every year as 365, so
     * results drift from real calendar dates over long spans.
     */
    private static final long MILLIS_PER_MONTH = 30L * MILLIS_PER_DAY;//每个月按30天计算

    private static final long MILLIS_PER_YEAR = 365L * MILLIS_PER_DAY;

    /**
     * 取得两个时间点之间的间隔格式字符串
     *
     * @param startTimeMillis 开始时间
     * @param endTimeMillis   结束时间
     */
    public static String formatInterval(int format, long startTimeMillis, long endTimeMillis) {

        // A negative difference yields zero or negative parts, since Java integer division
        // truncates toward zero.
        final long diff = endTimeMillis - startTimeMillis;

        return formatDuration(format, diff);
    }

    /**
     * 将时间长度格式化为更加直观的字符串描述
     *
     * @param duration 时间长度(格式、转换前)
     * @return 时间长度(格式化之后)
     */
    public static String formatDuration(int format, long duration) {
        String formatDuration = null;

        int years = toYears(duration);
        // Each unit is taken from what remains after all larger units are subtracted. For example,
        // 90061000 ms gives 0 years, 0 months, 1 day, 1 hour, 1 minute and 1 second.
        int months = toMonths(duration - years * MILLIS_PER_YEAR);
        int days = toDays(duration - years * MILLIS_PER_YEAR - months
                * MILLIS_PER_MONTH);
        int hours = toHours(duration - years * MILLIS_PER_YEAR - months
                * MILLIS_PER_MONTH - days * MILLIS_PER_DAY);
        int minutes = toMinutes(duration - years * MILLIS_PER_YEAR - months
                * MILLIS_PER_MONTH - days * MILLIS_PER_DAY - hours
                * MILLIS_PER_HOUR);
        int seconds = toSeconds(duration - years * MILLIS_PER_YEAR - months
                * MILLIS_PER_MONTH - days * MILLIS_PER_DAY - hours
                * MILLIS_PER_HOUR - minutes * MILLIS_PER_MINUTE);
        // Formats 1 and 2 leave out the larger units rather than folding them in. Under format 2
        // the same 90061000 ms reads 1时1分1秒, and the day disappears. Any other format value
        // returns null.
        switch (format) {
            case 1:
                formatDuration = hours + "小时" + minutes + "分";
                break;
            case 2:
                formatDuration = hours + "时" + minutes + "分" + seconds + "秒";
                break;
            case 3:
                formatDuration = days + "天" + hours + "时" + minutes + "分" + seconds + "秒";
                break;
            case 4:
                formatDuration = years + "年" + months + "月" + days + "天" + hours + "时" + minutes + "分" + seconds + "秒";
                break;
            default:
                break;
        }

        return formatDuration;
    }

    public static int toYears(long duration) {

        // Same divisor as MILLIS_PER_YEAR; the remainder is truncated.
        int result = (int) (duration / (MILLIS_PER_DAY * 365));

        return result;
    }

    public static int toMonths(long duration) {

        int result = (int) (duration / (MILLIS_PER_DAY * 30));

        return result;
    }

    public static int toDays(long duration) {

        int result = (int) (duration / MILLIS_PER_DAY);

        return result;
    }

    public static int toHours(long duration) {
        return (int) (duration / MILLIS_PER_HOUR);

    }

    public static int toMinutes(long duration) {

        int result = (int) (duration / MILLIS_PER_MINUTE);

        return result;

    }

    public static int toSeconds(long duration) {

        int result = (int) (duration / MILLIS_PER_SECOND);

        return result;
    }

}
