/*
 * Plays one video (an on-demand stream, a catch-up program or a trailer) either locally in
 * ExoPlayer or on a Cast receiver, with tap, swipe and scrub controls plus episode and
 * recommendation lists drawn over the picture. onViewCreated builds the player and calls
 * loadVideo, which fetches a VodProvider stream for "vod" or a CAS playback URL for other types;
 * both paths end in prepareMediaForPlaying for local playback or castVideo while a Cast session is
 * active. prepareMediaForPlaying seeks to playbackPosition and starts the one-second progress
 * ticker and the stats loop, and the ticker keeps playbackPosition current for stats, casting and
 * resume. releasePlayer saves playWhenReady, window and position so a later initPlayer re-prepares
 * the same URL where it stopped; the Cast session listener and the back-stack listener switch
 * between these two calls. Every UI path reads binding, so handlers and jobs are cancelled in
 * onDestroyView before the binding is cleared.
 */
package vod.player

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.graphics.Point
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.core.content.ContextCompat
import androidx.core.view.GestureDetectorCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.doOnLayout
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.mediarouter.media.MediaRouter
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Tracks
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.ui.TimeBar
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.util.MimeTypes
import com.google.android.exoplayer2.util.Util
import com.google.android.exoplayer2.video.VideoSize
import com.google.android.gms.cast.CastDevice
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaLoadRequestData
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManagerListener
import com.google.android.gms.common.images.WebImage
import com.utg.prostotv.mobile.R
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ua.lormelor.common.models.CasError
import ua.lormelor.common.models.CasResponse
import ua.lormelor.common.models.vod.Episode
import ua.lormelor.common.models.vod.Stream
import ua.lormelor.common.models.vod.Video
import ua.lormelor.lormelor.adapters.VideoAdapter
import ua.lormelor.lormelor.views.NoConnectionScreen
import cas.CasStreamRequest
import config.AppConfig
import app.ui.binding.FragmentVideoPlayerBinding
import dialogs.GestureInstructionDialog
import app.notification.dialog.StreamSettingsDialog
import app.notification.dialog.VideoSettingsDialog
import app.gesture.GestureController
import logging.Logger
import vod.provider.UserSession
import vod.provider.VodProvider
import app.media.OrientationListener
import app.media.SubtitleReader
import app.media.ThumbnailProvider
import app.media.requireBaseActivity
import app.media.dpToPx
import app.media.fadeIn
import app.media.fadeOut
import app.media.hide
import app.network.ConnectionQualityManager
import app.network.State
import api.isDeviceLimit
import api.isUnauthorized
import api.ApiClient
import api.ApiErrors
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flowOn
import ua.lormelor.common.models.APIError
import vod.provider.RecommendationProvider
import app.media.hideSystemUi
import app.media.invisible
import app.media.isVisible
import app.media.showMessageDialog
import app.media.showSystemUi
import app.media.requireVideoActivity
import app.media.show

/**
 * video is the item being played; episode, when set, picks the stream id, the stats id and the
 * position in the season list, and playEpisode replaces it; openedFrom only ends up in log lines
 * and in the context text of error dialogs.
 */
class VideoPlayerFragment(
    val video: Video,
    val isTrailer: Boolean,
    var episode: Episode?,
    val openedFrom: String,
) : Fragment() {

    private var _binding: FragmentVideoPlayerBinding? = null
    /**
     * Throws once onDestroyView has cleared _binding, which is why that method removes every
     * handler callback and cancels the jobs before clearing it.
     */
    private val binding: FragmentVideoPlayerBinding get() = _binding!!

    /**
     * Last stream returned by VodProvider; stays null until loadStream, a trailer load or an audio
     * change succeeds, and playVideo, changeAudio and the settings dialog all read it.
     */
    private var mStream: Stream? = null
    /**
     * Kept so releasePlayer can cancel a CAS request still in flight before it prepares a player
     * that no longer exists.
     */
    private var casRequest: CasStreamRequest? = null
    private var dialog: MaterialDialog? = null
    /**
     * Created only by initPlayer for "catchup" items; the analytics and player listeners feed it
     * track selections, bitrate and video height, and onSettingsClick shows it instead of the
     * stream settings dialog.
     */
    private var castDialog: VideoSettingsDialog? = null

    // Playback state
    private var mainPlayer: ExoPlayer? = null
    /**
     * Built together with mainPlayer in initPlayer and handed to castDialog so that dialog can
     * change track parameters.
     */
    private var trackSelector: DefaultTrackSelector? = null
    /**
     * URL of the media last prepared; initPlayer re-prepares it when a new player is built after a
     * release.
     */
    private var playbackUri: Uri? = null
    /**
     * Position in milliseconds. The progress ticker overwrites it every second, and releasePlayer,
     * loadVideo and a quality change set it too; prepareMediaForPlaying seeks to it, castVideo
     * starts the receiver there, and sendStats reports it.
     */
    var playbackPosition: Long = 0L
        private set
    /**
     * Seconds reported by the last sendStats that did not throw, or the saved progress loaded by
     * loadVideo.
     */
    var watched: Int = 0
        private set
    /**
     * Together with currentWindow, a snapshot taken by releasePlayer and applied again when
     * initPlayer and prepareMediaForPlaying rebuild the player.
     */
    private var playWhenReady = true
    private var currentWindow = 0
    private var videoSize: VideoSize? = null
    /**
     * Set when picture-in-picture ends while the activity is only CREATED; onResume then calls
     * onClose instead of resuming playback.
     */
    private var closeActivityOnResume: Boolean = false
    /**
     * Keeps addBackStackListener and removeBackStackListener paired, since loadVideo can run more
     * than once.
     */
    private var backStackListenerAdded = false
    /**
     * Latches true once more than 80% has been watched, so the ticker sends the extra stats report
     * only once; loadVideo may preset it from saved progress.
     */
    private var videoIsMostlyWatched = false

    // Network
    private var bandwidth = 0L
    /**
     * Holds whether the last bandwidth estimate was above minBitrate; it is not a network check,
     * yet it drives the slow-connection toast and the connection-quality button.
     */
    private var isConnected = true
    /**
     * Threshold the bandwidth estimate is compared with, recomputed on every track change as the
     * lowest track bitrate plus 500; it stays 2000 until the first change.
     */
    private var minBitrate = 2000
    /**
     * PlayerErrorCallback retries playback only while this is 0 and then raises it; reaching
     * STATE_READY resets it so a later failure gets its own retry.
     */
    private var retryCount = 0
    /**
     * Only the delayed slow-connection toast is posted here, so clearing the whole queue cancels
     * just that toast.
     */
    private val connectionHandler = Handler(Looper.getMainLooper())
    /**
     * Replaced on each checkHasConnection call, which cancels the previous check so only the
     * newest result reaches its callback.
     */
    private var connectionJob: CompletableJob = Job()

    /**
     * Drives progressRunnable; stopProgressUpdates clears its whole queue.
     */
    private val progressHandler = Handler(Looper.getMainLooper())

    // Statistics
    private var statsJob: CompletableJob = Job()

    // Gestures
    private var gestureController: GestureController? = null
    /**
     * Cleared after the first landscape check made while playing, so the gesture instruction is
     * considered at most once per fragment instance.
     */
    private var showGestureLabel = true
    /**
     * Together with rewindSeconds, adds up double taps made within one second of each other for
     * the on-screen label; three forward double taps in a row show "+30" with the sec format, and
     * the other direction's total resets to 0.
     */
    private var forwardSeconds = 0
    private var rewindSeconds = 0
    /**
     * Holds the pending auto-hide of the controls; scheduleHideControls and scrubbing clear it.
     */
    private val hideHandler = Handler(Looper.getMainLooper())
    /**
     * Clears the +N and -N labels one second after the last double tap.
     */
    private val rewindHandler = Handler(Looper.getMainLooper())

    // Screen state
    private var isLocked = false
    /**
     * Switches updateSurfaceSize from fitting the whole video on screen to filling the screen and
     * cropping.
     */
    private var fullScreenActive: Boolean = false
    /**
     * Restored on the activity in onDestroyView so the host keeps its own orientation after the
     * player closes.
     */
    private var initialOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
    /**
     * Last orientation asked for, kept even while locked so that unlocking can apply it.
     */
    private var currentOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
    /**
     * Set in onViewCreated; onDestroyView calls disable on it, so it relies on the view having
     * been created.
     */
    private lateinit var orientationListener: OrientationListener

    /**
     * Lazy, so the context is first read when a thumbnail or preview is needed, after attach.
     */
    private val thumbnailProvider by lazy { ThumbnailProvider(requireContext()) }
    private val subtitleReader by lazy { SubtitleReader(requireContext()) }

    /**
     * -1 selects the stream's main URL; any other value indexes stream.bitrates.
     */
    private var currentQualityIndex = -1
    /**
     * Index into mStream.audios; onSettingsClick resets it to the last active track before opening
     * the dialog.
     */
    private var currentAudioIndex = 0
    /**
     * -1 turns subtitles off, and updateSubtitles then hides the view on every tick.
     */
    private var currentSubtitleIndex = -1

    /**
     * Replaced on every setupListAdapter call, so updateLists always fills a fresh adapter.
     */
    private var listAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>? = null
    private lateinit var controlBackCallback: OnBackPressedCallback
    /**
     * Enabled only while the list panel is open so Back closes the panel; it was added after
     * controlBackCallback, so the dispatcher asks it first when both are enabled.
     */
    private lateinit var listBackCallback: OnBackPressedCallback

    // Interfaces
    var playbackListener: PlaybackListener? = null
    /**
     * Handed to the host activity in onAttach and cleared in onDetach.
     */
    private var pipListener: PipListener? = null

    // Cast
    private var sessionManagerListener: SessionManagerListener<CastSession>? = null
    /**
     * While castSession is non-null, playback goes to the receiver and showControls and
     * hideControls do nothing.
     */
    private var castContext: CastContext? = null
    private var castSession: CastSession? = null

    // Reinitializes the player only while this fragment is on top of the activity's back stack
    private val backStackListener = FragmentManager.OnBackStackChangedListener {
        // Compares by video id, so any player fragment for the same video on top counts;
        // initPlayer returns early when a player already exists, and loadVideo still fetches the
        // stream again.
        val fragment = requireVideoActivity().currentFragment()
        if (fragment is VideoPlayerFragment && fragment.video.id == video.id) {
            initPlayer(video.mType)
            loadVideo()
        } else {
            releasePlayer()
        }
    }

    private val finishReceiver = object : BroadcastReceiver() {
        // Registered as not exported in onViewCreated and removed in onDestroyView; any broadcast
        // with the registered action finishes the host activity.
        override fun onReceive(context: Context?, intent: Intent?) {
            requireActivity().finish()
        }
    }

    private val playerListener = object : Player.Listener {
        // Added in initPlayer and removed in releasePlayer, so events only reach the fragment
        // while a local player exists.
        override fun onRenderedFirstFrame() {
            // The time bar receives its duration here, once the first frame has been rendered.
            binding.timeBar.setDuration(mainPlayer?.duration ?: 0L)
        }

        override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
            Logger.log("onPlayWhenReadyChanged $playWhenReady")
            binding.playPause.setImageResource(
                if (playWhenReady) R.drawable.ic_pause else R.drawable.ic_play
            )
        }

        override fun onVideoSizeChanged(videoSize: VideoSize) {
            this@VideoPlayerFragment.videoSize = videoSize
            updateSurfaceSize()
            castDialog?.setHeight(videoSize.height)
        }

        override fun onPlayerError(error: PlaybackException) {
            Logger.log("onPlayerError $error")
            // Tells loss of network, which shows the no-connection screen with its retry button,
            // apart from a stream failure, which PlayerErrorCallback retries once.
            checkHasConnection { hasConnection ->
                if (hasConnection) {
                    PlayerErrorCallback(this@VideoPlayerFragment, error).invoke(true)
                } else {
                    showNoConnection()
                }
            }
        }

        override fun onPlaybackStateChanged(playbackState: Int) {
            // Episodes of a non-trailer continue through onEpisodeEnded; films and trailers close
            // the player with a back press.
            if (playbackState == Player.STATE_ENDED) {
                if (episode != null && !isTrailer) {
                    onEpisodeEnded()
                } else {
                    requireActivity().onBackPressed()
                }
            }
            if (playbackState == Player.STATE_READY) {
                // Resetting here gives each new failure after successful playback one automatic
                // retry again.
                retryCount = 0
                hideNoConnection()
                showGestureInstruction()
                lifecycleScope.launch {
                    showLoading(false)
                }
            }
        }
    }

    private val analyticsListener = object : AnalyticsListener {
        override fun onTracksChanged(
            eventTime: AnalyticsListener.EventTime,
            tracks: Tracks
        ) {
            // When no track selections are available, the method returns before touching
            // castDialog or minBitrate.
            val trackGroups: TrackGroupArray = mainPlayer?.currentTrackGroups ?: TrackGroupArray.EMPTY
            val trackSelections: TrackSelectionArray = mainPlayer?.currentTrackSelections ?: return
            castDialog?.onTracksChanged(trackSelections)
            // A lowest track bitrate of 1500 gives minBitrate 2000, so estimates must exceed 2000
            // to count as a good connection.
            minBitrate = VideoSettingsDialog.getMinBitrate(trackGroups) + 500
            Logger.log("min bitrate $minBitrate")
        }

        override fun onBandwidthEstimate(
            eventTime: AnalyticsListener.EventTime,
            totalLoadTimeMs: Int,
            totalBytesLoaded: Long,
            bitrateEstimate: Long
        ) {
            bandwidth = bitrateEstimate
            // With minBitrate 2000: estimates of 3000 and then 1800 schedule the toast; a 2500
            // estimate within the next 5 seconds cancels it, and further poor estimates schedule
            // nothing new because isConnected is already false.
            val isHighQuality = bitrateEstimate > minBitrate

            // On first poor connection, wait 5 seconds before showing the toast
            if (isHighQuality != isConnected && !isHighQuality) {
                connectionHandler.postDelayed({
                    Toast.makeText(requireContext(), R.string.bad_connection_toast, Toast.LENGTH_SHORT)
                        .show()
                }, 5000L)
            }

            if (isHighQuality) {
                // Any good estimate cancels a toast still pending, so a short dip never shows it.
                connectionHandler.removeCallbacksAndMessages(null)
            }

            isConnected = isHighQuality
            castDialog?.setBitrate(bandwidth)
        }
    }

    /**
     * Implemented by the host: onClose comes from the back button and from onResume after
     * picture-in-picture, onRecommendedSelected passes the current position along with the chosen
     * video.
     */
    interface PlaybackListener {
        fun onRecommendedSelected(video: Video, position: Long)
        fun onFavoriteChanged(isFavorite: Boolean)
        fun onClose()
    }

    /**
     * Callback the host activity invokes when its picture-in-picture mode changes.
     */
    interface PipListener {
        fun onPipChanged(isInPip: Boolean)
    }

    override fun onAttach(context: Context) {
        // Entering picture-in-picture hides the overlay; leaving it while the activity is only
        // CREATED pauses playback and marks the fragment to close on the next resume.
        super.onAttach(context)
        pipListener = object : PipListener {
            override fun onPipChanged(isInPip: Boolean) {
                Logger.log("onPipChanged $isInPip")
                if (isInPip) {
                    hideControls()
                } else if (requireActivity().lifecycle.currentState == Lifecycle.State.CREATED) {
                    playWhenReady = false
                    mainPlayer?.playWhenReady = false
                    setCloseActivityOnResume(true)
                }
            }
        }
        requireVideoActivity().setPipListener(pipListener!!)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both callbacks are registered disabled; hideControls and hideLists switch them off
        // again, and showLists enables the list one.
        controlBackCallback = requireActivity().onBackPressedDispatcher.addCallback {
            Logger.log("controlBackCallback")
            hideControls()
        }
        controlBackCallback.isEnabled = false
        listBackCallback = requireActivity().onBackPressedDispatcher.addCallback {
            Logger.log("listBackCallback")
            hideLists()
        }
        listBackCallback.isEnabled = false
        // Must run before onResume, which passes sessionManagerListener to the session manager
        // with a non-null assertion.
        initCastListener()
        castContext = CastContext.getSharedInstance()
        // A session that already exists when the fragment is created makes the first playVideo or
        // CAS success cast instead of playing locally.
        castSession = castContext?.sessionManager?.currentCastSession
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // Inflated without a parent; showTaggedViews then hides every untagged child of the root
        // so the overlays start hidden.
        _binding = FragmentVideoPlayerBinding.inflate(inflater)
        showTaggedViews()
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The argument gives the starting position; loadVideo may replace it with saved progress
        // before the stream is prepared.
        playbackPosition = arguments?.getLong("last_position", 0L) ?: 0L
        Logger.log("from $openedFrom")

        // The player must exist before loadVideo, because the stream callbacks call
        // prepareMediaForPlaying, which only acts through mainPlayer.
        initPlayer(video.mType)
        loadVideo()

        setupUI()
        setupTimeBar()

        initialOrientation = requireActivity().requestedOrientation
        // The sensor callback goes through setOrientation, so a locked screen records the
        // orientation without applying it.
        orientationListener = OrientationListener(requireContext()) { orientation ->
            // Follow the sensor only when system auto-rotation is on
            if (Settings.System.getInt(requireActivity().contentResolver, "accelerometer_rotation", 0) == 1) {
                setOrientation(orientation)
            }
        }
        orientationListener.enable()
        updateOrientationUi()
        registerFinishReceiver()

        binding.toolbar.show()
        binding.toolbar.inflateMenu(R.menu.menu_video)
        CastButtonFactory.setUpMediaRouteButton(
            requireContext().applicationContext,
            binding.toolbar.menu,
            R.id.media_route_menu_item
        )
        // The time bar sits 8dp above the system bars, so a 48px bottom inset gives a margin of
        // 48px plus 8dp; the insets are returned as they came so other views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(view) { _, windowInsets ->
            val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
            binding.timeBar.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                bottomMargin = insets.bottom + 8.dpToPx()
            }
            windowInsets
        }
        if (isTrailer) {
            // Trailers get no quality, audio or subtitle settings.
            binding.settings.hide()
        }
    }

    override fun onResume() {
        // Relies on onCreate having created sessionManagerListener; registration lasts only from
        // onResume to onPause.
        castContext?.sessionManager?.addSessionManagerListener(
            sessionManagerListener!!, CastSession::class.java
        )
        super.onResume()
        Logger.log("onResume, closeWhenResume $closeActivityOnResume")
        if (closeActivityOnResume) {
            playbackListener?.onClose()
        } else {
            // Resumes only an existing local player; while casting mainPlayer is null and nothing
            // happens.
            mainPlayer?.playWhenReady = true
        }
    }

    override fun onPause() {
        castContext?.sessionManager?.removeSessionManagerListener(
            sessionManagerListener!!, CastSession::class.java
        )
        super.onPause()
        Logger.log("onPause")
        // Before API 26, or when not in picture-in-picture, playback pauses; in picture-in-picture
        // it keeps playing in the small window.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || !requireActivity().isInPictureInPictureMode) {
            mainPlayer?.playWhenReady = false
        }
        // Undoes any brightness change made by the left-side swipe.
        requireBaseActivity().restoreBrightness()
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode)
        Logger.log("onPictureInPictureModeChanged $isInPictureInPictureMode")
    }

    override fun onConfigurationChanged(newConfig: android.content.res.Configuration) {
        super.onConfigurationChanged(newConfig)
        // The icon, surface size and tap-area widths all depend on the new orientation and screen
        // size.
        updateOrientationUi()
        gestureController?.updateBounds(requireContext())
        showGestureInstruction()
    }

    override fun onDestroyView() {
        // Every handler and job body reads binding, so all of them are stopped before _binding is
        // set to null below.
        connectionHandler.removeCallbacksAndMessages(null)
        hideHandler.removeCallbacksAndMessages(null)
        progressHandler.removeCallbacksAndMessages(null)
        rewindHandler.removeCallbacksAndMessages(null)
        orientationListener.disable()
        connectionJob.cancel()
        statsJob.cancel()
        // releasePlayer saves the position and starts a final stats send before the view goes
        // away.
        releasePlayer()
        unregisterFinishReceiver()
        removeBackStackListener()
        controlBackCallback.isEnabled = false
        listBackCallback.isEnabled = false
        requireActivity().requestedOrientation = initialOrientation
        super.onDestroyView()
        _binding = null
    }

    override fun onDetach() {
        super.onDetach()
        // Stops the host from reaching this fragment through the listener after detach.
        pipListener = null
    }

    fun setCloseActivityOnResume(close: Boolean) {
        // Read once, on the next onResume.
        closeActivityOnResume = close
    }

    fun isPortrait(): Boolean {
        // Reads the current configuration, not the orientation most recently requested.
        return resources.configuration.orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT
    }

    // ============== PLAYER ==============

    private fun initPlayer(type: String) {
        // Returns early when a player exists, so repeated calls from the back-stack listener or a
        // Cast disconnect never build a second one.
        if (mainPlayer != null) return
        // Adaptive selection waits 10 s of good bandwidth before raising quality, lowers it only
        // with at most 25 s buffered, keeps 25 s after discarding, and uses the 1.2 bandwidth
        // fraction.
        val trackSelectionFactory = AdaptiveTrackSelection.Factory(10000, 25000, 25000, 1.2f)
        trackSelector = DefaultTrackSelector(requireActivity(), trackSelectionFactory)
        mainPlayer = ExoPlayer.Builder(requireContext()).setTrackSelector(trackSelector!!).build()

        mainPlayer?.setVideoSurfaceView(binding.surfaceView)
        mainPlayer?.addListener(playerListener)
        mainPlayer?.addAnalyticsListener(analyticsListener)
        mainPlayer?.playWhenReady = playWhenReady

        // After a release this re-prepares the previous URL at the saved position without asking
        // the server again.
        playbackUri?.let { prepareMediaForPlaying(it) }

        if (type == "catchup") {
            castDialog = VideoSettingsDialog(requireContext()).apply {
                setParameters(trackSelector)
            }
        }
    }

    private fun prepareMediaForPlaying(uri: Uri) {
        // Each call replaces the player's source, so quality changes and new episodes go through
        // here as well.
        Logger.log("prepareMediaForPlaying $uri")

        playbackUri = uri
        val mediaItem = MediaItem.Builder()
            .setUri(uri)
            .setMimeType(MimeTypes.APPLICATION_M3U8)
            .build()

        val dataSourceFactory = DefaultHttpDataSource.Factory()
        dataSourceFactory.setUserAgent(Util.getUserAgent(requireContext(), AppConfig.appName()))
        val mediaSource = HlsMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem)

        mainPlayer?.setMediaSource(mediaSource)
        mainPlayer?.prepare()

        Logger.log("prepareMediaForPlaying playbackPosition $playbackPosition")
        // Resumes at the saved window and position; a position of 0 starts from the beginning.
        mainPlayer?.seekTo(currentWindow, playbackPosition)

        // Both loops start only once a source is prepared; startStatsLoop replaces any stats job
        // already running.
        startProgressUpdates()
        startStatsLoop()
    }

    fun releasePlayer() {
        // Public, and a no-op when no local player exists.
        if (mainPlayer == null) return

        stopProgressUpdates()

        lifecycleScope.launch {
            // lifecycleScope dispatches on the main thread immediately, so sendStats reads
            // playbackPosition at once, the value from the last tick, before the snapshot below.
            sendStats()
        }

        // Save playback state so the player can be restored later
        playWhenReady = mainPlayer?.playWhenReady ?: playWhenReady
        currentWindow = mainPlayer?.currentWindowIndex ?: currentWindow
        playbackPosition = mainPlayer?.currentPosition ?: playbackPosition

        mainPlayer?.playWhenReady = false
        mainPlayer?.release()
        mainPlayer?.removeAnalyticsListener(analyticsListener)
        mainPlayer?.removeListener(playerListener)
        mainPlayer = null

        // Stops a CAS request still pending, whose success would otherwise prepare media on a
        // released player.
        casRequest?.cancel()
        Logger.log("releasePlayer playbackPosition $playbackPosition")
    }

    private fun playVideo() {
        // Locally, the stream URL comes from mStream; while casting it goes to the receiver with
        // the stream duration multiplied by 1000, 5400 becoming 5400000.
        if (castSession == null) {
            Logger.log("playVideo, castSession is NULL")
            // This path needs mStream loaded. Without it, other types request the playback URL
            // again.
            val stream = mStream?.stream
            if (stream == null) {
                if (video.mType != "vod") loadProgram()
                return
            }
            prepareMediaForPlaying(Uri.parse(stream))
        } else {
            Logger.log("playVideo, castSession is NOT null")
            castVideo(mStream?.stream ?: "", (mStream?.duration ?: 0L) * 1000L)
        }
    }

    private fun retry() {
        // "vod" items replay the stream already loaded, while every other type asks the CAS server
        // for a new playback URL.
        if (video.mType == "vod") {
            playVideo()
        } else {
            loadProgram()
        }
    }

    private fun startStatsLoop() {
        // Trailers never report stats.
        if (isTrailer) return
        statsJob.cancel()
        statsJob = Job()

        // Ensure minimum delay of 30 seconds
        var statsDelay = (VodProvider.getConfig()?.stats ?: 30) * 1000L
        // The configured value is in seconds and clamped to at least 30 s: 10 becomes 30000 ms and
        // 60 stays 60000 ms.
        if (statsDelay < 30000L) {
            statsDelay = 30000L
        }

        Logger.log("stats: delay $statsDelay")
        lifecycleScope.launch {
            // Runs in statsJob on the IO dispatcher, so cancelling statsJob ends updateStats at
            // its next delay.
            withContext(Dispatchers.IO + statsJob) {
                updateStats(Ref.LongRef().apply { element = statsDelay })
            }
        }
    }

    private suspend fun sendStats() {
        Logger.log("sendStats")
        // Nothing is sent for less than one second of playback: 999 ms gives 0, while 95400 ms
        // gives 95.
        val seconds = playbackPosition / 1000
        if (seconds <= 0L) return

        try {
            // Episodes are reported by episode id and anything else by video id; the last argument
            // is true only for catch-up items and null otherwise.
            val videoId: Long = episode?.id ?: video.id
            val positionSeconds = playbackPosition / 1000
            val isCatchupContent: Boolean? = if (video.mType == "catchup") true else null
            withContext(Dispatchers.IO) {
                sendStats(videoId, positionSeconds, isCatchupContent)
            }
            // Updated only when the send did not throw; any exception is printed and skipped.
            watched = seconds.toInt()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun checkHasConnection(onResult: (Boolean) -> Unit) {
        // The check runs on IO inside a fresh connectionJob and the result comes back on Main; a
        // check cancelled by a newer one never calls onResult.
        var hasConnection = false
        connectionJob.cancel()
        connectionJob = Job()
        lifecycleScope.launch {
            withContext(Dispatchers.IO + connectionJob) {
                hasConnection = ConnectionQualityManager.hasConnection()
                withContext(Dispatchers.Main) {
                    onResult(hasConnection)
                }
            }
        }
    }

    // ============== CAST ==============

    private fun initCastListener() {
        // Connecting releases the local player, which saves the position the receiver then starts
        // from; disconnecting builds a local player again and resumes from the same position.
        // Start, resume, end and suspend notices that come before the outcome are ignored.
        sessionManagerListener = object : SessionManagerListener<CastSession> {
            private fun onApplicationConnected(session: CastSession) {
                Logger.log("onApplicationConnected")
                releasePlayer()
                hideControls()
                castSession = session
                playVideo()
                binding.surfaceView.hide()
            }

            private fun onApplicationDisconnected() {
                Logger.log("onApplicationDisconnected")
                castSession = null
                initPlayer(video.mType)
                playVideo()
                hideCastDeviceName()
                binding.surfaceView.show()
            }

            override fun onSessionStartFailed(session: CastSession, error: Int) {
                onApplicationDisconnected()
            }

            override fun onSessionEnded(session: CastSession, error: Int) {
                onApplicationDisconnected()
            }

            override fun onSessionResumed(session: CastSession, wasSuspended: Boolean) {
                onApplicationConnected(session)
            }

            override fun onSessionResumeFailed(session: CastSession, error: Int) {
                onApplicationDisconnected()
            }

            override fun onSessionStarted(session: CastSession, sessionId: String) {
                onApplicationConnected(session)
            }

            override fun onSessionStarting(session: CastSession) {
            }

            override fun onSessionResuming(session: CastSession, sessionId: String) {
            }

            override fun onSessionEnding(session: CastSession) {
            }

            override fun onSessionSuspended(session: CastSession, reason: Int) {
            }
        }
    }

    private fun castVideo(url: String, duration: Long) {
        // Assumes a session is set; without a remote media client the call returns and no device
        // name is shown.
        val remoteMediaClient = castSession!!.remoteMediaClient ?: return
        remoteMediaClient.load(
            MediaLoadRequestData.Builder()
                .setMediaInfo(buildMediaInfo(url, duration))
                .setAutoplay(true)
                .setCurrentTime(playbackPosition)
                .build()
        )
        showCastDeviceName()
    }

    private fun buildMediaInfo(url: String, duration: Long): MediaInfo {
        // Builds buffered HLS media info with the video title, its image and the duration in
        // milliseconds.
        val metadata = MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE)
        metadata.putString(MediaMetadata.KEY_TITLE, video.title)
        metadata.addImage(WebImage(Uri.parse(video.imageUrl)))
        return MediaInfo.Builder(url)
            .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
            .setContentType("application/x-mpegurl")
            .setMetadata(metadata)
            .setStreamDuration(duration)
            .build()
    }

    private fun showCastDeviceName() {
        val mediaRouter = MediaRouter.getInstance(requireContext())
        var deviceName = ""
        // The selected route that carries a Cast device is named. With none, the name stays empty.
        for (route in mediaRouter.routes) {
            Logger.log("info ${route.name}")
            val device = CastDevice.getFromBundle(route.extras)
            Logger.log("castDevice ${device?.friendlyName}")
            if (device != null && route.isSelected) {
                deviceName = device.friendlyName
            }
        }
        // The device name fills the cast_device_name format string.
        binding.castDeviceName.text = String.format(getString(R.string.cast_device_name), deviceName)
        binding.castDeviceName.fadeIn()
    }

    private fun hideCastDeviceName() {
        binding.castDeviceName.fadeOut()
    }

    // ============== UI ==============

    // Only views with a tag are shown initially
    private fun showTaggedViews() {
        // Only direct children of the root are affected; nested views keep their own visibility.
        val childCount = binding.root.childCount
        for (i in 0 until childCount) {
            val child = binding.root.getChildAt(i)
            child.visibility = if (child.tag != null) View.VISIBLE else View.GONE
        }
    }

    /**
     * Each half of the screen sends every touch both to the shared GestureController, for vertical
     * swipes, and to its own detector, for taps; the listeners return true so the halves consume
     * every event.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun setupUI() {
        // Keep screen on
        binding.root.keepScreenOn = true

        binding.backButton.setOnClickListener { playbackListener?.onClose() }
        binding.playPause.setOnClickListener { togglePlayPause() }
        binding.share.setOnClickListener { onShareClick() }
        binding.favorites.setOnClickListener { onFavoriteClick() }
        binding.settings.setOnClickListener { onSettingsClick() }
        binding.orientation.setOnClickListener { toggleOrientation() }
        binding.openInFull.setOnClickListener { toggleFullScreen() }
        binding.lock.setOnClickListener { toggleLock() }
        binding.unlockScreen.setOnClickListener { toggleLock() }
        binding.menu.setOnClickListener { showLists() }
        binding.connection.setOnClickListener { showConnectionQuality() }
        // Seeks to the start of the current window.
        binding.toStart.setOnClickListener { mainPlayer?.seekTo(0L) }
        // Swallow clicks while loading
        binding.loading.setOnClickListener { }

        // Double tap on the left half rewinds; a single tap counts only after the double-tap
        // timeout and toggles the controls.
        val rewindDetector = GestureDetectorCompat(requireContext(), object : GestureDetector.SimpleOnGestureListener() {
            override fun onDoubleTap(e: MotionEvent): Boolean {
                Logger.log("rewind onDoupleTap")
                rewind()
                return super.onDoubleTap(e)
            }

            override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                Logger.log("rewind onSingleTapConfirmed")
                toggleControls()
                return super.onSingleTapConfirmed(e)
            }
        })
        // Same as the left detector, except a double tap moves forward.
        val forvardDetector = GestureDetectorCompat(requireContext(), object : GestureDetector.SimpleOnGestureListener() {
            override fun onDoubleTap(e: MotionEvent): Boolean {
                Logger.log("rewind onDoupleTap")
                forward()
                return super.onDoubleTap(e)
            }

            override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                Logger.log("rewind onSingleTapConfirmed")
                toggleControls()
                return super.onSingleTapConfirmed(e)
            }
        })

        val controller = GestureController(requireContext())
        gestureController = controller
        controller.setListener(object : GestureController.ControlCallback {
            override fun onLeftStart() {
                // On API 23 and later, each start of a left swipe asks for write-settings
                // permission until it has been granted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !requireBaseActivity().canWriteSettings()) {
                    MaterialDialog.Builder(requireContext())
                        .title(R.string.change_settings_title)
                        .content(R.string.change_settings_message)
                        .positiveText(R.string.grant)
                        .negativeText(R.string.button_cancel)
                        .onPositive { _, _ -> requireBaseActivity().openWriteSettings() }
                        .show()
                }
            }

            // Left swipes change screen brightness and right swipes change music volume, and each
            // step shows its level bar.
            override fun onLeftUp() {
                requireBaseActivity().brightnessUp()
                drawBrightness()
            }

            override fun onRightUp() {
                requireBaseActivity().volumeUp()
                drawVolume()
            }

            override fun onLeftDown() {
                requireBaseActivity().brightnessDown()
                drawBrightness()
            }

            override fun onRightDown() {
                requireBaseActivity().volumeDown()
                drawVolume()
            }

            override fun stop() {
                // Both level bars fade when the gesture ends.
                binding.volLevelContainer.fadeOut()
                binding.briLevelContainer.fadeOut()
            }
        })

        binding.rewind.setOnTouchListener { view, event ->
            gestureController?.onTouch(view, event)
            rewindDetector.onTouchEvent(event)
            true
        }
        binding.forward.setOnTouchListener { view, event ->
            gestureController?.onTouch(view, event)
            forvardDetector.onTouchEvent(event)
            true
        }

        // Setup volume control
        val maxSystemVolume = requireBaseActivity().getAudioManager().getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        binding.volLevel.max = maxSystemVolume
        binding.volLevel.setProgressColor(resources.getColor(R.color.colorPrimary))
        binding.volLevel.setBackgroundColor(resources.getColor(R.color.md_grey_600))
        binding.volLevel.setKnobColor(resources.getColor(R.color.colorPrimary))

        // Setup brightness control
        binding.briLevel.max = 255
        binding.briLevel.setProgressColor(resources.getColor(R.color.colorPrimary))
        binding.briLevel.setBackgroundColor(resources.getColor(R.color.md_grey_600))
        binding.briLevel.setKnobColor(resources.getColor(R.color.colorPrimary))

        val barHeight = 6.dpToPx()
        binding.volLevel.setBarHeight(barHeight)
        binding.volLevel.setActiveBarHeight(barHeight)
        binding.briLevel.setBarHeight(barHeight)
        binding.briLevel.setActiveBarHeight(barHeight)
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupTimeBar() {
        val orangeColor = resources.getColor(R.color.colorPrimary)
        binding.timeBar.setScrubberColor(orangeColor)
        binding.timeBar.setPlayedColor(orangeColor)
        binding.timeBar.setBufferedColor(resources.getColor(R.color.md_grey_600))
        binding.timeBar.addListener(object : TimeBar.OnScrubListener {
            override fun onScrubStart(timeBar: TimeBar, position: Long) {
                // While scrubbing, neither the ticker moving the bar nor the auto-hide closing the
                // controls may run; onScrubStop restarts both.
                stopProgressUpdates()
                hideHandler.removeCallbacksAndMessages(null)

                // Fade out icons while dragging
                binding.lock.animate().alpha(0f).setDuration(300L).start()
                binding.openInFull.animate().alpha(0f).setDuration(300L).start()
                binding.orientation.animate().alpha(0f).setDuration(300L).start()
                binding.menu.animate().alpha(0f).setDuration(300L).start()
                binding.thumb.fadeIn()
                showThumbnail(position)
                updateTimeText(position)
            }

            override fun onScrubMove(timeBar: TimeBar, position: Long) {
                showThumbnail(position)
                updateTimeText(position)
            }

            override fun onScrubStop(timeBar: TimeBar, position: Long, canceled: Boolean) {
                // Seeks on every scrub stop, even when the scrub was canceled.
                mainPlayer?.seekTo(position)
                binding.timeBar.setPosition(position)
                binding.thumb.fadeOut()

                // Fade in icons after seeking
                binding.lock.animate().alpha(1f).setDuration(300L).start()
                binding.openInFull.animate().alpha(1f).setDuration(300L).start()
                binding.orientation.animate().alpha(1f).setDuration(300L).start()
                binding.menu.animate().alpha(1f).setDuration(300L).start()
                scheduleHideControls()
                startProgressUpdates()

                // Reset time position next to timeBar
                binding.time.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                    leftMargin = 16.dpToPx()
                }

                // Gives the label back the current position and total once scrubbing ends.
                updateTimeLabel()
            }
        })

        binding.timeBar.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN || event.action == MotionEvent.ACTION_MOVE) {
                moveThumbnail(event.rawX.toInt())
            }
            false
        }
    }

    private fun moveThumbnail(x: Int) {
        val thumbW = binding.thumb.width
        val screenW = binding.root.width

        // Position thumb above timeBar
        var thumbLeft = x - thumbW / 2
        if (thumbLeft < 0) thumbLeft = 0
        if (thumbLeft > screenW - thumbW) thumbLeft = screenW - thumbW

        val thumbParams = binding.thumb.layoutParams as FrameLayout.LayoutParams
        thumbParams.leftMargin = thumbLeft
        binding.thumb.layoutParams = thumbParams

        // Position time text under the finger
        binding.time.measure(0, 0)
        val timeW = binding.time.measuredWidth
        var timeLeft = x - timeW / 2
        if (timeLeft < 0) timeLeft = 0
        if (timeLeft > screenW - timeW) timeLeft = screenW - timeW

        println("my_debug: timeLeft $timeLeft")
        val timeParams = binding.time.layoutParams as ViewGroup.MarginLayoutParams
        timeParams.leftMargin = timeLeft
        binding.time.layoutParams = timeParams
    }

    private fun showThumbnail(position: Long) {
        val bitmap = thumbnailProvider.getThumbnail(position)
        // Without a preview frame for this position the image becomes invisible but keeps its
        // space in the layout.
        if (bitmap != null) {
            binding.thumbImage.show()
            binding.thumbImage.setImageBitmap(bitmap)
        } else {
            binding.thumbImage.invisible()
        }
    }

    private fun updateTimeText(position: Long) {
        // Hours wrap at 24, so 3725000 ms reads 01:02:05 and 90000000 ms reads 01:00:00.
        val sec = (position / 1000) % 60
        val min = (position / 1000 / 60) % 60
        val hour = (position / 1000 / 3600) % 24
        binding.time.text = String.format("%02d:%02d:%02d", hour, min, sec)
    }

    private fun updateTimeLabel() {
        // Shows "position / duration" in the same format as updateTimeText; with no local player
        // the label is left as it was.
        val currentPosition = mainPlayer?.currentPosition ?: return

        // Current time
        val sec = (currentPosition / 1000) % 60
        val min = (currentPosition / 1000 / 60) % 60
        val hour = (currentPosition / 1000 / 3600) % 24
        val timeText = String.format("%02d:%02d:%02d", hour, min, sec)

        // Total duration
        val duration = mainPlayer!!.duration
        val durSec = (duration / 1000) % 60
        val durMin = (duration / 1000 / 60) % 60
        val durHour = (duration / 1000 / 3600) % 24
        val durText = String.format("%02d:%02d:%02d", durHour, durMin, durSec)

        binding.time.text = "$timeText / $durText"
    }

    private fun updateSubtitles() {
        // Called on every tick, so the displayed cue follows the current position.
        if (currentSubtitleIndex < 0) {
            binding.subtitles.hide()
            return
        }
        binding.subtitles.show()
        val text = subtitleReader.getText(mainPlayer?.currentPosition ?: 0L)
        Logger.log("updateSubtitles $text")
        binding.subtitles.text = text
    }

    private fun updateSurfaceSize() {
        // Uses the real display size, system bars included. On a 2400x1080 screen with 1920x1080
        // video (ratios 2.22 and 1.78), fit mode gives 1920x1080 and full-screen mode gives
        // 2400x1350, so the surface overflows the screen and is cropped.
        val size = videoSize ?: return

        val screenSize = Point()
        @Suppress("DEPRECATION")
        requireActivity().windowManager.defaultDisplay.getRealSize(screenSize)
        val screenRatio = screenSize.x.toFloat() / screenSize.y
        val videoRatio = size.width.toFloat() / size.height

        binding.surfaceView.updateLayoutParams<FrameLayout.LayoutParams> {
            if (screenRatio > videoRatio) {
                // Screen is wider - fit by height
                width = if (fullScreenActive) screenSize.x else (screenSize.y * videoRatio).toInt()
                height = if (fullScreenActive) (screenSize.x / videoRatio).toInt() else screenSize.y
            } else {
                // Screen is taller - fit by width
                width = if (fullScreenActive) (screenSize.y * videoRatio).toInt() else screenSize.x
                height = if (fullScreenActive) screenSize.y else (screenSize.x / videoRatio).toInt()
            }
        }
    }

    private fun updateOrientationUi() {
        if (isPortrait()) {
            binding.orientation.setImageResource(R.drawable.ic_fullscreen)
        } else {
            binding.orientation.setImageResource(R.drawable.ic_fullscreen_exit)
        }
        updateSurfaceSize()
        // Rewind and forward touch areas each take half of the screen
        binding.root.doOnLayout {
            binding.rewind.updateLayoutParams {
                width = binding.root.width / 2
            }
            binding.forward.updateLayoutParams {
                width = binding.root.width / 2
            }
        }
    }

    private fun showControls() {
        Logger.log("showControl")
        // While casting, no local controls are ever shown.
        if (castSession != null) return
        if (isLocked) {
            // The visibility checks keep a second call from replaying the entry animations; when
            // locked, only the unlock button appears.
            if (binding.unlockScreenContainer.isVisible()) return
            binding.unlockScreenContainer.startAnimation(
                AnimationUtils.loadAnimation(requireContext(), R.anim.show_ttb)
            )
            binding.unlockScreenContainer.show()
            binding.shutter.fadeIn()
        } else {
            if (binding.playPause.isVisible()) return
            binding.info.startAnimation(
                AnimationUtils.loadAnimation(requireContext(), R.anim.show_ttb)
            )
            binding.info.show()
            binding.control.startAnimation(
                AnimationUtils.loadAnimation(requireContext(), R.anim.show_btt)
            )
            binding.control.show()
            binding.shutter.fadeIn()
            binding.playPause.fadeIn()
            binding.toStart.fadeIn()
            // Previous and next are shown only for serials.
            if (video.serial) {
                binding.previous.fadeIn()
                binding.next.fadeIn()
            }
        }

        // Every showing of the controls starts a new three-second auto-hide.
        scheduleHideControls()
        requireActivity().showSystemUi()
    }

    fun hideControls() {
        Logger.log("hideControl")
        // Also used by the picture-in-picture listener, scrubbing, lists and lock changes; does
        // nothing while casting.
        if (castSession != null) return
        controlBackCallback.isEnabled = false

        if (isLocked) {
            if (!binding.unlockScreenContainer.isVisible()) return
            binding.unlockScreenContainer.startAnimation(
                AnimationUtils.loadAnimation(requireContext(), R.anim.hide_btt)
            )
            binding.unlockScreenContainer.hide()
            binding.shutter.fadeOut()
        } else {
            if (!binding.playPause.isVisible()) return
            binding.playPause.fadeOut()
            binding.previous.fadeOut()
            binding.next.fadeOut()
            binding.info.startAnimation(
                AnimationUtils.loadAnimation(requireContext(), R.anim.hide_btt)
            )
            binding.info.hide()
            binding.control.startAnimation(
                AnimationUtils.loadAnimation(requireContext(), R.anim.hide_ttb)
            )
            binding.control.hide()
            binding.shutter.fadeOut()
            binding.toStart.fadeOut()
        }
        requireActivity().hideSystemUi()
    }

    private fun toggleControls() {
        hideLists()
        // The shutter fades in and out with both the locked and the unlocked controls, so its
        // visibility marks whether the overlay is open.
        if (binding.shutter.isVisible()) {
            hideControls()
        } else {
            showControls()
        }
    }

    private fun scheduleHideControls() {
        Logger.log("beginHideControls")
        // Clearing first means each interaction pushes the hide back three seconds instead of
        // adding another one.
        hideHandler.removeCallbacksAndMessages(null)
        hideHandler.postDelayed({ hideControls() }, 3000L)
    }

    private fun showLoading(show: Boolean) {
        if (show) {
            binding.loading.fadeIn()
        } else {
            binding.loading.fadeOut()
        }
        // Every loading change also closes a dialog held in the dialog field.
        dismissDialog()
    }

    private fun dismissDialog() {
        dialog?.cancel()
        dialog = null
    }

    private fun showNoConnection() {
        binding.noConnection.show()
        // The retry button runs retry, which replays "vod" streams and asks again for the playback
        // URL of other types.
        binding.noConnection.setClickCallback(object : NoConnectionScreen.ClickCallback {
            override fun onClick() {
                retry()
            }
        })
    }

    private fun hideNoConnection() {
        binding.noConnection.hide()
    }

    private fun showGestureInstruction() {
        // The dialog appears only in landscape while playing; the preference makes it show once
        // per install and the flag stops later checks in this fragment.
        if (showGestureLabel &&
            resources.configuration.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE
        ) {
            if (mainPlayer?.isPlaying == true) {
                val preferences = PreferenceManager.getDefaultSharedPreferences(requireContext())
                if (preferences.getBoolean("show_gesture_instruction_vod", true)) {
                    preferences.edit().putBoolean("show_gesture_instruction_vod", false).apply()
                    GestureInstructionDialog(requireContext(), GestureInstructionDialog.Type.VOD).show()
                }
                showGestureLabel = false
            }
        }
    }

    private fun showTokenExpired() {
        // On dismiss the session is cleared, the player is closed with a back press and the login
        // screen opens.
        MaterialDialog.Builder(requireContext())
            .title(R.string.token_expired_title)
            .content(R.string.token_expired_message)
            .positiveText(R.string.button_ok)
            .dismissListener {
                Logger.log("tokenExpiredMessage dismiss")
                UserSession.clearSession(requireContext(), false)
                requireActivity().onBackPressed()
                requireBaseActivity().openLogin()
            }
            .show()
    }

    private fun drawBrightness() {
        // Reads the brightness the host holds after the swipe step and shows it on the level bar.
        val brightness = requireBaseActivity().getBrightness()
        binding.briLevel.progress = brightness
        Logger.log("draBrightness %s", brightness)
        binding.briLevelContainer.fadeIn()
    }

    private fun drawVolume() {
        // Reads the music stream volume after the swipe step and shows it on the level bar.
        val volume = requireBaseActivity().getAudioManager().getStreamVolume(AudioManager.STREAM_MUSIC)
        binding.volLevel.progress = volume
        Logger.log("drawVol %s", volume)
        binding.volLevelContainer.fadeIn()
    }

    private val progressRunnable = object : Runnable {
        // Once a second it moves the time bar, stores the position, and updates subtitles and the
        // time label, then posts itself again until stopProgressUpdates clears the queue.
        override fun run() {
            binding.timeBar.setPosition(mainPlayer?.currentPosition ?: 0L)
            binding.timeBar.setBufferedPosition(mainPlayer?.bufferedPosition ?: 0L)
            playbackPosition = mainPlayer?.currentPosition ?: 0L
            updateSubtitles()
            updateTimeLabel()

            // Duration is in seconds: with 3600 s, 2900000 ms gives 80 and sends nothing, while
            // 2917000 ms gives 81 and sends stats once.
            val watchedPercent = ((playbackPosition / 1000).toFloat() / (video.duration ?: 1) * 100).toInt()
            if (watchedPercent > 80 && !videoIsMostlyWatched) {
                videoIsMostlyWatched = true
                lifecycleScope.launch {
                    sendStats()
                }
            }

            progressHandler.postDelayed(this, 1000L)
        }
    }

    private fun startProgressUpdates() {
        // Each call posts one more runnable, which reposts itself until stopProgressUpdates clears
        // the queue.
        progressHandler.postDelayed(progressRunnable, 1000L)
    }

    private fun stopProgressUpdates() {
        progressHandler.removeCallbacksAndMessages(null)
    }

    // ============== CONTENT ==============

    private fun loadVideo() {
        // With resume on and not a trailer, saved seconds from the episode, or else the video, set
        // the start: 600 s becomes 600000 ms, and with a 700 s duration that is 85%, so the
        // mostly-watched send is already counted. With no saved seconds, the position from the
        // arguments stays.
        Logger.log("loadVideo ${video.shouldContinue}, ${video.watched}")

        if (video.shouldContinue == true && !isTrailer) {
            val watchedSeconds = episode?.watched ?: video.watched
            val savedProgress: Long = if (watchedSeconds != null) watchedSeconds * 1000L else playbackPosition
            playbackPosition = savedProgress
            watched = (savedProgress / 1000).toInt()
            videoIsMostlyWatched =
                ((savedProgress / 1000).toFloat() / (video.duration ?: 1) * 100).toInt() > 80
        }

        // "vod" lists are filled later by onStreamLoaded; other types get their lists right away
        // because the CAS path never calls onStreamLoaded.
        if (video.mType == "vod") {
            loadStream(episode?.id ?: video.id)
        } else {
            loadProgram()
            setupListAdapter()
            setupListScroll()
        }

        binding.favorites.setImageResource(
            if (video.isFavorite == true) R.drawable.ic_bookmark else R.drawable.ic_bookmark_border
        )
        // The listener is added only once however often loadVideo runs.
        addBackStackListener()
    }

    private fun loadStream(
        id: Long
    ) {
        // collectLatest drops the handling of an earlier state when a new one arrives.
        // Unauthorized refreshes the token and loads the same id again; a device limit closes the
        // player; any other error opens a dialog with player context.
        lifecycleScope.launch {
            withContext(Dispatchers.Main) {
                VodProvider.getStream(
                    id,
                    isTrailer,
                    null
                ).collectLatest { state ->
                    when (state) {
                        is State.Success -> {
                            mStream = state.data
                            onStreamLoaded()
                        }

                        is State.Loading -> showLoading(state.loading)

                        is State.Error -> when {
                            state.code.isUnauthorized ->
                                UserSession.refreshToken(requireActivity(), StreamRetryCallback(this@VideoPlayerFragment, id))

                            state.code.isDeviceLimit -> {
                                UserSession.onDeviceLimit(requireActivity())

                                requireActivity().onBackPressed()
                            }

                            else -> {
                                showMessageDialog(
                                    state.message,
                                    state.code,
                                    "Video player: from $openedFrom, " +
                                        "video ${video.id} ${video.title}, " +
                                        "trailer $isTrailer, " +
                                        "episode ${episode?.id} ${episode?.title}",
                                    "vod/stream"
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Holds the fragment and the id so a successful token refresh loads the same stream again;
     * refresh errors are ignored.
     */
    private class StreamRetryCallback(
        private val fragment: VideoPlayerFragment,
        private val id: Long,
    ) : UserSession.SessionCallback {
        override fun onRefreshed() { fragment.loadStream(id) }
        override fun onError(err: APIError) {}
    }

    private fun loadProgramTrailer() {
        // Handles states like loadStream does, with token and device-limit checks from ApiErrors
        // and retries through TrailerRetryCallback.
        lifecycleScope.launch {
            // Each emitted trailer state replaces the stream and restarts playback.
            VodProvider.getProgramTrailer(video.id).collectLatest { state ->
                handleTrailerState(state)
            }
        }
    }

    private fun handleTrailerState(state: State<Stream>) {
        if (state is State.Success) {
            mStream = state.data
            onStreamLoaded()
        } else if (state is State.Loading) {
            showLoading(state.loading)
        } else if (state is State.Error) {
            if (ApiErrors.isTokenExpired(state.code)) {
                UserSession.refreshToken(requireActivity(), TrailerRetryCallback(this))
            } else if (ApiErrors.isDeviceLimitReached(state.code)) {
                UserSession.onDeviceLimit(requireActivity())
                requireActivity().onBackPressed()
            } else {
                showMessageDialog(state.message, state.code,
                    "Video player: from " + openedFrom + ", video " + video.id + " " + video.title + ", trailer",
                    "/trailer")
            }
        }
    }

    /**
     * A successful token refresh starts the trailer load again; refresh errors are ignored.
     */
    private class TrailerRetryCallback(private val fragment: VideoPlayerFragment) : UserSession.SessionCallback {
        override fun onRefreshed() { fragment.loadProgramTrailer() }
        override fun onError(err: APIError) {}
    }

    private fun loadProgram() {
        // Trailers of non-"vod" items use the trailer endpoint instead of CAS.
        if (isTrailer) {
            loadProgramTrailer()
            return
        }
        // The play URL is built from the base URL with the channel, utc and duration of the video.
        val streamUrl = "${ApiClient.getBaseUrl()}play/${video.channel}/${video.utc}/${video.duration}"
        val request = CasStreamRequest(streamUrl, null)
        casRequest = request
        request.request(object : CasStreamRequest.Listener {
            override fun onError(error: CasError?) {
                // An expired token leads to the login dialog; other errors show their message, or
                // a generic one when there is none.
                if (error?.type == CasError.ErrorType.TOKEN_EXPIRED) {
                    showTokenExpired()
                } else {
                    val message = error?.message ?: getString(R.string.something_went_wrong)
                    showMessageDialog(
                        message,
                        0,
                        "Video player: from $openedFrom, video ${video.id} ${video.title}, trailer $isTrailer",
                        "/play"
                    )
                }
            }

            override fun onMessage(message: String) {
                requireBaseActivity().showMessage(message)
            }

            override fun onSuccess(response: CasResponse?) {
                // The program plays locally or is cast with video.duration in seconds times 1000.
                showLoading(false)
                if (castSession == null) {
                    prepareMediaForPlaying(Uri.parse(response?.getPlaybackUrl()))
                } else {
                    castVideo(response?.getPlaybackUrl() ?: "", (video.duration?.toLong() ?: 0L) * 1000L)
                }
            }

            override fun onNoConnection() {
                // Skipped while the screen is already visible; otherwise the screen appears only
                // when the network check also fails.
                if (binding.noConnection.isVisible()) return
                checkHasConnection { hasConnection ->
                    if (!hasConnection) {
                        showNoConnection()
                    }
                }
            }
        })
    }

    private fun onStreamLoaded() {
        val streamUrl = mStream?.stream
        // A null or empty URL ends in an error dialog and nothing is prepared.
        if (streamUrl.isNullOrEmpty()) {
            showMessageDialog(
                getString(R.string.vod_playback_error_empty_stream),
                0,
                "Video player: from $openedFrom, video ${video.id} ${video.title}, trailer $isTrailer",
                "/stream"
            )
        } else {
            playVideo()
            updateTitles()
            scheduleHideControls()
            updateLists()
            // Preview images for scrubbing come with the stream, when it has them.
            mStream?.preview?.let { thumbnailProvider.setPreview(it) }
            showLoading(false)
            dismissDialog()
        }
    }

    private fun updateTitles() {
        // Without an episode the second title is hidden; navigation is refreshed each time the
        // episode changes.
        binding.videoTitle.text = video.title
        if (episode != null) {
            binding.episodeTitle.text = "${episode!!.seasonTitle}, ${episode!!.title}"
        } else {
            binding.episodeTitle.hide()
        }
        setupEpisodeNavigation()
    }

    // ============== EPISODES ==============

    private fun setupEpisodeNavigation() {
        // For a five-episode season, index 0 dims previous, index 4 dims next and index 2 enables
        // both; a dimmed button gets an empty click listener. A one-episode season matches the
        // last-index branch, and playPrevious stops there at index 0.
        if (!video.serial) return
        val season = video.seasons?.firstOrNull { it.id == episode!!.seasonId }
        val index = season?.videos?.list?.indexOf(episode) ?: -1
        if (index < 0) {
            binding.next.hide()
            binding.previous.hide()
            return
        }
        if (index == 0 && (season?.videos?.list?.size ?: 0) > 1) {
            binding.previous.alpha = 0.5f
            binding.next.alpha = 1.0f
            binding.previous.setOnClickListener { }
            binding.next.setOnClickListener { playNext() }
            return
        }
        if (index == (season?.videos?.list?.size ?: 0) - 1) {
            binding.previous.alpha = 1.0f
            binding.next.alpha = 0.5f
            binding.previous.setOnClickListener { playPrevious() }
            binding.next.setOnClickListener { }
        } else {
            binding.previous.alpha = 1.0f
            binding.next.alpha = 1.0f
            binding.previous.setOnClickListener { playPrevious() }
            binding.next.setOnClickListener { playNext() }
        }
    }

    private fun onEpisodeEnded() {
        // With the "nextEpisode" preference off, the user is asked first, and cancelling the
        // dialog closes the player; with it on, the next episode starts by itself.
        if (!PreferenceManager.getDefaultSharedPreferences(requireContext()).getBoolean("nextEpisode", true)) {
            val nextDialog = MaterialDialog.Builder(requireContext())
                .title(R.string.vod_episodes_play_next_title)
                .positiveText(R.string.button_yes)
                .negativeText(R.string.button_no)
                .onPositive { _, _ -> playNext() }
                .build()
            nextDialog.setOnCancelListener { requireActivity().onBackPressed() }
            nextDialog.show()
            return
        }
        val list = video.seasons?.firstOrNull { it.id == episode?.seasonId }?.videos?.list
        // The player closes when the season list is missing or empty, or when the episode that
        // ended is the last one.
        if (list.isNullOrEmpty()) {
            requireActivity().onBackPressed()
            return
        }
        val index = list.indexOf(episode!!)
        if (index == list.size - 1) {
            requireActivity().onBackPressed()
            return
        }
        playEpisode(list[index + 1])
    }

    private fun playNext() {
        // Does nothing past either end of the season list; playPrevious does the same at index 0.
        val list = video.seasons?.firstOrNull { it.id == episode?.seasonId }?.videos?.list ?: return
        val index = list.indexOf(episode!!)
        if (index == list.size - 1) return
        playEpisode(list[index + 1])
    }

    private fun playPrevious() {
        val list = video.seasons?.firstOrNull { it.id == episode?.seasonId }?.videos?.list ?: return
        val index = list.indexOf(episode!!)
        if (index == 0) return
        playEpisode(list[index - 1])
    }

    private fun playEpisode(episode: Episode?) {
        // Starts the new episode from 0 with the ticker stopped, so the old position is neither
        // kept nor reported as the new episode's.
        if (episode == null) return
        this.episode = episode
        stopProgressUpdates()
        playbackPosition = 0L
        updateTitles()
        loadStream(episode.id)
    }

    // ============== LISTS ==============

    private fun setupListAdapter() {
        // Serials with seasons get episodes, anything else gets recommendations. An episode pick
        // restarts from 0 like playEpisode; a recommendation goes to the host with the current
        // position.
        val adapter: RecyclerView.Adapter<RecyclerView.ViewHolder> =
            if (video.serial && !video.seasons.isNullOrEmpty()) {
                EpisodeAdapter { e ->
                    hideLists()
                    stopProgressUpdates()
                    playbackPosition = 0L
                    episode = e
                    loadStream(e.id)
                }
            } else {
                VideoAdapter(video.recommended ?: emptyList()) { video ->
                    hideLists()
                    playbackListener?.onRecommendedSelected(video, playbackPosition)
                }
            }
        listAdapter = adapter

        val list = binding.list
        list.layoutManager = LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false)
        list.adapter = listAdapter

        // The list button is hidden for trailers and when there are neither seasons nor
        // recommendations.
        binding.menu.visibility =
            if (video.seasons.isNullOrEmpty() && video.recommended.isNullOrEmpty()) {
                View.GONE
            } else if (isTrailer) {
                View.GONE
            } else {
                View.VISIBLE
            }
    }

    private fun setupListScroll() {
        // The button jumps back to the first item and shows only once more than ten items have
        // scrolled past.
        binding.buttonLeft.setOnClickListener { binding.list.smoothScrollToPosition(0) }
        binding.list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val layoutManager = binding.list.layoutManager as LinearLayoutManager? ?: return
                val position = layoutManager.findFirstVisibleItemPosition()
                binding.buttonLeft.visibility = if (position > 10) View.VISIBLE else View.GONE
            }
        })
    }

    private fun updateLists() {
        // A fresh adapter is built on every call; the episode list marks the playing episode by
        // id, and an empty season hides the list and its header.
        setupListAdapter()
        val adapter = listAdapter ?: return
        if (adapter is EpisodeAdapter) {
            val currentEpisode = episode ?: return
            val seasons = video.seasons ?: return
            val season = seasons.firstOrNull { it.id == currentEpisode.seasonId } ?: return
            val list = season.videos?.list?.map { WatchEpisode(it, it.id == currentEpisode.id) }
            binding.listTitle.text = currentEpisode.title
            if (list.isNullOrEmpty()) {
                binding.listHeader.hide()
                binding.list.hide()
                return
            }
            binding.listHeader.show()
            binding.list.show()
            adapter.submitList(list)
            return
        }
        if (adapter is VideoAdapter) {
            // Recommendations go into the adapter when it is built, so only titles and visibility
            // are set here.
            binding.listTitle.setText(R.string.vod_recommended)
            if (video.recommended.isNullOrEmpty()) {
                binding.listHeader.hide()
                binding.list.hide()
            } else {
                binding.listHeader.show()
                binding.list.show()
            }
        }
    }

    private fun showLists() {
        // The list is refreshed each time it opens, and the controls are hidden under it.
        listBackCallback.isEnabled = true
        updateLists()
        hideControls()
        binding.listsParent.startAnimation(AnimationUtils.loadAnimation(requireContext(), R.anim.show_btt))
        binding.listsParent.show()
        binding.closeList.setOnClickListener { hideLists() }
    }

    private fun hideLists() {
        // Back handling goes off first, even when the panel is already hidden.
        listBackCallback.isEnabled = false
        if (!binding.listsParent.isVisible()) return
        binding.listsParent.startAnimation(AnimationUtils.loadAnimation(requireContext(), R.anim.hide_ttb))
        binding.listsParent.hide()
    }

    // ============== CONTROLLER ACTIONS ==============

    private fun togglePlayPause() {
        // Uses isPlaying, so while buffering (not playing) a tap asks to play instead of pausing.
        mainPlayer?.playWhenReady = mainPlayer?.isPlaying != true
        scheduleHideControls()
    }

    private fun forward() {
        var position = mainPlayer?.currentPosition ?: 0L
        if (position == mainPlayer?.duration) return

        // Never seek past the end
        if (position > (mainPlayer?.duration ?: 10000L) - 10000L) {
            position = (mainPlayer?.duration ?: 10000L) - 10000L
        }
        mainPlayer?.seekTo(position + 10000L)

        // Each double tap restarts the one-second timer, so quick taps keep adding 10 to the same
        // label.
        rewindHandler.removeCallbacksAndMessages(null)
        forwardSeconds += 10
        binding.plus10.text = "+" + String.format(getString(R.string.sec), forwardSeconds)
        binding.plus10.fadeIn(150L)
        binding.minus10.fadeOut(100L)
        rewindSeconds = 0

        rewindHandler.postDelayed({
            binding.plus10.fadeOut()
            forwardSeconds = 0
        }, 1000L)
    }

    private fun rewind() {
        var position = mainPlayer?.currentPosition ?: 0L
        if (position == 0L) return
        // At 4000 ms the position is raised to 10000, so the seek lands at 0; at 0 nothing
        // happens.
        if (position < 10000L) {
            position = 10000L
        }
        mainPlayer?.seekTo(position - 10000L)

        rewindHandler.removeCallbacksAndMessages(null)
        rewindSeconds += 10
        binding.minus10.text = "-" + String.format(getString(R.string.sec), rewindSeconds)
        binding.minus10.fadeIn(150L)
        binding.plus10.fadeOut(100L)
        forwardSeconds = 0

        rewindHandler.postDelayed({
            binding.minus10.fadeOut()
            rewindSeconds = 0
        }, 1000L)
    }

    private fun changeAudio() {
        // Needs a loaded stream with a language code at currentAudioIndex; playback is paused
        // until AudioChangeCollector gets the new stream.
        val stream = mStream ?: return
        val langCode = stream.audios?.get(currentAudioIndex)?.langCode ?: return
        hideControls()
        mainPlayer?.playWhenReady = false
        lifecycleScope.launch {
            changeAudio(stream, langCode)
        }
    }

    /**
     * A successful token refresh runs changeAudio again with the same audio index; refresh errors
     * are ignored.
     */
    private class AudioRetryCallback(private val fragment: VideoPlayerFragment) : UserSession.SessionCallback {
        override fun onRefreshed() { fragment.changeAudio() }
        override fun onError(err: APIError) {}
    }

    private suspend fun changeAudio(stream: Stream, audioName: String?) {
        // flowOn(Main) runs the upstream flow on the main thread, and every state goes to
        // AudioChangeCollector.
        VodProvider.getStream(stream.id, isTrailer, audioName)
            .flowOn(Dispatchers.Main)
            .collect(AudioChangeCollector(this, audioName))
    }

    private class AudioChangeCollector(private val fragment: VideoPlayerFragment, private val audioName: String?) : FlowCollector<State<Stream>> {
        /**
         * On success the new stream replaces mStream and playVideo prepares it at the last ticked
         * position, so playback continues where it was.
         */
        override suspend fun emit(value: State<Stream>) {
            handleStreamResult(value)
        }

        private fun handleStreamResult(state: State<Stream>) {
            if (state is State.Success) {
                fragment.mStream = state.data
                fragment.playVideo()
                fragment.showLoading(false)
                fragment.dismissDialog()
                fragment.mainPlayer?.playWhenReady = true
            } else if (state is State.Loading) {
                fragment.dismissDialog()
                fragment.showLoading(state.loading)
            } else if (state is State.Error) {
                when {
                    ApiErrors.isTokenExpired(state.code) ->
                        UserSession.refreshToken(fragment.requireActivity(), AudioRetryCallback(fragment))
                    ApiErrors.isDeviceLimitReached(state.code) -> {
                        UserSession.onDeviceLimit(fragment.requireActivity())
                        fragment.requireActivity().onBackPressed()
                    }
                    else -> fragment.showMessageDialog(
                        state.message, state.code,
                        "Video player: from " + fragment.openedFrom + ", change audio, id " + fragment.video.id + " " + fragment.video.title + ", audio " + audioName,
                        "/stream"
                    )
                }
            }
        }

    }

    private fun onShareClick() {
        requireBaseActivity().shareVideo(video.id, video.mType)
    }

    private fun onFavoriteClick() {
        // Signed-out users only get a toast; otherwise the host hears the new value at once while
        // the server update runs in a coroutine.
        if (UserSession.getUser() == null) {
            Toast.makeText(requireContext(), R.string.must_logged_in, Toast.LENGTH_LONG).show()
            return
        }
        val isFavorite = Ref.BooleanRef()
        isFavorite.element = video.isFavorite ?: false
        isFavorite.element = !isFavorite.element
        playbackListener?.onFavoriteChanged(isFavorite.element)

        lifecycleScope.launch {
            toggleFavorite(isFavorite)
        }
    }

    private suspend fun savePlaybackPosition() {
        // Records the video with RecommendationProvider and asks the host to refresh its
        // recommendations; playbackPosition is not touched.
        RecommendationProvider.putVideo(video, 1)
        requireVideoActivity().refreshRecommendations()
    }

    private suspend fun toggleFavorite(isFavorite: Ref.BooleanRef) {
        // The icon changes before the server call; video.isFavorite and the broadcast follow only
        // when the call returns normally.
        if (!isFavorite.element) {
            binding.favorites.setImageResource(R.drawable.ic_bookmark_border)
            VodProvider.delVideoFromFavorite(video)
        } else {
            binding.favorites.setImageResource(R.drawable.ic_bookmark)
            VodProvider.putVideoToFavorite(video)
            savePlaybackPosition()
        }
        video.isFavorite = isFavorite.element
        requireActivity().sendBroadcast(Intent("li.prostotv.Broadcast.VodFavoriteUpdated"))
    }

    private fun onSettingsClick() {
        hideControls()
        // For catch-up items isLocked stays true while the video settings dialog is open, so
        // sensor changes are recorded but not applied; the setOrientation call here only stores
        // currentOrientation again.
        if (video.mType == "catchup" && castDialog != null) {
            // Keep the orientation fixed while the dialog is open
            isLocked = true
            setOrientation(currentOrientation)
            castDialog?.let { settingsDialog ->
                settingsDialog.show()
                settingsDialog.setOnDismissListener { isLocked = false }
            }
            return
        }
        val stream = mStream ?: return
        val listener = object : StreamSettingsDialog.Listener {
            override fun onQualitySelected(index: Int) {
                currentQualityIndex = index
                // -1 replays the main stream URL; another index uses that bitrate's URL and
                // returns if it has none. Either way playback restarts from the current position.
                val newUrl = if (currentQualityIndex == -1) {
                    mStream!!.stream
                } else {
                    stream.bitrates?.get(currentQualityIndex)?.stream ?: return
                }
                playbackPosition = mainPlayer?.currentPosition ?: 0L
                prepareMediaForPlaying(Uri.parse(newUrl))
            }

            override fun onSubtitleSelected(index: Int) {
                currentSubtitleIndex = index
                // Turning subtitles off only changes the index; updateSubtitles hides the view on
                // the next tick.
                if (currentSubtitleIndex >= 0) {
                    val src = mStream!!.subtitles?.get(currentSubtitleIndex)?.src
                    if (src != null) {
                        subtitleReader.load(src)
                    }
                }
            }

            override fun onAudioSelected(index: Int) {
                currentAudioIndex = index
                changeAudio()
            }
        }
        val audioCount = mStream!!.audios?.size ?: 0
        // When several audio tracks are active, the last one sets the index.
        for (i in 0 until audioCount) {
            val audio = mStream!!.audios?.get(i)
            if (audio != null && audio.isActive) {
                currentAudioIndex = i
            }
        }
        StreamSettingsDialog(
            requireContext(),
            stream,
            currentQualityIndex,
            currentAudioIndex,
            currentSubtitleIndex,
            listener
        ).show()
    }

    private fun showConnectionQuality() {
        // Reports the bandwidth comparison, not whether any network exists.
        val message = if (isConnected) R.string.high_connection_quality else R.string.low_connection_quality
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
    }

    private fun toggleFullScreen() {
        // Switching toggles the icon and recomputes the surface between fit and fill.
        fullScreenActive = !fullScreenActive
        binding.openInFull.setImageResource(
            if (fullScreenActive) R.drawable.ic_close_fullscreen else R.drawable.ic_open_in_full
        )
        updateSurfaceSize()
    }

    private fun toggleLock() {
        // Hides the controls for the current lock state, flips it, applies the orientation stored
        // while locked, then shows the controls for the new state.
        hideControls()
        isLocked = !isLocked
        if (!isLocked) {
            setOrientation(currentOrientation)
        }
        showControls()
    }

    private fun toggleOrientation() {
        if (isPortrait()) {
            setOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
        } else {
            setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        }
    }

    private fun setOrientation(orientation: Int) {
        // Recorded even when locked so that unlocking can apply it.
        currentOrientation = orientation
        if (isLocked) return
        requireActivity().requestedOrientation = orientation
    }

    // ============== REGISTRATIONS ==============

    private fun registerFinishReceiver() {
        val filter = IntentFilter()
        filter.addAction("li.prostotv.Broadcast.FinishActivity")
        // Registered with the activity as not exported.
        ContextCompat.registerReceiver(requireActivity(), finishReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    private fun unregisterFinishReceiver() {
        try {
            // Errors such as a receiver that was never registered are printed and skipped.
            requireActivity().unregisterReceiver(finishReceiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun addBackStackListener() {
        if (backStackListenerAdded) return
        // Registered with the parent fragment manager and removed in onDestroyView.
        parentFragmentManager.addOnBackStackChangedListener(backStackListener)
        backStackListenerAdded = true
    }

    private fun removeBackStackListener() {
        if (!backStackListenerAdded) return
        try {
            parentFragmentManager.removeOnBackStackChangedListener(backStackListener)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        backStackListenerAdded = false
    }

    /**
     * youWatch marks the episode that is currently playing.
     */
    data class WatchEpisode(val episode: Episode, val youWatch: Boolean)

    /**
     * AsyncListDiffer works out the changes away from the main thread; items match by episode id
     * and contents by data-class equality, so a change of youWatch rebinds the row.
     */
    class EpisodeAdapter(
        private val onEpisodeClick: (Episode) -> Unit
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private val diffCallback = object : DiffUtil.ItemCallback<WatchEpisode>() {
            override fun areItemsTheSame(oldItem: WatchEpisode, newItem: WatchEpisode): Boolean {
                return oldItem.episode.id == newItem.episode.id
            }

            override fun areContentsTheSame(oldItem: WatchEpisode, newItem: WatchEpisode): Boolean {
                return oldItem == newItem
            }
        }
        private val differ = AsyncListDiffer(this, diffCallback)

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as EpisodeViewHolder).bind(differ.currentList[position])
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_episode, parent, false)
            return EpisodeViewHolder(view, onEpisodeClick)
        }

        fun submitList(list: List<WatchEpisode>) {
            differ.submitList(list)
        }

        override fun getItemCount(): Int = differ.currentList.size

        private class EpisodeViewHolder(
            itemView: View,
            private val onEpisodeClick: (Episode) -> Unit
        ) : RecyclerView.ViewHolder(itemView) {

            fun bind(watchEpisode: WatchEpisode) {
                // Each bind sets a new click listener for the episode shown; the placeholder
                // covers loading, errors and a null image.
                itemView.setOnClickListener { onEpisodeClick(watchEpisode.episode) }
                Glide.with(itemView.context)
                    .load(watchEpisode.episode.image.small ?: "")
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.episode_placeholder)
                    .error(R.drawable.episode_placeholder)
                    .fallback(R.drawable.episode_placeholder)
                    .into(itemView.findViewById<ImageView>(R.id.image))
                itemView.findViewById<TextView>(R.id.title).text = watchEpisode.episode.title
                itemView.findViewById<TextView>(R.id.you_watch).visibility =
                    if (watchEpisode.youWatch) View.VISIBLE else View.GONE
            }
        }
    }

    /**
     * Items are the same only when both id and youWatch match; contents are the same when the ids
     * match.
     */
    class ItemDiffCallback : DiffUtil.ItemCallback<WatchEpisode>() {
        override fun areItemsTheSame(oldItem: WatchEpisode, newItem: WatchEpisode): Boolean {
            return oldItem.episode.id == newItem.episode.id
                    && oldItem.youWatch == newItem.youWatch
        }

        override fun areContentsTheSame(oldItem: WatchEpisode, newItem: WatchEpisode): Boolean {
            return oldItem.episode.id == newItem.episode.id
        }
    }

    private class ResumeRetryCallback(
        private val fragment: VideoPlayerFragment,
        private val position: Long,
    ) : UserSession.SessionCallback {
        /**
         * After a token refresh the position is restored and loadVideo runs again; a refresh error
         * is handled as a device limit and closes the player.
         */
        override fun onRefreshed() {
            fragment.playbackPosition = position
            fragment.loadVideo()
        }
        override fun onError(err: APIError) {
            UserSession.onDeviceLimit(fragment.requireActivity())
            fragment.requireActivity().onBackPressed()
        }
    }

    private suspend fun updateStats(growth: Ref.LongRef) {
        // Sends stats after every delay until statsJob is cancelled, which delay notices.
        while (true) {
            delay(growth.element)
            sendStats()
        }
    }

    // Polls the connection every 5 seconds until it is back.
    private suspend fun checkConnectionLoop(
        hasNetwork: Ref.BooleanRef,
        onResult: ((Boolean) -> Unit)?,
    ) {
        // Shows the no-connection screen after each failed poll, reports every result, and stops
        // after the first success.
        while (true) {
            delay(5000)
            hasNetwork.element = ConnectionQualityManager.hasConnection()
            withContext(Dispatchers.Main) {
                if (!hasNetwork.element) {
                    showNoConnection()
                }
                onResult?.invoke(hasNetwork.element)
            }
            if (hasNetwork.element) {
                break
            }
        }
    }

    private fun playbackStateCoroutine(
    ) {
        // Sends the current position in a lifecycle coroutine.
        lifecycleScope.launch {
            sendStats()
        }
    }

    private suspend fun sendStats(
        id: Long,
        timeMillis: Long,
        isTrailer: Boolean?
    ) {
        // The caller passes seconds in timeMillis and its catch-up flag in isTrailer. Unauthorized
        // responses refresh the token, a device-limit response notifies the session, and a null
        // response is skipped.
        ApiClient
            .getVodApi()
            .vodStats(id, timeMillis, isTrailer)
            ?.run {
                when {
                    code().isUnauthorized ->
                        UserSession.refreshToken(requireContext())

                    code().isDeviceLimit ->
                        UserSession.onDeviceLimit(requireContext())
                }
            }
    }

    private class SomethingWentWrongCallback(
        private val fragment: VideoPlayerFragment
    ) : (Boolean) -> Unit {
        /**
         * true shows the generic error dialog tagged "/play"; false does nothing.
         */
        override fun invoke(it: Boolean) {
            when (it) {
                true -> "/play".let { where ->
                    fragment.showMessageDialog(
                        fragment.getString(R.string.something_went_wrong),
                        0,
                        "Video player; " +
                            "from ${fragment.openedFrom}, " +
                            "video ${fragment.video.id} ${fragment.video.title}, " +
                            "trailer ${fragment.isTrailer}",
                        where
                    )
                }

                else -> Unit
            }
        }
    }

    // Retries playback once before reporting the error.
    private class PlayerErrorCallback(
        private val fragment: VideoPlayerFragment,
        private val error: PlaybackException
    ) : (Boolean) -> Unit {
        /**
         * With a connection, a retryCount of 0 is raised and playback retried; later failures show
         * the error code name and message until STATE_READY resets the count. Without a connection
         * nothing happens.
         */
        override fun invoke(it: Boolean) {
            when (it) {
                true ->
                    when (fragment.retryCount) {
                        0 -> {
                            fragment.retryCount++

                            fragment.retry()
                        }

                        else -> fragment.showMessageDialog(
                            "${error.errorCodeName}${error.message}",
                            0,
                            "Video player: from ${fragment.openedFrom}, " +
                                "video ${fragment.video.id} ${fragment.video.title}, " +
                                "trailer ${fragment.isTrailer}, " +
                                "episode ${fragment.episode?.id}",
                            "player error"
                        )
                    }

                else -> Unit
            }
        }
    }

    companion object
}

class BroadcastListener : BroadcastReceiver() {
    // Broadcasts are ignored.
    override fun onReceive(context: Context, intent: Intent) {}
}
