/*
 * Subclasses Gson's TypeToken to capture the Video type at runtime.
 */
package vod.provider

import com.google.gson.reflect.TypeToken
import ua.lormelor.common.models.vod.Video

class VideoTypeToken : TypeToken<Video>()
