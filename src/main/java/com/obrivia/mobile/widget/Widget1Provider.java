/*
 * Handles broadcasts for the widget built on widget_date1_layout. Each update makes a tap on
 * rl_style1 open PreClockActivity. The first placed instance starts Timer1Service, and removing
 * the last one stops it.
 */
package com.obrivia.mobile.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.obrivia.mobile.R;
import com.obrivia.mobile.activity.PreClockActivity;

public class Widget1Provider extends AppWidgetProvider{
  private Intent mTimerIntent = null;
  @Override
  public void onUpdate(Context context, AppWidgetManager appWidgetManager,
      int[] appWidgetIds) {
    Intent intent = new Intent(context, PreClockActivity.class);
    // 点击这个控件时的动作
    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
        PendingIntent.FLAG_UPDATE_CURRENT);
    RemoteViews views = new RemoteViews(context.getPackageName(),
        R.layout.widget_date1_layout);
    views.setOnClickPendingIntent(R.id.rl_style1, pendingIntent);
    // One PendingIntent (request code 0, FLAG_UPDATE_CURRENT) and one RemoteViews go to every id
    // passed in, so all instances share the same tap target.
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
    // Starting the service here ties its lifetime to the widget: it runs from the first placed
    // instance until onDisabled.
    if (mTimerIntent == null) {
      mTimerIntent = new Intent(context, Timer1Service.class);
      context.startService(mTimerIntent);
    }
  }

  @Override
  public void onDisabled(Context context) {
    // 最后一个view被删除时调用
    super.onDisabled(context);
    // each broadcast gets a fresh receiver instance, so the intent must be rebuilt here
    if (mTimerIntent == null) {
      mTimerIntent = new Intent(context, Timer1Service.class);
    }
    // stopService matches by component, so the rebuilt Intent stops the service that onEnabled
    // started.
    context.stopService(mTimerIntent);
    mTimerIntent = null;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // The superclass dispatches to onUpdate, onEnabled, onDeleted and onDisabled. Dropping this
    // call would silence them all.
    super.onReceive(context, intent);
  }
}
