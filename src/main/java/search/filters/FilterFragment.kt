/*
 * Runs a video-on-demand filter screen that switches between three views in one layout: a main
 * list of filter rows, a detail list for choosing the values of one filter, and a paged grid of
 * matching videos. Saved choices are index lists pointing into the selected filter category's
 * available options, or into the year groups. While a detail list is open they are copied into a
 * working list, and they are written back only when Apply is pressed. loadFilters fetches the data
 * and draws the main list, and applyFilters turns the saved indexes into comma-joined keys and
 * streams paged results into the grid. A back callback steps back one view and is turned on and
 * off as views open and close.
 */
package search.filters

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import androidx.paging.LoadState
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.utg.prostotv.mobile.R
import app.ui.binding.FilterBinding
import app.media.dpToPx
import app.media.fadeIn
import app.media.fadeOut
import app.media.getMainActivityOrNull
import app.media.hide
import app.media.isVisible
import app.media.requireMainActivity
import app.media.show
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import vod.provider.VodProvider
import ua.lormelor.common.models.vod.Category
import ua.lormelor.common.models.vod.Collection
import ua.lormelor.common.models.vod.FilterCategory
import ua.lormelor.common.models.vod.Module
import ua.lormelor.lormelor.GridLayoutManager
import ua.lormelor.lormelor.adapters.SearchVideoAdapter
import ua.lormelor.lormelor.fragments.SearchTabsFragment

class FilterFragment : Fragment() {
    /**
     * Holds the chosen sort key, not typed text, and is passed to the repository as the query. It
     * is null when no sort has been picked, and the sort chips write into it.
     */
    private var searchQuery: String? = null
    private var filterAdapter: FilterAdapter? = null
    private var detailAdapter: FilterAdapter? = null
    private var backCallback: OnBackPressedCallback? = null
    private var sortAdapter: SortAdapter? = null
    private var isFilterPicked = false
    /**
     * Set by onApplyClick and cleared by showResultsView. The load-state listener fades the grid
     * in only while this is true, so a late load cannot bring the grid back after the user has
     * left it.
     */
    private var isResultsShown = false
    /**
     * The coroutine currently collecting results. It is cancelled before each new load so that
     * only one flow feeds the grid adapter.
     */
    private var loadJob: Job? = null
    /**
     * Null until the first load. onApplyClick clears it so that createVideoAdapter builds a fresh
     * adapter, and onViewCreated reloads results only when it is still set from an earlier view.
     */
    private var videoAdapter: SearchVideoAdapter? = null
    /**
     * Position in categories, or -1 for the "all categories" choice.
     */
    private var selectedCategoryIndex = -1
    /**
     * The filter category whose available lists every index list below refers to. Changing it
     * without clearing those lists would make them point at different options.
     */
    private var selectedFilterCategory: FilterCategory? = null
    /**
     * Saved selections as positions in the matching available list. An empty list means no
     * restriction on that field.
     */
    private var genreIndexes: List<Int> = emptyList()
    private var countryIndexes: List<Int> = emptyList()
    private var yearIndexes: List<Int> = emptyList()
    private var audioIndexes: List<Int> = emptyList()
    private var subtitleIndexes: List<Int> = emptyList()
    /**
     * -1 means off and 1 means on. The row toggle switches only between these two values, and
     * applyFilters sends -1 as null.
     */
    private var typhloFilter: Int = -1
    private var signFilter: Int = -1


    /**
     * The detail list that is currently open, or NONE on the main list. Each show method compares
     * against this value to decide whether to build a new detail adapter and reseed the working
     * selection.
     */
    private var currentFilterType = FilterType.NONE
    /**
     * Working copy of the open detail list's selection. saveSelections copies it into the saved
     * list only on Apply, so leaving with Back discards the changes.
     */
    private val selectedIndexes = mutableListOf<Int>()

    private var binding: FilterBinding? = null
    var categories: List<Category>? = null
    private var filterCategories: List<FilterCategory>? = null
    /**
     * Built by buildYearGroups. yearIndexes hold positions in this list, not years.
     */
    private var yearGroups: List<YearGroup> = emptyList()
    private val backStackListener = object : FragmentManager.OnBackStackChangedListener {
        override fun onBackStackChanged() {
            val currentFragment = getMainActivityOrNull()?.currentFragment
            Logger.log("currentFragment ${currentFragment?.javaClass?.simpleName}, inDetail ${isDetailVisible()}, inGrid ${isGridVisible()}")
            // Re-enables back handling only when this screen is on top again with the results grid
            // showing. This undoes the disabling done when a video is opened.
            if (currentFragment is SearchTabsFragment && isGridVisible()) {
                backCallback?.isEnabled = true
            }
        }
    }

    /**
     * Lifts the bottom buttons and the bottom padding of the lists above the system bars by adding
     * the bar inset to fixed dp offsets. The up button sits 72dp above the inset, clear of the
     * 16dp buttons. The insets are returned unchanged.
     */
    private fun applyWindowInsets(view: View, windowsInsets: WindowInsetsCompat): WindowInsetsCompat {
        val insets = windowsInsets.getInsets(WindowInsetsCompat.Type.systemBars())
        val sortParams = requireBinding().apply.layoutParams as ViewGroup.MarginLayoutParams
        sortParams.bottomMargin = insets.bottom + dpToPx(16)
        requireBinding().apply.layoutParams = sortParams

        val paginParams = requireBinding().showFilters.layoutParams as ViewGroup.MarginLayoutParams
        paginParams.bottomMargin = insets.bottom + dpToPx(16)
        requireBinding().showFilters.layoutParams = paginParams

        val upParams = requireBinding().buttonUp.layoutParams as ViewGroup.MarginLayoutParams
        upParams.bottomMargin = insets.bottom + dpToPx(72)
        requireBinding().buttonUp.layoutParams = upParams

        // The 72dp padding lets the last rows of each list scroll above the floating buttons.
        requireBinding().filters.setPadding(
            requireBinding().filters.paddingLeft,
            requireBinding().filters.paddingTop,
            requireBinding().filters.paddingRight,
            insets.bottom + dpToPx(72)
        )

        requireBinding().filterDetail.setPadding(
            requireBinding().filterDetail.paddingLeft,
            requireBinding().filterDetail.paddingTop,
            requireBinding().filterDetail.paddingRight,
            insets.bottom + dpToPx(72)
        )

        requireBinding().grid.setPadding(
            requireBinding().grid.paddingLeft,
            requireBinding().grid.paddingTop,
            requireBinding().grid.paddingRight,
            insets.bottom + dpToPx(72)
        )


        return windowsInsets
    }

    /**
     * Position -1 is the "All" row and empties the selection; any other position is toggled. For
     * example [2] plus a tap on 5 gives [2, 5], a tap on 2 then gives [5], and a tap on -1 gives
     * [].
     */
    private fun toggleFilterIndex(index: Int) {
        if (index == -1) {
            selectedIndexes.clear()
        } else {
            if (selectedIndexes.contains(index)) {
                selectedIndexes.remove(index)
            } else {
                selectedIndexes.add(index)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered with the fragment as lifecycle owner and disabled at first, so back leaves
        // the screen normally until a sub-view is opened. The grid is checked before the detail
        // list.
        backCallback =
            requireActivity().onBackPressedDispatcher.addCallback(this) {
                if (isGridVisible()) {
                    showResultsView()

                } else if (isDetailVisible()) {
                    exitDetailView()
                }
            }
        backCallback?.isEnabled = false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without a parent. The root is sized by the fragment container.
        binding = FilterBinding.inflate(inflater)
        return requireBinding().root
    }

    /**
     * Throws if it runs before onCreateView or after onDestroyView, which includes any listener or
     * callback that fires outside that span.
     */
    private fun requireBinding(): FilterBinding = binding!!

    /**
     * Column count is the screen width divided by the maximum item width, with integer division.
     * For example 1080px / 300px gives 3 columns.
     */
    private fun updateGridColumns() {
        val screenWidth = resources.displayMetrics.widthPixels
        val itemWidth = resources.getDimension(R.dimen.channel_cat_max_item_width).toInt()
        val spanCount = screenWidth / itemWidth
        requireBinding().grid.layoutManager = GridLayoutManager(requireContext(), spanCount)
    }

    private fun removeBackStackListener() {
        // requireActivity throws once the fragment is detached, so the exception is caught and
        // printed.
        try {
            requireActivity().supportFragmentManager.removeOnBackStackChangedListener(backStackListener)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroyView() {
        // The back callback is disabled before the binding is released, because its handler reads
        // the binding.
        backCallback?.isEnabled = false
        removeBackStackListener()
        super.onDestroyView()
        binding = null
    }

    /**
     * Adapters kept from an earlier view are attached again here. On the first creation
     * loadFilters is asynchronous, so filterAdapter and sortAdapter are still null at this point
     * and are attached later by showFilters and updateSortOptions.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireBinding().apply.setOnClickListener(::onApplyClick)
        setupListeners()
        requireBinding().clear.setOnClickListener(::onResetClick)
        requireBinding().showFilters.setOnClickListener(::onResultsClick)
        requireBinding().clear.setOnClickListener(::onClearClick)
        requireBinding().back.setOnClickListener(::onBackClick)
        loadFilters()
        requireBinding().filters.adapter = filterAdapter
        requireBinding().sort.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        requireBinding().sort.adapter = sortAdapter
        requireBinding().grid.adapter = videoAdapter
        // videoAdapter is only non-null when the view is recreated after a search, and in that
        // case the results are reloaded into the new grid.
        if (videoAdapter != null) applyFilters()

        updateGridColumns()

        ViewCompat.setOnApplyWindowInsetsListener(view, ::applyWindowInsets)
        addBackStackListener()
    }

    /**
     * Clears every saved choice and goes back to the first filter category, then redraws the sort
     * chips and the main list. The working selection and the year groups are left as they are.
     */
    fun resetFilters() {
        selectedCategoryIndex = -1
        searchQuery = null
        genreIndexes = emptyList()
        countryIndexes = emptyList()
        yearIndexes = emptyList()
        audioIndexes = emptyList()
        subtitleIndexes = emptyList()
        typhloFilter = -1
        signFilter = -1
        selectedFilterCategory = filterCategories?.getOrNull(0)
        updateSortOptions()
        showFilters()
    }

    private fun setupListeners() {
        // The up button jumps the grid to the top. The scroll listener shows it once the first
        // visible item is past position 5 and hides it otherwise.
        requireBinding().buttonUp.setOnClickListener(::scrollToTopOnClick)

        requireBinding().grid.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val layoutManager = requireBinding().grid.layoutManager as GridLayoutManager? ?: return
                val firstVisiblePosition = layoutManager.findFirstVisibleItemPosition()
                if (firstVisiblePosition > 5) {
                    requireBinding().buttonUp.visibility = View.VISIBLE
                } else {
                    requireBinding().buttonUp.visibility = View.GONE
                }
            }
        })
    }

    private fun scrollToTopOnClick(view: View) {
        requireBinding().grid.scrollToPosition(0)
    }

    private fun isDetailVisible(): Boolean = requireBinding().filterDetail.isVisible
    private fun isGridVisible(): Boolean = requireBinding().grid.isVisible
    /**
     * Shows the detail list and back arrow, labels the main button as Apply, and hides the clear
     * button while a detail list is open.
     */
    private fun showDetailHeader() {
        requireBinding().filterDetail.fadeIn()
        requireBinding().apply.setText(R.string.vod_filters_apply)
        requireBinding().back.fadeIn()
        requireBinding().clear.fadeOut()
    }

    /**
     * Creates the row adapter on first use. Row ids 0–7 select which detail list opens or which
     * toggle flips. The main list is then rebuilt only from the options present in the selected
     * filter category. If that category or its available data is null, nothing is submitted.
     */
    private fun showFilters() {
        Logger.log("allFilters")
        if (filterAdapter == null) {
            filterAdapter = FilterAdapter {
                isFilterPicked = true
                Logger.log("onClick ${it.name}")
                when (it.id) {
                    0 -> showCategoryFilter()
                    1 -> showGenreFilter()
                    2 -> showCountryFilter()
                    3 -> showYearFilter()
                    4 -> showAudioFilter()
                    5 -> showSubtitleFilter()
                    6 -> toggleTyphloFilter()
                    7 -> toggleSignFilter()
                }

                // Enabled only for rows that open a detail list; the typhlo and sign toggles
                // stay on the main list.
                backCallback?.isEnabled = it.id !in 6..7
            }
            requireBinding().filters.adapter = filterAdapter

        }
        // The main list has no inner view to step back to, so back handling is turned off whenever
        // it is drawn.
        backCallback?.isEnabled = false


        requireBinding().title.setText(R.string.vod_filters)
        val filterList = mutableListOf<FilterItem>()

        selectedFilterCategory?.available?.let { available ->
            if (!filterCategories.isNullOrEmpty()) {
                // The category row depends on filterCategories, not on the available data. Its
                // value is blank for "all" and otherwise shows the title of the chosen category.
                filterList.add(
                    FilterItem(
                        id = 0,
                        name = getString(R.string.vod_filters_category),
                        isCheck = false,
                        value = if(selectedCategoryIndex == -1) "" else categories!![selectedCategoryIndex].title
                    )
                )
            }

            // Each multi-choice row summarises its selection as the first chosen title followed by
            // the count of the rest. For example genreIndexes [3, 0, 7] shows the title at
            // position 3, then ", +2".
            if (!available.genre.isNullOrEmpty()) {

                var genreValue: String? = null
                if (genreIndexes.isNotEmpty()) {
                    genreValue = available.genre?.get(genreIndexes[0])?.title
                    if (genreIndexes.size > 1) {
                        genreValue += ", +${genreIndexes.size - 1}"
                    }
                }
                filterList.add(
                    FilterItem(
                        id = 1,
                        name = getString(R.string.vod_filters_genres),
                        isCheck = false,
                        value = genreValue
                    )
                )
            }

            if (!available.country.isNullOrEmpty()) {
                var countryValue: String? = null
                if (countryIndexes.isNotEmpty()) {
                    countryValue = available.country?.get(countryIndexes[0])?.title
                    if (countryIndexes.size > 1) {
                        countryValue += ", +${countryIndexes.size - 1}"
                    }
                }
                filterList.add(
                    FilterItem(
                        id = 2,
                        name = getString(R.string.vod_filters_countries),
                        isCheck = false,
                        value = countryValue
                    )
                )
            }
            if (!available.year.isNullOrEmpty()) {

                var yearValue: String? = null
                if (yearIndexes.isNotEmpty()) {
                    // Year positions index yearGroups, so the summary shows a group name such as a
                    // single year or a range label.
                    val yearGroup = yearGroups[yearIndexes[0]].name
                    yearValue = yearGroup
                    if (yearIndexes.size > 1) {
                        yearValue += ", +${yearIndexes.size - 1}"
                    }
                }

                filterList.add(
                    FilterItem(
                        id = 3,
                        name = getString(R.string.vod_filters_years),
                        isCheck = false,
                        value = yearValue
                    )
                )
            }

            if (!available.audio.isNullOrEmpty()) {
                var audio: String? = null
                if (audioIndexes.isNotEmpty()) {
                    audio = available.audio?.get(audioIndexes[0])?.title
                    if (audioIndexes.size > 1) {
                        audio += ", +${audioIndexes.size - 1}"
                    }
                }
                filterList.add(
                    FilterItem(
                        id = 4,
                        name = getString(R.string.vod_filters_audio),
                        isCheck = false,
                        value = audio
                    )
                )
            }

            if (!available.subtitle.isNullOrEmpty()) {
                var subtitle: String? = null
                if (subtitleIndexes.isNotEmpty()) {
                    subtitle = available.subtitle?.get(subtitleIndexes[0])?.title
                    if (subtitleIndexes.size > 1) {
                        subtitle += ", +${subtitleIndexes.size - 1}"
                    }
                }
                filterList.add(
                    FilterItem(
                        id = 5,
                        name = getString(R.string.vod_filters_subtitles),
                        isCheck = false,
                        value = subtitle
                    )
                )
            }
            // Toggle rows show their state with the check mark and pass no value text.
            if (available.typhlo != null) {
                val typhloValue = when (typhloFilter) {
                    0 -> getString(R.string.vod_filters_typhlo_without)
                    1 -> getString(R.string.vod_filters_typhlo_with)
                    else -> null
                }
                filterList.add(
                    FilterItem(
                        id = 6,
                        name = getString(R.string.vod_filters_typhlo),
                        isCheck = typhloFilter == 1,
                        value = null
                    )
                )
            }

            if (available.sign != null) {
                val signValue = when (signFilter) {
                    0 -> getString(R.string.vod_filters_sign_without)
                    1 -> getString(R.string.vod_filters_sign_with)
                    else -> null
                }
                filterList.add(
                    FilterItem(
                        id = 7,
                        name = getString(R.string.vod_filters_sign),
                        isCheck = signFilter == 1,
                        value = null
                    )
                )
            }

            // The clear button is refreshed after each rebuild so that it follows the current
            // saved state.
            filterAdapter?.submitList(filterList)
            updateClearButton()
        }
    }

    /**
     * Flips the state and redraws the main list straight away. No detail list is involved.
     */
    private fun toggleTyphloFilter() {
        typhloFilter = if(typhloFilter == -1) 1 else -1
        showFilters()
    }

    private fun toggleSignFilter() {
        signFilter = if(signFilter == -1) 1 else -1
        showFilters()
    }

    /**
     * Splits the category's years into display groups. Each year from 2020 on becomes its own
     * group, in input order, followed by seven fixed range groups that are always added even when
     * empty. For example [2023, 2021, 2017, 1995] gives groups 2023, 2021, 2016–19 with [2017],
     * the empty 2010–15 and 2000s groups, the 1990s with [1995], and three more empty groups.
     */
    private fun buildYearGroups() {
        val categories = selectedFilterCategory?.available?.year ?: return

        // Group years according to the specified ranges
        val fiveYearGroups = categories.filter { it -> it >= 2020 }
        val fourYearGroup = categories.filter { it in 2016..2019 }
        val fiveYearGroup2 = categories.filter { it in 2010..2015 }
        val tenYearGroup1 = categories.filter { it in 2000..2009 }
        val tenYearGroup2 = categories.filter { it in 1990..1999 }
        val tenYearGroup3 = categories.filter { it in 1980..1989 }
        val tenYearGroup4 = categories.filter { it in 1970..1979 }
        val decadeGroup = categories.filter { it <= 1969 }

        val result = mutableListOf<YearGroup>()

        // Add single year groups for those >= 2020
        fiveYearGroups.forEach { year ->
            result.add(YearGroup(year.toString(), listOf(year)))
        }

        // Add the groups according to the specified ranges
        result.add(YearGroup(getString(R.string.filter_year_16_19), fourYearGroup))
        result.add(YearGroup(getString(R.string.filter_year_10_15), fiveYearGroup2))
        result.add(YearGroup(getString(R.string.filter_year_00), tenYearGroup1))
        result.add(YearGroup(getString(R.string.filter_year_90), tenYearGroup2))
        result.add(YearGroup(getString(R.string.filter_year_80), tenYearGroup3))
        result.add(YearGroup(getString(R.string.filter_year_70), tenYearGroup4))
        result.add(YearGroup(getString(R.string.filter_year_60), decadeGroup))

        // The list is replaced as a whole. Saved yearIndexes keep their positions, so they only
        // match groups built from the same year list.
        yearGroups = result
    }

    private fun updateSortOptions() {
        if (sortAdapter == null) {
            // Tapping the chip whose key is already stored stores an empty string instead; any
            // other tap stores the tapped key. The chips are then redrawn to move the highlight.
            sortAdapter = SortAdapter { sort ->
                searchQuery = if (sort == searchQuery) "" else sort
                updateSortOptions()
            }

            requireBinding().sort.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            requireBinding().sort.adapter = sortAdapter

        }

        // A chip is highlighted when its key equals searchQuery. With no sorting data the chip row
        // is emptied.
        val sortOptions = selectedFilterCategory?.available?.sorting?.sort?.map { sortingOption ->
            SortItem(
                key = sortingOption.key,
                title = sortingOption.title,
                selected = sortingOption.key == searchQuery
            )
        } ?: emptyList()

        sortAdapter?.submitList(sortOptions)
    }

    private fun addBackStackListener() {
        requireActivity().supportFragmentManager.addOnBackStackChangedListener(backStackListener)
    }

    private fun onBackClick(view: View) {
        if (isDetailVisible()) {
            exitDetailView()
        }
    }

    /**
     * Category choice is single-select and takes effect at once, not on Apply. A new adapter is
     * built only when this list was not already open.
     */
    private fun showCategoryFilter() {
        if (currentFilterType != FilterType.CAT) {
            currentFilterType = FilterType.CAT

            detailAdapter = FilterAdapter {
                // Picking a different category clears every other filter first, because the index
                // lists belong to the old filter category. Re-picking the same category keeps
                // them.
                if (selectedCategoryIndex != it.id) {
                    resetFilters()
                }

                // The filter category whose id matches the chosen category's id is used, with 0
                // for "all". If none matches, the one set by resetFilters stays. The year groups
                // are rebuilt for it before the main list is redrawn.
                selectedFilterCategory = filterCategories?.firstOrNull { category ->
                    category.id == (if (it.id == -1) 0 else categories!![it.id].id)
                } ?: selectedFilterCategory
                buildYearGroups()

                selectedCategoryIndex = it.id
                exitDetailView()
            }
            requireBinding().filterDetail.adapter = detailAdapter
        }

        requireBinding().title.setText(R.string.vod_filters_category)

        val filterList = mutableListOf<FilterItem>()
        filterList.add(
            FilterItem(
                id = -1,
                name = getString(R.string.vod_filters_category_all),
                isCheck = selectedCategoryIndex == -1,
            )
        )

        Logger.log("cats size ${categories?.size}")
        // Requires categories to be loaded, since the non-null assertion throws otherwise.
        categories!!.forEachIndexed { index, cat ->
            Logger.log("cat ${cat.title}")
            filterList.add(
                FilterItem(
                    id = index,
                    name = cat.title,
                    isCheck = selectedCategoryIndex == index
                )
            )
        }

        detailAdapter?.submitList(filterList)
        showDetailHeader()
    }

    /**
     * In a detail list Apply commits the working selection and returns to the main list. On the
     * main list it drops the old grid adapter so a new one is built. isResultsShown is set before
     * the load starts so the load-state listener will fade the grid in, and back is enabled to
     * return from the grid.
     */
    private fun onApplyClick(view: View) {
        if (isDetailVisible()) {
            saveSelections()
            exitDetailView()
        } else {
            videoAdapter = null
            isResultsShown = true
            applyFilters()
            requireBinding().grid.fadeIn()
            requireBinding().showFilters.fadeIn()
            requireBinding().apply.fadeOut()
            backCallback?.isEnabled = true
        }
    }

    private fun onResetClick(view: View) {
        resetFilters()
    }

    private fun onResultsClick(view: View) {
        showResultsView()
    }

    private fun showSubtitleFilter() {
        // Only the first entry from the main list seeds the working list from the saved subtitles.
        // Later taps call back into this method with the type unchanged, so it redraws with the
        // toggled selection without reseeding.
        if (currentFilterType != FilterType.SUBTYTLE) {
            currentFilterType = FilterType.SUBTYTLE
            selectedIndexes.clear()
            selectedIndexes.addAll(subtitleIndexes)

            detailAdapter = FilterAdapter {
                toggleFilterIndex(it.id)
                showSubtitleFilter()
            }
            requireBinding().filterDetail.adapter = detailAdapter
        }

        requireBinding().title.setText(R.string.vod_filters_subtitles)

        val filterList = mutableListOf<FilterItem>()
        filterList.add(
            FilterItem(
                id = -1,
                name = getString(R.string.vod_filters_subtitles_all),
                isCheck = selectedIndexes.isEmpty()
            )
        )

        selectedFilterCategory?.available?.subtitle?.forEachIndexed { index, subtitle ->
            filterList.add(
                FilterItem(
                    id = index,
                    name = subtitle.title,
                    isCheck = selectedIndexes.contains(index)
                )
            )
        }

        detailAdapter?.submitList(filterList)
        showDetailHeader()
    }

    private fun onClearClick(view: View) {
        resetFilters()
    }

    /**
     * Leaves the results grid for the filter lists. It hides the grid, the pagination spinner and
     * the empty-results message, and turns back handling off.
     */
    private fun showResultsView() {

        requireBinding().apply.fadeIn()
        requireBinding().grid.fadeOut()
        requireBinding().showFilters.fadeOut()
        requireBinding().paginLoading.hide()
        requireBinding().noAvailableMovies.hide()

        setLoading(false)
        isResultsShown = false
        backCallback?.isEnabled = false
    }

    private fun showAudioFilter() {
        // Same flow as the subtitle list: seeding happens once per entry, then each tap toggles a
        // position and redraws through this method.
        if (currentFilterType != FilterType.AUDIO) {
            currentFilterType = FilterType.AUDIO
            selectedIndexes.clear()
            selectedIndexes.addAll(audioIndexes)

            detailAdapter = FilterAdapter {
                toggleFilterIndex(it.id)
                showAudioFilter()
            }
            requireBinding().filterDetail.adapter = detailAdapter

        }

        requireBinding().title.setText(R.string.vod_filters_audio)

        val filterList = mutableListOf<FilterItem>()
        filterList.add(
            FilterItem(
                id = -1,
                name = getString(R.string.vod_filters_audio_all),
                isCheck = selectedIndexes.isEmpty()
            )
        )

        selectedFilterCategory?.available?.audio?.forEachIndexed { index, audio ->
            filterList.add(
                FilterItem(
                    id = index,
                    name = audio.title,
                    isCheck = selectedIndexes.contains(index)
                )
            )
        }

        detailAdapter?.submitList(filterList)
        showDetailHeader()
    }

    private fun showYearFilter() {
        // Year rows are the year groups, not single years, so the saved positions index
        // yearGroups.
        if (currentFilterType != FilterType.YEAR) {
            currentFilterType = FilterType.YEAR
            selectedIndexes.clear()
            selectedIndexes.addAll(yearIndexes)

            detailAdapter = FilterAdapter {
                toggleFilterIndex(it.id)
                showYearFilter()
            }
            requireBinding().filterDetail.adapter = detailAdapter

        }

        requireBinding().title.setText(R.string.vod_filters_years)

        val filterList = mutableListOf<FilterItem>()
        filterList.add(
            FilterItem(
                id = -1,
                name = getString(R.string.vod_filters_years_all),
                isCheck = selectedIndexes.isEmpty()
            )
        )

        Logger.log("year. yearGroups size ${yearGroups.size}")
        yearGroups.forEachIndexed { index, yearGroup ->
            Logger.log("year group name $yearGroup")
            filterList.add(
                FilterItem(
                    id = index,
                    name = yearGroup.name,
                    isCheck = selectedIndexes.contains(index)
                )
            )
        }

        detailAdapter?.submitList(filterList)
        showDetailHeader()
    }


    /**
     * Copies the working list into the saved list of the open filter. Category needs no copy
     * because it is committed when tapped, and NONE has nothing to save.
     */
    private fun saveSelections() {
        when (currentFilterType) {
            FilterType.GENRE -> {
                genreIndexes = selectedIndexes.toList()
            }

            FilterType.COUNTRY -> countryIndexes = selectedIndexes.toList()
            FilterType.YEAR -> yearIndexes = selectedIndexes.toList()
            FilterType.AUDIO -> audioIndexes = selectedIndexes.toList()
            FilterType.SUBTYTLE -> subtitleIndexes = selectedIndexes.toList()
            else -> {}
        }
    }

    private fun updateClearButton() {
        if (hasActiveFilters()) {
            Logger.log("showClear")
            requireBinding().clear.fadeIn()
        } else {
            Logger.log("hideClear")
            requireBinding().clear.fadeOut()
        }
    }

    private fun hasActiveFilters(): Boolean {
        // Reports whether any saved choice differs from the reset state. A stored sort key,
        // including an empty one, counts as active.
        return selectedCategoryIndex >= 0
                || searchQuery != null
                || genreIndexes.isNotEmpty()
                || countryIndexes.isNotEmpty()
                || yearIndexes.isNotEmpty()
                || audioIndexes.isNotEmpty()
                || subtitleIndexes.isNotEmpty()
                || typhloFilter >= 0
                || signFilter >= 0
    }


    private fun showGenreFilter() {
        // Same seed-once-then-redraw flow as the other multi-choice lists, drawn from the selected
        // filter category's genres.
        if (currentFilterType != FilterType.GENRE) {
            currentFilterType = FilterType.GENRE
            selectedIndexes.clear()
            selectedIndexes.addAll(genreIndexes)

            detailAdapter = FilterAdapter {
                toggleFilterIndex(it.id)
                showGenreFilter()
            }
            requireBinding().filterDetail.adapter = detailAdapter
        }

        requireBinding().title.setText(R.string.vod_filters_genres)

        val filterList = mutableListOf<FilterItem>()
        filterList.add(
            FilterItem(
                id = -1,
                name = getString(R.string.vod_filters_genres_all),
                isCheck = selectedIndexes.isEmpty()
            )
        )

        Logger.log("filterCategory ${selectedFilterCategory?.id}")
        selectedFilterCategory?.available?.genre?.forEachIndexed { index, genre ->
            filterList.add(
                FilterItem(
                    id = index,
                    name = genre.title,
                    isCheck = selectedIndexes.contains(index)
                )
            )
        }


        detailAdapter?.submitList(filterList)
        showDetailHeader()
    }

    private fun showCountryFilter() {
        // Same flow for countries, with positions into the category's country list.
        if (currentFilterType != FilterType.COUNTRY) {
            currentFilterType = FilterType.COUNTRY
            selectedIndexes.clear()
            selectedIndexes.addAll(countryIndexes)

            detailAdapter = FilterAdapter {
                toggleFilterIndex(it.id)
                showCountryFilter()
            }
            requireBinding().filterDetail.adapter = detailAdapter
        }

        requireBinding().title.setText(R.string.vod_filters_countries)

        val filterList = mutableListOf<FilterItem>()
        filterList.add(
            FilterItem(
                id = -1,
                name = getString(R.string.vod_filters_countries_all),
                isCheck = selectedIndexes.isEmpty()
            )
        )

        selectedFilterCategory?.available?.country?.forEachIndexed { index, country ->
            filterList.add(
                FilterItem(
                    id = index,
                    name = country.title,
                    isCheck = selectedIndexes.contains(index)
                )
            )
        }

        detailAdapter?.submitList(filterList)
        showDetailHeader()
    }

    /**
     * The pagination spinner is shown only while both flags are true.
     */
    private fun updateProgressVisibility() {
        requireBinding().paginLoading.visibility =
            if (isFirstLoad && isRefreshing) View.VISIBLE else View.GONE
    }

    private var isFirstLoad = false
    /**
     * True while the paging adapter is loading a further page.
     */
    private var isRefreshing = false

    /**
     * Created lazily and attached to the grid when created and when the view is recreated. Opening a video disables the back
     * callback so back leaves the screen; backStackListener restores it afterwards.
     */
    internal fun createVideoAdapter(): SearchVideoAdapter {
        // The click handler turns off back handling first, so that back from the opened video is
        // not caught here. getOrNull(-1) yields null for "all", which gives the fallback
        // collection title.
        if (videoAdapter == null) {
            videoAdapter = SearchVideoAdapter { video ->
                backCallback?.isEnabled = false
                val cat = categories?.getOrNull(selectedCategoryIndex)
                requireMainActivity().openVideo(
                    video,
                    Module("Filters"),
                    Collection(cat?.title ?: "All categories")
                )
            }

            // Runs on each paging state change. A refresh in progress shows the full loader, a
            // refresh error shows a toast, and page appends drive the pagination spinner.
            videoAdapter?.addLoadStateListener { loadState ->
                setLoading(loadState.refresh is LoadState.Loading)
                if (loadState.refresh is LoadState.Error) {
                    Toast.makeText(context, R.string.something_went_wrong, Toast.LENGTH_LONG).show()
                }
                isRefreshing = loadState.append is LoadState.Loading
                updateProgressVisibility()
                // Update grid visibility
                if (loadState.refresh is LoadState.NotLoading && isResultsShown) {
                    requireBinding().grid.fadeIn(duration = 200)
                }

                // The empty message appears only when the source refresh has finished, paging has
                // reached its end and the adapter holds zero items. Otherwise it is hidden.
                if (loadState.source.refresh is LoadState.NotLoading && loadState.append.endOfPaginationReached && (videoAdapter?.itemCount ?: 0) == 0) {
                    // Show no results message
                    requireBinding().noAvailableMovies.show()
                } else {
                    requireBinding().noAvailableMovies.hide()
                }
            }

            requireBinding().grid.adapter = videoAdapter
        }

        return videoAdapter!!
    }

    private fun loadFilters() {
        // Runs in the fragment's scope on the main thread. Filter categories must be set before
        // the year groups, sort chips and main list are built, because all three read
        // selectedFilterCategory.
        lifecycleScope.launch {
            withContext(Dispatchers.Main) {
                categories = VodProvider.getConfig()?.categories
                filterCategories = FilterRepository.getFilterCategories()
                selectedFilterCategory = filterCategories?.getOrNull(0)
                buildYearGroups()
                updateSortOptions()
                showFilters()
            }
        }
    }

    private fun applyFilters() {
        // Category id 0 is sent for "all" and also when categories is null.
        val categoryId = when {
            selectedCategoryIndex != -1 -> categories?.get(selectedCategoryIndex)?.id ?: 0
            else -> 0
        }

        // Each saved list becomes a comma-joined string of keys in selection order, or null when
        // empty. For example genre positions [1, 3] with keys "drama" and "comedy" give
        // "drama,comedy". Positions whose key is null are skipped.
        var selectedGenres: String? = null
        genreIndexes.forEach {
            val key = selectedFilterCategory?.available?.genre?.get(it)?.key
            if (key != null) {
                selectedGenres = if (selectedGenres == null) key else "$selectedGenres,$key"
            }
        }

        var selectedYears: String? = null
        // Years are expanded from their groups. A saved 2016–19 group holding [2019, 2017] adds
        // "2019,2017", and an empty group adds nothing.
        yearIndexes.forEach {
            val years = yearGroups[it].years
            years.forEach { year ->
                selectedYears = if (selectedYears == null) year.toString() else "$selectedYears,$year"
            }
        }

        var selectedCountries: String? = null
        countryIndexes.forEach {
            val key = selectedFilterCategory?.available?.country?.get(it)?.key
            if (key != null) {
                selectedCountries = if (selectedCountries == null) key else "$selectedCountries,$key"
            }
        }

        var selectedAudio: String? = null
        audioIndexes.forEach {
            val key = selectedFilterCategory?.available?.audio?.get(it)?.key
            if (key != null) {
                selectedAudio = if (selectedAudio == null) key else "$selectedAudio,$key"
            }
        }

        var selectedSubtitles: String? = null
        subtitleIndexes.forEach {
            val key = selectedFilterCategory?.available?.subtitle?.get(it)?.key
            if (key != null) {
                selectedSubtitles = if (selectedSubtitles == null) key else "$selectedSubtitles,$key"
            }
        }
        loadFilteredVideos(
            categoryId,
            searchQuery,
            selectedGenres,
            selectedCountries,
            selectedYears,
            selectedAudio,
            selectedSubtitles,
            if (typhloFilter == -1) null else typhloFilter,
            if (signFilter == -1) null else signFilter
        )
    }

    /**
     * Cancels any earlier load and collects in the view's lifecycle scope, so collection stops
     * with the view. collectLatest lets a newer PagingData replace one that is still being
     * submitted.
     */
    private fun loadFilteredVideos(
        categoryId: Int,
        query: String?,
        genres: String?,
        countries: String?,
        years: String?,
        audio: String?,
        subtitles: String?,
        typhlo: Int?,
        sign: Int?
    ) {
        loadJob?.cancel()
        loadJob = viewLifecycleOwner.lifecycleScope.launch {
            withContext(Dispatchers.Main) {
                FilterRepository.getFilteredVideos(
                    categoryId,
                    query,
                    genres,
                    countries,
                    years,
                    audio,
                    subtitles,
                    typhlo,
                    sign
                ).collectLatest { pagingData ->
                    createVideoAdapter().submitData(pagingData)
                }
            }
        }
    }

    /**
     * Shows or hides the full-screen loader on refresh.
     */
    private fun setLoading(loading: Boolean) {
        requireBinding().loading.setLoadingVisible(loading)
    }

    /**
     * Recomputes the column count when the screen width changes. This replaces the grid's layout
     * manager.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateGridColumns()
    }

    /**
     * Redraws the sort chips and the main list with the committed values, then sets the filter
     * type to NONE so that the next detail list reseeds its working selection.
     */
    private fun exitDetailView() {
        updateSortOptions()
        showFilters()
        currentFilterType = FilterType.NONE
        requireBinding().filterDetail.fadeOut()
        requireBinding().apply.setText(R.string.vod_filters_show_result)
        requireBinding().back.fadeOut()
    }

    companion object

    /**
     * Marks which detail list is open; the show methods and saveSelections branch on it.
     */
    private enum class FilterType {
        NONE, CAT, GENRE, YEAR, COUNTRY, AUDIO, SUBTYTLE, TYPHLO, SIGN
    }

    /**
     * One row in either list. id is the row kind (0–7) on the main list, or a position with -1 for
     * "All" in detail lists. value is the summary text, shown only when non-null, and isCheck
     * shows the check mark.
     */
    data class FilterItem(
        val id: Int,
        val name: String,
        val isCheck: Boolean,
        val value: String? = null
    )

    /**
     * A labelled set of years; applyFilters sends all of its years when the group is selected.
     */
    data class YearGroup(
        val name: String,
        val years: List<Int>
    )

    /**
     * Row adapter shared by the main and detail lists. AsyncListDiffer compares new lists off the
     * main thread, matches rows by id and updates only rows whose data changed.
     */
    class FilterAdapter(
        private val onClick: (FilterItem) -> Unit
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val diffCallback = FilterItemDiffCallback()
        private val differ = AsyncListDiffer(this, diffCallback)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_filter, parent, false)
            return FilterViewHolder(view, onClick)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as FilterViewHolder).bind(differ.currentList[position])
        }

        override fun getItemCount(): Int = differ.currentList.size

        fun submitList(list: List<FilterItem>) {
            differ.submitList(list)
        }

        class FilterItemDiffCallback : DiffUtil.ItemCallback<FilterItem>() {
            override fun areItemsTheSame(oldItem: FilterItem, newItem: FilterItem): Boolean {
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(oldItem: FilterItem, newItem: FilterItem): Boolean {
                return oldItem == newItem
            }
        }

        class FilterViewHolder(
            itemView: View,
            private val onClick: (FilterItem) -> Unit,
        ) : RecyclerView.ViewHolder(itemView) {

            /**
             * The click listener is set again on every bind so it always passes the item currently
             * shown in this holder.
             */
            fun bind(item: FilterItem) {
                itemView.setOnClickListener { onItemClick(item, it) }
                val name = itemView.findViewById<TextView>(R.id.name)
                val check = itemView.findViewById<ImageView>(R.id.check)
                val value = itemView.findViewById<TextView>(R.id.value)

                if (item.value != null) {
                    value.show()
                    value.text = item.value
                } else {
                    value.hide()
                }

                name.text = item.name
                if (item.isCheck) {
                    check.show()
                } else {
                    check.hide()
                }
            }

            private fun onItemClick(item: FilterItem, view: View) {
                onClick(item)
            }
        }
    }

    /**
     * Horizontal adapter for sort chips, diffed by key. Each item view must be a TextView, because
     * bind casts it.
     */
    class SortAdapter(
        private val onInteraction: (key: String) -> Unit
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val diffCallback: DiffUtil.ItemCallback<SortItem> = FilterOptionDiffCallback()
        private val differ = AsyncListDiffer(this, diffCallback)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_sort, parent, false)
            return SortViewHolder(view, onInteraction)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as SortViewHolder).bind(differ.currentList[position])
        }

        override fun getItemCount(): Int = differ.currentList.size

        fun submitList(list: List<SortItem>) {
            differ.submitList(list)
        }

        class FilterOptionDiffCallback : DiffUtil.ItemCallback<SortItem>() {
            override fun areItemsTheSame(oldItem: SortItem, newItem: SortItem): Boolean {
                return oldItem.key == newItem.key
            }

            override fun areContentsTheSame(oldItem: SortItem, newItem: SortItem): Boolean {
                return oldItem == newItem
            }
        }

        private class SortViewHolder(
            itemView: View,
            private val onInteraction: (key: String) -> Unit
        ) : RecyclerView.ViewHolder(itemView) {

            fun bind(item: SortItem) {
                val tv = itemView as TextView
                tv.text = item.title
                // Only the selected chip gets the bg_sort background. Others have it cleared,
                // which matters when a holder is reused.
                tv.background = if (item.selected)
                    ResourcesCompat.getDrawable(itemView.context.resources, R.drawable.bg_sort, null)
                else
                    null

                tv.setOnClickListener {
                    onItemClick(item, it)
                }
            }

            private fun onItemClick(item: SortItem, view: View) {
                onInteraction(item.key)
            }
        }
    }

    /**
     * A sort chip. selected is true when key equals the fragment's stored sort key.
     */
    data class SortItem(
        val key: String,
        val title: String,
        val selected: Boolean
    )
}
