/*
 * Applies a favorite toggle: the bookmark icon and the favorites store follow the shared flag, a
 * favorites-updated broadcast is sent, and loading is cleared last.
 */
package vod.player

import android.content.Intent
import app.media.requireVideoActivity
import com.utg.prostotv.mobile.R
import kotlin.jvm.internal.Ref
import ua.lormelor.common.models.vod.Video
import vod.provider.RecommendationProvider
import vod.provider.VodProvider

private data class FavoriteToggleCoroutine(
    private val favorite: Ref.BooleanRef,
    private val fragment: VideoDetailFragment,
    private val video: Video,
) {
    suspend operator fun invoke() {
        // The flag already holds the new state, so false means remove and true means add.
        if (!favorite.element) {
            fragment.binding.favoriteButton.setImageResource(R.drawable.ic_bookmark_border)
            VodProvider.delVideoFromFavorite(video)
        } else {
            fragment.binding.favoriteButton.setImageResource(R.drawable.ic_bookmark)
            // Adding also records a recommendation with value 1 and reloads the activity's data.
            VodProvider.putVideoToFavorite(video)
            RecommendationProvider.putVideo(video, 1)
            fragment.requireVideoActivity().reloadData()
        }
        fragment.requireActivity()
            .sendBroadcast(Intent("li.prostotv.Broadcast.VodFavoriteUpdated"))
        fragment.setLoading(false)
    }
}
