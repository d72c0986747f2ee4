/*
 * A VideoView that adds no behaviour of its own: each constructor only passes its arguments to
 * VideoView, so the view can be built in code or inflated from a layout.
 */
package dorritra.callscreen.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The theme video view of the preview, call and in-call screens.
 */
public class MyTextureVideoView extends VideoView {
    public MyTextureVideoView(Context context) {
        super(context);
    }

    public MyTextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The three-argument form lets a layout apply a default style through defStyleAttr.
     */
    public MyTextureVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
