/*
 * Binds the widget_pager_for_digest layout, which is inflated straight into a caller's parent
 * rather than under a root of its own. inflate requires a non-null parent, adds the layout's views
 * to it, then calls bind on that parent. bind looks up nine views among the parent's children: a
 * divider, a ViewPager2, a ShimmerFrameLayout, age, genre, imdb and title TextViews, an ImageView
 * and a ConstraintLayout Group.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.utg.prostotv.mobile.R;

import java.util.Objects;

/**
 * No getRoot is offered; callers already hold the parent that contains these views.
 */
public final class DigestPagerBinding {
	public final View divider;

	public final ViewPager2 pager;

	public final ShimmerFrameLayout shimmer;

	public final TextView age;

	public final TextView genre;

	public final Group group;

	public final ImageView imdbIcon;

	public final TextView imdb;

	public final TextView title;

	private DigestPagerBinding(View rootView, View divider, ViewPager2 pager,
			ShimmerFrameLayout shimmer, TextView age, TextView genre, Group group,
			ImageView imdbIcon, TextView imdb, TextView title) {
		this.divider = divider;
		this.pager = pager;
		this.shimmer = shimmer;
		this.age = age;
		this.genre = genre;
		this.group = group;
		this.imdbIcon = imdbIcon;
		this.imdb = imdb;
		this.title = title;
	}

	public static DigestPagerBinding inflate(LayoutInflater inflater, ViewGroup parent) {
		// Fails fast with a NullPointerException whose message is parent. The two-argument inflate
		// attaches the inflated views to parent and bind then searches parent, so both steps
		// depend on it.
		Objects.requireNonNull(parent, "parent");
		inflater.inflate(R.layout.widget_pager_for_digest, parent);
		return bind(parent);
	}

	/**
	 * Can also be called on any view that already contains these ids. Field names differ from the
	 * ids: divider from imdb_divider, pager and shimmer from the wpfb_ ids, imdbIcon from
	 * wpfd_ic_imdb, and the rest from the matching wpfd_ ids.
	 */
	public static DigestPagerBinding bind(View rootView) {
		int id;
		missingId: {
			id = R.id.imdb_divider;
			View imdbDivider = ViewBindings.findChildViewById(rootView, id);
			if (imdbDivider == null) {
				break missingId;
			}
			id = R.id.wpfb_pager;
			ViewPager2 pager = ViewBindings.findChildViewById(rootView, id);
			if (pager == null) {
				break missingId;
			}
			id = R.id.wpfb_shimmer;
			ShimmerFrameLayout shimmer = ViewBindings.findChildViewById(rootView, id);
			if (shimmer == null) {
				break missingId;
			}
			id = R.id.wpfd_age;
			TextView age = ViewBindings.findChildViewById(rootView, id);
			if (age == null) {
				break missingId;
			}
			id = R.id.wpfd_genre;
			TextView genre = ViewBindings.findChildViewById(rootView, id);
			if (genre == null) {
				break missingId;
			}
			id = R.id.wpfd_group;
			Group group = ViewBindings.findChildViewById(rootView, id);
			if (group == null) {
				break missingId;
			}
			id = R.id.wpfd_ic_imdb;
			ImageView icImdb = ViewBindings.findChildViewById(rootView, id);
			if (icImdb == null) {
				break missingId;
			}
			id = R.id.wpfd_imdb;
			TextView imdb = ViewBindings.findChildViewById(rootView, id);
			if (imdb == null) {
				break missingId;
			}
			id = R.id.wpfd_title;
			TextView title = ViewBindings.findChildViewById(rootView, id);
			if (title == null) {
				break missingId;
			}
			// rootView is passed to the constructor, which stores only the nine child views.
			return new DigestPagerBinding(rootView, imdbDivider, pager, shimmer, age, genre, group, icImdb, imdb, title);
		}
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
