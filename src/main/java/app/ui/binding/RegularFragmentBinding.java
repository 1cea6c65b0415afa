/*
 * Binds the fragment_regular layout: a FrameLayout root holding a LinearLayout, a RecyclerView, a
 * loading widget, three TextViews and an AppCompat toolbar. bind checks eight ids in order, throws
 * on the first one absent, and builds the binding only when all are found. The
 * cards_list_container NestedScrollView is required by that check, but the constructor does not
 * keep it, so seven child views are exposed.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.utg.prostotv.mobile.R;

import ua.lormelor.lormelor.views.WidgetLoading;

import androidx.viewbinding.ViewBindings;

public final class RegularFragmentBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout addCard;

  @NonNull
  public final RecyclerView getewaysList;

  @NonNull
  public final WidgetLoading loading;

  @NonNull
  public final TextView message;

  @NonNull
  public final TextView paymentTitle;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView unsubscribeButton;

  /**
   * cardsListContainer is accepted but not stored, so it can be reached only through getRoot.
   */
  private RegularFragmentBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout addCard,
      @NonNull NestedScrollView cardsListContainer, @NonNull RecyclerView getewaysList,
      @NonNull WidgetLoading loading, @NonNull TextView message, @NonNull TextView paymentTitle,
      @NonNull Toolbar toolbar, @NonNull TextView unsubscribeButton) {
    this.rootView = rootView;
    this.addCard = addCard;
    this.getewaysList = getewaysList;
    this.loading = loading;
    this.message = message;
    this.paymentTitle = paymentTitle;
    this.toolbar = toolbar;
    this.unsubscribeButton = unsubscribeButton;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RegularFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RegularFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so that inflate returns the new root rather than parent; the parent, if
    // any, only supplies layout parameters.
    View root = inflater.inflate(R.layout.fragment_regular, parent, false);
    // Passing true without a parent throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RegularFragmentBinding bind(@NonNull View rootView) {
    // Each lookup that finds nothing leaves the block; the last tried id names the missing view.
    int id;
    missingId: {
      id = R.id.add_card;
      LinearLayout addCard = ViewBindings.findChildViewById(rootView, id);
      if (addCard == null) {
        break missingId;
      }

      id = R.id.cards_list_container;
      // NestedScrollView is the AndroidX class; the view under cards_list_container must be of
      // that type, or the assignment throws ClassCastException.
      NestedScrollView cardsListContainer = ViewBindings.findChildViewById(rootView, id);
      if (cardsListContainer == null) {
        break missingId;
      }

      // The layout id is geteways_list, while the field is getewaysList. Renaming the field does
      // not change which id is looked up.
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

      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.payment_title;
      TextView paymentTitle = ViewBindings.findChildViewById(rootView, id);
      if (paymentTitle == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // This is the last lookup, so unsubscribe_button is reported only when every earlier id is
      // present.
      id = R.id.unsubscribe_button;
      TextView unsubscribeButton = ViewBindings.findChildViewById(rootView, id);
      if (unsubscribeButton == null) {
        break missingId;
      }

      // A root that is not a FrameLayout throws ClassCastException here, after all eight lookups.
      return new RegularFragmentBinding((FrameLayout) rootView, addCard, cardsListContainer,
          getewaysList, loading, message, paymentTitle, toolbar, unsubscribeButton);
    }
    // id holds the first absent id in lookup order. For example, when both cards_list_container
    // and message are missing, the message names cards_list_container.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
