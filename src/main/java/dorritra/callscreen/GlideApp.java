/*
 * Static entry points that call Glide.with and cast the result to GlideRequests. The casts succeed
 * because GeneratedRequestManagerFactory builds every manager as a GlideRequests.
 */
package dorritra.callscreen;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;

/**
 * What Glide's annotation processor makes (it does not run in this build): Glide's entry points,
 * typed as the app's GlideRequests.
 */
public final class GlideApp {
    /**
     * No instances are made.
     */
    private GlideApp() {
    }

    @NonNull
    public static GlideRequests with(@NonNull Context context) {
        return (GlideRequests) Glide.with(context);
    }

    @NonNull
    public static GlideRequests with(@NonNull Activity activity) {
        return (GlideRequests) Glide.with(activity);
    }
}
