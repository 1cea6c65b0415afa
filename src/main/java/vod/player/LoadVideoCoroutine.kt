/*
 * Loads a video's details by collecting the provider's state flow on the main dispatcher and
 * applying each state to the fragment: success stores the video and refreshes the UI, loading
 * toggles the indicator, and errors branch into token refresh, device-limit handling or a message
 * dialog.
 */
package vod.player

import androidx.lifecycle.Lifecycle
import app.media.requireBaseActivity
import app.media.showMessageDialog
import app.network.State
import api.ApiErrors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.withContext
import ua.lormelor.common.models.APIError
import vod.provider.UserSession
import vod.provider.VodProvider

private data class LoadVideoCoroutine(
    private val id: Long,
    private val mType: String,
    private val autoPlay: Boolean,
    private val fragment: VideoDetailFragment,
    private val title: String,
) {
    suspend operator fun invoke() {
        withContext(Dispatchers.Main) {
            VodProvider.observeVideo(id, mType, autoPlay).collectLatest {
                if (it is State.Success) {
                    fragment.setLoading(false)
                    fragment.setVideo(it.data)
                    fragment.refreshUi()
                    // A successful response can still carry a rotted-device code, whose timestamp
                    // is handed to the activity's check.
                    if (it.code is State.DeviceRotted) {
                        fragment.requireBaseActivity().checkRottedData(it.code.timestamp)
                    }
                } else if (it is State.Loading) {
                    fragment.setLoading(it.loading)
                } else if (it is State.Error) {
                    fragment.setLoading(false)
                    // On an expired token the session is refreshed and the same load restarts
                    // through openVideo with the original arguments, unless the fragment is
                    // destroyed by then.
                    if (ApiErrors.isTokenExpired(it.code)) {
                        UserSession.refreshToken(fragment.requireContext(),
                            object : UserSession.SessionCallback {
                                override fun onRefreshed() {
                                    if (fragment.lifecycle.currentState !== Lifecycle.State.DESTROYED)
                                        fragment.openVideo(id, title, mType, autoPlay)
                                }

                                // Refresh failures are ignored, so loading stays cleared and
                                // nothing is retried.
                                override fun onError(e: APIError) {}
                            })
                    } else if (ApiErrors.isDeviceLimitReached(it.code))
                        UserSession.onDeviceLimit(fragment.requireContext())
                    else
                        fragment.showMessageDialog(
                            it.message, it.code,
                            extra = "Video detail: from ${fragment.recommendationsInfo}, id ${id}, title $title",
                            responsesAction = if (mType == "vod") "vod/video" else "vod/program"
                        )
                }
            }
        }
    }
}
