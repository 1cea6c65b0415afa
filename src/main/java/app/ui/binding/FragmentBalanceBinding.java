/*
 * Binds the fragment_balance layout, keeping under a FrameLayout root a TextInputEditText for the
 * amount, a balance TextView, a NestedScrollView container, a RecyclerView list and a
 * WidgetLoading view. inflate builds the layout, optionally attaches it to a parent, and passes
 * the root to bind. bind checks five ids in order and throws on the first one that is missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.utg.prostotv.mobile.R;

import ua.lormelor.lormelor.views.WidgetLoading;

public final class FragmentBalanceBinding {
	private final FrameLayout rootView;

	public final TextInputEditText amount;

	public final TextView balance;

	public final NestedScrollView container;

	/**
	 * Filled from the view with id geteways_list; the id is spelled differently from this field,
	 * so a search for the layout entry needs the id form.
	 */
	public final RecyclerView gatewaysList;

	public final WidgetLoading loading;

	private FragmentBalanceBinding(FrameLayout rootView, TextInputEditText amount,
			TextView balance, NestedScrollView container, RecyclerView gatewaysList,
			WidgetLoading loading) {
		this.rootView = rootView;
		this.amount = amount;
		this.balance = balance;
		this.container = container;
		this.gatewaysList = gatewaysList;
		this.loading = loading;
	}

	public FrameLayout getRoot() {
		return rootView;
	}

	public static FragmentBalanceBinding inflate(LayoutInflater inflater) {
		return inflate(inflater, null, false);
	}

	public static FragmentBalanceBinding inflate(LayoutInflater inflater,
			ViewGroup parent, boolean attachToParent) {
		// Inflated unattached so parent only supplies layout parameters; when attachToParent is
		// true, addView attaches it and parent must not be null.
		View root = inflater.inflate(R.layout.fragment_balance, parent, false);
		if (attachToParent) {
			parent.addView(root);
		}
		return bind(root);
	}

	public static FragmentBalanceBinding bind(View rootView) {
		int id;
		missingId: {
			id = R.id.amount;
			TextInputEditText amount = ViewBindings.findChildViewById(rootView, id);
			if (amount == null) {
				break missingId;
			}
			id = R.id.balance;
			TextView balance = ViewBindings.findChildViewById(rootView, id);
			if (balance == null) {
				break missingId;
			}
			id = R.id.container;
			NestedScrollView container = ViewBindings.findChildViewById(rootView, id);
			if (container == null) {
				break missingId;
			}
			id = R.id.geteways_list;
			RecyclerView getewaysList = ViewBindings.findChildViewById(rootView, id);
			if (getewaysList == null) {
				break missingId;
			}
			id = R.id.loading;
			WidgetLoading loading = ViewBindings.findChildViewById(rootView, id);
			if (loading == null) {
				break missingId;
			}
			// The cast requires the layout root to be a FrameLayout, otherwise ClassCastException
			// is thrown after every lookup has succeeded.
			return new FragmentBalanceBinding((FrameLayout) rootView, amount, balance, container, getewaysList, loading);
		}
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
