/*
 * Supplies Pager with a no-argument function that creates a new CollectionPagingSource carrying
 * the same fixed filters on every call. A fresh instance is needed each time because a
 * PagingSource cannot be reused after it is invalidated.
 */
package app.media

import androidx.paging.PagingSource
import app.pagination.CollectionPagingSource
import ua.lormelor.common.models.vod.Video

internal class PagingSourceFactory(
	private val collectionId: Int,
	private val query: String?,
	private val sortOrder: String?,
	private val genre: String?,
	private val year: String?,
	private val country: String?,
	private val language: String?,
	private val fromYear: Int?,
	private val toYear: Int?
) : Function0<PagingSource<Int, Video>> {
	override fun invoke(): PagingSource<Int, Video> {
		return CollectionPagingSource(collectionId, query, sortOrder, genre, year, country, language, fromYear, toYear)
	}
}
