/*
 * Loads and holds the main screen's data as one LiveData of State<MainModule>. refreshMain fetches
 * categories, VOD collections, banners and the user's lists on the IO dispatcher and posts either
 * a success or an authorization/device-limit error. The update methods take the module from the
 * current state via getTimestamp(), replace one or more of its var fields in place, and set a new
 * success state so observers are notified. They do nothing until the current state yields a
 * module, so refreshMain has to have succeeded first.
 */
package bundles.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.network.State
import logging.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import api.ApiErrors
import ua.lormelor.common.models.Channel
import ua.lormelor.common.models.ChannelCategory
import ua.lormelor.common.models.TopBanner
import ua.lormelor.common.models.vod.Collection
import ua.lormelor.common.models.vod.People
import ua.lormelor.common.models.vod.Video
import vod.provider.ChannelManager
import vod.provider.TopBannersManager
import vod.provider.UserSession
import vod.provider.VodProvider

class MainViewModel : ViewModel() {
    /**
     * Starts as loading(false), so the busy check in refreshMain lets the first call through.
     */
    val state by lazy { MutableLiveData<State<MainModule>>(State.loading(false)) }

    sealed class SearchState {
        data class SearchResult(val channels: List<Channel>, val videos: List<Video>, val people: List<People>) :
            SearchState()
    }

    /**
     * categories and vodMain are fixed per refresh; the var fields are swapped in place by the
     * update methods without rebuilding the module.
     */
    data class MainModule(
        val categories: List<ChannelCategory>,
        val vodMain: List<Collection>,

        var banners: List<TopBanner>,
        var favoriteChannels: List<Channel>,
        var favoriteMovies: List<Video>,
        var historyOfWatching: List<Video>,
        var watched: List<Video>,
    )

    fun refreshMain() {
        Logger.log("refreshMain")
        val s = state.value
        /**
         * Skips a refresh while any loading(true) state is set, including those set by
         * updateFavMovies and updateHistory.
         */
        if (s?.isLoading == true) return

        /**
         * Set synchronously before launching, so a second call made before the coroutine finishes
         * returns early.
         */
        state.value = State.loading(true)
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                val vodMain = VodProvider.getMainCollections()

                // Auth and device-limit errors abort the whole screen load
                if (vodMain is State.Error) {
                    // Other error codes fall through, and the screen is built with whatever
                    // getTimestamp() gives for vodMain, or an empty list.
                    if (ApiErrors.isUnauthorized(vodMain.code) || ApiErrors.isDeviceLimitReached(vodMain.code)) {
                        state.postValue(State.error(vodMain.code, vodMain.message))
                        return@withContext
                    }
                }
                val cat = ChannelManager.getCategories() ?: emptyList()
                val vodList = vodMain.getTimestamp() ?: emptyList()
                val favoriteMovies = loadFavoriteMovies()
                val history = loadHistory()
                val watched = loadWatched()
                // postValue is used because this runs on an IO thread.
                state.postValue(
                    State.success(
                        MainModule(
                            cat,
                            vodList,
                            TopBannersManager.getBannerList() ?: emptyList(),
                            loadFavoriteChannels(),
                            favoriteMovies,
                            history,
                            watched
                        ))
                )

            }
        }
    }

    fun updateBanners() {
        state.value?.getTimestamp()?.let {
            it.banners = TopBannersManager.getBannerList() ?: emptyList()
            // Reassigns the same mutated instance wrapped in a new success state to trigger
            // observers.
            state.value = State.success(it)
        }
    }

    fun updateFavChannels() {
        Logger.log("updateFavChannels")
        state.value?.let {
            it.getTimestamp()?.apply {
                favoriteChannels = ChannelManager.getFavoriteChannels()
                Logger.log("favChannels ${favoriteChannels.size}")
                state.value = State.success(this)
            }
        }
    }

    fun updateFavMovies() {
        state.value?.getTimestamp()?.let {
            // Until the coroutine finishes, the state is loading(true) and refreshMain is blocked.
            state.value = State.loading(true)
            viewModelScope.launch {
                it.favoriteMovies = loadFavoriteMovies()
                state.value = State.success(it)
            }
        }
    }

    fun updateHistory() {
        state.value?.getTimestamp()?.let {
            state.value = State.loading(true)
            viewModelScope.launch {
                // Watched is reloaded together with history.
                it.historyOfWatching = loadHistory()
                it.watched = loadWatched()
                state.value = State.success(it)
            }
        }
    }

    /**
     * Unlike the other updates, no loading state is set, so the current success stays visible
     * while loading.
     */
    fun updateWatched() {
        state.value?.getTimestamp()?.let {
            viewModelScope.launch {
                it.watched = loadWatched()
                state.value = State.success(it)
            }
        }
    }

    /**
     * Not suspend and does no dispatcher switch, so it runs on whichever thread calls it;
     * refreshMain calls it from the IO block.
     */
    private fun loadFavoriteChannels(): List<Channel> {
        return if (UserSession.getUser() == null) emptyList()
        else ChannelManager.getFavoriteChannels() ?: emptyList()
    }

    private suspend fun loadFavoriteMovies(): List<Video> {
        // Unlike history and watched, no signed-in user check is made here; any non-success result
        // becomes an empty list.
        val favoriteMovies = VodProvider.getFavorites()
        return if (favoriteMovies is State.Success) favoriteMovies.data else emptyList()
    }

    private suspend fun loadHistory(): List<Video> {
        return if (UserSession.getUser() == null) emptyList()
        else VodProvider.getHistory(false).let { if (it is State.Success) it.data else emptyList() }
    }

    private suspend fun loadWatched(): List<Video> {
        return if (UserSession.getUser() == null) emptyList()
        else VodProvider.getWatched(false).let { if (it is State.Success) it.data else emptyList() }
    }


}
