package search.filters

import androidx.recyclerview.widget.DiffUtil

class FilterOptionDiffCallback : DiffUtil.ItemCallback<FilterFragment.SortItem>() {
    /**
     * Identity is the key alone, so a change in selected rebinds the same row.
     */
    override fun areContentsTheSame(
        oldItem: FilterFragment.SortItem,
        newItem: FilterFragment.SortItem
    ): Boolean = oldItem.key == newItem.key && oldItem.selected == newItem.selected

    override fun areItemsTheSame(
        oldItem: FilterFragment.SortItem,
        newItem: FilterFragment.SortItem
    ): Boolean {
        return oldItem.key == newItem.key
    }
}
