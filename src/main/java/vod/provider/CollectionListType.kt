/*
 * Gson type token for deserializing a list of VOD collections.
 */
package vod.provider

import com.google.gson.reflect.TypeToken
import ua.lormelor.common.models.vod.Collection

class CollectionListType : TypeToken<List<Collection>>()
