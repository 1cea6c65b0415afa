/*
 * Shows the user's downloaded videos in a grid and lets them play, delete or clear them. The view
 * model's `items` state drives the loader, the adapter and the options menu; each successful load
 * replaces the whole adapter. Taps on a row go to playback when the item is available, or to a
 * dialog that leads to deletion when it is not. Deletions remove the files through
 * `DownloadsManager` first and then update the view model. Starting the player sets a flag, so the
 * list reloads when the user comes back.
 */
package ua.lormelor.lormelor.activities

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.utg.prostotv.mobile.R
import logging.Logger
import app.media.hide
import app.media.loadImage
import app.media.show
import app.network.State as Resource
import viewmodel.DownloadedVideoViewModel
import downloads.DownloadTracker.Model.DownloadItem
import ua.lormelor.common.models.vod.Video
import ua.lormelor.lormelor.GridLayoutManager
import app.ui.binding.ActivityDownloadedBinding
import app.notification.dialog.PinDialog
import download.DownloadsManager

class DownloadedVideoActivity : AppCompatActivity() {
    /**
     * Holds a fixed list and is never updated in place; `showList` builds a new adapter for every
     * list it receives.
     */
    private class VideoAdapter(
        private val items: List<DownloadItem>,
        private val onVideoClick: (DownloadItem) -> Unit,
        private val onDeleteClick: (DownloadItem) -> Unit,
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder?>() {
        class VideoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            /**
             * Rows are recycled, so each call sets both the listeners and every visibility, in
             * both branches, to overwrite what an earlier item left behind.
             */
            fun bind(item: DownloadItem, onClick: () -> Unit, onDelete: () -> Unit) {
                itemView.setOnClickListener { onClick() }
                itemView.findViewById<ImageView>(R.id.delete_button)
                    .setOnClickListener { onDelete() }
                val video = item.video

                // The overlay marking a download that can no longer be played is shown only when
                // `isAvailable` is false.
                itemView.findViewById<LinearLayout>(R.id.unavailable).visibility =
                    if (item.isAvailable)
                        View.GONE
                    else
                        View.VISIBLE

                val image = itemView.findViewById<ImageView>(R.id.image)
                image.loadImage(video.imageUrl, R.drawable.image_placeholder)
                itemView.findViewById<TextView>(R.id.title).text = video.title

                val genreView = itemView.findViewById<TextView>(R.id.genre)
                genreView.visibility = if (!video.genre.isNullOrEmpty()) View.VISIBLE else View.GONE
                genreView.text = video.genre

                // A null channel counts as 0. The same `> 0` test makes `openVideo` send the type
                // "catchup" instead of "vod".
                itemView.findViewById<ImageView>(R.id.in_record).visibility =
                    if ((video.channel ?: 0) > 0) View.VISIBLE else View.GONE

                val qualityView = itemView.findViewById<TextView>(R.id.quality)
                // The badge is shown for every quality except SD and UHD
                val showQuality = !video.quality.isNullOrEmpty() &&
                        (video.quality?.uppercase() ?: "") != "SD" &&
                        (video.quality?.uppercase() ?: "") != "UHD"
                // The test above compares upper-cased values, so "sd" and "Uhd" are hidden too.
                // "Full HD" passes the test and is shown as "FHD".
                qualityView.text = video.quality
                    ?.replace(
                        "Full HD",
                        "FHD"
                    )
                qualityView.visibility = if (showQuality) View.VISIBLE else View.GONE

                val imdb = itemView.findViewById<TextView>(R.id.imdb)
                if (video.imdbRating.isNullOrEmpty()) {
                    imdb.visibility = View.GONE
                } else {
                    imdb.visibility = View.VISIBLE
                    imdb.text = "IMDb ${video.imdbRating}"
                }
                itemView.findViewById<TextView>(R.id.age).text = video.age
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view =
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_video_delete_grid, parent, false)
            return VideoViewHolder(view)
        }

        override fun getItemCount(): Int {
            return items.size
        }

        /**
         * The cast holds because `onCreateViewHolder` returns only `VideoViewHolder`. The adapter
         * is declared with the base holder type.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = items[position]
            (holder as VideoViewHolder).bind(item, {
                onVideoClick(item)
            }, {
                onDeleteClick(item)
            })
        }
    }

    private val viewModel: DownloadedVideoViewModel by viewModels()
    private lateinit var binding: ActivityDownloadedBinding
    /**
     * Kept so that `showList` can rebuild the menu when data arrives after `onCreateOptionsMenu`
     * has already run.
     */
    private var optionsMenu: Menu? = null
    /**
     * Set by `openVideo` and reset in `onResume`, so only a return from the player triggers a
     * reload.
     */
    private var returnedFromVideo = false
    /**
     * Read by `onCreateOptionsMenu` in case the menu is created after the first list is shown.
     */
    private var hasItems = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityDownloadedBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setTitle(R.string.download_downloaded)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setBackgroundDrawable(ColorDrawable(ResourcesCompat.getColor(resources,
            R.color.colorPrimaryDark,
            theme)))

        setupGridLayout()

        // The observer is tied to this activity's lifecycle. A Loading state with `isLoading`
        // false also hides the loader.
        viewModel.items
            .observe(this) {
                when (it) {
                    is Resource.Success -> {
                        binding.loader.setLoadingVisible(false)
                        // Adult videos are left out when the view model hides them
                        showList(it.data.filter { video ->
                            !(video.video.adult && viewModel.isAdultHidden())
                        })
                    }

                    is Resource.Loading -> {
                        binding.loader.setLoadingVisible(it.isLoading)
                    }

                    is Resource.Error -> {
                    }
                }
            }
        // Called after the observer is registered, so the activity also receives the first result
        // of the load.
        viewModel.load()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        optionsMenu = menu
        // The clear action is offered only when the last shown list was not empty.
        if (hasItems) {
            menuInflater.inflate(R.menu.menu_downloaded, menu)
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }

            R.id.clear_item -> {
                showClearDialog()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()
        // Reload the list after coming back from the player
        if (returnedFromVideo) {
            returnedFromVideo = false
            // Playback may change what is available, so the list is fetched again rather than
            // reusing the old adapter.
            viewModel.load()
        }
    }

    private fun showClearDialog() {
        // Asks for confirmation, then removes every download and empties the view model's list.
        // The observer then shows the empty text and removes the menu.
        MaterialDialog
            .Builder(this)
            .title(R.string.download_clear_message)
            .content(R.string.download_clear_hint)
            .positiveText(R.string.button_yes)
            .negativeText(R.string.button_cancel)
            .onPositive { _, _ ->
                DownloadsManager.getInstance(this).deleteAll(this)
                viewModel.clear()
            }
            .show()
    }

    private fun showList(list: List<DownloadItem>) {
        // Filtered-out adult items do not count, so a list that holds only hidden items behaves as
        // empty.
        hasItems = list.isNotEmpty()
        binding.recycler.adapter = VideoAdapter(list, {
            if (it.isAvailable)
                playWithPinCheck(it.video)
            else
                showUnavailableDialog(it)
        }, {
            showDeleteDialog(it)
        })
        if (list.isNotEmpty()) {
            Logger.log("list isNotEmpty: menu != null ${optionsMenu != null}")
            // The menu is cleared before inflating, so repeated Success states do not add the
            // clear item twice.
            optionsMenu?.clear()
            optionsMenu?.let { menu -> menuInflater.inflate(R.menu.menu_downloaded, menu) }

            binding.emptyText.hide()
        } else {
            Logger.log("list is Empty")
            // With nothing left to clear, the menu is emptied and the empty-state text is shown.
            optionsMenu?.clear()
            binding.emptyText.show()
        }
    }

    private fun showDeleteDialog(it: DownloadItem) {
        MaterialDialog
            .Builder(this)
            .title(R.string.download_delete_question)
            .content(R.string.download_delete_hint)
            .positiveText(R.string.delete)
            .negativeText(R.string.button_cancel)
            .onPositive { _, _ ->
                DownloadsManager.getInstance(this).delete(this, it.id)
                viewModel.delete(it)
            }
            .show()
    }

    private fun playWithPinCheck(video: Video) {
        val sp = PreferenceManager.getDefaultSharedPreferences(this)
        // When no PIN is stored, "0000" is used, so adult videos still ask for a PIN. Only a
        // stored empty string skips the check.
        val pin = sp.getString("pinCode", "0000") ?: "0000"

        val runnable = Runnable {
            openVideo(video)
        }

        Logger.log("pin set ${pin.isNotEmpty()}, adult ${video.adult}")
        // For example, with the default "0000" and an adult video, the dialog opens and playback
        // starts from its callback. A non-adult video plays at once.
        if (pin.isNotEmpty() && video.adult) {
            PinDialog(this, pin) {
                runnable.run()
            }.show()
        } else {
            runnable.run()
        }
    }

    private fun openVideo(video: Video) {
        val intent = Intent(this, VideoActivity::class.java)
        intent.putExtra("video_id", video.id)
        intent.putExtra("video_title", video.title)
        // A positive channel marks a recording of a channel broadcast. A null or 0 channel opens
        // the video as a regular VOD title.
        val type = if ((video.channel ?: 0) > 0) "catchup" else "vod"
        intent.putExtra("type", type)
        intent.putExtra("opened_from", "Downloaded")
        startActivity(intent)
        // Set after launching, so the next `onResume`, on return from the player, reloads the
        // list.
        returnedFromVideo = true
    }

    /**
     * Deleting from here opens the normal delete dialog, so the user confirms a second time.
     */
    private fun showUnavailableDialog(it: DownloadItem) {
        MaterialDialog
            .Builder(this)
            .title(R.string.download_unavailable)
            .content(R.string.download_unavailable_hint)
            .positiveText(R.string.delete)
            .negativeText(R.string.cancel_button)
            .onPositive { _, _ ->
                showDeleteDialog(it)
            }
            .show()
    }

    private fun setupGridLayout() {
        val displayMetrics = resources.displayMetrics
        val screenWidth = displayMetrics.widthPixels
        val columnWidth = resources.getDimension(R.dimen.collection_max_item_width).toInt()

        // Integer division drops the remainder. For example, 1080 px over a 300 px column gives 3
        // columns.
        val numberOfColumns = screenWidth / columnWidth

        binding.recycler.layoutManager =
            GridLayoutManager(
                this,
                numberOfColumns
            )
    }
}
