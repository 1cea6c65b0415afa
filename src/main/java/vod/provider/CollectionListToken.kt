package vod.provider

import ua.lormelor.common.models.vod.CollectionCollection

/**
 * Concrete subclass that fixes the type argument as List<CollectionCollection>.
 */
class CollectionListToken : p9.a_2<List<CollectionCollection>>()
