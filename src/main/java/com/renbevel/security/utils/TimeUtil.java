package com.renbevel.security.utils;

/**
 * Parses command durations such as "30s", "10m", "2h" or "7d".
 */
public final class TimeUtil {

    private TimeUtil() {
    }

    /**
     * Returns the duration in milliseconds, or -1 when the text is not a positive number followed
     * by one of s, m, h or d.
     */
    public static long parseDuration(String text) {
        String value = text.toLowerCase();
        if (!value.matches("\\d{1,9}[smhd]")) return -1;
        long amount = Long.parseLong(value.substring(0, value.length() - 1));
        long unit = switch (value.charAt(value.length() - 1)) {
            case 's' -> 1000L;
            case 'm' -> 60_000L;
            case 'h' -> 3_600_000L;
            default -> 86_400_000L;
        };
        return amount > 0 ? amount * unit : -1;
    }
}
