/*
 * Shows the subscription management screen: it starts a bundle refresh on an activity-scoped
 * BundleViewModel, then places a BundlesFragment into the placeholder container under an action
 * bar with up navigation.
 */
package ua.lormelor.lormelor.activities

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.MenuItem
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import app.media.LocaleHelper
import bundles.viewmodel.BundleViewModel
import com.utg.prostotv.mobile.R
import ua.lormelor.lormelor.fragments.BundlesFragment

class BundlesActivity : AppCompatActivity() {
    /**
     * Created lazily on first access and kept across configuration changes for the lifetime of
     * this activity.
     */
    private val viewModel: BundleViewModel by viewModels()
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.applyLanguage(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_history)
        setTitle(R.string.profile_manage_subscriptions)
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.colorPrimaryDark)))
        }
        // Called on every onCreate, so a rotation triggers another refresh on the retained view
        // model.
        viewModel.refreshBundles(false)
        // Replace rather than add keeps a single fragment in the container even when the activity
        // is recreated.
        supportFragmentManager.beginTransaction().replace(R.id.fragment_placeholder, BundlesFragment()).commit()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            // Returning true marks the up event as handled.
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
