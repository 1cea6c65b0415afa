/*
 * Shows one video's detail page and lets the user play it, its trailer or an episode, and move on
 * to related videos. loadVideo fetches the video in a lifecycle coroutine and stores it in
 * `video`, and updateUi then fills the header, ratings, seasons, people, recommendations and
 * screenshots from it. The player and a person's video list open as child fragments in
 * video_fragment_container, over the page. Each jump from this video to another pushes a NavEntry
 * onto backStack, and the back callback pops the last entry to restore the earlier page, player or
 * person list. A broadcast receiver, registered in onViewCreated and unregistered in
 * onDestroyView, reloads the current video when the user, plans or configuration change.
 */
package vod.player

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.children
import androidx.core.view.drawToBitmap
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.android.material.tabs.TabLayoutMediator
import com.utg.prostotv.mobile.R
import kotlinx.coroutines.launch
import app.media.dpToPx
import app.media.fadeIn
import app.media.fadeOut
import app.media.getActionBarHeight
import app.media.hide
import app.media.isVisible
import app.media.loadCircleImage
import app.media.loadImage
import app.media.requireBaseActivity
import app.media.requireVideoActivity
import app.media.setToolbarBackButton
import app.media.show
import logging.Logger
import app.notification.dialog.ConfirmDialog
import app.notification.dialog.PinDialog
import app.ui.binding.VideoDetailBinding
import vod.provider.ChannelManager
import vod.provider.UserSession
import vod.provider.VodProvider
import vod.PersonFragment
import ua.lormelor.common.models.vod.Episode
import ua.lormelor.common.models.vod.People
import ua.lormelor.common.models.vod.SeriesSeason
import ua.lormelor.common.models.vod.Video
import ua.lormelor.lormelor.GridLayoutManager
import ua.lormelor.lormelor.adapters.VideoSearchAdapter
import ua.lormelor.lormelor.grid.RowLayoutManager

/**
 * Fragment responsible for showing detailed information about selected video.
 */
class VideoDetailFragment : Fragment() {

    /**
     * Pairs a person with the role label shown above them; type is null for every person after the
     * first in a run of the same role, so each role is labelled once.
     */
    data class PersonItem(val type: String?, val person: People)

    /**
     * Set in onCreateView and cleared in onDestroyView, so `binding` throws if it is read outside
     * the view's lifetime, for example by a coroutine that finishes after the view is gone.
     */
    private var _binding: VideoDetailBinding? = null
    private val binding: VideoDetailBinding
        get() = _binding!!
    /**
     * The video shown on the page, or null until the first successful load. Every UI, vote,
     * favourite and playback method reads it, and a failed load leaves the previous value in
     * place.
     */
    private var video: Video? = null
    private var playerFragment: VideoPlayerFragment? = null
    /**
     * onResume calls play only when this is positive; it starts at 0, so in that case resuming
     * does not start playback.
     */
    private var savedVideoId: Long = 0
    /**
     * Created in onCreate in the disabled state and switched on whenever there is a player, person
     * list or history entry that back should undo.
     */
    private var backPressCallback: OnBackPressedCallback? = null
    /**
     * History of the pages left behind, used last-in first-out: back restores the last entry. When
     * the container is hidden and this is empty, back finishes the activity.
     */
    private val backStack: MutableList<NavEntry> = mutableListOf()

    /**
     * Read from the "opened_from" intent extra; buildRecommendationsInfo prefixes it to the
     * navigation trail.
     */
    private var openedFrom = ""

    /**
     * Non-adult videos run the action at once. An adult video asks for the stored PIN when one is
     * set, otherwise asks for confirmation if the user has confirmed being 18; if neither holds,
     * nothing is shown and the action never runs.
     */
    private fun checkAdultAndRun(video: Video, action: () -> Unit) {
        if (video.adult) {
            val pinCode = requireBaseActivity().getPinCode()
            if (pinCode.isNotEmpty()) {
                PinDialog(requireContext(), pinCode) { action() }.show()
            } else if (requireBaseActivity().isEighteenConfirmed()) {
                ConfirmDialog(requireContext()) { action() }.show()
            }
        } else {
            action.invoke()
        }
    }

    /**
     * Supplies one page per season to seasonsViewPager, and each page holds a horizontal row of
     * that season's episodes. A tapped episode goes to interaction.
     */
    private class SeasonAdapter(
        private val list: List<SeriesSeason>,
        private val interaction: (Episode) -> Unit
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            val view = inflater.inflate(R.layout.item_season, parent, false)
            return SeasonViewHolder(view, interaction)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = list[position]
            (holder as SeasonViewHolder).bind(item)
        }

        override fun getItemCount(): Int {
            return list.size
        }

        private class SeasonViewHolder(itemView: View, private val interaction: (Episode) -> Unit) :
            RecyclerView.ViewHolder(itemView) {
            /**
             * Builds a fresh layout manager and episode adapter on every bind; a season with a
             * null episode list gets an empty row.
             */
            fun bind(season: SeriesSeason) {
                val episodes = itemView.findViewById<RecyclerView>(R.id.episodes)
                episodes.layoutManager = RowLayoutManager(itemView.context)
                episodes.adapter = EpisodeAdapter(season.videos?.list ?: emptyList(), interaction)
            }
        }

        /**
         * Fills a season's row, one item per episode, and hands the tapped episode to interaction.
         */
        private class EpisodeAdapter(
            private val list: List<Episode>,
            private val interaction: (Episode) -> Unit
        ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                val inflater = LayoutInflater.from(parent.context)
                val view = inflater.inflate(R.layout.item_episode, parent, false)
                return EpisodeViewHolder(view, interaction)
            }

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val item = list[position]
                (holder as EpisodeViewHolder).bind(item)
            }

            override fun getItemCount(): Int {
                return list.size
            }

            private class EpisodeViewHolder(itemView: View, private val interaction: (Episode) -> Unit) :
                RecyclerView.ViewHolder(itemView) {
                fun bind(episode: Episode) {
                    // The listener is reset on each bind, so a recycled view always reports the
                    // episode it now shows.
                    itemView.setOnClickListener { interaction.invoke(episode) }

                    val image = itemView.findViewById<ImageView>(R.id.image)
                    // The episode placeholder is shown while loading, on failure and for a null
                    // model.
                    Glide.with(itemView.context)
                        .load(episode.image.small ?: "")
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.episode_placeholder)
                        .error(R.drawable.episode_placeholder)
                        .fallback(R.drawable.episode_placeholder)
                        .into(image)

                    val title = itemView.findViewById<TextView>(R.id.title)
                    title.text = episode.title
                }
            }
        }
    }

    /**
     * Fills the horizontal cast list from PersonItem entries and passes the tapped person to
     * onPersonClick.
     */
    private class PersonAdapter(
        private val list: List<PersonItem>,
        private val onPersonClick: (People) -> Unit
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            val view = inflater.inflate(R.layout.item_person, parent, false)
            return PersonViewHolder(view, onPersonClick)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = list[position]
            (holder as PersonViewHolder).bind(item)
        }

        override fun getItemCount(): Int {
            return list.size
        }
    }

    /**
     * Public with a readable typeView so PersonOverlayDecoration can find the role labels among
     * the list's children.
     */
    class PersonViewHolder(itemView: View, private val onPersonClick: (People) -> Unit) :
        RecyclerView.ViewHolder(itemView) {
        /**
         * Points at the role label only while the bound item has one; the overlay decoration
         * treats a null value as "no label here".
         */
        var typeView: TextView? = null
            private set

        fun bind(item: PersonItem) {
            // With a label, the view is looked up and filled. Without one, any label view kept
            // from an earlier bind is blanked and dropped, so a recycled holder neither shows the
            // old role nor gets copied into the overlay.
            if (item.type != null) {
                typeView = itemView.findViewById(R.id.type)
                typeView?.text = item.type
            } else {
                typeView?.text = ""
                typeView = null
            }
            // Set on every bind so the click always reports the person currently shown.
            itemView.setOnClickListener { onPersonClick.invoke(item.person) }

            itemView.findViewById<TextView>(R.id.name).text = item.person.name
            val imageView = itemView.findViewById<ImageView>(R.id.image)
            imageView.loadCircleImage(item.person.photo.small ?: "")
        }
    }

    /**
     * Keeps a role label pinned at the left edge of the cast list while its group scrolls. It
     * draws a bitmap of the first visible holder's label over the list, and the next label pushes
     * it left as it arrives.
     */
    private class PersonOverlayDecoration : RecyclerView.ItemDecoration() {
        /**
         * Snapshot of the label being pinned. It stays across frames and is replaced only when a
         * new leftmost label reaches or passes the left edge.
         */
        private var overlayBitmap: Bitmap? = null
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

        /**
         * Vertical position of the item whose label was captured; the overlay is drawn at this y.
         */
        private var overlayY = 0f
        /**
         * Gap kept between the outgoing overlay and the incoming label while one pushes the other.
         */
        private var spacing = dpToPx(8)

        override fun onDrawOver(canvas: Canvas, recyclerView: RecyclerView, state: RecyclerView.State) {
            // A lazy sequence of the person holders among the current children, in child order.
            // Each use below walks it again.
            val holders = recyclerView.children
                .map { recyclerView.findContainingViewHolder(it) }
                .filter { it is PersonViewHolder }

            // reset alpha value
            holders.forEach { (it as PersonViewHolder).typeView?.alpha = 1.0f }

            // The first person holder in child order, which may be partly scrolled off the left
            // edge.
            val firstVisible = holders.firstOrNull() as PersonViewHolder?

            val secondVisible = holders
                .firstOrNull { (it?.itemView?.x ?: 0f) >= 0f } as PersonViewHolder?

            val firstVisibleBitmap = firstVisible?.typeView?.drawToBitmap()

            // Converts the label position to list coordinates by adding the item's x to the
            // label's x inside the item. Example: an item at −40 with its label at 8 gives −32.
            val firstX = (firstVisible?.itemView?.x ?: 0f) + (firstVisible?.typeView?.x ?: 0f)
            val secondX = (secondVisible?.itemView?.x ?: 0f) + (secondVisible?.typeView?.x ?: 0f)

            // Takes a new snapshot when none exists yet, or when the first label has reached the
            // left edge, and only if that holder has a label. While a run of unlabelled people
            // scrolls by, the last role label therefore stays pinned.
            if ((overlayBitmap == null || firstX <= 0f) && firstVisibleBitmap != null) {
                overlayBitmap = firstVisibleBitmap
                overlayY = firstVisible?.itemView?.y ?: 0f
            }

            // push the overlay label left when the next label reaches it
            val overlayWidth = (overlayBitmap?.width ?: 0).toFloat()
            // The overlay sits at 0 unless the next label has come within its width, and then it
            // slides left. Example: overlay width 100, spacing 24 px, secondX 60 gives x = 60 −
            // 100 − 24 = −64. A secondX of 0 or less, or above 100, gives 0.
            val x = if (secondX > overlayWidth || secondX <= 0f) {
                0f
            } else {
                secondX - overlayWidth - spacing
            }
            // Hides the real label once it reaches the left edge, so only the pinned copy shows
            // and the two are not drawn on top of each other.
            if (firstX <= 0f) {
                firstVisible?.typeView?.alpha = 0.0f
            } else {
                firstVisible?.typeView?.alpha = 1.0f
            }
            overlayBitmap?.let {
                canvas.drawBitmap(it, x, overlayY, paint)
            }
        }
    }

    /**
     * Horizontal list of screenshots, one image per URL string.
     */
    private class ScreenshotAdapter(private val list: List<String>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            val view = inflater.inflate(R.layout.item_screenshots, parent, false)
            return ScreenshotViewHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = list[position]
            (holder as ScreenshotViewHolder).bind(item)
        }

        override fun getItemCount(): Int {
            return list.size
        }

        private class ScreenshotViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            @SuppressLint("ClickableViewAccessibility")
            fun bind(screenshot: String) {
                val image = itemView.findViewById<ImageView>(R.id.screenshot)
                image.loadImage(screenshot)
            }
        }
    }

    /**
     * What back restores: a detail page, the player with its video, trailer flag, episode and
     * position, or a person's list together with the video it was opened from.
     */
    private sealed class NavEntry {
        data class Detail(val video: Video) : NavEntry()
        data class Playback(
            val video: Video,
            val isTrailer: Boolean,
            val episode: Episode?,
            val position: Long
        ) : NavEntry()

        data class Person(val people: People, val video: Video) : NavEntry()
    }

    /**
     * Reloads the current video with refresh false when one of the four listed broadcasts arrives;
     * other actions, a null intent, or no loaded video do nothing.
     */
    private val eventReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            Logger.log("onReceiver " + intent?.action)
            if (intent != null && (intent.action == "li.prostotv.Broadcast.UserChanged" || intent.action == "li.prostotv.Broadcast.PlansUpdated" || intent.action == "li.prostotv.Broadcast.UserUpdated" || intent.action == "li.prostotv.Broadcast.VodConfigUpdated")) {
                video?.let {
                    loadVideo(it.id, it.title, it.mType, false)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered with the activity's dispatcher without a lifecycle owner and starts disabled,
        // so back behaves as the default until some method enables it.
        backPressCallback = object : OnBackPressedCallback(false) {
            override fun handleOnBackPressed() {
                Logger.log("handleOnBackPressed")
                // The container holds the player or a person list, and back closes it first. The
                // callback stays enabled only while history remains, so the next back can pop it.
                if (binding.videoFragmentContainer.isVisible) {
                    closeVideoPlayer()
                    isEnabled = backStack.isNotEmpty()
                    binding.toolbar.show()
                } else {
                    // Pops the last history entry; with nothing left, the activity is finished.
                    backStack.removeLastOrNull().let { entry ->
                        if (entry == null) {
                            requireActivity().finish()
                        } else {
                            if (entry is NavEntry.Detail) {
                                // A Detail entry reloads the earlier page, bypassing the cache.
                                loadVideo(entry.video.id, entry.video.title, entry.video.mType, true)
                                isEnabled = backStack.isNotEmpty()
                                binding.toolbar.show()
                            } else if (entry is NavEntry.Playback) {
                                // A Playback entry reopens the player at the saved position; false
                                // only shows the container without a fade. The page is then
                                // reloaded behind it.
                                startPlayer(entry.video, entry.isTrailer, entry.episode, entry.position, false)
                                loadVideo(entry.video.id, entry.video.title, entry.video.mType, true)
                            } else if (entry is NavEntry.Person) {
                                // A Person entry reloads the page the list was opened from, then
                                // reopens the list without a fade.
                                loadVideo(entry.video.id, entry.video.title, entry.video.mType, true)
                                openPersonVideos(entry.people, false)
                            }
                        }
                    }
                }
            }
        }
        requireActivity().onBackPressedDispatcher.addCallback(backPressCallback!!)
        backPressCallback?.isEnabled = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The layout is inflated without a parent; the fragment manager attaches the returned
        // root.
        _binding = VideoDetailBinding.inflate(inflater)

        setToolbarBackButton(binding.toolbar)

        return binding.rootView
    }

    /**
     * Undoes what onViewCreated and startPlayer set up (receiver, back handling, player mode)
     * before the binding is dropped, because these calls still run while the view exists.
     */
    override fun onDestroyView() {
        unregisterEventReceiver()
        backPressCallback?.isEnabled = false

        requireVideoActivity().resetPlayerMode()

        super.onDestroyView()
        _binding = null
    }

    /**
     * Removes the same listener instance that onResume adds, so additions and removals stay paired
     * across pause and resume.
     */
    override fun onPause() {
        super.onPause()

        binding.scrollView.viewTreeObserver.removeOnScrollChangedListener(scrollListener)
    }

    /**
     * Fades the toolbar title in over scroll positions 300 to 600 px. Example: scrollY 450 gives
     * alpha (450 − 300) / 300 = 0.5. The toolbar background stops at 0.8, and the scroll-to-top
     * button appears only past 1000 dp.
     */
    private fun onScrollChanged() {
        val scrollY = binding.scrollView.scrollY

        var alpha = 0f
        if (scrollY in 300..600) {
            alpha = (scrollY - 300).toFloat() / 300
        } else if (scrollY > 600) {
            alpha = 1f
        }
        binding.toolbarText.alpha = alpha
        binding.toolbarBg.alpha = if (alpha > 0.8f) 0.8f else alpha
        binding.buttonUp.visibility = if (scrollY > dpToPx(1000)) View.VISIBLE else View.GONE
    }

    /**
     * Listens for the same four actions that eventReceiver checks; it is registered on the
     * activity.
     */
    private fun registerEventReceiver() {
        Logger.log("registerEventReceiver")
        val filter = IntentFilter().apply {
            addAction("li.prostotv.Broadcast.UserChanged")
            addAction("li.prostotv.Broadcast.UserUpdated")
            addAction("li.prostotv.Broadcast.PlansUpdated")
            addAction("li.prostotv.Broadcast.VodConfigUpdated")
        }
        requireActivity().registerReceiver(eventReceiver, filter)
    }

    /**
     * Kept as one instance so onPause can remove exactly the listener onResume added.
     */
    private val scrollListener = ViewTreeObserver.OnScrollChangedListener {
        onScrollChanged()
    }

    /**
     * unregisterReceiver throws when the receiver is not registered, so the failure is caught and
     * printed rather than crashing onDestroyView.
     */
    private fun unregisterEventReceiver() {
        Logger.log("unregisterReceiver")
        try {
            requireActivity().unregisterReceiver(eventReceiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onResume() {
        super.onResume()

        binding.scrollView.viewTreeObserver.addOnScrollChangedListener(scrollListener)

        if (savedVideoId > 0) {
            play()
        }
    }

    private fun setupListeners() {
        binding.buttonUp.setOnClickListener {
            scrollToTop()
        }
    }

    private fun scrollToTop() {
        binding.scrollView.smoothScrollTo(0, 0)
    }

    /**
     * The id, type (default "vod") and title come from the activity's intent. The load bypasses
     * the cache when the fragment is being restored or already holds a video from an earlier view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        var videoId = requireActivity().intent.getLongExtra("video_id", 0)
        if (videoId == 0L) {
            videoId = activity?.intent?.getLongExtra("video_id", 0) ?: 0
        }
        val type = activity?.intent?.getStringExtra("type") ?: "vod"
        val title = activity?.intent?.getStringExtra("video_title") ?: ""

        openedFrom = activity?.intent?.getStringExtra("opened_from") ?: ""
        Logger.log("videoId $videoId, type $type, from ${buildRecommendationsInfo()}")
        loadVideo(videoId, title, type, savedInstanceState != null || video != null)

        // Insets are applied on every dispatch, so toolbar, logo and scroll padding follow
        // system-bar changes.
        ViewCompat.setOnApplyWindowInsetsListener(view) { view, windowInsets ->
            applyWindowInsets(view, windowInsets)
        }

        registerEventReceiver()

        setupListeners()
    }

    /**
     * Builds a trail for logging and for the player. Example: openedFrom "search" with one Detail
     * entry for video 5 "A" gives "search, Recommendations: [5 A]"; with empty history it is just
     * openedFrom.
     */
    private fun buildRecommendationsInfo(): String {
        if (backStack.isNotEmpty()) {
            val buf = backStack.map { it ->
                when(it) {
                    is NavEntry.Detail -> it.video
                    is NavEntry.Person -> it.video
                    is NavEntry.Playback -> it.video
                }
            }.map { "${it.id} ${it.title}" }

            return "${openedFrom}, Recommendations: $buf"
        } else return openedFrom
    }

    /**
     * Requires a signed-in user and updates the counts on screen before any server reply. When not
     * already liked: a dislike is removed (clamped at 0), the like count rises, vote becomes 1,
     * and VodProvider.voteUp plus LikeAction run. Example: like 10, dislike 3, vote −1 becomes 11,
     * 2, 1. When already liked: vote returns to 0, the like count drops by one, and
     * VodProvider.voteDown is called.
     */
    private fun toggleLike() {
        if (UserSession.getUser() == null) {
            Toast.makeText(requireContext(), R.string.must_logged_in, Toast.LENGTH_LONG).show()
            return
        }

        video?.let { video ->
            val like = video.vote != 1
            if (like) {
                binding.icLike.setImageResource(R.drawable.ic_thumb_up)
                binding.icDislike.setImageResource(R.drawable.ic_thumb_down_outline)

                if (video.vote == -1) {
                    val dislike = (video.dislike ?: 0) - 1
                    video.dislike = if (dislike < 0) 0L else dislike
                    binding.dislikeCnt.text = video.dislike.toString()
                }
                video.like = (video.like ?: 0) + 1
                binding.likeCnt.text = video.like.toString()
                video.vote = 1
                VodProvider.voteUp(video.id, video.mType)
                lifecycleScope.launch {
                    LikeAction(video, this@VideoDetailFragment)()
                }
            } else {
                video.vote = 0
                video.like = (video.like ?: 0) - 1
                binding.likeCnt.text = video.like.toString()
                binding.icLike.setImageResource(R.drawable.ic_thumb_up_outline)
                VodProvider.voteDown(video.id, video.mType)
            }
        }
    }

    /**
     * Mirror image of toggleLike: disliking clears an existing like (clamped at 0), raises the
     * dislike count and sets vote to −1; a second tap returns vote to 0 and lowers the dislike
     * count. It does not call LikeAction.
     */
    private fun toggleDislike() {
        if (UserSession.getUser() == null) {
            Toast.makeText(requireContext(), R.string.must_logged_in, Toast.LENGTH_LONG).show()
            return
        }

        video?.let {
            val likD = it.vote != -1
            if (likD) {
                binding.icLike.setImageResource(R.drawable.ic_thumb_up_outline)
                binding.icDislike.setImageResource(R.drawable.ic_thumb_down)

                if (it.vote == 1) {
                    val like = (it.like ?: 0) - 1
                    it.like = if (like < 0) 0L else like
                    binding.likeCnt.text = it.like.toString()
                }
                it.dislike = (it.dislike ?: 0) + 1
                binding.dislikeCnt.text = it.dislike.toString()
                it.vote = -1
                VodProvider.voteDown(it.id, it.mType)
            } else {
                it.vote = 0
                it.dislike = (it.dislike ?: 0) - 1
                binding.dislikeCnt.text = it.dislike.toString()
                binding.icDislike.setImageResource(R.drawable.ic_thumb_down_outline)
                VodProvider.voteUp(it.id, it.mType)
            }
        }
    }

    /**
     * Runs asynchronously, so overlapping calls each overwrite `video` when they finish and the
     * last to finish wins. refresh is passed straight to VodProvider.getVideo. The loading
     * indicator is hidden whether the load succeeds or fails.
     */
    private fun loadVideo(id: Long, title: String, type: String, refresh: Boolean) {
        lifecycleScope.launch {
            val video = VodProvider.getVideo(id, type, refresh)

            if (video != null) {
                this@VideoDetailFragment.video = video
                // Resume data is fetched only for an available "vod" video marked shouldContinue,
                // and tId must then be non-null or `!!` throws. A found resume sets
                // continueEpisode, which startPlayer prefers, and clears watchedEpisode.
                if (video.available == true && video.mType == "vod") {
                    binding.continueText.visibility = View.GONE
                    if (video.shouldContinue == true) {
                        val resumeResult = VodProvider.getVodResumeInfo(video.tId!!)
                        if (resumeResult != null) {
                            video.continueEpisode = resumeResult.left
                            if (video.continueEpisode != null) {
                                binding.continueText.visibility = View.VISIBLE
                            }

                            video.watchedEpisode = null
                        }
                    }
                }
                updateUi()
            } else {
                // On failure the previous video and page stay as they were.
                Toast.makeText(requireContext(), R.string.error_loading_video_info, Toast.LENGTH_LONG).show()
            }
            showLoading(false)
        }
    }

    private fun showLoading(show: Boolean) {
        if (show) {
            binding.loading.fadeIn()
        } else {
            binding.loading.fadeOut()
        }
    }

    /**
     * Moves the toolbar below the status bar, makes its background cover the action bar plus that
     * inset, places the logo 12 dp below the inset, and pads the scroll content above the bottom
     * bar. The insets are returned unchanged, so child views still receive them.
     */
    private fun applyWindowInsets(view: View, windowInsets: WindowInsetsCompat): WindowInsetsCompat {
        val insets: Insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())

        binding.toolbar.updateLayoutParams<ViewGroup.MarginLayoutParams> {
            topMargin = insets.top
        }
        binding.toolbarBg.updateLayoutParams<ViewGroup.MarginLayoutParams> {
            height = this@VideoDetailFragment.getActionBarHeight() + insets.top
        }
        binding.contentLogo.updateLayoutParams<ViewGroup.MarginLayoutParams> {
            topMargin = insets.top + dpToPx(12)
        }
        binding.scrollView.setPadding(0, 0, 0, insets.bottom)

        return windowInsets
    }

    /**
     * Replaces the container's content with a PersonFragment for this person. reset true fades the
     * container in for a new visit; false only shows it, which back uses when restoring.
     */
    private fun openPersonVideos(people: People, reset: Boolean = true) {
        val detailsFragment = PersonFragment()
        detailsFragment.arguments = Bundle().apply {
            putLong("person_id", people.id)
        }

        // Picking a video in the list first passes the adult check. It then records the person and
        // current video, so back returns to this list, closes the container and loads the chosen
        // video.
        detailsFragment.setVideoCallback { video ->
            checkAdultAndRun(video) {
                this@VideoDetailFragment.video?.let { current ->
                    backStack.add(NavEntry.Person(people, current))
                }
                closeVideoPlayer()
                loadVideo(video.id, video.title, video.mType, false)
            }
        }

        val tr = childFragmentManager.beginTransaction()
        tr.replace(R.id.video_fragment_container, detailsFragment)
        tr.commit()

        if (reset) {
            binding.videoFragmentContainer.fadeIn()
        } else {
            binding.videoFragmentContainer.show()
        }

        // Enabled so back closes the list instead of leaving the page.
        backPressCallback?.isEnabled = true
    }

    /**
     * For "vod" videos, VodProvider.watch decides: a null result does nothing, and a delivery
     * method other than "hls" only shows a toast. Other types play when available is true or null;
     * otherwise a TVOD video with purchase data shows a toast, and anything else opens login.
     */
    private fun play() {
        video?.let { video ->
            Logger.log("play ${video.shouldContinue} ${video.watched}")
            if (video.mType == "vod") {
                lifecycleScope.launch {
                    VodProvider.watch(video)?.let {
                        if (it.method != null && !it.method.equals("hls")) {
                            Toast.makeText(requireContext(), "playing via ${it.method} not supported yet", Toast.LENGTH_LONG).show()
                            return@launch
                        }
                        startPlayer(video, false, video.watchedEpisode, 0)
                    }
                }
            } else {
                if (video.available == true || video.available == null) {
                    startPlayer(video, false, null, 0)
                } else {
                    if (video.available == false && video.vod?.uppercase() == "tvod".uppercase() && video.purcahse != null) {
                        Toast.makeText(requireContext(), "not implemented yet", Toast.LENGTH_SHORT).show()
                    } else {
                        requireBaseActivity().openLogin()
                    }
                }
            }
        }
    }

    /**
     * Applies the same availability rule as play for non-vod videos, but with no adult check and
     * no watch call.
     */
    private fun playEpisode(episode: Episode) {
        video?.let { video ->
            if (video.available == true || video.available == null) {
                startPlayer(video, false, episode, 0)
            } else {
                requireBaseActivity().openLogin()
            }
        }
    }

    /**
     * Opens VideoPlayerFragment in the container and switches the activity into player mode.
     * isNewEntry only chooses fade-in versus instant show; history is never pushed here.
     */
    private fun startPlayer(video: Video, isTrailer: Boolean, episode: Episode?, position: Long, isNewEntry: Boolean = true) {
        Logger.log("playVideo, watched ${video.watched}")
        val bundle = Bundle()
        bundle.putLong("last_position", position)
        // With no explicit episode, a video with seasons plays continueEpisode if set, otherwise
        // the first episode of the first season. Example: two seasons and no resume gives season
        // 1, episode 1. Without seasons it is null.
        val episode = episode
            ?: if (video.seasons?.size ?: 0 > 0) {
                if (video.continueEpisode != null) video.continueEpisode else video.seasons?.firstOrNull()?.videos?.list?.firstOrNull()
            } else null

        playerFragment = VideoPlayerFragment(video, isTrailer, episode, buildRecommendationsInfo())

        playerFragment?.let {
            it.arguments = bundle
            it.playbackListener = (object : VideoPlayerFragment.PlaybackListener {
                // A recommendation chosen in the player records the current video and the player's
                // position as a Playback entry. The entry always has trailer false and no episode.
                // The new video is then loaded and played in place.
                override fun onRecommendedSelected(video: Video, position: Long) {
                    checkAdultAndRun(video) {
                        this@VideoDetailFragment.video?.let { current ->
                            backStack.add(NavEntry.Playback(current, false, null, position))
                        }
                        loadVideo(video.id, video.title, video.mType, true)
                        startPlayer(video, false, null, 0, false)
                    }
                }

                // Keeps the page's bookmark icon and the video's flag in line with favourite
                // changes made in the player.
                override fun onFavoriteChanged(favorite: Boolean) {
                    this@VideoDetailFragment.video?.isFavorite = favorite
                    binding.icFavorites.setImageResource(if (favorite) R.drawable.ic_bookmark else R.drawable.ic_bookmark_border)
                }

                override fun onClose() {
                    closeVideoPlayer()
                    binding.toolbar.show()
                }
            })
            val tr = childFragmentManager.beginTransaction()
            tr.replace(R.id.video_fragment_container, it)
            tr.commit()
        }

        if (isNewEntry) {
            binding.videoFragmentContainer.fadeIn()
        } else {
            binding.videoFragmentContainer.show()
        }

        // Enabled so back closes the player before anything else.
        backPressCallback?.isEnabled = true

        binding.toolbar.hide()

        requireVideoActivity().setPlayerMode(true)
    }

    /**
     * Releases any player, hides the container and leaves player mode. Each pass over the child
     * fragments commits a removal of the first child fragment, whatever its type.
     */
    private fun closeVideoPlayer() {
        for (f in childFragmentManager.fragments) {
            Logger.log("closeVideo: fragment $f")
            if (f is VideoPlayerFragment) {
                Logger.log("sendedPosition ${f.watched}")
                val sendedPosition = f.watched
                // Releasing sends the last position first. Details are then reloaded past the cache
                // when any seconds were watched, or when a non-trailer video has a duration, so
                // watched state and resume data shown on the page are current.
                f.releasePlayer()
                // loadVideo is asynchronous, so updateUi here redraws with the current `video`,
                // and the reload redraws again when it completes.
                if (sendedPosition > 0 || (video?.duration != null && !f.isTrailer)) {
                    loadVideo(video!!.id, video!!.title, video!!.mType, true)
                    Logger.log("closeVideo, watched ${video?.watched}")
                    updateUi()
                }
            }
            val tr = childFragmentManager.beginTransaction()
            tr.remove(childFragmentManager.fragments[0])
            tr.commit()
        }

        // playerFragment is cleared after the container starts fading out, so later calls see no
        // active player.
        binding.videoFragmentContainer.fadeOut()

        playerFragment = null

        requireVideoActivity().setPlayerMode(false)
    }

    /**
     * A positive channel id shows that channel's logo at 48 dp, or hides the logo if the channel
     * is unknown. The two listed source names get a bundled 96 dp logo with adjustViewBounds on.
     * Anything else hides the logo.
     */
    private fun updateChannelLogo() {
        video?.let { video ->
            if (video.channel ?: 0 > 0) {
                binding.contentLogo.updateLayoutParams<ViewGroup.LayoutParams> {
                    width = dpToPx(48)
                }
                binding.contentLogo.adjustViewBounds = false

                val channel = ChannelManager.getChannelById(video.channel!!)
                channel?.let {
                    Glide.with(this)
                        .load(it.image)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.ic_tv_placeholder_night)
                        .error(R.drawable.ic_tv_placeholder_night)
                        .fallback(R.drawable.ic_tv_placeholder_night)
                        .into(binding.contentLogo)
                    
                    binding.contentLogo.fadeIn()
                } ?: run {
                    binding.contentLogo.hide()
                }
            } else if (video.source == "megogo" || video.source == "viasat") {
                binding.contentLogo.updateLayoutParams<ViewGroup.LayoutParams> {
                    width = dpToPx(96)
                }
                binding.contentLogo.setImageResource(
                    if (video.source == "megogo")
                            R.drawable.logo_megogo_white
                        else R.drawable.logo_vip_play)
                binding.contentLogo.adjustViewBounds = true

                binding.contentLogo.show()
            } else {
                binding.contentLogo.hide()
            }
        }
    }

    /**
     * Rebuilds the season pages and attaches a new TabLayoutMediator, which titles each tab from
     * the season at the same index.
     */
    private fun setupSeasons() {
        video?.let { video ->
            video.seasons?.let { seasons ->
                binding.seasonsViewPager.adapter = SeasonAdapter(seasons) { item ->
                    playEpisode(item)
                }
                TabLayoutMediator(binding.seasonsTabLayout, binding.seasonsViewPager) { tab, position ->
                    tab.text = seasons[position].title
                }.attach()
            }
        }
    }

    /**
     * Does nothing unless the config and its personTypes are present. The sort is stable, so
     * people keep their order within a role, and a role missing from the config gets index −1 and
     * sorts first.
     */
    private fun setupPersons() {
        video?.let { video ->
            VodProvider.getConfig()?.let { config ->
                config.personTypes?.let { personTypes ->
                    video.people?.sortedWith(compareBy { person -> personTypes.indexOfFirst { it.type == person.type } })?.let { people ->
                        if (people.isEmpty()) return@let
                        val personItems = mutableListOf<PersonItem>()
                        var prevType = ""
                        // Only the first person of each run is labelled: a role held by more than
                        // one person uses its declination, and a single holder uses its title.
                        // Example: roles [director, actor] and people actor A, director D, actor B
                        // sort to D, A, B, labelled director's title, actor's declination, and
                        // null.
                        people.forEach { person ->
                            val type2: String?
                            if (prevType != person.type) {
                                if (people.filter { it.type == person.type }.size > 1) {
                                    type2 = personTypes.firstOrNull { it.type == person.type }?.declination
                                    prevType = person.type
                                } else {
                                    type2 = personTypes.firstOrNull { it.type == person.type }?.title
                                    prevType = person.type
                                }
                            } else type2 = null
                            personItems.add(PersonItem(type2, person))
                        }
                        binding.persons.layoutManager = LinearLayoutManager(requireContext(),
                            LinearLayoutManager.HORIZONTAL, false)
                        binding.persons.adapter = PersonAdapter(personItems) { person ->
                            openPersonVideos(person)
                        }
                        // Any earlier overlay decoration is removed before a new one is added, so
                        // only one overlay is drawn.
                        for (i in binding.persons.itemDecorationCount - 1 downTo 0) {
                            if (binding.persons.getItemDecorationAt(i) is PersonOverlayDecoration) {
                                binding.persons.removeItemDecorationAt(i)
                            }
                        }
                        binding.persons.addItemDecoration(PersonOverlayDecoration())
                    }
                }
            }
        }
    }

    /**
     * Each tap passes the adult check, records the current page as a Detail entry, enables back
     * and loads the picked video without refresh.
     */
    private fun setupRecommended() {
        video?.let { video ->
            video.recommended?.let { recommended ->
                updateRecommendedGrid()
                binding.recommended.adapter = VideoSearchAdapter(recommended) { video ->
                    checkAdultAndRun(video) {
                        this@VideoDetailFragment.video?.let { current ->
                            backStack.add(NavEntry.Detail(current))
                        }
                        backPressCallback?.isEnabled = true
                        loadVideo(video.id, video.title, video.mType, false)
                    }
                }
            }
        }
    }

    /**
     * Spans come from integer division of screen width by the maximum item width. Example: 1080 /
     * 360 gives 3 columns. It is recomputed on configuration change.
     */
    private fun updateRecommendedGrid() {
        val displayMetrics = resources.displayMetrics
        val spans = displayMetrics.widthPixels / resources.getDimension(R.dimen.channel_cat_max_item_width).toInt()
        binding.recommended.layoutManager = GridLayoutManager(requireContext(), spans)
    }

    private fun setupScreenshots() {
        video?.let { video ->
            video.screenshots?.let { screenshots ->
                binding.screenshots.layoutManager = LinearLayoutManager(requireContext(),
                    LinearLayoutManager.HORIZONTAL, false)
                binding.screenshots.adapter = ScreenshotAdapter(screenshots)
            }
        }
    }

    /**
     * Redraws the whole page from `video` and scrolls back to the top, since a different video may
     * now be shown. Click listeners are set again on every call.
     */
    private fun updateUi() {
        video?.let { video ->
            Logger.log("updateUi")

            binding.scrollView.scrollTo(0, 0)

            binding.toolbarText.text = video.title
            binding.play.setOnClickListener { play() }

            binding.image.loadImage(video.image?.fullscreen ?: "")
            updateImageRatio()

            binding.title.text = video.title

            binding.delivery.text = if (video.showBadge == true) video.delivery else ""
            binding.titleOriginal.text = video.original
            binding.quality.text = video.quality
            binding.age.text = video.age

            // Duration is treated as seconds. Example: 5400 gives 1 hour and 30 minutes; under an
            // hour the hours part is empty. Null or 0 hides the line.
            video.duration?.let {
                if (it > 0) {
                    val hours = it.div(3600)
                    val minutes = it.rem(3600).div(60)

                    val hoursString = if (hours > 0) resources.getQuantityString(R.plurals.vod_video_duration_hour,
                        hours, hours) else ""
                    val minutesString = resources.getQuantityString(R.plurals.vod_video_duration_minute, minutes,
                        minutes)
                    binding.duration.text = String.format(getString(R.string.vod_video_duration), hoursString,
                        minutesString)
                    binding.duration.show()
                } else {
                    binding.duration.hide()
                }
            } ?: run {
                binding.duration.hide()
            }

            // Without a trailer, the trailer button is hidden and the remaining buttons are
            // regrouped with a different chain style and 16 dp side padding.
            if (video.trailer == true) {
                binding.trailer.setOnClickListener { playTrailer() }
            } else {
                binding.trailer.updateLayoutParams<ConstraintLayout.LayoutParams> {
                    horizontalChainStyle = 2
                }
                val pad = dpToPx(16)
                binding.favorites.setPadding(pad, 0, pad, 0)
                binding.share.setPadding(pad, 0, pad, 0)
                binding.trailer.hide()
            }

            binding.favorites.setOnClickListener { toggleFavorite() }
            binding.share.setOnClickListener { openVideoInfo() }
            binding.icFavorites.setImageResource(if (video.isFavorite == true) R.drawable.ic_bookmark else R.drawable.ic_bookmark_border)
            binding.imageSmall.loadImage(video.getSmallOrBigImage())
            binding.yearCountry.text = "${video.year}, ${video.country}"
            binding.genre.text = video.genre

            if (!video.audio.isNullOrEmpty()) {
                binding.audio.show()
                binding.audio.text = String.format(getString(R.string.vod_audio), video.audio)
            } else {
                binding.audio.hide()
            }

            if (!video.subtitle.isNullOrEmpty()) {
                binding.subtitle.show()
                binding.subtitle.text = String.format(getString(R.string.vod_subtitle), video.subtitle)
            } else {
                binding.subtitle.hide()
            }

            binding.likeCnt.text = video.like.toString()
            binding.dislikeCnt.text = video.dislike.toString()
            binding.icLike.setImageResource(if (video.vote?.equals(1) != true) R.drawable.ic_thumb_up_outline else R.drawable.ic_thumb_up)
            binding.icDislike.setImageResource(if (video.vote?.equals(-1) != true) R.drawable.ic_thumb_down_outline else R.drawable.ic_thumb_down)
            binding.like.setOnClickListener { toggleLike() }
            binding.dislike.setOnClickListener { toggleDislike() }

            // An unparsable rating counts as 0. The badge shows only for a non-empty rating above
            // 0: "7.8" shows, "0" or "n/a" hides.
            val imdb = try {
                video.imdbRating.toFloat()
            } catch (e: Exception) {
                0f
            }
            if (video.imdbRating.isNotEmpty() && imdb > 0f) {
                binding.imdb.show()
                binding.rateImdb.text = video.imdbRating
            } else {
                binding.imdb.hide()
            }

            val kp = try {
                video.kinopoiskRating.toFloat()
            } catch (e: Exception) {
                0f
            }

            binding.description.text = video.story

            // Seasons show only for a serial that has at least one season.
            if (video.serial && !video.seasons.isNullOrEmpty()) {
                binding.seasons.show()
                binding.divider3.show()
                setupSeasons()
            } else {
                binding.seasons.hide()
                binding.divider3.hide()
            }

            if (!video.people.isNullOrEmpty()) {
                binding.persons.show()
                setupPersons()
            } else {
                binding.persons.hide()
            }

            if (!video.recommended.isNullOrEmpty()) {
                binding.recommendedTitle.show()
                binding.recommended.show()
                setupRecommended()
            } else {
                binding.recommendedTitle.hide()
                binding.recommended.hide()
            }

            // This divider separates people and recommendations from what is above it, so it hides
            // only when both are empty.
            if (video.people.isNullOrEmpty() && video.recommended.isNullOrEmpty()) {
                binding.divider4.hide()
            } else {
                binding.divider4.show()
            }

            if (video.screenshots.isNullOrEmpty()) {
                binding.divider6.hide()
                binding.screenshotsTitle.hide()
                binding.screenshots.hide()
            } else {
                binding.divider6.show()
                binding.screenshotsTitle.show()
                binding.screenshots.show()
                setupScreenshots()
            }

            // Runs after loadVideo's own setting, so shouldContinue alone decides the final
            // visibility of the continue text.
            binding.continueText.visibility = if (video.shouldContinue != true) View.GONE else View.VISIBLE

            updateChannelLogo()
        }

    }

    /**
     * Requires a signed-in user and flips the flag before calling the server. Removal uses
     * favoriteId when known and otherwise the video id with "vod"; adding uses the id with "vod".
     * A failed call restores the earlier state, and the icon follows the final `added` value.
     */
    private fun toggleFavorite() {
        if (UserSession.getUser() == null) {
            Toast.makeText(requireContext(), R.string.must_logged_in, Toast.LENGTH_LONG).show()
            return
        }

        video?.let { updatedVideo ->
            val exists = video?.isFavorite ?: false
            var added = !exists
            video?.isFavorite = !exists
            showLoading(true)
            lifecycleScope.launch {
                if (!added) {
                    if (updatedVideo.favoriteId != null) {
                        Logger.log("VOD_TEST: removing favorite video id: ${updatedVideo.id}, favoriteId ${updatedVideo.favoriteId}")
                        if (VodProvider.removeFavorite(updatedVideo.favoriteId!!)) {
                            added = false
                            updatedVideo.isFavorite = false
                            updatedVideo.favoriteId = null
                        } else {
                            Logger.log("VOD_TEST: fail removing favorite")
                            added = true
                            updatedVideo.isFavorite = true
                        }
                    } else {
                        Logger.log("VOD_TEST: set vod favorite false")
                        if (VodProvider.removeFavorite(updatedVideo.id, "vod")) {
                            added = false
                            updatedVideo.isFavorite = false
                            updatedVideo.favoriteId = null
                        } else {
                            Logger.log("VOD_TEST: fail set vodFavorite false")
                            added = true
                            updatedVideo.isFavorite = true
                        }
                    }
                } else {
                    Logger.log("VOD_TEST: set vod favorite true video id: ${updatedVideo.id}")
                    if (VodProvider.addFavorite(updatedVideo.id, "vod")?.status == true) {
                        added = true
                        updatedVideo.isFavorite = true
                        updatedVideo.favoriteId = null
                    } else {
                        added = false
                        updatedVideo.isFavorite = false
                    }
                }

                binding.icFavorites.setImageResource(if (added) R.drawable.ic_bookmark else R.drawable.ic_bookmark_border)
                // The open favourites list and the home page reload on this, as after the player's toggle.
                requireActivity().sendBroadcast(Intent("li.prostotv.Broadcast.VodFavoriteUpdated"))

                showLoading(false)
            }
        }
    }

    /**
     * Hands the id and type to the base activity's share action; the share button calls this.
     */
    private fun openVideoInfo() {
        video?.let {
            requireBaseActivity().shareVodOrCatchup(it.id, it.mType)
        }
    }

    /**
     * Plays the current video's trailer from the start, with no episode.
     */
    private fun playTrailer() {
        video?.let {
            startPlayer(it, true, null, 0)
        }
    }

    /**
     * Portrait uses a 16:9 header image and other orientations a wider 3:1 strip.
     */
    private fun updateImageRatio() {
        val orientation = resources.configuration.orientation
        val r = if (orientation == Configuration.ORIENTATION_PORTRAIT) "16:9" else "3:1"
        binding.image.updateLayoutParams<ConstraintLayout.LayoutParams> {
            dimensionRatio = r
        }
    }

    /**
     * Runs when the configuration changes without the view being rebuilt, so the header ratio and
     * grid columns are recomputed here.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        updateImageRatio()
        updateRecommendedGrid()
    }

    companion object
}
