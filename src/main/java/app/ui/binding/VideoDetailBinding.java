/*
 * Holds typed references to the views of the fragment_video_detail layout so that callers don't
 * look them up by id. The inflate methods build the view hierarchy from that layout and hand the
 * root to bind. bind searches the root for each required child id in a fixed order, stops at the
 * first one that is absent, and throws a NullPointerException naming that id. Only when every
 * lookup succeeds does bind call the private constructor, which stores the root and the views
 * exposed as public final fields. Barriers, guidelines, descriptionTitle and three of the dividers
 * are also required by bind, but none of them gets a field.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentContainerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.utg.prostotv.mobile.R;

import ua.lormelor.lormelor.views.WidgetLoading;

/**
 * Instances are immutable: every field is final and set once by the constructor, and the only way
 * to get an instance is through inflate or bind.
 */
public final class VideoDetailBinding {
  /**
   * Kept private and handed out through getRootView; its type is FrameLayout because bind casts
   * the given root to that class.
   */
  private final FrameLayout rootView;

  public final TextView age;

  public final TextView audio;

  public final ImageView buttonUp;

  public final ImageView contentLogo;

  public final TextView continueText;

  public final TextView delivery;

  public final TextView description;

  public final LinearLayout dislike;

  public final TextView dislikeCnt;

  public final View divider3;

  public final View divider4;

  public final View divider6;

  public final TextView duration;

  public final LinearLayout favorites;

  public final TextView genre;

  public final ImageView icDislike;

  public final ImageView icFavorites;

  public final ImageView icLike;

  public final ImageView image;

  public final ImageView imageSmall;

  public final LinearLayout imdb;

  public final LinearLayout like;

  public final TextView likeCnt;

  /**
   * Typed as WidgetLoading, so the view with id loading must be that class or a subclass, or the
   * assignment in bind fails with a ClassCastException.
   */
  public final WidgetLoading loading;

  public final RecyclerView persons;

  public final LinearLayout play;

  public final TextView quality;

  /**
   * Filled from the view whose id is rate_imdp, so the field name and the layout id differ.
   */
  public final TextView rateImdb;

  public final RecyclerView recommended;

  public final TextView recommendedTitle;

  public final RecyclerView screenshots;

  public final TextView screenshotsTitle;

  public final NestedScrollView scrollView;

  public final LinearLayout seasons;

  /**
   * Looked up separately from seasonsViewPager; nothing in this class links the tab layout to the
   * pager.
   */
  public final TabLayout seasonsTabLayout;

  public final ViewPager2 seasonsViewPager;

  public final LinearLayout share;

  public final TextView subtitle;

  public final TextView title;

  public final TextView titleOriginal;

  public final Toolbar toolbar;

  public final View toolbarBg;

  public final TextView toolbarText;

  public final LinearLayout trailer;

  /**
   * Only the container view is bound here; this class adds no fragment to it.
   */
  public final FragmentContainerView videoFragmentContainer;

  public final TextView yearCountry;

  /**
   * Private and called only from bind, after every argument has been checked for null. Its
   * parameter order must match the argument list built there, because many adjacent parameters
   * share a type and a swap would still compile.
   */
  private VideoDetailBinding(FrameLayout rootView, TextView age, TextView audio, Barrier barrier1,
      Barrier barrier2, ImageView buttonUp, ImageView contentLogo, TextView continueText,
      TextView delivery, TextView description, TextView descriptionTitle, LinearLayout dislike,
      TextView dislikeCnt, View divider1, View divider2, View divider3, View divider4,
      View divider5, View divider6, TextView duration, LinearLayout favorites, TextView genre,
      Guideline guidelineEnd, Guideline guidelineStart, ImageView icDislike,
      ImageView icFavorites, ImageView icLike, ImageView image, ImageView imageSmall,
      LinearLayout imdb, LinearLayout like, TextView likeCnt, WidgetLoading loading,
      RecyclerView persons, LinearLayout play, TextView quality, TextView rateImdb,
      RecyclerView recommended, TextView recommendedTitle, RecyclerView screenshots,
      TextView screenshotsTitle, NestedScrollView scrollView, LinearLayout seasons,
      TabLayout seasonsTabLayout, ViewPager2 seasonsViewPager, LinearLayout share,
      TextView subtitle, TextView title, TextView titleOriginal, Toolbar toolbar, View toolbarBg,
      TextView toolbarText, LinearLayout trailer, FragmentContainerView videoFragmentContainer,
      TextView yearCountry) {
    // No null checks are needed here because bind breaks out before construction whenever a lookup
    // returns null.
    this.rootView = rootView;
    this.age = age;
    this.audio = audio;
    this.buttonUp = buttonUp;
    this.contentLogo = contentLogo;
    this.continueText = continueText;
    this.delivery = delivery;
    this.description = description;
    this.dislike = dislike;
    this.dislikeCnt = dislikeCnt;
    // divider1, divider2 and divider5 arrive as parameters but are not stored; only divider3,
    // divider4 and divider6 become fields.
    this.divider3 = divider3;
    this.divider4 = divider4;
    this.divider6 = divider6;
    this.duration = duration;
    this.favorites = favorites;
    this.genre = genre;
    this.icDislike = icDislike;
    this.icFavorites = icFavorites;
    this.icLike = icLike;
    this.image = image;
    this.imageSmall = imageSmall;
    this.imdb = imdb;
    this.like = like;
    this.likeCnt = likeCnt;
    this.loading = loading;
    this.persons = persons;
    this.play = play;
    this.quality = quality;
    this.rateImdb = rateImdb;
    this.recommended = recommended;
    this.recommendedTitle = recommendedTitle;
    this.screenshots = screenshots;
    this.screenshotsTitle = screenshotsTitle;
    this.scrollView = scrollView;
    this.seasons = seasons;
    this.seasonsTabLayout = seasonsTabLayout;
    this.seasonsViewPager = seasonsViewPager;
    this.share = share;
    this.subtitle = subtitle;
    this.title = title;
    this.titleOriginal = titleOriginal;
    this.toolbar = toolbar;
    this.toolbarBg = toolbarBg;
    this.toolbarText = toolbarText;
    this.trailer = trailer;
    this.videoFragmentContainer = videoFragmentContainer;
    this.yearCountry = yearCountry;
  }

  /**
   * Returns the same FrameLayout reference that was passed to bind.
   */
  public FrameLayout getRootView() {
    return rootView;
  }

  public static VideoDetailBinding inflate(LayoutInflater inflater) {
    // Passes a null parent, so the inflated root is not attached and gets no LayoutParams from a
    // parent; layout_* attributes on the root element therefore have no effect.
    return inflate(inflater, null, false);
  }

  public static VideoDetailBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The inflater is always told not to attach, even when attachToParent is true. The parent is
    // used only to generate LayoutParams for the root, and the attachment happens through the
    // explicit addView below.
    View root = inflater.inflate(R.layout.fragment_video_detail, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null, or this call throws a
      // NullPointerException.
      parent.addView(root);
    }
    // The inflated root, not the parent, goes to bind, so the lookups run over the inflated layout
    // only.
    return bind(root);
  }

  /**
   * Accepts a root inflated anywhere, as long as it is a FrameLayout and contains every required
   * id somewhere beneath it.
   */
  public static VideoDetailBinding bind(View rootView) {
    // Always holds the id of the lookup in progress, so after a break it names exactly the view
    // that was missing.
    int id;
    // Labeled block: each failed lookup jumps past the return to the error code after the block,
    // so a single throw site serves all required ids.
    missingId: {
      // Lookups run in a fixed order and stop at the first absent id. For example, if age exists
      // but audio does not, id is left at R.id.audio and the message names audio, even when later
      // views are missing too.
      id = R.id.age;
      // findChildViewById returns an unchecked generic type. A view with the right id but the
      // wrong class therefore throws ClassCastException on this assignment instead of reaching the
      // missing-id path.
      TextView age = ViewBindings.findChildViewById(rootView, id);
      if (age == null) {
        break missingId;
      }

      id = R.id.audio;
      TextView audio = ViewBindings.findChildViewById(rootView, id);
      if (audio == null) {
        break missingId;
      }

      // Barriers, like the guidelines and descriptionTitle below, are checked only for presence.
      // Removing them from the layout makes bind throw even though no field holds them.
      id = R.id.barrier1;
      Barrier barrier1 = ViewBindings.findChildViewById(rootView, id);
      if (barrier1 == null) {
        break missingId;
      }

      id = R.id.barrier2;
      Barrier barrier2 = ViewBindings.findChildViewById(rootView, id);
      if (barrier2 == null) {
        break missingId;
      }

      id = R.id.button_up;
      ImageView buttonUp = ViewBindings.findChildViewById(rootView, id);
      if (buttonUp == null) {
        break missingId;
      }

      id = R.id.content_logo;
      ImageView contentLogo = ViewBindings.findChildViewById(rootView, id);
      if (contentLogo == null) {
        break missingId;
      }

      id = R.id.continue_text;
      TextView continueText = ViewBindings.findChildViewById(rootView, id);
      if (continueText == null) {
        break missingId;
      }

      id = R.id.delivery;
      TextView delivery = ViewBindings.findChildViewById(rootView, id);
      if (delivery == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.description_title;
      TextView descriptionTitle = ViewBindings.findChildViewById(rootView, id);
      if (descriptionTitle == null) {
        break missingId;
      }

      id = R.id.dislike;
      LinearLayout dislike = ViewBindings.findChildViewById(rootView, id);
      if (dislike == null) {
        break missingId;
      }

      id = R.id.dislike_cnt;
      TextView dislikeCnt = ViewBindings.findChildViewById(rootView, id);
      if (dislikeCnt == null) {
        break missingId;
      }

      id = R.id.divider1;
      View divider1 = ViewBindings.findChildViewById(rootView, id);
      if (divider1 == null) {
        break missingId;
      }

      id = R.id.divider2;
      View divider2 = ViewBindings.findChildViewById(rootView, id);
      if (divider2 == null) {
        break missingId;
      }

      id = R.id.divider3;
      View divider3 = ViewBindings.findChildViewById(rootView, id);
      if (divider3 == null) {
        break missingId;
      }

      id = R.id.divider4;
      View divider4 = ViewBindings.findChildViewById(rootView, id);
      if (divider4 == null) {
        break missingId;
      }

      id = R.id.divider5;
      View divider5 = ViewBindings.findChildViewById(rootView, id);
      if (divider5 == null) {
        break missingId;
      }

      id = R.id.divider6;
      View divider6 = ViewBindings.findChildViewById(rootView, id);
      if (divider6 == null) {
        break missingId;
      }

      id = R.id.duration;
      TextView duration = ViewBindings.findChildViewById(rootView, id);
      if (duration == null) {
        break missingId;
      }

      id = R.id.favorites;
      LinearLayout favorites = ViewBindings.findChildViewById(rootView, id);
      if (favorites == null) {
        break missingId;
      }

      id = R.id.genre;
      TextView genre = ViewBindings.findChildViewById(rootView, id);
      if (genre == null) {
        break missingId;
      }

      // Guideline is a ConstraintLayout class, so the layout must keep constraint guides with
      // these ids for binding to succeed.
      id = R.id.guideline_end;
      Guideline guidelineEnd = ViewBindings.findChildViewById(rootView, id);
      if (guidelineEnd == null) {
        break missingId;
      }

      id = R.id.guideline_start;
      Guideline guidelineStart = ViewBindings.findChildViewById(rootView, id);
      if (guidelineStart == null) {
        break missingId;
      }

      id = R.id.ic_dislike;
      ImageView icDislike = ViewBindings.findChildViewById(rootView, id);
      if (icDislike == null) {
        break missingId;
      }

      id = R.id.ic_favorites;
      ImageView icFavorites = ViewBindings.findChildViewById(rootView, id);
      if (icFavorites == null) {
        break missingId;
      }

      id = R.id.ic_like;
      ImageView icLike = ViewBindings.findChildViewById(rootView, id);
      if (icLike == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.image_small;
      ImageView imageSmall = ViewBindings.findChildViewById(rootView, id);
      if (imageSmall == null) {
        break missingId;
      }

      id = R.id.imdb;
      LinearLayout imdb = ViewBindings.findChildViewById(rootView, id);
      if (imdb == null) {
        break missingId;
      }

      id = R.id.like;
      LinearLayout like = ViewBindings.findChildViewById(rootView, id);
      if (like == null) {
        break missingId;
      }

      id = R.id.like_cnt;
      TextView likeCnt = ViewBindings.findChildViewById(rootView, id);
      if (likeCnt == null) {
        break missingId;
      }

      id = R.id.loading;
      WidgetLoading loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.persons;
      RecyclerView persons = ViewBindings.findChildViewById(rootView, id);
      if (persons == null) {
        break missingId;
      }

      id = R.id.play;
      LinearLayout play = ViewBindings.findChildViewById(rootView, id);
      if (play == null) {
        break missingId;
      }

      id = R.id.quality;
      TextView quality = ViewBindings.findChildViewById(rootView, id);
      if (quality == null) {
        break missingId;
      }

      // The id constant is rate_imdp while the local and the field are rateImdb; renaming the id
      // in the layout requires changing this line too.
      id = R.id.rate_imdp;
      TextView rateImdb = ViewBindings.findChildViewById(rootView, id);
      if (rateImdb == null) {
        break missingId;
      }

      id = R.id.recommended;
      RecyclerView recommended = ViewBindings.findChildViewById(rootView, id);
      if (recommended == null) {
        break missingId;
      }

      id = R.id.recommended_title;
      TextView recommendedTitle = ViewBindings.findChildViewById(rootView, id);
      if (recommendedTitle == null) {
        break missingId;
      }

      id = R.id.screenshots;
      RecyclerView screenshots = ViewBindings.findChildViewById(rootView, id);
      if (screenshots == null) {
        break missingId;
      }

      id = R.id.screenshots_title;
      TextView screenshotsTitle = ViewBindings.findChildViewById(rootView, id);
      if (screenshotsTitle == null) {
        break missingId;
      }

      // The search covers the whole tree under rootView, so the scroll view is found however
      // deeply it is nested; views inside it are found the same way.
      id = R.id.scroll_view;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.seasons;
      LinearLayout seasons = ViewBindings.findChildViewById(rootView, id);
      if (seasons == null) {
        break missingId;
      }

      id = R.id.seasons_tab_layout;
      TabLayout seasonsTabLayout = ViewBindings.findChildViewById(rootView, id);
      if (seasonsTabLayout == null) {
        break missingId;
      }

      // Bound as a plain view; no adapter is set here, so any pages come from code outside this
      // class.
      id = R.id.seasons_view_pager;
      ViewPager2 seasonsViewPager = ViewBindings.findChildViewById(rootView, id);
      if (seasonsViewPager == null) {
        break missingId;
      }

      id = R.id.share;
      LinearLayout share = ViewBindings.findChildViewById(rootView, id);
      if (share == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      // The title view in the layout must carry the id title for the lookup to succeed.
      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.title_original;
      TextView titleOriginal = ViewBindings.findChildViewById(rootView, id);
      if (titleOriginal == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbar_bg;
      View toolbarBg = ViewBindings.findChildViewById(rootView, id);
      if (toolbarBg == null) {
        break missingId;
      }

      id = R.id.toolbar_text;
      TextView toolbarText = ViewBindings.findChildViewById(rootView, id);
      if (toolbarText == null) {
        break missingId;
      }

      id = R.id.trailer;
      LinearLayout trailer = ViewBindings.findChildViewById(rootView, id);
      if (trailer == null) {
        break missingId;
      }

      id = R.id.video_fragment_container;
      // Only the container is fetched; bind does not touch any fragment it holds.
      FragmentContainerView videoFragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (videoFragmentContainer == null) {
        break missingId;
      }

      id = R.id.year_country;
      TextView yearCountry = ViewBindings.findChildViewById(rootView, id);
      if (yearCountry == null) {
        break missingId;
      }

      // Reached only when all lookups succeeded. The cast to FrameLayout throws ClassCastException
      // if the layout's root element is another type. descriptionTitle and the other unkept views
      // are passed here, but the constructor stores none of them.
      return new VideoDetailBinding((FrameLayout) rootView, age, audio, barrier1, barrier2,
          buttonUp, contentLogo, continueText, delivery, description, descriptionTitle, dislike,
          dislikeCnt, divider1, divider2, divider3, divider4, divider5, divider6, duration,
          favorites, genre, guidelineEnd, guidelineStart, icDislike, icFavorites, icLike, image,
          imageSmall, imdb, like, likeCnt, loading, persons, play, quality, rateImdb, recommended,
          recommendedTitle, screenshots, screenshotsTitle, scrollView, seasons, seasonsTabLayout,
          seasonsViewPager, share, subtitle, title, titleOriginal, toolbar, toolbarBg, toolbarText,
          trailer, videoFragmentContainer, yearCountry);
    }
    // getResourceName turns the numeric id into a string of the form package:id/entry, which ends
    // in id/audio for the case traced above. An id unknown to these resources would make this call
    // throw Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    // NullPointerException is unchecked, so callers of bind and inflate are not forced to catch
    // it; the message carries the resource name from the line above.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
