package ua.lormelor.lormelor.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.utg.prostotv.mobile.R;

import n1.c_2;

/**
 * The three buttons are bound as plain View with no class argument, matching their declarations.
 * The others pass a class that must match the field type.
 */
public class SelectUserProfileActivity_ViewBinding implements Unbinder {
  public SelectUserProfileActivity_ViewBinding(SelectUserProfileActivity activity, View view) {
    activity.profileIcon = c_2.c(view, R.id.profile_icon, "field 'profileIcon'", ImageView.class);
    activity.profileText1 = c_2.c(view, R.id.profile_text1, "field 'profileText1'", TextView.class);
    activity.profileText2 = c_2.c(view, R.id.profile_text2, "field 'profileText2'", TextView.class);
    activity.loginOtherButton = c_2.b(view, R.id.login_other, "field 'loginOtherButton'");
    activity.loginProfileButton = c_2.b(view, R.id.login_profile, "field 'loginProfileButton'");
    activity.logoutButton = c_2.b(view, R.id.logout, "field 'logoutButton'");
  }
}
