package ua.lormelor.lormelor;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;

/**
 * The entry point of the generated API: GlideApp.with(...) returns GlideRequests, so chains are
 * typed as GlideRequest and carry AppRequestOptions. The cast holds because
 * com.bumptech.glide.GeneratedAppGlideModuleImpl makes Glide build its request managers as
 * GlideRequests.
 */
public final class GlideApp {
  private GlideApp() {
  }

  /**
   * @see Glide#with(Context)
   */
  @NonNull
  public static GlideRequests with(@NonNull Context context) {
    return (GlideRequests) Glide.with(context);
  }
}
