package ua.lormelor.lormelor.activities

import android.content.Context
import android.os.Bundle
import app.media.LocaleHelper
import com.utg.prostotv.mobile.R
import vod.player.VideoDetailFragment

/**
 * Hosts the video detail page and its player. The intent carries video_id, video_title, type
 * ("vod" or "catchup") and opened_from, which VideoDetailFragment reads.
 */
class VideoActivity : BaseVideoActivity() {

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.applyLanguage(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video)
        // After recreation the fragment manager restores the page itself.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_placeholder, VideoDetailFragment())
                .commit()
        }
    }
}
