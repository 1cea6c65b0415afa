/*
 * Full-screen offline overlay with a retry button. Tapping retry swaps the icon, message and
 * button for a connecting label with cycling dots for about three seconds, then swaps them back.
 * show and hide fade the whole overlay, and hide keeps it up until two seconds have passed since
 * show, deferring itself on a main-thread handler. One coroutine job drives the dots; it is
 * replaced on each retry and cancelled when the content returns.
 */
package ua.lormelor.lormelor.views

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AlphaAnimation
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.utg.prostotv.mobile.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class NoConnectionScreen(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs) {

    /**
     * Holds the deferred hide; cleared by show, by hide before it reschedules, and on detach.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var icon: ImageView
    private var message: TextView
    private var retryButton: TextView
    private var connecting: TextView
    private var dots: TextView
    private var callback: ClickCallback? = null
    private var lastShownTime = 0L
    private var job = Job()
    private val fadeInAnimation: AlphaAnimation
    private val fadeOutAnimation: AlphaAnimation

    init {
        LayoutInflater.from(context).inflate(R.layout.no_connection_screen, this, true)
        setBackgroundColor(resources.getColor(R.color.colorPrimary))
        // An empty listener makes the overlay clickable, so taps land here rather than on views
        // beneath it.
        setOnClickListener { }
        icon = findViewById(R.id.icon)
        message = findViewById(R.id.message)
        retryButton = findViewById(R.id.btn_retry)
        // Switches to the connecting state before notifying the callback; the screen goes back to
        // content on its own timer, not on any result from the callback.
        retryButton.setOnClickListener {
            showConnecting()
            callback?.onClick()
        }
        connecting = findViewById(R.id.connecting)
        dots = findViewById(R.id.dots)
        connecting.visibility = View.GONE
        dots.visibility = View.GONE

        fadeInAnimation = AlphaAnimation(0f, 1f).also {
            it.duration = 300
        }
        fadeOutAnimation = AlphaAnimation(1f, 0f).also {
            it.duration = 300
        }
    }

    private fun showConnecting() {
        icon.startAnimation(fadeOutAnimation)
        message.startAnimation(fadeOutAnimation)
        retryButton.startAnimation(fadeOutAnimation)
        icon.visibility = View.GONE
        message.visibility = View.GONE
        retryButton.visibility = View.GONE
        connecting.startAnimation(fadeInAnimation)
        dots.startAnimation(fadeInAnimation)
        connecting.visibility = View.VISIBLE
        dots.visibility = View.VISIBLE
        // Cancel the previous dots loop so repeated retries never run two timers that both call
        // showContent.
        job.cancel()
        job = Job()
        CoroutineScope(Dispatchers.Main + job).launch {
            var i = 0
            while (i < 12) {
                delay(250)
                // Cycles through 0, 1, 2 and 3 dots: i=5 gives dc=1 and one dot; twelve ticks at
                // 250 ms make three seconds.
                val dc = i % 4
                println("my_debug: i $i, dc $dc")
                var s = ""
                for (n in 0 until dc) s += "."
                dots.text = s
                i++
                if (i >= 12) {
                    break
                }
            }
            delay(300)
            showContent()
        }
    }

    private fun showContent() {
        job.cancel()
        icon.startAnimation(fadeInAnimation)
        message.startAnimation(fadeInAnimation)
        retryButton.startAnimation(fadeInAnimation)
        icon.visibility = View.VISIBLE
        message.visibility = View.VISIBLE
        retryButton.visibility = View.VISIBLE
        connecting.startAnimation(fadeOutAnimation)
        dots.startAnimation(fadeOutAnimation)
        connecting.visibility = View.GONE
        dots.visibility = View.GONE
    }

    fun hide() {
        if (visibility == View.GONE) {
            return
        }
        // Example: shown 500 ms ago gives diff 500, so hide reruns after 1500 ms; any earlier
        // pending hide is removed first so only one waits.
        val diff = System.currentTimeMillis() - lastShownTime
        if (diff < 2000) {
            handler.removeCallbacksAndMessages(null)
            handler.postDelayed({ hide() }, 2000 - diff)
            return
        }
        startAnimation(AlphaAnimation(1f, 0f).also { it.duration = 250 })
        visibility = View.GONE
        job.cancel()
        // Restore the retry content so the next show starts from it, not from the connecting
        // state.
        showContent()
    }

    fun show() {
        // A show cancels any deferred hide, even when the overlay is already visible.
        handler.removeCallbacksAndMessages(null)
        if (visibility == View.VISIBLE) {
            return
        }
        startAnimation(AlphaAnimation(0f, 1f).also { it.duration = 250 })
        visibility = View.VISIBLE
        retryButton.requestFocus()
        lastShownTime = System.currentTimeMillis()
    }

    override fun onDetachedFromWindow() {
        handler.removeCallbacksAndMessages(null)
        showContent()
        super.onDetachedFromWindow()
    }

    fun setClickCallback(callback: ClickCallback) {
        this.callback = callback
    }

    interface ClickCallback {
        fun onClick()
    }
}
