package com.obrivia.mobile.util;

import com.obrivia.mobile.Constants;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Date helpers for the widget editors and the countdown widgets.
 */
public class DateUtils {

    /**
     * "yyyy-MM-dd" to epoch milliseconds at the start of that day; 0 when it does not parse.
     */
    public static long getStringToDate(String dateString) {
        try {
            // Parsing is lenient, so "2020-13-01" rolls over to 2021-01-01. A null string throws
            // and returns 0.
            return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(dateString).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * True when the millis stored under spKey are unset or not from today's calendar day.
     */
    public static boolean isTodayFirst(String spKey) {
        long millis = Constants.safeStringToLong(SpUtil.getInstance().getStringValue(spKey));
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        Calendar now = Calendar.getInstance();
        // The year is compared too, because a day of the year comes back every year.
        return then.get(Calendar.YEAR) != now.get(Calendar.YEAR)
                || then.get(Calendar.DAY_OF_YEAR) != now.get(Calendar.DAY_OF_YEAR);
    }
}
