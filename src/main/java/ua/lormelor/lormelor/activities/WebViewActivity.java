/*
 * Shows a web page in a WebView and reports back to the starting activity how the page ended. The
 * intent's "url" extra is loaded, and the screen closes at once without it; the "title" extra, if
 * present, becomes the title. Page script calls successClose or errorClose on the object
 * registered as "Android", and both finish with RESULT_OK and an int "result" extra. The up button
 * and main-frame load errors finish with no result set. A progress view shows while loading and
 * hides 900 ms after progress reaches 100, through a handler that the Chrome client and the hide
 * runnable share.
 */
package ua.lormelor.lormelor.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.LayoutInflaterCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.utg.prostotv.mobile.R;

import logging.Logger;
import app.media.LocaleHelper;
import com.mikepenz.iconics.context.IconicsLayoutInflater2;

public class WebViewActivity extends AppCompatActivity {
	@BindView(R.id.web_view)
	WebView webView;
	@BindView(R.id.progress)
	View progress;

	@BindView(R.id.root_view)
	View rootView;

	/**
	 * Created in onCreate before the clients are attached, and used to post and cancel the delayed
	 * hide of the progress view.
	 */
	Handler handler;

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wraps the base context through LocaleHelper before any view is inflated, so resources
		// resolve in the language it applies.
		super.attachBaseContext(LocaleHelper.applyLanguage(newBase));
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// This must run before super.onCreate, because AppCompat installs its own inflater factory
		// there and a second factory on the same inflater throws. IconicsLayoutInflater2 gets
		// the delegate.
		LayoutInflaterCompat.setFactory2(getLayoutInflater(), new IconicsLayoutInflater2(getDelegate()));
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_web_view);
		// Binding must follow setContentView, since it looks up web_view, progress and root_view
		// in the inflated layout, and the web view is used right below.
		ButterKnife.bind(this);

		// The toolbar must be installed here, before getSupportActionBar is read, or that call
		// returns no bar to enable the up arrow on.
		setSupportActionBar(findViewById(R.id.toolbar));

		// show back button
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		handler = new Handler();

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				// A load error for the main frame closes the screen; subresource errors are ignored.
				// No result is set, so the caller receives RESULT_CANCELED with no data.
				if (request.isForMainFrame()) {
					finish();
				}
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);

				Logger.log("onProgressChanged: %d", newProgress);
				if (newProgress == 100) {
					// The 900 ms delay keeps the indicator up briefly after loading ends. If
					// progress drops below 100 again before it runs, the else branch removes this
					// callback and shows the view again.
					handler.postDelayed(hideProgressRunnable, 900);
				} else {
					if (handler != null) {
						handler.removeCallbacks(hideProgressRunnable);
						showProgress();
					}
				}
			}
		});

		// Page script reaches the bridge as window.Android, and its two methods end the activity
		// with a result.
		webView.addJavascriptInterface(new JsBridge(this), "Android");

		WebSettings webSettings = webView.getSettings();
		// JavaScript must be on for the page to call the bridge at all.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBlockNetworkLoads(false);
		webSettings.setAllowFileAccess(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

		String url = getIntent().getStringExtra("url");

		if (url != null) {
			Logger.log(url);
			webView.loadUrl(url);
		} else {
			// Without a url there is nothing to show. The title code below still runs, but the
			// activity is already finishing.
			finish();
		}

		String title = getIntent().getStringExtra("title");
		if (title != null) {
			setTitle(title);
		}
	}

	/**
	 * The result code is always RESULT_OK, so the caller tells the outcome by the "result" extra:
	 * 1 (RESULT_FIRST_USER) from successClose, 0 (RESULT_CANCELED) from errorClose.
	 */
	private void finishWithResult(int res) {
		Intent intent = new Intent();
		intent.putExtra("result", res);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// Up closes the screen like back and leaves the result as RESULT_CANCELED with no
				// data.
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Kept in a field so the same instance can be both posted to and removed from the handler.
	 */
	Runnable hideProgressRunnable = () -> hideProgress();

	private void hideProgress() {
		progress.setVisibility(View.GONE);
	}

	private void showProgress() {
		progress.setVisibility(View.VISIBLE);
	}

	public class JsBridge {

		/**
		 * The methods act on the enclosing activity, not on the passed context.
		 */
		JsBridge(Context context) {
		}

		@JavascriptInterface
		public void successClose() {
			finishWithResult(RESULT_FIRST_USER);
		}

		@JavascriptInterface
		public void errorClose() {
			finishWithResult(RESULT_CANCELED);
		}
	}
}
