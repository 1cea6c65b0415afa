package vod.player

import androidx.activity.OnBackPressedCallback
import ua.lormelor.common.models.vod.Video

class VodAddVideoTask(private val video: Video, private val detail: VideoDetailFragment) : () -> Unit {
    override fun invoke() {

        addVideoAndRefresh()

    }

    /**
     * Pushes the currently shown video onto the back stack, opens the new one
     * and enables the back press callback.
     */
    private fun addVideoAndRefresh() {

        // Throws if detail.video is null; the current video is pushed before openVideo runs, so
        // the entry records the one being left.
        detail.backStack.add(VideoDetailFragment.NavEntry.Detail(detail.video!!))
        detail.openVideo(video.id, video.title, video.mType, false)

        detail.backPressCallback?.isEnabled = true
    }
}
