/*
 * A TextView that applies MyFont's bold typeface in every constructor, so the font is set whether
 * the view is built in code or inflated from XML.
 */
package dorritra.callscreen.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;

import dorritra.callscreen.utils.MyFont;

public class TextViewBold extends TextView {
    public TextViewBold(Context context) {
        super(context);
        initView(context);

    }

    public TextViewBold(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TextViewBold(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public TextViewBold(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context){
        // Runs after super, so it replaces any typeface that XML attributes or styles set.
        this.setTypeface(MyFont.getBold(context));
    }
}
