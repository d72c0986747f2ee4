/*
 * TextView that applies the typeface from AppUtils.getTypefaceRobotoThin and white text in each of
 * its four constructors, whether the view is built in code or inflated from XML.
 */
package com.zalnozo.flashalert.customview;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zalnozo.flashalert.ultis.AppUtils;

public class TextViewRobotoThin extends TextView {
    public TextViewRobotoThin(Context context) {
        super(context);
        this.setTypeface(AppUtils.getTypefaceRobotoThin(context));
        // Both calls run after super, so they replace any typeface or textColor given in XML
        // attributes or style. To change the color, call setTextColor after construction.
        this.setTextColor(Color.WHITE);
    }

    public TextViewRobotoThin(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setTypeface(AppUtils.getTypefaceRobotoThin(context));
        this.setTextColor(Color.WHITE);
    }

    public TextViewRobotoThin(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setTypeface(AppUtils.getTypefaceRobotoThin(context));
        this.setTextColor(Color.WHITE);
    }

    /**
     * The four-argument TextView constructor exists only from API 21, so this one may be called
     * only on Lollipop or later.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TextViewRobotoThin(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.setTypeface(AppUtils.getTypefaceRobotoThin(context));
        this.setTextColor(Color.WHITE);
    }
}
