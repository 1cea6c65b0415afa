/*
 * Binds the speed test layout's ConstraintLayout root and its eight required children, from bar to
 * title, into public final fields. Lookups run in a fixed order and stop at the first child that
 * is missing, making bind throw a NullPointerException that names that ID. inflate builds the
 * layout without attaching it, optionally adds it to parent, then binds it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.utg.prostotv.mobile.R;

import ua.lormelor.lormelor.views.SeekBar;

public final class ActivitySpeedTestBinding {
    public final ImageView bar;

    public final TextView message;

    public final ImageView panel;

    public final ProgressBar progressBar;

    public final RecyclerView recyclerView;

    /**
     * Kept private and exposed through getRoot; it is the view bind was given, cast to
     * ConstraintLayout.
     */
    private final ConstraintLayout rootView;

    /**
     * SeekBar comes from the project's own views package, not android.widget.
     */
    public final SeekBar seekbar;

    public final ImageView thumb;

    public final TextView title;

    private ActivitySpeedTestBinding(ConstraintLayout rootView, ImageView bar,
            TextView message, ImageView panel,
            ProgressBar progressBar, RecyclerView recyclerView,
            SeekBar seekbar, ImageView thumb, TextView title) {
        this.rootView = rootView;
        this.bar = bar;
        this.message = message;
        this.panel = panel;
        this.progressBar = progressBar;
        this.recyclerView = recyclerView;
        this.seekbar = seekbar;
        this.thumb = thumb;
        this.title = title;
    }

    public static ActivitySpeedTestBinding bind(View rootView) {
        int id;
        // Each block stores the ID in id before looking it up, so a break leaves id naming the
        // view not found; a layout lacking progress_bar, for example, throws after bar, message
        // and panel have been found.
        missingId: {
            id = R.id.bar;
            ImageView bar = ViewBindings.findChildViewById(rootView, id);
            if (bar == null) {
                break missingId;
            }

            id = R.id.message;
            TextView message = ViewBindings.findChildViewById(rootView, id);
            if (message == null) {
                break missingId;
            }

            id = R.id.panel;
            ImageView panel = ViewBindings.findChildViewById(rootView, id);
            if (panel == null) {
                break missingId;
            }

            id = R.id.progress_bar;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.recycler_view;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.seekbar;
            SeekBar seekbar = ViewBindings.findChildViewById(rootView, id);
            if (seekbar == null) {
                break missingId;
            }

            id = R.id.thumb;
            ImageView thumb = ViewBindings.findChildViewById(rootView, id);
            if (thumb == null) {
                break missingId;
            }

            // The layout's title view must carry the ID title.
            id = R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            // The root is cast only after all eight lookups succeed, so a root that is not a
            // ConstraintLayout throws ClassCastException rather than the missing-view error.
            return new ActivitySpeedTestBinding((ConstraintLayout) rootView, bar, message, panel, progressBar, recyclerView, seekbar, thumb, title);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    /**
     * Inflates with no parent and without attaching.
     */
    public static ActivitySpeedTestBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivitySpeedTestBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // Attaching happens through addView below rather than inflate, so bind always receives the
        // inflated root itself; with attachToParent true, parent must be non-null.
        View root = inflater.inflate(R.layout.activity_speed_test, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }
}
