/*
 * FrameLayout that consumes every touch event reaching its own onTouchEvent. Touches that no child
 * handles therefore end here and are not passed on to the views behind it.
 */
package com.zalnozo.flashalert.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class SwipeFamelayout extends FrameLayout {
    public SwipeFamelayout(Context context) {
        super(context);
    }

    public SwipeFamelayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeFamelayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SwipeFamelayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Returning true even for ACTION_DOWN claims the whole gesture, so later move and up events
     * also come here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
