/*
 * A full-screen overlay teaches five gestures in a loop: volume, brightness, next channel,
 * previous channel and scale, each shown by animating a dot on the right, left or centre. Each
 * show step sets mode and the selected page dot, then chains handler posts and animator end
 * callbacks so it moves on to the next step by itself, with scale wrapping back to volume. Buttons
 * and swipes call goForward or goBack, which stop tracked animators and pending posts, fade
 * everything out, and 150 ms later show the step next to mode. scheduleClick starts the loop after
 * a delay and enables Prev and Next.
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
import app.media.show
import app.ui.binding.ViewTvGesturesBinding
import com.utg.prostotv.mobile.R
import logging.Logger

class GestureTvView(
    context: Context,
    attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs), DelayedClickable {

    /**
     * Passing this as parent puts the dots and texts among this layout's children, which is where
     * resetViews looks for them by id.
     */
    private val binding = ViewTvGesturesBinding.inflate(LayoutInflater.from(context), this)

    /**
     * Every delayed step is posted here, so removeCallbacksAndMessages(null) drops the whole
     * pending chain at once.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Holds the animators of the current step so cancelAnimations can stop them; finished ones are
     * pruned whenever a step adds new ones.
     */
    private val animators = arrayListOf<Animator>()

    // Tutorial steps, shown in this order when moving forward
    private enum class GestureMode {
        VOL, BRI, NEXT_CH, PREV_CH, SCALE
    }

    /**
     * Each show method sets this first, and goForward and goBack read it to pick the neighbouring
     * step.
     */
    private var mode = GestureMode.VOL

    init {
        setBackgroundColor(Color.parseColor("#E6000000"))

        // Dots are hidden through alpha because every later fade on them animates ALPHA; texts use
        // hide and later fadeIn or show.
        binding.leftDot.alpha = 0f
        binding.leftText.hide()

        binding.rightDot.alpha = 0f
        binding.rightText.hide()

        binding.centerDot.alpha = 0f
        binding.centerText.hide()

        // Prev and Next stay dim and disabled until scheduleClick; Close until the scale step or
        // cancel.
        setButtonEnabled(false, binding.buttonPrev)
        setButtonEnabled(false, binding.buttonClose)
        setButtonEnabled(false, binding.buttonNext)

        binding.buttonPrev.setOnClickListener { goBack() }
        binding.buttonNext.setOnClickListener { goForward() }

        // One page dot per GestureMode, indexed in enum order: 0 for volume up to 4 for scale.
        binding.dots.setDotsCount(5)
        binding.dots.setSelectedDot(0)

        setOnTouchListener(object : GestureController(context) {
            override fun onSwipeRight() = goBack()
            override fun onSwipeLeft() = goForward()
        })
    }

    private fun cancelAnimations() {
        Logger.log("cancelAnim, size ${animators.size}")
        // Cancelling a started animator still delivers onAnimationEnd, so step callbacks may post
        // more work here; callers clear the handler afterwards.
        animators.forEach { it.cancel(); it.removeAllListeners() }
        animators.clear()
    }

    // Quickly fades out all hint texts and dots before switching to another step
    private fun resetViews() {
        // Dot fades are tracked animators; the text fades use the fadeOut helper and are not
        // tracked.
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.id == R.id.left_text || child.id == R.id.right_text || child.id == R.id.center_text) {
                child.fadeOut(100)
            } else if (child.id == R.id.left_dot || child.id == R.id.right_dot || child.id == R.id.center_dot) {
                val a = ObjectAnimator.ofFloat(child, ALPHA, 0f)
                a.duration = 100
                a.start()
                animators.add(a)
            }
        }
    }

    private fun setButtonEnabled(enabled: Boolean, v: View) {
        v.isEnabled = enabled
        v.alpha = if (enabled) 1f else 0.6f
    }

    private fun closeAndShowVolume() {
        cancelAnimations()
        showVolume()
    }

    private fun goForward() {
        cancelAnimations()
        // Runs after cancelAnimations so posts queued by end callbacks fired during cancellation
        // are dropped too.
        handler.removeCallbacksAndMessages(null)
        resetViews()

        // The 150 ms wait lets the 100 ms fade-outs from resetViews finish first; for example,
        // from NEXT_CH this shows the previous-channel step.
        handler.postDelayed({
            when (mode) {
                GestureMode.VOL -> showBrightness()
                GestureMode.BRI -> showNextChannel()
                GestureMode.NEXT_CH -> showPrevChannel()
                GestureMode.PREV_CH -> showScale()
                GestureMode.SCALE -> showVolume()
            }
        }, 150)
    }

    private fun goBack() {
        cancelAnimations()
        handler.removeCallbacksAndMessages(null)
        resetViews()

        // Backward order wraps: from VOL it goes to SCALE.
        handler.postDelayed({
            when (mode) {
                GestureMode.VOL -> showScale()
                GestureMode.BRI -> showVolume()
                GestureMode.NEXT_CH -> showBrightness()
                GestureMode.PREV_CH -> showNextChannel()
                GestureMode.SCALE -> showPrevChannel()
            }
        }, 150)
    }

    /**
     * Timeline: 500 ms wait, dot rises 400 px over 1000 ms, 500 ms wait, falls back over 1000 ms,
     * text fades 500 ms later, next step 300 ms after that.
     */
    private fun showBrightness() {
        mode = GestureMode.BRI
        binding.dots.setSelectedDot(1)
        binding.leftText.fadeIn()

        scheduleSwipe(binding.leftDot, 500, TRANSLATION_Y, 1000, 200f, -200f) {
            Logger.log("onEnd bri 1")
            scheduleSwipe(binding.leftDot, 500, TRANSLATION_Y, 1000, -200f, 200f) {
                Logger.log("onEnd bri 2")
                handler.postDelayed({
                    binding.leftText.fadeOut()
                    handler.postDelayed({ showNextChannel() }, 300)
                }, 500)
            }
        }
    }

    private fun showNextChannel() {
        mode = GestureMode.NEXT_CH
        binding.dots.setSelectedDot(2)
        // centerText is shared by the next, previous and scale steps, so each sets its own string.
        binding.centerText.setText(R.string.gesture_next_ch)
        binding.centerText.show()

        // Dot slides right to left, from +250 to -250 px, over 800 ms.
        scheduleSwipe(binding.centerDot, 500, TRANSLATION_X, 800, 250f, -250f) {
            Logger.log("onEnd next 1")
            handler.postDelayed({
                Logger.log("onEnd next 2")
                binding.centerText.fadeOut()
                handler.postDelayed({ showPrevChannel() }, 300)
            }, 500)
        }
    }

    private fun showPrevChannel() {
        mode = GestureMode.PREV_CH
        binding.dots.setSelectedDot(3)
        binding.centerText.setText(R.string.gesture_prev_ch)
        binding.centerText.fadeIn()

        // Same slide as the next-channel step but left to right.
        scheduleSwipe(binding.centerDot, 500, TRANSLATION_X, 800, -250f, 250f) {
            Logger.log("onEnd prev 1")
            handler.postDelayed({
                Logger.log("onEnd prev 2")
                binding.centerText.fadeOut()
                handler.postDelayed({ showScale() }, 500)
            }, 500)
        }
    }

    private fun showScale() {
        mode = GestureMode.SCALE
        binding.dots.setSelectedDot(4)
        binding.centerText.setText(R.string.gesture_scale)
        binding.centerText.fadeIn()

        // The channel steps leave translationX at an end of the slide, such as +250 after previous
        // channel, so it is centred before pulsing.
        binding.centerDot.translationX = 0f
        // Timeline from the start of the step: fade in at 500–700 ms, pulses at 800–2400 ms, fade
        // out at 2200–2400 ms.
        val aFadeIn = ObjectAnimator.ofFloat(binding.centerDot, ALPHA, 1f)
        aFadeIn.startDelay = 500
        aFadeIn.duration = 200
        aFadeIn.start()

        // Six keyframes over 2000 ms give five 400 ms segments, ending at 1.2 at 2800 ms from the
        // step start.
        val aScaleX = ObjectAnimator.ofFloat(binding.centerDot, SCALE_X, 1.0f, 1.2f, 0.8f, 1.2f, 0.8f, 1.2f).apply {
            duration = 2000
            startDelay = 800
            start()
        }

        val aScaleY = ObjectAnimator.ofFloat(binding.centerDot, SCALE_Y, 1.0f, 1.2f, 0.8f, 1.2f, 0.8f, 1.2f).apply {
            duration = 2000
            startDelay = 800
            start()
        }

        // This fade ends at 2400 ms, while the pulses would run to 2800 ms; its end listener
        // cancels them and resets scale once the dot is invisible.
        val a = ObjectAnimator.ofFloat(binding.centerDot, ALPHA, 0f).apply {
            duration = 200
            startDelay = 2200
            start()
        }

        a.addListener(object : Animator.AnimatorListener {
            override fun onAnimationEnd(animator: Animator) {
                Logger.log("onEnd scale 1")
                aScaleX.cancel()
                aScaleY.cancel()
                binding.centerDot.scaleX = 1f
                binding.centerDot.scaleY = 1f
                handler.postDelayed({
                    Logger.log("onEnd scale 2")
                    binding.centerText.fadeOut()
                    handler.postDelayed({ showVolume() }, 500)
                }, 500)
            }

            override fun onAnimationCancel(animator: Animator) {}
            override fun onAnimationRepeat(animator: Animator) {}
            override fun onAnimationStart(animator: Animator) {}
        })

        // isStarted is false once an animator has ended, so this drops finished animators and
        // keeps the list from growing each step.
        animators.removeAll { !it.isStarted }
        animators.add(aFadeIn)
        animators.add(aScaleX)
        animators.add(aScaleY)
        animators.add(a)

        // Close becomes usable once the loop first reaches the scale step.
        setButtonEnabled(true, binding.buttonClose)
    }

    /**
     * The delay is a handler post rather than startDelay, so clearing the handler stops a swipe
     * before its animators exist.
     */
    private fun scheduleSwipe(view: View, delay: Long, prop: Property<View, Float>, duration: Long, from: Float, to: Float, onEnd: () -> Unit) {
        handler.postDelayed({
            runSwipeAnim(view, prop, from, to, duration, onEnd)
        }, delay)
    }

    // Fades the dot in, moves it along the property and fades it out at the end of the move
    private fun runSwipeAnim(view: View, prop: Property<View, Float>, from: Float, to: Float, duration: Long, onEnd: () -> Unit) {
        // Fade-in and move start together; the fade-out starts at duration minus 200, so a 1000 ms
        // move fades out from 800 to 1000 ms.
        val aFadeIn = ObjectAnimator.ofFloat(view, ALPHA, 1f).apply {
            this.duration = 200
            start()
        }

        val a = ObjectAnimator.ofFloat(view, prop, from, to).apply {
            this.duration = duration
            start()
        }
        // Only the move's end drives onEnd, which is how each step chains its next swipe or post.
        a.addListener(object : Animator.AnimatorListener {
            override fun onAnimationEnd(animator: Animator) = onEnd()
            override fun onAnimationCancel(animator: Animator) {}
            override fun onAnimationRepeat(animator: Animator) {}
            override fun onAnimationStart(animator: Animator) {}
        })

        val aFadeOut = ObjectAnimator.ofFloat(view, ALPHA, 0f).apply {
            this.duration = 200
            startDelay = duration - 200
            start()
        }

        animators.removeAll { !it.isStarted }
        animators.add(aFadeIn)
        animators.add(a)
        animators.add(aFadeOut)
    }

    /**
     * Same rise-and-fall pattern as brightness on the right dot, but brightness starts straight
     * after the text fade, with no extra 300 ms.
     */
    private fun showVolume() {
        mode = GestureMode.VOL
        binding.dots.setSelectedDot(0)
        binding.rightText.setText(R.string.gesture_vol)
        binding.rightText.fadeIn()

        scheduleSwipe(binding.rightDot, 500, TRANSLATION_Y, 1000, 200f, -200f) {
            Logger.log("onEnd vol 1")
            scheduleSwipe(binding.rightDot, 500, TRANSLATION_Y, 1000, -200f, 200f) {
                Logger.log("onEnd vol 2")
                handler.postDelayed({
                    binding.rightText.fadeOut()
                    showBrightness()
                }, 500)
            }
        }
    }


    /**
     * After delay the loop starts at volume; the caller's listener goes on Close, and Prev and
     * Next are enabled at once.
     */
    override fun scheduleClick(delay: Long, onClose: OnClickListener) {
        handler.postDelayed({ closeAndShowVolume() }, delay)
        binding.buttonClose.setOnClickListener(onClose)

        setButtonEnabled(true, binding.buttonPrev)
        setButtonEnabled(true, binding.buttonNext)
    }

    /**
     * Only enables Close; the animation loop keeps running.
     */
    override fun cancel() {
        setButtonEnabled(true, binding.buttonClose)
    }

    override fun onDetachedFromWindow() {
        // Stops animators and pending posts so no callback touches these views after detach.
        cancelAnimations()
        handler.removeCallbacksAndMessages(null)
        super.onDetachedFromWindow()
    }

}
