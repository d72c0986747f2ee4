/*
 * Star-rating dialog with five tappable stars, a Submit button, an optional Later button and a
 * close icon. Tapping a star records the count in star_count and redraws the stars through
 * setStar. Submit with no star shakes the star row; otherwise four or five stars go to
 * AppUtils.rateApp, fewer go to AppUtils.sendFeedBack, and an "is_rate" flag is stored through
 * DataUtils. The views are bound in onCreate, so they exist only once the dialog is shown.
 */
package com.zalnozo.flashalert.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zalnozo.flashalert.activites.SuperMainActivity;
import com.zalnozo.flashalert.ultis.AppUtils;
import dorritra.callscreen.utils.DataUtils;
import com.zalnozo.flashnotification.R;

public class RateDialog extends Dialog {
    private ImageView ivStar1;
    private ImageView ivStar2;
    private ImageView ivStar3;
    private ImageView ivStar4;
    private ImageView ivStar5;
    private TextView tvSubmit;
    private TextView tvLater;
    private ImageView[] ivStars;
    private LinearLayout starContainer;
    /**
     * Zero means no star has been tapped yet, and Submit checks for it to refuse an empty rating.
     */
    private int star_count = 0;
    /**
     * Set from the constructor; when true the Later button is shown, otherwise it is hidden.
     */
    private boolean mIsShowOnExit;
    private Activity activity;

    public RateDialog( @NonNull Context context, boolean isShowOnExit) {
        super( context, android.R.style.Theme_Holo_Dialog_NoActionBar);
        // The context is cast to Activity, so passing a non-Activity context throws
        // ClassCastException here.
        activity = (Activity) context;
        mIsShowOnExit = isShowOnExit;
    }

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate( savedInstanceState);
        setContentView( R.layout.dialog_smart_rate);
        starContainer = findViewById( R.id.star_container);
        ivStar1 = findViewById( R.id.iv_star_1);
        ivStar2 = findViewById( R.id.iv_star_2);
        ivStar3 = findViewById( R.id.iv_star_3);
        ivStar4 = findViewById( R.id.iv_star_4);
        ivStar5 = findViewById( R.id.iv_star_5);
        tvSubmit = findViewById( R.id.tv_submit);
        tvLater = findViewById( R.id.tv_later);
        if(mIsShowOnExit){
            tvLater.setVisibility( View.VISIBLE);
        } else {
            tvLater.setVisibility( View.GONE);
        }
        ivStar1.setOnClickListener( onClickListener);
        ivStar2.setOnClickListener( onClickListener);
        ivStar3.setOnClickListener( onClickListener);
        ivStar4.setOnClickListener( onClickListener);
        ivStar5.setOnClickListener( onClickListener);
        // Array order matches star number minus one, which setStar relies on when it lights stars
        // by index.
        ivStars = new ImageView[]{ivStar1,ivStar2,ivStar3,ivStar4,ivStar5};
        tvSubmit.setOnClickListener( onClickListener);
        tvLater.setOnClickListener( onClickListener);
        findViewById( R.id.iv_close).setOnClickListener( onClickListener);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick( View v) {
            switch (v.getId()) {
                case R.id.iv_close:
                    dismiss();
                    break;
                case R.id.iv_star_1:
                    star_count = 1;
                    setStar( star_count);
                    break;
                case R.id.iv_star_2:
                    star_count = 2;
                    setStar( star_count);
                    break;
                case R.id.iv_star_3:
                    star_count = 3;
                    setStar( star_count);
                    break;
                case R.id.iv_star_4:
                    star_count = 4;
                    setStar( star_count);
                    break;
                case R.id.iv_star_5:
                    star_count = 5;
                    setStar( star_count);
                    break;
                case R.id.tv_submit:
                    // With no star chosen, the dialog stays open and the star row shakes as a
                    // prompt.
                    if(star_count == 0){
                        Animation animation = AnimationUtils.loadAnimation( activity, R.anim.shake);
                        starContainer.startAnimation( animation);
                    } else {
                        // The split is at four: a rating of 4 or 5 opens the rating flow, while 1
                        // to 3 opens feedback instead.
                        if(star_count >= 4){
                            AppUtils.rateApp( activity);
                        } else {
                            AppUtils.sendFeedBack( activity);
                        }
                        // The flag is stored for every non-zero rating, whichever branch ran.
                        DataUtils.getInstance( activity).setBoolean( "is_rate", true);
                        dismiss();
                    }
                    break;
                case R.id.tv_later:
                    dismiss();
                    // The thank-you screen is shown only if the host is a SuperMainActivity; a
                    // failed cast or any other exception is swallowed, so Later then just closes
                    // the dialog.
                    try {
                        ((SuperMainActivity) activity).showThankActivity();
                    } catch (Exception e){

                    }
                    break;
            }
        }
    };

    /**
     * Lights the first n stars and dims the rest; for example n = 3 lights indexes 0 to 2 and dims
     * 3 and 4.
     */
    private void setStar(int n){
        for(int i = 0; i < 5; i++){
            if(i < n){
                ivStars[i].setImageResource( R.drawable.ic_star_light);
            } else {
                ivStars[i].setImageResource( R.drawable.ic_star_blur);
            }
        }
    }
}
