package vod.provider

import com.google.gson.reflect.TypeToken
import ua.lormelor.common.models.vod.Video

/**
 * The subclass keeps List<Video> at runtime so Gson can parse a typed list.
 */
class VideoListTypeToken : TypeToken<List<Video>>() {
}
