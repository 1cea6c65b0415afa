/*
 * Assigns the views of SelectUserProfileActivity's layout to its fields by id, matching its
 * @BindView declarations. ButterKnife's findRequiredView throws when an id is missing, so the
 * layout must contain every id listed. The three buttons are bound as plain View, and unbind does
 * nothing, so the fields keep their views.
 */
package ua.lormelor.lormelor.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.utg.prostotv.mobile.R;

import butterknife.internal.Utils;

public class SelectUserProfileActivity_ViewBinding implements Unbinder {
  public SelectUserProfileActivity_ViewBinding(SelectUserProfileActivity activity, View view) {
    // The AsType variant also casts the found view to the given class.
    activity.profileIcon = Utils.findRequiredViewAsType(view, R.id.profile_icon, "field 'profileIcon'", ImageView.class);
    activity.profileText1 = Utils.findRequiredViewAsType(view, R.id.profile_text1, "field 'profileText1'", TextView.class);
    activity.profileText2 = Utils.findRequiredViewAsType(view, R.id.profile_text2, "field 'profileText2'", TextView.class);
    activity.loginOtherButton = Utils.findRequiredView(view, R.id.login_other, "field 'loginOtherButton'");
    activity.loginProfileButton = Utils.findRequiredView(view, R.id.login_profile, "field 'loginProfileButton'");
    activity.logoutButton = Utils.findRequiredView(view, R.id.logout, "field 'logoutButton'");
  }

  @Override
  public void unbind() {
  }
}
