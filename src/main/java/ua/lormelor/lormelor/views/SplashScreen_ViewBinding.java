package ua.lormelor.lormelor.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.utg.prostotv.mobile.R;

import binding.ViewUtils;

/**
 * Binds every splash view by id. Each lookup is required.
 */
public class SplashScreen_ViewBinding implements Unbinder {
  public SplashScreen_ViewBinding(SplashScreen target, View source) {
    // This view's background is cast to ColorDrawable when the splash color animates, so the
    // layout must give it a plain color.
    target.mRootView = ViewUtils.findRequiredView(source, R.id.splash_root, "field 'mRootView'");
    target.poweredByDarkLogo = ViewUtils.findRequiredView(source, R.id.logo_powered_dark, "field 'poweredByDarkLogo'");
    target.poweredByWhiteLogo = ViewUtils.findRequiredView(source, R.id.logo_powered_white, "field 'poweredByWhiteLogo'");
    target.ispLogo = ViewUtils.findRequiredViewAsType(source, R.id.logo_isp, "field 'ispLogo'", ImageView.class);
    target.defaultLogo = ViewUtils.findRequiredViewAsType(source, R.id.logo_lormelor, "field 'defaultLogo'", ImageView.class);
    target.splashMsgView = ViewUtils.findRequiredView(source, R.id.msg, "field 'splashMsgView'");
    target.splashPattern = ViewUtils.findRequiredView(source, R.id.splash_pattern, "field 'splashPattern'");
    target.splashMsgTextView = ViewUtils.findRequiredViewAsType(source, R.id.msg_text, "field 'splashMsgTextView'", TextView.class);
  }
}
