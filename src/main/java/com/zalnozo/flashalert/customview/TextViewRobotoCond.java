/*
 * TextView that applies the typeface from AppUtils.getTypefaceRobotoCond in each of its four
 * constructors, so the font holds whether the view is built in code or inflated from XML.
 */
package com.zalnozo.flashalert.customview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zalnozo.flashalert.ultis.AppUtils;

public class TextViewRobotoCond extends TextView {
    public TextViewRobotoCond(Context context) {
        super(context);
        // Set after super, so it replaces any typeface taken from XML attributes or style.
        this.setTypeface(AppUtils.getTypefaceRobotoCond(context));
    }

    public TextViewRobotoCond(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setTypeface(AppUtils.getTypefaceRobotoCond(context));
    }

    public TextViewRobotoCond(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setTypeface(AppUtils.getTypefaceRobotoCond(context));
    }

    /**
     * The four-argument TextView constructor exists only from API 21, so this one may be called
     * only on Lollipop or later.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TextViewRobotoCond(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.setTypeface(AppUtils.getTypefaceRobotoCond(context));
    }
}
