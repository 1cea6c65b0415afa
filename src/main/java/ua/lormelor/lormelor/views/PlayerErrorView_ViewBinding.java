/*
 * Binds PlayerErrorView's message and action fields to views found by id in the source view, and
 * routes clicks on the action button to actionClick. Each lookup is required, so ButterKnife
 * throws and names the field if an id is missing. unbind is empty, so the fields keep their
 * references.
 */
package ua.lormelor.lormelor.views;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;

import com.utg.prostotv.mobile.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class PlayerErrorView_ViewBinding implements Unbinder {
  public PlayerErrorView_ViewBinding(PlayerErrorView target, View source) {
    target.message = Utils.findRequiredViewAsType(source, R.id.message, "field 'message'", TextView.class);
    // One lookup serves both the field cast and the click listener.
    View actionView = Utils.findRequiredView(source, R.id.action, "field 'action' and method 'actionClick'");
    target.action = Utils.castView(actionView, R.id.action, "field 'action'", Button.class);
    // Clicks reach actionClick only through DebouncingOnClickListener.doClick.
    actionView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
          target.actionClick();
          }
        });
      }

  @Override
  public void unbind() {
  }
}
