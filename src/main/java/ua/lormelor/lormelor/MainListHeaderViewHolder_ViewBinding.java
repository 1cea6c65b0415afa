/*
 * ButterKnife binding for MainListHeaderViewHolder that looks up the view with id pager in source
 * as a ViewPager; findRequiredViewAsType throws if it is absent or of another type.
 */
package ua.lormelor.lormelor;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.utg.prostotv.mobile.R;

public class MainListHeaderViewHolder_ViewBinding implements Unbinder {

  public MainListHeaderViewHolder_ViewBinding(MainListHeaderViewHolder target, View source) {
    ViewPager topProgramsPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'topProgramsPager'", ViewPager.class);
    throw null;
  }

  @Override
  public void unbind() {
    throw null;
  }
}
