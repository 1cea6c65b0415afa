/*
 * Finds the eight views of the download settings layout once and keeps them as final fields, so
 * callers reach them without repeated lookups. inflate builds the layout and hands its root to
 * bind, and bind can also be called on a view inflated elsewhere. bind looks up each id in turn
 * and either returns a binding holding every view or throws; there is no partial binding.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBindings;
import com.utg.prostotv.mobile.R;

/**
 * Holds the views of R.layout.activity_download_settings (DownloadSettingsActivity).
 */
public final class ActivityDownloadSettingsBinding {
  /**
   * The layout's top view. bind casts the given root to LinearLayout, so a root of any other type
   * fails with a ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView appName;

  @NonNull
  public final TextView appUsed;

  @NonNull
  public final TextView downloadedVideos;

  @NonNull
  public final ProgressBar loading;

  @NonNull
  public final TextView percentLoad;

  @NonNull
  public final ProgressBar storageIndicator;

  @NonNull
  public final TextView usedText;

  @NonNull
  public final SwitchCompat wifiDownloadSwitch;

  /**
   * Private, so instances come only from bind, after every view has been found non-null.
   */
  private ActivityDownloadSettingsBinding(@NonNull LinearLayout rootView, @NonNull TextView appName, @NonNull TextView appUsed, @NonNull TextView downloadedVideos, @NonNull ProgressBar loading, @NonNull TextView percentLoad, @NonNull ProgressBar storageIndicator, @NonNull TextView usedText, @NonNull SwitchCompat wifiDownloadSwitch) {
    this.rootView = rootView;
    this.appName = appName;
    this.appUsed = appUsed;
    this.downloadedVideos = downloadedVideos;
    this.loading = loading;
    this.percentLoad = percentLoad;
    this.storageIndicator = storageIndicator;
    this.usedText = usedText;
    this.wifiDownloadSwitch = wifiDownloadSwitch;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDownloadSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDownloadSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here means LayoutInflater returns the layout's own root rather than the
    // parent, and bind needs that root. The parent still supplies layout params, and any attaching
    // is done just below.
    View root = inflater.inflate(R.layout.activity_download_settings, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true, so that case needs a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The first id not found is named in the exception.
   */
  @NonNull
  public static ActivityDownloadSettingsBinding bind(@NonNull View rootView) {
    int id;
    // id is stored before each lookup. When a lookup returns null and breaks out of this block, id
    // still holds that view's id for the message below.
    missingId: {
      id = R.id.app_name;
      TextView appName = ViewBindings.findChildViewById(rootView, id);
      if (appName == null) {
        break missingId;
      }

      id = R.id.app_used;
      TextView appUsed = ViewBindings.findChildViewById(rootView, id);
      if (appUsed == null) {
        break missingId;
      }

      id = R.id.downloaded_videos;
      TextView downloadedVideos = ViewBindings.findChildViewById(rootView, id);
      if (downloadedVideos == null) {
        break missingId;
      }

      id = R.id.loading;
      ProgressBar loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.percent_load;
      TextView percentLoad = ViewBindings.findChildViewById(rootView, id);
      if (percentLoad == null) {
        break missingId;
      }

      id = R.id.storage_indicator;
      ProgressBar storageIndicator = ViewBindings.findChildViewById(rootView, id);
      if (storageIndicator == null) {
        break missingId;
      }

      id = R.id.used_text;
      TextView usedText = ViewBindings.findChildViewById(rootView, id);
      if (usedText == null) {
        break missingId;
      }

      id = R.id.wifi_download_switch;
      SwitchCompat wifiDownloadSwitch = ViewBindings.findChildViewById(rootView, id);
      if (wifiDownloadSwitch == null) {
        break missingId;
      }

      return new ActivityDownloadSettingsBinding((LinearLayout) rootView, appName, appUsed, downloadedVideos, loading, percentLoad, storageIndicator, usedText, wifiDownloadSwitch);
    }
    // getResourceName gives the full package:type/name form of the id that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
