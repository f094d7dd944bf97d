/*
 * Keeps the activity's content view sized to the visible part of the window, so content shrinks
 * when the visible frame drops by more than a quarter of the root height and grows back otherwise.
 * assistActivity builds an instance that hooks a global layout listener on the first child of
 * android.R.id.content. Each layout pass recomputes the usable height and, only when it changed,
 * rewrites that child's layout height and requests a new layout.
 */
package com.obrivia.mobile;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class AndroidBug5497Workaround {

    // To use this class, simply invoke assistActivity() on an Activity that already has its content view set.
    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private View mChildOfContent;
    private int usableHeightPrevious;
    private FrameLayout.LayoutParams frameLayoutParams;

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        // Requires the content view to be set already; with no child, getChildAt returns null and
        // the listener registration below throws.
        mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
        // The same params object is changed in place on every resize, so its height is the only
        // value this class sets.
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
    }

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        // usableHeightPrevious starts at 0, so the first layout pass always resizes.
        if (usableHeightNow != usableHeightPrevious) {
            // 获取当前根视图在屏幕上显示的大小
            int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow; //s手机键盘的大小
            // Example: root 2000 and usable 1200 gives a difference of 800, which is over 500, so
            // height becomes 1200; usable 1900 gives 100, so height becomes 2000 minus the
            // navigation bar constant.
            if (heightDifference > (usableHeightSansKeyboard / 4)) {
                //打开键盘
                frameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
            } else {
                //关闭键盘
                //这里减去的是虚拟导航栏的高度
                frameLayoutParams.height = usableHeightSansKeyboard - Constants.VirtualNavigationBarHeightPix;
            }
            mChildOfContent.requestLayout();
            // Remembering the height makes the layout pass triggered by requestLayout a no-op,
            // which stops repeated resizing.
            usableHeightPrevious = usableHeightNow;
        }
    }

    // 获取视屏幕的高度
    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        // The status bar constant is added back so the value is comparable with the full root view
        // height.
        return (r.bottom - r.top) + Constants.StatusBarHeightPix;
    }
}
