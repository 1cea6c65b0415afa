package ua.lormelor.lormelor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import j2.h_2;
import j2.m_2;

import m2.f_2;

/**
 * Extension of RequestManager. Includes all generated request options easily accessible in a chained call.
 */
public class GlideRequests extends RequestManager {
    /**
     * The manager whose builders are all GlideRequest instances; see as() below.
     */
    public GlideRequests(Glide glide, h_2 lifecycle,
                         m_2 treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    /**
     * Options that are already AppRequestOptions pass straight through. Any other options are
     * handed to a() on a fresh AppRequestOptions, and that result is passed on instead.
     */
    @Override
    protected void x(f_2 options) {
        if (options instanceof AppRequestOptions) {
            super.x(options);
        } else {
            super.x(new AppRequestOptions().a(options));
        }
    }

    /**
     * Builds GlideRequest directly. The casts in j(), n() and load() below hold only while the
     * superclass creates its builders through this method.
     */
    @Override
    public <ResourceType> GlideRequest<ResourceType> as(Class<ResourceType> resourceClass) {
        return new GlideRequest<>(q, this, resourceClass, r);
    }

    @Override
    public GlideRequest<Bitmap> j() {
        return (GlideRequest<Bitmap>) super.j();
    }

    @Override
    public GlideRequest<Drawable> n() {
        return (GlideRequest<Drawable>) super.n();
    }

    @Override
    public GlideRequest<Drawable> load(String string) {
        return (GlideRequest<Drawable>) super.load(string);
    }
}
