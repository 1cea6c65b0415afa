/*
 * Looks up the views of the dialog_error layout and keeps typed references to two ButtonView
 * buttons, the email and message EditTexts with their CardView wrappers, the errorTitle
 * LinearLayout and the title TextView. inflate creates the layout and hands its root to bind. bind
 * checks eleven ids one after another and builds the binding only when every one resolves.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.utg.prostotv.mobile.R;

import ua.lormelor.lormelor.views.ButtonView;

public final class DialogErrorBinding {
	private final ConstraintLayout rootView;

	public final ButtonView cancelButton;

	public final EditText emailInput;

	public final CardView emailInputCard;

	public final LinearLayout errorTitle;

	public final EditText messageInput;

	public final CardView messageInputCard;

	public final ButtonView okButton;

	public final TextView title;

	private DialogErrorBinding(ConstraintLayout rootView, LinearLayout buttonContainer,
			ButtonView cancelButton, EditText emailInput, CardView emailInputCard,
			LinearLayout errorTitle, LinearLayout inputContainer, TextView message,
			EditText messageInput, CardView messageInputCard, ButtonView okButton,
			TextView title) {
		this.rootView = rootView;
		this.cancelButton = cancelButton;
		this.emailInput = emailInput;
		this.emailInputCard = emailInputCard;
		this.errorTitle = errorTitle;
		this.messageInput = messageInput;
		this.messageInputCard = messageInputCard;
		this.okButton = okButton;
		this.title = title;
	}

	public ConstraintLayout getRoot() {
		return rootView;
	}

	public static DialogErrorBinding inflate(LayoutInflater inflater) {
		return inflate(inflater, null, false);
	}

	public static DialogErrorBinding inflate(LayoutInflater inflater,
			ViewGroup parent, boolean attachToParent) {
		// The layout is inflated unattached so parent only supplies layout parameters; attaching
		// happens in the next step, and only when requested.
		View root = inflater.inflate(R.layout.dialog_error, parent, false);
		if (attachToParent) {
			parent.addView(root);
		}
		return bind(root);
	}

	/**
	 * The local id always holds the id of the last lookup attempted. When a lookup returns null,
	 * the break leaves the labelled block with id naming exactly that view, and the code after the
	 * block turns it into a resource name for the exception.
	 */
	public static DialogErrorBinding bind(View rootView) {
		int id;
		missingId: {
			// button_container, input_container and message are as required as the rest: a layout
			// lacking any of them makes bind throw, although the binding exposes no field for
			// them.
			id = R.id.button_container;
			LinearLayout buttonContainer = ViewBindings.findChildViewById(rootView, id);
			if (buttonContainer == null) {
				break missingId;
			}
			id = R.id.cancel_button;
			ButtonView cancelButton = ViewBindings.findChildViewById(rootView, id);
			if (cancelButton == null) {
				break missingId;
			}
			id = R.id.email_input;
			EditText emailInput = ViewBindings.findChildViewById(rootView, id);
			if (emailInput == null) {
				break missingId;
			}
			id = R.id.email_input_card;
			CardView emailInputCard = ViewBindings.findChildViewById(rootView, id);
			if (emailInputCard == null) {
				break missingId;
			}
			id = R.id.error_title;
			LinearLayout errorTitle = ViewBindings.findChildViewById(rootView, id);
			if (errorTitle == null) {
				break missingId;
			}
			id = R.id.input_container;
			LinearLayout inputContainer = ViewBindings.findChildViewById(rootView, id);
			if (inputContainer == null) {
				break missingId;
			}
			id = R.id.message;
			TextView message = ViewBindings.findChildViewById(rootView, id);
			if (message == null) {
				break missingId;
			}
			id = R.id.message_input;
			EditText messageInput = ViewBindings.findChildViewById(rootView, id);
			if (messageInput == null) {
				break missingId;
			}
			id = R.id.message_input_card;
			CardView messageInputCard = ViewBindings.findChildViewById(rootView, id);
			if (messageInputCard == null) {
				break missingId;
			}
			id = R.id.ok_button;
			ButtonView okButton = ViewBindings.findChildViewById(rootView, id);
			if (okButton == null) {
				break missingId;
			}
			// dialog_error must contain a view with the id title.
			id = R.id.title;
			TextView title = ViewBindings.findChildViewById(rootView, id);
			if (title == null) {
				break missingId;
			}
			// The root is cast to ConstraintLayout, so a rootView of another type throws
			// ClassCastException after all lookups have passed.
			return new DialogErrorBinding((ConstraintLayout) rootView, buttonContainer, cancelButton, emailInput, emailInputCard, errorTitle, inputContainer, message, messageInput, messageInputCard, okButton, title);
		}
		// Reached only through a break. For example, if email_input_card is absent, the checks for
		// button_container, cancel_button and email_input pass, id is left at
		// R.id.email_input_card, and the exception names that resource.
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
