/*
 * Feeds one Gson-built Video into RecommendationProvider twice, each time with a weight of 15, and
 * reads the VOD recommendations after each put. The two puts are identical, so the differing
 * results show that the provider keeps state between calls within the test.
 */
package vod.provider

import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ua.lormelor.common.models.vod.Video
import ua.lormelor.lormelor.App

/** Storage: the Room database App opens keeps cache rows and recommendation weights. */
@RunWith(RobolectricTestRunner::class)
class RecommendationStoreTest {
    /**
     * Parsed by Gson from JSON, so the fields come straight from these keys; note the year is
     * given as a string.
     */
    private val video = Gson().fromJson(
        """{"id": 7, "title": "A film", "categories": [3], "genres": [1, 2], "countries": [5], "year": "2020"}""",
        Video::class.java,
    )

    @Test
    fun weightsAddUpUntilACategoryIsRecommended() = runBlocking {
        // Only fetches the App that Robolectric created for this test; the value is discarded.
        ApplicationProvider.getApplicationContext<App>()
        RecommendationProvider.putVideo(video, 15)
        // A weight of 15 alone leaves the category at 0.
        assertEquals(0, RecommendationProvider.getVodRecommendations().category)

        RecommendationProvider.putVideo(video, 15)
        // Two puts of 15 now make category 3 recommended, with genres 1 and 2 but no countries,
        // even though the video lists country 5.
        val recommended = RecommendationProvider.getVodRecommendations()
        assertEquals(3, recommended.category)
        assertEquals(listOf(1, 2), recommended.genres)
        assertEquals(emptyList<Int>(), recommended.countries)
    }
}
