/*
 * A full-screen overlay that plays a looping tutorial of four player gestures, volume, brightness,
 * forward and rewind, by animating a dot and a hint text for each one. Each show method sets mode,
 * selects a page dot and chains its animation through handler delays and animator end callbacks,
 * so volume leads to brightness, then forward, then rewind, then back to volume. Swipes and the
 * prev/next buttons cancel every tracked animator and pending handler post, fade the visuals out,
 * and after 150 ms jump to the step next to the current mode. scheduleClick enables prev/next,
 * wires the close button and starts the loop after its delay. The animators list and the handler
 * queue are the shared state that must be cleared before any jump.
 */
package ua.lormelor.lormelor.views

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.Property
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import app.gesture.GestureController
import app.media.fadeIn
import app.media.fadeOut
import app.media.hide
import app.ui.binding.ViewTvGesturesBinding
import com.utg.prostotv.mobile.R
import logging.Logger

class GestureVodView constructor(
    context: Context, attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs), DelayedClickable {

    /**
     * Declared in cycle order; the page dot index of each step (0 to 3) follows this order.
     */
    private enum class Mode {
        VOL, BRI, FORWARD, REWIND
    }

    private val binding = ViewTvGesturesBinding.inflate(LayoutInflater.from(context), this)
    /**
     * Every delayed step runs on this main-thread handler, so removeCallbacksAndMessages(null)
     * drops all pending steps at once.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Holds the animators started by the show steps and resetDots so cancelAnimations can stop
     * them together.
     */
    private val animators = mutableListOf<Animator>()

    /**
     * The step currently shown; next and prev pick the neighbouring step from it.
     */
    private var mode = Mode.VOL

    init {
        setBackgroundColor(Color.parseColor("#E6000000"))
        binding.apply {
            leftDot.alpha = 0f
            leftText.hide()
            rightDot.alpha = 0f
            rightText.hide()
            centerDot.alpha = 0f
            centerText.hide()
            // All three buttons start disabled at 0.6 alpha; scheduleClick enables prev/next, and
            // close is enabled by the rewind step or cancel().
            setButtonEnabled(false, buttonPrev)
            setButtonEnabled(false, buttonClose)
            setButtonEnabled(false, buttonNext)

            buttonPrev.setOnClickListener { handlePrevGesture() }
            buttonNext.setOnClickListener { handleNextGesture() }

            dots.setDotsCount(4)
            dots.setSelectedDot(0)
        }
        // Swiping left advances the cycle and swiping right steps back, matching the next and prev
        // buttons.
        setOnTouchListener(object : GestureController(context) {
            override fun onSwipeLeft() {
                handleNextGesture()
            }

            override fun onSwipeRight() {
                handlePrevGesture()
            }
        })
    }

    /**
     * Tap demo on the right dot: 500 ms wait, a pulse whose fade ends near 1900 ms, then 500 ms
     * before the text fades and 500 ms more before rewind, about 3.4 s in all.
     */
    private fun showForward() {
        // Clears offsets left by the swipe steps so the dot pulses in place.
        resetTranslations()
        mode = Mode.FORWARD
        binding.dots.setSelectedDot(2)
        binding.rightText.setText(R.string.gesture_forward)
        binding.rightText.fadeIn()
        startDelayedAnim(binding.rightDot, 500) {
            handler.postDelayed({
                binding.rightText.fadeOut()
                handler.postDelayed({
                    showRewind()
                }, 500)
            }, 500)
        }
    }

    private fun showRewind() {
        resetTranslations()
        mode = Mode.REWIND
        binding.dots.setSelectedDot(3)
        // Reaching the final step enables close even if cancel() was never called.
        setButtonEnabled(true, binding.buttonClose)
        binding.leftText.setText(R.string.gesture_rewind)
        binding.leftText.fadeIn()
        startDelayedAnim(binding.leftDot, 500) {
            handler.postDelayed({
                binding.leftText.fadeOut()
                handler.postDelayed({
                    showVolume()
                }, 500)
            }, 500)
        }
    }

    /**
     * Two vertical swipes on the right dot, from +200 to -200 and back, each 1000 ms after a 500
     * ms wait; 500 ms after the second ends, the text fades and brightness starts at once.
     */
    private fun showVolume() {
        mode = Mode.VOL
        binding.dots.setSelectedDot(0)
        resetTranslations()
        binding.rightText.setText(R.string.gesture_vol)
        binding.rightText.fadeIn()
        startDelayedSwipe(
            binding.rightDot, 500, TRANSLATION_Y, 1000,
            floatArrayOf(200f, -200f)
        ) {
            Logger.log("onEnd vol 1")
            startDelayedSwipe(
                binding.rightDot, 500, TRANSLATION_Y, 1000,
                floatArrayOf(-200f, 200f)
            ) {
                Logger.log("onEnd vol 2")
                handler.postDelayed({
                    binding.rightText.fadeOut()
                    showBrightness()
                }, 500)
            }
        }
    }

    /**
     * Same swipe pair as volume but on the left dot, with an extra 300 ms pause after the text
     * fade before forward starts.
     */
    private fun showBrightness() {
        mode = Mode.BRI
        binding.dots.setSelectedDot(1)
        resetTranslations()
        binding.leftText.setText(R.string.gesture_bri)
        binding.leftText.fadeIn()
        startDelayedSwipe(
            binding.leftDot, 500, TRANSLATION_Y, 1000,
            floatArrayOf(200f, -200f)
        ) {
            startDelayedSwipe(
                binding.leftDot, 500, TRANSLATION_Y, 1000,
                floatArrayOf(-200f, 200f)
            ) {
                handler.postDelayed({
                    binding.leftText.fadeOut()
                    handler.postDelayed({
                        showForward()
                    }, 300)
                }, 500)
            }
        }
    }

    /**
     * Stops animators and pending posts so no step touches the views after the view leaves the
     * window.
     */
    override fun onDetachedFromWindow() {
        cancelAnimations()
        handler.removeCallbacksAndMessages(null)
        super.onDetachedFromWindow()
    }

    private fun resetTranslations() {
        binding.apply {
            leftDot.translationX = 0f
            leftDot.translationY = 0f
            rightDot.translationX = 0f
            rightDot.translationY = 0f
        }
    }

    /**
     * Going through the handler lets a pending gesture or detach drop the pulse before it starts.
     */
    private fun startDelayedAnim(view: View, delay: Long, onEnd: () -> Unit) {
        handler.postDelayed({
            startDoubleClickAnim(view, onEnd)
        }, delay)
    }

    private fun startDoubleClickAnim(view: View, onEnd: () -> Unit) {
        // Drops animators that are no longer started so the list does not grow with every cycle.
        animators.removeAll { !it.isStarted }
        val animator1 = ObjectAnimator
            .ofFloat(view, ALPHA, 1f)
        animator1.duration = 200
        animator1.start()

        // Six keyframes over 2000 ms give five 400 ms segments of grow and shrink, starting 300 ms
        // after the fade-in.
        val animator2 = ObjectAnimator
            .ofFloat(
                view, SCALE_X, 1f, 1.2f,
                0.8f, 1.2f, 0.8f, 1.2f
            )
        animator2.duration = 2000
        animator2.startDelay = 300
        animator2.start()

        val animator3 = ObjectAnimator
            .ofFloat(
                view, SCALE_Y, 1f, 1.2f,
                0.8f, 1.2f, 0.8f, 1.2f
            )
        animator3.duration = 2000
        animator3.startDelay = 300
        animator3.start()

        val animator4 = ObjectAnimator
            .ofFloat(view, ALPHA, 0f)
        animator4.duration = 200
        // Fades out from 1700 to 1900 ms; its end stops the scale pulses (set to run until 2300 ms)
        // and onEnd is tied to this fade.
        animator4.startDelay = 1700
        animator4.start()
        // The listener is added after start() while the animator still waits out its 1700 ms
        // delay, so its end is still delivered.
        animator4.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator) {}

            override fun onAnimationEnd(animator: Animator) {
                animator2.cancel()
                animator3.cancel()
                // Cancelling leaves the scale mid-pulse, so it is reset before the next step
                // reuses the dot.
                view.scaleX = 1f
                view.scaleY = 1f
                onEnd()
            }

            override fun onAnimationCancel(animator: Animator) {}

            override fun onAnimationRepeat(animator: Animator) {}
        })
        animators.add(animator1)
        animators.add(animator2)
        animators.add(animator3)
        animators.add(animator4)
    }

    private fun startDelayedSwipe(
        view: View, delay: Long, swipe: Property<View, Float>,
        duration: Long, points: FloatArray,
        onEnd: () -> Unit
    ) {
        handler.postDelayed({
            startSwipeAnim(view, swipe, points, duration, onEnd)
        }, delay)
    }

    /**
     * Fades the dot in over 200 ms, moves it through points for duration, and fades it out over
     * the last 200 ms; duration must be at least 200 ms.
     */
    private fun startSwipeAnim(
        view: View, swipe: Property<View, Float>,
        points: FloatArray, duration: Long, onEnd: () -> Unit
    ) {
        animators.removeAll { !it.isStarted }
        val animator1 = ObjectAnimator.ofFloat(view, ALPHA, 1f)
        animator1.duration = 200
        animator1.start()

        val animator2 = ObjectAnimator.ofFloat(view, swipe, *points)
        animator2.duration = duration
        animator2.start()

        // onEnd follows the movement, not the fade, so the next swipe starts as this one finishes.
        animator2.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) = Unit
            override fun onAnimationEnd(animation: Animator) {
                onEnd()
            }

            override fun onAnimationCancel(animation: Animator) = Unit
            override fun onAnimationRepeat(animation: Animator) = Unit
        })

        val animator3 =
            ObjectAnimator.ofFloat(view, ALPHA, 0f)
        animator3.duration = 200
        // With duration 1000 the fade runs from 800 to 1000 ms, ending together with the movement.
        animator3.startDelay = duration - 200
        animator3.start()

        animators.add(animator1)
        animators.add(animator2)
        animators.add(animator3)
    }

    private fun cancelAnimations() {
        Logger.log("cancelAnim, size ${animators.size}")
        // Listeners are removed after cancelling so these animators can no longer trigger chained
        // steps later.
        animators.forEach {
            it.cancel()
            it.removeAllListeners()
        }
        animators.clear()
    }

    // Fades out the hint texts and dots before the next hint is shown.
    private fun resetDots() {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            when (child.id) {
                R.id.right_text, R.id.left_text, R.id.center_text -> {
                    child.fadeOut(100)
                }
                R.id.right_dot, R.id.left_dot, R.id.center_dot -> {
                    val animator1 = ObjectAnimator
                        .ofFloat(child, ALPHA, 0f)
                    animator1.duration = 100
                    animator1.start()
                    animators.add(animator1)
                }
                else -> {
                }
            }
        }
    }

    /**
     * Clears the running step, fades things out over 100 ms, and after 150 ms shows the next step;
     * for example BRI moves to showForward.
     */
    private fun handleNextGesture() {
        cancelAnimations()
        handler.removeCallbacksAndMessages(null)
        resetDots()
        handler.postDelayed({
            when (mode) {
                Mode.VOL -> showBrightness()
                Mode.BRI -> showForward()
                Mode.FORWARD -> showRewind()
                Mode.REWIND -> showVolume()
            }
        }, 150)

    }

    /**
     * Reverse of the next gesture; VOL wraps around to showRewind and REWIND goes to showForward.
     */
    private fun handlePrevGesture() {
        cancelAnimations()
        handler.removeCallbacksAndMessages(null)
        resetDots()
        handler.postDelayed({
            when (mode) {
                Mode.VOL -> showRewind()
                Mode.BRI -> showVolume()
                Mode.FORWARD -> showBrightness()
                Mode.REWIND -> showForward()
            }
        }, 150)
    }

    private fun setButtonEnabled(enabled: Boolean, button: View) {
        button.isEnabled = enabled
        button.alpha = if (enabled) 1f else 0.6f
    }

    /**
     * A swipe before delay elapses clears this post too, and the swiped-to step starts instead.
     */
    override fun scheduleClick(delay: Long, onClose: OnClickListener) {
        handler.postDelayed({
            hideAfterDelay()
        }, delay)
        binding.buttonClose.setOnClickListener(onClose)
        setButtonEnabled(true, binding.buttonPrev)
        setButtonEnabled(true, binding.buttonNext)
    }

    /**
     * Only enables the close button; animations and pending steps keep running.
     */
    override fun cancel() {
        setButtonEnabled(true, binding.buttonClose)
    }

    /**
     * Stops tracked animators and restarts the cycle at volume; pending handler posts are left in
     * place.
     */
    private fun hideAfterDelay() {
        cancelAnimations()
        showVolume()
    }
}
