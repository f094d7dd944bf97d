package com.obrivia.mobile.timepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import com.obrivia.mobile.R;

import java.util.Calendar;

/**
 * Dialog that lets the user pick a day (and, if asked, a time) between a begin and an end stamp.
 */
public class CustomDatePicker {

    public interface Callback {
        void onTimeSelected(long timestamp);

        void onUnlimited();
    }

    private final Context mContext;
    private final Callback mCallback;
    private final long mBeginTime;
    private final long mEndTime;
    private boolean mCancelable = true;
    private boolean mShowNolimit;
    private boolean mCanShowPreciseTime = true;
    private boolean mScrollLoop = true;
    private boolean mCanShowAnim = true;

    public CustomDatePicker(Context context, Callback callback, long beginTimestamp, long endTimestamp) {
        mContext = context;
        mCallback = callback;
        mBeginTime = beginTimestamp;
        mEndTime = endTimestamp;
    }

    /** Shows the picker on the given date ("yyyy-MM-dd", with " HH:mm" when precise time is on); nothing if the range is empty. */
    public void show(String dateStr) {
        if (mBeginTime >= mEndTime) {
            return;
        }
        long time = DateFormatUtils.str2Long(dateStr, mCanShowPreciseTime);
        time = Math.max(mBeginTime, Math.min(mEndTime, time));
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);

        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_acts_date_picker, null);
        final DatePicker datePicker = view.findViewById(R.id.acts_date_picker);
        final TimePicker timePicker = view.findViewById(R.id.acts_time_picker);
        datePicker.setMinDate(mBeginTime);
        datePicker.setMaxDate(mEndTime);
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
                new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker picker, int year, int month, int day) {
                        if (!mScrollLoop) {
                            stopScrollLoop(picker);
                        }
                    }
                });
        if (mCanShowPreciseTime) {
            timePicker.setVisibility(View.VISIBLE);
            timePicker.setIs24HourView(true);
            timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        }
        if (!mScrollLoop) {
            stopScrollLoop(datePicker);
            stopScrollLoop(timePicker);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                .setView(view)
                .setCancelable(mCancelable)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Calendar selected = Calendar.getInstance();
                        selected.clear();
                        if (mCanShowPreciseTime) {
                            selected.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                                    timePicker.getCurrentHour(), timePicker.getCurrentMinute());
                        } else {
                            selected.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                        }
                        if (mCallback != null) {
                            mCallback.onTimeSelected(selected.getTimeInMillis());
                        }
                    }
                });
        if (mShowNolimit) {
            builder.setNeutralButton("不限", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (mCallback != null) {
                        mCallback.onUnlimited();
                    }
                }
            });
        }
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(mCancelable);
        if (!mCanShowAnim && dialog.getWindow() != null) {
            dialog.getWindow().setWindowAnimations(0);
        }
        dialog.show();
    }

    public void setCancelable(boolean cancelable) {
        mCancelable = cancelable;
    }

    public void setShowNolimit(boolean showNolimit) {
        mShowNolimit = showNolimit;
    }

    public void setCanShowPreciseTime(boolean canShowPreciseTime) {
        mCanShowPreciseTime = canShowPreciseTime;
    }

    public void setScrollLoop(boolean canLoop) {
        mScrollLoop = canLoop;
    }

    public void setCanShowAnim(boolean canShowAnim) {
        mCanShowAnim = canShowAnim;
    }

    // The date picker turns its wheels' wrapping back on after each change, so this runs again after each one.
    private void stopScrollLoop(View view) {
        if (view instanceof NumberPicker) {
            ((NumberPicker) view).setWrapSelectorWheel(false);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                stopScrollLoop(group.getChildAt(i));
            }
        }
    }
}
