package app.media

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingDataAdapter
import androidx.paging.cachedIn
import androidx.recyclerview.widget.RecyclerView
import app.notification.dialog.ContactSupportDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ua.lormelor.common.models.vod.Video
import ua.lormelor.lormelor.activities.BaseActivity
import ua.lormelor.lormelor.activities.BaseVideoActivity
import ua.lormelor.lormelor.activities.MainActivity

fun Fragment.setupCollectionPagingSource(
    collectionId: Int,
    adapter: PagingDataAdapter<Video, RecyclerView.ViewHolder>,
    query: String? = null,
    sortOrder: String? = null,
    genre: String? = null,
    year: String? = null,
    country: String? = null,
    language: String? = null,
    fromYear: Int? = null,
    toYear: Int? = null,
) {
    lifecycleScope.launch {
        withContext(Dispatchers.Main) {
            // A fresh factory per call, so every filter combination gets its own Pager and page
            // cache.
            val flow = PagingSourceFactory(
                collectionId,
                query,
                sortOrder,
                genre,
                year,
                country,
                language,
                fromYear,
                toYear
            ).run {
                Pager(
                    PagingConfig(
                        pageSize = vod.provider.VodProvider.PAGE_SIZE,
                        prefetchDistance = 1
                    ),
                    pagingSourceFactory = this
                ).flow.cachedIn(lifecycleScope)
            }

            // collect suspends until the scope is cancelled, and each PagingData emission replaces
            // the adapter contents.
            flow.collect {
                adapter.submitData(it)
            }
        }
    }
}

fun Fragment.requireMainActivity(): MainActivity {
    return requireActivity() as MainActivity
}

fun Fragment.getMainActivityOrNull(): MainActivity? {
    return activity as? MainActivity
}

fun Fragment.requireBaseActivity(): BaseActivity {
    return requireActivity() as BaseActivity
}

/**
 * The video screens' base: VideoActivity, DetailActivity and the others that show video details.
 */
fun Fragment.requireVideoActivity(): BaseVideoActivity {
    return requireActivity() as BaseVideoActivity
}

@JvmName("requireVideoActivityOf")
fun requireVideoActivity(fragment: Fragment): BaseVideoActivity = fragment.requireVideoActivity()

val Fragment.mainActivity: MainActivity
    get() = requireMainActivity()

fun Fragment.showMessageDialog(message: String, flag: Int, module: String, uri: String?) {
    val dialog = ContactSupportDialog()
    // A null uri is passed on as an empty string.
    dialog.setMessageData(message, flag, uri ?: "", module)
    dialog.show(requireActivity().supportFragmentManager, null)
}

@JvmName("showMessageDialogOf")
fun showMessageDialog(fragment: Fragment, message: String, flag: Int, module: String, uri: String?) =
    fragment.showMessageDialog(message, flag, module, uri)
