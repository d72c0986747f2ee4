package dorritra.callscreen;

import com.bumptech.glide.request.RequestOptions;

/**
 * What Glide's annotation processor makes (it does not run in this build): the request options
 * type that GlideRequests keeps as its defaults.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {
}
