/*
 * Binds the fragment_regular_amount layout: a LinearLayout root with two ProstoButtons, a
 * TextInputEditText, a loading widget, a CheckBox and a TextView. bind looks up nine ids in order
 * and fails on the first absent one. Three of them, amount_layout, amount_title and checkbox, are
 * required but not kept: the constructor receives them and stores only the other six plus the
 * root. inflate builds the tree and always ends in bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputEditText;
import com.utg.prostotv.mobile.R;

import ua.lormelor.lormelor.views.MyTextInputLayout;
import ua.lormelor.lormelor.views.ProstoButton;
import ua.lormelor.lormelor.views.WidgetLoading;

import androidx.viewbinding.ViewBindings;

public final class RegularAmountFragmentBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ProstoButton acceptButton;

  @NonNull
  public final TextInputEditText amount;

  @NonNull
  public final ProstoButton cancelButton;

  @NonNull
  public final WidgetLoading loading;

  @NonNull
  public final CheckBox offerContract;

  @NonNull
  public final TextView offeroText;

  /**
   * amountLayout, amountTitle and checkbox are received and discarded, so there is no field for
   * them and they can be reached only through getRoot.
   */
  private RegularAmountFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull ProstoButton acceptButton, @NonNull TextInputEditText amount,
      @NonNull MyTextInputLayout amountLayout, @NonNull TextView amountTitle,
      @NonNull ProstoButton cancelButton, @NonNull LinearLayout checkbox,
      @NonNull WidgetLoading loading, @NonNull CheckBox offerContract,
      @NonNull TextView offeroText) {
    this.rootView = rootView;
    this.acceptButton = acceptButton;
    this.amount = amount;
    this.cancelButton = cancelButton;
    this.loading = loading;
    this.offerContract = offerContract;
    this.offeroText = offeroText;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RegularAmountFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RegularAmountFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach false so the returned view is the layout root even when a parent is
    // given; the parent only shapes the root's layout parameters.
    View root = inflater.inflate(R.layout.fragment_regular_amount, parent, false);
    // A true flag with a null parent throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RegularAmountFragmentBinding bind(@NonNull View rootView) {
    // Each lookup that finds nothing leaves the block; the last tried id names the missing view.
    int id;
    missingId: {
      id = R.id.accept_button;
      ProstoButton acceptButton = ViewBindings.findChildViewById(rootView, id);
      if (acceptButton == null) {
        break missingId;
      }

      id = R.id.amount;
      TextInputEditText amount = ViewBindings.findChildViewById(rootView, id);
      if (amount == null) {
        break missingId;
      }

      id = R.id.amount_layout;
      // The view under amount_layout must be a MyTextInputLayout, or the assignment throws
      // ClassCastException instead of breaking out.
      MyTextInputLayout amountLayout = ViewBindings.findChildViewById(rootView, id);
      if (amountLayout == null) {
        break missingId;
      }

      id = R.id.amount_title;
      TextView amountTitle = ViewBindings.findChildViewById(rootView, id);
      if (amountTitle == null) {
        break missingId;
      }

      id = R.id.cancel_button;
      ProstoButton cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.checkbox;
      // The id checkbox names a LinearLayout here, while the actual CheckBox is looked up further
      // down under offer_contract.
      LinearLayout checkbox = ViewBindings.findChildViewById(rootView, id);
      if (checkbox == null) {
        break missingId;
      }

      id = R.id.loading;
      WidgetLoading loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.offer_contract;
      CheckBox offerContract = ViewBindings.findChildViewById(rootView, id);
      if (offerContract == null) {
        break missingId;
      }

      id = R.id.offero_text;
      TextView offeroText = ViewBindings.findChildViewById(rootView, id);
      if (offeroText == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after all nine lookups, so a wrong root class
      // surfaces only once every id is present.
      return new RegularAmountFragmentBinding((LinearLayout) rootView, acceptButton, amount,
          amountLayout, amountTitle, cancelButton, checkbox, loading, offerContract, offeroText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
