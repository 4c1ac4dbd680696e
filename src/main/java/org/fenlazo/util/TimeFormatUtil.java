/*
 * Formats seconds as hours with two decimals, locale-independent: 5400 gives "1.50".
 */
package org.fenlazo.util;

import java.util.Locale;

public final class TimeFormatUtil {
    private TimeFormatUtil() {}

    public static String hours2dp(int seconds) {
        return String.format(Locale.ROOT, "%.2f", seconds / 3600.0);
    }
}
