/*
 * Drives the first clock widget, showing the hour and minute in separate views plus the month and
 * day and the weekday. onCreate starts a Timer that calls upTimeView at once and then about every
 * second, and onDestroy cancels it. Each call formats the current time, applies the saved text
 * color and background from SpUtil, and sends a new RemoteViews to Widget1Provider. getWeek maps
 * today's weekday to its Chinese name.
 */
package com.obrivia.mobile.widget;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.obrivia.mobile.R;
import com.obrivia.mobile.util.BitmapUtil;
import com.obrivia.mobile.util.SpUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class Timer1Service extends Service {

    private SimpleDateFormat mFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

    /**
     * Exists only between onCreate and onDestroy and is the only state kept across ticks.
     */
    private Timer mTimer;

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mTimer = new Timer();
        // The 0 ms delay fills the widget right away. The 1000 ms fixed-delay period keeps the
        // minute current to within about a second.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                upTimeView();
            }
        }, 0, 1000);
    }

    /**
     * Hour, minute and date all come from one read of the clock, so they always agree.
     */
    private void upTimeView() {
        Date now = new Date();
        // HH gives the hour in 24-hour form, always two digits, so 9 PM shows 21.
        SimpleDateFormat sdf = new SimpleDateFormat("HH");
        String hour = sdf.format(now);
        sdf = new SimpleDateFormat("mm");
        String min = sdf.format(now);
        // Gives the month and day with their Chinese suffixes, such as 03月07日 for the seventh of
        // March.
        sdf = new SimpleDateFormat("MM月dd日");
        String date = sdf.format(now);
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.widget_date1_layout);
        remoteViews.setTextViewText(R.id.tv_hour1, hour);
        remoteViews.setTextViewText(R.id.tv_min1, min);
        remoteViews.setTextViewText(R.id.tv_date1, date);
        // getWeek takes its own Calendar reading, apart from now, so it is not tied to the same
        // instant as the other fields.
        remoteViews.setTextViewText(R.id.tv_week1, getWeek());
        String textColor = SpUtil.getInstance().getStringValue("widget_clock_textcolor_1");
        if (!textColor.equals("")) {
            // The hour and minute get 99 before the saved digits, which puts it in the alpha place
            // of the #AARRGGBB form; week and date use the plain color.
            remoteViews.setTextColor(R.id.tv_hour1, Color.parseColor("#99" + textColor));
            remoteViews.setTextColor(R.id.tv_min1, Color.parseColor("#99" + textColor));
            remoteViews.setTextColor(R.id.tv_week1, Color.parseColor("#" + textColor));
            remoteViews.setTextColor(R.id.tv_date1, Color.parseColor("#" + textColor));
        }
        int resid = SpUtil.getInstance().getIntValue("widget_clock_bg_1");
        // A non-zero resource id beats the saved bitmap path. With neither, the layout image
        // stays.
        if (resid != 0) {
            // The chosen drawable is turned into a bitmap before being placed on iv_logo.
            remoteViews.setImageViewBitmap(R.id.iv_logo, BitmapUtil.drawableToBitmap(getDrawable(resid)));
        } else {
            // Only read when no resource id is saved; the path's image is loaded with rounded
            // corners.
            String bitmapPath = SpUtil.getInstance().getStringValue("widget_clock_bg_1_bitmap");
            if (!bitmapPath.equals("")) {
                remoteViews.setImageViewBitmap(R.id.iv_logo, BitmapUtil.getRoundedCornerBitmap(bitmapPath));
            }
        }
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
        ComponentName provider = new ComponentName(getApplicationContext(), Widget1Provider.class);
        // Sends the views to every widget instance bound to Widget1Provider.
        appWidgetManager.updateAppWidget(provider, remoteViews);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mTimer != null) {
            // Stops the once-a-second refresh when the service goes away.
            mTimer.cancel();
        }
        mTimer = null;

    }

    /**
     * Reads DAY_OF_WEEK from a new Calendar and returns 星期日 to 星期六 to match it. The default branch
     * returns an empty string.
     */
    public static String getWeek() {
        String Week = "";
        Calendar c = Calendar.getInstance();
        int wek = c.get(Calendar.DAY_OF_WEEK);
        switch (wek) {
            case Calendar.SUNDAY:
                Week += "星期日";
                break;
            case Calendar.MONDAY:
                Week += "星期一";
                break;
            case Calendar.TUESDAY:
                Week += "星期二";
                break;
            case Calendar.WEDNESDAY:
                Week += "星期三";
                break;
            case Calendar.THURSDAY:
                Week += "星期四";
                break;
            case Calendar.FRIDAY:
                Week += "星期五";
                break;
            case Calendar.SATURDAY:
                Week += "星期六";
                break;
            default:
                break;
        }
        return Week;
    }

}
