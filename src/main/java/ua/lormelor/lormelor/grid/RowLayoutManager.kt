/*
 * Lays out RecyclerView items in a single left-to-right horizontal row.
 */
package ua.lormelor.lormelor.grid

import android.content.Context

import androidx.recyclerview.widget.LinearLayoutManager

class RowLayoutManager(context: Context): LinearLayoutManager(context, HORIZONTAL, false) {
}
