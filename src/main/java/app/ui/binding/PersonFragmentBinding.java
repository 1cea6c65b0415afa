/*
 * Wraps the view tree built from the fragment_person layout and hands out typed references to its
 * twelve required child views and its FrameLayout root. Callers either let inflate create the
 * tree, or pass an existing tree to bind. Both paths end in bind, which looks up every id in a
 * fixed order and only then calls the private constructor. A layout lacking any of these ids, or
 * whose root is not a FrameLayout, fails inside bind, so a returned binding has every field set.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.utg.prostotv.mobile.R;

import ua.lormelor.lormelor.views.WidgetLoading;

import androidx.viewbinding.ViewBindings;

public final class PersonFragmentBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView buttonUp;

  @NonNull
  public final TextView filmographyTitle;

  @NonNull
  public final ImageView imageBg;

  @NonNull
  public final WidgetLoading loading;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView nameOriginal;

  @NonNull
  public final ImageView photo;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TextView story;

  @NonNull
  public final TextView storyTitle;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final RecyclerView videos;

  private PersonFragmentBinding(@NonNull FrameLayout rootView, @NonNull ImageView buttonUp,
      @NonNull TextView filmographyTitle, @NonNull ImageView imageBg,
      @NonNull WidgetLoading loading, @NonNull TextView name, @NonNull TextView nameOriginal,
      @NonNull ImageView photo, @NonNull ScrollView scrollView, @NonNull TextView story,
      @NonNull TextView storyTitle, @NonNull Toolbar toolbar, @NonNull RecyclerView videos) {
    this.rootView = rootView;
    this.buttonUp = buttonUp;
    this.filmographyTitle = filmographyTitle;
    this.imageBg = imageBg;
    this.loading = loading;
    this.name = name;
    this.nameOriginal = nameOriginal;
    this.photo = photo;
    this.scrollView = scrollView;
    this.story = story;
    this.storyTitle = storyTitle;
    this.toolbar = toolbar;
    this.videos = videos;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PersonFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PersonFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never told to attach, because an attaching inflate returns parent instead of
    // the new root. Parent is passed only so the root's layout parameters are built for it, and
    // the manual addView below keeps root as the argument to bind.
    View root = inflater.inflate(R.layout.fragment_person, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PersonFragmentBinding bind(@NonNull View rootView) {
    // Each lookup that finds nothing leaves the block; the last tried id names the missing view.
    int id;
    missingId: {
      // Lookups run in field order, so if both name and photo are absent, the sequence stops at
      // name and the exception reports only name's id.
      id = R.id.button_up;
      // findChildViewById returns a View cast to the declared type, so a view of another class
      // under this id throws ClassCastException here instead of taking the missing-view path.
      ImageView buttonUp = ViewBindings.findChildViewById(rootView, id);
      if (buttonUp == null) {
        break missingId;
      }

      id = R.id.filmography_title;
      TextView filmographyTitle = ViewBindings.findChildViewById(rootView, id);
      if (filmographyTitle == null) {
        break missingId;
      }

      id = R.id.image_bg;
      ImageView imageBg = ViewBindings.findChildViewById(rootView, id);
      if (imageBg == null) {
        break missingId;
      }

      id = R.id.loading;
      WidgetLoading loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.name_original;
      TextView nameOriginal = ViewBindings.findChildViewById(rootView, id);
      if (nameOriginal == null) {
        break missingId;
      }

      id = R.id.photo;
      ImageView photo = ViewBindings.findChildViewById(rootView, id);
      if (photo == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.story;
      TextView story = ViewBindings.findChildViewById(rootView, id);
      if (story == null) {
        break missingId;
      }

      id = R.id.story_title;
      TextView storyTitle = ViewBindings.findChildViewById(rootView, id);
      if (storyTitle == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // This Toolbar is android.widget.Toolbar, not the AppCompat class, so the view under toolbar
      // must be that framework class or a subclass of it.
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.videos;
      RecyclerView videos = ViewBindings.findChildViewById(rootView, id);
      if (videos == null) {
        break missingId;
      }

      // The root is cast last, so a root that is not a FrameLayout fails with ClassCastException
      // only after all twelve lookups have succeeded.
      return new PersonFragmentBinding((FrameLayout) rootView, buttonUp, filmographyTitle, imageBg,
          loading, name, nameOriginal, photo, scrollView, story, storyTitle, toolbar, videos);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
