/*
 * A pull-to-refresh layout that stops intercepting a gesture once the finger has moved sideways
 * beyond the system touch slop, so horizontal drags reach the child views. A down event records
 * the start x and clears the block flag. Move events compare the horizontal distance with the slop
 * and, once blocked, refuse interception until the next down. The constructor also sets the
 * spinner colors.
 */
package ua.lormelor.lormelor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.utg.prostotv.mobile.R;

import app.media.LocaleHelper;

public class OnlyVerticalSwipeRefreshLayout extends SwipeRefreshLayout {
    private float startX;
    private boolean isSwipeBlocked;
    /**
     * Scaled distance in pixels that a finger may move before the movement counts as a drag.
     */
    private int touchSlop;

    public OnlyVerticalSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();


        setColorSchemeColors(LocaleHelper.getPrimaryColor(context));
        setProgressBackgroundColorSchemeResource(R.color.nightBackgroundColor);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = event.getX();
                isSwipeBlocked = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float diffX = Math.abs(event.getX() - startX);
                // For example, with a slop of 24, a 10 px sideways move still goes to the parent's
                // handling, while a 30 px move sets the block.
                if (!isSwipeBlocked && diffX <= touchSlop) break;
                isSwipeBlocked = true;
                // Returning false leaves this move with the children, and every later move until
                // the next down is treated the same way.
                return false;
        }
        return super.onInterceptTouchEvent(event);
    }
}
