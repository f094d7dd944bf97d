/*
 * Keeps every Widget3Provider instance showing the time. onCreate starts a Timer whose task calls
 * upTimeView at once and then every second. Each call builds a full RemoteViews from the clock,
 * the saved text color and the saved background, then pushes it to the provider. onDestroy cancels
 * the timer so the ticks stop.
 */
package com.obrivia.mobile.widget;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import com.obrivia.mobile.R;
import com.obrivia.mobile.util.BitmapUtil;
import com.obrivia.mobile.util.SpUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class Timer3Service extends Service {
    private Timer mTimer;
    private SimpleDateFormat mFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
    @Override
    public void onCreate() {
        super.onCreate();
        mTimer = new Timer();
        // Delay 0 and period 1000 ms with fixed delay: the first update is immediate, and a slow
        // tick pushes the later ones back.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                upTimeView();
            }
        }, 0, 1000 * 1);
    }
    private void upTimeView() {
        Log.d("Timer3Service", "upTimeView");
        // Hour, minute and date format one read of the clock, so they never mix two moments.
        Date now = new Date();
        // At 21:07 on 5 March these give "21" (24-hour), "07" and "03月05日", using the default
        // locale and time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("HH");
        String hour = formatter.format(now);
        formatter=new SimpleDateFormat("mm");
        String min = formatter.format(now);
        formatter=new SimpleDateFormat("MM月dd日");
        String date = formatter.format(now);
        // updateAppWidget replaces the whole view, so every setting is rebuilt on each tick. A
        // saved change to the color or background shows within about a second.
        RemoteViews views = new RemoteViews(
                getPackageName(), R.layout.widget_date3_layout);
        views.setTextViewText(R.id.tv_hour3, hour);
        views.setTextViewText(R.id.tv_min3, min);
        views.setTextViewText(R.id.tv_date3, date);
        views.setTextViewText(R.id.tv_week3, getWeek());
        String textcolor=SpUtil.getInstance().getStringValue("widget_clock_textcolor_3");
        Log.d("Timer3Service", "TextColor");
        // The saved color must be six hex digits. "FF0000" gives "#99FF0000" (alpha 153/255) for
        // hour and minute, and opaque "#FF0000" for week and date. An empty value keeps the
        // layout's own colors.
        if (!textcolor.equals("")) {
            views.setTextColor(R.id.tv_hour3, Color.parseColor("#99"+textcolor));
            views.setTextColor(R.id.tv_min3, Color.parseColor("#99"+textcolor));
            views.setTextColor(R.id.tv_week3, Color.parseColor("#"+textcolor));
            views.setTextColor(R.id.tv_date3, Color.parseColor("#"+textcolor));
        }
        // A saved drawable resource id wins. 0 means none is saved, and only then is the saved
        // image path drawn with rounded corners.
        int bgId=SpUtil.getInstance().getIntValue("widget_clock_bg_3");
        if (bgId!=0) {
            views.setImageViewBitmap(R.id.iv_logo,BitmapUtil.drawableToBitmap(this.getDrawable(bgId)));
        } else {
            String bitmap_path=SpUtil.getInstance().getStringValue("widget_clock_bg_3_bitmap");
            if (!bitmap_path.equals("")) {
                views.setImageViewBitmap(R.id.iv_logo,BitmapUtil.getRoundedCornerBitmap(bitmap_path));
            }
        }

        ComponentName provider = new ComponentName(getApplicationContext(),
                Widget3Provider.class);
        AppWidgetManager.getInstance(getApplicationContext()).updateAppWidget(provider, views);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel lets a tick that is already running finish, but schedules no more.
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer=null;
    }

    /**
     * Maps DAY_OF_WEEK, read from the clock separately from upTimeView, to its Chinese weekday
     * name. All seven values are covered.
     */
    public static String getWeek() {
        int dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);// 获得当前日期是一个星期的第几天
        String dayOfWeekStr = "";
        switch (dayOfWeek) {
            case Calendar.MONDAY:
                dayOfWeekStr = "星期一";
                break;
            case Calendar.TUESDAY:
                dayOfWeekStr = "星期二";
                break;
            case Calendar.WEDNESDAY:
                dayOfWeekStr = "星期三";
                break;
            case Calendar.THURSDAY:
                dayOfWeekStr = "星期四";
                break;
            case Calendar.FRIDAY:
                dayOfWeekStr = "星期五";
                break;
            case Calendar.SATURDAY:
                dayOfWeekStr = "星期六";
                break;
            case Calendar.SUNDAY:
                dayOfWeekStr = "星期日";
                break;
        }
        return dayOfWeekStr;
    }
}
