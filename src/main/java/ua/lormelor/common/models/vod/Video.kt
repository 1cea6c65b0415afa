package ua.lormelor.common.models.vod

import com.google.gson.annotations.SerializedName

/**
 * A VOD title or a recorded programme (mType "vod" or "catchup"). duration and watched are in
 * seconds. The var fields are changed in place by the detail screen and the player (votes,
 * favourite, seasons with their episodes, the episode to continue).
 */
data class Video(
        @SerializedName("id")
        val id: Long,
        @SerializedName("title")
        val title: String,
        @SerializedName("type")
        val mType: String,
        @SerializedName("adult")
        val adult: Boolean,
        @SerializedName("age")
        val age: String,
        @SerializedName("year")
        val year: String,
        @SerializedName("country")
        val country: String?,
        @SerializedName("genre")
        val genre: String?,
        @SerializedName("categories")
        val categories: List<Int>,
        @SerializedName("genres")
        val genres: List<Int>,
        @SerializedName("countries")
        val countries: List<Int>,
        @SerializedName("channel")
        val channel: Int?,
        @SerializedName("utc")
        val utc: Long?,
        @SerializedName("vod")
        val vod: String?,
        @SerializedName("purchase")
        val purcahse: String?,
        @SerializedName("available")
        val available: Boolean?,
        @SerializedName("duration")
        val duration: Int?,
        @SerializedName("watched")
        val watched: Int?,
        @SerializedName("should_continue")
        val shouldContinue: Boolean?,
        @SerializedName("t_id")
        val tId: Long?,
        @SerializedName("continue_episode")
        var continueEpisode: Episode?,
        @SerializedName("watched_episode")
        var watchedEpisode: Episode?,
        @SerializedName("continue_season_idx")
        var continueSeasonIdx: Int?,
        @SerializedName("continue_episode_idx")
        var continueEpisodeIdx: Int?,
        @SerializedName("like")
        var like: Long?,
        @SerializedName("dislike")
        var dislike: Long?,
        @SerializedName("vote")
        var vote: Int?,
        @SerializedName("is_favorite")
        var isFavorite: Boolean?,
        @SerializedName("favorite_id")
        var favoriteId: Long?,
        @SerializedName("image")
        val image: Image?,
        @SerializedName("image_url")
        val imageUrl: String,
        @SerializedName("poster")
        val poster: String?,
        @SerializedName("imdb_rating")
        val imdbRating: String,
        @SerializedName("kinopoisk_rating")
        val kinopoiskRating: String,
        @SerializedName("original")
        val original: String?,
        @SerializedName("story")
        val story: String?,
        @SerializedName("quality")
        val quality: String?,
        @SerializedName("delivery")
        val delivery: String?,
        @SerializedName("show_badge")
        val showBadge: Boolean?,
        @SerializedName("source")
        val source: String?,
        @SerializedName("audio")
        val audio: String?,
        @SerializedName("audios")
        val audios: List<String>?,
        @SerializedName("subtitle")
        val subtitle: String?,
        @SerializedName("trailer")
        val trailer: Boolean?,
        @SerializedName("serial")
        val serial: Boolean,
        @SerializedName("seasons")
        var seasons: List<SeriesSeason>?,
        @SerializedName("people")
        val people: List<People>?,
        @SerializedName("recommended")
        val recommended: List<Video>?,
        @SerializedName("screenshots")
        val screenshots: List<String>?
) {

    /**
     * The small image when there is one, otherwise the fullscreen one; "" when the video has
     * neither.
     */
    fun getSmallOrBigImage(): String = image?.small ?: image?.fullscreen ?: ""
}
