/*
 * Gives Gson the full List<Video> type, which erasure would otherwise lose.
 */
package vod.provider

import com.google.gson.reflect.TypeToken
import ua.lormelor.common.models.vod.Video

class CategoryVideosToken : TypeToken<List<Video>>()
