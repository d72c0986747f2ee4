/*
 * A RelativeLayout that keeps the width its parent gives it and sets its height to 16/9 of that
 * width, giving a 9:16 portrait box.
 */
package dorritra.callscreen.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

public class HDImage extends RelativeLayout {
    public HDImage(Context context) {
        super(context);
    }

    public HDImage(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HDImage(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public HDImage(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // Integer division truncates: a width of 1080 gives a height of 1920, and a width of 100
        // gives 177. Children keep the sizes that super measured with the original height spec.
        setMeasuredDimension(width, width * 16 / 9);
    }
}
