/*
 * Loads and changes recurring-payment data for a screen. Each public method sets a loading State
 * synchronously, then launches a coroutine in viewModelScope that calls a RegularProvider suspend
 * function and publishes success or error to one of the LiveData fields. Each response carries
 * data, apiError and e. Most methods treat non-null data as success, then fall back to apiError's
 * status and message, then to the exception message with status -1. loadRecurrent chains a card
 * fetch and puts the main card first, while recurrentDelCard and deleteCard follow a delete with a
 * fresh card list in cardsLiveData.
 */
package regular

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.network.OneShot
import app.network.State
import kotlinx.coroutines.launch
import ua.lormelor.common.models.PaymentCard
import ua.lormelor.common.models.regular.AddCardResponse
import ua.lormelor.common.models.regular.Recurrent
import ua.lormelor.common.models.regular.RecurrentGeteway
import vod.provider.RegularProvider

class RegularViewModel : ViewModel() {

	/**
	 * Written by loadRecurrent, and also receives the loading and delete-error states from
	 * recurrentDelCard.
	 */
	val recurrentLiveData by lazy { MutableLiveData<State<Recurrent>>() }
	private val gatewaysLiveData by lazy { MutableLiveData<State<List<RecurrentGeteway>>>() }
	val cardsLiveData by lazy { MutableLiveData<State<OneShot<List<PaymentCard>>>>() }
	val addCardLiveData by lazy { MutableLiveData<State<OneShot<AddCardResponse>>>() }
	/**
	 * OneShot wraps the whole State here, loading included, unlike cardsLiveData and
	 * addCardLiveData, where it wraps only the success payload.
	 */
	val subscribeLiveData by lazy { MutableLiveData<OneShot<State<Unit>>>() }
	val unsubscribeLiveData by lazy { MutableLiveData<State<OneShot<Unit>>>() }

	fun loadRecurrent() {
		recurrentLiveData.value = State.loading(true)
		viewModelScope.launch {
			val recurrentResp = RegularProvider.getRecurretn()
			val recurrent = recurrentResp.data
			val recurrentApiError = recurrentResp.apiError
			val recurrentErrorException = recurrentResp.e

			// Missing data ends the coroutine with an error. apiError takes precedence over the
			// exception, and an exception with a null message or no exception at all both give
			// "Unknown error" with status -1.
			if (recurrent == null)
				if (recurrentApiError != null) {
					recurrentLiveData.postValue(State.error(recurrentApiError.status, recurrentApiError.message))
					return@launch
				} else {
					val message = if (recurrentErrorException != null) recurrentErrorException.message
									?: "Unknown error"
					else
						"Unknown error"

					recurrentLiveData.postValue(State.error(-1, message))
					return@launch
				}

			// A Recurrent without inner data is posted as success with no card fetch, because the
			// gateway comes from that inner data.
			if (recurrent.data == null) {
				recurrentLiveData.postValue(State.success(recurrent))
				return@launch
			}
			val gateway = recurrent.data.gateway

			// A failed card fetch is not reported, and the Recurrent is still posted as success
			// with the cards it already held.
			val cardResp = RegularProvider.getCards(gateway)
			val cards = cardResp.data?.filterNotNull()
			if (cards != null) {
				// The main card goes first, the other cards keep their order
				val cardsWithMain = mutableListOf<PaymentCard>()
				val mainCard = recurrent.data.mainCard

				// For example, cards with masks A, B, C and mainCard B become B, A, C, and with no
				// matching mask the order stays A, B, C. find keeps the first match, but filter
				// drops every card with that mask, so duplicates of the main card shrink to one.
				val mainCardItem = cards.find { it.mask == mainCard }
				val otherCards = cards.filter { it.mask != mainCard }

				if (mainCardItem != null)
					cardsWithMain.add(mainCardItem)
				cardsWithMain.addAll(otherCards)

				// Mutates the fetched Recurrent in place before it is posted.
				recurrent.data.cards = cardsWithMain.toList()
			}
			recurrentLiveData.postValue(State.success(recurrent))
		}
	}

	fun recurrentDelCard(geteway: String, card: PaymentCard) {
		recurrentLiveData.value = State.loading(true)
		viewModelScope.launch {
			val delResp = RegularProvider.deleteCard(geteway, card)
			val delapiError = delResp.apiError
			val delErrorException = delResp.e
			// Any non-null payload counts as a successful delete.
			val isDelSuccess = delResp.data != null

			if (!isDelSuccess) {
				if (delapiError != null) {
					recurrentLiveData.postValue(State.error(delapiError.status, delapiError.message))
					return@launch
				} else {
					val message = if (delErrorException != null) delErrorException.message
									?: "Unknown error"
					else
						"Unknown error"

					recurrentLiveData.postValue(State.error(-1, message))
					return@launch
				}
			}

			// The reloaded list goes to cardsLiveData, while recurrentLiveData only receives
			// loading(false), so the Recurrent's own cards are not refreshed here.
			val cardResp = RegularProvider.getCards(geteway)
			val cards = cardResp.data?.filterNotNull()
			// Assigning value directly works because viewModelScope runs on the main dispatcher.
			recurrentLiveData.value = State.loading(false)
			if (cards != null) {
				cardsLiveData.value = State.success(OneShot(cards))
			} else {
				val cardsApiError = cardResp.apiError
				val cardsErrorException = cardResp.e

				if (cardsApiError != null) {
					cardsLiveData.postValue(State.error(cardsApiError.status, cardsApiError.message))
					return@launch
				} else {
					val message = if (cardsErrorException != null) cardsErrorException.message
									?: "Unknown error"
					else
						"Unknown error"

					cardsLiveData.postValue(State.error(-1, message))
					return@launch
				}
			}
		}
	}

	fun loadCards(geteway: String) {
		cardsLiveData.value = State.loading(true)
		viewModelScope.launch {
			val cardResp = RegularProvider.getCards(geteway)
			val cards = cardResp.data?.filterNotNull()
			val apiError = cardResp.apiError
			// The API error is checked before the data. With neither, an exception is posted as an
			// error with status -1, otherwise loading(false) is posted.
			if (apiError != null) {
				cardsLiveData.postValue(State.error(apiError.status, apiError.message))
			} else if (cards != null) {
				cardsLiveData.postValue(State.success(OneShot(cards)))
			} else if (cardResp.e != null) {
				cardsLiveData.postValue(State.error(-1, cardResp.e?.message ?: "Unknown error"))
			} else
				cardsLiveData.postValue(State.loading(false))
		}
	}

	fun addCard(geteway: String) {
		addCardLiveData.value = State.loading(true)
		viewModelScope.launch {
			val addResp = RegularProvider.addCard(geteway)
			val card = addResp.data
			val apiError = addResp.apiError
			val errorException = addResp.e
			// Data is checked before apiError here, the reverse of the order in loadCards.
			if (card != null) {
				addCardLiveData.postValue(State.success(OneShot(card)))
			} else if (apiError != null) {
				addCardLiveData.postValue(State.error(apiError.status, apiError.message))
			} else {
				val message = errorException?.message ?: "Unknown error"
				addCardLiveData.postValue(State.error(-1, message))
			}
		}
	}

	fun deleteCard(geteway: String, card: PaymentCard) {
		cardsLiveData.value = State.loading(true)
		viewModelScope.launch {
			val deleteSuccess = RegularProvider.deleteCard(geteway, card)
			val apiError = deleteSuccess.apiError
			val errorException = deleteSuccess.e

			// loadCards launches its own coroutine, which sets loading(true) again and then posts
			// the new list or an error.
			if (deleteSuccess.data != null) {
				loadCards(geteway)
			} else if (apiError != null) {
				cardsLiveData.postValue(State.error(apiError.status, apiError.message))
			} else {
				val message = errorException?.message ?: "Unknown error"
				// This path posts status 0, where the other methods use -1.
				cardsLiveData.postValue(State.error(0, message))
			}
		}
	}

	fun subscribe(geteway: RecurrentGeteway, card: PaymentCard, price: Int) {
		// The loading state is wrapped in OneShot too, so observers consume it the same way as the
		// result.
		subscribeLiveData.value = OneShot(State.loading(true))
		viewModelScope.launch {
			val responce = RegularProvider.subscribe(geteway, card, price)
			val isSuccess = responce.data != null
			val apiError = responce.apiError
			val errorException = responce.e

			if (isSuccess) {
				subscribeLiveData.postValue(OneShot(State.success(Unit)))
			} else if (apiError != null) {
				subscribeLiveData.postValue(OneShot(State.error(apiError.status, apiError.message)))
			} else {
				val message = errorException?.message ?: "Unknown error"
				subscribeLiveData.postValue(OneShot(State.error(-1, message)))
			}
		}
	}

	fun unsubscribe() {
		unsubscribeLiveData.value = State.loading(true)
		viewModelScope.launch {
			val responce = RegularProvider.unsubscribe()
			val isSuccess = responce.data != null
			val apiError = responce.apiError
			val errorException = responce.e

			if (isSuccess) {
				// OneShot sits inside State here, the reverse of the nesting in subscribeLiveData.
				unsubscribeLiveData.postValue(State.success(OneShot(Unit)))
			} else if (apiError != null) {
				unsubscribeLiveData.postValue(State.error(apiError.status, apiError.message))
			} else {
				val message = errorException?.message ?: "Unknown error"
				unsubscribeLiveData.postValue(State.error(-1, message))
			}
		}
	}
}
