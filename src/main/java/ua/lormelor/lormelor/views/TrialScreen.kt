/*
 * Shows a trial offer screen whose content is inflated from either a portrait or a landscape
 * layout, picked from the current orientation, and forwards taps on its four buttons to a
 * Callback2. The constructor builds the layout once. onConfigurationChanged throws it away and
 * inflates it again, so only the view for the current orientation is kept in portView or landView.
 * Button listeners read callback at tap time, so setCallback may come before or after a rebuild.
 * setUi and showSevenDayUsed change views inside the current layout, and a later rebuild does not
 * carry those changes over.
 */
package ua.lormelor.lormelor.views

import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.utg.prostotv.mobile.R
import ua.lormelor.common.models.UserInterface

class TrialScreen(context: Context, attrs: AttributeSet): ConstraintLayout(context, attrs) {

    /**
     * Read anew on each access; any orientation other than portrait, including an undefined one,
     * takes the landscape branch.
     */
    private val isPortrait
        get() = context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT


    private var callback: Callback2? = null
    private var portView: View? = null
    private var landView: View? = null

    init {
        rebuildLayout()
        // Setting a click listener also makes the root clickable, so taps on empty areas stop here
        // instead of reaching views beneath.
        setOnClickListener(this::onScreenClick)
    }

    private fun onScreenClick(view: View){
    }

    /**
     * Clears the children first so a rebuild never stacks two layouts; the layout is inflated with
     * this as parent only to get fitting layout params, then added by hand.
     */
    private fun rebuildLayout() {
        removeAllViews()
        if (isPortrait) {
            portView = LayoutInflater.from(context).inflate(R.layout.trial_screen_port, this, false)
            portView!!.findViewById<TextView>(R.id.btn_seven).setOnClickListener {
                callback?.onSevenClick()
            }
            portView!!.findViewById<TextView>(R.id.btn_thirty).setOnClickListener {
                callback?.onThirtyClick()
            }
            portView!!.findViewById<TextView>(R.id.btn_promo).setOnClickListener {
                callback?.onPromoClick()
            }
            portView!!.findViewById<TextView>(R.id.btn_skip).setOnClickListener {
                callback?.onSkipClick()
            }
            addView(portView)
            // Only the view for the orientation in use stays non-null, so the null-safe lookups in
            // showSevenDayUsed reach just that one.
            landView = null
        } else {
            landView = LayoutInflater.from(context).inflate(R.layout.trial_screen_land, this, false)
            landView!!.findViewById<TextView>(R.id.btn_seven).setOnClickListener {
                callback?.onSevenClick()
            }
            landView!!.findViewById<TextView>(R.id.btn_thirty).setOnClickListener {
                callback?.onThirtyClick()
            }
            landView!!.findViewById<TextView>(R.id.btn_promo).setOnClickListener {
                callback?.onPromoClick()
            }
            landView!!.findViewById<TextView>(R.id.btn_skip).setOnClickListener {
                callback?.onSkipClick()
            }
            addView(landView)
            portView = null
        }
    }

    private fun onUsedPortClick(view: View) {
    }

    private fun onUsedLandClick(view: View) {

    }

    /**
     * Reveals the seven_day_used overlay in whichever layout is current and makes the screen
     * visible. The click listener set last replaces the first, so onUsedLandClick is the one left
     * in place.
     */
    fun showSevenDayUsed() {
        portView?.findViewById<FrameLayout>(R.id.seven_day_used)?.visibility = View.VISIBLE
        visibility = View.VISIBLE
        setOnClickListener(this::onUsedPortClick)
        landView?.findViewById<FrameLayout>(R.id.seven_day_used)?.visibility = View.VISIBLE
        visibility = View.VISIBLE
        setOnClickListener(this::onUsedLandClick)
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        rebuildLayout()
    }

    fun setCallback(callback: Callback2) {
        this.callback = callback
    }

    /**
     * A null ui leaves everything as it was. With a pattern, the view stays as it is until Glide
     * delivers the bitmap; without one, the pattern view is hidden.
     */
    fun setUi(ui: UserInterface?) {
        if (ui == null) {
            return
        }

        val pattern = findViewById<View>(R.id.splash_pattern)

        if (ui.getSplashPattern() != null) {
            // The pattern bitmap is tiled over the whole background
            Glide.with(this)
                .asBitmap()
                .load(ui.getSplashPattern())
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        val bitmapDrawable = BitmapDrawable(resources, resource)
                        bitmapDrawable.setTileModeX(Shader.TileMode.REPEAT)
                        bitmapDrawable.setTileModeY(Shader.TileMode.REPEAT)
                        pattern.background = bitmapDrawable;
                        pattern.visibility = View.VISIBLE
                    }
                });
        } else {
            pattern.visibility = View.GONE
        }
    }


    /**
     * Receives the taps on the four buttons, one method per button id.
     */
    interface Callback2 {
        fun onSevenClick()
        fun onThirtyClick()
        fun onPromoClick()
        fun onSkipClick()
    }
}
