/*
 * Shows a recommendations screen as a grid of up to two rows: channels from recommended
 * categories, and a paged list of videos filtered by recommended genres, years and countries. Once
 * the view exists, refresh fetches the channel categories and then the video recommendations, and
 * buildAdapter turns them into rows and installs a GridAdapter. The binding holds a value only
 * between onCreateView and onDestroyView. All work runs in the view lifecycle scope, so it stops
 * with the view. Clicks go to the main activity, which plays a channel or opens a collection or
 * video under one shared recommendations module.
 */
package ua.lormelor.lormelor.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.cachedIn
import com.utg.prostotv.mobile.R
import app.media.requireMainActivity
import app.media.setToolbarBackButton
import app.pagination.CategorySearchPagingSource
import app.ui.binding.RecommendationsFragmentBinding
import grid.GridAdapter
import grid.GridRow
import logging.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ua.lormelor.common.models.Channel
import ua.lormelor.common.models.ChannelCategory
import ua.lormelor.common.models.vod.Collection
import ua.lormelor.common.models.vod.Module
import ua.lormelor.common.models.vod.Video
import ua.lormelor.lormelor.adapters.ChannelAdapter
import ua.lormelor.lormelor.adapters.VideoListAdapter
import vod.provider.ChannelManager
import vod.provider.RecommendationProvider
import vod.provider.RecommendationProvider.VodRecommendations
import vod.provider.VodProvider

class RecommendationsFragment : Fragment() {
    private var _binding: RecommendationsFragmentBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView.
     */
    private val binding get() = _binding!!

    /**
     * The same instances go to every openCollection and openVideo call from this screen.
     */
    private val recommendationsModule = Module("Recommendations")
    private val recommendationsCollection = Collection("Recommendations")

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = RecommendationsFragmentBinding.inflate(inflater)

        setToolbarBackButton(binding.toolbar)

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        refresh()

        // Sets the toolbar's top margin to the system bars' top inset so the toolbar sits below
        // them. The insets are returned unconsumed, so child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(view) { _, insets ->
            val statusBarsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())

            val toolbarLp = binding.toolbar.layoutParams as ViewGroup.MarginLayoutParams
            toolbarLp.topMargin = statusBarsInsets.top
            binding.toolbar.layoutParams = toolbarLp

            insets
        }
    }

    /**
     * Each row is added only when it has data. An empty channel list drops the channels row, and
     * recommendations without genres drop the video row. If both are missing, the grid has no
     * rows.
     */
    private fun buildAdapter(channels: List<ChannelCategory>, recs: VodRecommendations) {
        val rows = mutableListOf<GridRow>()
        if (channels.isNotEmpty()) {
            rows += buildChannelsRow(channels)
        }
        if (recs.hasGenres()) {
            rows += buildVodRow(recs)
        }

        val gridAdapter = GridAdapter(rows)
        binding.recyclerView.adapter = gridAdapter
    }

    /**
     * Channels are gathered category by category in order, and a null result counts as empty.
     * Duplicates are then removed by id, keeping the first one: categories [1,2] and [2,3] give
     * [1,2,3].
     */
    private fun buildChannelsRow(channels: List<ChannelCategory>): GridRow {
        val allChannels = ArrayList<Channel>()
        channels.forEach { category ->
            val top = ChannelManager.getChannelsOfCategory(category, requireContext())
            allChannels.addAll(top.orEmpty())
        }

        val uniqueChannels = allChannels
            .distinctBy { it.id }
            .toList()

        // A click first sets the all-channels category as current and then plays the clicked
        // channel.
        val recChannelAdapter = ChannelAdapter(
            uniqueChannels,
            90001L
        ) { channel, _ ->
            requireMainActivity().setCurrentCategory(ChannelManager.getAllChannelsCategory(requireContext()))
            requireMainActivity().checkAndPlayChannel(channel)
        }

        return GridRow(
            head = getString(R.string.search_channels),
            adapter = recChannelAdapter,
            onClickHeader = {
                val onlyChannelsCollection = Collection(
                    0,
                    "recomm_cats",
                    getString(R.string.search_channels),
                    "vod",
                    null,
                    null,
                    null
                )
                requireMainActivity().openCollection(onlyChannelsCollection, recommendationsModule)
            })
    }

    /**
     * Returns the row at once with an empty adapter. Videos appear only after the launched
     * coroutine starts submitting paging data.
     */
    private fun buildVodRow(recs: VodRecommendations): GridRow {
        val videoListAdapter = VideoListAdapter(
            onVideoClicked = { video: Video ->
                requireMainActivity().openVideo(video, recommendationsModule, recommendationsCollection)
            })

        Logger.log("1")

        val vodRow = GridRow(
            head = getString(R.string.search_videos),
            adapter = videoListAdapter,
            onClickHeader = {
                val onlyVodCollection = Collection(
                    0,
                    "recomm_vod",
                    getString(R.string.search_videos),
                    "vod",
                    null,
                    null,
                    null
                )
                requireMainActivity().openCollection(onlyVodCollection, recommendationsModule)
            })

        Logger.log("2")

        viewLifecycleOwner.lifecycleScope.launch {
            val filters = VodProvider.getFilters()

            // Comma-separated values stay null when the list is empty
            var genre: String? = null
            // Joins the values with commas: genres [3, 7] give "3,7". An empty list leaves null,
            // and null is what the paging source receives.
            recs.genres.forEach { genre = if (genre == null) "$it" else "$genre,$it" }
            // The available years come from the filter category whose id equals recs.category. If
            // the filters are null or no category matches, selectYears gets an empty list.
            val year = filters?.categories
                ?.firstOrNull { vc -> vc.id == recs.category }
                ?.available?.year ?: emptyList()

            var selectedYears: String? = null
            RecommendationProvider.selectYears(year, recs.years).forEach {
                selectedYears = if (selectedYears == null) "$it" else "$selectedYears,$it"
            }
            var country: String? = null
            recs.countries.forEach { country = if (country == null) "$it" else "$country,$it" }

            Logger.log("3")

            // The pager is built on IO, and collection switches to Main, where the adapter is
            // updated. This block does not return while collectLatest is still collecting.
            withContext(Dispatchers.IO) {
                val pager = Pager(config = PagingConfig(pageSize = VodProvider.PAGE_SIZE)) {
                    CategorySearchPagingSource(
                        recs.category,
                        null,
                        genre,
                        country,
                        selectedYears,
                        null,
                        null,
                        null,
                        null
                    )
                }
                // cachedIn keeps loaded pages in the view's lifecycleScope, so they are shared across
                // collectors while that scope is active.
                val flow = pager.flow.cachedIn(viewLifecycleOwner.lifecycleScope)

                Logger.log("4")

                withContext(Dispatchers.Main) {
                    // collectLatest cancels an unfinished submitData when newer PagingData
                    // arrives. Collection stops only when the view's scope is cancelled.
                    flow.collectLatest { pagingData ->
                        Logger.log("collect $pagingData")
                        videoListAdapter.submitData(pagingData)
                    }
                }
            }
        }

        Logger.log("5")
        return vodRow
    }

    /**
     * The two provider calls run one after the other, so video recommendations are requested only
     * after the channel categories arrive. If either call throws, buildAdapter is skipped.
     */
    private fun refresh() {
        viewLifecycleOwner.lifecycleScope.launch {
            val _channels = RecommendationProvider.getChannelCats()
            val _recs = RecommendationProvider.getVodRecommendations()
            // The binding is still set here because this coroutine is cancelled along with the
            // view's lifecycle.
            buildAdapter(_channels, _recs)
        }
    }
}
