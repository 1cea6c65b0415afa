package download

import android.content.Context
import androidx.media3.exoplayer.offline.DownloadService
import logging.Logger
import ua.lormelor.lormelor.download.MyDownloadService

/**
 * Removes downloaded videos through the download service: one by its request id, or all of them.
 * The service does the removal in the background and reports it (DownloadTracker.isRemoving).
 */
class DownloadsManager private constructor() {

    fun deleteAll(context: Context) {
        Logger.log("deleteAll")
        DownloadService.sendRemoveAllDownloads(context, MyDownloadService::class.java, false)
    }

    fun delete(context: Context, id: String) {
        Logger.log("delete $id")
        DownloadService.sendRemoveDownload(context, MyDownloadService::class.java, id, false)
    }

    companion object {
        @Volatile
        private var instance: DownloadsManager? = null

        /**
         * The one manager of the app; the context is that of the caller, whose calls pass it again.
         */
        @JvmStatic
        fun getInstance(@Suppress("UNUSED_PARAMETER") context: Context): DownloadsManager {
            return instance ?: synchronized(this) {
                instance ?: DownloadsManager().also { instance = it }
            }
        }
    }
}
