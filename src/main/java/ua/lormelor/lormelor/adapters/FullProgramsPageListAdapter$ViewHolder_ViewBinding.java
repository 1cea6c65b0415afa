/*
 * Fills a program row holder's timeText, titleText, inRemidersBadge, archive and circle from its
 * item view by id, with the two texts typed as TextView and the three badges as ImageView. A
 * missing id makes the lookup fail with an error naming the field.
 */
package ua.lormelor.lormelor.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.utg.prostotv.mobile.R;

public class FullProgramsPageListAdapter$ViewHolder_ViewBinding implements Unbinder {
  public FullProgramsPageListAdapter$ViewHolder_ViewBinding(FullProgramsPageListAdapter.ViewHolder
      target, View source) {
    target.timeText = Utils.findRequiredViewAsType(source, R.id.text1, "field 'timeText'", TextView.class);
    // The title view is looked up through R.id.text2, so the layout must use that same id.
    target.titleText = Utils.findRequiredViewAsType(source, R.id.text2, "field 'titleText'", TextView.class);
    target.inRemidersBadge = Utils.findRequiredViewAsType(source, R.id.in_reminders, "field 'inRemidersBadge'", ImageView.class);
    // The archive field is looked up through R.id.arhive, spelled as in the layout.
    target.archive = Utils.findRequiredViewAsType(source, R.id.arhive, "field 'archive'", ImageView.class);
    target.circle = Utils.findRequiredViewAsType(source, R.id.circle, "field 'circle'", ImageView.class);
  }

  @Override
  public void unbind() {
  }
}
