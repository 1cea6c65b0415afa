/*
 * Binds the onboarding layout's root, which must be a ConstraintLayout, and its logo, skip, tabs
 * and viewpager children into one object of final fields. inflate creates the layout and passes it
 * to bind; bind can also be called directly on a view that is already inflated. Any missing
 * required child makes bind throw a NullPointerException naming that view's ID.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.utg.prostotv.mobile.R;

public final class ActivityOnboardingBinding {
    /**
     * The same object as rootView; bind casts the root once and passes it for both.
     */
    public final ConstraintLayout rootLayout;

    private final ConstraintLayout rootView;

    public final TextView skipButton;

    public final TabLayout tabs;

    public final ViewPager viewPager;

    private ActivityOnboardingBinding(ConstraintLayout rootView,
            ConstraintLayout rootLayout, ImageView logo,
            TextView skipButton, TabLayout tabs,
            ViewPager viewPager) {
        this.rootView = rootView;
        this.rootLayout = rootLayout;
        this.skipButton = skipButton;
        this.tabs = tabs;
        this.viewPager = viewPager;
    }

    public static ActivityOnboardingBinding bind(View rootView) {
        int id;
        // The cast runs before any lookup, so a root of another type fails with ClassCastException
        // even when every child is present.
        ConstraintLayout rootLayout = (ConstraintLayout) rootView;

        missingId: {
            // id is set before each lookup, so after a break the message names the first ID not
            // found, and no later lookups run.
            id = R.id.logo;
            ImageView logo = ViewBindings.findChildViewById(rootView, id);
            if (logo == null) {
                break missingId;
            }

            id = R.id.skip;
            TextView skipButton = ViewBindings.findChildViewById(rootView, id);
            if (skipButton == null) {
                break missingId;
            }

            id = R.id.tabs;
            TabLayout tabs = ViewBindings.findChildViewById(rootView, id);
            if (tabs == null) {
                break missingId;
            }

            id = R.id.viewpager;
            ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
            if (viewPager == null) {
                break missingId;
            }

            return new ActivityOnboardingBinding((ConstraintLayout) rootView, rootLayout, logo, skipButton, tabs, viewPager);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    public static ActivityOnboardingBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityOnboardingBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // Inflated with attachToParent false so that parent only supplies layout parameters;
        // attaching, when asked, is done by addView, which throws if parent is null.
        View root = inflater.inflate(R.layout.activity_onboarding, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }
}
