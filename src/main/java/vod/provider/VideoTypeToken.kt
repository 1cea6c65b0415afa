package vod.provider

import ua.lormelor.common.models.vod.Video

/**
 * Subclassing fixes the type argument Video in this class's generic superclass signature.
 */
class VideoTypeToken : p9.a_2<Video>()
