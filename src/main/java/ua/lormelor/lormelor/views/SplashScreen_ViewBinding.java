/*
 * Binds SplashScreen's eight view fields by id from the source view. Three fields are cast to
 * ImageView or TextView, and the rest are kept as plain View. Each lookup is required, so a layout
 * missing any of the ids makes the constructor throw and name the field. unbind is empty, so the
 * fields keep their references.
 */
package ua.lormelor.lormelor.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.utg.prostotv.mobile.R;

import butterknife.internal.Utils;

public class SplashScreen_ViewBinding implements Unbinder {
  public SplashScreen_ViewBinding(SplashScreen target, View source) {
    // mRootView is the view whose ColorDrawable background setSplashColor reads and animates.
    target.mRootView = Utils.findRequiredView(source, R.id.splash_root, "field 'mRootView'");
    target.poweredByDarkLogo = Utils.findRequiredView(source, R.id.logo_powered_dark, "field 'poweredByDarkLogo'");
    target.poweredByWhiteLogo = Utils.findRequiredView(source, R.id.logo_powered_white, "field 'poweredByWhiteLogo'");
    target.ispLogo = Utils.findRequiredViewAsType(source, R.id.logo_isp, "field 'ispLogo'", ImageView.class);
    target.defaultLogo = Utils.findRequiredViewAsType(source, R.id.logo_lormelor, "field 'defaultLogo'", ImageView.class);
    target.splashMsgView = Utils.findRequiredView(source, R.id.msg, "field 'splashMsgView'");
    target.splashPattern = Utils.findRequiredView(source, R.id.splash_pattern, "field 'splashPattern'");
    target.splashMsgTextView = Utils.findRequiredViewAsType(source, R.id.msg_text, "field 'splashMsgTextView'", TextView.class);
  }

  @Override
  public void unbind() {
  }
}
