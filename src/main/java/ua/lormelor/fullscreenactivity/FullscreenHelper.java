/*
 * Hides an activity window's status and navigation bars and tracks whether they show, reporting
 * each system UI change to an optional FullscreenListener. hideNow sets the immersive flags on the
 * decor view at once, while scheduleHide posts the same step on a main-looper Handler after a
 * delay. The window's visibility callback flips the shared visible flag, and with autoHide on,
 * bars that reappear are hidden again 3000 ms later. Each scheduling call first removes the
 * pending runnable, so at most one hide waits at a time.
 */
package ua.lormelor.fullscreenactivity;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import fullscreen.FullscreenListener;

class FullscreenHelper implements View.OnSystemUiVisibilityChangeListener {

    private final View decorView;
    private FullscreenListener listener;

    private final Handler handler;
    private final Runnable hideRunnable;
    private boolean visible;
    private final boolean autoHide;

    public FullscreenHelper(Activity activity) {
        this(activity, null);
    }

    public FullscreenHelper(Activity activity, FullscreenListener listener) {
        this(activity, listener, true);
    }

    /**
     * The shorter constructors default listener to null and autoHide to true; visible starts true
     * because the bars show until the first hide.
     */
    public FullscreenHelper(Activity activity, FullscreenListener listener, boolean autoHide) {
        decorView = activity.getWindow().getDecorView();
        this.listener = listener;
        this.autoHide = autoHide;
        handler = new Handler(Looper.getMainLooper());
        hideRunnable = new HideRunnable();
        decorView.setOnSystemUiVisibilityChangeListener(this);
        visible = true;
    }

    private void notifyListener() {
        // Reads the field once so a setListener call between the null check and the call cannot
        // change which listener is used.
        FullscreenListener listener = this.listener;
        if (listener != null) {
            listener.onVisibilityChanged(isVisible());
        }
    }

    private void setSystemUiFlags(int uiOptions) {
        decorView.setSystemUiVisibility(uiOptions);
    }

    void scheduleHide(long millis) {
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, millis);
    }

    void hideNow() {
        visible = false;
        // Cancels any pending delayed hide, since hiding now makes it redundant.
        handler.removeCallbacks(hideRunnable);
        setSystemUiFlags(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE
        );
    }

    boolean isVisible() {
        return visible;
    }

    void setListener(FullscreenListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // Only bars reappearing while hidden count as visible, and with autoHide on they restart
        // the timer; every other change is recorded as hidden.
        if (!visible
                && (visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
            visible = true;
            if (autoHide) {
                scheduleHide(3000);
            }
        } else {
            visible = false;
        }
        notifyListener();
    }

    private class HideRunnable implements Runnable {
        @Override
        public void run() {
            hideNow();
        }
    }

}
