package vod.provider

import com.google.gson.reflect.TypeToken
import ua.lormelor.common.models.vod.Video

/**
 * loadVideo uses this token to parse the cached video JSON.
 */
class VideoType : TypeToken<Video>()
