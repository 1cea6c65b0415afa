/*
 * Binds the drawer layout, a LinearLayout root, to an avatar image, a profile container, two text
 * lines and a RecyclerView list. bind needs all five children and, when several are absent, names
 * the first in the order avatar, drawer_list, first_line, profile, second_line.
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

import com.utg.prostotv.mobile.R;

public final class DrawerBinding {
    private final LinearLayout rootView;

    public final ImageView avatar;

    public final RecyclerView drawerList;

    public final TextView firstLine;

    /**
     * A LinearLayout child distinct from the root, since findChildViewById never returns the root
     * even when its id matches.
     */
    public final LinearLayout profile;

    public final TextView secondLine;

    private DrawerBinding(LinearLayout rootView, ImageView avatar, RecyclerView drawerList,
                          TextView firstLine, LinearLayout profile, TextView secondLine) {
        this.rootView = rootView;
        this.avatar = avatar;
        this.drawerList = drawerList;
        this.firstLine = firstLine;
        this.profile = profile;
        this.secondLine = secondLine;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static DrawerBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static DrawerBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                        boolean attachToParent) {
        // The parent supplies layout params only; attachToParent true with a null parent fails at
        // addView.
        View root = inflater.inflate(R.layout.fragment_drawer, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * The five lookups do not depend on one another, and only their order decides which id is
     * reported. With both first_line and profile absent, the message names first_line.
     */
    public static DrawerBinding bind(View rootView) {
        // Each required child is looked up in turn; the first missing id is reported.
        int id;
        missingId: {
            id = R.id.avatar;
            ImageView avatar = ViewBindings.findChildViewById(rootView, R.id.avatar);
            if (avatar != null) {
                id = R.id.drawer_list;
                RecyclerView drawerList = ViewBindings.findChildViewById(rootView, R.id.drawer_list);
                if (drawerList != null) {
                    id = R.id.first_line;
                    TextView firstLine = ViewBindings.findChildViewById(rootView, R.id.first_line);
                    if (firstLine != null) {
                        id = R.id.profile;
                        LinearLayout profile = ViewBindings.findChildViewById(rootView, R.id.profile);
                        if (profile != null) {
                            id = R.id.second_line;
                            TextView secondLine = ViewBindings.findChildViewById(rootView, R.id.second_line);
                            if (secondLine != null) {
                                // The root must be a LinearLayout, or this cast throws
                                // ClassCastException after all five lookups succeeded.
                                return new DrawerBinding((LinearLayout) rootView, avatar, drawerList, firstLine, profile, secondLine);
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
