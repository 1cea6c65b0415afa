/*
 * Sends a dislike with the given action for video id.
 */
package vod.provider

import api.ApiClient

suspend fun putDislike(id: Long, action: String) {
    ApiClient.getVodApi().putDislike(id, action)
}
