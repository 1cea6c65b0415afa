/*
 * Looks up a plan list channel row's icon by view id and assigns it to the holder as an ImageView;
 * a missing or wrongly typed view throws, and unbinding releases nothing.
 */
package ua.lormelor.lormelor.adapters;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.utg.prostotv.mobile.R;

public class PlanChannelsListAdapter$ChannelViewHolder_ViewBinding implements Unbinder {
  public PlanChannelsListAdapter$ChannelViewHolder_ViewBinding(PlanChannelsListAdapter.ChannelViewHolder target,
      View source) {
    target.channelIcon = Utils.findRequiredViewAsType(source, R.id.channel_icon, "field 'channelIcon'", ImageView.class);
  }

  @Override
  public void unbind() {
  }
}
