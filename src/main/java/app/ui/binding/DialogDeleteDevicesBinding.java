/*
 * Holds typed references to the views of the dialog_delete_devices layout: a FrameLayout root, a
 * close TextView, a device_list RecyclerView and a message TextView. An instance comes either from
 * inflate, which builds the layout and then calls bind, or from bind alone on a view tree that
 * already exists. bind either returns a binding with all three children present or throws.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.utg.prostotv.mobile.R;

public final class DialogDeleteDevicesBinding {
	private final FrameLayout rootView;

	public final TextView close;

	public final RecyclerView deviceList;

	public final TextView message;

	private DialogDeleteDevicesBinding(FrameLayout rootView, TextView close,
			RecyclerView deviceList, TextView message) {
		this.rootView = rootView;
		this.close = close;
		this.deviceList = deviceList;
		this.message = message;
	}

	public FrameLayout getRoot() {
		return rootView;
	}

	public static DialogDeleteDevicesBinding inflate(LayoutInflater inflater) {
		return inflate(inflater, null, false);
	}

	public static DialogDeleteDevicesBinding inflate(LayoutInflater inflater,
			ViewGroup parent, boolean attachToParent) {
		// Inflating with attachToParent false still lets parent supply layout parameters, while
		// the addView below does the attaching only when asked. Passing true with a null parent
		// fails at addView.
		View root = inflater.inflate(R.layout.dialog_delete_devices, parent, false);
		if (attachToParent) {
			parent.addView(root);
		}
		return bind(root);
	}

	public static DialogDeleteDevicesBinding bind(View rootView) {
		int id;
		missingId: {
			id = R.id.close;
			TextView close = ViewBindings.findChildViewById(rootView, id);
			if (close == null) {
				break missingId;
			}
			id = R.id.device_list;
			RecyclerView deviceList = ViewBindings.findChildViewById(rootView, id);
			if (deviceList == null) {
				break missingId;
			}
			id = R.id.message;
			TextView message = ViewBindings.findChildViewById(rootView, id);
			if (message == null) {
				break missingId;
			}
			return new DialogDeleteDevicesBinding((FrameLayout) rootView, close, deviceList, message);
		}
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
