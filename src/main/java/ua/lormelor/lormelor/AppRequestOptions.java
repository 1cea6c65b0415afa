package ua.lormelor.lormelor;

import android.graphics.Bitmap;

import com.bumptech.glide.g_2;

import d2.m_2;

import m2.f_2;

import t1.e_2;
import t1.h_2;

import w1.j_2;

/**
 * Request options whose chained calls keep returning this type.
 */
public final class AppRequestOptions extends f_2 {

    /**
     * Each override only casts the superclass result to narrow the return type, so chained calls
     * keep this type.
     */
    @Override
    public AppRequestOptions d() {
        return (AppRequestOptions) super.d();
    }

    @Override
    public AppRequestOptions clone() {
        // The cast assumes the superclass returns an instance of this class; a plain base instance
        // would throw ClassCastException.
        return (AppRequestOptions) super.clone();
    }

    @Override
    public AppRequestOptions f(Class<?> resourceClass) {
        return (AppRequestOptions) super.f(resourceClass);
    }

    @Override
    public AppRequestOptions h(j_2 strategy) {
        return (AppRequestOptions) super.h(strategy);
    }

    @Override
    public AppRequestOptions i(m_2 downsampleStrategy) {
        return (AppRequestOptions) super.i(downsampleStrategy);
    }

    @Override
    public AppRequestOptions k(int value) {
        return (AppRequestOptions) super.k(value);
    }

    @Override
    public AppRequestOptions l(int value) {
        return (AppRequestOptions) super.l(value);
    }

    @Override
    public AppRequestOptions U() {
        return (AppRequestOptions) super.U();
    }

    @Override
    public AppRequestOptions V() {
        return (AppRequestOptions) super.V();
    }

    @Override
    public AppRequestOptions X() {
        return (AppRequestOptions) super.X();
    }

    @Override
    public AppRequestOptions Z() {
        return (AppRequestOptions) super.Z();
    }

    @Override
    public AppRequestOptions d0(int width, int height) {
        return (AppRequestOptions) super.d0(width, height);
    }

    @Override
    public AppRequestOptions e0(int value) {
        return (AppRequestOptions) super.e0(value);
    }

    @Override
    public AppRequestOptions f0(g_2 priority) {
        return (AppRequestOptions) super.f0(priority);
    }

    /**
     * The type parameter ties the option to its value, so a mismatched pair fails at compile time.
     */
    @Override
    public <Y> AppRequestOptions k0(e_2<Y> option, Y value) {
        return (AppRequestOptions) super.k0(option, value);
    }

    @Override
    public AppRequestOptions l0(t1.c_2 key) {
        return (AppRequestOptions) super.l0(key);
    }

    @Override
    public AppRequestOptions m0(float value) {
        return (AppRequestOptions) super.m0(value);
    }

    @Override
    public AppRequestOptions n0(boolean flag) {
        return (AppRequestOptions) super.n0(flag);
    }

    @Override
    public AppRequestOptions q0(h_2<Bitmap> transformation) {
        return (AppRequestOptions) super.q0(transformation);
    }

    @Override
    public AppRequestOptions t0(boolean flag) {
        return (AppRequestOptions) super.t0(flag);
    }

    /**
     * Returns this type whatever options subclass is passed in.
     */
    @Override
    public AppRequestOptions a(m2.a_2<?> options) {
        return (AppRequestOptions) super.a(options);
    }

    @Override
    public AppRequestOptions b() {
        return (AppRequestOptions) super.b();
    }

}
