/*
 * Binds the filter screen layout, a ConstraintLayout root, to the filter, filter-detail, sort and
 * result-grid RecyclerViews and to their buttons, titles and loading views. The inflate methods
 * both end in bind, which looks up seventeen children in a fixed order. It builds the object only
 * when all of them are present with the expected classes, and otherwise throws with the first
 * missing resource name. Fourteen of those views become public fields; filters_title, scroll_host
 * and sort_title are required by bind in the same way, though no field exposes them.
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

import com.google.android.material.button.MaterialButton;
import com.utg.prostotv.mobile.R;

import ua.lormelor.lormelor.views.NestedScrollableHost;
import ua.lormelor.lormelor.views.WidgetLoading;

public final class FilterBinding {
    private final ConstraintLayout rootView;

    /**
     * Typed as MaterialButton, so a plain Button under the apply id fails the typed assignment in
     * bind.
     */
    public final MaterialButton apply;

    public final ImageView back;

    public final ImageView buttonUp;

    public final TextView clear;

    public final RecyclerView filterDetail;

    public final RecyclerView filters;

    public final TextView filtersUnavailable;

    public final RecyclerView grid;

    public final WidgetLoading loading;

    public final TextView noAvailableMovies;

    public final ProgressBar paginLoading;

    public final MaterialButton showFilters;

    public final RecyclerView sort;

    public final TextView title;

    /**
     * Receives all seventeen looked-up views in the order bind finds them, and stores fourteen of
     * them in the fields.
     */
    private FilterBinding(ConstraintLayout rootView, MaterialButton apply, ImageView back,
                          ImageView buttonUp, TextView clear, RecyclerView filterDetail,
                          RecyclerView filters, TextView filtersTitle, TextView filtersUnavailable,
                          RecyclerView grid, WidgetLoading loading, TextView noAvailableMovies,
                          ProgressBar paginLoading, NestedScrollableHost scrollHost,
                          MaterialButton showFilters, RecyclerView sort, TextView sortTitle,
                          TextView title) {
        this.rootView = rootView;
        this.apply = apply;
        this.back = back;
        this.buttonUp = buttonUp;
        this.clear = clear;
        this.filterDetail = filterDetail;
        this.filters = filters;
        this.filtersUnavailable = filtersUnavailable;
        this.grid = grid;
        this.loading = loading;
        this.noAvailableMovies = noAvailableMovies;
        this.paginLoading = paginLoading;
        this.showFilters = showFilters;
        this.sort = sort;
        this.title = title;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Uses no parent, so the root carries no parent layout params until a container adds it.
     */
    public static FilterBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FilterBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                        boolean attachToParent) {
        // The parent supplies layout params only; attaching is done below and needs a non-null
        // parent when attachToParent is true.
        View root = inflater.inflate(R.layout.fragment_filter, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Searches the root's descendants through findChildViewById, never the root itself, and keeps
     * going only while each lookup returns non-null.
     */
    public static FilterBinding bind(View rootView) {
        // Each required child is looked up in turn; the first missing id is reported.
        int id;
        // id is reassigned before every lookup so that the code after this block knows which check
        // failed. For example, if every view through pagin_loading is found but scroll_host is
        // not, id holds R.id.scroll_host and that name is reported.
        missingId: {
            id = R.id.apply;
            MaterialButton apply = ViewBindings.findChildViewById(rootView, R.id.apply);
            if (apply != null) {
                id = R.id.back;
                ImageView back = ViewBindings.findChildViewById(rootView, R.id.back);
                if (back != null) {
                    id = R.id.button_up;
                    ImageView buttonUp = ViewBindings.findChildViewById(rootView, R.id.button_up);
                    if (buttonUp != null) {
                        id = R.id.clear;
                        TextView clear = ViewBindings.findChildViewById(rootView, R.id.clear);
                        if (clear != null) {
                            id = R.id.filter_detail;
                            RecyclerView filterDetail = ViewBindings.findChildViewById(rootView, R.id.filter_detail);
                            if (filterDetail != null) {
                                id = R.id.filters;
                                RecyclerView filters = ViewBindings.findChildViewById(rootView, R.id.filters);
                                if (filters != null) {
                                    id = R.id.filters_title;
                                    // filters_title must be present as a TextView for bind to
                                    // succeed, like every other checked view.
                                    TextView filtersTitle = ViewBindings.findChildViewById(rootView, R.id.filters_title);
                                    if (filtersTitle != null) {
                                        id = R.id.filters_unavailable;
                                        TextView filtersUnavailable = ViewBindings.findChildViewById(rootView, R.id.filters_unavailable);
                                        if (filtersUnavailable != null) {
                                            id = R.id.grid;
                                            RecyclerView grid = ViewBindings.findChildViewById(rootView, R.id.grid);
                                            if (grid != null) {
                                                id = R.id.loading;
                                                WidgetLoading loading = ViewBindings.findChildViewById(rootView, R.id.loading);
                                                if (loading != null) {
                                                    id = R.id.no_available_movies;
                                                    TextView noAvailableMovies = ViewBindings.findChildViewById(rootView, R.id.no_available_movies);
                                                    if (noAvailableMovies != null) {
                                                        id = R.id.pagin_loading;
                                                        ProgressBar paginLoading = ViewBindings.findChildViewById(rootView, R.id.pagin_loading);
                                                        if (paginLoading != null) {
                                                            id = R.id.scroll_host;
                                                            // The view with the scroll_host id must be a
                                                            // NestedScrollableHost. Another class throws
                                                            // ClassCastException at this assignment, and a null
                                                            // result stops binding with scroll_host in the
                                                            // message.
                                                            NestedScrollableHost scrollHost = ViewBindings.findChildViewById(rootView, R.id.scroll_host);
                                                            if (scrollHost != null) {
                                                                id = R.id.show_filters;
                                                                MaterialButton showFilters = ViewBindings.findChildViewById(rootView, R.id.show_filters);
                                                                if (showFilters != null) {
                                                                    id = R.id.sort;
                                                                    RecyclerView sort = ViewBindings.findChildViewById(rootView, R.id.sort);
                                                                    if (sort != null) {
                                                                        id = R.id.sort_title;
                                                                        // sort_title is checked after sort, so with both
                                                                        // absent the message names sort.
                                                                        TextView sortTitle = ViewBindings.findChildViewById(rootView, R.id.sort_title);
                                                                        if (sortTitle != null) {
                                                                            id = R.id.title;
                                                                            TextView title = ViewBindings.findChildViewById(rootView, R.id.title);
                                                                            if (title != null) {
                                                                                // Reached only after all seventeen checks passed;
                                                                                // the ConstraintLayout cast is the last thing that
                                                                                // can fail.
                                                                                return new FilterBinding((ConstraintLayout) rootView, apply, back, buttonUp, clear, filterDetail, filters, filtersTitle, filtersUnavailable, grid, loading, noAvailableMovies, paginLoading, scrollHost, showFilters, sort, sortTitle, title);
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
                            }
                        }
                    }
                }
            }
            // Leaves the block only on a null lookup, since success returned above.
            break missingId;
        }
        // getResourceName gives the full package:type/entry form and throws
        // Resources.NotFoundException if the id is not a resource the root can resolve.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
