/*
 * Launches the support request in viewModelScope, so it is cancelled when the ViewModel is
 * cleared, and posts the result wrapped in OneShot to observers of feedbackResult.
 */
package regular

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.network.OneShot
import app.network.ResponseResult
import kotlinx.coroutines.launch
import vod.provider.ProstoProvider

/**
 * Sends a message to support (ProstoProvider.postSupport, POST support) and posts the reply once.
 */
class SupportViewModel : ViewModel() {

	val feedbackResult by lazy { MutableLiveData<OneShot<ResponseResult<Unit?>>>() }

	fun submit(text: String, message: String, count: Int, route: String, module: String, contact: String) {
		viewModelScope.launch {
			val result = ProstoProvider.postSupport(text, message, count, route, module, contact)
			// postValue keeps only the latest value if several arrive before the main thread reads
			// it.
			feedbackResult.postValue(OneShot(result))
		}
	}
}
