package vod.provider

import ua.lormelor.common.models.vod.Video

/**
 * Concrete subclass that fixes the type argument as List<Video>.
 */
class CollectionVideosToken : p9.a_2<List<Video>>()
