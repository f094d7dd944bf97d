package com.obrivia.mobile.timepicker;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats millisecond stamps as the picker's date strings: "yyyy-MM-dd", or "yyyy-MM-dd HH:mm" with time.
 */
public class DateFormatUtils {

    public static String long2Str(long timestamp, boolean isPreciseTime) {
        // A new formatter on each call, in the device's time zone. The fixed locale keeps the
        // output the same on every device.
        return new SimpleDateFormat(isPreciseTime ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd", Locale.CHINA).format(new Date(timestamp));
    }
}
