/*
 * Fills a channel row holder's channelIcon, currentView and availableIcon from its item view by
 * id, with both icons typed as ImageView. ButterKnife.bind in the holder constructor runs this,
 * and a missing id makes the lookup fail with an error naming the field.
 */
package ua.lormelor.lormelor.adapters;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.utg.prostotv.mobile.R;

public class AllChannelsHorizontalListAdapter$ViewHolder_ViewBinding implements Unbinder {
  public AllChannelsHorizontalListAdapter$ViewHolder_ViewBinding(
      AllChannelsHorizontalListAdapter.ViewHolder target, View source) {
    target.channelIcon = Utils.findRequiredViewAsType(source, R.id.channel_icon, "field 'channelIcon'", ImageView.class);
    target.currentView = Utils.findRequiredView(source, R.id.current, "field 'currentView'");
    target.availableIcon = Utils.findRequiredViewAsType(source, R.id.available_icon, "field 'availableIcon'", ImageView.class);
  }

  @Override
  public void unbind() {
  }
}
