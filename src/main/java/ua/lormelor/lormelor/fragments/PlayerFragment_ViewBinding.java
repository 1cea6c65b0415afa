/*
 * Looks up every player control in the inflated layout source and stores it in a field of the
 * given PlayerFragment, using ButterKnife's Utils helpers. It then wires click and touch listeners
 * that forward to the fragment's handler methods. All work happens in the constructor, so the
 * fragment's fields and listeners are in place as soon as the binding object exists. Touch
 * handlers pass the raw MotionEvent through and return the fragment's result. Click handlers go
 * through DebouncingOnClickListener.
 */
package ua.lormelor.lormelor.fragments;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.utg.prostotv.mobile.R;

import ua.lormelor.lormelor.views.PlayerErrorView;
import ua.lormelor.lormelor.views.SeekBar;

/**
 * Binding for player fragment
 */
@SuppressLint("ClickableViewAccessibility")
public class PlayerFragment_ViewBinding implements Unbinder {
  /**
   * Each lookup throws if its id is missing from source, and the description string names the
   * field or method in the error message. The layout must therefore contain every id below, and a
   * mismatch fails when binding rather than later as a null field.
   */
  public PlayerFragment_ViewBinding(final PlayerFragment target, View source) {
    target.shutterView = Utils.findRequiredView(source, R.id.shutter, "field 'shutterView'");
    target.playerRoot = Utils.findRequiredView(source, R.id.player_root, "field 'playerRoot'");

    // The AsType variants also check the view's class. They fail with the same description if, for
    // example, video_frame is not an AspectRatioFrameLayout.
    target.videoFrame = Utils.findRequiredViewAsType(source, R.id.video_frame, "field 'videoFrame'", AspectRatioFrameLayout.class);
    target.surfaceView = Utils.findRequiredViewAsType(source, R.id.surface_view, "field 'surfaceView'", TextureView.class);
    target.controlsView = Utils.findRequiredView(source, R.id.controls_root, "field 'controlsView'");

    target.loadingView = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loadingView'", ProgressBar.class);
    target.channelMessageTextView = Utils.findRequiredViewAsType(source, R.id.channel_message, "field 'channelMessageTextView'", TextView.class);

    target.currentProgramTextView = Utils.findRequiredViewAsType(source, R.id.current_program, "field 'currentProgramTextView'", TextView.class);
    target.currentChannelImageView = Utils.findRequiredViewAsType(source, R.id.channel_icon, "field 'currentChannelImageView'", ImageView.class);
    target.nextProgramTextView = Utils.findRequiredViewAsType(source, R.id.next_program, "field 'nextProgramTextView'", TextView.class);
    target.metadataTopView = Utils.findRequiredViewAsType(source, R.id.metadata_top, "field 'metadataTopView'", LinearLayout.class);
    target.metadataEpgView =  Utils.findRequiredView(source, R.id.meta_epg, "field 'metadataEpgView'");

    // The view is fetched once and reused: castView types it for the field, and the listener is
    // attached to that same instance. The description names both the field and the method because
    // either could be the reason the lookup failed.
    View view = Utils.findRequiredView(source, R.id.video_play, "field 'videoPlayPauseButton' and method 'pauseClicked'");
    target.videoPlayPauseButton = Utils.castView(view, R.id.video_play, "field 'videoPlayPauseButton'", ImageView.class);
    // Returning pauseClicked's result from onTouch tells Android whether the event was consumed.
    // It receives every touch event (down, move, up), not just a completed tap, so the handler
    // decides which action to react to.
    view.setOnTouchListener(new OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.pauseClicked(p0, p1);
      }
    });

    view = Utils.findRequiredView(source, R.id.video_previous, "field 'videoPrevious' and method 'playPreviousProgram'");
    target.videoPrevious = Utils.castView(view, R.id.video_previous, "field 'videoPrevious'", ImageView.class);
    // DebouncingOnClickListener drops further clicks until a runnable it posts to the main thread
    // has run, so a fast double tap calls playPreviousProgram only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.playPreviousProgram();
      }
    });

    view = Utils.findRequiredView(source, R.id.video_next, "field 'videoNext' and method 'playNextProgram'");
    target.videoNext = Utils.castView(view, R.id.video_next, "field 'videoNext'", ImageView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.playNextProgram();
      }
    });
    // playbackControl is a ConstraintLayout Group, so a visibility change on it applies to every
    // view the group references.
    target.playbackControl = Utils.findRequiredViewAsType(source, R.id.playback_control, "field 'playbackControl'", Group.class);
    target.playbackPositionBar = Utils.findRequiredViewAsType(source, R.id.playback_position, "field 'playbackPositionBar'", DefaultTimeBar.class);

    // Mute and star use the same touch pattern as play/pause: the fragment gets the raw event
    // stream and its boolean result decides whether the event is consumed.
    view = Utils.findRequiredView(source, R.id.video_mute, "field 'videoMuteButton' and method 'muteClicked'");
    target.videoMuteButton = Utils.castView(view, R.id.video_mute, "field 'videoMuteButton'", ImageView.class);
    view.setOnTouchListener(new OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.muteClicked(p0, p1);
      }
    });

    view = Utils.findRequiredView(source, R.id.in_favorites, "field 'starButton' and method 'starClicked'");
    target.starButton = Utils.castView(view, R.id.in_favorites, "field 'starButton'", ImageView.class);
    view.setOnTouchListener(new OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.starClicked(p0, p1);
      }
    });

    // The channel list, the gesture surface and the error view are only stored; no listener is
    // attached to them here.
    target.channelsRecycler= Utils.findRequiredViewAsType(source, R.id.channels, "field 'channelsRecycler'", RecyclerView.class);
    target.gestureSurface= Utils.findRequiredView(source, R.id.gesture_surface, "field 'gestureSurface'");
    target.playerErrorView = Utils.findRequiredViewAsType(source, R.id.playerErrorView, "field 'playerErrorView'", PlayerErrorView.class);

    // The lock, settings and unlock views are bound without any listener in this constructor.
    target.lockScreenButton = Utils.findRequiredViewAsType(source, R.id.lock_screen, "field 'lockScreenButton'", ImageView.class);
    target.videoSettings = Utils.findRequiredViewAsType(source, R.id.video_settigs, "field 'videoSettings'", ImageView.class);
    target.unlockScreenContainer = Utils.findRequiredViewAsType(source, R.id.unlock_screen_container, "field 'unlockScreenContainer'", LinearLayout.class);
    // The connection and air indicators forward debounced clicks to handlers that take no
    // arguments.
    view = Utils.findRequiredView(source, R.id.connection_indicator, "field 'connectionIndicator' and method 'clickConnectionIndicator'");
    target.connectionIndicator = Utils.castView(view, R.id.connection_indicator, "field 'connectionIndicator'", ImageView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickConnectionIndicator();
      }
    });

    view = Utils.findRequiredView(source, R.id.air_indicator, "field 'airIndicator' and method 'clickAirIndicator'");
    target.airIndicator = Utils.castView(view, R.id.air_indicator, "field 'airIndicator'", ImageView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickAirIndicator();
      }
    });

    target.imageRadio = Utils.findRequiredViewAsType(source, R.id.image_radio, "field 'imageRadio'", ImageView.class);


    // The fullscreen toggle also uses a debounced click, so repeated taps within one frame cannot
    // trigger videoFullscreenClicked twice.
    view = Utils.findRequiredView(source, R.id.video_fullscreen, "field 'videoFullscreen' and method 'videoFullscreenClicked'");
    target.videoFullscreen = Utils.castView(view, R.id.video_fullscreen, "field 'videoFullscreen'", ImageView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.videoFullscreenClicked();
      }
    });

    view = Utils.findRequiredView(source, R.id.parent_control, "field 'parentControl' and method 'parentControlClicked'");
    target.parentControl = Utils.castView(view, R.id.parent_control, "field 'parentControl'", ImageView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Unlike the other click handlers, parentControlClicked receives the clicked view.
        target.parentControlClicked(p0);
      }
    });

    target.castDeviceName = Utils.findRequiredViewAsType(source, R.id.cast_device_name, "field 'castDeviceName'", TextView.class);

    // Volume and brightness levels use the project's own SeekBar class, not
    // android.widget.SeekBar; their containers are bound as separate fields.
    target.volLevel = Utils.findRequiredViewAsType(source, R.id.vol_level, "field 'volLevel'", SeekBar.class);
    target.volLevelContainer = Utils.findRequiredViewAsType(source, R.id.vol_level_container, "field 'volLevelContainer'", LinearLayout.class);
    target.briLevel = Utils.findRequiredViewAsType(source, R.id.bri_level, "field 'briLevel'", SeekBar.class);
    target.briLevelContainer = Utils.findRequiredViewAsType(source, R.id.bri_level_container, "field 'briLevelContainer'", LinearLayout.class);
    target.playbackTime = Utils.findRequiredViewAsType(source, R.id.time, "field 'playbackTime'", TextView.class);


    // From here on, views are looked up only to attach listeners. The description names just the
    // method because no field receives these views.
    view = Utils.findRequiredView(source, R.id.minimize, "method 'minimizeClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.minimizeClicked();
      }
    });

    view = Utils.findRequiredView(source, R.id.video_share, "method 'shareClicked'");
    view.setOnTouchListener(new OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.shareClicked(p0, p1);
      }
    });
    // The aspect button, like share, forwards raw touch events and returns zoomClicked's result as
    // the consumed flag.
    view = Utils.findRequiredView(source, R.id.video_aspect, "method 'zoomClicked'");
    view.setOnTouchListener(new OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.zoomClicked(p0, p1);
      }
    });
  }

  @Override
  public void unbind() {
  }
}
