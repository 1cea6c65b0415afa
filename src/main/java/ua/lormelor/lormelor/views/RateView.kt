/*
 * Five-star rating picker that loops an attract animation until a star is tapped.
 * playStarsAnimation fills the stars one by one, then every star pulses, fades out and back in
 * empty, and the end of the fade starts the fill again. A tap stops the loop through a shared
 * flag, fills stars up to the tapped one and reports the rating 300 ms later.
 */
package ua.lormelor.lormelor.views

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.utg.prostotv.mobile.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class RateView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Posts the delayed rating report; cleared on detach so no rating is delivered after the view
     * leaves the window.
     */
    private val handler = Handler()
    private var listener: RatingListener? = null
    private val scaleAnimation: ScaleAnimation
    private val fadeAnimation: AlphaAnimation
    private var job = Job()
    /**
     * Animation end callbacks check this so a cancelled pulse or fade does not start the next step
     * of the loop.
     */
    private var animationsCancelled = false

    // The stars of rate_view, found by id.
    private val star_1: ImageView get() = findViewById(R.id.star_1)
    private val star_2: ImageView get() = findViewById(R.id.star_2)
    private val star_3: ImageView get() = findViewById(R.id.star_3)
    private val star_4: ImageView get() = findViewById(R.id.star_4)
    private val star_5: ImageView get() = findViewById(R.id.star_5)

    init {
        LayoutInflater.from(context).inflate(R.layout.rate_view, this, true)
        // Grows to 120% around a pivot 50 px from each star's top-left corner; REVERSE with
        // repeatCount 3 gives grow, shrink, grow, shrink, 1200 ms in total.
        scaleAnimation = ScaleAnimation(1f, 1.2f, 1f, 1.2f, 50f, 50f).apply {
            repeatMode = Animation.REVERSE
            repeatCount = 3
            duration = 300
        }
        scaleAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) = Unit
            override fun onAnimationRepeat(animation: Animation) = Unit
            override fun onAnimationEnd(animation: Animation) {
                if (!animationsCancelled) startFadeAnimation()
            }
        })
        // Fades out and back in over 600 ms; the repeat callback fires at full transparency, where
        // the stars are cleared so they come back empty.
        fadeAnimation = AlphaAnimation(1f, 0f).apply {
            repeatMode = Animation.REVERSE
            repeatCount = 1
            duration = 300
        }
        fadeAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) = Unit
            override fun onAnimationRepeat(animation: Animation?) = updateStars(0)
            override fun onAnimationEnd(animation: Animation) {
                if (!animationsCancelled) playStarsAnimation()
            }
        })

        star_1.setOnClickListener { selectRating(1) }
        star_2.setOnClickListener { selectRating(2) }
        star_3.setOnClickListener { selectRating(3) }
        star_4.setOnClickListener { selectRating(4) }
        star_5.setOnClickListener { selectRating(5) }
    }

    private fun cancelAnimations() {
        animationsCancelled = true
        job.cancel()
        scaleAnimation.cancel()
        fadeAnimation.cancel()
    }

    private fun selectRating(rating: Int) {
        // Stop the loop first, otherwise a pending fill step or fade repeat could overwrite the
        // chosen stars.
        cancelAnimations()
        
        updateStars(rating)
        
        handler.postDelayed({
            listener?.onRatingSelected(rating)
        }, 300)
    }

    private fun updateStars(rating: Int) {
        // Each star is lit when the rating reaches its position: rating 3 lights stars 1 to 3 and
        // leaves 4 and 5 as borders; 0 clears all of them.
        star_1.setImageResource(starDrawable(rating >= 1))
        star_2.setImageResource(starDrawable(rating >= 2))
        star_3.setImageResource(starDrawable(rating >= 3))
        star_4.setImageResource(starDrawable(rating >= 4))
        star_5.setImageResource(starDrawable(rating >= 5))
    }

    private fun startScaleAnimation() {
        star_1.startAnimation(scaleAnimation)
        star_2.startAnimation(scaleAnimation)
        star_3.startAnimation(scaleAnimation)
        star_4.startAnimation(scaleAnimation)
        star_5.startAnimation(scaleAnimation)
    }

    private fun startFadeAnimation() {
        star_1.startAnimation(fadeAnimation)
        star_2.startAnimation(fadeAnimation)
        star_3.startAnimation(fadeAnimation)
        star_4.startAnimation(fadeAnimation)
        star_5.startAnimation(fadeAnimation)
    }

    fun playStarsAnimation() {
        // Clearing the flag lets the end callbacks chain again after an earlier cancel; the old
        // job is cancelled so only one fill loop runs.
        animationsCancelled = false
        job.cancel()
        job = Job()
        CoroutineScope(Dispatchers.Main + job).launch {
            // After 500 ms, one more star lights every 300 ms, so all five are lit at 2 s and the
            // pulse begins.
            delay(500)
            for (i in 1..5) {
                delay(300)
                updateStars(i)
                if (i == 5) {
                    startScaleAnimation()
                }
            }
        }
    }

    override fun onDetachedFromWindow() {
        job.cancel()
        handler.removeCallbacksAndMessages(null)
        cancelAnimations()
        super.onDetachedFromWindow()
    }

    fun setListener(listener: RatingListener) {
        this.listener = listener
    }

    private fun starDrawable(on: Boolean): Int {
        return when (on) {
            true -> R.drawable.ic_star
            false -> R.drawable.ic_star_border
        }
    }

    interface RatingListener {
        fun onRatingSelected(rating: Int)
    }
}
