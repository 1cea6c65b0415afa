/*
 * Hosts SupportSettingsFragment as the whole content area, under an action bar whose up arrow
 * closes the activity. The base context is localised before it is attached, and its locale is
 * logged. The fragment is placed in onPostCreate, after onCreate has set the title and the action
 * bar.
 */
package ua.lormelor.lormelor.activities;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.utg.prostotv.mobile.R;

import app.media.LocaleHelper;

import logging.Logger;

import ua.lormelor.lormelor.fragments.SupportSettingsFragment;

public class SettingsActivity extends AppCompatActivity {

	@Override
	protected void attachBaseContext(Context newBase) {
		Context context = LocaleHelper.applyLanguage(newBase);
		Logger.log("baseContext %s", context.getResources().getConfiguration().locale);
		super.attachBaseContext(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Initialises analytics for this context; the returned instance is not kept.
		FirebaseAnalytics.getInstance(this);

		setTitle(getString(R.string.settings));

		ActionBar ab = getSupportActionBar();
		// Themes without an action bar skip the up arrow and colouring.
		if (ab != null) {
			ab.setDisplayHomeAsUpEnabled(true);
			ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.colorPrimaryDark));
			ab.setBackgroundDrawable(colorDrawable);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow finishes the activity instead of navigating to a parent.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// Display the fragment as the main content.
		getSupportFragmentManager().beginTransaction()
			.replace(android.R.id.content, new SupportSettingsFragment())
			.commit();
	}
}
