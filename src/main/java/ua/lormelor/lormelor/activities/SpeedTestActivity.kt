/*
 * Loads a list of speed test targets from the API, shows them in a list, and on a tap runs a
 * SpeedTester against the chosen item's uri while a gauge needle and seekbar follow the reported
 * speed and progress. onCreate suspends in loadSpeedtests until SpeedtestCallback resumes it, then
 * fills SpeedtestAdapter. A tap resets the views, clears speeds and starts the test after 500 ms.
 * startTest bridges the listener into a throttled flow that feeds handleSpeedResult. At 100
 * percent the samples are averaged, and scheduleHide, hideTestViews and showResultViews run in
 * sequence through the shared main-thread handler.
 */
package ua.lormelor.lormelor.activities

import android.animation.ValueAnimator
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import api.ApiClient
import com.afollestad.materialdialogs.MaterialDialog
import com.utg.prostotv.mobile.R
import app.ui.binding.ActivitySpeedTestBinding
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import logging.Logger
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import speedtest.ProgressModel
import speedtest.SpeedTester
import ua.lormelor.common.models.Speedtest
import ua.lormelor.common.models.SpeedtestResponse
import app.media.LocaleHelper
import app.media.fadeIn
import app.media.fadeOut
import app.media.hide

class SpeedTestActivity : AppCompatActivity() {

    private lateinit var binding: ActivitySpeedTestBinding
    private var speedtests: List<Speedtest> = emptyList()
    /**
     * Holds every throttled speed sample of the current run; it is cleared on each selection and
     * averaged once progress reaches 100.
     */
    private val speeds = mutableListOf<Int>()
    /**
     * Both animators are kept so that each new sample can cancel the running animation; they start
     * as empty animators so the cancel calls in onDestroy also work before any test has run.
     */
    private var rotationAnimator: ValueAnimator = ValueAnimator()
    private var progressAnimator: ValueAnimator = ValueAnimator()
    /**
     * Every delayed view step is posted here, so one removeCallbacksAndMessages call can drop them
     * all at once.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Time of the last emitted sample; it is shared across runs and never reset.
     */
    private var lastUpdateTime = 0L

    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(LocaleHelper.applyLanguage(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySpeedTestBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setTitle(R.string.speedtest)
        // Set up back button
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
        }
        // Set up colors
        supportActionBar?.setBackgroundDrawable(
            ColorDrawable(
                ResourcesCompat.getColor(
                    resources,
                    R.color.colorPrimaryDark,
                    theme
                )
            )
        )
        binding.seekbar.apply {
            setBackgroundColor(Color.WHITE)
            setProgressColor(
                ResourcesCompat.getColor(
                    this@SpeedTestActivity.resources,
                    R.color.colorPrimaryDark,
                    theme
                )
            )
            setKnobColor(
                ResourcesCompat.getColor(
                    this@SpeedTestActivity.resources,
                    R.color.colorPrimaryDark,
                    theme
                )
            )
            // Matches the progress percentage, which reaches 100 at the end of a run.
            max = 100
        }
        lifecycleScope.launch {
            // Loading list of speedtests
            val data = loadSpeedtests()
            binding.progressBar.hide()
            // Setting up list of speedtests
            if (data.isNullOrEmpty()) {
                val dialog: Dialog = MaterialDialog.Builder(this@SpeedTestActivity)
                    .title(R.string.something_went_wrong)
                    .positiveText(R.string.button_ok)
                    .show()
                dialog.setOnDismissListener {
                    finish()
                }
            } else {
                // Each selection resets the gauge, drops the old samples and delays the start by
                // 500 ms.
                binding.recyclerView.adapter = SpeedtestAdapter(
                    data,
                    onSelect = { speedtest ->
                        resetViews()
                        speeds.clear()
                        handler.postDelayed({
                            startTest(speedtest.uri)
                        }, 500)
                    }
                )
                binding.recyclerView.fadeIn()
            }
        }
    }

    /**
     * Stops the animations and removes every pending post so no delayed step touches views after
     * destruction.
     */
    override fun onDestroy() {
        rotationAnimator.cancel()
        progressAnimator.cancel()
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home item is the up arrow enabled in onCreate.
        return if (item.itemId == android.R.id.home) {
            finish()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    // Maps a speed value to the rotation angle of the gauge bar
    private fun speedToAngle(speed: Int) = when {
        // Piecewise gauge scale, continuous at each boundary: 1 maps to 30, 10 to 90, 30 to 150,
        // 50 to 180 and 100 to 240 degrees. Anything above 100 stays at 240, the end of the scale.
        speed <= 1 -> speed * 30
        speed <= 10 -> 30 + speed * 6
        speed <= 30 -> 90 + (speed - 10) * 3
        // Example: speed 40 gives 150 + (10 * 1.5) = 165, and speed 75 on the next step gives 180
        // + 30 = 210.
        speed <= 50 -> 150 + ((speed - 30) * 1.5f).toInt()
        speed <= 100 -> 180 + ((speed - 50) * 1.2f).toInt()
        else -> 240
    }

    /**
     * Each new animation starts from the current rotation and progress, so the needle moves on
     * from where it is rather than jumping. The 200 ms duration matches the emit throttle in
     * startTest.
     */
    private fun animateProgress(speed: Int, progress: Int) {
        val angle = speedToAngle(speed)
        rotationAnimator.cancel()
        rotationAnimator = ValueAnimator.ofFloat(binding.bar.rotation, angle.toFloat()).apply {
            addUpdateListener(this@SpeedTestActivity::updateRotation)
            duration = 200
            start()
        }
        progressAnimator.cancel()
        progressAnimator = ValueAnimator.ofInt(binding.seekbar.progress, progress).apply {
            addUpdateListener(this@SpeedTestActivity::updateProgress)
            duration = 200
            start()
        }
    }

    /**
     * ofFloat produces Float values, which is why this cast matches the rotation animator.
     */
    private fun updateRotation(valueAnimator: ValueAnimator) {
        val value = valueAnimator.animatedValue as Float
        binding.bar.rotation = value
    }

    /**
     * ofInt produces Int values for the progress animator.
     */
    private fun updateProgress(valueAnimator: ValueAnimator) {
        val value = valueAnimator.animatedValue as Int
        binding.seekbar.progress = value
    }

    // ============================================================================================
    // API
    // ============================================================================================

    private suspend fun loadSpeedtests(): List<Speedtest>? = suspendCoroutine { continuation ->
        ApiClient.getSpeedtests(SpeedtestCallback(continuation))
    }

    // ============================================================================================
    // SPEEDTEST
    // ============================================================================================

    private fun scheduleHide() {
        // Clearing first drops any pending step, including a delayed test start, so only this hide
        // sequence remains.
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed({ hideTestViews() }, 1000)
    }

    /**
     * The result views fade in 500 ms after the gauge starts fading out.
     */
    private fun hideTestViews() {
        binding.bar.fadeOut()
        binding.seekbar.fadeOut()
        binding.panel.fadeOut()
        handler.postDelayed({ showResultViews() }, 500)
    }

    /**
     * Shows the list again so another target can be picked.
     */
    private fun showResultViews() {
        binding.recyclerView.fadeIn()
        binding.thumb.fadeIn()
        binding.title.fadeIn()
        binding.message.fadeIn()
    }

    /**
     * Positions are set directly with no animation, so the next run starts from zero.
     */
    private fun resetViews() {
        binding.seekbar.progress = 0
        binding.bar.rotation = 0f
        binding.recyclerView.fadeOut()
        binding.panel.fadeIn()
        binding.bar.fadeIn()
        binding.seekbar.fadeIn()
        binding.thumb.hide()
        binding.title.hide()
        binding.message.hide()
    }

    /**
     * Every sample is animated, but the summary is built only when progress equals exactly 100f.
     */
    private fun handleSpeedResult(result: SpeedtestResult) {
        speeds.add(result.speed)
        animateProgress(result.speed, result.progress.toInt())
        if (result.progress == 100f) {
            speeds.sort()
            speeds.sort()
            speeds.forEach {
                Logger.log("speed val $it")
            }
            // The average is truncated to an integer, so samples 4, 10 and 13 average 9.0 and give
            // 9. That value is above 8, so the HD message and thumb-up are shown.
            val averageSpeed = speeds.average().toInt()
            val hdEnough = averageSpeed > 8

            val resultStr = getString(R.string.speedtest_your_result)
            // The string resource is used as a format pattern with the average as its argument.
            binding.title.text = String.format(resultStr, averageSpeed)
            val hdEnoughText = if (hdEnough) {
                R.string.speedtest_enough_hd
            } else {
                R.string.speedtest_not_enough_hd
            }
            binding.message.setText(hdEnoughText)
            val thumbImage = if (hdEnough) {
                R.drawable.ic_thumb_up
            } else {
                R.drawable.ic_thumb_down
            }
            binding.thumb.setImageResource(thumbImage)
            // The bias moves the list toward the bottom of its constraints, and it is not reset by
            // later runs.
            val layoutParams = binding.recyclerView.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.verticalBias = 0.8f
            binding.recyclerView.layoutParams = layoutParams
            scheduleHide()
        }
    }

    /**
     * Each run creates a new SpeedTester and feeds its listener into a callbackFlow collected on
     * the lifecycle scope.
     */
    private fun startTest(uri: String) {
        val speedTester = SpeedTester(this)
        lifecycleScope.launch {
            callbackFlow<SpeedtestResult> {
                speedTester.setListener(object : SpeedTester.Listener {
                    override fun onProgress(count: Int, progressModel: ProgressModel) {
                        // Dividing by 1024 twice uses integer division, so fractions are dropped,
                        // and anything below 1024 * 1024 gives 0.
                        val speed = progressModel.speed / 1024 / 1024
                        val currentTimeMillis = System.currentTimeMillis()
                        // Emit at most once per 200 ms, but always emit the final value
                        if (currentTimeMillis - lastUpdateTime > 200 || progressModel.progress == 100f) {
                            lastUpdateTime = currentTimeMillis
                            // trySend does not suspend, so the listener callback returns at once,
                            // whatever the collector is doing.
                            trySend(SpeedtestResult(speed, progressModel.progress, count))
                        }
                    }

                    // The start and finish callbacks do nothing; the end of a run is detected from
                    // progress reaching 100 in onProgress.
                    override fun onStarted(count: Int, progressModel: ProgressModel) {
                    }

                    override fun onFinished(count: Int, progressModel: ProgressModel) {
                    }
                })
                // awaitClose keeps the producer suspended, so the flow stays open until the
                // collecting coroutine is cancelled with the lifecycle scope.
                awaitClose { }
            }.collectLatest { result ->
                Logger.log(
                    "speed ${result.speed}, progress ${result.progress}, " +
                            "angle ${speedToAngle(result.speed)}, count ${result.count}"
                )
                // collectLatest would cancel handling still in progress when a newer result
                // arrives; handleSpeedResult does not suspend, so each call runs to completion.
                handleSpeedResult(result)
            }
        }
        // Running internet check
        speedTester.start(uri, 1)
    }

    // ============================================================================================
    // INTERNAL
    // ============================================================================================

    private class SpeedtestCallback(
        private val continuation: Continuation<List<Speedtest>?>
    ) : Callback<SpeedtestResponse> {
        /**
         * A response without a body, such as an error status, resumes with null and leads to the
         * error dialog.
         */
        override fun onResponse(
            call: Call<SpeedtestResponse>,
            response: Response<SpeedtestResponse>
        ) {
            // Each callback resumes the continuation exactly once, which suspendCoroutine
            // requires.
            continuation.resume(response.body()?.data)
        }

        /**
         * Failures resume with null instead of throwing, so loadSpeedtests returns null and
         * onCreate shows its dialog.
         */
        override fun onFailure(call: Call<SpeedtestResponse>, t: Throwable) {
            continuation.resume(null)
        }
    }

    /**
     * Uses a single view type and passes the selection callback to each holder.
     */
    private class SpeedtestAdapter(
        private val list: List<Speedtest>,
        private val onSelect: (speedtest: Speedtest) -> Unit,
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_speedtest, parent, false)
            return ViewHolder(view, onSelect)
        }

        override fun getItemCount(): Int {
            return list.size
        }

        /**
         * The cast holds because onCreateViewHolder returns only this adapter's ViewHolder.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as ViewHolder).bind(list[position])
        }

        private class ViewHolder(
            itemView: View,
            private val onSelect: (speedtest: Speedtest) -> Unit
        ) : RecyclerView.ViewHolder(itemView) {

            /**
             * The click listener is set again on each bind, so a recycled row reports the item it
             * currently shows.
             */
            fun bind(speedtest: Speedtest) {
                itemView.setOnClickListener { onSelect(speedtest) }
                itemView.findViewById<TextView>(R.id.speedtest_title).text = speedtest.title
            }
        }
    }

    /**
     * One throttled sample; count comes straight from the listener and is used only in the log
     * line.
     */
    private data class SpeedtestResult(
        val speed: Int,
        val progress: Float,
        val count: Int
    )
}
