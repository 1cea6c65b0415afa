/*
 * Binds the fragment_profile_history layout: a FrameLayout root holding an AppBarLayout, a
 * RecyclerView grid, a loading widget and an AppCompat toolbar, all kept as fields. inflate builds
 * the tree and defers to bind, which checks the four ids in order before constructing. The first
 * absent id ends in a NullPointerException that names it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.utg.prostotv.mobile.R;

import ua.lormelor.lormelor.views.WidgetLoading;

import androidx.viewbinding.ViewBindings;

public final class ProfileHistoryFragmentBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final RecyclerView grid;

  @NonNull
  public final WidgetLoading loading;

  @NonNull
  public final Toolbar toolbar;

  private ProfileHistoryFragmentBinding(@NonNull FrameLayout rootView,
      @NonNull AppBarLayout appBar, @NonNull RecyclerView grid, @NonNull WidgetLoading loading,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.grid = grid;
    this.loading = loading;
    this.toolbar = toolbar;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProfileHistoryFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProfileHistoryFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here because an attaching inflate returns parent rather than the new
    // root, so attaching is done by hand and bind always receives the root.
    View root = inflater.inflate(R.layout.fragment_profile_history, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProfileHistoryFragmentBinding bind(@NonNull View rootView) {
    // Each lookup that finds nothing leaves the block; the last tried id names the missing view.
    int id;
    missingId: {
      id = R.id.app_bar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.grid;
      RecyclerView grid = ViewBindings.findChildViewById(rootView, id);
      if (grid == null) {
        break missingId;
      }

      id = R.id.loading;
      WidgetLoading loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // Toolbar here is the AppCompat class, so the view under toolbar must be that type, or the
      // assignment throws ClassCastException.
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast assumes a FrameLayout root; a root of another class throws ClassCastException
      // after every lookup has passed.
      return new ProfileHistoryFragmentBinding((FrameLayout) rootView, appBar, grid, loading,
          toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
