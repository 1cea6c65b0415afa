package downloads

import android.os.Environment
import android.os.StatFs
import androidx.media3.exoplayer.offline.Download
import com.google.gson.Gson
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import logging.Logger
import ua.lormelor.common.models.vod.Video
import util.DownloadUtil

/**
 * What the app knows of its video downloads beside media3's own index: the state of each tracked
 * download with its video id and title, the progress of the running one, why downloads were
 * paused and for which video, and whether a removal is going on. A download's request id is its
 * media3 request id, and the request's data holds the video as JSON (see videoOf).
 */
object DownloadTracker {

    object Model {
        enum class State { QUEUED, DOWNLOADING, STOPPED, COMPLETED }

        data class Download(
            val requestId: String,
            val videoId: Long,
            val title: String,
            val state: State
        )

        /**
         * One downloaded (or partly downloaded) video of the list screen. id is the request id;
         * a download that has not completed is not available for playback.
         */
        data class DownloadItem(
            val id: String,
            val video: Video,
            val isAvailable: Boolean
        )
    }

    enum class PauseReason { CONNECTION, STORAGE }

    data class DownloadsState(
        val items: List<Model.Download> = emptyList(),
        val progress: Int = 0,
        val currentVideoId: Long = 0L,
        val pauseReason: PauseReason? = null
    )

    private val gson = Gson()
    private val state = MutableStateFlow(DownloadsState())

    val downloadsState: StateFlow<DownloadsState> = state

    val downloads: List<Model.Download> get() = state.value.items

    /**
     * True while the download service reports a removal in progress.
     */
    val isRemoving = MutableStateFlow(false)

    /**
     * The video stored in a download's request data, or null when there is none or it is no
     * video JSON.
     */
    @JvmStatic
    fun videoOf(download: Download): Video? {
        val data = download.request.data
        if (data.isEmpty()) return null
        return try {
            gson.fromJson(String(data, Charsets.UTF_8), Video::class.java)
        } catch (e: Exception) {
            Logger.error(e, "videoOf ${download.request.id}")
            null
        }
    }

    /**
     * Records the state of a download; a download not tracked yet is added with the video its
     * request carries.
     */
    @Synchronized
    fun updateState(requestId: String, newState: Model.State) {
        val current = state.value
        val items = current.items.toMutableList()
        val index = items.indexOfFirst { it.requestId == requestId }
        if (index >= 0) {
            items[index] = items[index].copy(state = newState)
        } else {
            val video = findDownload(requestId)?.let { videoOf(it) }
            items.add(Model.Download(requestId, video?.id ?: 0L, video?.title ?: "", newState))
        }
        state.value = current.copy(items = items)
    }

    fun markStopped(requestId: String) = updateState(requestId, Model.State.STOPPED)

    fun markCompleted(requestId: String) = updateState(requestId, Model.State.COMPLETED)

    @Synchronized
    fun updateProgress(progress: Int) {
        state.value = state.value.copy(progress = progress)
    }

    @Synchronized
    fun setCurrentVideoId(videoId: Long) {
        state.value = state.value.copy(currentVideoId = videoId)
    }

    @Synchronized
    fun setPauseReason(reason: PauseReason?) {
        state.value = state.value.copy(pauseReason = reason)
    }

    /**
     * Percent of the storage holding the downloads that is in use, 0..100; 0 when the size is
     * unknown.
     */
    fun storagePercentUsed(): Int {
        val folder = DownloadUtil.downloadDirectory?.takeIf { it.exists() } ?: Environment.getDataDirectory()
        return try {
            val stat = StatFs(folder.path)
            val total = stat.totalBytes
            if (total <= 0L) return 0
            ((total - stat.availableBytes) * 100 / total).toInt()
        } catch (e: IllegalArgumentException) {
            Logger.error(e, "storagePercentUsed")
            0
        }
    }

    private fun findDownload(requestId: String): Download? {
        val manager = DownloadUtil.getDownloadManagerOrNull() ?: return null
        return manager.currentDownloads.firstOrNull { it.request.id == requestId }
            ?: try {
                manager.downloadIndex.getDownload(requestId)
            } catch (e: Exception) {
                Logger.error(e, "findDownload $requestId")
                null
            }
    }
}
