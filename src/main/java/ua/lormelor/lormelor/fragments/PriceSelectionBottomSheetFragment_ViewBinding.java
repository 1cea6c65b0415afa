/*
 * Binds the price sheet's root_view into its root field. The lookup throws if the id is missing or
 * the view is not a LinearLayout.
 */
package ua.lormelor.lormelor.fragments;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.utg.prostotv.mobile.R;

/**
 * BottomSheet Binding
 */
public class PriceSelectionBottomSheetFragment_ViewBinding implements Unbinder {

  public PriceSelectionBottomSheetFragment_ViewBinding(PriceSelectionBottomSheetFragment target, View source) {
    target.root = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'root'", LinearLayout.class);
  }

  @Override
  public void unbind() {
  }
}
