/*
 * RecyclerView view holder for the main list header, with no state or behaviour of its own.
 */
package ua.lormelor.lormelor;

import androidx.recyclerview.widget.RecyclerView;

public class MainListHeaderViewHolder extends RecyclerView.ViewHolder {

    protected MainListHeaderViewHolder() {
        super(null);
    }

}
