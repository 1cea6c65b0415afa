/*
 * Holds typed references to the child views of the video-player layout so a screen can reach them
 * without repeated id lookups. Callers get an instance either through inflate, which builds
 * R.layout.fragment_video_player and may attach it to a parent, or through bind, which works on a
 * view tree that is already inflated. Both paths end in bind. It resolves each child by id in a
 * fixed order and calls the private constructor only after all forty-five lookups succeed, so
 * every public field of a returned instance is non-null. Because the fields are final, an instance
 * stays tied to the one tree it was bound to.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.utg.prostotv.mobile.R;

import ua.lormelor.lormelor.views.InterceptConstraitLayout;
import ua.lormelor.lormelor.views.NoConnectionScreen;
import ua.lormelor.lormelor.views.SeekBar;
import ua.lormelor.lormelor.views.WidgetLoading;

/**
 * Instances can only come from bind, directly or through inflate, because the constructor is
 * private.
 */
public final class FragmentVideoPlayerBinding {
  /**
   * The root passed to bind, kept as a FrameLayout by the cast in bind. It is private and exposed
   * only through getRoot.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Looked up under R.id.back, not under an id matching the field name.
   */
  @NonNull
  public final ImageView backButton;

  @NonNull
  public final SeekBar briLevel;

  @NonNull
  public final LinearLayout briLevelContainer;

  @NonNull
  public final ImageView buttonLeft;

  @NonNull
  public final TextView castDeviceName;

  @NonNull
  public final ImageView closeList;

  @NonNull
  public final ImageView connection;

  /**
   * Typed as the custom InterceptConstraitLayout, so the view carrying this id in the layout must
   * be that class or a subclass.
   */
  @NonNull
  public final InterceptConstraitLayout control;

  /**
   * Typed as plain View, so any view class with this id satisfies the lookup; callers get only
   * View methods without a cast.
   */
  @NonNull
  public final View cover;

  @NonNull
  public final TextView episodeTitle;

  @NonNull
  public final ImageView favorites;

  /**
   * Plain View like cover, rewind and shutter, so the lookup places no constraint on its concrete
   * class.
   */
  @NonNull
  public final View forward;

  @NonNull
  public final ConstraintLayout info;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final LinearLayout listHeader;

  @NonNull
  public final TextView listTitle;

  @NonNull
  public final LinearLayout listsParent;

  @NonNull
  public final WidgetLoading loading;

  @NonNull
  public final ImageView lock;

  @NonNull
  public final ImageView menu;

  @NonNull
  public final TextView minus10;

  @NonNull
  public final ImageView next;

  @NonNull
  public final NoConnectionScreen noConnection;

  @NonNull
  public final ImageView openInFull;

  /**
   * Bound to R.id.orientaiton in bind. Renaming the field or the layout id means updating that
   * lookup to match.
   */
  @NonNull
  public final ImageView orientation;

  @NonNull
  public final ImageView playPause;

  @NonNull
  public final TextView plus10;

  @NonNull
  public final ImageView previous;

  @NonNull
  public final View rewind;

  @NonNull
  public final ImageView settings;

  @NonNull
  public final ImageView share;

  @NonNull
  public final View shutter;

  @NonNull
  public final TextView subtitles;

  /**
   * The SurfaceView found under R.id.surface_view, handed out as is; nothing here attaches it to a
   * player.
   */
  @NonNull
  public final SurfaceView surfaceView;

  @NonNull
  public final CardView thumb;

  @NonNull
  public final ImageView thumbImage;

  @NonNull
  public final TextView time;

  /**
   * Typed as the ExoPlayer DefaultTimeBar, so the layout must declare that class, or a subclass,
   * for this id.
   */
  @NonNull
  public final DefaultTimeBar timeBar;

  @NonNull
  public final ImageView toStart;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ImageView unlockScreen;

  @NonNull
  public final LinearLayout unlockScreenContainer;

  @NonNull
  public final TextView videoTitle;

  @NonNull
  public final SeekBar volLevel;

  @NonNull
  public final LinearLayout volLevelContainer;

  /**
   * Takes every view bind has already found and null-checked, in the same order as the fields. It
   * only stores them and does no checking of its own.
   */
  private FragmentVideoPlayerBinding(@NonNull FrameLayout rootView, @NonNull ImageView backButton,
      @NonNull SeekBar briLevel, @NonNull LinearLayout briLevelContainer,
      @NonNull ImageView buttonLeft, @NonNull TextView castDeviceName,
      @NonNull ImageView closeList, @NonNull ImageView connection,
      @NonNull InterceptConstraitLayout control, @NonNull View cover,
      @NonNull TextView episodeTitle, @NonNull ImageView favorites, @NonNull View forward,
      @NonNull ConstraintLayout info, @NonNull RecyclerView list, @NonNull LinearLayout listHeader,
      @NonNull TextView listTitle, @NonNull LinearLayout listsParent,
      @NonNull WidgetLoading loading, @NonNull ImageView lock, @NonNull ImageView menu,
      @NonNull TextView minus10, @NonNull ImageView next, @NonNull NoConnectionScreen noConnection,
      @NonNull ImageView openInFull, @NonNull ImageView orientation, @NonNull ImageView playPause,
      @NonNull TextView plus10, @NonNull ImageView previous, @NonNull View rewind,
      @NonNull ImageView settings, @NonNull ImageView share, @NonNull View shutter,
      @NonNull TextView subtitles, @NonNull SurfaceView surfaceView, @NonNull CardView thumb,
      @NonNull ImageView thumbImage, @NonNull TextView time, @NonNull DefaultTimeBar timeBar,
      @NonNull ImageView toStart, @NonNull Toolbar toolbar, @NonNull ImageView unlockScreen,
      @NonNull LinearLayout unlockScreenContainer, @NonNull TextView videoTitle,
      @NonNull SeekBar volLevel, @NonNull LinearLayout volLevelContainer) {
    // Each parameter shares its field's name, so the this. qualifier is what makes these
    // assignments reach the fields.
    this.rootView = rootView;
    this.backButton = backButton;
    this.briLevel = briLevel;
    this.briLevelContainer = briLevelContainer;
    this.buttonLeft = buttonLeft;
    this.castDeviceName = castDeviceName;
    this.closeList = closeList;
    this.connection = connection;
    this.control = control;
    this.cover = cover;
    this.episodeTitle = episodeTitle;
    this.favorites = favorites;
    this.forward = forward;
    this.info = info;
    this.list = list;
    this.listHeader = listHeader;
    this.listTitle = listTitle;
    this.listsParent = listsParent;
    this.loading = loading;
    this.lock = lock;
    this.menu = menu;
    this.minus10 = minus10;
    this.next = next;
    this.noConnection = noConnection;
    this.openInFull = openInFull;
    this.orientation = orientation;
    this.playPause = playPause;
    this.plus10 = plus10;
    this.previous = previous;
    this.rewind = rewind;
    this.settings = settings;
    this.share = share;
    this.shutter = shutter;
    this.subtitles = subtitles;
    this.surfaceView = surfaceView;
    this.thumb = thumb;
    this.thumbImage = thumbImage;
    this.time = time;
    this.timeBar = timeBar;
    this.toStart = toStart;
    this.toolbar = toolbar;
    this.unlockScreen = unlockScreen;
    this.unlockScreenContainer = unlockScreenContainer;
    this.videoTitle = videoTitle;
    this.volLevel = volLevel;
    this.volLevelContainer = volLevelContainer;
  }

  /**
   * Returns the same FrameLayout that bind received. For inflate callers, that is the root element
   * of the inflated layout.
   */
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Without a parent, the inflated root gets no layout params from a container, and it is returned
   * detached.
   */
  @NonNull
  public static FragmentVideoPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVideoPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false even when attachToParent is true. With true, LayoutInflater returns the parent
    // instead of the layout root, and bind needs the layout root to find the children and for the
    // FrameLayout cast.
    View root = inflater.inflate(R.layout.fragment_video_player, parent, false);
    // The root is added by hand after a detached inflate. A caller passing true must therefore
    // supply a non-null parent, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    // Any missing child makes bind throw here, after the view has been added to the parent when
    // attachToParent was true.
    return bind(root);
  }

  // Looks up every required child view; throws naming the first one that is missing.
  @NonNull
  public static FragmentVideoPlayerBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that the id of the failed lookup is still readable
    // after the break, where the error message is built.
    int id;
    // The labeled block has two exits: the return once every view is found, or a break on the
    // first null, which falls through to the throw.
    missingId: {
      // Lookups run in this fixed order, and the first null stops the search. If both list and
      // time are missing, the message names list, because list is checked first.
      id = R.id.back;
      // findChildViewById searches the descendants of rootView. Its generic result is cast to the
      // declared type, so a view with the right id but the wrong class fails with a
      // ClassCastException, not the missing-view message.
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.bri_level;
      SeekBar briLevel = ViewBindings.findChildViewById(rootView, id);
      if (briLevel == null) {
        break missingId;
      }

      id = R.id.bri_level_container;
      LinearLayout briLevelContainer = ViewBindings.findChildViewById(rootView, id);
      if (briLevelContainer == null) {
        break missingId;
      }

      id = R.id.button_left;
      ImageView buttonLeft = ViewBindings.findChildViewById(rootView, id);
      if (buttonLeft == null) {
        break missingId;
      }

      id = R.id.cast_device_name;
      TextView castDeviceName = ViewBindings.findChildViewById(rootView, id);
      if (castDeviceName == null) {
        break missingId;
      }

      id = R.id.close_list;
      ImageView closeList = ViewBindings.findChildViewById(rootView, id);
      if (closeList == null) {
        break missingId;
      }

      id = R.id.connection;
      ImageView connection = ViewBindings.findChildViewById(rootView, id);
      if (connection == null) {
        break missingId;
      }

      id = R.id.control;
      // The first lookup that depends on a custom view class; a plain ConstraintLayout under this
      // id would fail the cast here.
      InterceptConstraitLayout control = ViewBindings.findChildViewById(rootView, id);
      if (control == null) {
        break missingId;
      }

      id = R.id.cover;
      View cover = ViewBindings.findChildViewById(rootView, id);
      if (cover == null) {
        break missingId;
      }

      id = R.id.episode_title;
      TextView episodeTitle = ViewBindings.findChildViewById(rootView, id);
      if (episodeTitle == null) {
        break missingId;
      }

      id = R.id.favorites;
      ImageView favorites = ViewBindings.findChildViewById(rootView, id);
      if (favorites == null) {
        break missingId;
      }

      id = R.id.forward;
      // Assigned to a plain View, so this lookup succeeds for any view class as long as the id is
      // present.
      View forward = ViewBindings.findChildViewById(rootView, id);
      if (forward == null) {
        break missingId;
      }

      // The layout must carry the ids info and time for these lookups to succeed.
      id = R.id.info;
      // info is typed ConstraintLayout, so the layout element with this id must be a
      // ConstraintLayout or one of its subclasses.
      ConstraintLayout info = ViewBindings.findChildViewById(rootView, id);
      if (info == null) {
        break missingId;
      }

      id = R.id.list;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.list_header;
      LinearLayout listHeader = ViewBindings.findChildViewById(rootView, id);
      if (listHeader == null) {
        break missingId;
      }

      id = R.id.list_title;
      TextView listTitle = ViewBindings.findChildViewById(rootView, id);
      if (listTitle == null) {
        break missingId;
      }

      id = R.id.lists_parent;
      LinearLayout listsParent = ViewBindings.findChildViewById(rootView, id);
      if (listsParent == null) {
        break missingId;
      }

      id = R.id.loading;
      WidgetLoading loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.lock;
      ImageView lock = ViewBindings.findChildViewById(rootView, id);
      if (lock == null) {
        break missingId;
      }

      id = R.id.menu;
      ImageView menu = ViewBindings.findChildViewById(rootView, id);
      if (menu == null) {
        break missingId;
      }

      id = R.id.minus_10;
      TextView minus10 = ViewBindings.findChildViewById(rootView, id);
      if (minus10 == null) {
        break missingId;
      }

      id = R.id.next;
      ImageView next = ViewBindings.findChildViewById(rootView, id);
      if (next == null) {
        break missingId;
      }

      id = R.id.no_connection;
      NoConnectionScreen noConnection = ViewBindings.findChildViewById(rootView, id);
      if (noConnection == null) {
        break missingId;
      }

      id = R.id.open_in_full;
      ImageView openInFull = ViewBindings.findChildViewById(rootView, id);
      if (openInFull == null) {
        break missingId;
      }

      // The id is written orientaiton while the local and the field are orientation, so a search
      // by field name does not find this lookup.
      id = R.id.orientaiton;
      ImageView orientation = ViewBindings.findChildViewById(rootView, id);
      if (orientation == null) {
        break missingId;
      }

      id = R.id.play_pause;
      ImageView playPause = ViewBindings.findChildViewById(rootView, id);
      if (playPause == null) {
        break missingId;
      }

      id = R.id.plus_10;
      TextView plus10 = ViewBindings.findChildViewById(rootView, id);
      if (plus10 == null) {
        break missingId;
      }

      id = R.id.previous;
      ImageView previous = ViewBindings.findChildViewById(rootView, id);
      if (previous == null) {
        break missingId;
      }

      id = R.id.rewind;
      View rewind = ViewBindings.findChildViewById(rootView, id);
      if (rewind == null) {
        break missingId;
      }

      id = R.id.settings;
      ImageView settings = ViewBindings.findChildViewById(rootView, id);
      if (settings == null) {
        break missingId;
      }

      id = R.id.share;
      ImageView share = ViewBindings.findChildViewById(rootView, id);
      if (share == null) {
        break missingId;
      }

      id = R.id.shutter;
      View shutter = ViewBindings.findChildViewById(rootView, id);
      if (shutter == null) {
        break missingId;
      }

      id = R.id.subtitles;
      TextView subtitles = ViewBindings.findChildViewById(rootView, id);
      if (subtitles == null) {
        break missingId;
      }

      id = R.id.surface_view;
      // The cast to SurfaceView binds this lookup to the exact class declared for surface_view in
      // the layout.
      SurfaceView surfaceView = ViewBindings.findChildViewById(rootView, id);
      if (surfaceView == null) {
        break missingId;
      }

      id = R.id.thumb;
      CardView thumb = ViewBindings.findChildViewById(rootView, id);
      if (thumb == null) {
        break missingId;
      }

      id = R.id.thumb_image;
      ImageView thumbImage = ViewBindings.findChildViewById(rootView, id);
      if (thumbImage == null) {
        break missingId;
      }

      id = R.id.time;
      TextView time = ViewBindings.findChildViewById(rootView, id);
      if (time == null) {
        break missingId;
      }

      id = R.id.time_bar;
      // DefaultTimeBar is the ExoPlayer class; the layout must use it, or a subclass, for
      // time_bar.
      DefaultTimeBar timeBar = ViewBindings.findChildViewById(rootView, id);
      if (timeBar == null) {
        break missingId;
      }

      id = R.id.to_start;
      ImageView toStart = ViewBindings.findChildViewById(rootView, id);
      if (toStart == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.unlock_screen;
      ImageView unlockScreen = ViewBindings.findChildViewById(rootView, id);
      if (unlockScreen == null) {
        break missingId;
      }

      id = R.id.unlock_screen_container;
      LinearLayout unlockScreenContainer = ViewBindings.findChildViewById(rootView, id);
      if (unlockScreenContainer == null) {
        break missingId;
      }

      id = R.id.video_title;
      TextView videoTitle = ViewBindings.findChildViewById(rootView, id);
      if (videoTitle == null) {
        break missingId;
      }

      id = R.id.vol_level;
      SeekBar volLevel = ViewBindings.findChildViewById(rootView, id);
      if (volLevel == null) {
        break missingId;
      }

      id = R.id.vol_level_container;
      // The last check. Reaching the return below means every one of the lookups above returned
      // non-null.
      LinearLayout volLevelContainer = ViewBindings.findChildViewById(rootView, id);
      if (volLevelContainer == null) {
        break missingId;
      }

      // rootView must itself be a FrameLayout. Otherwise this cast fails only after every child
      // lookup has succeeded.
      return new FragmentVideoPlayerBinding((FrameLayout) rootView, backButton, briLevel,
          briLevelContainer, buttonLeft, castDeviceName, closeList, connection, control,
          cover, episodeTitle, favorites, forward, info, list, listHeader, listTitle, listsParent,
          loading, lock, menu, minus10, next, noConnection, openInFull, orientation, playPause,
          plus10, previous, rewind, settings, share, shutter, subtitles, surfaceView, thumb,
          thumbImage, time, timeBar, toStart, toolbar, unlockScreen, unlockScreenContainer,
          videoTitle, volLevel, volLevelContainer);
    }
    // Runs only after a break. getResourceName turns the numeric id back into its
    // package:type/entry name, so a missing play_pause yields a message ending in id/play_pause.
    String missingId = rootView.getResources().getResourceName(id);
    // An unchecked exception, so it also passes through both inflate overloads to their callers
    // without any declaration.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
