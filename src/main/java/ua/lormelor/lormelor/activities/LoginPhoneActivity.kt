/*
 * Shows the phone login layout over a base context passed through LocaleHelper, with no further
 * logic here.
 */
package ua.lormelor.lormelor.activities

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.media.LocaleHelper
import com.utg.prostotv.mobile.R

class LoginPhoneActivity : AppCompatActivity() {
    override fun attachBaseContext(newBase: Context) {
        // The wrapped context becomes this activity's base before the superclass sets it up, so
        // the layout inflates with its resources.
        super.attachBaseContext(LocaleHelper.applyLanguage(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_phone)
    }
}
