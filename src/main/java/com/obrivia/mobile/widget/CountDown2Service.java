/*
 * Drives the second countdown widget, which shows a day count, the saved target date, the
 * remaining hours, minutes and seconds, a name, a description and a background. onCreate starts a
 * Timer that calls upTimeView immediately and then about every second, and onDestroy cancels it.
 * Each call re-reads every setting from SpUtil and sends a freshly built RemoteViews to
 * Widget2_countdown_Provider, so nothing shown is carried over between ticks. getWeek is a static
 * weekday-name helper.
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

public class CountDown2Service extends Service {

    private SimpleDateFormat mFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

    /**
     * Created in onCreate, then cancelled and set to null in onDestroy.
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
        // The first update runs at once and later ones follow with a fixed 1000 ms delay on the
        // Timer's background thread.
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
        // A fresh view set each tick means that any value left unset falls back to the layout's
        // own content.
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.widget_countdown2_layout);
        String textColor = SpUtil.getInstance().getStringValue("widget_countdown_textcolor_2");
        if (!textColor.equals("")) {
            remoteViews.setTextColor(R.id.tv_juli_2, Color.parseColor("#" + textColor));
            remoteViews.setTextColor(R.id.tv_name_2, Color.parseColor("#" + textColor));
            remoteViews.setTextColor(R.id.tv_day2, Color.parseColor("#" + textColor));
            // Three secondary views get 'AD' before the saved digits. With a six-digit color this
            // forms the #AARRGGBB input that Color.parseColor accepts, with AD in the alpha
            // position. The name, label and day count use the plain color.
            remoteViews.setTextColor(R.id.tv_date_2, Color.parseColor("#AD" + textColor));
            remoteViews.setTextColor(R.id.tv_des_2, Color.parseColor("#AD" + textColor));
            remoteViews.setTextColor(R.id.tv_downdate_2, Color.parseColor("#AD" + textColor));
        }
        targetDateStr = SpUtil.getInstance().getStringValue("widget_countdown_2_date");
        if (!targetDateStr.equals("")) {
            currentDateMillis = System.currentTimeMillis();
            targetDateMillis = DateUtils.getStringToDate(targetDateStr);
            // A positive difference means the target is still ahead; zero or negative takes the
            // else branch.
            subDateMillis = targetDateMillis - currentDateMillis;
            if (subDateMillis > 0) {
                // The units are split by remainder. For example, 3 days 4 h 5 min 6 s is 273906000
                // ms, which gives days=3, hours=4, minutes=5 and seconds=6.
                days = subDateMillis / (1000 * 60 * 60 * 24);
                hours = (subDateMillis / (1000 * 60 * 60)) - (days * 24);
                minutes = (subDateMillis / (1000 * 60)) - (days * 24 * 60) - (hours * 60);
                seconds = subDateMillis / (1000) - (days * 24 * 60 * 60) - (hours * 60 * 60) - (minutes * 60);
            } else {
                // A reached or past target shows 0 days and 0时0分0秒 rather than negative values.
                days = new Long(0);

                hours = new Long(0);

                minutes = new Long(0);

                seconds = new Long(0);

            }
            remoteViews.setTextViewText(R.id.tv_day2, days + "");
            // The target date appears exactly as saved, without parsing or reformatting.
            remoteViews.setTextViewText(R.id.tv_date_2, targetDateStr);
            // The remaining time is joined with 时, 分 and 秒 and has no zero padding.
            remoteViews.setTextViewText(R.id.tv_downdate_2, hours + "时" + minutes
                    + "分" + seconds + "秒");
        }
        String name = SpUtil.getInstance().getStringValue("widget_countdown_2_name");
        if (!name.equals("")) {
            remoteViews.setTextViewText(R.id.tv_name_2, name);
        }
        // The description is optional; when it is empty, tv_des_2 keeps the layout's text.
        String des = SpUtil.getInstance().getStringValue("widget_countdown_2_des");
        if (!des.equals("")) {
            remoteViews.setTextViewText(R.id.tv_des_2, des);
        }
        int resid = SpUtil.getInstance().getIntValue("widget_countdown_bg_2");
        // A non-zero resource id takes priority over the saved bitmap path. If both are empty,
        // the layout's own image stays.
        if (resid != 0) {
            remoteViews.setImageViewBitmap(R.id.iv_logo, BitmapUtil.drawableToBitmap(getDrawable(resid)));
        } else {
            String bitmapPath = SpUtil.getInstance().getStringValue("widget_countdown_bg_2_bitmap");
            if (!bitmapPath.equals("")) {
                remoteViews.setImageViewBitmap(R.id.iv_logo, BitmapUtil.getRoundedCornerBitmap(bitmapPath));
            }
        }
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
        ComponentName provider = new ComponentName(getApplicationContext(), Widget2_countdown_Provider.class);
        // The update reaches every instance of Widget2_countdown_Provider on the home screen.
        appWidgetManager.updateAppWidget(provider, remoteViews);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mTimer != null) {
            // Timer.cancel ends the schedule so that no more ticks update a widget after the
            // service is destroyed.
            mTimer.cancel();
        }
        mTimer = null;

    }

    /**
     * Builds the weekday name from a new Calendar's DAY_OF_WEEK, for example Calendar.SUNDAY gives
     * 星期日. Any other value returns the empty string.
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
