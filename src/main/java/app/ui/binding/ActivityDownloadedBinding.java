/*
 * Finds the empty text, loader and recycler of the downloaded-videos layout and keeps them as
 * final fields. inflate builds the layout and passes its root to bind. bind looks up the three ids
 * in order and returns a binding only when all of them are present; otherwise it throws.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;
import com.utg.prostotv.mobile.R;
import ua.lormelor.lormelor.views.WidgetLoading;

/**
 * Holds the views of R.layout.activity_downloaded (DownloadedVideoActivity).
 */
public final class ActivityDownloadedBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView emptyText;

  @NonNull
  public final WidgetLoading loader;

  @NonNull
  public final RecyclerView recycler;

  private ActivityDownloadedBinding(@NonNull FrameLayout rootView, @NonNull TextView emptyText, @NonNull WidgetLoading loader, @NonNull RecyclerView recycler) {
    this.rootView = rootView;
    this.emptyText = emptyText;
    this.loader = loader;
    this.recycler = recycler;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDownloadedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDownloadedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach set to false so that the layout's own root comes back for bind. A given
    // parent only supplies layout params. Attaching is done by addView below, which needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.activity_downloaded, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The first id not found is named in the exception.
   */
  @NonNull
  public static ActivityDownloadedBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so on a break it holds the id whose lookup came back null.
    missingId: {
      id = R.id.empty_text;
      TextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      id = R.id.loader;
      WidgetLoading loader = ViewBindings.findChildViewById(rootView, id);
      if (loader == null) {
        break missingId;
      }

      id = R.id.recycler;
      RecyclerView recycler = ViewBindings.findChildViewById(rootView, id);
      if (recycler == null) {
        break missingId;
      }

      // The root must be a FrameLayout, or this cast throws a ClassCastException.
      return new ActivityDownloadedBinding((FrameLayout) rootView, emptyText, loader, recycler);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
