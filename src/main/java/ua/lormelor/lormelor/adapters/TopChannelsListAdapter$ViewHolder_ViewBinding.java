/*
 * Connects a top-channels tile to its holder by finding the channel icon, availability badge and
 * plan name views by id and casting them to their widget types. Missing views throw, and unbinding
 * releases nothing.
 */
package ua.lormelor.lormelor.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.utg.prostotv.mobile.R;

public class TopChannelsListAdapter$ViewHolder_ViewBinding implements Unbinder {
  public TopChannelsListAdapter$ViewHolder_ViewBinding(TopChannelsListAdapter.ViewHolder target, View source) {
    target.channelIcon = Utils.findRequiredViewAsType(source, R.id.channel_icon, "field 'channelIcon'", ImageView.class);
    target.availableIcon = Utils.findRequiredViewAsType(source, R.id.available_icon, "field 'availableIcon'", ImageView.class);
    target.planNameText = Utils.findRequiredViewAsType(source, R.id.plan_name, "field 'planNameText'", TextView.class);
  }

  @Override
  public void unbind() {
  }
}
