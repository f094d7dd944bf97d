/*
 * Refreshes the third countdown widget about once a second from values saved in SpUtil: text
 * color, target date, name, description and background. onCreate schedules upTimeView on a Timer
 * with no initial delay, and onDestroy cancels that Timer. Each run recomputes the remaining days,
 * hours, minutes and seconds against the current clock, fills a new RemoteViews and hands it to
 * Widget3_countdown_Provider. The static getWeek gives today's weekday in Chinese.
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

public class CountDown3Service extends Service {

    private SimpleDateFormat mFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

    /**
     * Set in onCreate, and cancelled and cleared in onDestroy; the timer task reaches the view
     * only through upTimeView.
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
        // A delay of 0 ms runs the first update at once, and a 1000 ms period repeats it with a
        // fixed delay between runs.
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
        // Rebuilt from scratch on each call, so the views show only what this tick sets plus the
        // layout's defaults.
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.widget_countdown3_layout);
        String textColor = SpUtil.getInstance().getStringValue("widget_countdown_textcolor_3");
        if (!textColor.equals("")) {
            remoteViews.setTextColor(R.id.tv_juli_3, Color.parseColor("#" + textColor));
            remoteViews.setTextColor(R.id.tv_name_3, Color.parseColor("#" + textColor));
            remoteViews.setTextColor(R.id.tv_day3, Color.parseColor("#" + textColor));
            // tv_date3 receives the plain color here, but no text, so its content comes from the
            // layout.
            remoteViews.setTextColor(R.id.tv_date3, Color.parseColor("#" + textColor));
            // Prepending AD to six hex digits forms the #AARRGGBB input of Color.parseColor, so
            // these three views share the color with their own alpha value.
            remoteViews.setTextColor(R.id.tv_date_3, Color.parseColor("#AD" + textColor));
            remoteViews.setTextColor(R.id.tv_des_3, Color.parseColor("#AD" + textColor));
            remoteViews.setTextColor(R.id.tv_downdate_3, Color.parseColor("#AD" + textColor));
        }
        targetDateStr = SpUtil.getInstance().getStringValue("widget_countdown_3_date");
        if (!targetDateStr.equals("")) {
            currentDateMillis = System.currentTimeMillis();
            targetDateMillis = DateUtils.getStringToDate(targetDateStr);
            // The milliseconds left until the target. A value of zero or less means the target has
            // arrived.
            subDateMillis = targetDateMillis - currentDateMillis;
            if (subDateMillis > 0) {
                // Each smaller unit removes the larger units already counted. For 100000 ms: days
                // = 0, hours = 0, minutes = 1 and seconds = 100 - 60 = 40; the leftover
                // milliseconds are dropped.
                days = subDateMillis / (1000 * 60 * 60 * 24);
                hours = (subDateMillis / (1000 * 60 * 60)) - (days * 24);
                minutes = (subDateMillis / (1000 * 60)) - (days * 24 * 60) - (hours * 60);
                seconds = subDateMillis / (1000) - (days * 24 * 60 * 60) - (hours * 60 * 60) - (minutes * 60);
            } else {
                // After the target, every field holds zero, so the display stops at 0 and 0时0分0秒.
                days = new Long(0);

                hours = new Long(0);

                minutes = new Long(0);

                seconds = new Long(0);

            }
            remoteViews.setTextViewText(R.id.tv_day3, days + "");
            // The saved date text is shown as stored, while the countdown uses its parsed
            // millisecond value.
            remoteViews.setTextViewText(R.id.tv_date_3, targetDateStr);
            remoteViews.setTextViewText(R.id.tv_downdate_3, hours + "时" + minutes
                    + "分" + seconds + "秒");
        }
        String name = SpUtil.getInstance().getStringValue("widget_countdown_3_name");
        if (!name.equals("")) {
            remoteViews.setTextViewText(R.id.tv_name_3, name);
        }
        // When the description is empty, tv_des_3 shows whatever the layout defines.
        String des = SpUtil.getInstance().getStringValue("widget_countdown_3_des");
        if (!des.equals("")) {
            remoteViews.setTextViewText(R.id.tv_des_3, des);
        }
        int resid = SpUtil.getInstance().getIntValue("widget_countdown_bg_3");
        // A saved resource id goes before the bitmap path, and 0 means no resource was picked.
        if (resid != 0) {
            remoteViews.setImageViewBitmap(R.id.iv_logo, BitmapUtil.drawableToBitmap(getDrawable(resid)));
        } else {
            String bitmapPath = SpUtil.getInstance().getStringValue("widget_countdown_bg_3_bitmap");
            if (!bitmapPath.equals("")) {
                remoteViews.setImageViewBitmap(R.id.iv_logo, BitmapUtil.getRoundedCornerBitmap(bitmapPath));
            }
        }
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
        ComponentName provider = new ComponentName(getApplicationContext(), Widget3_countdown_Provider.class);
        // This pushes the views to every instance registered under Widget3_countdown_Provider.
        appWidgetManager.updateAppWidget(provider, remoteViews);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mTimer != null) {
            // Cancel stops future runs; setting the field to null below drops the finished Timer.
            mTimer.cancel();
        }
        mTimer = null;

    }

    /**
     * Maps Calendar.DAY_OF_WEEK for the current moment to 星期日 through 星期六; the default branch
     * returns the empty string.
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
