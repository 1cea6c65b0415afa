/*
 * Binds the twelve required child views of the collection screen layout to typed public fields, so
 * callers can reach them without doing their own lookups. Both inflate methods inflate
 * R.layout.fragment_collection and end in bind, and a caller that already holds an inflated root
 * can call bind directly. bind accepts the root only when every required child is found with the
 * expected class; otherwise it throws with the resource name of the first absent id. The fields
 * are final and set once in the private constructor, so an instance keeps the same views for its
 * whole life.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.utg.prostotv.mobile.R;

import ua.lormelor.lormelor.views.WidgetLoading;

public final class CollectionBinding {
    /**
     * Kept private and handed out by getRoot; bind casts the supplied root to FrameLayout, so a
     * root of any other class fails there with ClassCastException.
     */
    private final FrameLayout rootView;

    public final TextView buttonClear;

    public final ImageView buttonUp;

    public final TextView collectionTitle;

    public final LinearLayout emptyFavVideo;

    public final RecyclerView grid;

    public final WidgetLoading loading;

    public final TextView noAvailableMovies;

    public final TextView openFilters;

    public final ProgressBar paginLoading;

    public final ImageView pagingRefresh;

    public final Toolbar toolbar;

    public final View toolbarBg;

    /**
     * Private so that instances come only from bind, which passes in views it has already checked
     * for null.
     */
    private CollectionBinding(FrameLayout rootView, TextView buttonClear, ImageView buttonUp,
                              TextView collectionTitle, LinearLayout emptyFavVideo, RecyclerView grid,
                              WidgetLoading loading, TextView noAvailableMovies, TextView openFilters,
                              ProgressBar paginLoading, ImageView pagingRefresh, Toolbar toolbar,
                              View toolbarBg) {
        this.rootView = rootView;
        this.buttonClear = buttonClear;
        this.buttonUp = buttonUp;
        this.collectionTitle = collectionTitle;
        this.emptyFavVideo = emptyFavVideo;
        this.grid = grid;
        this.loading = loading;
        this.noAvailableMovies = noAvailableMovies;
        this.openFilters = openFilters;
        this.paginLoading = paginLoading;
        this.pagingRefresh = pagingRefresh;
        this.toolbar = toolbar;
        this.toolbarBg = toolbarBg;
    }

    /**
     * Returns the root given to bind, which a caller adds to its own hierarchy when the layout was
     * inflated without attaching.
     */
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * Uses no parent, so the root gets no layout params from a parent until some container adds
     * it.
     */
    public static CollectionBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static CollectionBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                            boolean attachToParent) {
        // Passing parent with false lets the parent supply layout params for the root without
        // attaching it. Attaching is left to the flag below, where true with a null parent fails
        // at addView with NullPointerException.
        View root = inflater.inflate(R.layout.fragment_collection, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Lookups go through ViewBindings.findChildViewById, which searches the root's children and
     * their descendants but never matches the root itself.
     */
    public static CollectionBinding bind(View rootView) {
        // Each required child is looked up in turn; the first missing id is reported.
        int id;
        // The labeled block gives every failed check one shared exit: id is set just before each
        // lookup, so when a check fails id still holds the id that came back null.
        missingId: {
            id = R.id.button_clear;
            // The generic return type is inferred from the local, so a view with this id but
            // another class throws ClassCastException here rather than returning null.
            TextView buttonClear = ViewBindings.findChildViewById(rootView, R.id.button_clear);
            if (buttonClear != null) {
                id = R.id.button_up;
                // For example, if button_clear is found but button_up is not, id was set to
                // R.id.button_up before this lookup, and the thrown message names button_up.
                ImageView buttonUp = ViewBindings.findChildViewById(rootView, R.id.button_up);
                if (buttonUp != null) {
                    id = R.id.collection_title;
                    TextView collectionTitle = ViewBindings.findChildViewById(rootView, R.id.collection_title);
                    if (collectionTitle != null) {
                        id = R.id.empty_fav_video;
                        LinearLayout emptyFavVideo = ViewBindings.findChildViewById(rootView, R.id.empty_fav_video);
                        if (emptyFavVideo != null) {
                            id = R.id.grid;
                            RecyclerView grid = ViewBindings.findChildViewById(rootView, R.id.grid);
                            if (grid != null) {
                                id = R.id.loading;
                                WidgetLoading loading = ViewBindings.findChildViewById(rootView, R.id.loading);
                                if (loading != null) {
                                    id = R.id.no_available_movies;
                                    TextView noAvailableMovies = ViewBindings.findChildViewById(rootView, R.id.no_available_movies);
                                    if (noAvailableMovies != null) {
                                        id = R.id.open_filters;
                                        TextView openFilters = ViewBindings.findChildViewById(rootView, R.id.open_filters);
                                        if (openFilters != null) {
                                            id = R.id.pagin_loading;
                                            ProgressBar paginLoading = ViewBindings.findChildViewById(rootView, R.id.pagin_loading);
                                            if (paginLoading != null) {
                                                id = R.id.paging_refresh;
                                                ImageView pagingRefresh = ViewBindings.findChildViewById(rootView, R.id.paging_refresh);
                                                if (pagingRefresh != null) {
                                                    id = R.id.toolbar;
                                                    Toolbar toolbar = ViewBindings.findChildViewById(rootView, R.id.toolbar);
                                                    if (toolbar != null) {
                                                        id = R.id.toolbar_bg;
                                                        View toolbarBg = ViewBindings.findChildViewById(rootView, R.id.toolbar_bg);
                                                        if (toolbarBg != null) {
                                                            // Reached only after all twelve lookups returned
                                                            // non-null, so no field of the new object is null.
                                                            return new CollectionBinding((FrameLayout) rootView, buttonClear, buttonUp, collectionTitle, emptyFavVideo, grid, loading, noAvailableMovies, openFilters, paginLoading, pagingRefresh, toolbar, toolbarBg);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Runs only after a null lookup, since the success path has already returned; control
            // moves to the error code after the block.
            break missingId;
        }
        // getResourceName turns the numeric id into its full package:type/entry name for the
        // message, and throws Resources.NotFoundException if the id is unknown to the root's
        // resources.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
