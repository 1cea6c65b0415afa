package vod.provider

import ua.lormelor.common.models.vod.Video

/**
 * Subclassing keeps List<Video>, element type included, in the generic superclass signature.
 */
class VideoListTypeToken : p9.a_2<List<Video>>()
