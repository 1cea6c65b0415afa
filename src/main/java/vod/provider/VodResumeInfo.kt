package vod.provider

import ua.lormelor.common.models.vod.Episode

/**
 * Where to continue a title (VodProvider.getVodResumeInfo): left is the episode to continue from,
 * null when there is none (a film, or a series not started).
 */
data class VodResumeInfo(val left: Episode?)
