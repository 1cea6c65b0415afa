/*
 * Records the current video and playback position on the back stack, then hides the player and
 * opens the given video without autoplay.
 */
package vod.player

import ua.lormelor.common.models.vod.Video

private class AddVideoCallback(
    private val fragment: VideoDetailFragment,
    private val position: Long,
    private val video: Video,
) : () -> Unit {
    override fun invoke() {
        fragment.backStack.add(
            NavEntry.Playback(
                fragment.video!!,
                false,
                null,
                position
            )
        )
        fragment.hideVideoPlayer()
        fragment.openVideo(video.id, video.title, video.mType, false)
    }
}
