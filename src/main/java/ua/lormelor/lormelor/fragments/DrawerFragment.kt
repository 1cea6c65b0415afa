/*
 * Builds the navigation drawer as a flat list of rows and keeps it current. The rows come from the
 * user session, the channel manager, the VOD configuration and the recommendation results, and
 * each rebuild hands the whole list to DrawerAdapter, which diffs it with AsyncListDiffer. Row
 * clicks return through ItemInteraction to the fragment. The fragment then updates the shared
 * state (selectedItem and the two expansion flags), rebuilds the list and forwards the event to
 * the DrawerCallbacks listener. Broadcasts and the delayed recommendation load also trigger
 * rebuilds. onViewCreated must create the adapter before the first rebuild, because rebuilds
 * before that submit nothing.
 */
package ua.lormelor.lormelor.fragments

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.graphics.Insets
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import logging.Logger
import app.media.dpToPx
import app.media.hide
import app.media.loadCircleImage
import app.media.show
import app.ui.binding.DrawerBinding
import com.utg.prostotv.mobile.R
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import ua.lormelor.common.models.ChannelCategory
import ua.lormelor.common.models.vod.Configuration
import ua.lormelor.common.models.vod.Module
import ua.lormelor.lormelor.adapters.PlainViewHolder
import vod.provider.ChannelManager
import vod.provider.IspManager
import vod.provider.RecommendationProvider
import vod.provider.RecommendationProvider.VodRecommendations
import vod.provider.UserSession
import vod.provider.VodProvider

class DrawerFragment : Fragment() {
    /**
     * Assigned in onCreateView, so updateProfile and applyInsets throw
     * UninitializedPropertyAccessException if called before the view exists.
     */
    private lateinit var binding: DrawerBinding

    /**
     * Stays null until onViewCreated, and refreshList silently drops its result while it is null.
     */
    private var adapter: DrawerAdapter? = null
    /**
     * Holds MainPageItem, FavoritesItem, a ChannelCategory or a Module, including the synthetic
     * cinema module with id 0. Categories and modules are matched to rows by id, and the two
     * marker objects are matched by identity or type.
     */
    private var selectedItem: Any? = null
    /**
     * Remembered so that clicking the cinema header, whose synthetic module has id 0, can open the
     * first real module instead.
     */
    private var firstModule: Module? = null
    /**
     * Toggled from the expand arrow of the TV channels header; while true, refreshList adds the
     * other non-empty categories under it.
     */
    private var categoriesExpanded = false
    /**
     * Toggled from the expand arrow of the cinema header; while true, refreshList adds the
     * favourites and module sub-rows.
     */
    private var cinemaExpanded = false
    private var listener: DrawerCallbacks? = null
    /**
     * Last non-empty category result from loadRecommendations. Together with recommendations it
     * decides whether the personal recommendation menu row is shown.
     */
    private var categories: List<ChannelCategory> = emptyList()
    private var recommendations: VodRecommendations = VodRecommendations(0, emptyList(), emptyList(), emptyList())

    /**
     * Every listed action rebuilds the list, and a user change or update also redraws the profile
     * header. The actions must match the filter built in registerUserReceiver.
     */
    private val userReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (context == null || intent == null || intent.action == null) return
            when (intent.action) {
                "li.prostotv.Broadcast.ChannelsUpdated" -> refreshList()
                "li.prostotv.Broadcast.UserChanged", "li.prostotv.Broadcast.UserUpdated" -> {
                    refreshList()
                    updateProfile()
                }
                "li.prostotv.Broadcast.TopCategoryUpdated" -> refreshList()
                "li.prostotv.Broadcast.VodConfigUpdated" -> refreshList()
            }
        }
    }

    /**
     * A logged-in user gets the favourite channels category and a guest gets the available
     * channels category. requireContext throws if the fragment is detached.
     */
    private fun getCurrentCategory() =
        when (UserSession.getUser()) {
            null -> ChannelManager.getAvailableChannelsCategory(requireContext())
            else -> ChannelManager.getFavoriteChannelsCategory(requireContext())
        }

    /**
     * Rebuilds every row from scratch in a fixed order: main page; TV channels header and its
     * sub-categories; cinema header and its sub-rows; default category; history; recommendations;
     * divider; balance and subscription; settings.
     */
    private fun refreshList() {
        Logger.log("refreshList")

        val items = mutableListOf<DrawerListItem>()

        items.add(DrawerListItem.PrimaryContent(MainPageItem, getString(R.string.main_page), selectedItem is MainPageItem, null))

        getCurrentCategory()?.let {
            Logger.log("startCat %s", it.name)
            // Only when nothing is selected yet does the current channel category become the
            // selection. onViewCreated sets MainPageItem first, so this does not happen on the
            // first build.
            if (selectedItem == null)
                selectedItem = it
            items.add(
                DrawerListItem.PrimaryContent(it, getString(R.string.tv_channels), (selectedItem as? ChannelCategory)?.id == it.id, categoriesExpanded)
            )
            if (categoriesExpanded) {
                // The default category is skipped here because it gets its own primary row further
                // down.
                ChannelManager.getNonEmptyCategories(requireContext())?.forEach { category ->
                    if (category.id != ChannelManager.getDefaultCategory()?.id)
                        items.add(
                            DrawerListItem.SecondaryContent(category, (selectedItem as? ChannelCategory)?.id == category.id)
                        )
                }
            }
        }

        val configuration: Configuration? = VodProvider.getConfig()
        val modules = configuration?.modules ?: emptyList()
        if (modules.isNotEmpty()) {
            // Only updated when the config has modules, so an empty config keeps the previous
            // first module.
            firstModule = modules.firstOrNull()
            // This synthetic header module has id 0. Any selected Module with id 0 highlights it,
            // and onCategoryClick and onItemClick use id 0 to recognise it.
            val cinema = Module(0, "", getString(R.string.cinema), null, null, null)
            items.add(DrawerListItem.PrimaryContent(cinema, getString(R.string.cinema), (selectedItem as? Module)?.id == 0, cinemaExpanded))
            if (cinemaExpanded) {
                // Добавляем подпункт "Избранное", только если клиент авторизован
                if (UserSession.getUser() != null) {
                    items.add(
                        DrawerListItem.SecondaryContent(FavoritesItem, selectedItem === FavoritesItem)
                    )
                }
                modules.forEach { m -> items.add(DrawerListItem.SecondaryContent(m, (selectedItem as? Module)?.id == m.id)) }
            }
        }

        // Added as a primary row with a null expanded flag, so it never shows an expand arrow.
        ChannelManager.getDefaultCategory()?.let {
            items.add(
                DrawerListItem.PrimaryContent(it, it.name, (selectedItem as? ChannelCategory)?.id == it.id, null)
            )
        }
        
        if (UserSession.getUser() != null) {
            // The numeric ids are dispatched in onMenuClick: 1 settings, 2 history, 3 balance, 4
            // subscription, 5 recommendations.
            items.add(DrawerListItem.Menu(2, null, getString(R.string.history_of_watching), false))
        }

        // Shown when loadRecommendations has stored categories or when the stored VOD
        // recommendations report genres.
        if (categories.isNotEmpty() || recommendations.hasGenres()) {
            items.add(DrawerListItem.Menu(5, null, getString(R.string.personal_recommendation), false))
        }

        items.add(DrawerListItem.DividerItem)

        // The balance row needs both a logged-in user and the ISP settings flag, and the
        // subscription row also needs the recurrent flag.
        if (UserSession.getUser() != null && IspManager.getSettingsFlag()) {
            items.add(DrawerListItem.Menu(3, R.drawable.ic_balance, getString(R.string.balance_top_up), false))
            if (IspManager.hasRecurrentFlag())
                items.add(DrawerListItem.Menu(4, R.drawable.ic_credit_card, getString(R.string.regular_title), false))
        }

        items.add(DrawerListItem.Menu(1, R.drawable.ic_outline_settings, getString(R.string.settings), false))

        // The differ computes the changes off the main thread, so getItemCount may still report
        // the old list just after this call.
        adapter?.submitList(items)
    }

    private fun registerUserReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction("li.prostotv.Broadcast.ChannelsUpdated")
        intentFilter.addAction("li.prostotv.Broadcast.UserChanged")
        intentFilter.addAction("li.prostotv.Broadcast.UserUpdated")
        intentFilter.addAction("li.prostotv.Broadcast.TopCategoryUpdated")
        intentFilter.addAction("li.prostotv.Broadcast.VodConfigUpdated")
        // Registered on the activity, not the fragment, and undone in onDestroyView; each view
        // lifecycle registers exactly once, from onViewCreated.
        requireActivity().registerReceiver((userReceiver), intentFilter)
    }

    private fun unregisterUserReceiver() {
        requireActivity().unregisterReceiver(userReceiver)
    }

    /**
     * Fills the avatar and the two text lines of the profile header from the current user, or
     * shows login prompts for a guest.
     */
    private fun updateProfile() {
        val user = UserSession.getUser()
        // Shared by the guest branch and the branch for a user without an avatar. It restores the
        // background, tint and 12dp padding that the image branch clears.
        val avatarPlaceholder = {
            binding.avatar.setBackgroundResource(R.drawable.bg_empty_avatar)
            binding.avatar.setColorFilter(Color.WHITE)
            binding.avatar.setImageResource(if (user != null) R.drawable.ic_person else R.drawable.ic_person_outline)
            val pad = dpToPx(12)
            binding.avatar.setPadding(pad, pad, pad, pad)
        }
        if (user != null) {
            if (user.avatar != null) {
                binding.avatar.loadCircleImage(user.avatar)
                // Padding and tint are cleared because a recycled placeholder state would
                // otherwise frame and tint the loaded photo.
                binding.avatar.setPadding(0, 0, 0, 0)
                binding.avatar.colorFilter = null
            } else
                avatarPlaceholder()

            binding.firstLine.text = user.name

            // For an active user with id 42 this gives "ID: 42". For an inactive user with id 42
            // and status "blocked" it gives "42 blocked".
            val secondLineText = if (user.isActive)
                "ID: ${user.id}"
            else user.id.toString() + " " + user.status

            val secondLineSpannable: CharSequence = if (user.isActive)
                secondLineText
            else SpannableString(secondLineText).apply {
                // The span starts at the length of the id text, so for "42 blocked" characters 2
                // to 10 are red: the space and the status.
                setSpan(ForegroundColorSpan(Color.RED), user.id.toString().length, secondLineText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            binding.secondLine.text = secondLineSpannable
        } else {
            avatarPlaceholder()
            binding.firstLine.setText(R.string.login_button)
            binding.secondLine.setText(R.string.login_or_signup)
        }
    }

    /**
     * Runs in the fragment's lifecycleScope after a one-second delay, then reads both
     * recommendation sources and rebuilds only if something changed.
     */
    fun loadRecommendations() {
        Logger.log("refreshRecommendations")
        lifecycleScope.launch {
            delay(1000)
            val cats = RecommendationProvider.getChannelCats()
            val vods = RecommendationProvider.getVodRecommendations()
            Logger.log("refresh recomm: cats $cats, vod $vods")
            // A category change is detected only by a different non-empty count, and VOD results
            // by equals. For example, 3 old and 3 new categories with equal VOD results cause no
            // rebuild, and an empty category result keeps the previous categories.
            if ((cats.isNotEmpty() && cats.size != categories.size) || vods != recommendations) {
                if (cats.isNotEmpty())
                    categories = cats
                recommendations = vods
                refreshList()
            }
        }
    }

    /**
     * Marker passed as row data and as the selection for the main page row.
     */
    object MainPageItem

    /**
     * Marker for the favourites sub-row under the cinema header.
     */
    object FavoritesItem

    sealed class DrawerListItem {
        /**
         * A null expanded hides the expand arrow, and true or false picks the up or down arrow.
         */
        data class PrimaryContent(val data: Any, val name: String, val selected: Boolean, val expanded: Boolean?) : DrawerListItem()
        data class SecondaryContent(val data: Any, val selected: Boolean) : DrawerListItem()
        /**
         * id is the value dispatched by onMenuClick, and a null image hides the icon.
         */
        data class Menu(val id: Int, val image: Int?, val name: String, val selected: Boolean) : DrawerListItem()
        object DividerItem : DrawerListItem()
    }

    private class DrawerAdapter(private val interaction: ItemInteraction) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * Compares each submitted list with the current one using DrawerItemDiffCallback and posts
         * the resulting change events to this adapter.
         */
        private val differ = AsyncListDiffer(this, DrawerItemDiffCallback())

        fun submitList(list: List<DrawerListItem>) {
            differ.submitList(list)
        }

        /**
         * These numbers must match the branches of onCreateViewHolder; every DividerItem falls to
         * 4.
         */
        override fun getItemViewType(position: Int): Int =
            when (differ.currentList[position]) {
                is DrawerListItem.PrimaryContent -> 1
                is DrawerListItem.SecondaryContent -> 2
                is DrawerListItem.Menu -> 3
                else -> 4
            }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            when (viewType) {
                1 -> PrimaryViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_drawer_primary, parent, false), interaction)
                2 -> SecondaryViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_drawer_secondary, parent, false), interaction)
                // Menu rows reuse the primary layout, so they need its image and name views.
                3 -> MenuViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_drawer_primary, parent, false), interaction)
                else -> {
                    // The divider is built in code as a full-width grey view 1dp high, and its
                    // holder is never bound.
                    PlainViewHolder(View(parent.context).apply {
                        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(1))
                        setBackgroundColor(parent.context.resources.getColor(R.color.md_grey_600))
                    })
                }
            }

        override fun getItemCount() = differ.currentList.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when (holder) {
                is PrimaryViewHolder -> holder.bindPrimary(differ.currentList[position] as DrawerListItem.PrimaryContent)
                is SecondaryViewHolder -> holder.bindSecondary(differ.currentList[position] as DrawerListItem.SecondaryContent)
                is MenuViewHolder -> holder.bindMenu(differ.currentList[position] as DrawerListItem.Menu)
            }
        }

        private class PrimaryViewHolder(itemView: View, private val interaction: ItemInteraction) : RecyclerView.ViewHolder(itemView) {
            fun bindPrimary(data: DrawerListItem.PrimaryContent) {
                // Listeners are set again on every bind because holders are recycled across rows.
                itemView.setOnClickListener { interaction.onItemClick(data.data) }
                val imageView = itemView.findViewById<ImageView>(R.id.image)
                val nameView = itemView.findViewById<TextView>(R.id.name)
                nameView.text = data.name
                // All three known data types hide the icon, so only rows carrying some other data
                // show it.
                when (data.data) {
                    is MainPageItem -> imageView.hide()
                    is ChannelCategory -> imageView.hide()
                    is Module -> imageView.hide()
                    else -> imageView.show()
                }
                itemView.setBackgroundColor(if (data.selected) itemView.resources.getColor(R.color.md_grey_850) else Color.TRANSPARENT)
                imageView.setColorFilter(if (data.selected) itemView.resources.getColor(R.color.colorPrimary) else Color.WHITE)
                nameView.setTextColor(if (data.selected) itemView.resources.getColor(R.color.colorPrimary) else Color.WHITE)
                val imageExpand = itemView.findViewById<ImageView>(R.id.image_expand)
                // The arrow forwards to onCategoryClick, which toggles only the current channel
                // category header and the id-0 cinema header.
                imageExpand.setOnClickListener { interaction.onCategoryClick(data.data) }
                data.expanded?.let {
                    imageExpand.visibility = View.VISIBLE
                    imageExpand.setImageResource(if (it) R.drawable.ic_arrow_drop_up else R.drawable.ic_arrow_drop_down)
                } ?: run {
                    imageExpand.visibility = View.GONE
                }
            }
        }

        private class SecondaryViewHolder(itemView: View, private val interaction: ItemInteraction) : RecyclerView.ViewHolder(itemView) {
            fun bindSecondary(data: DrawerListItem.SecondaryContent) {
                itemView.setOnClickListener { interaction.onItemClick(data.data) }
                val nameView = itemView.findViewById<TextView>(R.id.name)
                // Categories show their name, modules their title, and the favourites marker a
                // string resource.
                when (data.data) {
                    is ChannelCategory -> nameView.text = data.data.name
                    is Module -> nameView.text = data.data.title
                    is FavoritesItem -> nameView.text = itemView.context.getString(R.string.favorite_video)
                }
                nameView.setTextColor(if (data.selected) itemView.resources.getColor(R.color.colorPrimary) else Color.WHITE)
                itemView.setBackgroundColor(if (data.selected) itemView.resources.getColor(R.color.md_grey_850) else Color.TRANSPARENT)
            }
        }

        private class MenuViewHolder(itemView: View, private val interaction: ItemInteraction) : RecyclerView.ViewHolder(itemView) {
            fun bindMenu(data: DrawerListItem.Menu) {
                // The id alone identifies the action, and menu rows never change selectedItem.
                itemView.setOnClickListener { interaction.onMenuClick(data.id) }
                val imageView = itemView.findViewById<ImageView>(R.id.image)
                val nameView = itemView.findViewById<TextView>(R.id.name)
                data.image?.let {
                    imageView.setImageResource(it)
                    imageView.show()
                } ?: run {
                    imageView.hide()
                }
                nameView.text = data.name
                itemView.setBackgroundColor(if (data.selected) itemView.resources.getColor(R.color.md_grey_850) else Color.TRANSPARENT)
            }
        }

        interface ItemInteraction {
            fun onMenuClick(id: Int)

            fun onCategoryClick(data: Any)

            fun onItemClick(data: Any)
        }

        class DrawerItemDiffCallback : DiffUtil.ItemCallback<DrawerListItem>() {
            /**
             * Rows of different kinds never match. A DividerItem fails this check too, so the
             * divider row is replaced on each submit.
             */
            private fun fitOldAndNewItemType(oldItemType: DrawerListItem, newItemType: DrawerListItem): Boolean =
                (oldItemType is DrawerListItem.PrimaryContent && newItemType is DrawerListItem.PrimaryContent)
                        || (oldItemType is DrawerListItem.SecondaryContent && newItemType is DrawerListItem.SecondaryContent)
                        || (oldItemType is DrawerListItem.Menu && newItemType is DrawerListItem.Menu)

            private fun hasSameChannelCategory(oldItemType: Any, newItemType: Any): Boolean =
                oldItemType is ChannelCategory && newItemType is ChannelCategory
                        && oldItemType.id == newItemType.id && oldItemType.name == newItemType.name

            private fun hasSameModule(oldItemType: Any, newItemType: Any): Boolean =
                oldItemType is Module && newItemType is Module
                        && oldItemType.id == newItemType.id && oldItemType.title == newItemType.title

            /**
             * Selection and expansion are part of identity, so a row whose highlight or arrow
             * changes counts as removed and re-inserted. A primary row carrying MainPageItem is
             * neither category nor module, so it never matches and is re-created on every submit.
             */
            override fun areItemsTheSame(oldItem: DrawerListItem, newItem: DrawerListItem): Boolean =
                fitOldAndNewItemType(oldItem, newItem) && when (oldItem) {
                    is DrawerListItem.PrimaryContent -> newItem is DrawerListItem.PrimaryContent &&
                            oldItem.selected == newItem.selected &&
                            oldItem.expanded == newItem.expanded &&
                            (hasSameChannelCategory(oldItem.data, newItem.data) || hasSameModule(oldItem.data, newItem.data))
                    is DrawerListItem.SecondaryContent -> newItem is DrawerListItem.SecondaryContent &&
                            oldItem.selected == newItem.selected &&
                            (hasSameChannelCategory(oldItem.data, newItem.data) || hasSameModule(oldItem.data, newItem.data))
                    is DrawerListItem.Menu -> newItem is DrawerListItem.Menu &&
                            oldItem.id == newItem.id &&
                            oldItem.selected == newItem.selected
                    is DrawerListItem.DividerItem -> newItem is DrawerListItem.DividerItem
                }

            /**
             * Only the kind is checked, so any field that areItemsTheSame ignores, such as a Menu
             * name or image, never triggers a rebind on its own.
             */
            override fun areContentsTheSame(oldItem: DrawerListItem, newItem: DrawerListItem): Boolean =
                fitOldAndNewItemType(oldItem, newItem)
        }
    }

    /**
     * Until a listener is set, clicks still update the selection and the list but reach no one.
     */
    fun setListener(listener: DrawerCallbacks) {
        this.listener = listener
    }

    /**
     * Pushes the profile header below the top system inset. It expects the header to have
     * LinearLayout params, or the cast throws.
     */
    fun applyInsets(insets: Insets) {
        binding.profile.layoutParams = (binding.profile.layoutParams as LinearLayout.LayoutParams).apply {
            topMargin = insets.top
        }
    }

    /**
     * Ignored while the main page is selected. Otherwise, a category other than the current one
     * expands the category list so its highlighted sub-row is visible.
     */
    fun setNewCategory(category: ChannelCategory) {
        Logger.log("setNewCat %s", category.name)
        if (selectedItem is MainPageItem)
            return

        if (category.id != getCurrentCategory()?.id)
            categoriesExpanded = true
        selectedItem = category
        refreshList()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DrawerBinding.inflate(inflater)

        return binding.root
    }

    /**
     * Unregisters before the view goes away, pairing with the registration in onViewCreated.
     */
    override fun onDestroyView() {
        unregisterUserReceiver()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The adapter must exist before refreshList runs, or the first list is dropped.
        adapter = DrawerAdapter(itemInteraction)
        binding.drawerList.adapter = adapter
        // A tap on the profile header only asks the listener to close the drawer.
        binding.profile.setOnClickListener { listener?.onDrawerClose() }

        // Selecting the main page before the first rebuild keeps refreshList from choosing the
        // current channel category.
        selectedItem = MainPageItem
        updateProfile()
        refreshList()
        registerUserReceiver()
        loadRecommendations()
    }

    /**
     * onCategoryClick is the main page action, while channel categories go to onRadioClick.
     */
    interface DrawerCallbacks {
        fun onCategoryClick()
        fun onRadioClick(category: ChannelCategory)
        fun onModuleClick(module: Module)
        fun onRecommendationsClick()
        fun onSettingsClick()
        fun onSubscriptionClick()
        fun onBalanceClick()
        fun onHistoryClick()
        fun onFavoritesClick()
        fun onDrawerClose()
    }

    /**
     * Initialised when the fragment is constructed, so it is ready by the time onViewCreated
     * passes it to the adapter.
     */
    private val itemInteraction = object : DrawerAdapter.ItemInteraction {
        override fun onCategoryClick(data: Any) {
            when (data) {
                is ChannelCategory -> {
                    // Only the header for the current category carries an arrow that toggles, so
                    // clicks on other categories do nothing here.
                    if (data.id == getCurrentCategory()?.id) {
                        categoriesExpanded = !categoriesExpanded
                        refreshList()
                    }
                }
                is Module -> {
                    if (data.id == 0) {
                        cinemaExpanded = !cinemaExpanded
                        refreshList()
                    }
                }
            }
        }

        override fun onItemClick(data: Any) {
            // The selection and highlight update before the listener is told, so the drawer
            // reflects the click even without a listener.
            selectedItem = data
            refreshList()

            when (data) {
                is MainPageItem -> {
                    listener?.onCategoryClick()
                }
                is ChannelCategory -> {
                    listener?.onRadioClick(data)
                }
                is Module -> {
                    // The cinema header opens the first real module. If no config with modules has
                    // been seen, firstModule is null and nothing is sent.
                    val module = if (data.id == 0) firstModule else data
                    module?.let { listener?.onModuleClick(it) }
                }
                is FavoritesItem -> {
                    listener?.onFavoritesClick()
                }
            }
        }

        // Ids not in 1 to 5 are ignored.
        override fun onMenuClick(id: Int) {
            when (id) {
                1 -> listener?.onSettingsClick()
                2 -> listener?.onHistoryClick()
                3 -> listener?.onBalanceClick()
                4 -> listener?.onSubscriptionClick()
                5 -> listener?.onRecommendationsClick()
            }
        }
    }
}
