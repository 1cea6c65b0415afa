package ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder of a list's footer row; the view is bound by its adapter.
 */
public class FooterViewHolder extends RecyclerView.ViewHolder {
    public FooterViewHolder(View itemView) {
        super(itemView);
    }
}
