/*
 * Formats a count of seconds as hours, minutes and seconds using a pattern supplied by the caller.
 */
package io.agora.rtc.lib.util;

import java.util.Formatter;
import java.util.Locale;

public class TimeUtil {
    public static String stringForTimeHMS(long time, String formatStr) {
        long totalSeconds = time;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        // Hours are not wrapped; 3725 gives 1, 2, 5, passed to the pattern as three longs in that
        // order.
        long hours = (totalSeconds / 3600);
        return new Formatter(new StringBuffer(), Locale.getDefault()).format(formatStr,
                hours, minutes, seconds).toString();
    }
}
