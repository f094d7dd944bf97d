/*
 * A ViewPager whose finger paging can be turned off: with the flag false it never intercepts
 * touches from its children and swallows any touch that reaches it, so the page can then change
 * only from code.
 */
package com.obrivia.mobile.horizontalscrollmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class MyViewPager extends ViewPager {

    /**
     * Set true by the constructors and checked on every touch event, so a change applies from the
     * next event onward.
     */
    private boolean mSwiped;

    public MyViewPager(Context context) {
        this(context, null);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSwiped = true;
    }

    /**
     * 设置此控件是否可以被滑动
     * @param swiped 是否可以手动控制index变化
     */
    public void setSwiped(boolean swiped) {
        this.mSwiped = swiped;
    }

    /**
     * 重写这个方法，实现点击事件的拦截
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        //mSwiped为false的时候，表示拦截处理
        //mSwiped为true的时候，表示不拦截，可以手动的切换
        return mSwiped ? super.onInterceptTouchEvent(ev) : false;
    }

    /**
     * 重写这个方法，实现滑动事件的拦截
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        //mSwiped为false的时候，表示拦截处理
        //mSwiped为true的时候，表示不拦截，可以手动的切换
        return mSwiped ? super.onTouchEvent(ev) : true;
    }
}
