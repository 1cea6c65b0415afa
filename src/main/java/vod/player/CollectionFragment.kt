/*
 * Shows a vertical list of collections for an id taken from the fragment arguments, under a
 * toolbar whose background fades in as the list scrolls. onCreateView inflates the binding and
 * sets up the back button. onViewCreated then reads the title, collection id and module id, looks
 * up the module in the provider config, starts the load, attaches the scroll listener and fits the
 * views around the system bars. The binding exists only between onCreateView and onDestroyView, so
 * the listener and the coroutine touch it only in that span. Tapping a row passes the item and the
 * resolved module to the main activity.
 */
package vod.player

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.media.dpToPx
import app.media.getActionBarHeight
import app.media.requireMainActivity
import app.media.setFrameworkToolbarBackButton
import app.ui.binding.CollectionBinding
import com.utg.prostotv.mobile.R
import logging.Logger
import kotlinx.coroutines.launch
import ua.lormelor.common.models.vod.CollectionCollection
import ua.lormelor.common.models.vod.Module
import ua.lormelor.lormelor.adapters.GenericAdapter
import vod.provider.VodProvider

public class CollectionFragment : Fragment() {

    private var binding: CollectionBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView has cleared binding.
     */
    private val bind get() = binding!!

    /**
     * Stays null when the config is missing or no module has the requested id, and is passed on as
     * null.
     */
    private var module: Module? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = CollectionBinding.inflate(inflater)

        setFrameworkToolbarBackButton(bind.toolbar)

        return bind.root
    }

    // Fades the toolbar background in while the list scrolls from 300 to 600 px
    private val scrollListener: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)

            val scrollOffset = recyclerView.computeVerticalScrollOffset()
            // Worked values: offset 450 gives (450 - 300) / 300 = 0.5, offset 300 gives 0, and
            // offsets above 600 stay fully opaque.
            val alpha = when (scrollOffset) {
                in 300..600 -> (scrollOffset - 300f) / 300f
                in 601..Int.MAX_VALUE -> 1f
                else -> 0f
            }
            bind.toolbarBg.alpha = alpha

        }
    }

    override fun onDestroyView() {
        // Must come before binding is cleared, because a late scroll callback would dereference
        // bind.
        bind.grid.removeOnScrollListener(scrollListener)
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bind.collectionTitle.text = arguments?.getString("collecton_titile")
        // getInt already returns 0 for a missing key, and the elvis covers absent arguments.
        val collectionId = arguments?.getInt("collection_id") ?: 0
        Logger.log("collection title ${bind.collectionTitle.text}, id $collectionId")

        // -1 when the key is missing, and null when there are no arguments; either way firstOrNull
        // then finds no module.
        val moduleId = arguments?.getInt("module_id", -1)
        val mod = VodProvider.getConfig()?.modules?.firstOrNull { it.id == moduleId }
        this.module = mod

        loadCollections(collectionId)

        bind.grid.addOnScrollListener(scrollListener)

        // Apply window insets
        ViewCompat.setOnApplyWindowInsetsListener(view) { _, windowsInsets ->
            val insets = windowsInsets.getInsets(WindowInsetsCompat.Type.systemBars())
            // Insets are in pixels, so with a 63 px status bar and a 147 px action bar the list
            // starts 210 px down.
            val actionBarHeight = getActionBarHeight()

            // Pad the list below the status bar and toolbar and above the navigation bar
            bind.grid.setPadding(
                0,
                insets.top + actionBarHeight,
                0,
                insets.bottom + 32.dpToPx()
            )

            // Adjust the top margin of the toolbar
            val toolbarParams = bind.toolbar.layoutParams as ViewGroup.MarginLayoutParams
            toolbarParams.topMargin = insets.top
            bind.toolbar.layoutParams = toolbarParams

            // Adjust the height of the toolbar background
            val bgParams = bind.toolbarBg.layoutParams
            bgParams.height = actionBarHeight + insets.top
            bind.toolbarBg.layoutParams = bgParams

            // Apply bottom margin to the openFilters button
            val openFiltersParams = bind.openFilters.layoutParams as ViewGroup.MarginLayoutParams
            openFiltersParams.bottomMargin = insets.bottom + 16.dpToPx()
            bind.openFilters.layoutParams = openFiltersParams

            // Apply bottom margin to the pagingRefresh view
            val pagingRefreshParams = bind.pagingRefresh.layoutParams as ViewGroup.MarginLayoutParams
            pagingRefreshParams.bottomMargin = insets.bottom
            bind.pagingRefresh.layoutParams = pagingRefreshParams

            // Apply bottom margin to the buttonUp
            val buttonUpParams = bind.buttonUp.layoutParams as ViewGroup.MarginLayoutParams
            buttonUpParams.bottomMargin = insets.bottom + 16.dpToPx()
            bind.buttonUp.layoutParams = buttonUpParams

            // Returned unconsumed so child views still receive the same insets.
            windowsInsets
        }
    }

    private fun loadCollections(id: Int) {
        // The layout manager is set right away, so the list can lay out before the adapter
        // arrives.
        bind.grid.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)

        viewLifecycleOwner.lifecycleScope.launch {
            // Suspends until the provider returns, and runs in the view's lifecycle scope, so it
            // is cancelled with the view before bind could be null.
            val list: List<CollectionCollection> = VodProvider.loadCollections(id)
            // Each row binder sets the title and a click handler; module is read at click time,
            // not at bind time.
            bind.grid.adapter = GenericAdapter(list, R.layout.item_collecton_list) { item, view, _ ->
                view.setOnClickListener {
                    requireMainActivity().openCollectionItem(item, module)
                }
                view.findViewById<TextView>(R.id.collection_title).text = item.title
            }
        }
    }

    companion object
}
