/*
 * Shows the user's devices in a full-screen dialog, where each device can be expanded to show its
 * last activity or removed through the server API. onViewCreated wires the adapter callbacks and
 * starts loadDevices. Both network paths show a loading overlay, turn a Retrofit callback into a
 * suspended State on the IO dispatcher, then switch to Main to hide the overlay and act on the
 * result. The devices list and selectedDevices are the shared state, and each change to them ends
 * in updateAdapter, which rebuilds the displayed rows.
 */
package ua.lormelor.lormelor.fragments

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import api.ApiClient
import api.ApiErrors
import info.AppInfo
import app.ui.binding.DevicesBinding
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.utg.prostotv.mobile.R
import app.notification.dialog.DeleteDevicesDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import app.media.fadeIn
import app.media.fadeOut
import app.media.isFragmentAlive
import app.media.isVisible
import app.network.State
import vod.provider.UserSession
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import ua.lormelor.common.models.APIError
import ua.lormelor.common.models.Device
import ua.lormelor.common.models.DeviceResponse

class DevicesFragment : DialogFragment() {

    /**
     * Throws IllegalStateException when read while _binding is null, that is, before onCreateView
     * or after onDestroyView.
     */
    private val binding
        get() = checkNotNull(_binding)
    private var _binding: DevicesBinding? = null

    private var adapter: DeleteDevicesDialog.DeviceAdapter? = null

    /**
     * A successful load replaces this list as a whole, while a successful delete removes one entry
     * in place.
     */
    private var devices: MutableList<Device> = mutableListOf()
    /**
     * Devices whose detail row is expanded, matched by equality. The toggle in onDeviceExpand
     * keeps each device here at most once.
     */
    private val selectedDevices: MutableList<Device> = mutableListOf()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = DevicesBinding.inflate(inflater)

        val toolbar = binding.toolbar
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        toolbar.setNavigationOnClickListener { dismiss() }

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view reference so the binding getter fails instead of touching a destroyed
        // view.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A removal tap passes prompt = true so the current-device check in deleteDevice runs. An
        // expand tap only toggles the detail row.
        adapter = DeleteDevicesDialog.DeviceAdapter(
            onDisable = { device -> deleteDevice(device, true) },
            onExpand = { device -> onDeviceExpand(device) }
        )
        binding.deviceList.adapter = adapter

        loadDevices()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for statusBarColor to take effect.
        dialog.window!!.apply {
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            statusBarColor = ContextCompat.getColor(requireContext(), R.color.colorPrimaryDark)
        }
        return dialog
    }

    override fun getTheme(): Int {
        return R.style.MyDialogTheme
    }

    private fun onDeviceExpand(device: Device) {
        // Toggles membership, so a second tap on the same device collapses its detail row again.
        if (selectedDevices.contains(device)) {
            selectedDevices.remove(device)
        } else {
            selectedDevices.add(device)
        }
        updateAdapter()
    }

    /**
     * Focus starts on Cancel, so a stray confirm key does not remove the device. Yes calls
     * deleteDevice again with prompt = false, which skips this dialog.
     */
    private fun confirmDelete(device: Device) {
        MaterialDialog.Builder(requireContext())
            .content(R.string.delete_current_device)
            .positiveText(R.string.button_yes)
            .negativeText(R.string.button_cancel)
            .onPositive { _, _ -> deleteDevice(device, false) }
            .show()
            .getActionButton(DialogAction.NEGATIVE)
            .requestFocus()
    }

    private fun deleteDevice(device: Device, prompt: Boolean) {
        // The visible overlay is the only busy flag, so taps during any request are ignored rather
        // than queued.
        if (isLoading()) return

        // Removing the device this app runs on needs an explicit confirmation first
        if (prompt && device.lastActive?.uuid == AppInfo.getDeviceId()) {
            confirmDelete(device)
            return
        }

        // The overlay is shown before the coroutine starts, so isLoading is already true for the
        // next tap.
        showLoading()
        lifecycleScope.launch {
            val state = withContext(Dispatchers.IO) {
                // Exactly one of onResponse and onFailure resumes the coroutine. A transport
                // failure becomes an empty error with no code or message.
                suspendCoroutine<State<Unit>> {
                    ApiClient.deleteDevice(
                        device.uuid,
                        object : Callback<Void> {
                            override fun onResponse(call: Call<Void>, response: Response<Void>) {
                                if (response.isSuccessful) it.resume(State.success(Unit))
                                else {
                                    val error = ApiErrors.parseError(response)
                                    it.resume(State.error(error.status, error.message))
                                }
                            }

                            override fun onFailure(call: Call<Void>, t: Throwable) {
                                it.resume(State.emptyError())
                            }
                        }
                    )
                }
            }
            withContext(Dispatchers.Main) {
                hideLoading()
                when (state) {
                    is State.Success -> {
                        // Checked again after success: if the removed entry was this device, the
                        // local session is logged out as well.
                        if (device.lastActive?.uuid == AppInfo.getDeviceId()) {
                            UserSession.logout(requireContext())
                        }
                        // The list is updated locally by equality, without reloading from the
                        // server.
                        devices.remove(device)
                        updateAdapter()
                        binding.deviceList.requestFocus()
                    }
                    is State.Error -> {
                        // The retry passes the original prompt. A request is only sent when prompt
                        // is false or the device is not the current one, so the retry never asks
                        // for confirmation again.
                        if (ApiErrors.isTokenExpired(state.code)) refreshTokenAndRetry { deleteDevice(device, prompt) }
                        else showError(state.message)
                    }
                    else -> Unit
                }
            }
        }
    }

    private fun loadDevices() {
        showLoading()

        lifecycleScope.launch {
            val state = withContext(Dispatchers.IO) {
                suspendCoroutine<State<List<Device>>> {
                    ApiClient.getDevices(object : Callback<DeviceResponse> {
                        override fun onResponse(
                            call: Call<DeviceResponse>,
                            response: Response<DeviceResponse>
                        ) {
                            val body = response.body()
                            // Success needs both a 2xx status and a non-null body. A 2xx response
                            // with an empty body goes to the error branch.
                            if (response.isSuccessful && body != null) it.resume(State.success(body.data))
                            else {
                                val error = ApiErrors.parseError(response)
                                it.resume(State.error(error.status, error.message))
                            }
                        }

                        override fun onFailure(call: Call<DeviceResponse>, t: Throwable) {
                            it.resume(State.emptyError())
                        }
                    })
                }
            }

            withContext(Dispatchers.Main) {
                hideLoading()
                when (state) {
                    is State.Success -> {
                        // Old selections carry over only for devices that compare equal to an
                        // entry in the new list.
                        devices = state.data.toMutableList()
                        updateAdapter()
                    }
                    is State.Error -> when {
                        ApiErrors.isTokenExpired(state.code) -> refreshTokenAndRetry { loadDevices() }
                        // Ignored error codes show nothing. The overlay is already hidden at this
                        // point.
                        ApiErrors.isIgnored(state.code) -> null
                        else -> showError(state.message)
                    }
                    else -> Unit
                }
            }
        }
    }

    // Refreshes the session token and repeats the request while the fragment is still alive
    private fun refreshTokenAndRetry(callback: () -> Unit) {
        // The refresh result can arrive after the fragment is gone, so both branches check
        // isFragmentAlive first.
        UserSession.refreshToken(requireContext(), object : UserSession.SessionCallback {
            override fun onRefreshed() {
                if (isFragmentAlive()) callback.invoke()
            }

            override fun onError(error: APIError?) {
                if (isFragmentAlive()) {
                    showError(error?.message ?: "Token refresh failed")
                }
            }
        })
    }

    private fun showLoading() {
        // Moving focus to the overlay keeps key navigation away from the list behind it while a
        // request runs.
        binding.loading.fadeIn()
        binding.loading.requestFocus()
    }

    private fun hideLoading() {
        binding.loading.clearFocus()
        binding.loading.fadeOut()
    }

    private fun showError(message: String?) {
        // Hiding the overlay here also resets isLoading, so device taps work again after the
        // error.
        hideLoading()
        // A null message from the server or the refresh path falls back to the generic text.
        val message = message ?: getString(R.string.something_went_wrong)
        MaterialDialog.Builder(requireContext())
            .title(R.string.error)
            .content(message)
            .positiveText(R.string.button_ok)
            .show()
            .getActionButton(DialogAction.POSITIVE)
            .requestFocus()
    }

    private fun updateAdapter() {
        // Builds a flat row list. For example, devices A and B with B selected and having
        // lastActive give the rows [A, B, detail of B]. A selected device without lastActive gets
        // no detail row.
        val items = mutableListOf<DeleteDevicesDialog.DialogDeviceItem>()
        devices.forEach {
            val selected = selectedDevices.contains(it)
            items.add(DeleteDevicesDialog.DialogDeviceItem.DialogDevice(it, selected))
            if (selected && it.lastActive != null) items.add(
                DeleteDevicesDialog.DialogDeviceItem.DialogDeviceDetail(
                    it.lastActive!!
                )
            )
        }
        // Does nothing while adapter is still null, before onViewCreated has run.
        adapter?.submitItems(items)
    }

    private fun isLoading(): Boolean {
        return binding.loading.isVisible()
    }
}
