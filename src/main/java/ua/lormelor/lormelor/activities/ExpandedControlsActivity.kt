/*
 * Extends the Cast expanded controller screen, adding the items of menu_video and wiring the media
 * route button into it.
 */
package ua.lormelor.lormelor.activities

import android.view.Menu
import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity
import com.utg.prostotv.mobile.R

/**
 * An expanded Cast controller.
 */
class ExpandedControlsActivity : ExpandedControllerActivity() {
    /**
     * Returns true whatever the superclass returned, so the menu is always shown.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.menu_video, menu)
        CastButtonFactory.setUpMediaRouteButton(this, menu, R.id.media_route_menu_item)
        return true
    }
}
