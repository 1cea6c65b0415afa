/*
 * Records the video with value 1 in the recommendation store, then broadcasts an intent so
 * listeners refresh recommendations once the suspending put has returned.
 */
package vod.player

import android.content.Intent
import ua.lormelor.common.models.vod.Video
import vod.provider.RecommendationProvider

internal data class LikeAction(
    private val video: Video,
    private val fragment: VideoDetailFragment,
) {
    suspend operator fun invoke() {
        RecommendationProvider.putVideo(video, 1)
        fragment.requireContext()
            .sendBroadcast(Intent("li.prostotv.mob.Broadcast.RefreshRecommendations"))
    }
}
