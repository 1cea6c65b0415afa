/*
 * Binds the TV gestures layout, inflated straight into a parent the caller supplies, to its
 * buttons, three dot and text pairs, and dots widget. bind requires twelve children, stops at the
 * first one missing and throws a NullPointerException naming its ID. Unlike the other bindings, it
 * keeps no root field and has no getRoot, so callers keep their own reference to the parent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.utg.prostotv.mobile.R;

import java.util.Objects;

import ua.lormelor.lormelor.views.WidgetBannersDots;

public final class ViewTvGesturesBinding {
    public final ImageView buttonClose;

    public final ImageView buttonNext;

    public final ImageView buttonPrev;

    public final ImageView centerDot;

    public final TextView centerText;

    public final WidgetBannersDots dots;

    public final ImageView leftDot;

    public final TextView leftText;

    public final ImageView rightDot;

    public final TextView rightText;

    /**
     * rootView, buttons and gestureTitle are received but not assigned to fields; every other
     * parameter maps one-to-one onto a field.
     */
    private ViewTvGesturesBinding(View rootView, ImageView buttonClose,
            ImageView buttonNext, ImageView buttonPrev,
            LinearLayout buttons, ImageView centerDot,
            TextView centerText, WidgetBannersDots dots,
            TextView gestureTitle, ImageView leftDot, TextView leftText,
            ImageView rightDot, TextView rightText) {
        this.buttonClose = buttonClose;
        this.buttonNext = buttonNext;
        this.buttonPrev = buttonPrev;
        this.centerDot = centerDot;
        this.centerText = centerText;
        this.dots = dots;
        this.leftDot = leftDot;
        this.leftText = leftText;
        this.rightDot = rightDot;
        this.rightText = rightText;
    }

    public static ViewTvGesturesBinding bind(View rootView) {
        int id;
        // As in each block here, id is written before the lookup so the error after a break names
        // the missing view; with no gesture_title, for example, the error comes after seven
        // lookups have succeeded.
        missingId: {
            id = R.id.button_close;
            ImageView buttonClose = ViewBindings.findChildViewById(rootView, id);
            if (buttonClose == null) {
                break missingId;
            }

            id = R.id.button_next;
            ImageView buttonNext = ViewBindings.findChildViewById(rootView, id);
            if (buttonNext == null) {
                break missingId;
            }

            id = R.id.button_prev;
            ImageView buttonPrev = ViewBindings.findChildViewById(rootView, id);
            if (buttonPrev == null) {
                break missingId;
            }

            // The buttons container must be present for bind to succeed, though no field holds it.
            id = R.id.buttons;
            LinearLayout buttons = ViewBindings.findChildViewById(rootView, id);
            if (buttons == null) {
                break missingId;
            }

            id = R.id.center_dot;
            ImageView centerDot = ViewBindings.findChildViewById(rootView, id);
            if (centerDot == null) {
                break missingId;
            }

            id = R.id.center_text;
            TextView centerText = ViewBindings.findChildViewById(rootView, id);
            if (centerText == null) {
                break missingId;
            }

            id = R.id.dots;
            WidgetBannersDots dots = ViewBindings.findChildViewById(rootView, id);
            if (dots == null) {
                break missingId;
            }

            id = R.id.gesture_title;
            TextView gestureTitle = ViewBindings.findChildViewById(rootView, id);
            if (gestureTitle == null) {
                break missingId;
            }

            id = R.id.left_dot;
            ImageView leftDot = ViewBindings.findChildViewById(rootView, id);
            if (leftDot == null) {
                break missingId;
            }

            id = R.id.left_text;
            TextView leftText = ViewBindings.findChildViewById(rootView, id);
            if (leftText == null) {
                break missingId;
            }

            id = R.id.right_dot;
            ImageView rightDot = ViewBindings.findChildViewById(rootView, id);
            if (rightDot == null) {
                break missingId;
            }

            id = R.id.right_text;
            TextView rightText = ViewBindings.findChildViewById(rootView, id);
            if (rightText == null) {
                break missingId;
            }

            // rootView may be any View here, since this binding never casts it.
            return new ViewTvGesturesBinding(rootView, buttonClose, buttonNext, buttonPrev, buttons, centerDot, centerText, dots, gestureTitle, leftDot, leftText, rightDot, rightText);
        }
        // Reached only through a break; getResourceName turns the stored ID into its resource name
        // for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    // Inflates into the parent (merge layout) and binds against the parent itself
    public static ViewTvGesturesBinding inflate(LayoutInflater inflater,
            ViewGroup parent) {
        // A null parent fails at once with a NullPointerException whose message is "parent",
        // before anything is inflated.
        Objects.requireNonNull(parent, "parent");
        // This inflate overload attaches the inflated views to parent, so bind below finds them
        // under parent.
        inflater.inflate(R.layout.view_tv_gestures, parent);
        return bind(parent);
    }
}
