/*
 * TextView that applies the typeface from AppUtils.getTypefaceRobotoMedium in each of its four
 * constructors, so the font holds whether the view is built in code or inflated from XML.
 */
package com.zalnozo.flashalert.customview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zalnozo.flashalert.ultis.AppUtils;

public class TextViewRobotoMedium extends TextView {

    public TextViewRobotoMedium(Context context) {
        super(context);
        // Set after super, so it replaces any typeface taken from XML attributes or style.
        this.setTypeface(AppUtils.getTypefaceRobotoMedium(context));
    }

    public TextViewRobotoMedium(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setTypeface(AppUtils.getTypefaceRobotoMedium(context));
    }

    public TextViewRobotoMedium(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setTypeface(AppUtils.getTypefaceRobotoMedium(context));
    }

    /**
     * The four-argument TextView constructor exists only from API 21, so this one may be called
     * only on Lollipop or later.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TextViewRobotoMedium(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.setTypeface(AppUtils.getTypefaceRobotoMedium(context));
    }
}
