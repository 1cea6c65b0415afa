package fullscreen;

/**
 * Told whenever the system bars are shown or hidden.
 */
public interface FullscreenListener {
    void onVisibilityChanged(boolean visible);
}
