package viewmodel

import android.content.Context
import android.os.Environment
import android.os.StatFs
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.network.State
import downloads.DownloadTracker
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import ua.lormelor.common.models.vod.download.StorageInfo
import util.DownloadUtil

/**
 * Storage figures of the download settings: the device storage (used and size) and what the
 * downloaded videos take, all in Gb.
 */
class DownloadSettingsViewModel : ViewModel() {

    private val storageState = MutableLiveData<State<StorageInfo>>()
    private var appContext: Context? = null

    fun getStorageState(): LiveData<State<StorageInfo>> = storageState

    fun loadStorageInfo(context: Context) {
        appContext = context.applicationContext
        storageState.value = State.loading(true)
        viewModelScope.launch {
            val info = withContext(Dispatchers.IO) { readStorageInfo(context.applicationContext) }
            Logger.log("storage $info")
            storageState.value = State.success(info)
        }
    }

    /**
     * The removal runs in the download service, so the figures are read again once it has ended.
     */
    fun onDownloadsCleared() {
        val context = appContext ?: return
        viewModelScope.launch {
            delay(500L)
            DownloadTracker.isRemoving.first { !it }
            loadStorageInfo(context)
        }
    }

    private fun readStorageInfo(context: Context): StorageInfo {
        val stat = StatFs(Environment.getDataDirectory().path)
        val size = stat.totalBytes
        val used = size - stat.availableBytes
        val appUsed = folderSize(DownloadUtil.getDownloadDirectory(context))
        // Two decimals of a Gb, for example 1.25
        val appUsedGb = Math.round(appUsed.toDouble() / GB * 100) / 100f
        return StorageInfo((used / GB).toInt(), (size / GB).toInt(), appUsedGb)
    }

    private fun folderSize(folder: File): Long {
        if (!folder.exists()) return 0L
        return folder.walkTopDown().filter { it.isFile }.sumOf { it.length() }
    }

    companion object {
        private const val GB = 1024L * 1024L * 1024L
    }
}
