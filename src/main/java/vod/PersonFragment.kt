/*
 * onViewCreated works out the person id, sets up the grid and starts loadPerson. loadPerson
 * collects VodProvider.observePeople in the view's lifecycle scope and fills the views on each
 * success. The binding is set only between onCreateView and onDestroyView, and the collection is
 * cancelled with the view's lifecycle.
 */
package vod

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.media.loadImage
import app.media.setFrameworkToolbarBackButton
import app.media.showMessageDialog
import app.network.State
import app.ui.binding.PersonFragmentBinding
import com.utg.prostotv.mobile.R
import kotlinx.coroutines.launch
import logging.Logger
import ua.lormelor.common.models.vod.People
import ua.lormelor.common.models.vod.Video
import ua.lormelor.lormelor.GridLayoutManager
import ua.lormelor.lormelor.activities.DetailActivity
import ua.lormelor.lormelor.activities.MainActivity
import ua.lormelor.lormelor.adapters.VideoSearchAdapter
import vod.provider.VodProvider

/**
 * The page of one person (GET people?id): photo, names, story and the person's videos. The id is
 * the "person_id" argument, or the activity's "person_id" extra when there are no arguments.
 * Shown by MainActivity.openPersonPage, by DetailActivity and inside the video detail page, which
 * takes the picked video through setVideoCallback. Without a callback a picked video opens the
 * way the host offers: MainActivity.openVideo, or a DetailActivity for that video.
 */
class PersonFragment : Fragment() {

    private var _binding: PersonFragmentBinding? = null
    /**
     * This throws if it is read outside the window in which the binding is set.
     */
    private val binding: PersonFragmentBinding get() = _binding!!

    /**
     * When set, the callback takes priority over both activity-based routes in onVideoClicked.
     */
    private var videoCallback: ((Video) -> Unit)? = null

    fun setVideoCallback(callback: (Video) -> Unit) {
        videoCallback = callback
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = PersonFragmentBinding.inflate(inflater, container, false)
        setFrameworkToolbarBackButton(binding.toolbar)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // When arguments exist, a missing key yields -1 and the intent is not consulted. Only null
        // arguments fall through to the extra. A -1 id is passed on to the request unchanged.
        val personId = arguments?.getLong("person_id", -1L)
            ?: activity?.intent?.getLongExtra("person_id", -1L) ?: -1L
        Logger.log("person $personId")

        // The column count uses integer division, for example 1080 px / 300 px gives 3. A screen
        // narrower than one item gives 0, which is raised to 1 below.
        val spans = resources.displayMetrics.widthPixels /
            resources.getDimension(R.dimen.channel_cat_max_item_width).toInt()
        binding.videos.layoutManager = GridLayoutManager(requireContext(), if (spans > 0) spans else 1)
        // The grid sits inside the scroll view that buttonUp scrolls back to the top, so that view
        // does the scrolling, not the grid.
        binding.videos.isNestedScrollingEnabled = false
        binding.buttonUp.setOnClickListener { binding.scrollView.smoothScrollTo(0, 0) }

        loadPerson(personId)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    private fun loadPerson(id: Long) {
        viewLifecycleOwner.lifecycleScope.launch {
            binding.loading.setLoadingVisible(true)
            VodProvider.observePeople(id).collect { state ->
                when (state) {
                    is State.Success -> showPerson(state.data)
                    is State.Error -> showMessageDialog(state.message, state.code, "Person $id", "/people")
                    else -> Unit
                }
            }
            // The loader is hidden only after the flow completes. While the flow keeps running it
            // stays visible, even after a success or an error has been shown.
            binding.loading.setLoadingVisible(false)
        }
    }

    private fun showPerson(person: People) {
        binding.toolbar.title = person.name
        binding.name.text = person.name
        binding.nameOriginal.text = person.original
        binding.nameOriginal.visibility = if (person.original.isNullOrEmpty()) View.GONE else View.VISIBLE
        // The portrait prefers the small photo and the background prefers the full-screen one.
        // Each falls back to the other, then to an empty string.
        binding.photo.loadImage(person.photo.small ?: person.photo.fullscreen ?: "")
        binding.imageBg.loadImage(person.photo.fullscreen ?: person.photo.small ?: "")

        val hasStory = !person.story.isNullOrEmpty()
        binding.storyTitle.setText(R.string.vod_person_biography)
        binding.storyTitle.visibility = if (hasStory) View.VISIBLE else View.GONE
        binding.story.text = person.story
        binding.story.visibility = if (hasStory) View.VISIBLE else View.GONE

        // A missing video list becomes empty. The title then hides, but an adapter is still set,
        // which replaces any earlier list.
        val videos = person.videos?.list ?: emptyList()
        binding.filmographyTitle.setText(R.string.vod_person_video)
        binding.filmographyTitle.visibility = if (videos.isEmpty()) View.GONE else View.VISIBLE
        binding.videos.adapter = VideoSearchAdapter(videos) { video -> onVideoClicked(video) }
    }

    private fun onVideoClicked(video: Video) {
        val callback = videoCallback
        val host = activity
        if (callback != null) {
            callback(video)
        } else if (host is MainActivity) {
            host.openVideo(video, null, null)
        } else if (host != null) {
            val intent = Intent(host, DetailActivity::class.java)
            intent.putExtra("video_id", video.id)
            intent.putExtra("video_title", video.title)
            // A positive channel marks the video as catch-up; a null or zero channel marks it as
            // plain VOD.
            intent.putExtra("type", if ((video.channel ?: 0) > 0) "catchup" else "vod")
            // This reads the name from the shown view, so it relies on the binding being set when
            // the click arrives.
            intent.putExtra("opened_from", "Person ${binding.name.text}")
            startActivity(intent)
        }
    }
}
