package ua.lormelor.lormelor.views;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;

import com.utg.prostotv.mobile.R;

import binding.DebouncedClickListener;
import binding.ViewUtils;

public class PlayerErrorView_ViewBinding implements Unbinder {
  public PlayerErrorView_ViewBinding(PlayerErrorView target, View source) {
    target.message = ViewUtils.findRequiredViewAsType(source, R.id.message, "field 'message'", TextView.class);
    View actionView = ViewUtils.findRequiredView(source, R.id.action, "field 'action' and method 'actionClick'");
    target.action = ViewUtils.castView(actionView, R.id.action, "field 'action'", Button.class);
    // Clicks reach actionClick only through DebouncedClickListener.doClick.
    actionView.setOnClickListener(new DebouncedClickListener() {
      @Override
      public void doClick(View v) {
          target.actionClick();
          }
        });
      }
  }
