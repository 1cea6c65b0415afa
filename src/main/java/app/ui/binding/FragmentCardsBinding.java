/*
 * Binds the fragment_cards layout, holding under a FrameLayout root two ImageViews for adding a
 * card, their LinearLayout container, a RecyclerView of cards, two ProgressBars and a title
 * TextView. inflate inflates and optionally attaches the layout before delegating to bind. bind
 * looks up seven ids in a fixed order and throws on the first one it cannot find, so every field
 * of a returned binding is non-null.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.utg.prostotv.mobile.R;

public final class FragmentCardsBinding {
	private final FrameLayout rootView;

	public final ImageView addCard;

	/**
	 * Filled from the view whose id is add_card_botton, a spelling that differs from this field
	 * name.
	 */
	public final ImageView addCardButton;

	public final LinearLayout addCardContainer;

	public final RecyclerView cardList;

	/**
	 * progress and progressBottom are two separate ProgressBars, taken from the ids progress and
	 * progress_bottom; bind requires both.
	 */
	public final ProgressBar progress;

	public final ProgressBar progressBottom;

	public final TextView title;

	private FragmentCardsBinding(FrameLayout rootView, ImageView addCard,
			ImageView addCardButton, LinearLayout addCardContainer, RecyclerView cardList,
			ProgressBar progress, ProgressBar progressBottom, TextView title) {
		this.rootView = rootView;
		this.addCard = addCard;
		this.addCardButton = addCardButton;
		this.addCardContainer = addCardContainer;
		this.cardList = cardList;
		this.progress = progress;
		this.progressBottom = progressBottom;
		this.title = title;
	}

	public FrameLayout getRoot() {
		return rootView;
	}

	public static FragmentCardsBinding inflate(LayoutInflater inflater) {
		return inflate(inflater, null, false);
	}

	public static FragmentCardsBinding inflate(LayoutInflater inflater,
			ViewGroup parent, boolean attachToParent) {
		// Inflated unattached so parent only lends layout parameters; addView does the attaching
		// when attachToParent is true, which requires a non-null parent.
		View root = inflater.inflate(R.layout.fragment_cards, parent, false);
		if (attachToParent) {
			parent.addView(root);
		}
		return bind(root);
	}

	public static FragmentCardsBinding bind(View rootView) {
		int id;
		missingId: {
			id = R.id.add_card;
			ImageView addCard = ViewBindings.findChildViewById(rootView, id);
			if (addCard == null) {
				break missingId;
			}
			id = R.id.add_card_botton;
			ImageView addCardBotton = ViewBindings.findChildViewById(rootView, id);
			if (addCardBotton == null) {
				break missingId;
			}
			id = R.id.add_card_container;
			LinearLayout addCardContainer = ViewBindings.findChildViewById(rootView, id);
			if (addCardContainer == null) {
				break missingId;
			}
			id = R.id.card_list;
			RecyclerView cardList = ViewBindings.findChildViewById(rootView, id);
			if (cardList == null) {
				break missingId;
			}
			id = R.id.progress;
			ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
			if (progress == null) {
				break missingId;
			}
			id = R.id.progress_bottom;
			ProgressBar progressBottom = ViewBindings.findChildViewById(rootView, id);
			if (progressBottom == null) {
				break missingId;
			}
			// fragment_cards must contain a view with the id title.
			id = R.id.title;
			TextView title = ViewBindings.findChildViewById(rootView, id);
			if (title == null) {
				break missingId;
			}
			// Two ImageView arguments and two ProgressBar arguments sit side by side, so the
			// argument order must match the constructor parameters; a swap would compile and bind
			// the wrong views.
			return new FragmentCardsBinding((FrameLayout) rootView, addCard, addCardBotton, addCardContainer, cardList, progress, progressBottom, title);
		}
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
