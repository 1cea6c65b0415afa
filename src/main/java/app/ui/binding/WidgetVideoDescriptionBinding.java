/*
 * Binds the widget_video_description layout, which is inflated directly into a caller's parent, to
 * description, imdb and title TextViews found by the ids vd_description, vd_imdb and vd_title.
 * inflate requires a non-null parent, inflates into it, and then binds against that parent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.utg.prostotv.mobile.R;

import java.util.Objects;

public final class WidgetVideoDescriptionBinding {
	public final TextView description;

	public final TextView imdb;

	public final TextView title;

	private WidgetVideoDescriptionBinding(View rootView, TextView description, TextView imdb,
			TextView title) {
		this.description = description;
		this.imdb = imdb;
		this.title = title;
	}

	public static WidgetVideoDescriptionBinding inflate(LayoutInflater inflater,
			ViewGroup parent) {
		// A null parent throws here with the message parent. The two-argument inflate attaches the
		// views to parent, which is why bind searches parent rather than a returned root.
		Objects.requireNonNull(parent, "parent");
		inflater.inflate(R.layout.widget_video_description, parent);
		return bind(parent);
	}

	public static WidgetVideoDescriptionBinding bind(View rootView) {
		int id;
		missingId: {
			id = R.id.vd_description;
			TextView vdDescription = ViewBindings.findChildViewById(rootView, id);
			if (vdDescription == null) {
				break missingId;
			}
			id = R.id.vd_imdb;
			TextView vdImdb = ViewBindings.findChildViewById(rootView, id);
			if (vdImdb == null) {
				break missingId;
			}
			id = R.id.vd_title;
			TextView vdTitle = ViewBindings.findChildViewById(rootView, id);
			if (vdTitle == null) {
				break missingId;
			}
			// Only the three TextViews are stored; the binding has no root accessor, and the
			// caller keeps the parent.
			return new WidgetVideoDescriptionBinding(rootView, vdDescription, vdImdb, vdTitle);
		}
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
