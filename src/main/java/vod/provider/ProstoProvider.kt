/*
 * Keeps an in-memory list of notifications readable by index. Loads a notification through the
 * Prosto API as a Flow of States on the IO dispatcher. Sends support requests built from error
 * details through Util.makeRequest.
 */
package vod.provider

import api.ApiClient
import app.network.ResponseResult
import app.network.State
import app.network.Util
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import ua.lormelor.common.models.SupportRequest
import ua.lormelor.common.models.SupportRequestContext
import ua.lormelor.common.models.prosto.ProstoNotification

object ProstoProvider {
    /**
     * getNotifications returns this same mutable list, so callers see later adds and clears.
     */
    private val notifications = ArrayList<ProstoNotification>()

    @JvmStatic
    fun getNotifications(): List<ProstoNotification> = notifications

    fun clearNotifications() {
        notifications.clear()
    }

    fun getNotification(index: Int): ProstoNotification? {
        return notifications.getOrNull(index)
    }

    /**
     * If the list already has an entry at position id, that entry is emitted once with no loading
     * state. Otherwise the flow emits loading, then either success or error.
     */
    fun loadNotification(id: Int): Flow<State<ProstoNotification>> = flow {
        val notification = notifications.getOrNull(id)
        if (notification != null) {
            emit(State.success(notification))
            return@flow
        }

        emit(State.loading(true))
        val response = ApiClient.getProstoApi().getNotification()
        if (response.isSuccessful && response.body() != null) {
            // A successful response whose data is null emits an error after loading.
            response.body()?.data?.let {
                // The notification is appended at the end, so its index equals the list size
                // before the add.
                notifications.add(it)
                emit(State.success(it))
            } ?: emit(State.error(response.code(), response.message()))
        } else {
            emit(State.error(response.code(), response.message()))
        }
    }.flowOn(Dispatchers.IO)

    /**
     * The code is appended in parentheses only when it is positive. For example, errorMessage
     * "Failed" with code 500 gives "Failed (500)", and with code 0 gives "Failed".
     */
    suspend fun postSupport(text: String, errorMessage: String, code: Int, route: String, module: String, contacts: String): ResponseResult<Unit?> = Util.makeRequest { ApiClient.getProstoApi().postSupport(SupportRequest(
        "Помилка у додатку ExampleApp",
        text,
        SupportRequestContext("Module $module; Route $route", errorMessage + if (code > 0) " ($code)" else ""),
        contacts
    )) }

}
