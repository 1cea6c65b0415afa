package vod.player

import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DiffUtil
import app.media.requireVideoActivity
import app.media.showMessageDialog
import app.network.ConnectionQualityManager
import app.network.State
import com.utg.prostotv.mobile.R
import api.ApiErrors
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withContext
import ua.lormelor.common.models.APIError
import ua.lormelor.common.models.vod.Stream
import vod.provider.RecommendationProvider
import vod.provider.UserSession
import vod.provider.VodProvider

class VideoPlayerFragment : Fragment() {

    class ItemDiffCallback : DiffUtil.ItemCallback<WatchEpisode>() {
        override fun areItemsTheSame(oldItem: WatchEpisode, newItem: WatchEpisode): Boolean {
            // Items count as the same only when both the id and the watched flag match, so a
            // change in the flag is dispatched as a remove plus an insert rather than as a content
            // update.
            return oldItem.getEpisode().id == newItem.getEpisode().id
                    && oldItem.isYouWatch() == newItem.isYouWatch()
        }

        override fun areContentsTheSame(oldItem: WatchEpisode, newItem: WatchEpisode): Boolean {
            // This is called only after areItemsTheSame returned true, so with equal ids it always
            // returns true.
            return oldItem.getEpisode().id == newItem.getEpisode().id
        }
    }

    private class ResumeRetryCallback(
        private val fragment: VideoPlayerFragment,
        private val position: Long,
    ) : UserSession.SessionCallback {
        /**
         * Once the session is refreshed, the load is retried from the same position.
         */
        override fun onRefreshed() { fragment.loadVideoBridge(position) }
        override fun onError(err: APIError) {
            // Any refresh error is handled as a device limit: notify, then leave the player.
            UserSession.onDeviceLimit(fragment.requireActivity())
            fragment.requireActivity().onBackPressed()
        }
    }

    private suspend fun savePlaybackPosition() {
        val video = getVideo()
        RecommendationProvider.putVideo(video, 1)
        requireVideoActivity(this).refreshRecommendations()
    }

    private class AudioRetryCallback(private val fragment: VideoPlayerFragment) : UserSession.SessionCallback {
        override fun onRefreshed() { fragment.applyAudioBridge() }
        override fun onError(err: APIError) {}
    }

    private suspend fun changeAudio(stream: Stream, audioName: String?) {
        VodProvider.getStream(stream.id, isTrailer(), audioName)
            .flowOn(Dispatchers.Main)
            .collect(AudioChangeCollector(this, audioName))
    }

    private class AudioChangeCollector(private val fragment: VideoPlayerFragment, private val audioName: String?) : FlowCollector<State<Stream>> {
        override suspend fun emit(value: State<Stream>) {
            handleStreamResult(value)
        }

        private fun handleStreamResult(state: State<Stream>) {
            if (state is State.Success) {
                fragment.setStream(state.data)
                fragment.updateCastBridge()
                fragment.setLoadingVisible(false)
                fragment.dismissDialogBridge()
                fragment.getPlayer()?.y(true)
            } else if (state is State.Loading) {
                // Any open dialog is cleared before the loading indicator is shown.
                fragment.dismissDialogBridge()
                fragment.setLoadingVisible(state.code)
            } else if (state is State.Error) {
                when {
                    // An expired session is refreshed first; AudioRetryCallback then repeats the
                    // audio switch.
                    ApiErrors.isTokenExpired(state.code) ->
                        UserSession.refreshToken(fragment.requireActivity(), AudioRetryCallback(fragment))
                    ApiErrors.isDeviceLimitReached(state.code) -> {
                        UserSession.onDeviceLimit(fragment.requireActivity())
                        fragment.requireActivity().onBackPressed()
                    }
                    else -> showMessageDialog(
                        fragment, state.message, state.code,
                        "Video player: from " + fragment.getOpenedFrom() + ", change audio, id " + fragment.getVideo().id + " " + fragment.getVideo().title + ", audio " + audioName,
                        "/stream"
                    )
                }
            }
        }

    }

    private suspend fun updateStats(growth: Ref.LongRef) {
        while (true) {
            // The interval is re-read on every pass, so the caller can change it while the loop
            // runs; the loop stops only when its coroutine is cancelled.
            delay(growth.element)
            sendStatsAsync()
        }
    }

    // Polls the connection every 5 seconds until it is back.
    private suspend fun checkConnectionLoop(
        hasNetwork: Ref.BooleanRef,
        onResult: ((Boolean) -> Unit)?,
    ) {
        while (true) {
            // The first check happens only after the initial 5 s wait, not at once.
            delay(5000)
            hasNetwork.element = ConnectionQualityManager.hasConnection()
            // The no-connection UI and the callback touch views, so they run on Main; onResult
            // gets false on each failed poll and a single true just before the loop ends.
            withContext(Dispatchers.Main) {
                if (!hasNetwork.element) {
                    setupNoConnectionBridge()
                }
                onResult?.invoke(hasNetwork.element)
            }
            if (hasNetwork.element) {
                break
            }
        }
    }

    private suspend fun toggleFavorite(isFavorite: Ref.BooleanRef) {
        val video = getVideo()
        // isFavorite already holds the new state, and the icon changes before the provider call
        // completes.
        if (!isFavorite.element) {
            binding.bookmark.setImageResource(R.drawable.ic_bookmark_border)
            VodProvider.delVideoFromFavorite(video)
        } else {
            binding.bookmark.setImageResource(R.drawable.ic_bookmark)
            VodProvider.putVideoToFavorite(video)
        RecommendationProvider.putVideo(video, 1)
        requireVideoActivity(this).refreshRecommendations()
        }
        getVideo().setFavorite(isFavorite.element)
        // Other screens learn of the change through this broadcast.
        requireActivity().sendBroadcast(Intent("li.prostotv.Broadcast.VodFavoriteUpdated"))
    }

    private suspend fun handleTrailerState(state: State<Stream>) {
        if (state is State.Success) {
            setStream(state.data)
            onStreamReadyBridge()
        } else if (state is State.Loading) {
            setLoadingVisible(state.code)
        } else if (state is State.Error) {
            if (ApiErrors.isTokenExpired(state.code)) {
                // After the refresh, TrailerRetryCallback starts the trailer load again.
                UserSession.refreshToken(requireActivity(), TrailerRetryCallback(this))
            } else if (ApiErrors.isDeviceLimitReached(state.code)) {
                UserSession.onDeviceLimit(requireActivity())
                requireActivity().onBackPressed()
            } else {
                showMessageDialog(this, state.message, state.code,
                    "Video player: from " + getOpenedFrom() + ", video " + getVideo().id + " " + getVideo().title + ", trailer",
                    "/trailer")
            }
        }
    }

    private class TrailerRetryCallback(private val fragment: VideoPlayerFragment) : UserSession.SessionCallback {
        override fun onRefreshed() { fragment.loadTrailerBridge() }
        override fun onError(err: APIError) {}
    }
}
