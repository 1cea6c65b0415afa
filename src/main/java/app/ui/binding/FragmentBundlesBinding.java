/*
 * Binds the fragment_bundles layout to fields for a ViewPager, a WidgetLoading view and a
 * TabLayout named pagerDots under a FrameLayout root. bind resolves four ids, the last being
 * title, and constructs the binding only once all four are found. Otherwise it throws a
 * NullPointerException naming the missing id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.utg.prostotv.mobile.R;

import ua.lormelor.lormelor.views.WidgetLoading;

public final class FragmentBundlesBinding {
	private final FrameLayout rootView;

	public final ViewPager bundlesPager;

	public final WidgetLoading loading;

	public final TabLayout pagerDots;

	private FragmentBundlesBinding(FrameLayout rootView, ViewPager bundlesPager,
			WidgetLoading loading, TabLayout pagerDots, TextView title) {
		this.rootView = rootView;
		this.bundlesPager = bundlesPager;
		this.loading = loading;
		this.pagerDots = pagerDots;
	}

	public FrameLayout getRoot() {
		return rootView;
	}

	public static FragmentBundlesBinding inflate(LayoutInflater inflater) {
		return inflate(inflater, null, false);
	}

	public static FragmentBundlesBinding inflate(LayoutInflater inflater,
			ViewGroup parent, boolean attachToParent) {
		// Inflated without attaching so parent contributes layout parameters only; attaching
		// happens in the next step when requested, and needs a non-null parent.
		View root = inflater.inflate(R.layout.fragment_bundles, parent, false);
		if (attachToParent) {
			parent.addView(root);
		}
		return bind(root);
	}

	public static FragmentBundlesBinding bind(View rootView) {
		int id;
		missingId: {
			id = R.id.bundles_pager;
			ViewPager bundlesPager = ViewBindings.findChildViewById(rootView, id);
			if (bundlesPager == null) {
				break missingId;
			}
			id = R.id.loading;
			WidgetLoading loading = ViewBindings.findChildViewById(rootView, id);
			if (loading == null) {
				break missingId;
			}
			id = R.id.pager_dots;
			TabLayout pagerDots = ViewBindings.findChildViewById(rootView, id);
			if (pagerDots == null) {
				break missingId;
			}
			// fragment_bundles must contain a view with the id title.
			id = R.id.title;
			TextView title = ViewBindings.findChildViewById(rootView, id);
			if (title == null) {
				break missingId;
			}
			// title is handed to the constructor, which stores only the root, the pager, the
			// loading view and pagerDots.
			return new FragmentBundlesBinding((FrameLayout) rootView, bundlesPager, loading, pagerDots, title);
		}
		// getResourceName turns the int id left by the failed lookup into its full resource name
		// for the exception message.
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
