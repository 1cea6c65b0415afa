/*
 * Assigns a WebViewActivity's rootView, webView and progress from the source view by id, with
 * webView typed as WebView. A missing id makes the lookup fail with a message naming the field,
 * and unbind leaves the fields set.
 */
package ua.lormelor.lormelor.activities;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.utg.prostotv.mobile.R;

public class WebViewActivity_ViewBinding implements Unbinder {
  public WebViewActivity_ViewBinding(WebViewActivity target, View source) {
    target.rootView = Utils.findRequiredView(source, R.id.root_view, "field 'rootView'");
    target.webView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'webView'", WebView.class);
    target.progress = Utils.findRequiredView(source, R.id.progress, "field 'progress'");
  }

  @Override
  public void unbind() {
  }
}
