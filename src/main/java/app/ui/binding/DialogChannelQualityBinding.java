/*
 * Binds the channel quality dialog layout, whose root must be a FrameLayout, and ten required
 * children. bind looks them up in a fixed order and throws a NullPointerException naming the first
 * missing ID. Only the three-argument inflate is offered, so callers always pass the parent and
 * the attach flag themselves.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.utg.prostotv.mobile.R;

public final class DialogChannelQualityBinding {
    public final TextView bandwidth;

    public final ImageView close;

    public final ConstraintLayout info;

    public final LinearLayout panel;

    /**
     * Holds the child whose ID is overlay, taken from the constructor's view parameter; it is not
     * the root, even though the constructor's overlay parameter receives the root.
     */
    public final View overlay;

    /**
     * The view bind was given, cast to FrameLayout.
     */
    private final FrameLayout rootView;

    public final RecyclerView settingsList;

    public final TextView settingsTitle;

    public final TextView videoQuality;

    /**
     * guideline and videoSizeTitle must be found for bind to succeed, but they are not assigned to
     * fields; rootView and overlay receive the same root object.
     */
    private DialogChannelQualityBinding(FrameLayout rootView, TextView bandwidth,
            ImageView close, FrameLayout overlay, Guideline guideline,
            ConstraintLayout info, View view,
            LinearLayout panel, RecyclerView settingsList,
            TextView settingsTitle, TextView videoQuality,
            TextView videoSizeTitle) {
        this.rootView = rootView;
        this.bandwidth = bandwidth;
        this.close = close;
        this.info = info;
        this.overlay = view;
        this.panel = panel;
        this.settingsList = settingsList;
        this.settingsTitle = settingsTitle;
        this.videoQuality = videoQuality;
    }

    public static DialogChannelQualityBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.bandwidth;
            TextView bandwidth = ViewBindings.findChildViewById(rootView, id);
            if (bandwidth == null) {
                break missingId;
            }

            id = R.id.close;
            ImageView close = ViewBindings.findChildViewById(rootView, id);
            if (close == null) {
                break missingId;
            }

            // This cast runs after bandwidth and close are found but before guideline, so a root
            // of another type ends bind here with ClassCastException; this local refers to the
            // root, not to the overlay child fetched below.
            FrameLayout overlay = (FrameLayout) rootView;

            id = R.id.guideline;
            Guideline guideline = ViewBindings.findChildViewById(rootView, id);
            if (guideline == null) {
                break missingId;
            }

            // The layout's info view must carry the ID info.
            id = R.id.info;
            ConstraintLayout info = ViewBindings.findChildViewById(rootView, id);
            if (info == null) {
                break missingId;
            }

            id = R.id.overlay;
            // Named overlay_ to keep it apart from the root local above; this child is what the
            // public overlay field ends up holding.
            View overlay_ = ViewBindings.findChildViewById(rootView, id);
            if (overlay_ == null) {
                break missingId;
            }

            id = R.id.panel;
            LinearLayout panel = ViewBindings.findChildViewById(rootView, id);
            if (panel == null) {
                break missingId;
            }

            id = R.id.settings_list;
            RecyclerView settingsList = ViewBindings.findChildViewById(rootView, id);
            if (settingsList == null) {
                break missingId;
            }

            id = R.id.settings_title;
            TextView settingsTitle = ViewBindings.findChildViewById(rootView, id);
            if (settingsTitle == null) {
                break missingId;
            }

            id = R.id.video_quality;
            TextView videoQuality = ViewBindings.findChildViewById(rootView, id);
            if (videoQuality == null) {
                break missingId;
            }

            id = R.id.video_size_title;
            TextView videoSizeTitle = ViewBindings.findChildViewById(rootView, id);
            if (videoSizeTitle == null) {
                break missingId;
            }

            // The root is passed twice, as rootView and again as the constructor's overlay
            // parameter.
            return new DialogChannelQualityBinding(overlay, bandwidth, close, overlay, guideline, info, overlay_, panel, settingsList, settingsTitle, videoQuality, videoSizeTitle);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    /**
     * Inflated without attaching so parent only supplies layout parameters; when attachToParent is
     * true, parent must be non-null or addView throws.
     */
    public static DialogChannelQualityBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.dialog_channel_quality, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public FrameLayout getRoot() {
        return rootView;
    }
}
