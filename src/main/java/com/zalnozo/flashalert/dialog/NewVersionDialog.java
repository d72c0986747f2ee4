/*
 * Blocking dialog that tells the user a newer version exists. It offers a button that opens the
 * app's store page for the given package name and an exit button that closes the dialog and
 * finishes the calling activity. Because it cannot be cancelled, one of these two buttons is the
 * only way to leave.
 */
package com.zalnozo.flashalert.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zalnozo.flashnotification.R;

public class NewVersionDialog extends Dialog{
    private Activity mContext;
    public NewVersionDialog(final Activity context, final String packageName) {
        super( context, android.R.style.Theme_Holo_Dialog_NoActionBar);
        mContext = context;
        requestWindowFeature( Window.FEATURE_NO_TITLE);
        // Back presses do nothing, so the user must either install or exit.
        setCancelable( false);
        setCanceledOnTouchOutside( false);
        setContentView( R.layout.dialog_new_version);
        TextView btInstall = findViewById( R.id.btInstall);
        TextView btExit = findViewById( R.id.btExit);
        btInstall.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v) {
                // The store page URL is built from the packageName passed to the constructor; the
                // dialog stays open while the store opens.
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id="+packageName));
                mContext.startActivity( intent);
            }
        });
        btExit.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v) {
                dismiss();
                // Finishing the host activity after dismissing leaves that screen entirely, not
                // just the dialog.
                mContext.finish();
            }
        });
    }

}
