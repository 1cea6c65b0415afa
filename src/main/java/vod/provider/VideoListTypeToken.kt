package vod.provider

import com.google.gson.reflect.TypeToken
import ua.lormelor.common.models.vod.Video

/**
 * The subclass keeps List<Video> at runtime so Gson can parse a typed list.
 * Subclassing keeps List<Video>, element type included, in the generic superclass signature.
 */
class VideoListTypeToken : TypeToken<List<Video>>() {
}
