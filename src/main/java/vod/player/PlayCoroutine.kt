/*
 * Requests the video's stream and reacts to each state: success starts playback from position 0
 * with offline off, loading toggles the indicator, and an error is routed by its code.
 */
package vod.player

import android.widget.Toast
import app.media.requireBaseActivity
import app.media.showMessageDialog
import app.network.State
import kotlinx.coroutines.flow.collectLatest
import ua.lormelor.common.models.vod.Video
import vod.provider.VodProvider

internal data class PlayCoroutine(
    private val video: Video,
    private val fragment: VideoDetailFragment,
) {
    suspend operator fun invoke() {
        VodProvider.observeStream(video.id, false).collectLatest { result ->
            if (result is State.Success) {
                fragment.setLoading(false)
                // The stream result's data is not passed on; playVideo gets only the video, null
                // in the third slot and a start position of 0.
                fragment.playVideo(
                    video,
                    offlineAvailable = false,
                    null,
                    0L
                )
            } else if (result is State.Loading) {
                fragment.setLoading(result.loading)
            } else if (result is State.Error) {
                fragment.setLoading(false)
                // 401 opens profile or login, 403 shows the subscription dialog, 423 shows a short
                // toast, and any other code falls through to the generic message dialog.
                when (result.code) {
                    401 -> {
                        fragment.requireBaseActivity().openProfileOrLogin()
                    }
                    403 -> {
                        fragment.requireBaseActivity().showSubscriptionDialog()
                    }
                    423 -> {
                        Toast.makeText(
                            fragment.requireContext(),
                            "not implemented yet",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                    else -> {
                        // The extra text reads id and title from fragment.video, not from this
                        // class's video, so both print null when fragment.video is null.
                        fragment.showMessageDialog(
                            result.message, result.code,
                            extra = "Video detail, play, id ${fragment.video?.id}, title ${fragment.video?.title}",
                            responsesAction = "vod/stream"
                        )
                    }
                }
            }
        }
    }
}
