/*
 * Shows one row per channel category and marks the selected one. Lists go through an
 * AsyncListDiffer, which compares old and new entries and updates rows itself. A change of
 * selection instead rebinds every row, because it moves the marker on each of them. Taps only go
 * to the optional listener; the marker moves only when setSelectedCategory is called.
 */
package ua.lormelor.lormelor.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.utg.prostotv.mobile.R
import ua.lormelor.common.models.ChannelCategory

class ChannelCategoryAdapter(
	private val listener: OnCategoryClickListener?
) : RecyclerView.Adapter<ChannelCategoryAdapter.CategoryViewHolder>() {

	/**
	 * Kept beside the differ only so notifyIfReady can tell whether a non-empty list was
	 * submitted; rows are read from differ.currentList.
	 */
	private var categories: List<ChannelCategory>? = null
	private var selectedCategory: ChannelCategory? = null

	private val diffCallback = CategoryDiffCallback()
	/**
	 * Diffing runs in the background, so currentList can still hold the older list for a moment
	 * after submitList returns.
	 */
	private val differ: AsyncListDiffer<ChannelCategory> = AsyncListDiffer(this, diffCallback)

	private fun notifyIfReady() {
		// Example: a selection set before any list arrives is stored without a rebind; the later
		// submitList binds rows that already see it.
		if ((categories?.size ?: 0) > 0 && selectedCategory != null) {
			notifyDataSetChanged()
		}
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
		val view = LayoutInflater.from(parent.context)
			.inflate(R.layout.item_bellow_cats_list, parent, false)

		return CategoryViewHolder(view, listener)
	}

	override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
		// The selection is passed at bind time, so any rebind picks up the latest
		// selectedCategory.
		holder.bind(differ.currentList[position], selectedCategory)
	}

	fun submitList(cats: List<ChannelCategory>) {
		categories = cats
		differ.submitList(cats)
	}

	fun setSelectedCategory(cat: ChannelCategory) {
		selectedCategory = cat
		notifyIfReady()
	}

	override fun getItemCount() = differ.currentList.size

	class CategoryViewHolder(
		itemView: View,
		private val listener: OnCategoryClickListener?
	) : RecyclerView.ViewHolder(itemView) {
		fun bind(category: ChannelCategory?, selected: ChannelCategory?) {
			// Set on every bind because holders are reused for other positions, and the lambda
			// must capture the category now shown.
			itemView.setOnClickListener {
				category?.let {
					listener?.onCategorySelected(it)
				}
			}

			// With no selection yet, neither the name nor the marker is written.
			if (category != null && selected != null) {
				itemView.findViewById<TextView>(R.id.cat_name).text = category.name

				val selectedView = itemView.findViewById<View>(R.id.cat_selected)
				selectedView.visibility = if (category.id == selected.id) View.VISIBLE else View.INVISIBLE
			}
		}
	}

	interface OnCategoryClickListener {
		fun onCategorySelected(cat: ChannelCategory)
	}

	private class CategoryDiffCallback : DiffUtil.ItemCallback<ChannelCategory>() {

		override fun areItemsTheSame(
			oldItem: ChannelCategory,
			newItem: ChannelCategory
		): Boolean {
			return oldItem.id == newItem.id
		}

		override fun areContentsTheSame(
			oldItem: ChannelCategory,
			newItem: ChannelCategory
		): Boolean {
			// Selection is not compared here, so moving it alone yields no diff;
			// setSelectedCategory rebinds instead.
			return oldItem.id == newItem.id && oldItem.name == newItem.name
		}
	}
}
