/*
 * Adds one model loader to Glide at startup and turns off manifest module lookup.
 * GeneratedAppGlideModuleImpl forwards Glide's calls to this class.
 */
package dorritra.callscreen;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;
import com.firebase.ui.storage.images.FirebaseImageLoader;
import com.google.firebase.storage.StorageReference;

import java.io.InputStream;

/**
 * The app's Glide module: lets GlideApp load theme thumbnails straight from a StorageReference.
 */
@GlideModule
public final class CallScreenGlideModule extends AppGlideModule {
    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        // append places the Firebase loader after Glide's own loaders for StorageReference models;
        // it yields an InputStream that Glide decodes as an image.
        registry.append(StorageReference.class, InputStream.class, new FirebaseImageLoader.Factory());
    }

    @Override
    public boolean isManifestParsingEnabled() {
        // Returning false makes Glide skip scanning the manifest for older-style modules.
        return false;
    }
}
