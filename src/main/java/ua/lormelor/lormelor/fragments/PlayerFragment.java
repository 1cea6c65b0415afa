/*
 * Plays a TV channel's live stream, a timeshifted current program or an archived program in an
 * ExoPlayer drawn on a TextureView, under an overlay of controls and gestures and beside a list of
 * channels. Each play call (playChannel, playTimeshift, playProgram, playArchive) sets
 * playbackMode, currentChannel, currentProgram and positionMs, stops the previous stream and hands
 * a CasStreamRequest to preparePlayer. preparePlayer creates the player once and waits for the
 * request's answer. A ready answer goes to a Cast session when one exists; otherwise startPlayback
 * loads it as HLS, and STATE_READY starts a once-per-second loop that keeps the time bar in step.
 * Errors feed a retry counter and then a repeating connection check, while broadcasts, a bound
 * radio service and Cast session events act on the same shared fields from outside.
 */
package ua.lormelor.lormelor.fragments;

import android.Manifest;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.mediarouter.media.MediaRouter;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;

import cas.CasStreamRequest;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.TimeBar;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoSize;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;
import com.utg.prostotv.mobile.R;

import dialogs.GestureInstructionDialog;
import app.notification.dialog.VideoSettingsDialog;

import formatting.TimeFormatter;

import app.gesture.GestureController;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import logging.Logger;

import vod.provider.ChannelManager;
import vod.provider.PlansCache;
import vod.provider.ProgramsProvider;
import vod.provider.UserSession;

import api.ApiClient;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import ua.lormelor.common.models.APIError;
import ua.lormelor.common.models.CasError;
import ua.lormelor.common.models.CasPlan;
import ua.lormelor.common.models.CasResponse;
import ua.lormelor.common.models.Channel;
import ua.lormelor.common.models.ChannelCategory;
import ua.lormelor.common.models.Program;
import ua.lormelor.common.models.Stream;
import ua.lormelor.common.models.TopBanner;
import ua.lormelor.common.models.plans.Plan;
import ua.lormelor.lormelor.App;
import ua.lormelor.lormelor.activities.MainActivity;
import ua.lormelor.lormelor.adapters.AllChannelsHorizontalListAdapter;
import ua.lormelor.lormelor.adapters.CenterLayoutManager;
import ua.lormelor.lormelor.adapters.MainListAdapter;
import ua.lormelor.lormelor.service.RadioControlService;
import ua.lormelor.lormelor.views.PlayerErrorView;
import ua.lormelor.lormelor.views.SeekBar;

import app.network.BuildFlags;
import app.network.ConnectionQualityManager;
import app.network.DisplayUtils;


/**
 * Acts as the channel list's click listener through ChannelActionListener, and as the error view's
 * listener through ErrorActionListener for its login and subscription buttons.
 */
@SuppressLint("SourceLockedOrientationActivity")
public class PlayerFragment extends ActivityAwareFragment implements MainListAdapter.ChannelActionListener, PlayerErrorView.ErrorActionListener {

    /**
     * Inflated in onCreateView; zoomToFill reads its width and height to compare the screen shape
     * with the video shape.
     */
    View rootView;
    /**
     * Given the video's aspect ratio in onVideoSizeChanged, and scaled on both axes by animateZoom
     * for the fill mode.
     */
    @BindView(R.id.video_frame)
    AspectRatioFrameLayout videoFrame;
    /**
     * Covers the video surface from preparePlayer or an error until the first frame is rendered,
     * so a stale frame of the previous stream is not seen.
     */
    @BindView(R.id.shutter)
    View shutterView;
    @BindView(R.id.surface_view)
    TextureView surfaceView;
    @BindView(R.id.loading)
    ProgressBar loadingView;
    @BindView(R.id.playerErrorView)
    PlayerErrorView playerErrorView;
    @BindView(R.id.player_root)
    View playerRoot;
    @BindView(R.id.controls_root)
    View controlsView;
    @BindView(R.id.image_radio)
    ImageView imageRadio;
    @BindView(R.id.video_next)
    ImageView videoNext;
    @BindView(R.id.video_previous)
    ImageView videoPrevious;
    @BindView(R.id.video_play)
    ImageView videoPlayPauseButton;
    @BindView(R.id.video_mute)
    ImageView videoMuteButton;
    @BindView(R.id.video_fullscreen)
    ImageView videoFullscreen;
    @BindView(R.id.air_indicator)
    ImageView airIndicator;
    @BindView(R.id.channel_message)
    TextView channelMessageTextView;
    @BindView(R.id.video_settigs)
    ImageView videoSettings;
    @BindView(R.id.cast_device_name)
    TextView castDeviceName;
    @BindView(R.id.metadata_top)
    LinearLayout metadataTopView;
    @BindView(R.id.meta_epg)
    View metadataEpgView;
    /**
     * Touches here go to the GestureController built in createGestureController, which turns them
     * into taps, swipes and volume or brightness steps.
     */
    @BindView(R.id.gesture_surface)
    View gestureSurface;
    @BindView(R.id.bri_level)
    SeekBar briLevel;
    @BindView(R.id.vol_level)
    SeekBar volLevel;
    @BindView(R.id.bri_level_container)
    LinearLayout briLevelContainer;
    @BindView(R.id.vol_level_container)
    LinearLayout volLevelContainer;
    @BindView(R.id.channels)
    RecyclerView channelsRecycler;
    @BindView(R.id.in_favorites)
    ImageView starButton;
    @BindView(R.id.parent_control)
    ImageView parentControl;
    @BindView(R.id.lock_screen)
    ImageView lockScreenButton;
    @BindView(R.id.unlock_screen_container)
    LinearLayout unlockScreenContainer;
    @BindView(R.id.current_program)
    TextView currentProgramTextView;
    @BindView(R.id.next_program)
    TextView nextProgramTextView;
    @BindView(R.id.channel_icon)
    ImageView currentChannelImageView;
    /**
     * In AIR and TIMESHIFT modes this bar measures time inside the current program, not inside the
     * player's stream; updatePlaybackPosition sets it.
     */
    @BindView(R.id.playback_position)
    DefaultTimeBar playbackPositionBar;
    @BindView(R.id.time)
    TextView playbackTime;
    @BindView(R.id.playback_control)
    Group playbackControl;
    @BindView(R.id.connection_indicator)
    ImageView connectionIndicator;

    /**
     * Holds the last fade started on controlsView, so hideControls can reset a running fade before
     * starting its own.
     */
    private AlphaAnimation controlsAnimation;

    private RequestManager imageLoader;
    private DateFormat timeFormat;
    /**
     * Null until preparePlayer builds it and again after releasePlayer, so most methods check it
     * for null before use.
     */
    private ExoPlayer player;

    private GestureDetector gestureDetector;

    private VideoSettingsDialog settingsDialog;

    private MainActivity activity;

    /**
     * Set only by toggleMute; onPause and onResume read it to decide whether to call releaseMute
     * and restoreMute.
     */
    private boolean muted = false;

    /**
     * True from STATE_READY until the next buffering or other state, or until stopPlayback; the
     * connection check stops repeating once it is true.
     */
    private boolean playing = false;

    /**
     * Set by lockScreen and lockOrientation. While true, single taps toggle the unlock button
     * instead of the controls, double taps and swipes do nothing, and DeviceOrientationListener
     * stops updating deviceRotation.
     */
    private boolean orientationLocked = false;
    /**
     * Holds 0, 90 or 270 as last snapped by DeviceOrientationListener; a value of 90 makes
     * setLockedScreenOrientation pick reverse landscape.
     */
    private int deviceRotation = 0;
    private boolean playWhenReady = false;
    /**
     * The orientation the activity requested before a lock, restored by unlockOrientation and
     * cleared by resetOrientation.
     */
    private int lastOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    private SystemSettingsObserver settingsObserver;
    private GestureController volumeBrightnessGestures;
    /**
     * A single-thread executor handed to CastContext.getSharedInstance in onCreate; onDestroy
     * casts it to ExecutorService to shut it down, so it must stay an ExecutorService.
     */
    private Executor executor = Executors.newSingleThreadExecutor();

    private AllChannelsHorizontalListAdapter channelsAdapter;
    private CenterLayoutManager channelsLayoutManager;
    private DeviceOrientationListener orientationListener;

    /**
     * Toggled between FIT and FILL by changeAspect; updateVideoZoom applies it again after every
     * configuration change.
     */
    private VideoScaleMode scaleMode = VideoScaleMode.FIT;

    /**
     * Created in onViewCreated only when the activity is present; while null, scheduleHideControls
     * posts nothing, so the controls stay until hidden by hand.
     */
    private Handler hideControlsHandler;
    private Handler unlockHandler;
    private ValueAnimator zoomAnimator;
    /**
     * Threshold in kbps for the connection indicator. It starts at 2000 and onTracksChanged
     * replaces it with the lowest bitrate among the track groups plus 500; for a lowest track of
     * 800 kbps it becomes 1300.
     */
    private int minBitrate = 2000;

    private Handler loadingHandler;
    /**
     * Read by scheduleLoadingIndicator and reset by cancelLoadingIndicator and showLoading.
     */
    private boolean loadingShown = false;
    /**
     * Counts retries for the current failure. It is reset on STATE_READY, on switching to another
     * channel, on casting and after the fourth player error.
     */
    private int retryCount = 0;
    private Handler retryHandler;

    /**
     * Durations and positions in milliseconds. positionMs also serves as the start point for the
     * next timeshift or archive stream, which startPlayback and the STATE_READY handler seek to.
     */
    private long durationMs = 0L;
    private long positionMs = 0L;
    private long seekPositionMs;
    /**
     * True between onScrubStart and onScrubStop; updatePlaybackPosition returns early so the
     * 1-second loop does not move the bar under the user's finger.
     */
    private boolean scrubbing = false;

    /**
     * Runs the 1-second position loop posted by startTrackingPlaybackPosition; all its callbacks
     * are removed to stop the loop.
     */
    private Handler trackingHandler = new Handler();
    /**
     * Starts true and is cleared once the instruction check has run while playing in landscape, so
     * it is checked at most once per fragment.
     */
    private boolean gestureInstructionPending = true;

    /**
     * Chooses how retry, onShown, the time bar, scrubbing and the next and previous buttons
     * behave.
     */
    private PlaybackMode playbackMode = PlaybackMode.AIR;
    /**
     * Set by playTimeshift and cleared by the first STATE_READY, which seeks to positionMs exactly
     * once for the new stream.
     */
    private boolean pendingTimeshiftSeek = false;

    public PlayerFragment() {

    }

    private TimeFormatter epgTimeFormatter;
    /**
     * True after startCasting hands the stream to a Cast device; showControls does nothing while
     * it is set, and startPlayback clears it.
     */
    private boolean casActive = false;
    private CastContext castContext;
    /**
     * Kept in fields so the handlers can remove exactly these callbacks when a hide, show or retry
     * is cancelled.
     */
    private Runnable hideControlsRunnable = this::hideControls;
    private Runnable hideUnlockRunnable = this::hideUnlockButton;
    private final Runnable showLoadingRunnable = this::showLoading;
    private Runnable retryRunnable = this::retry;
    /**
     * Bound to the main looper; STATE_READY, onDestroyView and each new check remove all its
     * callbacks.
     */
    private Handler connectionCheckHandler = new Handler(Looper.getMainLooper());

    /**
     * The scale currently applied to videoFrame; animateZoom starts its next animation from this
     * value.
     */
    private float videoZoom = 1.0f;
    /**
     * Counts passes of updatePlaybackPosition that get past its early returns, about one per
     * second; playChannel resets it to 0.
     */
    private long elapsedSeconds = 0L;
    /**
     * Width times pixel aspect ratio divided by height, set in onVideoSizeChanged; it stays 0
     * until the first video size arrives.
     */
    private float videoAspectRatio;

    private Channel currentChannel;
    private Program currentProgram;
    /**
     * Set when the channel is outside its broadcast hours; while set, checkChannelAvailability
     * restarts the channel at the first minute tick after it becomes available.
     */
    private boolean channelUnavailable = false;

    //cas props
    private CasStreamRequest streamSource;
    /**
     * Plans delivered with a CAS error; onSubscribeRequested opens the first of them, and a ready
     * stream or a failure clears them.
     */
    private ArrayList<CasPlan> casPlans;

    /**
     * The last ready stream response, kept so a Cast session that starts or ends later can move
     * the same stream to or from the Cast device.
     */
    private CasResponse casResponse;

    private DefaultTrackSelector trackSelector;
    /**
     * Drives the indicator color and the toast in onBandwidthEstimate, and the message of
     * clickConnectionIndicator.
     */
    private boolean connectionGood = true;

    private SessionManagerListener<CastSession> castSessionListener;

    /**
     * positionMs at the moment scrubbing started; in AIR mode a drop before it switches to
     * timeshift.
     */
    private long scrubStartPositionMs = 0L;
    private VideoSize videoSize;
    /**
     * Created with no values; updatePlaybackPosition and stopTrackingPlaybackPosition only cancel
     * it.
     */
    private ValueAnimator progressAnimator = ValueAnimator.ofInt();

    //Service props
    private RadioControlService radioService;
    /**
     * Set by onServiceConnected and cleared on unbind or disconnect; every call into radioService
     * checks it first.
     */
    private boolean serviceBound = false;

    /**
     * Guards onWindowMaximazed and onWindowMinimaze so that repeated calls in the same state do
     * nothing.
     */
    public WindowState windowState = WindowState.MINIMIZED;

    /**
     * Receives ExoPlayer events for the player built in preparePlayer and turns them into retries,
     * loading state, the bitrate indicator and video sizing.
     */
    private final AnalyticsListener playerListener = new AnalyticsListener() {
        @Override
        public void onPlayerError(AnalyticsListener.EventTime eventTime, PlaybackException error) {
            Logger.error("Player onError");
            loadingView.setVisibility(View.VISIBLE);
            // Retry ladder: the first two errors raise retryCount to 1 and 2 and scheduleRetry
            // retries at once; the third raises it to 3 and waits 10 s. The fourth error finds 3,
            // resets to 0 and leaves the rest to startConnectionCheck with this error.
            if (retryCount <= 2) {
                retryCount++;
                scheduleRetry();
            } else {
                retryCount = 0;
                startConnectionCheck(error);
            }
        }

        @Override
        public void onPlaybackStateChanged(AnalyticsListener.EventTime eventTime, int state) {
            if (state == Player.STATE_READY) {
                Logger.debug("onPlaybackStateChanged STATE_READY");
                // startPlayback already seeks before prepare; this repeats the seek to positionMs
                // once the timeshift stream is ready, and clearing the flag keeps later READY
                // states from jumping back.
                if (playbackMode == PlaybackMode.TIMESHIFT && pendingTimeshiftSeek && currentProgram != null) {
                    pendingTimeshiftSeek = false;
                    seekPositionMs = positionMs;
                    player.seekTo(positionMs);
                }
                // A ready stream ends every failure path: the delayed spinner, a pending retry and
                // the repeating connection check are all cancelled here.
                cancelLoadingIndicator();
                cancelRetry();
                retryCount = 0;
                connectionCheckHandler.removeCallbacksAndMessages(null);
                loadingView.setVisibility(View.GONE);
                showPlaybackControls();
                playing = true;
                hideNoConnectionScreen();
                startTrackingPlaybackPosition();
                showGestureInstruction();
                // Keeps the radio notification in step with the channel now playing and its play
                // state.
                if (serviceBound && radioService != null && currentChannel != null) {
                    radioService.playChannel(currentChannel, player.getPlayWhenReady());
                }
            } else if (state == Player.STATE_BUFFERING) {
                Logger.debug("onPlaybackStateChanged STATE_BUFFERING");
                // Buffering alone marks the connection as bad, and the spinner appears only if
                // buffering still lasts when the 1.3-second delay runs out.
                connectionGood = false;
                connectionIndicator.setColorFilter(Color.RED);
                scheduleLoadingIndicator();
                playing = false;
            } else {
                Logger.debug("onPlaybackStateChanged: %s", state);
                videoPlayPauseButton.setImageResource(R.drawable.ic_play);
                playing = false;
            }
        }

        @Override
        public void onRenderedFirstFrame(AnalyticsListener.EventTime eventTime, Object output, long renderTimeMs) {
            Logger.debug("onRenderedFirstFrame");
            new Date();
            // The player may have been released by the time this callback runs.
            if (player == null) {
                return;
            }
            shutterView.setVisibility(View.INVISIBLE);
            imageRadio.setVisibility(View.GONE);
            // startPlayback sets playWhenReady only for radio and stopPlayback clears it, so for
            // video the first rendered frame is what switches playback on.
            player.setPlayWhenReady(true);
            videoPlayPauseButton.setImageResource(R.drawable.ic_pause);
        }

        @Override
        public void onTracksChanged(AnalyticsListener.EventTime eventTime, Tracks tracks) {
            Logger.debug("onTracksChanged");
            TrackGroupArray trackGroups = player.getCurrentTrackGroups();
            TrackSelectionArray trackSelections = player.getCurrentTrackSelections();
            // Without the settings dialog there is nothing to update, so minBitrate and the
            // settings button keep their previous state.
            if (settingsDialog == null) {
                return;
            }
            // The threshold follows the stream's lowest quality, so a low-bitrate stream does not
            // show a permanently red indicator.
            minBitrate = VideoSettingsDialog.Companion.getMinBitrate(trackGroups) + 500;
            Logger.debug("min bitrate %s", minBitrate);
            settingsDialog.onTracksChanged(trackSelections);
            boolean hasTracks = settingsDialog.hasMultipleQualities();
            Logger.debug("onTracksChanged hasTracks %s", hasTracks);
            // The settings button stays enabled only when the dialog finds more than one quality;
            // otherwise it is disabled and drawn at half opacity.
            videoSettings.setEnabled(hasTracks);
            if (hasTracks) {
                videoSettings.setAlpha(1.0f);
            } else {
                videoSettings.setAlpha(0.5f);
            }
        }

        @Override
        public void onBandwidthEstimate(AnalyticsListener.EventTime eventTime, int totalLoadTimeMs, long totalBytesLoaded, long bitrateEstimate) {
            // The estimate arrives in bits per second; 1,500,000 becomes 1500 kbps, which is good
            // against a 1300 threshold.
            long kbps = bitrateEstimate / 1000L;
            if (settingsDialog != null) {
                settingsDialog.setBitrate(kbps);
            }
            boolean good = kbps > minBitrate;
            // Only a change of state repaints the indicator, and only a change to bad shows the
            // toast, so a steady slow link gives one toast rather than one per estimate.
            if (connectionGood != good) {
                connectionGood = good;
                if (connectionGood) {
                    connectionIndicator.setColorFilter(Color.WHITE);
                } else {
                    connectionIndicator.setColorFilter(Color.RED);
                }
                if (!connectionGood) {
                    Toast.makeText(PlayerFragment.this.requireContext(), R.string.bad_connection_toast, Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onPlayerStateChanged(AnalyticsListener.EventTime eventTime, boolean playWhenReady, int playbackState) {
            AnalyticsListener.super.onPlayerStateChanged(eventTime, playWhenReady, playbackState);
            // Passes the play or pause intent on to the radio service so its notification shows
            // the right state.
            if (serviceBound && radioService != null) {
                radioService.setPlaying(playWhenReady);
            }
        }

        @Override
        public void onVideoSizeChanged(AnalyticsListener.EventTime eventTime, VideoSize size) {
            videoSize = size;
            int width = size.width;
            int height = size.height;
            // For a 1920x1080 stream with square pixels the ratio is 1.777; the frame uses 1.0
            // when the height is 0.
            videoAspectRatio = width * size.pixelWidthHeightRatio / height;
            videoFrame.setAspectRatio(height == 0 ? 1.0f : videoAspectRatio);
            if (settingsDialog != null) {
                settingsDialog.setHeight(height);
            }
            Logger.debug("onVideoSizeChanged %sx%s", width, height);
        }
    };

    /**
     * Registered in onResume and unregistered in onPause, so it only runs while the fragment is
     * resumed.
     */
    private BroadcastReceiver eventReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                // TIME_TICK arrives once a minute; it moves the current program forward, refreshes
                // the texts and checks whether the channel is inside its broadcast hours.
                case "android.intent.action.TIME_TICK":
                    Logger.debug("ACTION_TIME_TICK");
                    updateCurrentProgram();
                    updateMetaData();
                    checkChannelAvailability();
                    break;
                case "li.prostotv.Broadcast.FullProgramsUpdated": {
                    // The extra defaults to 0 when it is absent, and the refresh only runs when
                    // the updated channel is the one playing.
                    int channelId = intent.getIntExtra("li.prostotv.Broadcast.Extra.ChannelID", 0);
                    if (currentChannel != null && currentChannel.getId() == channelId) {
                        updateCurrentProgram();
                        updateMetaData();
                    }
                    break;
                }
                // Each of these rebuilds the channel list from scratch, through a new adapter.
                case "li.mytv.MainActivity.Broadcast.CurrentCategoryChanged":
                case "li.prostotv.Broadcast.ChannelsUpdated":
                case "li.prostotv.Broadcast.FavoritesChannelsOrderChanged":
                    Logger.debug("CHANNELS_UPDATED");
                    drawChannelsRecycler();
                    break;
                case "li.prostotv.Broadcast.ChannelRemovedFromFavorites": {
                    // The list holds only the selected category, so a removal is animated only
                    // while that category is favorites; the metadata refresh always runs to update
                    // the bookmark icon.
                    ChannelCategory selectedCategory = getChannelCategory();
                    if (selectedCategory != null && selectedCategory.equals(ChannelManager.getFavoriteChannelsCategory(getActivity()))) {
                        Channel channel = ChannelManager.getChannelById(intent.getIntExtra("li.prostotv.Broadcast.Extra.ChannelID", -1));
                        removeChannelFromList(channel);
                    }
                    updateMetaData();
                    break;
                }
                case "li.prostotv.Broadcast.ChannelAddedToFavorites": {
                    ChannelCategory selectedCategory = getChannelCategory();
                    // Same rule as removal: the channel is inserted into the list only when the
                    // favorites category is the one shown.
                    if (selectedCategory != null && selectedCategory.equals(ChannelManager.getFavoriteChannelsCategory(getActivity()))) {
                        Channel channel = ChannelManager.getChannelById(intent.getIntExtra("li.prostotv.Broadcast.Extra.ChannelID", -1));
                        addChannelToList(channel);
                    }
                    updateMetaData();
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Registered while the fragment is being constructed, as the Activity Result API requires
     * registration before the fragment is started.
     */
    private ActivityResultLauncher<String> permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), this::onNotificationPermissionResult);

    /**
     * Links the fragment with RadioControlService, which shows controls for radio channels outside
     * the app.
     */
    private ServiceConnection radioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Logger.debug("onServiceConnected");
            RadioControlService.LocalBinder binder = (RadioControlService.LocalBinder) iBinder;
            radioService = binder.getService();
            serviceBound = true;
            // When the service binds after playback has already begun, it is told about the
            // current channel at once.
            if (currentChannel != null && player != null) {
                radioService.playChannel(currentChannel, player.getPlayWhenReady());
            }
            // The service's previous, play and next buttons are routed back here; play toggles
            // playWhenReady, while previous and next ask MainActivity to switch channels.
            radioService.setListener(new RadioControlService.PlaybackListener() {
                @Override
                public void previous() {
                    Logger.debug("radioService prev");
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).playPreviousChannel(currentChannel);
                    }
                }

                @Override
                public void play() {
                    Logger.debug("radioService play");
                    if (player != null) {
                        player.setPlayWhenReady(!player.getPlayWhenReady());
                    }
                }

                @Override
                public void next() {
                    Logger.debug("radioService next");
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).playNextChannel(currentChannel);
                    }
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Logger.debug("onServiceDisconnected");
            // Only the flag is cleared; radioService keeps the stale reference, but calls through
            // it check serviceBound first.
            serviceBound = false;
        }
    };

    /**
     * Passing null to setError clears the error shown; preparePlayer and onViewCreated call this
     * before a new attempt.
     */
    private void clearError() {
        if (playerErrorView != null) {
            playerErrorView.setError(null);
        }
    }

    private void hideNoConnectionScreen() {
        if (getActivity() != null) {
            ((MainActivity) getActivity()).hideNoConnectionScreen();
        }
    }

    /**
     * Saves the requested orientation for unlockOrientation, then pins landscape to the side the
     * device is held on: a deviceRotation of 90 gives reverse landscape, anything else normal
     * landscape.
     */
    private void setLockedScreenOrientation() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        lastOrientation = activity.getRequestedOrientation();
        Logger.debug("setLockedScreenOrientation; lastOrientation " + lastOrientation);
        if (deviceRotation == 90) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * Removes any pending auto-hide first, so a hide that was already scheduled cannot run again
     * later.
     */
    private void hideUnlockButton() {
        cancelHideUnlock();

        if (unlockScreenContainer.getVisibility() == View.VISIBLE) {
            Animation controlsAnimation = new AlphaAnimation(1.0f, 0.0f);
            controlsAnimation.setDuration(200);
            unlockScreenContainer.startAnimation(controlsAnimation);
            unlockScreenContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Called once a second by the tracking loop. It shows progress inside the current program,
     * moves between timeshift and live at the live edge, and offers the next program when an
     * archive ends.
     */
    private void updatePlaybackPosition() {
        if (scrubbing) {
            return;
        }
        // Nothing moves while paused, so neither the bar nor elapsedSeconds advances during a
        // pause.
        if (player == null || currentChannel == null || !player.getPlayWhenReady()) {
            return;
        }
        long duration = player.getDuration();
        // getDuration returns a negative value while the stream's duration is unknown, so nothing
        // is drawn until the stream has one.
        if (duration < 0L) {
            return;
        }
        long position = player.getCurrentPosition();
        long buffered = player.getBufferedPosition();
        if (currentProgram == null) {
            // Without a program there is no program time to measure, so the bar shows position 0
            // of 1.
            playbackPositionBar.setDuration(1L);
            playbackPositionBar.setPosition(0L);
            playbackPositionBar.setBufferedPosition(0L);
            return;
        }
        switch (playbackMode) {
            // Live position is wall-clock time since the program started: for a 60-minute program
            // that began 25 minutes ago, position and buffered are both 1,500,000 of 3,600,000 ms.
            case AIR:
                duration = currentProgram.getDuration();
                position = new Date().getTime() - currentProgram.getStart().getTime();
                buffered = position;
                break;
            case TIMESHIFT:
                duration = currentProgram.getDuration();
                // Here the buffered mark is the live edge inside the program, while position comes
                // from the timeshift player. With the edge at 1,500,000 ms, a position of
                // 1,465,000 is within 40 s of it and returns to live.
                buffered = new Date().getTime() - currentProgram.getStart().getTime();
                // close enough to the live edge
                if (position >= buffered - 40000L) {
                    goToAir();
                }
                break;
            default:
                break;
        }
        durationMs = duration;
        playbackPositionBar.setDuration(duration);
        progressAnimator.cancel();
        playbackPositionBar.setBufferedPosition(buffered);
        positionMs = position;
        playbackPositionBar.setPosition(position);
        updatePlaybackTime();
        // Only an archive stream has an end to reach; the player is released before the dialog so
        // nothing plays under it.
        if (playbackMode == PlaybackMode.ARCHIVE && position >= duration) {
            stopTrackingPlaybackPosition();
            releasePlayer();
            Handler countdownHandler = new Handler(Looper.getMainLooper());
            // A one-element array so the countdown runnable can change the count; it starts at 10
            // and drops by one each second.
            int[] secondsLeft = {10};
            MaterialDialog dialog = new MaterialDialog.Builder(requireContext())
                    .title(R.string.to_air_message)
                    .content(String.format(getString(R.string.continue_in_sec), secondsLeft[0]))
                    .positiveText(R.string.continue_button)
                    .negativeText(R.string.to_air)
                    .onPositive(this::onContinueClicked)
                    .onNegative(this::onToAirClicked)
                    .show();
            // Dismissal by a button or by the countdown removes the countdown's pending posts, so
            // the next program is not started twice.
            dialog.setOnDismissListener(dialogInterface -> cancelCountdown(countdownHandler, dialogInterface));
            countdownHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    secondsLeft[0]--;
                    // At zero the dialog closes and the next program starts on its own, which is
                    // what the continue button would do.
                    if (secondsLeft[0] <= 0) {
                        dialog.dismiss();
                        playNextProgram();
                    } else {
                        dialog.setContent(String.format(getString(R.string.continue_in_sec), secondsLeft[0]));
                        countdownHandler.postDelayed(this, 1000L);
                    }
                }
            }, 1000L);
        }
        // called once per second, so this fires after an hour of playback
        if (++elapsedSeconds == 3600L) {
            getMainActivity().onChannelWatchedForHour(currentChannel);
        }
    }

    /**
     * Hides next, previous and play/pause, including MainActivity's copy; showPlaybackControls
     * restores them for channels with an archive.
     */
    private void hidePlaybackControls() {
        videoPlayPauseButton.setVisibility(View.GONE);
        videoNext.setVisibility(View.GONE);
        videoPrevious.setVisibility(View.GONE);
        if (getActivity() != null) {
            getMainActivity().hidePlayPause();
        }
    }

    /**
     * Scrubbing stops the position loop at the start and restarts it at the end; what a drop means
     * depends on playbackMode.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupTimeBar() {
        playbackPositionBar.addListener(new TimeBar.OnScrubListener() {
            @Override
            public void onScrubMove(TimeBar bar, long position) {
                // While dragging, only the time label follows the finger; the player is not
                // touched until the drop.
                positionMs = position;
                updatePlaybackTime();
            }

            @Override
            public void onScrubStop(TimeBar bar, long position, boolean canceled) {
                Logger.debug("onScrubStop");
                scrubbing = false;
                scheduleHideControls();

                // With no player, or an error on screen, the drop does nothing, and the position
                // loop stays stopped.
                if (player == null) return;
                if (playerErrorView != null && playerErrorView.getError() != null) return;

                switch (playbackMode) {
                    case AIR:
                        Logger.debug("AIR: position %s, startScrubbingPostion %s", position, scrubStartPositionMs);
                        // A drop behind the point where the drag began leaves live: the dropped
                        // position becomes positionMs and playTimeshift replays the program from
                        // there. A drop forward leaves live playback as it is, and
                        // updatePlaybackPosition puts the bar back at the live position.
                        if (position < scrubStartPositionMs) {
                            player.setPlayWhenReady(false);
                            positionMs = position;
                            playTimeshift();
                        } else {
                            updatePlaybackPosition();
                        }
                        break;
                    case TIMESHIFT:
                        // A drop past the value of player.getDuration() returns to live instead of seeking.
                        if (position > player.getDuration()) {
                            goToAir();
                        } else {
                            player.seekTo(position);
                        }
                        break;
                    case ARCHIVE:
                        // Archive positions are stream positions, so the drop is used as the seek
                        // target directly.
                        seekPositionMs = position;
                        player.seekTo(position);
                        break;
                    default:
                        break;
                }
                // The loop restarts after every drop that gets this far, so the bar is updated
                // again one second later.
                startTrackingPlaybackPosition();
            }

            @Override
            public void onScrubStart(TimeBar bar, long position) {
                scrubbing = true;
                cancelHideControls();
                stopTrackingPlaybackPosition();
                scrubStartPositionMs = positionMs;
            }
        });
    }

    /**
     * Uses the current resource configuration, not the sensor, so it reflects the orientation the
     * layout is drawn in.
     */
    private boolean isLandscape() {
        return getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    private void showCastDeviceName() {
        String deviceName = "";
        // Among the media routes, the name comes from the last one that is selected and carries a
        // Cast device; with none the name is left empty.
        for (MediaRouter.RouteInfo route : MediaRouter.getInstance(requireContext()).getRoutes()) {
            CastDevice device = CastDevice.getFromBundle(route.getExtras());
            if (device != null && route.isSelected()) {
                deviceName = device.getFriendlyName();
            }
        }
        castDeviceName.setText(String.format(getString(R.string.cast_device_name), deviceName));
        castDeviceName.setVisibility(View.VISIBLE);
    }

    /**
     * The unlock container starts hidden and appears only after lockScreen or a tap while locked.
     */
    private void setupLockScreen() {
        lockScreenButton.setOnClickListener(view -> lockScreen());
        unlockScreenContainer.setOnClickListener(view -> unlockScreen());
        unlockScreenContainer.setVisibility(View.GONE);
    }

    /**
     * Every stream start passes through here: the shutter and delayed spinner are shown, any error
     * is cleared, and then the CAS request is started. Its listener sends the result either to an
     * error screen, a token refresh, casting or local playback.
     */
    private void preparePlayer(CasStreamRequest startPlayParams) {
        shutterView.setVisibility(View.VISIBLE);
        scheduleLoadingIndicator();
        clearError();

        // The settings dialog and the player are created once and reused for later channels; only
        // releasePlayer drops the player, and the next call builds a new one.
        if (settingsDialog == null) {
            settingsDialog = new VideoSettingsDialog(requireContext());
        }

        if (player == null) {
            Logger.debug("create player");

            // These are ExoPlayer's adaptive selection settings: millisecond thresholds for
            // raising quality, lowering quality and keeping buffer after a discard, and a
            // bandwidth fraction of 1.0.
            AdaptiveTrackSelection.Factory loadControl = new AdaptiveTrackSelection.Factory(10000, 25000, 25000, 1.0f);
            trackSelector = new DefaultTrackSelector(requireContext(), loadControl);
            player = new ExoPlayer.Builder(requireContext()).setTrackSelector(trackSelector).build();

            player.setVideoTextureView(surfaceView);

            player.addAnalyticsListener(playerListener);
            // The dialog is bound to the same track selector, so quality choices made in it apply
            // to this player.
            settingsDialog.setParameters(trackSelector);
        }

        updateMuteButton();
        playerRoot.setKeepScreenOn(true);

        startPlayParams.start(new CasStreamRequest.Listener() {
            @Override
            public void onCasError(CasError error) {
                // casPlans is taken from the error before the type is checked, so
                // onSubscribeRequested can offer a plan whatever error view follows.
                casResponse = null;

                casPlans = error.getCasPlans();

                if (serviceBound && radioService != null && currentChannel != null) {
                    radioService.setCurrentChannelId(currentChannel.getId());
                }

                // A FAILED error is replaced by the fragment's own message, which names a program
                // rather than a channel in archive mode.
                if (error.type == CasError.ErrorType.FAILED) {
                    showErrorMessage();
                    return;
                }
                Logger.debug("onCasError, error %s", error.message);
                CasError.ErrorType type = error.type;
                if (type == CasError.ErrorType.TOKEN_EXPIRED) {
                    System.out.println("my_debug: TOKEN_EXPIRED");
                    // An expired token is refreshed and playback retried in the same mode; the
                    // retry is skipped if the fragment was destroyed in the meantime, and nothing
                    // is shown when the refresh fails.
                    UserSession.refreshToken(PlayerFragment.this.requireContext(), new UserSession.SessionCallback() {
                        @Override
                        public void onRefreshed() {
                            System.out.println("my_debug: onTokenRefreshed");
                            if (PlayerFragment.this.getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED) {
                                retryPlayback();
                            }
                        }

                        @Override
                        public void onError(APIError apiError) {
                        }
                    });
                    return;
                }
                if (type == CasError.ErrorType.DEVICE_LIMIT) {
                    UserSession.onDeviceLimit(PlayerFragment.this.requireContext());
                } else {
                    setErrorUi(error);
                }
            }

            @Override
            public void onRottedData(String message) {
                casResponse = null;
                getMainActivity().checkRottedData(message);
            }

            @Override
            public void onReady(CasResponse readyToPlay) {
                // Stored even when the view is gone, so a later Cast session change can still use
                // this response.
                casResponse = readyToPlay;

                if (PlayerFragment.this.getView() == null) {
                    return;
                }

                // A running Cast session takes the stream; local playback starts only when
                // startCasting returns false.
                if (startCasting(readyToPlay)) {
                    return;
                }

                startPlayback(readyToPlay);
            }

            @Override
            public void onFailure() {
                Logger.debug("onCasError");
                // A request that fails without a CAS error starts the connection check with no
                // player error, which later leads to either the no-connection screen or the
                // generic message.
                startConnectionCheck(null);
                if (serviceBound && radioService != null && currentChannel != null) {
                    radioService.setCurrentChannelId(currentChannel.getId());
                }
                casResponse = null;
                casPlans = null;
            }
        });
    }

    private void showErrorMessage() {
        Logger.debug("showErrorMessage");
        String message = getString(R.string.error_channel_not_available);
        if (playbackMode == PlaybackMode.ARCHIVE) {
            message = getString(R.string.error_program_not_available);
        }
        // Wraps the fragment's own text in a FAILED error so that setErrorUi shows it like a
        // server error.
        CasError error = new CasError(CasError.ErrorType.FAILED, message, null);
        setErrorUi(error);
    }

    private void setupSettingsButton() {
        videoSettings.setOnClickListener(this::onSettingsClicked);
    }

    /**
     * Shows an error over a covered video: the spinner and its pending show are cancelled and the
     * controls are hidden. showControls keeps them hidden for as long as playerErrorView is
     * visible.
     */
    private void setErrorUi(CasError error) {
        Logger.debug("setErrorUi, error %s", error.type);
        cancelLoadingIndicator();
        shutterView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        if (playerErrorView != null) {
            playerErrorView.setError(error);
        }
        controlsView.setVisibility(View.GONE);
    }

    private void showGestureInstruction() {
        // Called on STATE_READY and on rotation, so the instruction can appear later once the
        // phone is turned to landscape while playing.
        if (gestureInstructionPending && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (player != null && player.isPlaying()) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(requireContext());
                if (preferences.getBoolean("show_gesture_instruction_tv", true)) {
                    // Shown once per install through the preference and once per fragment through
                    // gestureInstructionPending. It appears only in landscape and only when
                    // player.isPlaying() is true.
                    preferences.edit().putBoolean("show_gesture_instruction_tv", false).apply();
                    new GestureInstructionDialog(requireContext(), GestureInstructionDialog.Type.TV, false).show();
                }
                gestureInstructionPending = false;
            }
        }
    }

    /**
     * AIR and TIMESHIFT both follow the broadcast schedule; only ARCHIVE plays a finished
     * recording.
     */
    private boolean isLive() {
        return playbackMode == PlaybackMode.AIR || playbackMode == PlaybackMode.TIMESHIFT;
    }

    private void showNoConnection() {
        // A settings dialog left open would sit over the no-connection screen, so it is closed
        // first.
        if (settingsDialog != null && settingsDialog.isShowing()) {
            settingsDialog.dismiss();
        }
        if (getActivity() != null) {
            ((MainActivity) getActivity()).showNoConnectionScreen();
        }
    }

    /**
     * Formats the channel's start and stop times with the device's time format and shows them as a
     * FAILED error.
     */
    private void showChannelNotAvailableInTime() {
        if (currentChannel != null) {
            String startDate = timeFormat.format(currentChannel.getStartsAtDate());
            String stopDate = timeFormat.format(currentChannel.getStopsAtDate());
            String message = String.format(getActivity().getResources().getString(R.string.error_channel_not_available_in_time), startDate, stopDate);
            setErrorUi(new CasError(CasError.ErrorType.FAILED, message, null));
        }
    }

    private void onToAirConfirmed(MaterialDialog dialog, DialogAction which) {
        goToAir();
    }

    /**
     * Returning false lets the list handle the touch and scroll, while every touch pushes the
     * auto-hide of the controls 5 s further out.
     */
    private boolean onChannelsTouch(View v, MotionEvent event) {
        scheduleHideControls();
        return false;
    }

    /**
     * Only channels with an archive get play/pause and program stepping; for other channels the
     * buttons stay as hidePlaybackControls left them.
     */
    private void showPlaybackControls() {
        if (currentChannel != null && currentChannel.isHasArchive()) {
            videoPlayPauseButton.setVisibility(View.VISIBLE);
            videoNext.setVisibility(View.VISIBLE);
            videoPrevious.setVisibility(View.VISIBLE);
            if (getActivity() != null) {
                getMainActivity().showPlayPause();
            }
        }
    }

    /**
     * Kotlin callbacks for ProgramsProvider.findProgram; returning null satisfies the Unit return
     * type.
     */
    private Unit onChannelIdLoaded(Integer chId) {
        getMainActivity().setBelowPanelState(chId);
        return null;
    }

    private Unit onProgramLoaded(Program program) {
        setCurrentProgram(program);
        return null;
    }

    /**
     * Posts showLoading 1.3 s ahead on a fresh handler after removing any earlier post; when the
     * stream is ready first, cancelLoadingIndicator removes it, so quick starts show no spinner.
     */
    private void scheduleLoadingIndicator() {
        if (!loadingShown) {
            loadingShown = true;
            cancelLoadingIndicator();
            loadingHandler = new Handler();
            loadingHandler.postDelayed(showLoadingRunnable, 1300L);
        }
    }

    /**
     * Orientation is locked while the dialog is open and unlocked when it closes, so a rotation
     * does not cut across the quality choice.
     */
    private void onSettingsClicked(View view) {
        if (settingsDialog != null) {
            settingsDialog.show();
            settingsDialog.setOnDismissListener(dialog -> unlockOrientation());
            hideControls();
            lockOrientation();
        }
    }

    /**
     * Removing earlier callbacks before posting keeps a single loop alive however often this is
     * called; the first tick comes after 1 s and each tick schedules the next.
     */
    private void startTrackingPlaybackPosition() {
        Logger.debug("startTrackingPlaybackPosition");
        if (trackingHandler == null) {
            trackingHandler = new Handler();
        }
        trackingHandler.removeCallbacksAndMessages(null);
        trackingHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updatePlaybackPosition();
                trackingHandler.postDelayed(this, 1000L);
            }
        }, 1000L);
    }

    /**
     * Clearing loadingShown lets the next scheduleLoadingIndicator post again.
     */
    private void showLoading() {
        loadingShown = false;
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stops the 1-second loop by removing every callback on trackingHandler.
     */
    private void stopTrackingPlaybackPosition() {
        Logger.debug("stopTrakingPlaybackPosition");
        if (trackingHandler != null) {
            trackingHandler.removeCallbacksAndMessages(null);
        }
        progressAnimator.cancel();
    }

    /**
     * Starts the current mode over through a new stream request; playChannel keeps retryCount for
     * the same channel, so retries keep counting toward the limit.
     */
    public void retry() {
        Logger.debug("playercall retry");
        switch (playbackMode) {
            case AIR:
                playChannel(currentChannel);
                break;
            case TIMESHIFT:
                playTimeshift();
                break;
            case ARCHIVE:
                playProgram(currentProgram);
                break;
            default:
                break;
        }
    }

    /**
     * Binding is tried only after the notification permission is granted; on refusal the radio
     * plays without the service.
     */
    private void onNotificationPermissionResult(Boolean isGranted) {
        Logger.debug("permission granted");
        if (isGranted) {
            bindRadioService();
        }
    }

    /**
     * Restarts the channel's live stream, then lets MainActivity update its own state and tells
     * the user.
     */
    private void goToAir() {
        playChannel(currentChannel);
        getMainActivity().onReturnedToAir();
        Toast.makeText(getContext(), R.string.you_are_on_air, Toast.LENGTH_SHORT).show();
    }

    /**
     * Registers the session listener built in onCreate, so later Cast session starts and ends move
     * playback to or from the Cast device.
     */
    private void onCastContextReady(CastContext context) {
        Logger.debug("CastContext");
        castContext = context;
        context.getSessionManager().addSessionManagerListener(castSessionListener, CastSession.class);
    }

    private void toggleControls() {
        if (controlsView.getVisibility() == View.VISIBLE) {
            hideControls();
        } else {
            showControls();
        }
    }

    /**
     * The category list holds its own Channel objects, so the new flag is copied onto the one with
     * the same id before the lists are refreshed; the button is enabled again only at the end.
     */
    private void onParentControlChanged() {
        ArrayList<Channel> channels = getChannels();
        if (channels != null) {
            for (Channel channel : channels) {
                if (channel.getId() == currentChannel.getId()) {
                    channel.setParetnControl(currentChannel.getParetnControl());
                }
            }
        }
        getMainActivity().updateChannelLists();
        channelsAdapter.refresh();
        updateParentControlIcon();
        parentControl.setEnabled(true);
        parentControl.setAlpha(1.0f);
    }

    /**
     * Sensor landscape and sensor portrait keep the chosen axis while still letting the sensor
     * pick between its two sides.
     */
    private void toggleFullscreen() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            Logger.debug("toggleFullscreen, portrait");
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            Logger.debug("toggleFullscreen, landscape");
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    /**
     * Hands a previous archive program to MainActivity, which starts it; a null program changes
     * nothing.
     */
    private Unit onPreviousArchiveProgram(Program program) {
        if (program != null) {
            getMainActivity().setProgram(program);
        }
        return null;
    }

    /**
     * The offset puts the item's middle at the list's middle: with a list 800 px high and a 64 dp
     * item of 128 px, the offset is 400 - 64 = 336.
     */
    private void scrollChannelsTo(int position) {
        int center = channelsRecycler.getHeight() / 2;
        int halfItem = DisplayUtils.dpToPx(requireContext(), 64) / 2;
        channelsLayoutManager.scrollToPositionWithOffset(position, center - halfItem);
    }

    private void toggleUnlockButton() {
        if (unlockScreenContainer.getVisibility() == View.VISIBLE) {
            hideUnlockButton();
        } else {
            showUnlockButton();
        }
    }

    /**
     * Finds the current channel by equals in the category list and smoothly scrolls to it; a
     * channel that is not in the list causes no scroll.
     */
    private void scrollToChannel(ArrayList<Channel> channels) {
        if (channels.indexOf(currentChannel) >= 0) {
            channelsRecycler.smoothScrollToPosition(channels.indexOf(currentChannel));
        }
    }

    private void onToAirClicked(MaterialDialog dialog, DialogAction which) {
        goToAir();
    }

    /**
     * Removes every pending countdown step from the handler when the archive-end dialog is
     * dismissed.
     */
    private static void cancelCountdown(Handler handler, DialogInterface dialog) {
        handler.removeCallbacksAndMessages(null);
    }

    private void onContinueClicked(MaterialDialog dialog, DialogAction which) {
        playNextProgram();
    }

    /**
     * Clears the lock flag first, so the controls and orientation behave as unlocked again, then
     * returns the orientation saved before the lock.
     */
    private void unlockScreen() {
        orientationLocked = false;
        hideUnlockButton();
        showControls();
        unlockOrientation();
    }

    /**
     * Alpha 0 makes the previous button invisible while keeping its place in the layout, and
     * disabling it stops taps.
     */
    private Unit onPreviousProgramLoaded(Program program) {
        if (program != null && program.isHasArchive()) {
            Logger.debug("prev %s", program.getTitle());
            videoPrevious.setEnabled(true);
            videoPrevious.setAlpha(1.0f);
        } else {
            Logger.debug("prev is NULL");
            videoPrevious.setEnabled(false);
            videoPrevious.setAlpha(0.0f);
        }
        return null;
    }

    /**
     * Asks asynchronously which archive programs come before and after the current one to enable
     * those buttons, then styles the controls in three cases: live with controls, live without
     * controls, and archive.
     */
    private void updateControls() {
        Logger.debug("updateControls");
        if (currentChannel == null) {
            return;
        }

        ProgramsProvider.observePrevArchiveProgram(currentChannel.getId(), currentProgram, getLifecycle(), program -> onPreviousProgramLoaded(program));
        ProgramsProvider.observeNextArchiveProgram(currentChannel.getId(), currentProgram, getLifecycle(), program -> onNextProgramLoaded(program));

        // The played part of the bar is accent-colored at the live edge and green in timeshift,
        // and the air icon changes with it.
        if (isLive() && currentChannel.getHasControls()) {
            airIndicator.setImageResource(R.drawable.ic_is_chanel);
            if (playbackMode == PlaybackMode.AIR) {
                airIndicator.setImageResource(R.drawable.ic_is_chanel);
                playbackPositionBar.setPlayedColor(getResources().getColor(R.color.colorAccent));
            } else {
                airIndicator.setImageResource(R.drawable.ic_is_program);
                playbackPositionBar.setPlayedColor(Color.GREEN);
            }
            videoPlayPauseButton.setEnabled(true);
            videoPlayPauseButton.setClickable(true);
            videoPlayPauseButton.setAlpha(1.0f);
            playbackPositionBar.setVisibility(View.VISIBLE);
        } else if (isLive() && !currentChannel.getHasControls()) {
            airIndicator.setImageResource(R.drawable.ic_is_chanel_no_archive);
            playbackPositionBar.setPlayedColor(Color.WHITE);
            videoPlayPauseButton.setEnabled(false);
            videoPlayPauseButton.setClickable(false);
            videoPlayPauseButton.setAlpha(0.0f);
            hidePlaybackControls();
            playbackPositionBar.setVisibility(View.GONE);
        } else {
            airIndicator.setImageResource(R.drawable.ic_is_program);
            playbackPositionBar.setPlayedColor(Color.GREEN);
            videoPlayPauseButton.setEnabled(true);
            videoPlayPauseButton.setClickable(false);
            videoPlayPauseButton.setAlpha(1.0f);
            playbackPositionBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks up the new channel's index in the category's fresh list, swaps that list into the
     * adapter and animates an insertion at that index; when the channel is not in the list,
     * nothing changes.
     */
    private void addChannelToList(Channel channel) {
        if (channelsAdapter != null) {
            List<Channel> channels = getChannels();
            int position = -1;
            for (int i = 0; i < channels.size(); i++) {
                if (channels.get(i).getId() == channel.getId()) {
                    position = i;
                    break;
                }
            }
            if (position > -1) {
                channelsAdapter.setChannels(channels);
                channelsAdapter.notifyItemInserted(position);
            }
        }
    }

    /**
     * Outside live modes the next button stays enabled even without a next program, because
     * playNextProgram then falls back to timeshift on the current one.
     */
    private Unit onNextProgramLoaded(Program program) {
        if (program != null && program.isHasArchive() || !isLive()) {
            if (program != null) {
                Logger.debug("next %s", program.getTitle());
            }
            videoNext.setEnabled(true);
            videoNext.setAlpha(1.0f);
        } else {
            Logger.debug("next is NULL");
            videoNext.setEnabled(false);
            videoNext.setAlpha(0.0f);
        }
        return null;
    }

    /**
     * Archive mode keeps the program the user picked, so only live modes follow the schedule; a
     * null answer keeps the previous program.
     */
    private void updateCurrentProgram() {
        if (currentChannel != null && playbackMode != PlaybackMode.ARCHIVE) {
            Program program = ProgramsProvider.getCurrentProgram(currentChannel.getId());
            if (program != null) {
                setCurrentProgram(program);
            }
        }
    }

    /**
     * Animates both scale axes from the current zoom to the target over 300 ms; a running zoom is
     * cancelled so two animations never fight over videoFrame.
     */
    private void animateZoom(float to) {
        if (zoomAnimator != null) {
            zoomAnimator.cancel();
        }
        zoomAnimator = ValueAnimator.ofFloat(videoZoom, to);
        zoomAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                videoZoom = value;
                videoFrame.setScaleX(value);
                videoFrame.setScaleY(value);
            }
        });
        zoomAnimator.setDuration(300L);
        zoomAnimator.start();
    }

    /**
     * Locks the orientation to the axis the layout is in now, keeping the sensor's choice within
     * that axis, and saves the previous request for unlockOrientation.
     */
    private void lockOrientation() {
        lastOrientation = getActivity().getRequestedOrientation();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            Logger.debug("lockOrientation PORTRAIT");
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            Logger.debug("lockOrientation LANDSCAPE");
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        orientationLocked = true;
    }

    /**
     * Rebuilds the channel and program texts, the channel icon and the layout for the orientation.
     * Landscape shows the top metadata, the lock and the fullscreen buttons; portrait hides them
     * and the channel list.
     */
    private void updateMetaData() {
        Logger.debug("updateMetaData");
        if (currentProgram != null) {
            Logger.debug("currentProgram %s", currentProgram.getTitle());
        } else {
            Logger.debug("currentProgram is NULL");
        }
        String nextText = "";
        currentProgramTextView.setText("");
        nextProgramTextView.setText("");
        if (currentChannel != null && currentChannel.getMessage() != null) {
            channelMessageTextView.setText(currentChannel.getMessage());
        }
        if (currentChannel != null) {
            if (currentChannel.hasEpg() && currentChannel.isAvailable()) {
                // Live shows the on-air prefix with the program title, archive shows the recording
                // prefix, and without a program the channel's name is shown.
                String title = currentProgram != null && isLive() ? getString(R.string.on_air) + ": " + currentProgram.getTitle()
                        : currentProgram != null && !isLive() ? getString(R.string.in_recording) + ": " + currentProgram.getTitle()
                        : currentChannel.getName();
                currentProgramTextView.setText(title);
                // Archive mode names the program after the one being watched; live modes name the
                // upcoming broadcast with its start time.
                if (playbackMode != PlaybackMode.AIR && playbackMode != PlaybackMode.TIMESHIFT) {
                    Program nextProgram = ProgramsProvider.getNextProgram(currentChannel.getId(), currentProgram);
                    if (nextProgram != null) {
                        Logger.debug("nextPrograms %s", nextProgram.getTitle());
                        nextText = getString(R.string.next) + ": " + nextProgram.getTitle();
                    }
                } else {
                    Program nextProgram = ProgramsProvider.getUpcomingProgram(currentChannel.getId());
                    if (nextProgram != null) {
                        Logger.debug("nextProgram %s", nextProgram.getTitle());
                        nextText = epgTimeFormatter.formatTime(nextProgram.getStart()) + ":  " + nextProgram.getTitle();
                    }
                }
                if (!nextText.isEmpty()) {
                    nextProgramTextView.setVisibility(View.VISIBLE);
                    nextProgramTextView.setText(nextText);
                } else {
                    nextProgramTextView.setVisibility(View.GONE);
                }
            } else {
                // Channels without EPG, or unavailable now, show their name and their first
                // category instead of program titles.
                currentProgramTextView.setText(currentChannel.getName());
                if (currentChannel.getCategories() != null && currentChannel.getCategories().size() > 0) {
                    nextProgramTextView.setText(currentChannel.getCategories().get(0).getName());
                    nextProgramTextView.setVisibility(View.VISIBLE);
                } else {
                    nextProgramTextView.setVisibility(View.GONE);
                }
            }
        }
        if (currentChannel != null) {
            imageLoader.load(currentChannel.getImage()).into(currentChannelImageView);
        }
        if (getActivity() != null && getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            metadataTopView.setVisibility(View.VISIBLE);
            lockScreenButton.setVisibility(View.VISIBLE);
            videoFullscreen.setVisibility(View.VISIBLE);
            DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
            int heightPixels = displayMetrics.heightPixels;
            float density = displayMetrics.density;
            // Narrow screens hide the program details and the channel list: 1600 px at density 3.5
            // is about 457 dp, below the 470 dp limit.
            if (displayMetrics.widthPixels / density < 470.0f) {
                metadataEpgView.setVisibility(View.INVISIBLE);
                channelsRecycler.setVisibility(View.GONE);
            } else {
                metadataEpgView.setVisibility(View.VISIBLE);
                channelsRecycler.setVisibility(View.VISIBLE);
            }
            if (playerErrorView != null) {
                // In landscape the error view gets 95 dp of padding, turned into pixels for the
                // current density; portrait sets it back to 0.
                int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 95.0f, getActivity().getResources().getDisplayMetrics());
                playerErrorView.setPaddings(padding);
            }
        } else {
            metadataTopView.setVisibility(View.INVISIBLE);
            channelsRecycler.setVisibility(View.GONE);
            lockScreenButton.setVisibility(View.GONE);
            videoFullscreen.setVisibility(View.GONE);
            if (playerErrorView != null) {
                playerErrorView.setPaddings(0);
            }
        }
        updateFavoriteIcon();
        updateParentControlIcon();
    }

    /**
     * On Android 13 and later the notification permission is requested first, and the bind happens
     * in onNotificationPermissionResult once it is granted. The service is both bound and started,
     * so it is not tied only to the binding; unbindRadioService undoes both.
     */
    private void bindRadioService() {
        if (serviceBound) {
            return;
        }
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= 33 &&
                ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            Logger.debug("request notification permission");
            permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
            return;
        }
        Logger.debug("bindRadioService");
        Intent serviceIntent = new Intent(requireActivity(), RadioControlService.class);
        requireActivity().bindService(serviceIntent, radioConnection, Context.BIND_AUTO_CREATE);
        if (sdk >= Build.VERSION_CODES.O) {
            requireActivity().startForegroundService(serviceIntent);
        } else {
            requireActivity().startService(serviceIntent);
        }
    }

    /**
     * Hides the controls, shows the unlock button for 5 s and pins landscape on the side the
     * device is held.
     */
    private void lockScreen() {
        orientationLocked = true;
        hideControls();
        showUnlockButton();
        setLockedScreenOrientation();
    }

    /**
     * Any volume under full shows the muted icon; this is also called when system settings change,
     * through SystemSettingsObserver.
     */
    private void updateMuteButton() {
        if (player == null) {
            return;
        }
        if (player.getVolume() < 1.0f) {
            videoMuteButton.setImageResource(R.drawable.ic_volume_off);
        } else {
            videoMuteButton.setImageResource(R.drawable.ic_volume_up);
        }
    }

    private void cancelHideControls() {
        if (hideControlsHandler != null) {
            hideControlsHandler.removeCallbacks(hideControlsRunnable);
        }
    }

    /**
     * The filled key stands for parent control that is on or for an adult channel, which is always
     * restricted.
     */
    private void updateParentControlIcon() {
        if (currentChannel != null) {
            if (!currentChannel.getParetnControl() && !currentChannel.isAdult()) {
                parentControl.setImageResource(R.drawable.ic_key_outline);
            } else {
                parentControl.setImageResource(R.drawable.ic_key);
            }
        } else {
            parentControl.setImageResource(R.drawable.ic_key_outline);
        }
    }

    /**
     * Removes the pending spinner post and drops its handler; an already visible spinner stays
     * until a caller hides loadingView.
     */
    private void cancelLoadingIndicator() {
        if (loadingHandler != null) {
            loadingHandler.removeCallbacks(showLoadingRunnable);
            loadingHandler = null;
        }
        loadingShown = false;
    }

    private void updateFavoriteIcon() {
        if (currentChannel != null) {
            if (currentChannel.isFavorite()) {
                starButton.setImageResource(R.drawable.ic_bookmark);
            } else {
                starButton.setImageResource(R.drawable.ic_bookmark_border);
            }
        } else {
            starButton.setImageResource(R.drawable.ic_bookmark_border);
        }
    }

    /**
     * Drops a pending delayed retry from scheduleRetry; retries that ran at once are not affected.
     */
    private void cancelRetry() {
        if (retryHandler != null) {
            retryHandler.removeCallbacks(retryRunnable);
            retryHandler = null;
        }
    }

    /**
     * Formats both times as h:mm:ss: 3,725,000 ms is 3725 s, giving 1:02:05. Hours wrap at 24.
     */
    private void updatePlaybackTime() {
        int positionSeconds = (int) (positionMs / 1000L);
        int seconds = positionSeconds % 60;
        int minutes = positionSeconds / 60 % 60;
        String position = String.format("%01d:%02d:%02d", positionSeconds / 3600 % 24, minutes, seconds);
        int durationSeconds = (int) (durationMs / 1000L);
        int durationSecondsPart = durationSeconds % 60;
        int durationMinutes = durationSeconds / 60 % 60;
        String duration = String.format("%01d:%02d:%02d", durationSeconds / 3600 % 24, durationMinutes,
                durationSecondsPart);
        playbackTime.setText(String.format("%s / %s", position, duration));
    }

    private void cancelHideUnlock() {
        if (unlockHandler != null) {
            unlockHandler.removeCallbacks(hideUnlockRunnable);
        }
    }

    /**
     * Switches between FIT and FILL, applies the zoom for the new mode and shows the matching icon
     * on the fullscreen button.
     */
    private void changeAspect() {
        Logger.debug("changeAspect");
        scaleMode = scaleMode == VideoScaleMode.FILL ? VideoScaleMode.FIT : VideoScaleMode.FILL;
        updateVideoZoom();

        if (scaleMode == VideoScaleMode.FILL) {
            videoFullscreen.setImageResource(R.drawable.ic_close_fullscreen);
        } else {
            videoFullscreen.setImageResource(R.drawable.ic_open_in_full);
        }
    }

    /**
     * Starts a check of connectivity 5 s from now that repeats every 5 s until playback is ready,
     * the view is gone, or STATE_READY or a new check clears the handler.
     */
    private void startConnectionCheck(PlaybackException error) {
        connectionCheckHandler.removeCallbacksAndMessages(null);
        Runnable connectionCheckRunnable = new Runnable() {
            private void onCheckComplete(PlaybackException playerError, long delayMs, boolean hasConnection) {
                Logger.debug("check has connection has connection %s, retries %s", hasConnection, retryCount);
                // Once playback is running again or the view is gone, the check returns without
                // reposting, which ends the loop.
                if (playing || getView() == null) {
                    return;
                }

                if (hasConnection) {
                    // With a connection, the first check after a reset retries once; a later check
                    // shows the player's error text or, with no player error, the generic message.
                    if (retryCount == 0) {
                        retryCount++;
                        retryPlayback();
                    } else if (playerError != null) {
                        String defaultMessage = String.format("%s %s %s", playerError.errorCode, playerError.getErrorCodeName(), playerError.getMessage());
                        String message;
                        // Falling behind the live window is shown as a bad connection instead of
                        // the raw code, name and message.
                        if (playerError.errorCode == PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW) {
                            message = getString(R.string.bad_connection_toast);
                        } else {
                            message = defaultMessage;
                        }
                        setErrorUi(new CasError(CasError.ErrorType.SIMPLE_TEXT, message, getString(R.string.vod_playback_error)));
                    } else {
                        showErrorMessage();
                    }
                } else {
                    showNoConnection();
                }
                // Every result except the early return posts the next check 5 s later.
                connectionCheckHandler.postDelayed(this, delayMs);
            }

            @Override
            public void run() {
                Logger.debug("check has connection run");
                ConnectionQualityManager.checkHasConnection(hasConnection -> onCheckComplete(error, 5000L, hasConnection));
            }
        };
        connectionCheckHandler.postDelayed(connectionCheckRunnable, 5000L);
    }

    /**
     * Plays a ready response locally as HLS. Timeshift and archive seek to positionMs before
     * prepare; radio starts at once, and video starts on its first rendered frame.
     */
    private void startPlayback(CasResponse startPlayParams) {
        casActive = false;
        hideCastDeviceName();
        Uri uri = Uri.parse(startPlayParams.getPlaybackUrl());
        MediaItem mediaItem = new MediaItem.Builder()
                .setUri(uri).setMimeType("application/x-mpegURL").build();

        DefaultHttpDataSource.Factory dataSourceFactory = new DefaultHttpDataSource.Factory();
        // The request's user agent combines the app's label with ExoPlayer's default user-agent
        // format.
        dataSourceFactory.setUserAgent(Util.getUserAgent(requireContext(), App.getAppLabel(requireContext())));
        HlsMediaSource.Factory mediaSourceFactory =
                new HlsMediaSource.Factory(dataSourceFactory);

        if (player != null) {
            player.setMediaSource(mediaSourceFactory.createMediaSource(mediaItem));
            // Live streams always start at their live edge; only timeshift and archive with a
            // saved position seek.
            if (positionMs > 0L) {
                if (playbackMode == PlaybackMode.TIMESHIFT || playbackMode == PlaybackMode.ARCHIVE) {
                    Logger.debug("onCas playbackPosition %s", positionMs);
                    player.seekTo(positionMs);
                }
            }
            player.prepare();
            if (isRadio()) {
                player.setPlayWhenReady(true);
            }
        }

        // A message from the stream response replaces the channel message and shows the controls
        // so it can be read.
        String message = startPlayParams.getMessage();
        if (message != null) {
            channelMessageTextView.setText(message);
            showControls();
        }
        // A stream that plays needs no subscription plans, so any plans held from an earlier error
        // are dropped.
        casPlans = null;
    }

    /**
     * Runs on every TIME_TICK, about once a minute.
     */
    private void checkChannelAvailability() {
        // restart the channel once it becomes available again
        if (currentChannel != null) {
            if (channelUnavailable && currentChannel.isAvailable()) {
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).checkAndPlayChannel(currentChannel);
                    scheduleHideControls();
                }
            } else {
                // Runs once a minute from TIME_TICK. A channel that goes off its schedule while in
                // STATE_READY is stopped and shows its available hours.
                if (player != null && player.getPlaybackState() == Player.STATE_READY && !currentChannel.isAvailable()) {
                    stopPlayback(false);
                    channelUnavailable = true;
                    showChannelNotAvailableInTime();
                }
            }
        }
    }

    /**
     * Stays hidden until drawChannelsRecycler finds channels in the selected category and until
     * updateMetaData allows it in landscape.
     */
    private void setupChannelsRecycler() {
        channelsRecycler.setVisibility(View.GONE);
        channelsLayoutManager = new CenterLayoutManager(getActivity());
        channelsLayoutManager.setOrientation(RecyclerView.VERTICAL);
        channelsRecycler.setLayoutManager(channelsLayoutManager);
        channelsRecycler.setOnTouchListener(this::onChannelsTouch);
        drawChannelsRecycler();
    }

    /**
     * Sends the ready stream to the current Cast session and stops local playback. It returns
     * false when there is no Cast context or session, so the caller plays locally.
     */
    private boolean startCasting(CasResponse startPlayParams) {
        CastContext castContext = CastContext.getSharedInstance();
        if (castContext == null) {
            Logger.debug("CastContext is NULL");
            return false;
        }
        CastSession castSession = castContext.getSessionManager().getCurrentCastSession();
        if (castSession == null) {
            Logger.debug("CastSession is NULL");
            return false;
        }
        String name = currentChannel.getName();

        // On air the Cast title is the current program's title when there is one; other modes use
        // the channel name.
        if (playbackMode == PlaybackMode.AIR) {
            if (currentProgram != null) {
                name = currentProgram.getTitle();
            }
        }
        // With no program the stream duration is 0.
        long duration = currentProgram != null ? currentProgram.getDuration() : 0L;

        RemoteMediaClient remoteMediaClient = castSession.getRemoteMediaClient();
        MediaMetadata mediaMetadata = new MediaMetadata(1);

        mediaMetadata.putString("com.google.android.gms.cast.metadata.TITLE", name);
        mediaMetadata.addImage(new WebImage(Uri.parse(currentChannel.getImage())));

        MediaInfo mediaInfo = new MediaInfo.Builder(startPlayParams.playbackUrl)
                .setStreamType(1)
                .setContentType("application/x-mpegurl")
                .setMetadata(mediaMetadata)
                .setStreamDuration(duration)
                .build();

        // The Cast device starts at positionMs, so a timeshift or archive position carries over to
        // it.
        remoteMediaClient.load(
                new MediaLoadRequestData.Builder()
                        .setMediaInfo(mediaInfo)
                        .setAutoplay(Boolean.TRUE)
                        .setCurrentTime(positionMs)
                        .build());
        // After the load request, local state is wound down as if playback had succeeded: controls
        // hidden, player released, spinner and retries cancelled.
        hideControls();
        showCastDeviceName();
        releasePlayer();
        cancelLoadingIndicator();
        cancelRetry();
        loadingView.setVisibility(View.GONE);
        retryCount = 0;
        casActive = true;
        return true;
    }

    /**
     * Shows the brightness from MainActivity on the 0 to 255 bar; the fade-in only runs the first
     * time, while the bar is still hidden.
     */
    private void drawBrightness() {
        int brightness = getMainActivity().getBrightness();
        briLevel.setProgress(brightness);
        Logger.debug("draBrightness %s", brightness);
        if (briLevelContainer.getVisibility() != View.VISIBLE) {
            briLevelContainer.startAnimation(AnimationUtils.loadAnimation(requireContext(), R.anim.fade_in));
            briLevelContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the music stream volume; the bar's maximum is that stream's maximum, set in
     * createGestureController.
     */
    private void drawVolume() {
        int streamVolume = getMainActivity().getAudioManager().getStreamVolume(AudioManager.STREAM_MUSIC);
        Logger.debug("drawVol %s", streamVolume);
        volLevel.setProgress(streamVolume);
        if (volLevelContainer.getVisibility() != View.VISIBLE) {
            volLevelContainer.startAnimation(AnimationUtils.loadAnimation(requireContext(), R.anim.fade_in));
            volLevelContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Frees the player entirely after saving its playWhenReady; preparePlayer builds a new one
     * next time. onHidden, onDestroyView, the end of an archive and casting all release it.
     */
    public void releasePlayer() {
        Logger.debug("releasePlayer");
        if (player != null) {
            playWhenReady = player.getPlayWhenReady();
            Logger.debug("playWhenReady %s", playWhenReady);
            stopPlayback(false);
            player.release();
            player = null;
            playerRoot.setKeepScreenOn(false);
        }
        ConnectionQualityManager.checkHasConnection(null);
        videoPlayPauseButton.setImageResource(R.drawable.ic_play);
        stopTrackingPlaybackPosition();
    }

    /**
     * Searches the adapter's own list, which still holds the channel, for the index to animate; a
     * channel that is not found is left alone.
     */
    private void removeChannelFromList(Channel channel) {
        if (channelsAdapter != null) {
            List<Channel> channels = channelsAdapter.getChannels();
            int position = -1;
            for (int i = 0; i < channels.size(); i++) {
                if (channels.get(i).getId() == channel.getId()) {
                    position = i;
                    break;
                }
            }
            if (position > -1) {
                channelsAdapter.removeChannel(channel);
                channelsAdapter.notifyItemRemoved(position);
            }
        }
    }

    /**
     * Fetches the archive program by id; one callback gives MainActivity the channel id for its
     * panel, the other makes the result the current program.
     */
    private void loadArchiveProgram(Long programId, Channel channel) {
        ProgramsProvider.findProgram(channel.getId(), programId, getLifecycle(),
                this::onChannelIdLoaded, this::onProgramLoaded);
    }

    /**
     * Each call restarts the 5-second timer, so every interaction keeps the controls on screen for
     * another 5 s.
     */
    private void scheduleHideControls() {
        cancelHideControls();
        if (hideControlsHandler != null) {
            hideControlsHandler.postDelayed(hideControlsRunnable, 5000L);
        }
    }

    /**
     * Same 5-second restart as scheduleHideControls, applied to the unlock button.
     */
    private void scheduleHideUnlock() {
        cancelHideUnlock();
        if (unlockHandler != null) {
            unlockHandler.postDelayed(hideUnlockRunnable, 5000L);
        }
    }

    private void resetZoom() {
        animateZoom(1.0f);
        scaleMode = VideoScaleMode.FIT;
    }

    /**
     * Builds the touch handler for gestureSurface: a double tap switches zoom, a single tap shows
     * controls or the unlock button, and horizontal swipes in landscape change channel. The
     * callback steps brightness on the left side and volume on the right, showing a level bar for
     * each.
     */
    private GestureController createGestureController() {
        volumeBrightnessGestures = new GestureController(getActivity()) {
            @Override
            public void onDoubleTapped() {
                if (!orientationLocked) {
                    toggleZoom(false);
                }
            }

            @Override
            public void onSingleTap() {
                if (!orientationLocked) {
                    toggleControls();
                } else {
                    toggleUnlockButton();
                }
            }

            @Override
            public void onSwipeLeft() {
                if (isLandscape() && !orientationLocked) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).playNextChannel(currentChannel);
                    }
                    showControls();
                }
            }

            @Override
            public void onSwipeRight() {
                if (isLandscape() && !orientationLocked) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).playPreviousChannel(currentChannel);
                    }
                    showControls();
                }
            }
        };

        GestureController.ControlCallback callback = new GestureController.ControlCallback() {
            private void onGrantClicked(MaterialDialog dialog, DialogAction which) {
                getMainActivity().openWriteSettings();
            }

            @Override
            public void onLeftStart() {
                // From Android 6.0, changing system brightness needs the write-settings
                // permission, so a left-side gesture without it offers to open that setting.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !getMainActivity().canWriteSettings()) {
                    new MaterialDialog.Builder(PlayerFragment.this.requireContext())
                            .title(R.string.change_settings_title)
                            .content(R.string.change_settings_message)
                            .positiveText(R.string.grant)
                            .negativeText(R.string.button_cancel)
                            .onPositive(this::onGrantClicked)
                            .show();
                }
            }

            @Override
            public void onLeftDown() {
                getMainActivity().brightnessDown();
                drawBrightness();
            }

            @Override
            public void onRightDown() {
                Logger.debug("volumeLower");
                getMainActivity().volumeDown();
                drawVolume();
            }

            @Override
            public void onLeftUp() {
                getMainActivity().brightnessUp();
                drawBrightness();
            }

            @Override
            public void onRightUp() {
                Logger.debug("volumeRaise");
                getMainActivity().volumeUp();
                drawVolume();
            }

            @Override
            public void stop() {
                if (volLevelContainer.getVisibility() == View.VISIBLE) {
                    volLevelContainer.startAnimation(AnimationUtils.loadAnimation(PlayerFragment.this.requireContext(), R.anim.fade_out));
                    volLevelContainer.setVisibility(View.GONE);
                }

                if (briLevelContainer.getVisibility() == View.VISIBLE) {
                    briLevelContainer.startAnimation(AnimationUtils.loadAnimation(PlayerFragment.this.requireContext(), R.anim.fade_out));
                    briLevelContainer.setVisibility(View.GONE);
                }
            }
        };

        volumeBrightnessGestures.setListener(callback);

        // The volume bar uses the music stream's own step count and the brightness bar the 0 to
        // 255 range used for screen brightness.
        int volumeMax = getMainActivity().getAudioManager().getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int briMax = 255;

        volLevel.setMax(volumeMax);
        volLevel.setProgressColor(getResources().getColor(R.color.colorPrimary));
        volLevel.setBackgroundColor(getResources().getColor(R.color.md_grey_600));
        volLevel.setKnobColor(getResources().getColor(R.color.colorPrimary));

        briLevel.setMax(briMax);
        briLevel.setProgressColor(getResources().getColor(R.color.colorPrimary));
        briLevel.setBackgroundColor(getResources().getColor(R.color.md_grey_600));
        briLevel.setKnobColor(getResources().getColor(R.color.colorPrimary));

        // Both bars are drawn 6 dp thick, converted to pixels for the current screen.
        int height = DisplayUtils.dpToPx(requireContext(), 6);
        volLevel.setBarHeight(height);
        volLevel.setActiveBarHeight(height);
        briLevel.setBarHeight(height);
        briLevel.setActiveBarHeight(height);

        return volumeBrightnessGestures;
    }

    /**
     * With retryCount below 3 the retry runs at once; from 3 on it waits 10 s, replacing any retry
     * already waiting.
     */
    private void scheduleRetry() {
        if (retryCount < 3) {
            retryRunnable.run();
        } else {
            cancelRetry();
            retryHandler = new Handler();
            retryHandler.postDelayed(retryRunnable, 10000L);
        }
    }

    private void hideCastDeviceName() {
        castDeviceName.setVisibility(View.GONE);
    }

    /**
     * Every change of program refreshes the controls and texts and tells MainActivity, so its
     * program panel follows.
     */
    public void setCurrentProgram(Program program) {
        if (program != null) {
            Logger.debug("setCurrentProgram %s %s", program.getId(), program.getTitle());
        }
        currentProgram = program;
        updateControls();
        updateMetaData();

        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).showProgram(currentProgram);
        }
    }

    /**
     * Never shows the controls over an error, while casting or in picture-in-picture. They fade in
     * only when hidden, and each call restarts the 5-second auto-hide.
     */
    public void showControls() {
        if (playerErrorView.getVisibility() == View.VISIBLE) {
            return;
        }

        if (casActive) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && requireActivity().isInPictureInPictureMode()) {
            return;
        }

        if (controlsView.getVisibility() != View.VISIBLE) {
            controlsView.setVisibility(View.VISIBLE);
            controlsAnimation = new AlphaAnimation(0.0f, 1.0f);
            controlsAnimation.setDuration(200L);
            controlsView.startAnimation(controlsAnimation);
        }
        scheduleHideControls();
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isRadio() {
        if (currentChannel != null) {
            for (ChannelCategory category : currentChannel.getCategories()) {
                // category 11 holds the radio channels
                if (category.getId() == 11L) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Fades the unlock button in when hidden and restarts its 5-second auto-hide on every call.
     */
    public void showUnlockButton() {
        if (unlockScreenContainer.getVisibility() != View.VISIBLE) {
            Animation controlsAnimation = new AlphaAnimation(0.0f, 1.0f);
            controlsAnimation.setDuration(200);
            unlockScreenContainer.startAnimation(controlsAnimation);
            unlockScreenContainer.setVisibility(View.VISIBLE);
        }
        scheduleHideUnlock();
    }

    /**
     * MainActivity makes the change; the icon and list change later through the favorites
     * broadcasts handled by eventReceiver.
     */
    void toggleFavorite() {
        scheduleHideControls();
        if (currentChannel != null && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).toggleFavorite(currentChannel);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Moves playback when a Cast session starts, resumes or ends. Connecting replays
        // casResponse on the Cast device and releases the local player; disconnecting plays the
        // same response locally again. Nothing happens when no response has been received.
        castSessionListener = new SessionManagerListener<CastSession>() {
            private void onApplicationConnected() {
                Logger.debug("SessionManagerListener onApplicationConnected");
                if (casResponse != null) {
                    startCasting(casResponse);
                    releasePlayer();
                }
            }

            private void onApplicationDisconnected() {
                Logger.debug("SessionManagerListener onApplicationDisconnected");
                if (casResponse != null) {
                    startPlayback(casResponse);
                }
            }

            @Override
            public void onSessionEnded(CastSession castSession, int error) {
                Logger.debug("SessionManagerListener onSessionEnded");
                onApplicationDisconnected();
            }

            @Override
            public void onSessionEnding(CastSession castSession) {
                Logger.debug("SessionManagerListener onSessionEnding");
            }

            @Override
            public void onSessionResumeFailed(CastSession castSession, int error) {
                Logger.debug("SessionManagerListener onSessionResumeFailed");
                onApplicationDisconnected();
            }

            @Override
            public void onSessionResumed(CastSession castSession, boolean wasSuspended) {
                Logger.debug("SessionManagerListener onSessionResumed");
                onApplicationConnected();
            }

            @Override
            public void onSessionResuming(CastSession castSession, String sessionId) {
                Logger.debug("SessionManagerListener onSessionResuming");
            }

            @Override
            public void onSessionStartFailed(CastSession castSession, int error) {
                // Uses castContext, which is only set once onCastContextReady has run.
                int reason = castContext.getCastReasonCodeForCastStatusCode(error);
                Logger.debug("SessionManagerListener onSessionStartFailed: cause %s, reason %s", error, reason);
            }

            @Override
            public void onSessionStarted(CastSession castSession, String sessionId) {
                Logger.debug("SessionManagerListener onSessionStarted");
                onApplicationConnected();
            }

            @Override
            public void onSessionStarting(CastSession castSession) {
                Logger.debug("SessionManagerListener onSessionStarting");
            }

            @Override
            public void onSessionSuspended(CastSession castSession, int reason) {
                Logger.debug("SessionManagerListener onSessionSuspended");
            }
        };
        // The Cast context is obtained asynchronously on executor; the listener above is
        // registered only once it is ready.
        CastContext.getSharedInstance(requireContext(), executor).addOnSuccessListener(this::onCastContextReady);
    }

    /**
     * Pauses rather than releases: any pending stream request is cancelled, and the player is
     * paused and kept for the next preparePlayer. Passing true leaves the shutter as it is, while
     * the spinner is hidden only when no retry is in progress, that is when retryCount is 0.
     */
    public void stopPlayback(boolean show) {
        if (streamSource != null) {
            streamSource.cancel();
            streamSource = null;
        }
        if (player != null) {
            player.setPlayWhenReady(false);
        }
        if (shutterView != null && !show) {
            shutterView.setVisibility(View.VISIBLE);
        }
        if (loadingView != null && retryCount == 0) {
            loadingView.setVisibility(View.GONE);
        }
        if (playerRoot != null) {
            playerRoot.setKeepScreenOn(false);
        }
        if (videoPlayPauseButton != null) {
            videoPlayPauseButton.setImageResource(R.drawable.ic_play);
        }
        cancelLoadingIndicator();
        cancelRetry();
        stopTrackingPlaybackPosition();

        // Cleared here, so callers that find the channel unavailable set it again after calling
        // this.
        channelUnavailable = false;

        playing = false;

        cancelHideUnlock();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_player, container, false);
        ButterKnife.bind(this, rootView);

        gestureSurface.setOnTouchListener(createGestureController());
        epgTimeFormatter = new TimeFormatter();

        // TapGestureListener returns true from onDown, so the @OnTouch buttons below see
        // touch-down as handled and act when the finger goes down.
        gestureDetector = new GestureDetector(getActivity(), new TapGestureListener());
        if (playerErrorView != null) {
            playerErrorView.setListener(this);
        }

        return rootView;
    }

    /**
     * Detaches the Cast listener and shuts the executor down.
     */
    @Override
    public void onDestroy() {
        Logger.debug("onDestroy");
        if (castContext != null) {
            castContext.getSessionManager().removeSessionManagerListener(castSessionListener, CastSession.class);
        }
        ((ExecutorService) executor).shutdown();
        super.onDestroy();
    }

    /**
     * Stops every callback source tied to the view (the position loop, connection checks, the
     * settings observer, the orientation sensor, the zoom animation) before the radio service and
     * the player are let go.
     */
    @Override
    public void onDestroyView() {
        Logger.debug("onDestroyView");
        stopTrackingPlaybackPosition();
        ConnectionQualityManager.checkHasConnection(null);
        connectionCheckHandler.removeCallbacksAndMessages(null);
        if (settingsObserver != null) {
            requireActivity().getApplicationContext().getContentResolver().unregisterContentObserver(settingsObserver);
            settingsObserver = null;
        }
        if (orientationListener != null) {
            orientationListener.disable();
            orientationListener = null;
        }
        if (zoomAnimator != null) {
            zoomAnimator.cancel();
        }
        unbindRadioService();
        releasePlayer();
        super.onDestroyView();
    }

    /**
     * Changes only this player's volume between 0 and 1, not the system volume; the icon follows
     * through updateMuteButton.
     */
    void toggleMute() {
        if (player == null) {
            return;
        }
        scheduleHideControls();
        if (player.getVolume() == 0.0f) {
            player.setVolume(1.0f);
            muted = false;
        } else {
            player.setVolume(0.0f);
            muted = true;
        }
        updateMuteButton();
    }

    /**
     * Switches on player.isPlaying, and keeps the fragment's icon and MainActivity's icon in step.
     */
    public void togglePlayPause() {
        if (player != null) {
            if (player.isPlaying()) {
                player.setPlayWhenReady(false);
                videoPlayPauseButton.setImageResource(R.drawable.ic_play);
                getMainActivity().setPlayPauseIcon(false);
            } else {
                player.setPlayWhenReady(true);
                videoPlayPauseButton.setImageResource(R.drawable.ic_pause);
                getMainActivity().setPlayPauseIcon(true);
            }
        }
    }

    /**
     * The service was both bound and started in bindRadioService, so it is unbound and then
     * stopped.
     */
    public void unbindRadioService() {
        if (!serviceBound) {
            return;
        }
        Logger.debug("unbindRadioSevice");
        requireActivity().unbindService(radioConnection);
        serviceBound = false;
        requireActivity().stopService(new Intent(requireActivity(), RadioControlService.class));
    }

    /**
     * Returns the orientation saved when the lock began; after resetOrientation that is
     * unspecified.
     */
    public void unlockOrientation() {
        orientationLocked = false;
        getActivity().setRequestedOrientation(lastOrientation);
    }

    /**
     * Повернення до телебачення
     */
    @OnClick(R.id.air_indicator)
    void clickAirIndicator() {
        // On air this only confirms; timeshift returns to live at once; archive asks first because
        // leaving loses the recording's position.
        switch (playbackMode) {
            case AIR:
                Toast.makeText(getContext(), R.string.you_are_on_air, Toast.LENGTH_SHORT).show();
                break;
            case TIMESHIFT:
                goToAir();
                break;
            case ARCHIVE:
                new MaterialDialog.Builder(requireActivity())
                        .content(R.string.want_to_onair)
                        .positiveText(R.string.button_yes)
                        .onPositive(this::onToAirConfirmed)
                        .negativeText(R.string.button_no)
                        .show();
                break;
            default:
                break;
        }
    }

    @OnClick(R.id.connection_indicator)
    void clickConnectionIndicator() {
        // Tells the user the state shown by the indicator's color, using the same connectionGood
        // flag.
        String message = connectionGood ?
                getString(R.string.high_connection_quality)
                : getString(R.string.low_connection_quality);
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAuthRequested() {
        // Uses the activity captured in onViewCreated; before that it is null and the request is
        // ignored.
        if (activity != null) {
            activity.openProfileOrLogin();
        }
    }

    /**
     * Pairs with onResume: the receiver registered there is unregistered here, and the unlock
     * button is hidden.
     */
    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(eventReceiver);
        hideUnlockButton();
        if (muted) {
            releaseMute();
        }
        getMainActivity().onPlayerPaused();
    }

    /**
     * MainActivity decides whether the clicked channel may play; the controls stay up another 5 s
     * so the user can keep browsing.
     */
    @Override
    public void onChannelClick(Channel channel) {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).checkAndPlayChannel(channel);
            scheduleHideControls();
        }
    }

    /**
     * Releases the player completely and covers the video; onShown later rebuilds playback from
     * playbackMode and the saved fields.
     */
    public void onHidden() {
        Logger.debug("onHidden");
        releasePlayer();
        cancelLoadingIndicator();
        cancelRetry();
        shutterView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Shows the controls and the error view when the player fills the window.
     */
    public void onWindowMaximazed() {
        if (windowState != WindowState.MAXIMIZED) {
            showControls();
            playerErrorView.setAlpha(1.0f);
            windowState = WindowState.MAXIMIZED;
        }
    }

    /**
     * In the small window the controls are hidden with no pending auto-hide, and the error view is
     * made transparent.
     */
    public void onWindowMinimaze() {
        if (windowState != WindowState.MINIMIZED) {
            hideControls();
            cancelHideControls();
            playerErrorView.setAlpha(0.0f);
            windowState = WindowState.MINIMIZED;
        }
    }

    /**
     * Restarts playback only when the player was released and a channel is known. playTimeshift
     * keeps positionMs, and playProgram keeps it for the same program, so both resume where they
     * stopped; playChannel starts at the live edge.
     */
    public void onShown() {
        Logger.debug("onShown");
        if (player == null && currentChannel != null) {
            switch (playbackMode) {
                case AIR:
                    playChannel(currentChannel);
                    break;
                case TIMESHIFT:
                    playTimeshift();
                    break;
                case ARCHIVE:
                    playProgram(currentProgram);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Applies the current scale mode again, used after rotations where the screen's shape has
     * changed.
     */
    public void updateVideoZoom() {
        Logger.debug("updateVideoZoom %s", scaleMode);
        if (scaleMode == VideoScaleMode.FILL) {
            zoomToFill();
        } else {
            resetZoom();
        }
    }

    /**
     * Registers for exactly the actions eventReceiver handles, refreshes the texts for the current
     * orientation and applies a screen lock again.
     */
    @Override
    public void onResume() {
        super.onResume();
        Logger.debug("onResume");

        FragmentActivity fragmentActivity = getActivity();
        if (muted) {
            restoreMute();
        }
        if (fragmentActivity != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.intent.action.TIME_TICK");
            intentFilter.addAction("li.prostotv.Broadcast.FullProgramsUpdated");
            intentFilter.addAction("li.prostotv.Broadcast.ChannelsUpdated");
            intentFilter.addAction("li.prostotv.Broadcast.ChannelAddedToFavorites");
            intentFilter.addAction("li.prostotv.Broadcast.ChannelRemovedFromFavorites");
            intentFilter.addAction("li.prostotv.Broadcast.FavoritesChannelsOrderChanged");
            intentFilter.addAction("li.mytv.MainActivity.Broadcast.CurrentCategoryChanged");
            getActivity().registerReceiver(eventReceiver, intentFilter);

            updateMetaData();
        }

        if (orientationLocked) {
            setLockedScreenOrientation();
        }
    }

    /**
     * Starts a channel's live stream. The channel is looked up again by id for the current copy,
     * and a channel without a source is ignored. retryCount is reset only when the channel
     * changes, so retry() on the same channel keeps counting.
     */
    public void playChannel(Channel channel) {
        Channel ch = ChannelManager.getChannelById(channel.getId());
        if (ch != null && ch.getSource() != null) {
            elapsedSeconds = 0L;
            if (currentChannel == null || currentChannel.getId() != ch.getId()) {
                retryCount = 0;
            }
            playbackMode = PlaybackMode.AIR;
            currentChannel = ch;
            currentProgram = null;
            positionMs = 0L;
            // Radio channels show the radio image and use the notification service; other channels
            // unbind it.
            if (isRadio()) {
                imageRadio.setVisibility(View.VISIBLE);
                bindRadioService();
                if (serviceBound && radioService != null) {
                    radioService.playChannel(ch, false);
                }
            } else {
                imageRadio.setVisibility(View.GONE);
                unbindRadioService();
            }
            // Channels with EPG take their program from the schedule, which refreshes texts and
            // controls through setCurrentProgram; others are refreshed directly.
            if (ch.hasEpg()) {
                updateCurrentProgram();
            } else {
                updateMetaData();
                updateControls();
            }
            stopPlayback(false);
            channelMessageTextView.setText("");
            stopTrackingPlaybackPosition();

            if (currentChannel.isAvailable()) {
                hidePlaybackControls();

                Stream stream = ch.getSource().getStream();
                // Only a YOUTVC stream starts a request; any other type leaves the player stopped,
                // with the shutter shown.
                if (stream.getType() == Stream.Type.YOUTVC) {
                    streamSource = new CasStreamRequest(stream.getUrl(), activity);
                    preparePlayer(streamSource);
                }

                if (currentChannel != null) {
                    ((MainActivity) getActivity()).logPlaybackStarted(currentChannel);
                    if (currentChannel.getMessage() != null) {
                        showControls();
                    }
                }
            } else {
                // Outside its broadcast hours the channel is not requested; the hours are shown,
                // and the minute tick restarts it once it is available.
                channelUnavailable = true;
                showChannelNotAvailableInTime();
            }
        }
    }

    /**
     * A tap on the button also keeps the controls up another 5 s; a double tap does not.
     */
    void toggleZoom(boolean fromTap) {
        if (fromTap) {
            scheduleHideControls();
        }
        changeAspect();
    }

    /**
     * An archive share needs the program to be loaded, so it is skipped until playArchive's lookup
     * has filled currentProgram.
     */
    void share() {
        scheduleHideControls();
        if (currentChannel == null) {
            return;
        }
        if (playbackMode == PlaybackMode.ARCHIVE && currentProgram == null) {
            return;
        }
        if (playbackMode == PlaybackMode.ARCHIVE) {
            getMainActivity().shareProgram(currentChannel.getId(), currentProgram.getId());
        } else {
            getMainActivity().shareChannel(currentChannel.getId());
        }
    }

    /**
     * Starts an archive program known only by id. The stream URL is built from the API base, the
     * channel id and the program id, while the program itself arrives later through
     * loadArchiveProgram.
     */
    public void playArchive(Channel channel, long programId) {
        playbackMode = PlaybackMode.ARCHIVE;
        currentChannel = channel;
        selectChannel(channel);
        currentProgram = null;
        positionMs = 0L;

        if (isRadio()) {
            imageRadio.setVisibility(View.VISIBLE);
        } else {
            imageRadio.setVisibility(View.GONE);
        }

        stopPlayback(false);
        channelMessageTextView.setText("");
        stopTrackingPlaybackPosition();
        hidePlaybackControls();

        String url = ApiClient.getBaseUrl() + "play/" + channel.getId() + "/" + programId;
        streamSource = new CasStreamRequest(url, null);
        preparePlayer(streamSource);

        loadArchiveProgram(programId, channel);
        if (currentChannel != null) {
            ((MainActivity) getActivity()).logPlaybackStarted(currentChannel);
            if (currentChannel.getMessage() != null) {
                showControls();
            }
        }
    }

    /**
     * Computes the zoom that fills the view with the video: a 2340x1080 view (2.167) and a 1.778
     * video give 1.219. The infinity check skips the zoom before any video size is known, when
     * videoAspectRatio is 0 and the division gives infinity.
     */
    public void zoomToFill() {
        float rootProportion = (float) rootView.getWidth() / rootView.getHeight();
        float videoProportion = videoAspectRatio;
        float zoom;
        if (rootProportion > videoProportion) {
            zoom = rootProportion / videoProportion;
        } else {
            zoom = videoProportion / rootProportion;
        }
        Logger.debug("zoom: %f, %f, %f", zoom, videoAspectRatio, rootProportion);
        if (zoom != Float.POSITIVE_INFINITY && zoom != Float.NEGATIVE_INFINITY) {
            animateZoom(zoom);
        }
    }

    /**
     * Plays a program chosen from the schedule. A program that is airing now means live: it
     * returns to air unless already in a live mode. A past or future program is played as archive
     * from 0, or from positionMs if it is the same program object as the current one.
     */
    public void playProgram(Program program) {
        Date now = new Date();
        if (program == null) {
            return;
        }
        Logger.debug("play program %s", program.getTitle());
        if (program.getStart().before(now) && program.getStop().after(now)) {
            if (!isLive()) {
                goToAir();
            }
        } else {
            stopPlayback(false);
            stopTrackingPlaybackPosition();
            if (currentChannel.isAvailable()) {

                hidePlaybackControls();
                playbackMode = PlaybackMode.ARCHIVE;
                channelMessageTextView.setText("");
                if (currentProgram != program) {
                    positionMs = 0L;
                }
                setCurrentProgram(program);

                String url = program.getUrl();
                streamSource = new CasStreamRequest(url, activity);
                preparePlayer(streamSource);

                if (currentChannel.getMessage() != null) {
                    showControls();
                }
            } else {
                channelUnavailable = true;
                showChannelNotAvailableInTime();
            }
        }
    }

    /**
     * Posting the back press to the main looper lets it run after the click has been handled.
     */
    @OnClick(R.id.minimize)
    void minimizeClicked() {
        if (getActivity() instanceof MainActivity) {
            MainActivity activity = (MainActivity) getActivity();
            Handler mainHandler = new Handler(activity.getMainLooper());
            mainHandler.post(activity::onBackPressed);
        }
    }

    /**
     * Acts on the first touch through gestureDetector; playSoundEffect(0) plays the click sound
     * that a normal click would.
     */
    @OnTouch(R.id.video_mute)
    boolean muteClicked(View v, MotionEvent e) {
        if (gestureDetector.onTouchEvent(e)) {
            v.playSoundEffect(0);
            toggleMute();
            return true;
        }
        return false;
    }

    /**
     * Sets up handlers, formats, the image loader and the channel list only when the fragment is
     * attached to an activity. The observer on system settings updates the mute icon when a system
     * setting changes.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        activity = (MainActivity) getActivity();
        loadingView.setVisibility(View.INVISIBLE);

        clearError();

        if (activity != null) {
            hideControlsHandler = new Handler();
            unlockHandler = new Handler();
            timeFormat = android.text.format.DateFormat.getTimeFormat(activity);
            imageLoader = Glide.with(activity);
            settingsObserver = new SystemSettingsObserver(new Handler());

            activity.getApplicationContext().getContentResolver().
                    registerContentObserver(Settings.System.CONTENT_URI, true, settingsObserver);

            setupChannelsRecycler();

            activity.getSharedPreferences(getString(R.string.zoom_preference_file_key), Context.MODE_PRIVATE);

            new Handler();

            // The orientation sensor feeds deviceRotation, and it is started only in non-debug
            // builds.
            if (!BuildFlags.DEBUG) {
                orientationListener = new DeviceOrientationListener(activity);
                orientationListener.enable();
            }
        }
        setupTimeBar();
        setupLockScreen();
        setupSettingsButton();
    }

    /**
     * Plays the current program from its own start through its timeshift URL, seeking to
     * positionMs once ready. Without a current program it falls back to live.
     */
    public void playTimeshift() {
        Logger.debug("playTimeshift");
        if (currentProgram == null) {
            playChannel(currentChannel);
            return;
        }
        playbackMode = PlaybackMode.TIMESHIFT;
        pendingTimeshiftSeek = true;
        String timeshiftUrl = currentProgram.getTimeshiftUrl();
        // The previous request is cancelled so its late answer cannot start the old stream over
        // this one.
        if (streamSource != null) {
            streamSource.cancel();
        }
        streamSource = new CasStreamRequest(timeshiftUrl, activity);
        preparePlayer(streamSource);
        updateControls();
    }

    /**
     * Zoom is applied now and again after 300 ms, when the view has its new size, so the fill zoom
     * uses the final dimensions.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateVideoZoom();
        new Handler().postDelayed(this::updateVideoZoom, 300L);
        updateMetaData();
        if (volumeBrightnessGestures != null) {
            volumeBrightnessGestures.updateBounds(requireContext());
        }
        showGestureInstruction();
    }

    /**
     * Builds a new adapter from the selected category each time; an empty category hides the list.
     */
    public void drawChannelsRecycler() {
        Logger.debug("drawChannlsRecycler");
        if (getChannelCategory() == null) {
            return;
        }
        ArrayList<Channel> channels = ChannelManager.getChannelsOfCategory(getChannelCategory(), requireContext());
        if (channels != null && channels.size() > 0) {
            AllChannelsHorizontalListAdapter adapter = new AllChannelsHorizontalListAdapter(getActivity(), channels, this);
            channelsAdapter = adapter;
            channelsRecycler.setAdapter(adapter);
            channelsRecycler.setVisibility(View.VISIBLE);
        } else {
            channelsRecycler.setVisibility(View.GONE);
        }
        updateMetaData();
    }

    /**
     * Called from outside when the schedule has changed, so the program, the controls and the
     * texts are refreshed together.
     */
    public void programsUpdated() {
        Logger.debug("programsUpdated");
        updateCurrentProgram();
        updateControls();
        updateMetaData();
    }

    /**
     * Toggles parent control for the current channel on the server; the button stays disabled and
     * half transparent until the server answers.
     */
    @OnClick(R.id.parent_control)
    void parentControlClicked(View view) {
        if (currentChannel == null) {
            return;
        }

        // parent control cannot be changed for adult channels
        if (currentChannel.isAdult()) {
            new MaterialDialog.Builder(requireContext())
                    .content(R.string.parent_control_adult)
                    .positiveText(R.string.button_ok)
                    .show();
            return;
        }

        parentControl.setEnabled(false);
        parentControl.setAlpha(0.5f);
        Runnable refresh = () -> onParentControlChanged();
        // Success sets the channel's new flag and refreshes lists and icon; an error only
        // re-enables the button, so the flag is unchanged.
        ChannelManager.ParentControlListener listener = new ChannelManager.ParentControlListener() {
            @Override
            public void onParentControlDisabled() {
                String message = String.format(getString(R.string.parent_control_disabled), currentChannel.getName());
                Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show();
                currentChannel.setParetnControl(false);
                refresh.run();
            }

            @Override
            public void onParentControlEnabled() {
                String message = String.format(getString(R.string.parent_control_enabled), currentChannel.getName());
                Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show();
                currentChannel.setParetnControl(true);
                refresh.run();
            }

            @Override
            public void onError(String message) {
                Toast.makeText(requireContext(), R.string.error_try_later_text, Toast.LENGTH_SHORT).show();
                parentControl.setEnabled(true);
                parentControl.setAlpha(1.0f);
            }
        };
        if (currentChannel.getParetnControl()) {
            ChannelManager.disableParentControl(currentChannel, listener);
        } else {
            ChannelManager.enableParentControl(currentChannel, listener);
        }
    }

    /**
     * Unlike the other touch buttons, this one also checks ACTION_DOWN explicitly before toggling.
     */
    @OnTouch(R.id.video_play)
    boolean pauseClicked(View v, MotionEvent e) {
        if (gestureDetector.onTouchEvent(e) && e.getAction() == MotionEvent.ACTION_DOWN) {
            v.playSoundEffect(0);
            togglePlayPause();
            return true;
        }
        return false;
    }

    /**
     * Timeshift moves forward to live. Archive asks for the next archive program asynchronously.
     * On air there is nothing later to move to.
     */
    @OnClick(R.id.video_next)
    void playNextProgram() {
        switch (playbackMode) {
            case TIMESHIFT:
                goToAir();
                break;
            case ARCHIVE:
                ProgramsProvider.observeNextArchiveProgram(currentChannel.getId(), currentProgram, getLifecycle(), new Function1<Program, Unit>() {
                    @Override
                    public Unit invoke(Program program) {
                        // A next program that has already ended plays as archive. One still airing
                        // plays in timeshift from position 0 (with none yet, the current one does).
                        if (program != null && program.getStop().before(new Date())) {
                            playProgram(program);
                        } else {
                            stopTrackingPlaybackPosition();
                            positionMs = 0L;
                            if (program != null) setCurrentProgram(program);
                            playTimeshift();
                        }
                        return null;
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * On air this starts the current program from its beginning in timeshift. In timeshift, more
     * than 10 s in restarts the program, while 8 s in moves to the previous program. Archive asks
     * for the previous archive program and lets MainActivity play it.
     */
    @OnClick(R.id.video_previous)
    void playPreviousProgram() {
        switch (playbackMode) {
            case AIR:
                stopTrackingPlaybackPosition();
                positionMs = 0L;
                playTimeshift();
                break;
            case TIMESHIFT:
                if (positionMs > 10000L) {
                    stopTrackingPlaybackPosition();
                    positionMs = 0L;
                    playTimeshift();
                } else {
                    // playProgram may switch to archive mode; setCurrentProgram then makes sure
                    // the texts show the chosen program.
                    Program program = ProgramsProvider.getPrevProgram(currentChannel.getId(), currentProgram);
                    playProgram(program);
                    setCurrentProgram(program);
                }
                break;
            case ARCHIVE:
                ProgramsProvider.observePrevArchiveProgram(currentChannel.getId(), currentProgram, getLifecycle(), this::onPreviousArchiveProgram);
                break;
            default:
                break;
        }
    }

    /**
     * Same touch-down handling as the mute button.
     */
    @OnTouch(R.id.video_share)
    boolean shareClicked(View v, MotionEvent e) {
        if (gestureDetector.onTouchEvent(e)) {
            v.playSoundEffect(0);
            share();
            return true;
        }
        return false;
    }

    @OnTouch(R.id.in_favorites)
    boolean starClicked(View v, MotionEvent e) {
        if (gestureDetector.onTouchEvent(e)) {
            v.playSoundEffect(0);
            toggleFavorite();
            return true;
        }
        return false;
    }

    public Channel getCurrentChannel() {
        return currentChannel;
    }

    /**
     * Releases any orientation request and clears the saved one, so a later unlockOrientation also
     * leaves it unspecified.
     */
    public void resetOrientation() {
        lastOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    public Program getCurrentProgram() {
        return currentProgram;
    }

    public boolean isOrientationLocked() {
        return orientationLocked;
    }

    /**
     * The screen lock and the orientation lock share one flag.
     */
    public boolean isLocked() {
        return isOrientationLocked();
    }

    public boolean isCasting() {
        return casActive;
    }

    public void showUnlockScreen() {
        showUnlockButton();
    }

    public void onPanelMaximized() {
        onWindowMaximazed();
    }

    public void onPanelMinimized() {
        onWindowMinimaze();
    }

    public void onActivityStart() {
        onShown();
    }

    public void onActivityStop() {
        // A radio channel goes on in the background, controlled from RadioControlService's notification.
        if (!isRadio()) onHidden();
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (player != null) {
            player.setPlayWhenReady(playWhenReady);
        }
    }

    /**
     * Toggling only while playing means this always pauses and never starts playback.
     */
    public void pause() {
        if (player != null && player.isPlaying()) {
            togglePlayPause();
        }
    }

    public void prepareForPip() {
        hideControls();
    }

    /**
     * Picture-in-picture shows neither the controls nor the unlock button; showControls also
     * refuses while in that mode.
     */
    public void onPipEntered() {
        hideControls();
        hideUnlockButton();
    }

    public void onPipExited() {
        showControls();
    }

    public void onLandscape() {
        centerCurrentChannel();
    }

    public void showChannelInfo() {
        showControls();
    }

    public void setChannelInfo(Channel channel) {
        selectChannel(channel);
    }

    public void playChannelAtProgram(Channel channel, long programId) {
        playArchive(channel, programId);
    }

    public void onTopCategoryChanged() {
        drawChannelsRecycler();
    }

    @OnClick(R.id.video_fullscreen)
    void videoFullscreenClicked() {
        toggleZoom(true);
    }

    public void retryPlayback() {
        retryRunnable.run();
    }

    public VideoSize getVideoSize() {
        return videoSize;
    }

    /**
     * Opens the first plan sent with the last CAS error, looked up in the plans cache; with no
     * plans it passes null.
     */
    @Override
    public void onSubscribeRequested(String message) {
        if (activity != null) {
            Plan plan = casPlans != null && casPlans.size() > 0 ? PlansCache.findPlanById(casPlans.get(0).getId()) : null;
            activity.openPlanDetails(message, plan, false);
        }
    }

    /**
     * Posted so the list has been laid out and has a height before scrollChannelsTo centers the
     * item.
     */
    public void centerCurrentChannel() {
        if (currentChannel != null && channelsAdapter != null) {
            int position = channelsAdapter.getChannelPosition(currentChannel);
            channelsRecycler.post(() -> scrollChannelsTo(position));
        }
    }

    /**
     * Fades the controls out over 200 ms and sets them to GONE only when the fade ends. Until then
     * they still count as visible, so a second call during the fade starts a new fade.
     */
    public void hideControls() {
        if (controlsView.getVisibility() == View.GONE) {
            return;
        }

        cancelHideControls();
        if (controlsAnimation != null) {
            controlsAnimation.reset();
        }
        controlsAnimation = new AlphaAnimation(1.0f, 0.0f);
        controlsAnimation.setDuration(200L);
        controlsAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                controlsView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {

            }
        });
        controlsView.startAnimation(controlsAnimation);
    }

    /**
     * Highlights the channel in the list and scrolls to it after layout; nothing happens without a
     * selected category.
     */
    public void selectChannel(Channel channel) {
        if (channel != null && getChannelCategory() != null) {
            Logger.debug("channel name %s", channel.getName());
            if (channelsAdapter != null) {
                channelsAdapter.setSelectedChannel(channel);
            }
            ArrayList<Channel> channels = ChannelManager.getChannelsOfCategory(getChannelCategory(), requireContext());
            if (channels != null && currentChannel != null && channels.size() > 0) {
                channelsRecycler.post(() -> scrollToChannel(channels));
            }
        }
    }

    /**
     * This button changes the orientation through toggleFullscreen, while the fullscreen button
     * changes the zoom.
     */
    @OnTouch(R.id.video_aspect)
    boolean zoomClicked(View v, MotionEvent e) {
        if (gestureDetector.onTouchEvent(e)) {
            v.playSoundEffect(0);
            toggleFullscreen();
            return true;
        }
        return false;
    }

    private void restoreMute() {
    }

    private void releaseMute() {
    }

    @Override
    public void onFavoriteClick(Channel channel) {
    }

    @Override
    public void onBannerClick(TopBanner banner) {
    }

    @Override
    public void onTopChannelClick(Channel channel) {
    }

    /**
     * AIR plays the live edge, TIMESHIFT replays the airing program from its start, and ARCHIVE
     * plays a finished program; the mode decides retries, the time bar and stepping between
     * programs.
     */
    private enum PlaybackMode {
        AIR,
        TIMESHIFT,
        ARCHIVE
    }

    public enum VideoScaleMode {
        FIT,
        FILL
    }

    /**
     * Set only through onWindowMaximazed and onWindowMinimaze.
     */
    public enum WindowState {
        MINIMIZED,
        MAXIMIZED
    }

    /**
     * Claiming every ACTION_DOWN makes GestureDetector report the start of a press as handled to
     * the touch buttons.
     */
    private static class TapGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }
    }

    /**
     * Registered on the system settings in onViewCreated and unregistered in onDestroyView; any
     * change refreshes the mute icon.
     */
    public class SystemSettingsObserver extends ContentObserver {

        public SystemSettingsObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            updateMuteButton();
        }
    }

    /**
     * Snaps sensor angles within 4 degrees of 0, 90, 180 and 270; 0, 90 and 270 are then stored in
     * deviceRotation for setLockedScreenOrientation. For example 87 becomes 90, so a later lock
     * picks reverse landscape.
     */
    class DeviceOrientationListener extends OrientationEventListener {

        DeviceOrientationListener(Activity activity) {
            super(activity);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // While locked the angle is replaced by -1, which matches no case below, so
            // deviceRotation keeps the side chosen when the lock began.
            if (orientationLocked) {
                orientation = -1;
            } else if (Math.abs(orientation) < 5) {
                orientation = 0;
            } else if (Math.abs(orientation - 90) < 5) {
                orientation = 90;
            } else if (Math.abs(orientation - 180) < 5) {
                orientation = 180;
            } else if (Math.abs(orientation - 270) < 5) {
                orientation = 270;
            }
            // 180 is snapped but not stored, and angles not near a right angle leave
            // deviceRotation unchanged.
            if (orientation == 0) {
                deviceRotation = 0;
            } else if (orientation == 90) {
                deviceRotation = 90;
            } else if (orientation == 270) {
                deviceRotation = 270;
            }
        }
    }
}
