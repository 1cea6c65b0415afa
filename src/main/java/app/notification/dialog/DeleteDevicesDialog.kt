/*
 * Shows a dialog that lists devices. Each row has a delete button, and a device with last-active
 * data can be tapped to open a detail row beneath it. showDevices stores the list and creates a
 * DeviceAdapter whose expand callback toggles the device in selectedDevices. buildItems then turns
 * the devices and that selection into the sealed DialogDeviceItem rows passed to the adapter. The
 * adapter diffs each new row list through AsyncListDiffer and picks one of two view holders by row
 * kind. No rows appear until showDevices has run, because the adapter is created there.
 */
package app.notification.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.media.hide
import app.media.show
import com.utg.prostotv.mobile.R
import java.text.SimpleDateFormat
import java.util.Calendar
import ua.lormelor.common.models.Device
import ua.lormelor.common.models.DeviceLastActive
import app.ui.binding.DialogDeleteDevicesBinding

class DeleteDevicesDialog(context: Context) : AppCompatDialog(context,R.style.MyDialogTheme) {

    /**
     * Devices whose detail row is open. Membership is toggled by tapping a row and tested with
     * contains, so it relies on Device equality. It is not cleared when showDevices runs again.
     */
    private val selectedDevices = mutableListOf<Device>()
    private var devices: List<Device> = listOf()

    /**
     * Null until showDevices runs; buildItems reaches it through a safe call, so rebuilding before
     * then does nothing.
     */
    private var adapter: DeviceAdapter? = null

    private val binding = DialogDeleteDevicesBinding.inflate((LayoutInflater.from(context)))

    init {
        setContentView(binding.root)

        binding.close.setOnClickListener {
            this.dismiss()
        }

    }

    fun showDevices(
        message: String,
        devices: List<Device>,
        onDisable: (Device) -> Unit
    ) {
        binding.message.text = message

        // Tapping an expandable row adds the device to the selection, or removes it if it is
        // already there, then rebuilds the whole row list so its detail row appears or disappears.
        adapter = DeviceAdapter(onDisable = {
            onDisable(it)
        }, onExpand = {
            if (selectedDevices.contains(it)) {
                selectedDevices.remove(it)
            }else{
                selectedDevices.add(it)
            }
            buildItems()
        })
        // Stored before buildItems runs, because buildItems reads this field and not the
        // parameter.
        this.devices = devices


        binding.deviceList.adapter = adapter


        buildItems()
    }

    /**
     * Each device yields its own row, followed by a detail row only when it is selected and has
     * lastActive. For example, devices A and B, with only B selected and B having lastActive, give
     * three rows: A, B, then B's detail.
     */
    private fun buildItems() {
        val data = devices.flatMap { device ->
            val isSelected = selectedDevices.contains(device)
            buildList {
                add(DialogDeviceItem.DialogDevice(device, isSelected))
                if (isSelected && device.lastActive != null) {
                    // The non-null assertion relies on the lastActive check on the line above.
                    add(DialogDeviceItem.DialogDeviceDetail(device.lastActive!!))
                }
            }
        }

        adapter?.submitItems(data)
    }


    class DeviceAdapter(
        private val onDisable: (Device) -> Unit,
        private val onExpand: (Device) -> Unit,
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        companion object {
            private const val TYPE_DEVICE = 0
            private const val TYPE_DEVICE_DETAIL = 1
        }

        private val diffCallback = DeviceDiffCallback()
        /**
         * The differ applies new lists asynchronously and notifies this adapter. Item count, view
         * types and binding all read its currentList, the list last applied, and not the list
         * passed to submitItems.
         */
        private val differ = AsyncListDiffer(this, diffCallback)

        /**
         * The when is exhaustive over the sealed row class: device rows map to 0 and detail rows
         * to 1.
         */
        override fun getItemViewType(position: Int): Int {
            val item = differ.currentList[position]
            return when (item) {
                is DialogDeviceItem.DialogDevice -> TYPE_DEVICE
                is DialogDeviceItem.DialogDeviceDetail -> TYPE_DEVICE_DETAIL
            }
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            // Any type other than TYPE_DEVICE gets the detail layout, which matches the two values
            // getItemViewType can return.
            return if (viewType == TYPE_DEVICE) {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_device, parent, false)
                DeviceViewHolder(view, onDisable, onExpand)
            } else {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_device_detail, parent, false)
                DeviceDetailViewHolder(view)
            }
        }

        override fun getItemCount() = differ.currentList.size

        fun submitItems(items: List<DialogDeviceItem>) {
            differ.submitList(items)
        }

        /**
         * The casts hold because onCreateViewHolder pairs each holder class with the view type of
         * its row kind.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is DeviceViewHolder) {
                val item = differ.currentList[position] as DialogDeviceItem.DialogDevice
                holder.bind(item)
            } else if (holder is DeviceDetailViewHolder) {
                val item = differ.currentList[position] as DialogDeviceItem.DialogDeviceDetail
                holder.bind(item)
            }
        }

        private class DeviceViewHolder(
            itemView: View,
            private val onDisable: (Device) -> Unit,
            private val onExpand: (Device) -> Unit,
        ) : RecyclerView.ViewHolder(itemView) {
            fun bind(item: DialogDeviceItem.DialogDevice) {
                // Only devices with lastActive are expandable. For the others the row click
                // listener is cleared, since a reused holder may still carry one from an earlier
                // device.
                val isExpandable = item.device.lastActive != null
                val lastActive = item.device.lastActive
                itemView.findViewById<TextView>(R.id.device_name).text = item.device.name
                itemView.findViewById<TextView>(R.id.delete_device).setOnClickListener {
                    onDisable(item.device)
                }

                if (isExpandable) {
                    itemView.setOnClickListener {
                        onExpand(item.device)
                    }
                } else {
                    itemView.setOnClickListener(null)
                }

                val lastActiveTime = itemView.findViewById<TextView>(R.id.last_active_time)

                if (lastActive != null) {
                    // The formatter uses the default time zone taken from Calendar. utc is
                    // multiplied by 1000, so it is treated as seconds and passed on as
                    // milliseconds.
                    val calendar = Calendar.getInstance()
                    val timeZone = calendar.timeZone
                    val sdf = SimpleDateFormat("dd/MM/yyyy HH:mm:ss")
                    sdf.timeZone = timeZone
                    val date = sdf.format(lastActive.utc * 1000)
                    // The resource string gets two arguments: the formatted date and dateDiff as
                    // given.
                    lastActiveTime.text = String.format(lastActiveTime.context.getString(R.string.device_last_active), date, lastActive.dateDiff)
                    lastActiveTime.show()
                } else {
                    lastActiveTime.hide()
                }

                val ip = itemView.findViewById<TextView>(R.id.ip)
                // The IP and UUID lines each show only when their value is non-null. Visibility is
                // set on every bind, so a reused view does not keep an earlier row's state.
                if (lastActive?.ip != null) {
                    ip.show()
                    ip.text = String.format(ip.context.getString(R.string.device_ip), lastActive?.ip)
                } else {
                    ip.hide()
                }

                val uuid = itemView.findViewById<TextView>(R.id.uuid)
                if (lastActive?.uuid != null) {
                    uuid.show()
                    uuid.text = String.format(uuid.context.getString(R.string.device_uuid), lastActive?.uuid)
                } else {
                    uuid.hide()
                }
            }

        }

        private class DeviceDetailViewHolder(
            itemView: View,
        ) : RecyclerView.ViewHolder(itemView) {
            /**
             * Fills the model, OS and platform lines from lastActive, which is never null in a
             * detail row.
             */
            fun bind(item: DialogDeviceItem.DialogDeviceDetail) {
                val lastActive = item.lastActive
                with(itemView) {
                    findViewById<TextView>(R.id.model).text = String.format(context.getString(R.string.device_model), lastActive.model)
                    findViewById<TextView>(R.id.os).text = String.format(context.getString(R.string.device_os), lastActive.os)
                    findViewById<TextView>(R.id.platform).text = String.format(context.getString(R.string.device_platform), lastActive.platform)
                }
            }
        }

        /**
         * areItemsTheSame treats any two rows of the same kind as the same item.
         * areContentsTheSame then compares device rows by their expanded flag and detail rows by
         * lastActive uuid.
         */
        private class DeviceDiffCallback : DiffUtil.ItemCallback<DialogDeviceItem>() {

            private fun isSameKind(oldItem: DialogDeviceItem, newItem: DialogDeviceItem): Boolean {
                return (oldItem is DialogDeviceItem.DialogDevice && newItem is DialogDeviceItem.DialogDevice) ||
                        (oldItem is DialogDeviceItem.DialogDeviceDetail && newItem is DialogDeviceItem.DialogDeviceDetail)
            }

            override fun areContentsTheSame(oldItem: DialogDeviceItem, newItem: DialogDeviceItem): Boolean {
                // Rows of different kinds are never equal in content. This guard lets each branch
                // below compare like with like.
                if (!isSameKind(oldItem, newItem)) return false

                return when (oldItem) {
                    is DialogDeviceItem.DialogDevice -> {
                        newItem is DialogDeviceItem.DialogDevice &&
                                oldItem.expanded == newItem.expanded
                    }
                    is DialogDeviceItem.DialogDeviceDetail -> {
                        newItem is DialogDeviceItem.DialogDeviceDetail &&
                                oldItem.lastActive.uuid == newItem.lastActive.uuid
                    }
                }
            }

            override fun areItemsTheSame(oldItem: DialogDeviceItem, newItem: DialogDeviceItem): Boolean {
                return isSameKind(oldItem, newItem)
            }
        }
    }

    /**
     * The two row kinds the list mixes. As data classes, their equality covers every field.
     */
    sealed class DialogDeviceItem {
        data class DialogDevice(val device: ua.lormelor.common.models.Device, val expanded: Boolean) : DialogDeviceItem()
        data class DialogDeviceDetail(val lastActive: ua.lormelor.common.models.DeviceLastActive) : DialogDeviceItem()
    }


}
