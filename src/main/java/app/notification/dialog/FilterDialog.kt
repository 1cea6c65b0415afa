/*
 * Shows a bottom-sheet style dialog for filtering a video-on-demand catalogue. The dialog has
 * three views: a horizontal row of sort keys, a menu of filter facets, and a detail list of
 * choices for one facet. Each facet choice is kept as an index into the lists of the current
 * FilterCategory, where -1 means "all". Tapping a detail row stores the index and calls
 * refreshFilters, which redraws the sort row and the menu and fades the detail list out. The apply
 * button turns the indices into keys for FilterListener.onApply, and the clear button resets the
 * indices and calls FilterListener.clear.
 */
package app.notification.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import logging.logDebug
import app.media.fadeIn
import app.media.fadeOut
import app.media.hide
import app.media.invisible
import app.media.isVisible
import app.media.show
import app.ui.binding.DialogFiltersBinding
import com.utg.prostotv.mobile.R
import ua.lormelor.common.models.vod.Category
import ua.lormelor.common.models.vod.FilterCategory
import vod.provider.VodProvider

/**
 * Constructing the dialog loads categories and wires the buttons but renders nothing, so callers
 * need setFilter before the menu or sort row has content.
 */
class FilterDialog(context: Context) : FilterDialogBase(context) {

    private var pendingUpdate = false
    private val binding = DialogFiltersBinding.inflate(LayoutInflater.from(context))
    /**
     * Created once, on the first renderSortList, and reused after that, so the AsyncListDiffer can
     * diff each new sort list against the previous one.
     */
    private var sortAdapter: SortAdapter? = null

    /**
     * Loaded once in init from the VOD configuration; categoryIndex indexes into it, and the
     * category list and menu read it with !!, so they rely on it being non-null when a category is
     * chosen.
     */
    private var categories: List<Category>? = null
    /**
     * The category menu row is only added when this holds at least one entry, and a category click
     * looks up its facet lists here by category id.
     */
    private var filterCategories: List<FilterCategory>? = null
    /**
     * Supplies the facet lists (genre, country, year, audio, subtitle, typhlo, sign, sorting) that
     * the index fields point into, so replacing it without resetting the indices can leave them
     * pointing at other entries.
     */
    private var selectedFilter: FilterCategory? = null

    /**
     * Sort key of the selected sort chip; an empty string means no sort is chosen and is what
     * hasActiveFilters tests for.
     */
    private var query: String = ""
    /**
     * Each index is -1 for "all" or a position in the matching list; typhlo and sign instead use 0
     * for "without" and 1 for "with".
     */
    private var categoryIndex: Int = -1
    private var genreIndex: Int = -1
    private var countryIndex: Int = -1
    private var yearIndex: Int = -1
    private var audioIndex: Int = -1
    private var subtitleIndex: Int = -1
    private var typhloIndex: Int = -1
    private var signIndex: Int = -1

    private var listener: FilterListener? = null

    companion object {
        /**
         * Menu row ids, dispatched in the menu click handler; detail rows reuse FilterItem.id as a
         * list index, so the two sets of ids never meet.
         */
        private const val ID_CATEGORY = 0
        private const val ID_GENRES = 1
        private const val ID_COUNTRIES = 2
        private const val ID_YEARS = 3
        private const val ID_AUDIO = 4
        private const val ID_SUBTITLE = 5
        private const val ID_TYPHLO = 6
        private const val ID_SIGN = 7
    }

    init {
        // The category list offers the categories of the VOD configuration.
        categories = VodProvider.getConfig()?.categories
        // hide view before attaching in windows
        binding.root.invisible()
        setContentView(binding.root)

        // Apply sends the chosen keys before the exit animation starts, so the listener gets them
        // while the dialog is still showing.
        binding.apply.setOnClickListener {
            applyFilters()
            animateOut()
        }
        // Clear resets every index and the query and calls listener.clear before the dialog slides
        // away.
        binding.clear.setOnClickListener {
            resetFilters()
            animateOut()
        }
        binding.back.setOnClickListener {
            onBackPressed()
        }
    }

    /**
     * Back closes the detail list and returns to the menu when a facet's choices are open;
     * otherwise it plays the exit animation, which then dismisses the dialog.
     */
    override fun onBackPressed() {
        if (binding.filterDetail.isVisible) {
            refreshFilters()
        } else {
            animateOut()
        }
    }

    override fun show() {
        // super.show attaches the window first so the slide-in animation runs on a view that is
        // already attached.
        super.show()
        binding.root.startAnimation(AnimationUtils.loadAnimation(context, R.anim.show_btt))
        binding.root.show()
    }

    /**
     * Plays the slide-out animation and makes the root invisible at once; the dialog is only
     * dismissed in onAnimationEnd, so the slide stays visible before the window closes.
     */
    private fun animateOut() {
        val slideOut = AnimationUtils.loadAnimation(context, R.anim.hide_ttb)
        slideOut.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                dismiss()
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
        binding.root.startAnimation(slideOut)
        binding.root.invisible()
    }

    fun setListener(listener: FilterListener?) {
        this.listener = listener
    }

    /**
     * Replaces the facet source and redraws the sort row and the menu; the indices are left
     * unchanged.
     */
    fun setFilter(filter: FilterCategory?) {
        this.selectedFilter = filter
        renderSortList()
        renderFilterMenu()
    }

    fun getCategories(): List<Category>? {
        return categories
    }

    /**
     * Used as the common return path from every detail list: redraws both lists from the current
     * indices and fades the detail list out, which also makes onBackPressed close the dialog next
     * time.
     */
    fun refreshFilters() {
        renderSortList()
        renderFilterMenu()
        binding.filterDetail.fadeOut()
    }

    /**
     * Everything goes back to -1 or empty before the redraw, so the menu shows blank values and
     * the clear button hides; the listener is told last.
     */
    fun resetFilters() {
        query = ""
        categoryIndex = -1
        genreIndex = -1
        countryIndex = -1
        yearIndex = -1
        audioIndex = -1
        subtitleIndex = -1
        typhloIndex = -1
        signIndex = -1

        renderSortList()
        renderFilterMenu()
        listener?.clear()
    }

    /**
     * True if any facet index is set or a sort key is chosen; it decides whether the clear button
     * is shown in the menu.
     */
    private fun hasActiveFilters(): Boolean {
        return categoryIndex >= 0 ||
                query != "" ||
                genreIndex >= 0 ||
                countryIndex >= 0 ||
                yearIndex >= 0 ||
                audioIndex >= 0 ||
                subtitleIndex >= 0 ||
                typhloIndex >= 0 ||
                signIndex >= 0
    }

    /**
     * Turns indices into request values: category becomes the category id, or 0 when unset; the
     * list facets become their keys, or null when unset; typhlo and sign pass their index
     * directly. For example, with genreIndex 2 the third genre's key is sent, and with typhloIndex
     * 1 the value 1 is sent.
     */
    private fun applyFilters() {
        val category = if (categoryIndex == -1) 0 else categories?.get(categoryIndex)?.id ?: 0
        val genre = if (genreIndex == -1) null else selectedFilter?.available?.genre?.get(genreIndex)?.key
        val country = if (countryIndex == -1) null else selectedFilter?.available?.country?.get(countryIndex)?.key
        val year = if (yearIndex == -1) null else selectedFilter?.available?.year?.get(yearIndex).toString()
        val audio = if (audioIndex == -1) null else selectedFilter?.available?.audio?.get(audioIndex)?.key
        val subtitle = if (subtitleIndex == -1) null else selectedFilter?.available?.subtitle?.get(subtitleIndex)?.key
        val typhlo = if (typhloIndex == -1) null else typhloIndex
        val sign = if (signIndex == -1) null else signIndex
        listener?.onApply(category, query, genre, country, year, audio, subtitle, typhlo, sign)
    }

    /**
     * Title and back icon are set before the early return, so even without facet data the header
     * is in menu mode.
     */
    private fun renderFilterMenu() {
        logDebug("allFilters")
        binding.title.setText(R.string.vod_filters)
        binding.back.setImageResource(R.drawable.ic_keyboard_arrow_down)

        val filters = mutableListOf<FilterItem>()
        // Without a selected filter or available facets, the menu adapter is not replaced and the
        // clear button keeps its current visibility.
        val available = selectedFilter?.available ?: return

        // Each facet gets a row only when its list has entries; the row shows the chosen entry's
        // title, or an empty string when the index is -1.
        if (filterCategories?.isNotEmpty() == true) {
            val str = context.getString(R.string.vod_filters_category)
            val value = if (categoryIndex == -1) "" else categories!![categoryIndex].title
            filters.add(FilterItem(id = ID_CATEGORY, name = str, value = value, isCheck = false))
        }

        if (available.genre?.isNotEmpty() == true) {
            val str = context.getString(R.string.vod_filters_genres)
            val value = if (genreIndex == -1) "" else available.genre!![genreIndex].title
            filters.add(FilterItem(id = ID_GENRES, name = str, value = value, isCheck = false))
        }

        if (available.country?.isNotEmpty() == true) {
            val str = context.getString(R.string.vod_filters_countries)
            val value = if (countryIndex == -1) "" else available.country!![countryIndex].title
            filters.add(FilterItem(id = ID_COUNTRIES, name = str, value = value, isCheck = false))
        }

        if (available.year?.isNotEmpty() == true) {
            val str = context.getString(R.string.vod_filters_years)
            val value = if (yearIndex == -1) "" else available.year!![yearIndex].toString()
            filters.add(FilterItem(id = ID_YEARS, name = str, value = value, isCheck = false))
        }

        if (available.audio?.isNotEmpty() == true) {
            val str = context.getString(R.string.vod_filters_audio)
            val value = if (audioIndex == -1) "" else available.audio!![audioIndex].title
            filters.add(FilterItem(id = ID_AUDIO, name = str, value = value, isCheck = false))
        }

        if (available.subtitle?.isNotEmpty() == true) {
            val str = context.getString(R.string.vod_filters_subtitles)
            val value = if (subtitleIndex == -1) "" else available.subtitle!![subtitleIndex].title
            filters.add(FilterItem(id = ID_SUBTITLE, name = str, value = value, isCheck = false))
        }

        // typhlo and sign get a row whenever the facet is non-null; their labels come from fixed
        // strings for 0 and 1 rather than from the facet's content.
        if (available.typhlo != null) {
            val str = context.getString(R.string.vod_filters_typhlo)
            val value = when (typhloIndex) {
                0 -> context.getString(R.string.vod_filters_typhlo_without)
                1 -> context.getString(R.string.vod_filters_typhlo_with)
                else -> ""
            }
            filters.add(FilterItem(id = ID_TYPHLO, name = str, value = value, isCheck = false))
        }

        if (available.sign != null) {
            val str = context.getString(R.string.vod_filters_sign)
            val value = when (signIndex) {
                0 -> context.getString(R.string.vod_filters_sign_without)
                1 -> context.getString(R.string.vod_filters_sign_with)
                else -> ""
            }
            filters.add(FilterItem(id = ID_SIGN, name = str, value = value, isCheck = false))
        }
        logDebug("listSize ${filters.size}")
        // A new adapter is built on every render; the click opens that facet's detail list, which
        // sets a new title and the back-arrow icon.
        binding.filters.adapter = FilterAdapter(filters) { item ->
            pendingUpdate = true
            logDebug("onClick ${item.name}")
            when (item.id) {
                ID_CATEGORY -> renderCategoryList()
                ID_GENRES -> renderGenreList()
                ID_COUNTRIES -> renderCountryList()
                ID_YEARS -> renderYearList()
                ID_AUDIO -> renderAudioList()
                ID_SUBTITLE -> renderSubtitleList()
                ID_TYPHLO -> renderTyphloList()
                ID_SIGN -> renderSignList()
            }
            // The clear button is hidden while a detail list is open; the next refreshFilters
            // re-renders the menu and shows it again if any filter is active.
            binding.clear.hide()
        }

        if (hasActiveFilters()) {
            binding.clear.show()
        } else {
            binding.clear.hide()
        }
    }

    /**
     * Row id -1 is "all categories" and the other ids are positions in categories, so the row's id
     * can be stored directly as categoryIndex.
     */
    private fun renderCategoryList() {
        binding.title.setText(R.string.vod_filters_category)
        val items = mutableListOf<FilterItem>()
        items.add(
            FilterItem(
                id = -1,
                name = context.getString(R.string.vod_filters_category_all),
                value = null,
                isCheck = categoryIndex == -1
            )
        )
        for (i in categories!!.indices) {
            items.add(
                FilterItem(
                    id = i,
                    name = categories!![i].title,
                    value = null,
                    isCheck = categoryIndex == i
                )
            )
        }
        binding.filterDetail.adapter = FilterAdapter(items) { item ->
            if (categoryIndex != item.id) resetFilters()
            // Maps the row to a category id, using 0 for "all", and finds the FilterCategory with
            // that id, keeping the current filter if none matches or filterCategories is null. For
            // example, categories with ids [5, 9] and a tap on id 1 look up the filter category
            // with id 9.
            val category = item.id.let {
                if (filterCategories != null) (filterCategories!!.find { j -> j.id == (if (it == -1) 0 else categories!![it].id) }
                    ?: selectedFilter) else selectedFilter
            }
            selectedFilter = category
            // Set after resetFilters, which would otherwise have put categoryIndex back to -1.
            categoryIndex = item.id
            // Redraws the sort row and menu from the new selectedFilter, so its sort keys and
            // facets replace the old ones.
            refreshFilters()
        }
        showDetailList()
    }

    /**
     * Same pattern for every list facet: an "all" row with id -1 and then one row for each entry,
     * with its position as id; the tick marks the row whose id equals the stored index.
     */
    private fun renderGenreList() {
        binding.title.setText(R.string.vod_filters_genres)
        val counties = mutableListOf<FilterItem>()
        counties.add(
            FilterItem(
                id = -1,
                name = context.getString(R.string.vod_filters_genres_all),
                value = null,
                isCheck = genreIndex == -1
            )
        )
        // orEmpty yields no rows when the facet list is null, so the !! reads inside the loop only
        // run when the list exists.
        for (i in selectedFilter?.available?.genre.orEmpty().indices) {
            counties.add(
                FilterItem(
                    id = i,
                    name = selectedFilter!!.available!!.genre!![i].title,
                    value = null,
                    isCheck = genreIndex == i
                )
            )
        }
        // The id is stored as is, so choosing "all" puts the index back to -1.
        binding.filterDetail.adapter = FilterAdapter(counties) { item ->
            genreIndex = item.id
            refreshFilters()
        }
        showDetailList()
    }

    private fun renderCountryList() {
        binding.title.setText(R.string.vod_filters_countries)
        val counties = mutableListOf<FilterItem>()
        counties.add(
            FilterItem(
                id = -1,
                name = context.getString(R.string.vod_filters_countries_all),
                value = null,
                isCheck = countryIndex == -1
            )
        )
        for (i in selectedFilter?.available?.country.orEmpty().indices) {
            counties.add(
                FilterItem(
                    id = i,
                    name = selectedFilter!!.available!!.country!![i].title,
                    value = null,
                    isCheck = countryIndex == i
                )
            )
        }
        binding.filterDetail.adapter = FilterAdapter(counties) { item ->
            countryIndex = item.id
            refreshFilters()
        }
        showDetailList()
    }

    private fun renderYearList() {
        binding.title.setText(R.string.vod_filters_years)
        val years = mutableListOf<FilterItem>()
        years.add(
            FilterItem(
                id = -1,
                name = context.getString(R.string.vod_filters_years_all),
                value = null,
                isCheck = yearIndex == -1
            )
        )
        // Years are shown through toString, since the year list holds values rather than items
        // with a title.
        for (i in selectedFilter?.available?.year.orEmpty().indices) {
            years.add(
                FilterItem(
                    id = i,
                    name = selectedFilter!!.available!!.year!![i].toString(),
                    value = null,
                    isCheck = i == yearIndex
                )
            )
        }
        binding.filterDetail.adapter = FilterAdapter(years) { item ->
            yearIndex = item.id
            refreshFilters()
        }
        showDetailList()
    }

    private fun renderAudioList() {
        binding.title.setText(R.string.vod_filters_audio)
        val genres = mutableListOf<FilterItem>()
        genres.add(
            FilterItem(
                id = -1,
                name = context.getString(R.string.vod_filters_audio_all),
                value = null,
                isCheck = audioIndex == -1
            )
        )
        for (i in selectedFilter?.available?.audio.orEmpty().indices) {
            genres.add(
                FilterItem(
                    id = i,
                    name = selectedFilter!!.available!!.audio!![i].title,
                    value = null,
                    isCheck = audioIndex == i
                )
            )
        }
        binding.filterDetail.adapter = FilterAdapter(genres) { item ->
            audioIndex = item.id
            refreshFilters()
        }
        showDetailList()
    }

    private fun renderSubtitleList() {
        binding.title.setText(R.string.vod_filters_subtitles)
        val subtitles = mutableListOf<FilterItem>()
        subtitles.add(
            FilterItem(
                id = -1,
                name = context.getString(R.string.vod_filters_subtitles_all),
                value = null,
                isCheck = subtitleIndex == -1
            )
        )
        for (i in selectedFilter?.available?.subtitle.orEmpty().indices) {
            subtitles.add(
                FilterItem(
                    id = i,
                    name = selectedFilter!!.available!!.subtitle!![i].title,
                    value = null,
                    isCheck = subtitleIndex == i
                )
            )
        }
        binding.filterDetail.adapter = FilterAdapter(subtitles) { item ->
            subtitleIndex = item.id
            refreshFilters()
        }
        showDetailList()
    }

    /**
     * Fixed three choices: -1 for all, 0 for without and 1 for with, matching the values
     * applyFilters sends and the labels renderFilterMenu shows.
     */
    private fun renderTyphloList() {
        binding.title.setText(R.string.vod_filters_typhlo)
        val items = mutableListOf<FilterItem>()
        items.add(
            FilterItem(
                id = -1,
                name = context.getString(R.string.vod_filters_all),
                value = null,
                isCheck = typhloIndex == -1
            )
        )
        items.add(
            FilterItem(
                id = 0,
                name = context.getString(R.string.vod_filters_typhlo_without),
                value = null,
                isCheck = typhloIndex == 0
            )
        )
        items.add(
            FilterItem(
                id = 1,
                name = context.getString(R.string.vod_filters_typhlo_with),
                value = null,
                isCheck = typhloIndex == 1
            )
        )
        binding.filterDetail.adapter = FilterAdapter(items) { item ->
            typhloIndex = item.id
            refreshFilters()
        }
        showDetailList()
    }

    /**
     * Same three fixed choices as typhlo, stored in signIndex.
     */
    private fun renderSignList() {
        binding.title.setText(R.string.vod_filters_sign)
        val items = mutableListOf<FilterItem>()
        items.add(
            FilterItem(
                id = -1,
                name = context.getString(R.string.vod_filters_all),
                value = null,
                isCheck = signIndex == -1
            )
        )
        items.add(
            FilterItem(
                id = 0,
                name = context.getString(R.string.vod_filters_sign_without),
                value = null,
                isCheck = signIndex == 0
            )
        )
        items.add(
            FilterItem(
                id = 1,
                name = context.getString(R.string.vod_filters_sign_with),
                value = null,
                isCheck = signIndex == 1
            )
        )
        binding.filterDetail.adapter = FilterAdapter(items) { item ->
            signIndex = item.id
            refreshFilters()
        }
        showDetailList()

    }

    /**
     * The adapter and its horizontal layout manager are set up only on the first call; later calls
     * just submit a new list.
     */
    private fun renderSortList() {
        if (sortAdapter == null) {
            sortAdapter = SortAdapter {
                // Tapping the selected key again clears the sort, and tapping another key selects
                // it; the row is then rebuilt so the highlight moves.
                query = if (query == it) "" else it
                renderSortList()
            }
            binding.sort.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            binding.sort.adapter = sortAdapter
        }
        // A sort chip is highlighted when its key equals query; an empty list is submitted when no
        // sorting is available.
        val items = selectedFilter?.available?.sorting?.sort?.map {
            SortItem(it.key, it.title, it.key == query)
        }.orEmpty()
        // submitList diffs against the previous list off the main thread, so only the chips whose
        // selection changed are rebound.
        sortAdapter?.submitList(items)
    }

    /**
     * Showing the detail list also swaps the back icon to an arrow; renderFilterMenu puts the
     * down-arrow back.
     */
    private fun showDetailList() {
        binding.filterDetail.fadeIn()
        binding.back.setImageResource(R.drawable.ic_arrow_back)

    }

    /**
     * Value-based equality and hashing over all four fields; value is null for detail rows and
     * non-null (possibly empty) for menu rows, which decides whether the value text is shown.
     */
    class FilterItem(
        val id: Int,
        val name: String,
        val value: String?,
        val isCheck: Boolean
    ) {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is FilterItem) return false

            if (id != other.id) return false
            if (name != other.name) return false
            if (value != other.value) return false
            if (isCheck != other.isCheck) return false

            return true
        }

        override fun hashCode(): Int {
            // Standard 31-multiplier hash, with a null value counting as 0 and isCheck as 1 or 0.
            var result = id
            result = 31 * result + name.hashCode()
            result = 31 * result + (value?.hashCode() ?: 0)
            result = 31 * result + (if (isCheck) 1 else 0)
            return result
        }

        override fun toString(): String {
            return "FilterItem(id=$id, name=$name, value=$value, isCheck=$isCheck)"
        }

    }

    /**
     * Holds a fixed list: nothing changes it after construction, so the dialog builds a new
     * adapter for each menu or detail render instead of updating this one.
     */
    class FilterAdapter(
        private val items: List<FilterItem>,
        private val onClick: (item: FilterItem) -> Unit
    ) : RecyclerView.Adapter<FilterAdapter.FilterViewHolder>() {

        class FilterViewHolder(
            itemView: View,
            private val onClick: (item: FilterItem) -> Unit
        ) : RecyclerView.ViewHolder(itemView) {

            /**
             * The click listener is set on every bind because recycled holders are reused for
             * other items.
             */
            fun bind(item: FilterItem) {
                itemView.setOnClickListener { onClick(item) }
                val name = itemView.findViewById<TextView>(R.id.name)
                val value = itemView.findViewById<TextView>(R.id.value)
                val check = itemView.findViewById<ImageView>(R.id.check)

                name.text = item.name
                // A null value hides the value text completely, while an empty string still shows
                // an empty value view.
                if (item.value != null) {
                    value.show()
                    value.text = item.value
                } else {
                    value.hide()
                }
                if (item.isCheck) {
                    check.show()
                } else {
                    check.hide()
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_filter, parent, false)
            return FilterViewHolder(view, onClick)

        }

        override fun onBindViewHolder(holder: FilterViewHolder, position: Int) {
            holder.bind(items[position])
        }

        override fun getItemCount(): Int {
            return items.size
        }

    }

    /**
     * Equality and hashing cover key, title and selected, keeping them consistent with each other.
     */
    class SortItem(
        val key: String,
        val title: String,
        val selected: Boolean
    ) {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is SortItem) return false

            if (key != other.key) return false
            if (title != other.title) return false
            if (selected != other.selected) return false

            return true
        }

        override fun hashCode(): Int {
            var result = key.hashCode()
            result = 31 * result + title.hashCode()
            result = 31 * result + (if (selected) 1 else 0)
            return result
        }

        override fun toString(): String {
            return "SortItem(key=$key, title=$title, selected=$selected)"
        }

    }

    class SortAdapter(private val onClick: (key: String) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * Rows are matched by key; a row is redrawn only when its selection changes, since title
         * is not compared.
         */
        private val diffCallback = object : DiffUtil.ItemCallback<SortItem>() {
            override fun areItemsTheSame(oldItem: SortItem, newItem: SortItem): Boolean {
                return oldItem.key == newItem.key
            }

            override fun areContentsTheSame(oldItem: SortItem, newItem: SortItem): Boolean {
                return oldItem.key == newItem.key &&
                        oldItem.selected == newItem.selected
            }
        }

        /**
         * The differ keeps the current list and sends change notifications to this adapter after
         * each diff.
         */
        private val differ = AsyncListDiffer(this, diffCallback)

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as SortViewHolder).bind(differ.currentList[position])
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_sort, parent, false)
            return SortViewHolder(view, onClick)
        }

        fun submitList(items: List<SortItem>) {
            differ.submitList(items)
        }

        override fun getItemCount(): Int {
            return differ.currentList.size
        }

        /**
         * The root of item_sort must be a TextView, because bind casts itemView to it.
         */
        private class SortViewHolder(
            itemView: View,
            private val onClick: (key: String) -> Unit
        ) : RecyclerView.ViewHolder(itemView) {

            fun bind(item: SortItem) {
                with(itemView as TextView) {
                    text = item.title
                    // Only the selected chip gets the bg_sort background; clearing it to null on
                    // other chips stops a recycled view from keeping the highlight.
                    background = if (item.selected) {
                        ResourcesCompat.getDrawable(context.resources, R.drawable.bg_sort, null)
                    } else {
                        null
                    }
                    setOnClickListener { onClick(item.key) }
                }
            }
        }

    }

    /**
     * onApply gets category 0 and null facets for anything unset and the sort key as query, empty
     * when none; typhlo and sign are 0 or 1 when set.
     */
    interface FilterListener {
        fun onApply(
            category: Int,
            query: String,
            genre: String?,
            country: String?,
            year: String?,
            audio: String?,
            subtitle: String?,
            typhlo: Int?,
            sign: Int?
        )

        /**
         * Called from resetFilters, so every tap on the clear button and every switch to a
         * different category triggers it.
         */
        fun clear()
    }

}
