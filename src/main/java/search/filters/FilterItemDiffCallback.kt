/*
 * Lets the list differ match filter rows by id and rebind a matched row when its check state or
 * value changes.
 */
package search.filters

import androidx.recyclerview.widget.DiffUtil

class FilterItemDiffCallback : DiffUtil.ItemCallback<FilterFragment.FilterItem>() {
    override fun areItemsTheSame(
        oldItem: FilterFragment.FilterItem,
        newItem: FilterFragment.FilterItem
    ): Boolean = oldItem.id == newItem.id

    override fun areContentsTheSame(
        oldItem: FilterFragment.FilterItem,
        newItem: FilterFragment.FilterItem
    ): Boolean {
        // A null value and an empty string compare equal here, so moving between them causes no
        // rebind.
        return oldItem.id == newItem.id &&
            oldItem.isCheck == newItem.isCheck &&
            (oldItem.value ?: "") == (newItem.value ?: "")
    }
}
