package ua.lormelor.lormelor;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;

import d2.m_2;

import m2.e_2;

import t1.h_2;

/**
 * Extension of RequestBuilder. Includes all generated request options easily accessible in a chained call.
 *
 * @param <TranscodeType> The type of resource to decode.
 */
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> {
    /**
     * Package-private: instances come from GlideRequests.as, which passes itself as the request
     * manager.
     */
    GlideRequest(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * Every override here only narrows the return type. It casts what the superclass returns, so
     * chained calls stay typed as GlideRequest. The cast holds only while the superclass returns a
     * GlideRequest; anything else fails with ClassCastException at that call.
     */
    @Override
    public GlideRequest<TranscodeType> u0(e_2<TranscodeType> listener) {
        return (GlideRequest<TranscodeType>) super.u0(listener);
    }

    @Override
    public GlideRequest<TranscodeType> a(m2.a_2<?> requestOptions) {
        return (GlideRequest<TranscodeType>) super.a(requestOptions);
    }

    @Override
    public GlideRequest<TranscodeType> m0(float value) {
        return (GlideRequest<TranscodeType>) super.m0(value);
    }

    @Override
    public GlideRequest<TranscodeType> n0(boolean flag) {
        return (GlideRequest<TranscodeType>) super.n0(flag);
    }

    /**
     * Overridden so a copied builder is still a GlideRequest and the chain keeps its type.
     */
    @Override
    public GlideRequest<TranscodeType> clone() {
        return (GlideRequest<TranscodeType>) super.clone();
    }

    @Override
    public GlideRequest<TranscodeType> q0(h_2<Bitmap> transformation) {
        return (GlideRequest<TranscodeType>) super.q0(transformation);
    }

    @Override
    public GlideRequest<TranscodeType> transition(TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        return (GlideRequest<TranscodeType>) super.transition(transitionOptions);
    }

    /**
     * Both load overloads are narrowed, so a String model and any other model return the same
     * subtype.
     */
    @Override
    public GlideRequest<TranscodeType> load(Object model) {
        return (GlideRequest<TranscodeType>) super.load(model);
    }

    @Override
    public GlideRequest<TranscodeType> load(String s) {
        return (GlideRequest<TranscodeType>) super.load(s);
    }

    @Override
    public GlideRequest<TranscodeType> i(m_2 strategy) {
        return (GlideRequest<TranscodeType>) super.i(strategy);
    }

    @Override
    public GlideRequest<TranscodeType> decode(Class<?> resourceClass) {
        return (GlideRequest<TranscodeType>) super.decode(resourceClass);
    }

    @Override
    public GlideRequest<TranscodeType> c() {
        return (GlideRequest<TranscodeType>) super.c();
    }

    @Override
    public GlideRequest<TranscodeType> m() {
        return (GlideRequest<TranscodeType>) super.m();
    }

    @Override
    public GlideRequest<TranscodeType> V() {
        return (GlideRequest<TranscodeType>) super.V();
    }

    @Override
    public GlideRequest<TranscodeType> X() {
        return (GlideRequest<TranscodeType>) super.X();
    }

    @Override
    public GlideRequest<TranscodeType> Z() {
        return (GlideRequest<TranscodeType>) super.Z();
    }

    @Override
    public GlideRequest<TranscodeType> priority(Priority priority) {
        return (GlideRequest<TranscodeType>) super.priority(priority);
    }

    @Override
    public GlideRequest<TranscodeType> k(int value) {
        return (GlideRequest<TranscodeType>) super.k(value);
    }

    @Override
    public GlideRequest<TranscodeType> l(int value) {
        return (GlideRequest<TranscodeType>) super.l(value);
    }

    @Override
    public GlideRequest<TranscodeType> t0(boolean flag) {
        return (GlideRequest<TranscodeType>) super.t0(flag);
    }

    @Override
    public GlideRequest<TranscodeType> override(int width, int height) {
        return (GlideRequest<TranscodeType>) super.override(width, height);
    }

    @Override
    public GlideRequest<TranscodeType> e0(int value) {
        return (GlideRequest<TranscodeType>) super.e0(value);
    }

    @Override
    public GlideRequest<TranscodeType> l0(t1.c_2 key) {
        return (GlideRequest<TranscodeType>) super.l0(key);
    }

    @Override
    public <Y> GlideRequest<TranscodeType> set(t1.e_2<Y> option, Y value) {
        return (GlideRequest<TranscodeType>) super.set(option, value);
    }

    /**
     * Deprecated varargs entry; it forwards the transformations array unchanged to s0.
     */
    @Deprecated
    public GlideRequest transforms(h_2... transformations) {
        return (GlideRequest<TranscodeType>) super.s0(transformations);
    }

    @Override
    public GlideRequest<TranscodeType> h(w1.j_2 value) {
        return (GlideRequest<TranscodeType>) super.h(value);
    }
}
