/*
 * A plain RequestBuilder subclass with the transcode type as its parameter, adding no options of
 * its own.
 */
package dorritra.callscreen;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

/**
 * What Glide's annotation processor makes (it does not run in this build): the request type that
 * GlideRequests hands out.
 */
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> {
    /**
     * Package-private, so only code in this package, such as GlideRequests, creates requests; the
     * arguments go to RequestBuilder unchanged.
     */
    GlideRequest(@NonNull Glide glide, @NonNull RequestManager requestManager,
                 @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }
}
