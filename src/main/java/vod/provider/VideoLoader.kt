/*
 * Emits a video's loading state into a flow, using an unexpired cached copy when fromCache is set.
 * On a cache miss it emits loading and fetches the video, then fetches every season, tagging each
 * episode with its season's id and title and recording the episode flagged to continue. It then
 * marks the video favourite if its id appears in the cached favourites list. Finally it caches the
 * enriched video with no expiry before emitting the result.
 */
package vod.provider

import app.network.State
import com.google.gson.Gson
import logging.Logger
import kotlinx.coroutines.flow.FlowCollector
import ua.lormelor.common.cache.CacheEntity as CacheEntry
import ua.lormelor.common.cache.DatabaseHolder
import ua.lormelor.common.models.vod.SeriesSeason
import ua.lormelor.common.models.vod.Video

/**
 * The id and type form the cache key; fromCache only controls the read, and a successful fetch is
 * written to cache either way.
 */
suspend fun FlowCollector<State<Video>>.loadVideo(id: Long, type: String, fromCache: Boolean) {
    val key = VodProvider.buildVideoKey(id, type)
    Logger.log("loadVideo id $id, type $type, fromCache $fromCache")
    Logger.log("thread ${Thread.currentThread().name}")
    var finished: Video? = null
    if (fromCache) {
        val finishedKey = DatabaseHolder.key(key)
        Logger.log("get $finishedKey")
        val entry = DatabaseHolder.dao()!!.getCache(finishedKey)
        if (entry != null) {
            // A positive deathTime is an absolute millisecond deadline, while zero or negative
            // never expires; an expired entry is deleted and treated as a miss.
            if (entry.deathTime > 0 && System.currentTimeMillis() > entry.deathTime) {
                DatabaseHolder.dao()!!.deleteCache(finishedKey)
            } else {
                finished = Gson().fromJson(entry.data, VideoType().type)
            }
        }
    }
    var result: State<*>? = null
    if (finished != null) {
        emit(State.success(finished))
    } else {
        emit(State.loading(true))
        // A non-success result skips season loading, favourite marking and caching, and is emitted
        // unchanged.
        result = State.make { videoFetcher(type, id) }
        if (result is State.Success<*>) {
            val video = (result as State.Success<Video>).data
            val seasons = arrayListOf<SeriesSeason>()
            // Seasons whose fetch fails are dropped, so the rebuilt list can be shorter than the
            // original.
            video.seasons?.forEachIndexed { seasonIdx, it ->
                val series = State.make { seasonFetcher(it) }
                if (series is State.Success) {
                    series.data.videos?.list?.forEachIndexed { episodeIdx, episode ->
                        Logger.log("episode ${episode.id} ${episode.title} continue ${episode.shouldContinue} watched ${episode.watched}")
                        episode.seasonId = series.data.id
                        episode.seasonTitle = series.data.title
                        if (episode.shouldContinue == true) {
                            video.continueEpisodeIdx = episodeIdx
                            // seasons.size is the index this season gets when added below, so it
                            // points into the filtered list; with two flagged episodes, the later
                            // one wins.
                            video.continueSeasonIdx = seasons.size
                            video.continueEpisode = episode
                        }
                    }
                    seasons.add(series.data)
                }
            }
            video.seasons = seasons

            // The favourites list follows the same expiry rule; when it is expired or absent, the
            // video is not marked favourite.
            val favouriteKey = DatabaseHolder.key("favourite1")
            Logger.log("get $favouriteKey")
            val favouriteVideo = DatabaseHolder.dao()!!.getCache(favouriteKey)?.let {
                if (it.deathTime > 0 && System.currentTimeMillis() > it.deathTime) {
                    DatabaseHolder.dao()!!.deleteCache(favouriteKey)
                    null
                } else {
                    Gson().fromJson<List<Video>>(it.data, VideoListTypeToken().type)
                }
            }
            favouriteVideo?.forEach {
                Logger.log("it ${it.title}")
            }
            // Matching is by id only, and isFavorite is only ever set to true here, never cleared.
            val isFavourite = favouriteVideo?.firstOrNull { it.id == video.id } != null
            if (isFavourite) {
                video.isFavorite = true
            }

            val videoKey = DatabaseHolder.key(key)
            Logger.log("set $videoKey, liveDuration -1")
            val value = Gson().toJson(video)
            // Stored under the same key read above with deathTime -1, which the expiry check never
            // treats as expired.
            DatabaseHolder.dao()!!.insertCache(CacheEntry(videoKey, value, -1))
        }
        if (result != null) {
            @Suppress("UNCHECKED_CAST")
            emit(result as State<Video>)
        } else {
            emit(State.emptyError())
        }
    }
}
