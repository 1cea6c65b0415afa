/*
 * Wraps the recurring-payment API calls (fetching the recurrent offer, listing, adding and
 * deleting cards, subscribing and unsubscribing) in suspend functions that run each request on the
 * IO dispatcher. Most calls go through Util.makeRequest and repack its result into an ApiResult
 * with data, apiError and exception slots. getRecurretn stores the fetched Recurrent in a shared
 * field that getContractUrl later reads, so the contract link depends on a prior fetch.
 */
package vod.provider

import api.ApiClient
import api.ApiErrors
import app.network.ResponseResult as ApiResult
import app.network.Util
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ua.lormelor.common.models.PaymentCard
import ua.lormelor.common.models.regular.AddCardResponse
import ua.lormelor.common.models.regular.Recurrent
import ua.lormelor.common.models.regular.RecurrentGeteway
import ua.lormelor.common.models.regular.RegularSubscription

object RegularProvider {
    /**
     * Written only by getRecurretn and read only by getContractUrl; it stays null until the first
     * fetch.
     */
    private var cachedRecurrent: Recurrent? = null

    suspend fun getRecurretn(): ApiResult<Recurrent?> {
        val result = withContext(Dispatchers.IO) {
            Util.makeRequest { ApiClient.getProstoApi().getRecurrent() }
        }
        // Overwritten on every call, failed ones included, with whatever data the result carries.
        cachedRecurrent = result.data
        return result
    }

    suspend fun getCards(orderToken: String): ApiResult<List<PaymentCard?>> {
        val result = withContext(Dispatchers.IO) {
            Util.makeRequest { ApiClient.getProstoApi().getGetewayCards(orderToken) }
        }
        // The response body wraps the card list in its own data field, which is unwrapped here; on
        // failure the error and exception are passed through as they came.
        return if (result.data != null) {
            ApiResult(result.data.data, null, null)
        } else {
            ApiResult(null, result.apiError, result.e)
        }
    }

    suspend fun addCard(orderToken: String): ApiResult<AddCardResponse> {
        val result = withContext(Dispatchers.IO) {
            Util.makeRequest { ApiClient.getProstoApi().postCard(orderToken) }
        }
        return if (result.data != null) {
            ApiResult(result.data.data, null, null)
        } else {
            ApiResult(null, result.apiError, result.e)
        }
    }

    suspend fun deleteCard(orderToken: String, card: PaymentCard): ApiResult<Unit> {
        val result = withContext(Dispatchers.IO) {
            Util.makeRequest { ApiClient.getProstoApi().delCard(orderToken, card.id) }
        }
        // The body's contents are discarded: any non-null data counts as success and becomes Unit.
        return if (result.data != null) {
            ApiResult(Unit, null, null)
        } else {
            ApiResult(null, result.apiError, result.e)
        }
    }

    suspend fun subscribe(
        recurrent: RecurrentGeteway,
        card: PaymentCard,
        option: Int
    ): ApiResult<Unit> {
        val result = withContext(Dispatchers.IO) {
            Util.makeRequest {
                ApiClient.getProstoApi().subscribe(
                    RegularSubscription(
                        recurrent.id,
                        card.mask,
                        option
                    )
                )
            }
        }
        return if (result.data != null) {
            ApiResult(Unit, null, null)
        } else {
            ApiResult(null, result.apiError, result.e)
        }
    }

    /**
     * Prefers the first html contract and falls back to the first pdf one. It returns null when
     * nothing is cached or neither type is present.
     */
    fun getContractUrl(): String? {
        val html =
            cachedRecurrent?.contract?.firstOrNull { it.type == "html" }
        if (html != null) {
            return html.url
        }
        return cachedRecurrent?.contract?.firstOrNull { it.type == "pdf" }
            ?.url
    }

    suspend fun unsubscribe(): ApiResult<Unit> {
        return withContext(Dispatchers.IO) {
            // Exceptions are caught here rather than by Util.makeRequest and returned in the
            // exception slot.
            try {
                val r = ApiClient.getProstoApi().unsubscribe()
                // Only 204 counts as success. Any other status, 200 included, is turned into an
                // error through ApiErrors.parseError.
                when (r.code()) {
                    204 -> {
                        ApiResult(Unit, null, null)
                    }

                    else -> {
                        ApiResult(null, ApiErrors.parseError(r), null)
                    }
                }
            } catch (e: Exception) {
                ApiResult(null, null, e)
            }
        }
    }

}
