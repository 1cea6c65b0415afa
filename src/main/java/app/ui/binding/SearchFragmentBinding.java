/*
 * Binds the fragment_search layout, whose ConstraintLayout root holds a LinearLayout, a loading
 * widget, an ImageView, a TextInputEditText and a RecyclerView. Both inflate overloads build the
 * tree and end in bind. bind looks up the five ids in a fixed order and calls the private
 * constructor only when all are present. The constructor keeps every one of them as a field.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.utg.prostotv.mobile.R;

import ua.lormelor.lormelor.views.WidgetLoading;

import androidx.viewbinding.ViewBindings;

public final class SearchFragmentBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout empty;

  @NonNull
  public final WidgetLoading loading;

  @NonNull
  public final ImageView searchClear;

  @NonNull
  public final TextInputEditText searchInput;

  @NonNull
  public final RecyclerView searchList;

  private SearchFragmentBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout empty,
      @NonNull WidgetLoading loading, @NonNull ImageView searchClear,
      @NonNull TextInputEditText searchInput, @NonNull RecyclerView searchList) {
    this.rootView = rootView;
    this.empty = empty;
    this.loading = loading;
    this.searchClear = searchClear;
    this.searchInput = searchInput;
    this.searchList = searchList;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Same as passing a null parent and false: the tree is neither attached nor given layout
   * parameters from a container.
   */
  @NonNull
  public static SearchFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, since an attaching call returns parent; the manual addView
    // below keeps root as the argument to bind.
    View root = inflater.inflate(R.layout.fragment_search, parent, false);
    // attachToParent true with a null parent throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchFragmentBinding bind(@NonNull View rootView) {
    // Each lookup that finds nothing leaves the block; the last tried id names the missing view.
    int id;
    missingId: {
      id = R.id.empty;
      LinearLayout empty = ViewBindings.findChildViewById(rootView, id);
      if (empty == null) {
        break missingId;
      }

      id = R.id.loading;
      WidgetLoading loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.search_clear;
      ImageView searchClear = ViewBindings.findChildViewById(rootView, id);
      if (searchClear == null) {
        break missingId;
      }

      id = R.id.search_input;
      // TextInputEditText is the Material class, so a plain EditText under search_input makes this
      // assignment throw ClassCastException.
      TextInputEditText searchInput = ViewBindings.findChildViewById(rootView, id);
      if (searchInput == null) {
        break missingId;
      }

      id = R.id.search_list;
      RecyclerView searchList = ViewBindings.findChildViewById(rootView, id);
      if (searchList == null) {
        break missingId;
      }

      // The root cast needs an AndroidX ConstraintLayout; a root of any other class throws
      // ClassCastException here, after all five lookups.
      return new SearchFragmentBinding((ConstraintLayout) rootView, empty, loading, searchClear,
          searchInput, searchList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
