/*
 * Binds the dialog_notification layout, whose root is a ConstraintLayout, to typed fields for a
 * close ImageView, a WidgetBannersDots indicator, next and previous ImageViews, a ViewPager2 and a
 * CircularProgressIndicator. inflate creates the view tree and delegates to bind. bind resolves
 * the six ids in a fixed order and stores every view it finds.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.utg.prostotv.mobile.R;

import ua.lormelor.lormelor.views.WidgetBannersDots;

public final class DialogNotificationBinding {
	private final ConstraintLayout rootView;

	public final ImageView close;

	public final WidgetBannersDots dots;

	public final ImageView next;

	public final ViewPager2 pager;

	public final ImageView previous;

	public final CircularProgressIndicator progress;

	private DialogNotificationBinding(ConstraintLayout rootView, ImageView close,
			WidgetBannersDots dots, ImageView next, ViewPager2 pager, ImageView previous,
			CircularProgressIndicator progress) {
		this.rootView = rootView;
		this.close = close;
		this.dots = dots;
		this.next = next;
		this.pager = pager;
		this.previous = previous;
		this.progress = progress;
	}

	public ConstraintLayout getRoot() {
		return rootView;
	}

	public static DialogNotificationBinding inflate(LayoutInflater inflater) {
		return inflate(inflater, null, false);
	}

	public static DialogNotificationBinding inflate(LayoutInflater inflater,
			ViewGroup parent, boolean attachToParent) {
		// Inflated without attaching so parent only lends layout parameters; the addView call does
		// the attaching when asked and needs a non-null parent.
		View root = inflater.inflate(R.layout.dialog_notification, parent, false);
		if (attachToParent) {
			parent.addView(root);
		}
		return bind(root);
	}

	/**
	 * The labelled block acts as a single failure exit. Each null lookup breaks out with id still
	 * set to the missing view's id. So if pager is absent, the three earlier lookups have passed
	 * and the exception names the pager resource.
	 */
	public static DialogNotificationBinding bind(View rootView) {
		int id;
		missingId: {
			id = R.id.close;
			ImageView close = ViewBindings.findChildViewById(rootView, id);
			if (close == null) {
				break missingId;
			}
			id = R.id.dots;
			WidgetBannersDots dots = ViewBindings.findChildViewById(rootView, id);
			if (dots == null) {
				break missingId;
			}
			id = R.id.next;
			ImageView next = ViewBindings.findChildViewById(rootView, id);
			if (next == null) {
				break missingId;
			}
			id = R.id.pager;
			ViewPager2 pager = ViewBindings.findChildViewById(rootView, id);
			if (pager == null) {
				break missingId;
			}
			id = R.id.previous;
			ImageView previous = ViewBindings.findChildViewById(rootView, id);
			if (previous == null) {
				break missingId;
			}
			id = R.id.progress;
			CircularProgressIndicator progress = ViewBindings.findChildViewById(rootView, id);
			if (progress == null) {
				break missingId;
			}
			// close, next and previous share the ImageView type, so their argument order must
			// match the constructor or views would be silently misassigned. The cast fails with
			// ClassCastException for a non-ConstraintLayout root.
			return new DialogNotificationBinding((ConstraintLayout) rootView, close, dots, next, pager, previous, progress);
		}
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
