/*
 * Registers the app-level Glide module that Glide's annotation processor looks for.
 */
package ua.lormelor.lormelor;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public final class LormelorAppGlideModule extends AppGlideModule {
}
