/*
 * Wraps one LormelorAppGlideModule and forwards Glide's options, component registration and
 * manifest-parsing calls to it unchanged. This lets the app module's settings take effect when
 * Glide builds itself. The Context passed to the constructor is not kept.
 */
package com.bumptech.glide;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.Set;

import ua.lormelor.lormelor.LormelorAppGlideModule;

/**
 * What Glide's annotation processor generates for the app's @GlideModule: Glide finds this class
 * by name at start-up (Glide.getAnnotationGeneratedGlideModules), applies LormelorAppGlideModule
 * through it and builds request managers with GeneratedRequestManagerFactory.
 */
@SuppressWarnings("deprecation")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
  private final LormelorAppGlideModule appGlideModule;

  public GeneratedAppGlideModuleImpl(Context context) {
    appGlideModule = new LormelorAppGlideModule();
    // The discovery message is logged only when the Glide tag is loggable at debug level.
    if (Log.isLoggable("Glide", Log.DEBUG)) {
      Log.d("Glide", "Discovered AppGlideModule from annotation: ua.lormelor.lormelor.LormelorAppGlideModule");
    }
  }

  @Override
  public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
    appGlideModule.applyOptions(context, builder);
  }

  @Override
  public void registerComponents(@NonNull Context context, @NonNull Glide glide,
      @NonNull Registry registry) {
    appGlideModule.registerComponents(context, glide, registry);
  }

  @Override
  public boolean isManifestParsingEnabled() {
    // The app module decides whether Glide also reads modules declared in the manifest.
    return appGlideModule.isManifestParsingEnabled();
  }

  @Override
  @NonNull
  public Set<Class<?>> getExcludedModuleClasses() {
    // No manifest-declared module classes are excluded.
    return Collections.emptySet();
  }

  @Override
  @NonNull
  GeneratedRequestManagerFactory getRequestManagerFactory() {
    // Builds a new factory on each call; the factory holds no state.
    return new GeneratedRequestManagerFactory();
  }
}
