/*
 * Shows the watch history by placing a HistoryFragment into the placeholder container, under a
 * titled action bar with up navigation and a base context passed through LocaleHelper.
 */
package ua.lormelor.lormelor.activities

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.MenuItem
import app.media.LocaleHelper
import com.utg.prostotv.mobile.R
import history.HistoryFragment

class HistoryActivity : BaseVideoActivity() {
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.applyLanguage(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_history)
        val fragment = HistoryFragment()
        // Replace keeps one fragment in the container even after recreation, since this runs on
        // every onCreate.
        supportFragmentManager.beginTransaction().replace(R.id.fragment_placeholder, fragment).commit()
        setTitle(R.string.history_of_watching)
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.colorPrimaryDark)))
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            // Returning true marks the up event as handled so the superclass does not process it.
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
