/*
 * Shows how much device storage downloads use, holds the Wi-Fi-only download preference and offers
 * a menu action that deletes every download. onCreate wires the views, reads and writes the
 * "wifi_download" default shared preference, asks the view model to load storage info and then
 * observes its state. A loading state hides the figures behind a spinner, and a success state
 * fills them through updateStorageInfo and fades them in. updateStorageInfo also records whether
 * the app holds downloads, which onClearClicked checks before asking for confirmation and deleting
 * through DownloadsManager.
 */
package ua.lormelor.lormelor.activities

import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast

import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.Observer
import androidx.preference.PreferenceManager

import com.utg.prostotv.mobile.R

import app.ui.binding.ActivityDownloadSettingsBinding

import com.afollestad.materialdialogs.MaterialDialog as MessageDialog

import download.DownloadsManager

import logging.Logger

import app.network.State as ResultState

import ua.lormelor.common.models.vod.download.StorageInfo

import app.media.LocaleHelper
import app.media.fadeIn
import app.media.hide
import app.media.invisible
import app.media.show

import viewmodel.DownloadSettingsViewModel

class DownloadSettingsActivity : AppCompatActivity() {
    private lateinit var binding: ActivityDownloadSettingsBinding
    /**
     * Stays false until the first successful storage state arrives, so the clear action only shows
     * the empty toast before then.
     */
    private var hasDownloads = false
    val viewModel: DownloadSettingsViewModel by viewModels()
    /**
     * A single animator replaced on each storage update, so only one progress animation runs at a
     * time.
     */
    private var animator = ValueAnimator()

    /**
     * Wraps the base context before the activity uses it, so resources resolve in the language
     * LocaleHelper applies.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(LocaleHelper.applyLanguage(base))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDownloadSettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setTitle(R.string.download_settings_title)

        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.setBackgroundDrawable(
                ColorDrawable(ResourcesCompat.getColor(resources, R.color.colorPrimaryDark, theme))
            )
        }

        binding.downloadedVideos.setOnClickListener {
            startActivity(Intent(this, DownloadedVideoActivity::class.java))
        }

        val preferences = PreferenceManager.getDefaultSharedPreferences(this)
        // Defaults to true when the preference was never saved.
        binding.wifiDownloadSwitch.isChecked = preferences.getBoolean("wifi_download", true)
        // The listener is attached after the initial isChecked assignment, so restoring the saved
        // value neither shows the warning nor rewrites the preference. The warning appears only
        // when the switch is turned off, but the new value is saved in both directions.
        binding.wifiDownloadSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (!isChecked) {
                MessageDialog.Builder(this)
                    .title(R.string.download_settings_wifi_warning)
                    .positiveText(R.string.button_ok)
                    .show()
            }
            preferences.edit()
                .putBoolean("wifi_download", isChecked)
                .apply()
        }

        Logger.log("onCreate")
        viewModel.loadStorageInfo(this)
        viewModel.getStorageState()
            .observe(
                this,
                Observer {
                    // The Error branch leaves the views untouched, so a spinner shown by an
                    // earlier Loading(true) state stays visible.
                    when (it) {
                        is ResultState.Success -> {
                            Logger.log("state success ${it.data}")
                            updateStorageInfo(it.data)

                            binding.percentLoad.fadeIn()
                            binding.appUsed.fadeIn()
                            binding.appName.fadeIn()
                            binding.usedText.fadeIn()
                            binding.loading.hide()
                        }
                        is ResultState.Loading -> {
                            Logger.log("state loading ${it.isLoading}")
                            // Loading(false) reveals the same views as Success but leaves their
                            // text as it was.
                            if (it.isLoading) {
                                binding.percentLoad.invisible()
                                binding.appUsed.invisible()
                                binding.appName.invisible()
                                binding.usedText.invisible()
                                binding.loading.show()
                            } else {
                                binding.percentLoad.fadeIn()
                                binding.appUsed.fadeIn()
                                binding.appName.fadeIn()
                                binding.usedText.fadeIn()
                                binding.loading.hide()
                            }
                        }
                        is ResultState.Error -> {
                            // Errors are not shown on this screen
                        }
                    }
                }
            )
    }

    private fun updateStorageInfo(info: StorageInfo) {
        Logger.log("updateStorageInfo $info")
        // Converting to float keeps the division fractional before truncation, for example used 37
        // of size 64 gives 57.8, shown as 57%.
        val percent = (info.used.toFloat() / info.size * 100).toInt()
        binding.percentLoad.text = "${percent}%"
        // appUsed is printed as it stands with a "Gb" suffix, without any unit conversion.
        binding.appUsed.text = "${info.appUsed}Gb"
        hasDownloads = info.appUsed > 0
        // The maximum is set before animating so the target progress falls inside the indicator's
        // range.
        binding.storageIndicator.max = info.size
        animator.cancel()
        // Starting from the current progress lets a second update animate on from wherever the bar
        // is, rather than from zero.
        animator = ValueAnimator.ofInt(binding.storageIndicator.progress, info.used)
        animator.addUpdateListener(ValueAnimator.AnimatorUpdateListener {
            binding.storageIndicator.progress = it.animatedValue as Int
        })
        animator.duration = 500
        animator.start()
    }

    private fun onClearClicked() {
        Logger.log("clear: hasDownloads $hasDownloads")
        if (!hasDownloads) {
            Toast.makeText(this, R.string.download_empty, Toast.LENGTH_SHORT).show()
            return
        }
        MessageDialog.Builder(this)
            .title(R.string.download_clear_message)
            .content(R.string.download_clear_hint)
            .positiveText(R.string.button_yes)
            .negativeText(R.string.button_cancel)
            .onPositive { dialog, which ->
                DownloadsManager.getInstance(this)
                    .deleteAll(this)
                // The view model is told only after the deleteAll call returns.
                viewModel.onDownloadsCleared()
            }
            .show()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_history, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The Up arrow finishes this activity instead of navigating to a declared parent.
            android.R.id.home -> {
                finish()
                true
            }

            R.id.menu_item_clear -> {
                onClearClicked()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onDestroy() {
        // Cancelling stops the update listener from writing to the binding after the activity is
        // destroyed.
        animator.cancel()
        super.onDestroy()
    }

    companion object
}
