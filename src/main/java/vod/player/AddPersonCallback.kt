/*
 * Pushes a person entry onto the fragment's back stack, then opens the given video without
 * autoplay and hides the player.
 */
package vod.player

import ua.lormelor.common.models.vod.People
import ua.lormelor.common.models.vod.Video

private class AddPersonCallback(
    private val fragment: VideoDetailFragment,
    private val people: People,
    private val video: Video,
) : () -> Unit {
    override fun invoke() {
        // Requires fragment.video to be non-null, since the !! throws otherwise.
        fragment.backStack.add(
            NavEntry.PersonEntry(
                people,
                fragment.video!!
            )
        )
        fragment.openVideo(video.id, video.title, video.mType, false)
        fragment.hideVideoPlayer()
    }

}
