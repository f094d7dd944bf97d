/*
 * Keeps the first countdown home-screen widget current by rebuilding its view about once a second.
 * onCreate starts a Timer whose task calls upTimeView at once and then repeatedly on the timer's
 * own thread, and onDestroy cancels it; the timer is the only state kept between ticks. Each tick
 * re-reads the saved text color, target date, name and background from SpUtil, builds a fresh
 * RemoteViews and pushes it to Widget1_countdown_Provider, so a saved change shows on the next
 * tick. getWeek is a static helper that maps today's weekday to its Chinese name.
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
import com.obrivia.mobile.util.DateUtils;
import com.obrivia.mobile.util.SpUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class CountDown1Service extends Service {

    private SimpleDateFormat mFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

    /**
     * Created in onCreate, then cancelled and cleared in onDestroy; no other method touches it.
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
        // A delay of 0 and a period of 1000 ms make the first update immediate. Timer.schedule is
        // fixed-delay, so a slow run pushes later ticks back.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                upTimeView();
            }
        }, 0, 1000);
    }

    private void upTimeView() {
        Long currentDateMillis;//现在的时间
        Long targetDateMillis;//设定目标日期的毫秒表示
        Long subDateMillis;//两个日期之间的毫秒差
        String targetDateStr;//用户选择的日期
        Long days;//距离目标日期的天数
        Long hours;//距离目标日期的小时数
        Long minutes;//距离目标日期的分钟数
        Long seconds;//距离目标日期的秒数
        // A new RemoteViews is built on every tick, so any view whose saved value is empty keeps
        // the layout's default text.
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.widget_countdown1_layout);
        String textColor = SpUtil.getInstance().getStringValue("widget_countdown_textcolor_1");
        // The saved value gets a '#' prefix before Color.parseColor, which throws on text it
        // cannot parse. The same color goes to all four text views.
        if (!textColor.equals("")) {
            remoteViews.setTextColor(R.id.tv_juli_1, Color.parseColor("#" + textColor));
            remoteViews.setTextColor(R.id.tv_name_1, Color.parseColor("#" + textColor));
            remoteViews.setTextColor(R.id.tv_day1, Color.parseColor("#" + textColor));
            remoteViews.setTextColor(R.id.tv_date1, Color.parseColor("#" + textColor));
        }
        targetDateStr = SpUtil.getInstance().getStringValue("widget_countdown_1_date");
        if (!targetDateStr.equals("")) {
            currentDateMillis = System.currentTimeMillis();
            targetDateMillis = DateUtils.getStringToDate(targetDateStr);
            // This is positive only while the target is still ahead of the current time.
            subDateMillis = targetDateMillis - currentDateMillis;
            if (subDateMillis > 0) {
                // Each unit subtracts the larger units already counted, and integer division drops
                // the rest. For 90061000 ms: days = 1, hours = 25 - 24 = 1, minutes = 1501 - 1440
                // - 60 = 1, seconds = 90061 - 86400 - 3600 - 60 = 1.
                days = subDateMillis / (1000 * 60 * 60 * 24);
                hours = (subDateMillis / (1000 * 60 * 60)) - (days * 24);
                minutes = (subDateMillis / (1000 * 60)) - (days * 24 * 60) - (hours * 60);
                seconds = subDateMillis / (1000) - (days * 24 * 60 * 60) - (hours * 60 * 60) - (minutes * 60);
            } else {
                // Once the target is reached or passed, every field shows zero instead of a
                // negative count.
                days = new Long(0);

                hours = new Long(0);

                minutes = new Long(0);

                seconds = new Long(0);

            }
            remoteViews.setTextViewText(R.id.tv_day1, days + "");
            // Hours, minutes and seconds share one view, with 时, 分 and 秒 after the numbers. Values
            // are not zero-padded, so 1 h 1 min 1 s reads 1时1分1秒.
            remoteViews.setTextViewText(R.id.tv_date1, hours + "时" + minutes
                    + "分" + seconds + "秒");
        }
        String name = SpUtil.getInstance().getStringValue("widget_countdown_1_name");
        if (!name.equals("")) {
            remoteViews.setTextViewText(R.id.tv_name_1, name);
        }
        int resid = SpUtil.getInstance().getIntValue("widget_countdown_bg_1");
        // A saved resource id wins. Only when it is 0 (unset) is the saved bitmap path used.
        if (resid != 0) {
            remoteViews.setImageViewBitmap(R.id.iv_logo, BitmapUtil.drawableToBitmap(getDrawable(resid)));
        } else {
            String bitmapPath = SpUtil.getInstance().getStringValue("widget_countdown_bg_1_bitmap");
            if (!bitmapPath.equals("")) {
                remoteViews.setImageViewBitmap(R.id.iv_logo, BitmapUtil.getRoundedCornerBitmap(bitmapPath));
            }
        }
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
        ComponentName provider = new ComponentName(getApplicationContext(), Widget1_countdown_Provider.class);
        // Updating by ComponentName sends these views to every placed instance of this provider.
        appWidgetManager.updateAppWidget(provider, remoteViews);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mTimer != null) {
            // Cancelling stops further ticks. A run already in progress may still finish.
            mTimer.cancel();
        }
        mTimer = null;

    }

    /**
     * Reads DAY_OF_WEEK from a fresh Calendar in the default time zone and locale, so
     * Calendar.MONDAY gives 星期一; the default branch returns the empty start value.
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
