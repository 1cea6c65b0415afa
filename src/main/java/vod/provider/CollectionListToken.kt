/*
 * Lets Gson see the List<CollectionCollection> element type that erasure would hide.
 */
package vod.provider

import com.google.gson.reflect.TypeToken
import ua.lormelor.common.models.vod.CollectionCollection

class CollectionListToken : TypeToken<List<CollectionCollection>>()
