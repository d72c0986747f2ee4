/*
 * A TextView whose four constructors all apply MyFont's regular typeface, so the font is the same
 * whether the view is created in code or inflated from layout XML.
 */
package dorritra.callscreen.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;

import dorritra.callscreen.utils.MyFont;

public class TextViewRegular extends TextView {
    public TextViewRegular(Context context) {
        super(context);
        initView(context);

    }

    public TextViewRegular(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TextViewRegular(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public TextViewRegular(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context){
        // Called after super, so this typeface overrides any fontFamily or textStyle given in XML.
        this.setTypeface(MyFont.getRegular(context));
    }
}
