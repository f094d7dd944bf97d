/*
 * Shows an AlertDialog around an inflated DatePicker limited to mBeginTime through mEndTime,
 * opened on the requested date clamped into that range. The setters change fields that show reads
 * while building the dialog, so they take effect only for later show calls. Confirming hands the
 * callback the chosen day as local-midnight millis. Cancelling calls nothing, and this class never
 * calls onUnlimited.
 */
package com.obrivia.mobile.timepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.NumberPicker;

import com.obrivia.mobile.R;
import com.obrivia.mobile.util.DateUtils;

import java.util.Calendar;

/**
 * Dialog that lets the user pick a day between a begin and an end stamp.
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
    /**
     * By default the dialog can be cancelled, the wheels wrap, and the window animates.
     */
    private boolean mCancelable = true;
    private boolean mScrollLoop = true;
    private boolean mCanShowAnim = true;

    public CustomDatePicker(Context context, Callback callback, long beginTimestamp, long endTimestamp) {
        mContext = context;
        mCallback = callback;
        mBeginTime = beginTimestamp;
        mEndTime = endTimestamp;
    }

    /** Shows the picker on the given "yyyy-MM-dd" date; nothing if the range is empty. */
    public void show(String dateStr) {
        // Equal begin and end stamps also count as an empty range.
        if (mBeginTime >= mEndTime) {
            return;
        }
        // An unparseable date gives 0, which clamps to the begin stamp. For example, with begin
        // 1000 and end 5000: max(1000, min(5000, 0)) = 1000.
        long time = Math.max(mBeginTime, Math.min(mEndTime, DateUtils.getStringToDate(dateStr)));
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);

        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_acts_date_picker, null);
        final DatePicker datePicker = view.findViewById(R.id.acts_date_picker);
        datePicker.setMinDate(mBeginTime);
        datePicker.setMaxDate(mEndTime);
        // Calendar.MONTH is zero-based, the same as the month argument DatePicker.init expects, so
        // no adjustment is needed.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
                new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker picker, int year, int month, int day) {
                        // The no-wrap setting is applied again after every change.
                        if (!mScrollLoop) {
                            stopScrollLoop(picker);
                        }
                    }
                });
        // The change listener runs only on changes, so the setting is also applied once here to
        // cover the first display.
        if (!mScrollLoop) {
            stopScrollLoop(datePicker);
        }

        AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setView(view)
                .setCancelable(mCancelable)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Calendar selected = Calendar.getInstance();
                        // clear() wipes the current time of day that getInstance carried. The
                        // result is the start of the chosen day in the default time zone.
                        selected.clear();
                        selected.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                        mCallback.onTimeSelected(selected.getTimeInMillis());
                    }
                })
                .create();
        // Outside touches follow the same flag, so a dialog that cannot be cancelled cannot be
        // tapped away either.
        dialog.setCanceledOnTouchOutside(mCancelable);
        if (!mCanShowAnim && dialog.getWindow() != null) {
            // Animation resource 0 turns off the window's enter and exit animations.
            dialog.getWindow().setWindowAnimations(0);
        }
        dialog.show();
    }

    public void setCancelable(boolean cancelable) {
        mCancelable = cancelable;
    }

    /** The picker has no "unlimited" button; its only caller turns it off. */
    public void setShowNolimit(boolean showNolimit) {
    }

    /** The picker shows days only; its only caller turns hours and minutes off. */
    public void setCanShowPreciseTime(boolean canShowPreciseTime) {
    }

    public void setScrollLoop(boolean canLoop) {
        mScrollLoop = canLoop;
    }

    public void setCanShowAnim(boolean canShowAnim) {
        mCanShowAnim = canShowAnim;
    }

    // The date picker turns its wheels' wrapping back on after each change, so this runs again after each one.
    private void stopScrollLoop(View view) {
        // The walk goes down every nested ViewGroup to reach each NumberPicker. If the layout
        // holds none, nothing changes.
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
