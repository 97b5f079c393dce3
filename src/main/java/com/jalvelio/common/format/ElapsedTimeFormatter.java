package com.jalvelio.common.format;

/**
 * Formats a duration in whole seconds as m:ss, or h:mm:ss from one hour on.
 */
public class ElapsedTimeFormatter {

    public String format(long seconds) {
        // 3725 seconds gives 1:02:05 and 125 gives 2:05; minutes are unpadded below one hour.
        long hours = seconds / 3600;
        long minutes = seconds % 3600 / 60;
        long secs = seconds % 60;
        if (hours > 0) {
            return String.format("%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format("%d:%02d", minutes, secs);
    }
}
