/*
 * Binds the main list header layout, rooted in a LinearLayout, to its button, categories list,
 * rating text, top channels list and ViewPager2 children. bind requires those five and throws a
 * NullPointerException naming the first one missing. A ViewPager under the ID pager is also looked
 * up, but it may be absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import com.utg.prostotv.mobile.R;

public final class MainListHeaderBinding {
    public final ImageView buttonLeft;

    public final RecyclerView categories;

    public final TextView onlineChannelRating;

    private final LinearLayout rootView;

    public final RecyclerView topChannels;

    /**
     * The ViewPager2 found under view_pager, distinct from the ViewPager under pager, which the
     * constructor receives but no field holds.
     */
    public final ViewPager2 viewPager;

    private MainListHeaderBinding(LinearLayout rootView, ImageView buttonLeft,
            RecyclerView categories, TextView onlineChannelRating,
            ViewPager pager, RecyclerView topChannels,
            ViewPager2 viewPager) {
        this.rootView = rootView;
        this.buttonLeft = buttonLeft;
        this.categories = categories;
        this.onlineChannelRating = onlineChannelRating;
        this.topChannels = topChannels;
        this.viewPager = viewPager;
    }

    public static MainListHeaderBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.button_left;
            ImageView buttonLeft = ViewBindings.findChildViewById(rootView, id);
            if (buttonLeft == null) {
                break missingId;
            }

            id = R.id.categoryes;
            RecyclerView categories = ViewBindings.findChildViewById(rootView, id);
            if (categories == null) {
                break missingId;
            }

            id = R.id.online_channel_rating;
            TextView onlineChannelRating = ViewBindings.findChildViewById(rootView, id);
            if (onlineChannelRating == null) {
                break missingId;
            }

            // optional view, may be absent in some layout variants
            ViewPager pager = ViewBindings.findChildViewById(rootView, R.id.pager);

            // The pager lookup above neither writes id nor breaks, so a missing pager never ends
            // bind and its ID can never appear in the error message.
            id = R.id.top_channels;
            RecyclerView topChannels = ViewBindings.findChildViewById(rootView, id);
            if (topChannels == null) {
                break missingId;
            }

            id = R.id.view_pager;
            ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
            if (viewPager == null) {
                break missingId;
            }

            // Cast to LinearLayout only after every required lookup succeeds; pager may be null
            // here.
            return new MainListHeaderBinding((LinearLayout) rootView, buttonLeft, categories, onlineChannelRating, pager, topChannels, viewPager);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    public static MainListHeaderBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static MainListHeaderBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // Inflated without attaching so bind receives the layout root; attachToParent true needs a
        // non-null parent for addView.
        View root = inflater.inflate(R.layout.main_list_header, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public LinearLayout getRoot() {
        return rootView;
    }
}
