/*
 * Binds the notification layout, a ConstraintLayout root, to its action text, close container,
 * image, primary and secondary texts and progress bar. bind requires those six children in order
 * and throws naming the first absent one, while the card, guideline_vertical and scroll_view
 * lookups may return null without stopping it. Only the six required views become fields.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBindings;

import com.utg.prostotv.mobile.R;

public final class NotificationBinding {
    private final ConstraintLayout rootView;

    public final TextView action;

    public final FrameLayout closeUi;

    public final ImageView image;

    public final TextView primaryText;

    public final ProgressBar progressBar;

    public final TextView secondaryText;

    /**
     * Receives the three optional views, possibly null, alongside the six required ones, and keeps
     * only the root and the required six.
     */
    private NotificationBinding(ConstraintLayout rootView, TextView action, CardView card,
                                FrameLayout closeUi, Guideline guideline, ImageView image,
                                TextView primaryText, ProgressBar progressBar, ScrollView scrollView,
                                TextView secondaryText) {
        this.rootView = rootView;
        this.action = action;
        this.closeUi = closeUi;
        this.image = image;
        this.primaryText = primaryText;
        this.progressBar = progressBar;
        this.secondaryText = secondaryText;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so the root gets no layout params until a container adds it.
     */
    public static NotificationBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static NotificationBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                              boolean attachToParent) {
        // The parent only lends layout params; attaching follows and needs a non-null parent.
        View root = inflater.inflate(R.layout.fragment_notification, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static NotificationBinding bind(View rootView) {
        // Each required child is looked up in turn; the first missing id is reported.
        // The card, guideline and scroll view are optional and not checked.
        int id;
        missingId: {
            // id names the current required check. For example, with action found but close_ui
            // absent, id ends at R.id.close_ui and that name is reported.
            id = R.id.action;
            TextView action = ViewBindings.findChildViewById(rootView, R.id.action);
            if (action != null) {
                // This lookup leaves id untouched, so id still holds R.id.action here and the card
                // can never be the id named in the message.
                CardView card = ViewBindings.findChildViewById(rootView, R.id.card);
                id = R.id.close_ui;
                FrameLayout closeUi = ViewBindings.findChildViewById(rootView, R.id.close_ui);
                if (closeUi != null) {
                    // The guideline is found under guideline_vertical, not guideline, and id again
                    // stays at the last required check.
                    Guideline guideline = ViewBindings.findChildViewById(rootView, R.id.guideline_vertical);
                    id = R.id.image;
                    ImageView image = ViewBindings.findChildViewById(rootView, R.id.image);
                    if (image != null) {
                        id = R.id.primary_text;
                        TextView primaryText = ViewBindings.findChildViewById(rootView, R.id.primary_text);
                        if (primaryText != null) {
                            id = R.id.progress_bar;
                            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, R.id.progress_bar);
                            if (progressBar != null) {
                                // Sits between the progress_bar and secondary_text checks without
                                // updating id, so a null result here leaves the reported id
                                // unchanged.
                                ScrollView scrollView = ViewBindings.findChildViewById(rootView, R.id.scroll_view);
                                id = R.id.secondary_text;
                                TextView secondaryText = ViewBindings.findChildViewById(rootView, R.id.secondary_text);
                                if (secondaryText != null) {
                                    // Reached only after all six required lookups succeeded; the
                                    // ConstraintLayout cast can still throw ClassCastException.
                                    return new NotificationBinding((ConstraintLayout) rootView, action, card, closeUi, guideline, image, primaryText, progressBar, scrollView, secondaryText);
                                }
                            }
                        }
                    }
                }
            }
            break missingId;
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
