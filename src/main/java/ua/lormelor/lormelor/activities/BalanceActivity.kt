/*
 * Shows the balance top-up screen by placing a BalanceFragment into the profile layout, under a
 * titled action bar with up navigation and a base context passed through LocaleHelper.
 */
package ua.lormelor.lormelor.activities

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import app.media.LocaleHelper
import com.utg.prostotv.mobile.R
import ua.lormelor.lormelor.fragments.BalanceFragment

class BalanceActivity : AppCompatActivity() {
    /**
     * The context returned by LocaleHelper.applyLanguage becomes this activity's base, so every
     * resource lookup here goes through it.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.applyLanguage(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)
        setTitle(R.string.balance_top_up)
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.colorPrimaryDark)))
        // Runs on every onCreate, including recreation, so any restored fragment in the container
        // is replaced by a new one.
        supportFragmentManager.beginTransaction().replace(R.id.profile, BalanceFragment()).commit()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Up finishes the activity but still returns the superclass result instead of consuming
        // the event.
        if (item.itemId == android.R.id.home)
            finish()
        return super.onOptionsItemSelected(item)
    }
}
