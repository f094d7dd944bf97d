/*
 * Handles broadcasts for the countdown widget built on widget_countdown2_layout. Each update makes
 * a tap on rl_style2 open PreCountDownActivity. The first placed instance starts
 * CountDown2Service, and removing the last one stops it.
 */
package com.obrivia.mobile.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.obrivia.mobile.R;
import com.obrivia.mobile.activity.PreCountDownActivity;

public class Widget2_countdown_Provider extends AppWidgetProvider{
  private Intent mTimerIntent = null;
  @Override
  public void onUpdate(Context context, AppWidgetManager appWidgetManager,
      int[] appWidgetIds) {
    Intent intent = new Intent(context, PreCountDownActivity.class);
    // 点击这个控件时的动作
    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
        PendingIntent.FLAG_UPDATE_CURRENT);
    RemoteViews views = new RemoteViews(context.getPackageName(),
        R.layout.widget_countdown2_layout);
    views.setOnClickPendingIntent(R.id.rl_style2, pendingIntent);
    // One PendingIntent (request code 0, FLAG_UPDATE_CURRENT) and one RemoteViews are applied to
    // every id passed in, so all instances open the same activity.
    appWidgetManager.updateAppWidget(appWidgetIds, views);
  }

  @Override
  public void onDeleted(Context context, int[] appWidgetIds) {
    // view被删除时被执行，一次执行一个或多个
    super.onDeleted(context, appWidgetIds);
  }

  @Override
  public void onEnabled(Context context) {
    // 第一次添加到桌面时调用，可添加多次，但只在第一次调用
    super.onEnabled(context);
    // Starting the service here keeps it running from the first placed instance until onDisabled
    // stops it.
    if (mTimerIntent == null) {
      mTimerIntent = new Intent(context, CountDown2Service.class);
      context.startService(mTimerIntent);
    }
  }

  @Override
  public void onDisabled(Context context) {
    // 最后一个view被删除时调用
    super.onDisabled(context);
    // each broadcast gets a fresh receiver instance, so the intent must be rebuilt here
    if (mTimerIntent == null) {
      mTimerIntent = new Intent(context, CountDown2Service.class);
    }
    // stopService identifies the service by its component, so the rebuilt Intent stops the one
    // started in onEnabled.
    context.stopService(mTimerIntent);
    mTimerIntent = null;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // The superclass routes each widget broadcast to onUpdate, onEnabled, onDeleted or onDisabled.
    // Without this call none of them would run.
    super.onReceive(context, intent);
  }
}
