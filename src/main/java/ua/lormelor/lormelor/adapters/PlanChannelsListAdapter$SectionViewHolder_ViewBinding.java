/*
 * Binds a plan list section header's title text and its content container, which is fetched as a
 * plain View with no cast. Both views are required, and unbinding releases nothing.
 */
package ua.lormelor.lormelor.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.utg.prostotv.mobile.R;

public class PlanChannelsListAdapter$SectionViewHolder_ViewBinding implements Unbinder {
  public PlanChannelsListAdapter$SectionViewHolder_ViewBinding(PlanChannelsListAdapter.SectionViewHolder target,
      View source) {
    target.title = Utils.findRequiredViewAsType(source, R.id.name, "field 'title'", TextView.class);
    target.content = Utils.findRequiredView(source, R.id.content_container, "field 'content'");
  }

  @Override
  public void unbind() {
  }
}
