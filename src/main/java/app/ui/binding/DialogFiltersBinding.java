/*
 * Binds the dialog_filters layout under a ConstraintLayout root: a back ImageView, apply and clear
 * TextViews, three RecyclerViews for filter details, filters and sort, and a title TextView.
 * inflate builds the layout and passes the root to bind. bind resolves ten ids in order and either
 * returns the complete binding or throws, naming the first id it could not find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.utg.prostotv.mobile.R;

import ua.lormelor.lormelor.views.NestedScrollableHost;

public final class DialogFiltersBinding {
	private final ConstraintLayout rootView;

	public final ImageView back;

	public final TextView apply;

	public final TextView clear;

	public final RecyclerView filterDetail;

	public final RecyclerView filters;

	public final RecyclerView sort;

	public final TextView title;

	private DialogFiltersBinding(ConstraintLayout rootView, ImageView back,
			NestedScrollableHost scrollHost, TextView apply, TextView clear,
			RecyclerView filterDetail, RecyclerView filters, TextView filtersTitle,
			RecyclerView sort, TextView sortTitle, TextView title) {
		this.rootView = rootView;
		this.back = back;
		this.apply = apply;
		this.clear = clear;
		this.filterDetail = filterDetail;
		this.filters = filters;
		this.sort = sort;
		this.title = title;
	}

	public ConstraintLayout getRoot() {
		return rootView;
	}

	public static DialogFiltersBinding inflate(LayoutInflater inflater) {
		return inflate(inflater, null, false);
	}

	public static DialogFiltersBinding inflate(LayoutInflater inflater,
			ViewGroup parent, boolean attachToParent) {
		// Inflated unattached so parent provides layout parameters only; addView attaches it when
		// attachToParent is true, which needs a non-null parent.
		View root = inflater.inflate(R.layout.dialog_filters, parent, false);
		if (attachToParent) {
			parent.addView(root);
		}
		return bind(root);
	}

	public static DialogFiltersBinding bind(View rootView) {
		int id;
		missingId: {
			// Field names drop the id prefixes: back comes from fw_back, and apply, clear,
			// filterDetail, filters, sort and title come from the matching wf_ ids.
			id = R.id.fw_back;
			ImageView back = ViewBindings.findChildViewById(rootView, id);
			if (back == null) {
				break missingId;
			}
			// scroll_host, wf_filters_title and wf_sort_title must be present for bind to succeed,
			// even though the binding keeps no field for them.
			id = R.id.scroll_host;
			NestedScrollableHost scrollHost = ViewBindings.findChildViewById(rootView, id);
			if (scrollHost == null) {
				break missingId;
			}
			id = R.id.wf_apply;
			TextView wfApply = ViewBindings.findChildViewById(rootView, id);
			if (wfApply == null) {
				break missingId;
			}
			id = R.id.wf_clear;
			TextView wfClear = ViewBindings.findChildViewById(rootView, id);
			if (wfClear == null) {
				break missingId;
			}
			id = R.id.wf_filter_detail;
			RecyclerView wfFilterDetail = ViewBindings.findChildViewById(rootView, id);
			if (wfFilterDetail == null) {
				break missingId;
			}
			id = R.id.wf_filters;
			RecyclerView wfFilters = ViewBindings.findChildViewById(rootView, id);
			if (wfFilters == null) {
				break missingId;
			}
			id = R.id.wf_filters_title;
			TextView wfFiltersTitle = ViewBindings.findChildViewById(rootView, id);
			if (wfFiltersTitle == null) {
				break missingId;
			}
			id = R.id.wf_sort;
			RecyclerView wfSort = ViewBindings.findChildViewById(rootView, id);
			if (wfSort == null) {
				break missingId;
			}
			id = R.id.wf_sort_title;
			TextView wfSortTitle = ViewBindings.findChildViewById(rootView, id);
			if (wfSortTitle == null) {
				break missingId;
			}
			id = R.id.wf_title;
			TextView wfTitle = ViewBindings.findChildViewById(rootView, id);
			if (wfTitle == null) {
				break missingId;
			}
			// Several arguments share a type, so swapping wfFilterDetail, wfFilters and wfSort, or
			// any of the TextViews, would still compile; the order must match the constructor's
			// parameter list. The cast throws ClassCastException if the root is not a
			// ConstraintLayout.
			return new DialogFiltersBinding((ConstraintLayout) rootView, back, scrollHost, wfApply, wfClear, wfFilterDetail, wfFilters, wfFiltersTitle, wfSort, wfSortTitle, wfTitle);
		}
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
