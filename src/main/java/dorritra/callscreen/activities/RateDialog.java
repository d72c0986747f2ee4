/*
 * Asks the user for a rating of one to five stars. Tapping a star stores the count and lights that
 * many stars. Submitting with no star shakes the star row. A count of 4 or 5 calls
 * AppUtils.rateApp, and 1 to 3 calls AppUtils.sendFeedBack; in both cases KEY_IS_RATED is saved as
 * true and the dialog closes. Closing with the close icon saves nothing, so PreviewActivityOld
 * shows the dialog again on its next apply.
 */
package dorritra.callscreen.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zalnozo.flashalert.ultis.AppUtils;
import dorritra.callscreen.utils.Constant;
import dorritra.callscreen.utils.DataUtils;

import com.zalnozo.flashnotification.R;

public class RateDialog extends Dialog {

    private ImageView ivStar1, ivStar2, ivStar3, ivStar4, ivStar5;
    private TextView tvSubmit;
    /**
     * Stays 0 until a star is tapped; submit treats 0 as no rating given.
     */
    private int star_count;
    private Activity activity;
    private LinearLayout starContainer;
    private ImageView[] ivStars;

    public RateDialog(@NonNull Context context) {
        super(context, android.R.style.Theme_Holo_Dialog_NoActionBar);
        // The context must be an Activity, or this cast throws ClassCastException. It is kept for
        // the shake animation, the rate and feedback calls and DataUtils.
        this.activity = (Activity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_smart_rate);
        starContainer = findViewById(R.id.star_container);
        ivStar1 = findViewById(R.id.iv_star_1);
        ivStar2 = findViewById(R.id.iv_star_2);
        ivStar3 = findViewById(R.id.iv_star_3);
        ivStar4 = findViewById(R.id.iv_star_4);
        ivStar5 = findViewById(R.id.iv_star_5);
        tvSubmit = findViewById(R.id.tv_submit);

        ivStar1.setOnClickListener(onClickListener);
        ivStar2.setOnClickListener(onClickListener);
        ivStar3.setOnClickListener(onClickListener);
        ivStar4.setOnClickListener(onClickListener);
        ivStar5.setOnClickListener(onClickListener);
        // The array order matches star order, so setStar handles star i+1 at index i.
        ivStars = new ImageView[]{ivStar1, ivStar2, ivStar3, ivStar4, ivStar5};
        tvSubmit.setOnClickListener(onClickListener);
        findViewById(R.id.iv_close).setOnClickListener(onClickListener);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {

                case R.id.iv_star_1:
                    star_count = 1;
                    setStar(star_count);
                    break;
                case R.id.iv_star_2:
                    star_count = 2;
                    setStar(star_count);
                    break;
                case R.id.iv_star_3:
                    star_count = 3;
                    setStar(star_count);
                    break;
                case R.id.iv_star_4:
                    star_count = 4;
                    setStar(star_count);
                    break;
                case R.id.iv_star_5:
                    star_count = 5;
                    setStar(star_count);
                    break;
                case R.id.tv_submit:
                    if (star_count == 0){
                        starContainer.startAnimation(AnimationUtils.loadAnimation(activity,R.anim.shake));
                    }else {
                        // For example, 4 stars goes to rateApp and 3 stars goes to sendFeedBack.
                        if (star_count >= 4) {
                            AppUtils.rateApp(activity);
                        } else {
                            AppUtils.sendFeedBack(activity);
                        }
                        DataUtils.getInstance(activity).setBoolean(Constant.DataKey.KEY_IS_RATED, true);
                        RateDialog.this.dismiss();
                    }
                    break;
                case R.id.iv_close:
                    RateDialog.this.dismiss();
                    break;
            }

        }
    };

    /**
     * Lights each star whose index is below star_count and dims the rest; for example, 3 lights
     * indexes 0 to 2 and dims 3 and 4.
     */
    private void setStar(int star_count) {
        for (int i = 0; i < 5; i++) {
            if (i < star_count) {
                ivStars[i].setImageResource(R.drawable.ic_star_light);
            } else {
                ivStars[i].setImageResource(R.drawable.ic_star_blur);
            }
        }

    }
}
