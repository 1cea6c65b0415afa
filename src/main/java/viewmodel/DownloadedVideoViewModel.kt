/*
 * load publishes a loading state, reads the download index on the IO dispatcher, and then
 * publishes the list as a success back in the launching coroutine. delete and clear change only
 * the list held here. The download index and the stored media stay as they are.
 */
package viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.media3.exoplayer.offline.Download
import androidx.preference.PreferenceManager
import app.network.State
import downloads.DownloadTracker
import downloads.DownloadTracker.Model.DownloadItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import util.DownloadUtil

/**
 * The downloaded videos, read from the download index: every download whose request carries a
 * video, available for playback once completed.
 */
class DownloadedVideoViewModel(application: Application) : AndroidViewModel(application) {

    private val itemsData = MutableLiveData<State<List<DownloadItem>>>()

    val items: LiveData<State<List<DownloadItem>>> get() = itemsData

    fun load() {
        itemsData.value = State.loading(true)
        viewModelScope.launch {
            val list = withContext(Dispatchers.IO) { readItems() }
            Logger.log("downloaded ${list.size}")
            itemsData.value = State.success(list)
        }
    }

    /**
     * The same setting that hides adult channels.
     */
    fun isAdultHidden(): Boolean {
        return PreferenceManager.getDefaultSharedPreferences(getApplication())
            .getBoolean("hideAdultChannels", false)
    }

    fun clear() {
        itemsData.value = State.success(emptyList())
    }

    fun delete(item: DownloadItem) {
        // This needs a loaded list. While loading, or when the value is not a success, the call
        // does nothing.
        val current = (itemsData.value as? State.Success)?.data ?: return
        // The match is by request id, so every item carrying that id is dropped.
        itemsData.value = State.success(current.filter { it.id != item.id })
    }

    private fun readItems(): List<DownloadItem> {
        val result = mutableListOf<DownloadItem>()
        try {
            // This call creates the download manager and its cache on first use, here on the IO
            // thread.
            val cursor = DownloadUtil.getDownloadManager(getApplication()).downloadIndex.getDownloads()
            cursor.use {
                while (it.moveToNext()) {
                    val download = it.download
                    val video = DownloadTracker.videoOf(download) ?: continue
                    // The flag is true only for completed downloads. Downloads in any other state
                    // are still listed, with the flag false.
                    result.add(DownloadItem(download.request.id, video, download.state == Download.STATE_COMPLETED))
                }
            }
        } catch (e: Exception) {
            // A failure ends the walk, but the items read so far are still returned. The screen
            // then gets a partial or empty list as a success, not an error state.
            Logger.error(e, "readItems")
        }
        return result
    }
}
