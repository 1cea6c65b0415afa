/*
 * A screen with a toolbar and a two-tab pager that holds the search page and the filter page.
 * setupTabs attaches an adapter that creates the page fragments and a TabLayoutMediator that
 * labels each tab by its position. Tab labels and pages both depend on position, so the two
 * position mappings must stay in the same order. An insets listener moves the toolbar below the
 * system bars.
 */
package ua.lormelor.lormelor.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.google.android.material.tabs.TabLayoutMediator
import com.utg.prostotv.mobile.R
import app.media.setToolbarBackButton
import app.ui.binding.SearchFilterFragmentBinding
import search.filters.FilterFragment
import search.filters.SearchFragment

class SearchTabsFragment : Fragment() {

    private var _binding: SearchFilterFragmentBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; any access outside that window throws.
     */
    private val binding: SearchFilterFragmentBinding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = SearchFilterFragmentBinding.inflate(inflater)
        setToolbarBackButton(binding.toolbar)

        setupTabs()

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    private fun setupTabs() {
        binding.pager.adapter = TabsAdapter(this)

        // Labels follow the adapter's order: position 0 is search and position 1 is filters.
        TabLayoutMediator(binding.tabLayout, binding.pager) { tab, position ->
            tab.text = getString(
                when (position) {
                    0 -> R.string.search
                    1 -> R.string.filters
                    else -> 0
                }
            )
        }.attach()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The top system-bar inset becomes the toolbar's top margin. The insets are returned
        // unconsumed, so child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
            val statusBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            binding.toolbar.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                topMargin = statusBars.top
            }
            insets
        }
    }

    private class TabsAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {
        /**
         * This count must match the positions handled in setupTabs and createFragment.
         */
        override fun getItemCount() = 2

        /**
         * Each call builds a new fragment, and any position other than 0 or 1 falls back to the
         * search page.
         */
        override fun createFragment(position: Int) = when (position) {
            0 -> SearchFragment()
            1 -> FilterFragment()
            else -> SearchFragment()
        }
    }

}
