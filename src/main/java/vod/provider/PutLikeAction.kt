/*
 * Sends a like with the given action for video id.
 */
package vod.provider

import api.ApiClient

suspend fun putLike(id: Long, action: String) {
    ApiClient.getVodApi().putLike(id, action)
}
