/*
 * Applies each filter-load state to the fragment. On success it stores categories from the config
 * and the response, fades in the unavailable notice when there are no filter categories, selects
 * the first one, rebuilds year groups, sort options and the filter list, then ends loading.
 * Loading states pass their flag through, and errors show the notice and a message dialog.
 */
package search.filters

import app.media.fadeIn
import app.media.hide
import app.media.show
import app.media.showMessageDialog
import app.network.State
import ua.lormelor.common.models.vod.FilterResponse
import vod.provider.VodProvider

internal class FilterLoadCollector(private val fragment: FilterFragment) {
    suspend fun collect(result: State<FilterResponse>) {
        when (result) {
            is State.Success -> {
                fragment.setCategories(VodProvider.getConfig()?.categories)
                fragment.setFilterCategories(result.data.categories)

                if (fragment.getFilterCategories().isNullOrEmpty()) {
                    fadeIn(fragment.binding.filtersUnavailable)
                } else {
                    hide(fragment.binding.filtersUnavailable)
                }
                // getOrNull(0) gives null for an empty list and the safe call gives null for a
                // null one, so no category is selected in either case.
                fragment.setSelectedFilterCategory(fragment.getFilterCategories()?.getOrNull(0))
                fragment.loadYearGroups()
                fragment.refreshSortOptions()
                fragment.resetFilterList()
                fragment.setLoadingState(false)
            }

            is State.Loading -> fragment.setLoadingState(result.isLoading)
            is State.Error -> {
                show(fragment.binding.filtersUnavailable)
                fragment.showMessageDialog(
                    message = result.error,
                    code = result.code,
                    cause = "Filters",
                    path = "vod/filters"
                )
            }

            else -> Unit
        }
    }
}
