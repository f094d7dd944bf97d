/*
 * Drives the second clock widget, which shows the time as HH:mm in one view plus the month and day
 * and the weekday. onCreate schedules upTimeView on a Timer to run at once and then about every
 * second, and onDestroy cancels it. Each run formats the current time, applies the saved color and
 * background from SpUtil, and pushes a new RemoteViews to Widget2Provider. getWeek gives the
 * Chinese weekday name.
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

public class Timer2Service extends Service {

    private SimpleDateFormat mFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

    /**
     * Starts in onCreate and is cancelled and cleared in onDestroy.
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
        // The 0 ms delay and 1000 ms fixed-delay period give an immediate first update and about
        // one refresh a second afterward.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                upTimeView();
            }
        }, 0, 1000);
    }

    /**
     * The time and the date come from one read of the clock, so they agree even at midnight.
     */
    private void upTimeView() {
        Date now = new Date();
        // One pattern gives hour and minute together in 24-hour form, such as 21:05.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        String hour = sdf.format(now);
        // The month and day get Chinese suffixes, for example 12月31日.
        sdf = new SimpleDateFormat("MM月dd日");
        String date = sdf.format(now);
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.widget_date2_layout);
        remoteViews.setTextViewText(R.id.tv_hour2, hour);
        remoteViews.setTextViewText(R.id.tv_date2, date);
        // The weekday comes from a separate Calendar reading in getWeek, not from now.
        remoteViews.setTextViewText(R.id.tv_week2, getWeek());
        String textColor = SpUtil.getInstance().getStringValue("widget_clock_textcolor_2");
        if (!textColor.equals("")) {
            // Only the time view gets 99 before the saved digits, in the alpha place of the
            // #AARRGGBB form that Color.parseColor reads.
            remoteViews.setTextColor(R.id.tv_hour2, Color.parseColor("#99" + textColor));
            remoteViews.setTextColor(R.id.tv_week2, Color.parseColor("#" + textColor));
            remoteViews.setTextColor(R.id.tv_date2, Color.parseColor("#" + textColor));
        }
        int resid = SpUtil.getInstance().getIntValue("widget_clock_bg_2");
        // A resource id of 0 means unset, and then the saved bitmap path is used if there is
        // one.
        if (resid != 0) {
            // A saved resource id is turned into a bitmap for iv_logo.
            remoteViews.setImageViewBitmap(R.id.iv_logo, BitmapUtil.drawableToBitmap(getDrawable(resid)));
        } else {
            String bitmapPath = SpUtil.getInstance().getStringValue("widget_clock_bg_2_bitmap");
            if (!bitmapPath.equals("")) {
                remoteViews.setImageViewBitmap(R.id.iv_logo, BitmapUtil.getRoundedCornerBitmap(bitmapPath));
            }
        }
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
        ComponentName provider = new ComponentName(getApplicationContext(), Widget2Provider.class);
        // Pushes the new views to all instances of Widget2Provider.
        appWidgetManager.updateAppWidget(provider, remoteViews);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mTimer != null) {
            // After cancel the Timer runs no more tasks, so the widget stops refreshing.
            mTimer.cancel();
        }
        mTimer = null;

    }

    /**
     * Maps today's Calendar.DAY_OF_WEEK to 星期日 through 星期六 and returns an empty string in the
     * default branch.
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
