package util

import android.content.Context
import androidx.media3.database.StandaloneDatabaseProvider
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.cache.NoOpCacheEvictor
import androidx.media3.datasource.cache.SimpleCache
import androidx.media3.exoplayer.offline.DownloadManager
import java.io.File
import java.util.concurrent.Executors

/**
 * The process-wide media3 download manager of the video downloads and the cache it writes to
 * (app files/downloads, never evicted). The first call creates both; later calls return the same
 * manager.
 */
object DownloadUtil {
    private const val DOWNLOAD_DIRECTORY = "downloads"

    private var databaseProvider: StandaloneDatabaseProvider? = null
    private var downloadCache: SimpleCache? = null
    private var downloadManager: DownloadManager? = null

    @JvmStatic
    @Synchronized
    fun getDownloadManager(context: Context): DownloadManager {
        downloadManager?.let { return it }
        val appContext = context.applicationContext
        val manager = DownloadManager(
            appContext,
            getDatabaseProvider(appContext),
            getDownloadCache(appContext),
            DefaultHttpDataSource.Factory(),
            Executors.newFixedThreadPool(2)
        )
        downloadManager = manager
        return manager
    }

    /**
     * The manager if one was created already, without creating it.
     */
    @JvmStatic
    fun getDownloadManagerOrNull(): DownloadManager? = downloadManager

    /**
     * The folder of the downloaded media; null until a manager or the folder was asked for.
     */
    @Volatile
    @JvmStatic
    var downloadDirectory: File? = null
        private set

    @JvmStatic
    fun getDownloadDirectory(context: Context): File {
        val external = context.getExternalFilesDir(null)
        return File(external ?: context.filesDir, DOWNLOAD_DIRECTORY).also { downloadDirectory = it }
    }

    @Synchronized
    private fun getDatabaseProvider(context: Context): StandaloneDatabaseProvider {
        return databaseProvider ?: StandaloneDatabaseProvider(context).also { databaseProvider = it }
    }

    @Synchronized
    private fun getDownloadCache(context: Context): SimpleCache {
        return downloadCache ?: SimpleCache(
            getDownloadDirectory(context),
            NoOpCacheEvictor(),
            getDatabaseProvider(context)
        ).also { downloadCache = it }
    }
}
