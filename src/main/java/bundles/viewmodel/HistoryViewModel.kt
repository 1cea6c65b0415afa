/*
 * Keeps the history, watched and favorite video lists for a screen by collecting flows from
 * VodProvider and publishing them as LiveData. Each load method starts a collector in
 * viewModelScope that stores the newest state in its own field and then calls combineStates.
 * combineStates posts a HistoryState only when neither history nor watched is loading. Favorites
 * are also posted alone through videosLiveData. The clear and delete methods set a loading state,
 * call the VOD API, and then reload the affected lists.
 */
package bundles.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import api.ApiClient
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import vod.provider.VodProvider
import app.network.State
import ua.lormelor.common.models.vod.Video

class HistoryViewModel : ViewModel() {
    private val stateLiveData = MutableLiveData<State<HistoryState>>()
    private val videosLiveData = MutableLiveData<State<List<Video>>>()

    /**
     * Each list state starts as a loading value and is replaced by every emission its collector
     * receives, so combineStates stays silent until both history and watched have emitted.
     */
    private var favoriteState: State<List<Video>> = State.loading(false)
    private var historyState: State<List<Video>> = State.loading(false)
    private var watchedState: State<List<Video>> = State.loading(false)

    /**
     * Pause before reloading, used by clearFav, delHistory and delWatched but not by clearWatched
     * or clearHistory.
     */
    private val delayMillis = 4000L
    /**
     * Last HistoryState that combineStates published.
     */
    private var combinedState: HistoryState? = null

    data class HistoryState(
        val favoriteState: State<List<Video>>,
        val historyState: State<List<Video>>,
        val watchedState: State<List<Video>>
    )

    /**
     * The favorites state published here is also copied into each HistoryState.
     */
    fun getVideosLiveData() = videosLiveData

    fun getStateLiveData(): LiveData<State<HistoryState>> {
        return stateLiveData
    }

    private fun loadHistory() {
        stateLiveData.value = State.loading(true)
        viewModelScope.launch {
            VodProvider.observeHistory(false).collectLatest { newState ->
                historyState = newState
                combineStates()
            }
        }
    }

    private fun loadWatched() {
        stateLiveData.value = State.loading(true)
        viewModelScope.launch {
            VodProvider.observeWatched(false).collectLatest { newState ->
                watchedState = newState
                combineStates()
            }
        }
    }

    fun loadFav() {
        stateLiveData.value = State.loading(true)
        // Both LiveData objects get a loading value, because favorites feed both of them.
        videosLiveData.value = State.loading(true)
        viewModelScope.launch {
            VodProvider.observeFavorites(false).collectLatest { newState ->
                favoriteState = newState
                videosLiveData.value = favoriteState
                combineStates()
            }
        }
    }

    /**
     * Favorites are not part of this reload, so they must be loaded through loadFav.
     */
    fun reloadAll() {
        loadHistory()
        loadWatched()
    }

    // Publishes the combined state once history and watched are no longer loading.
    private fun combineStates() {
        // Example: if history has succeeded but watched is still loading, the method returns and
        // stateLiveData keeps the loading(true) set by the caller. Favorites are not checked, so a
        // published HistoryState may still hold a loading favorites state.
        if (historyState is State.Loading || watchedState is State.Loading) return

        val newState = HistoryState(
            favoriteState = favoriteState,
            historyState = historyState,
            watchedState = watchedState
        )
        combinedState = newState
        stateLiveData.value = State.success(newState)
    }

    fun clearWatched() {
        stateLiveData.value = State.loading(true)
        viewModelScope.launch {
            ApiClient.getVodApi().delHistory("watched")

            // Only the watched collector is restarted, with no delay after the API call.
            loadWatched()
        }
    }

    fun clearHistory() {
        stateLiveData.value = State.loading(true)
        viewModelScope.launch {
            ApiClient.getVodApi().delHistory("none")

            // Both history and watched are reloaded after this call.
            reloadAll()
        }
    }

    fun clearFav() {
        videosLiveData.value = State.loading(true)
        viewModelScope.launch {
            ApiClient.getVodApi().delFavorites()
            delay(delayMillis)

            loadFav()
        }
    }

    fun delHistory(video: Video) {
        stateLiveData.value = State.loading(true)
        viewModelScope.launch {
            // Sends no list name, only the video id, then reloads history and watched after the
            // delay.
            ApiClient.getVodApi().delHistory(list = null, id = video.id)
            delay(delayMillis)
            reloadAll()
        }
    }

    fun delWatched(video: Video) {
        stateLiveData.value = State.loading(true)
        viewModelScope.launch {
            ApiClient.getVodApi().delHistory(list = "watched", id = video.id)
            delay(delayMillis)
            loadWatched()
        }
    }
}
