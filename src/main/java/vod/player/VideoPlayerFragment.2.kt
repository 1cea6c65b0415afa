package vod.player

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.lifecycle.lifecycleScope
import api.ApiClient
import api.isDeviceLimit
import api.isUnauthorized
import com.utg.prostotv.mobile.R
import i4.PlayerException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.network.State
import vod.provider.VodProvider
import provider.onDeviceLimit
import provider.refreshAndRetry
import provider.refreshToken
import app.media.showMessageDialog

private fun VideoPlayerFragment.loadStream(
    id: Long
) {
    // Collection is tied to the fragment's lifecycle and stops when that scope is cancelled.
    lifecycleScope.launch {
        withContext(Dispatchers.Main) {
            // collectLatest drops the handling of an older state as soon as a newer one arrives.
            VodProvider.observeStream(
                id,
                isTrailer,
                null
            ).collectLatest { state ->
                when (state) {
                    is State.Success -> {
                        // The stream must be set before the bridge is told it is ready.
                        setStream(state.data)
                        onStreamReadyBridge()
                    }

                    is State.Loading -> setLoadingVisible(state.code)

                    is State.Error -> when {
                        // An expired session refreshes the token and then calls loadStream again,
                        // which launches a fresh collection of the stream.
                        state.code.isUnauthorized ->
                            requireActivity().refreshAndRetry {
                                loadStream(id)
                            }

                        state.code.isDeviceLimit -> {
                            requireActivity().onDeviceLimit()

                            // After the device-limit notice the player is closed, since no stream
                            // will play.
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

                    else -> Unit
                }
            }
        }
    }
}


private fun VideoPlayerFragment.playbackStateCoroutine(
) {
    lifecycleScope.launch {
        sendStatsAsync()
    }
}

private suspend fun VideoPlayerFragment.sendStats(
    id: Long,
    timeMillis: Long,
    isTrailer: Boolean?
) {
    ApiClient
        .getVodApi()
        .vodStats(id, timeMillis, isTrailer)
        .run {
            // Only session and device-limit codes are handled; any other stats response is
            // ignored.
            when {
                code().isUnauthorized ->
                    requireContext().refreshToken()

                code().isDeviceLimit ->
                    requireContext().onDeviceLimit()
            }
        }
}

class BroadcastListener : BroadcastReceiver() {
    // Broadcasts are ignored.
    override fun onReceive(context: Context, intent: Intent) {}
}

private class SomethingWentWrongCallback(
    private val fragment: VideoPlayerFragment
) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        // The dialog is shown only when the callback receives true; false does nothing.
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
    private val error: PlayerException
) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        when (it) {
            true ->
                when (fragment.playbackState) {
                    0 -> {
                        // The counter is raised before restarting, so a second error arrives with
                        // a non-zero state and shows the dialog instead of retrying again.
                        fragment.playbackState++

                        fragment.startPlaybackBridge()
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
