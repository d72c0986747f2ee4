/*
 * Dialog that promotes a separate premium listing. Its only wired button opens that fixed store
 * page, shows a long toast, applies a custom activity transition and closes the dialog. Touching
 * outside does not close it, but back still cancels it because the dialog stays cancelable.
 */
package com.zalnozo.flashalert.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnozo.flashnotification.R;

public class UpgradeDialog extends Dialog{
    private Activity mContext;
    public UpgradeDialog(final Activity context) {
        super( context, android.R.style.Theme_Holo_Dialog_NoActionBar);
        mContext = context;
        requestWindowFeature( Window.FEATURE_NO_TITLE);
        // Only outside touches are blocked; back still closes the dialog because setCancelable is
        // not turned off.
        setCanceledOnTouchOutside( false);
        setContentView( R.layout.dialog_upgrade);
        TextView btRate = findViewById( R.id.btRate);
        TextView tvRateTitle = findViewById( R.id.tvRateTitle);
        TextView tvRateContent = findViewById( R.id.tvRateContent);
        btRate.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v) {
                // The store link is a fixed package listing, not built from the running app.
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.zalnozo.premium.flashnotification"));
                mContext.startActivity( intent);
                Toast.makeText( mContext,"Become VIP to have BEST service :)",Toast.LENGTH_LONG).show();
                // The transition override is applied on the host activity right after starting the
                // store intent, so it animates that switch.
                mContext.overridePendingTransition( R.anim.in, R.anim.main_activity_out);
                // The dialog closes only after the store is launched and the toast is shown.
                dismiss();
            }
        });
    }

}
