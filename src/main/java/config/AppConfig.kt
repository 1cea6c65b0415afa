package config

import ua.lormelor.lormelor.App

/**
 * Facts about this app that code without a Context needs, such as the name the player sends in
 * its user agent.
 */
object AppConfig {

    /**
     * The application label (App.getAppLabel), or "" before the application is created.
     */
    @JvmStatic
    fun appName(): String {
        val app = App.getInstance() ?: return ""
        return App.getAppLabel(app)
    }
}
