/*
 * Gson type token for deserializing a VOD search result.
 */
package vod.provider

import com.google.gson.reflect.TypeToken
import ua.lormelor.common.models.vod.VodSearch

class VodSearchType : TypeToken<VodSearch>()
