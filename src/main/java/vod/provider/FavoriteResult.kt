package vod.provider

/**
 * The answer to VodProvider.addFavorite: status is true when the server took the favourite.
 */
data class FavoriteResult(val status: Boolean)
