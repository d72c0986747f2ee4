/*
 * Bridges Glide's startup to CallScreenGlideModule. Every hook goes to one module instance built
 * in the constructor, and getRequestManagerFactory makes Glide hand out GlideRequests.
 */
package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import dorritra.callscreen.CallScreenGlideModule;

import java.util.Collections;
import java.util.Set;

/**
 * What Glide's annotation processor makes from CallScreenGlideModule (the processor does not run
 * in this build): Glide finds this class by name and builds GlideRequests through it.
 */
@SuppressWarnings("deprecation")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final CallScreenGlideModule appGlideModule;

    /**
     * The Context parameter goes unused, because the module needs none to be built.
     */
    public GeneratedAppGlideModuleImpl(Context context) {
        appGlideModule = new CallScreenGlideModule();
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @NonNull
    @Override
    public Set<Class<?>> getExcludedModuleClasses() {
        // An empty set excludes no library modules.
        return Collections.emptySet();
    }

    @NonNull
    @Override
    GeneratedRequestManagerFactory getRequestManagerFactory() {
        // Returns a new factory on each call. That factory makes every request manager a
        // GlideRequests, which is what lets GlideApp's casts succeed.
        return new GeneratedRequestManagerFactory();
    }
}
