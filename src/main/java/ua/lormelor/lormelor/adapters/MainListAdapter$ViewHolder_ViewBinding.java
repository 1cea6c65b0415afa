/*
 * Wires a main-list channel row to its holder by looking up each of the eight row fields by view
 * id in the row's view and casting it to its widget type, so the holder can use them right after
 * construction.
 */
package ua.lormelor.lormelor.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.utg.prostotv.mobile.R;

import ua.lormelor.lormelor.views.SeekBar;

public class MainListAdapter$ViewHolder_ViewBinding implements Unbinder {
  public MainListAdapter$ViewHolder_ViewBinding(MainListAdapter.ViewHolder target, View source) {
    // Every lookup is required: a missing id or a view of another type throws, and the quoted
    // field name appears in that error.
    target.icon = Utils.findRequiredViewAsType(source, R.id.channel_icon, "field 'icon'", ImageView.class);
    target.channelName = Utils.findRequiredViewAsType(source, R.id.channel_name, "field 'channelName'", TextView.class);
    target.currentProgram = Utils.findRequiredViewAsType(source, R.id.current_program, "field 'currentProgram'", TextView.class);
    target.seekBar = Utils.findRequiredViewAsType(source, R.id.seek_bar, "field 'seekBar'", SeekBar.class);
    target.inFavorites = Utils.findRequiredViewAsType(source, R.id.in_favorites, "field 'inFavorites'", ImageView.class);
    target.archive = Utils.findRequiredViewAsType(source, R.id.arhive, "field 'archive'", ImageView.class);
    target.availableIcon = Utils.findRequiredViewAsType(source, R.id.available_icon, "field 'availableIcon'", ImageView.class);
    target.planNameText = Utils.findRequiredViewAsType(source, R.id.plan_name, "field 'planNameText'", TextView.class);
  }

  /**
   * Releases nothing, so the holder keeps its view references.
   */
  @Override
  public void unbind() {
  }
}
