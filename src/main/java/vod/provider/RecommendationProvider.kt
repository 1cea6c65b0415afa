/*
 * Keeps running weights per key for channel categories and for VOD categories, genres, countries
 * and years in a RecommendationDao, and turns them back into recommendations. setStore has to be
 * called first: while the store is null, every write returns early and every read returns an empty
 * result. putVideo and putChannelCategory each read the stored weight, add the new weight and
 * insert the sum, so repeated calls add up. getVodRecommendations and getChannelCats apply
 * thresholds to those sums, and selectYears widens years into fixed periods. clearAll and
 * putChannelCat start the suspend versions on a new scope and return without waiting.
 */
package vod.provider

import ua.lormelor.common.cache.ChannelCategoryWeight
import ua.lormelor.common.cache.RecommendationDao
import ua.lormelor.common.cache.VodRecommendation
import java.util.Calendar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.logAny
import ua.lormelor.common.models.ChannelCategory
import ua.lormelor.common.models.vod.Video

object RecommendationProvider {
    /**
     * Shared by every method; a null value turns writes into no-ops and reads into empty results.
     */
    private var store: RecommendationDao? = null

    data class VodRecommendations(
        val category: Int,
        val genres: List<Int>,
        val countries: List<Int>,
        val years: List<Int>,
    ) {
        fun hasGenres(): Boolean = genres.isNotEmpty()
    }

    @JvmStatic
    fun clearAll() {
        // Runs in the background, so the caller cannot tell when the clearing has finished.
        CoroutineScope(Dispatchers.IO).launch { clear() }
    }

    @JvmStatic
    fun putChannelCat(
        category: ChannelCategory?,
        weight: Long,
    ) {
        // Runs in the background like clearAll, but on the Default dispatcher.
        CoroutineScope(Dispatchers.Default).launch { putChannelCategory(category, weight) }
    }

    suspend fun putVideo(
        video: Video?,
        weight: Int,
        recommendations: VodRecommendations? = null,
    ) {
        if (video == null) return

        logAny("putVideo ${video.title}, weight $weight")
        val s = store ?: return

        // A positive override category replaces the video's own categories. For example, an
        // override of 5 adds weight only to key 5, while 0 or no override adds it to each of
        // video.categories.
        for (id in if ((recommendations?.category ?: 0) > 0) {
            listOf(recommendations!!.category)
        } else {
            video.categories
        }) {
            val r = s.getVodRecommendation("category", id)
            // A missing row counts as 0, so two calls with weight 3 store 3 and then 6.
            val w = (r?.filterWeight ?: 0L) + weight
            s.insertVodRecommendation(VodRecommendation("category", id, w))
        }

        // A non-empty override list replaces the video's own genres; countries and years below
        // follow the same rule.
        for (id in if (recommendations?.genres.isNullOrEmpty()) video.genres else recommendations!!.genres) {
            val r = s.getVodRecommendation("genre", id)
            val w = (r?.filterWeight ?: 0L) + weight
            s.insertVodRecommendation(VodRecommendation("genre", id, w))
        }

        for (id in if (recommendations?.countries.isNullOrEmpty()) video.countries else recommendations!!.countries) {
            val r = s.getVodRecommendation("country", id)
            val w = (r?.filterWeight ?: 0L) + weight
            s.insertVodRecommendation(VodRecommendation("country", id, w))
        }

        // Without year overrides, the video's year is the only year key.
        for (id in if (recommendations?.years.isNullOrEmpty()) listOf(video.year.toInt()) else recommendations!!.years) {
            val r = s.getVodRecommendation("year", id)
            val w = (r?.filterWeight ?: 0L) + weight
            s.insertVodRecommendation(VodRecommendation("year", id, w))
        }
    }

    @JvmStatic
    fun setStore(s: RecommendationDao?) {
        store = s
    }

    suspend fun clear() {
        store?.clearChannelRecommendations()
        store?.clearVodRecommendations()
    }

    suspend fun getChannelCats(): List<ChannelCategory> {
        val s = store ?: return emptyList()
        val categoryWeights =
            s.getChannelRecommendations().filter { it.categoryWeight > 10 }
        if (categoryWeights.isEmpty()) return emptyList()
        // Ids that ChannelManager cannot resolve are dropped.
        val result = categoryWeights.map { ChannelManager.getCategoryById(it.categoryId) }.filterNotNull()
        logAny("getChannelCats: ${result.map { it.name }}")
        return result
    }

    suspend fun getVodRecommendations(): VodRecommendations {
        val s = store ?: return VodRecommendations(0, emptyList(), emptyList(), emptyList())

        // With several rows, a category qualifies when its weight is at least twice the highest
        // weight among rows with a different weight. For example, weights 40, 15 and 10 make 40
        // qualify because 40 >= 30. A single row qualifies only above 20, and 0 means no category.
        val category =
            s.getVodRecommendations("category").let { cats ->
                if (cats.count() > 1) {
                    val elements = mutableListOf<VodRecommendation>()
                    cats.forEach { c ->
                        val cats1 = cats.filter { it.filterWeight != c.filterWeight }
                        // If every row has this row's weight, there is nothing to compare against
                        // and the row is skipped.
                        val max1 = cats1.maxOfOrNull { it.filterWeight } ?: return@forEach
                        if (c.filterWeight >= max1 * 2) {
                            elements.add(c)
                        }
                    }
                    // The first qualifying row in the order the DAO returns wins.
                    elements.map { it.filterKey }.firstOrNull() ?: 0
                } else if (cats.count() == 1 && cats[0].filterWeight > 20) {
                    cats[0].filterKey
                } else {
                    0
                }
            }

        val genres = s.getVodRecommendations("genre").map { it.filterKey }
        val countries =
            s.getVodRecommendations("country").map { it.filterKey }.let { if (it.count() < 3) emptyList() else it }
        val years = s.getVodRecommendations("year").map { it.filterKey }

        val res = VodRecommendations(category, genres, countries, years)
        logAny("getVodRecommendations: $res")

        return res
    }

    // Expands each given year to all known years of the same period
    fun selectYears(
        yearsForCat: List<Int>,
        years: List<Int>,
    ): List<Int> {
        // An empty yearsForCat is replaced by every year from 1960 up to the current year.
        val yForCat = mutableListOf<Int>()
        if (yearsForCat.isNotEmpty()) {
            yForCat.addAll(yearsForCat)
        } else {
            val year = Calendar.getInstance().get(Calendar.YEAR)
            for (index in 1960..year) {
                yForCat.add(index)
            }
        }

        // Each bucket keeps only the years already in yForCat.
        val y2020 = yForCat.filter { it >= 2020 }
        val y2016_2019 = yForCat.filter { it in 2016..2019 }
        val y2010_2015 = yForCat.filter { it in 2010..2015 }
        val y2000_2009 = yForCat.filter { it in 2000..2009 }
        val y1990_1999 = yForCat.filter { it in 1990..1999 }
        val y1980_1989 = yForCat.filter { it in 1980..1989 }
        val y1970_1979 = yForCat.filter { it in 1970..1979 }
        val y1969 = yForCat.filter { it <= 1969 }

        val res = mutableListOf<Int>()
        // A requested year adds its whole bucket only when it is itself in yForCat. For example,
        // yForCat [2011, 2014, 2018] with years [2014] gives [2014, 2011].
        for (index in years) {
            if (y2020.contains(index)) {
                res.addAll(y2020)
            } else if (y2016_2019.contains(index)) {
                res.addAll(y2016_2019)
            } else if (y2010_2015.contains(index)) {
                res.addAll(y2010_2015)
            } else if (y2000_2009.contains(index)) {
                res.addAll(y2000_2009)
            } else if (y1990_1999.contains(index)) {
                res.addAll(y1990_1999)
            } else if (y1980_1989.contains(index)) {
                res.addAll(y1980_1989)
            } else if (y1970_1979.contains(index)) {
                res.addAll(y1970_1979)
            } else if (y1969.contains(index)) {
                res.addAll(y1969)
            }
        }

        // Overlapping years are removed and the rest are sorted newest first.
        return res.distinct().sortedDescending()
    }

    suspend fun putChannelCategory(
        category: ChannelCategory?,
        weight: Long,
    ) {
        if (category == null) return

        val s = store ?: return
        val ca = s.getChannelRecommendation(category.id)
        // Adds to the existing weight, or starts a new row with the given weight.
        val cr = if (ca != null) ChannelCategoryWeight(ca.categoryId, ca.categoryWeight + weight) else ChannelCategoryWeight(category.id, weight)

        logAny("putChannelCategory $cr")

        s.insertChannelRecommendation(cr)
    }
}
