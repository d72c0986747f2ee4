/*
 * Shows a full-screen mock incoming call that previews one video theme, and lets the user apply
 * the theme to all calls or hand it to contact selection. onCreate reads the theme's extras and
 * loads a background image from Firebase Storage. It then plays the local video, or first
 * downloads it into the app's files folder, and the download's success listener shows the apply
 * button and starts playback. The field pathFile is shared state: it names the file the download
 * writes, the video that plays, the value saved on apply, and the file deleted when a download is
 * abandoned. Three permission flags gate both action buttons; they are refreshed by the
 * permission, settings-result and delayed overlay callbacks, and each refresh is pushed into one
 * reused PermissionDialog.
 */
package dorritra.callscreen.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import dorritra.callscreen.GlideApp;
import dorritra.callscreen.customview.MyTextureVideoView;
import com.zalnozo.flashalert.ultis.AppUtils;
import dorritra.callscreen.utils.Constant;
import dorritra.callscreen.utils.DataUtils;
import dorritra.callscreen.utils.FirebaseUtils;
import dorritra.callscreen.utils.PermissionUtils;

import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.zalnozo.flashalert.ultis.AdmobUltis;
import com.zalnozo.flashalert.ultis.FanUtils;
import com.zalnozo.flashalert.ultis.MovistarUltis;
import com.zalnozo.flashnotification.R;

import java.io.File;

public class PreviewActivity extends AppCompatActivity {
    public static final String TAG = "PreviewActivity";
    private ImageView ivAvatar, ivBg, ivAccept, ivDecline;
    private TextView tv_apply, tvName, tv_progressBar;
    private ImageView iv_add_contact;
    private ViewGroup tv_apply_container, progressBarContainer;
    private MyTextureVideoView videoView;
    private ProgressBar progressBar;
    /**
     * pathFolder is the app-specific external files folder, or the internal files folder when that
     * is unavailable. pathFile is pathFolder plus "/" plus the file name, or the default-theme
     * marker for position 0.
     */
    private String pathFolder, pathFile;
    /**
     * Kept so that finish and onDestroy can tell whether a download is still running and cancel
     * it.
     */
    private FileDownloadTask fileDownloadTask;

    /**
     * Set true by each progress callback and set back to false on success or failure.
     */
    private boolean isDownloading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = "", fileName = "", peopleName = "";
        // A peopleImg of 0 means no contact avatar was passed. A pos of -1, used when no intent
        // arrives, counts as a downloadable theme, not the default one.
        int pos = -1, peopleImg = 0;
        Intent intent = getIntent();
        if (intent != null) {
            pos = intent.getIntExtra("pos", -1);
            url = intent.getStringExtra("image");
            fileName = intent.getStringExtra("link");
            intent.getStringExtra("name");
            peopleImg = intent.getIntExtra("people_img", 0);
            peopleName = intent.getStringExtra("people_name");
            String peopleNum = intent.getStringExtra("people_numb");
            Log.e(TAG, peopleName + " " + peopleNum);
        }
        setContentView(R.layout.activity_preview);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        // init view
        initView();
        // With no avatar resource id, the layout's own avatar and name stay in place.
        if (peopleImg != 0) {
            ivAvatar.setImageResource(peopleImg);
            tvName.setText(peopleName);
        }

        // getExternalFilesDir returns null when shared storage is unavailable, so internal storage
        // is the fallback location for videos.
        File appDir = getExternalFilesDir(null);
        if (appDir != null) {
            pathFolder = appDir.getAbsolutePath();
        } else {
            pathFolder = getFilesDir().getAbsolutePath();
        }
        Log.e(TAG, "onCreate " + pathFolder);
        // This image stays visible until startVideo hides it, covering the wait for a download or
        // for the player to prepare.
        GlideApp.with(PreviewActivity.this)
                .load(FirebaseUtils.getStorageRef(url))
                .into(ivBg);

        pathFile = pathFolder + "/" + fileName;
        File file = new File(pathFile);
        // Position 0 is the bundled default theme. Its marker replaces the file path, so apply
        // stores the marker and startVideo plays the raw resource instead of a file.
        if (pos == 0) {
            pathFile = Constant.DEFAULT_THEME_PATH;
        }
        // Only a non-default theme whose file is missing is downloaded. For example, pos 3 with
        // "a.mp4" absent from pathFolder downloads it, while pos 0 short-circuits the test and
        // plays at once.
        if (pos != 0 && !file.exists()) {
            downloadVideos(fileName, file);
        } else {
            tv_apply_container.setVisibility(View.VISIBLE);
            startVideo(pathFile);
            Log.e(TAG, "onCreate startVideo");
        }

        tv_apply.setOnClickListener(onClickListener);
        iv_add_contact.setOnClickListener(onClickListener);
        String themePath = DataUtils.getInstance(this).getThemePath();
        // The button reads as the current theme when the stored path is the default marker and
        // this is position 0, or when it equals this pathFile ignoring case.
        if ((themePath.equals(Constant.DEFAULT_THEME_PATH) && pos == 0) || themePath.equalsIgnoreCase(pathFile)) {
            setTextColor(true);
        } else {
            setTextColor(false);
        }
        // The flags are read only here; afterwards they change only through the permission and
        // activity-result callbacks below.
        isPermission = PermissionUtils.checkPermissions(this, PermissionUtils.PERMISSIONS);
        isNotificationAccess = PermissionUtils.checkNotificationAccess(this);
        isCheckOverlay = PermissionUtils.verifyWindowOverlay(this);
    }

    private boolean isPermission, isNotificationAccess, isCheckOverlay;

    private void initView() {
        View iv_back_container = findViewById(R.id.iv_back_container);
        iv_back_container.setOnClickListener(onClickListener);
        ivAvatar = findViewById(R.id.iv_avatar);
        tvName = findViewById(R.id.tv_name_1st);
        progressBar = findViewById(R.id.progress_bar);
        tv_progressBar = findViewById(R.id.tv_progress_bar);
        tv_apply = findViewById(R.id.tv_apply);
        iv_add_contact = findViewById(R.id.iv_add_contact);
        AppUtils.isAndroid_28();
        tv_apply_container = findViewById(R.id.tv_apply_container);
        progressBarContainer = findViewById(R.id.progress_bar_container);
        videoView = findViewById(R.id.video_view);
        ivBg = findViewById(R.id.iv_bg);
        ivAccept = findViewById(R.id.iv_accept);
        ivDecline = findViewById(R.id.iv_decline);
        // Only the accept button is animated; the decline button stays still.
        Animation acceptAnim = AnimationUtils.loadAnimation(this, R.anim.accept_anim);
        ivAccept.startAnimation(acceptAnim);
        // setElevation exists only from API 21 onward. The base is 3dp converted to pixels, and
        // the avatar gets twice that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            float elevation = AppUtils.convertDpToPixel(3, this);
            ivAvatar.setElevation(elevation * 2);
            ivAccept.setElevation(elevation);
            ivDecline.setElevation(elevation);
            tv_apply.setElevation(elevation);
            iv_add_contact.setElevation(elevation);
        }
        View view_navigation = findViewById(R.id.view_navigation);
        // The navigation spacer is shown when AppUtils.hasSoftKeys reports true and removed from
        // the layout otherwise.
        if (AppUtils.hasSoftKeys(getWindowManager())) {
            view_navigation.setVisibility(View.VISIBLE);
        } else {
            view_navigation.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches videos/<fileName> from the storage bucket into localFile. The apply button is
     * swapped for the progress bar until the success or failure listener restores the screen.
     */
    private void downloadVideos(final String fileName, final File localFile) {
        Log.e(TAG, "downloadVideos");
        FirebaseStorage storage = FirebaseStorage.getInstance();
        StorageReference storageRef = storage.getReferenceFromUrl("gs://YOUR_STORAGE_BUCKET/");
        StorageReference videoRef = storageRef.child("videos/" + fileName);
        // The target's parent folder is created first so getFile has somewhere to write the file.
        final File fileFolder = new File(pathFolder);
        if (!fileFolder.exists()) {
            fileFolder.mkdirs();
        }
        tv_apply_container.setVisibility(View.GONE);
        progressBarContainer.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);
        // getFile starts the download at once; listeners added afterwards still receive its later
        // events.
        fileDownloadTask = videoRef.getFile(localFile);
        Log.e(TAG, "downloadVideos " + localFile.exists());
        fileDownloadTask
                .addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                        tv_apply_container.setVisibility(View.VISIBLE);
                        Log.e(TAG, "downloadVideos startVideo");
                        // pathFile is the same path as localFile here, since both are built from
                        // pathFolder and fileName.
                        startVideo(pathFile);
                        isDownloading = false;
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.e(TAG, "downloadVideos onFailure " + e.getMessage());
                        isDownloading = false;
                        // The partial file goes, so the next open downloads the video again.
                        if (localFile.exists()) localFile.delete();
                        progressBarContainer.setVisibility(View.GONE);
                        Toast.makeText(PreviewActivity.this, R.string.download_failed, Toast.LENGTH_LONG).show();
                    }
                })
                .addOnProgressListener(new OnProgressListener<FileDownloadTask.TaskSnapshot>() {
                    @Override
                    public void onProgress(FileDownloadTask.TaskSnapshot taskSnapshot) {
                        isDownloading = true;
                        // Multiplying by 100 before dividing keeps the integer division from
                        // dropping to zero. For example, 2,500,000 of 10,000,000 bytes gives
                        // 250,000,000 / 10,000,000 = 25.
                        long progress = (100 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                        progressBar.setProgress((int) progress);
                        tv_progressBar.setText(getString(R.string.loading) + " " + progress + "%");
                    }
                })
                .addOnCanceledListener(new OnCanceledListener() {
                    @Override
                    public void onCanceled() {
                        // Remove the partly written file on cancel. Otherwise the exists() check
                        // in onCreate would take it as complete and never download it again. Once
                        // this screen is destroyed, onDestroy has removed it and the path may hold
                        // a new preview's download.
                        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !isDestroyed())
                                && localFile.exists()) localFile.delete();
                    }
                });
    }

    /**
     * The source is chosen by the pathFile field, not by path, though both callers pass pathFile.
     * The default marker maps to an android.resource URI for the bundled raw video.
     */
    private void startVideo(String path) {
        progressBarContainer.setVisibility(View.GONE);

        if (pathFile.equals(Constant.DEFAULT_THEME_PATH)) {
            videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.default_theme));
        } else {
            videoView.setVideoURI(Uri.parse(path));
        }
        // Looping is set in the prepared callback, where the MediaPlayer is first handed over, and
        // playback starts only then.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);
                videoView.start();
            }
        });
        // Hiding the background image reveals the video view beneath it.
        ivBg.setVisibility(View.GONE);

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e(TAG, "onResume startVideo");
        // Every resume installs the same looping-and-start listener that startVideo uses.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);
                videoView.start();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Playback stops here; videoView is checked in case setContentView never completed.
        if (videoView != null) {
            videoView.stopPlayback();
        }
        // A running download goes with this screen, and its partial file now, so a new preview
        // (after a rotation) downloads the video again.
        if (fileDownloadTask != null && fileDownloadTask.isInProgress()) {
            // The task is cancelled and the partial file deleted right away, because the cancel
            // listener skips deletion once the activity is destroyed.
            fileDownloadTask.cancel();
            new File(pathFile).delete();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Switches the apply button between its "current theme" label in the selected colour and its
     * "set for all" label in the normal colour.
     */
    private void setTextColor(boolean isCurrentTheme) {
        if (isCurrentTheme) {
            tv_apply.setText(R.string.current_theme);
            tv_apply.setTextColor(getResources().getColor(R.color.color_text_selected));
        } else {
            tv_apply.setText(R.string.set_for_all);
            tv_apply.setTextColor(getResources().getColor(R.color.color_text_normal));
        }
    }

    private PermissionDialog permissionDialog;

    /**
     * One handler serves the back, apply and add-contact views, switching on the view id.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_back_container:
                    finish();
                    break;
                case R.id.tv_apply:
                    // All three flags must be true; if any is missing, the permission dialog opens
                    // instead.
                    if (isPermission && isNotificationAccess && isCheckOverlay) {
                        // Saving pathFile under KEY_VIDEO_PATH applies the theme; for position 0
                        // the saved value is the default marker.
                        DataUtils.getInstance(PreviewActivity.this).setString(Constant.DataKey.KEY_VIDEO_PATH, pathFile);
                        setTextColor(true);
                        // Stored so that finish reports RESULT_OK to the caller once a theme has
                        // been applied.
                        resultCode = RESULT_OK;
                        // The rate dialog appears until KEY_IS_RATED is true. After that, a
                        // full-screen ad is tried from each helper in turn, and the next helper is
                        // tried only when the previous one returns false.
                        if (!DataUtils.getInstance(PreviewActivity.this).getBoolean(Constant.DataKey.KEY_IS_RATED, false)) {
                            RateDialog rateDialog = new RateDialog(PreviewActivity.this);
                            rateDialog.show();
                        } else {
                            if (!FanUtils.showAdsFull()) {
                                if (!AdmobUltis.showAdsFull(null)) {
                                    MovistarUltis.showFullAdsStatic(null);
                                }
                            }
                        }
                    } else {
                        // A single dialog is created lazily and reused; later clicks only refresh
                        // its three flags before showing it.
                        if (permissionDialog == null) {
                            permissionDialog = new PermissionDialog(PreviewActivity.this, isPermission, isNotificationAccess, isCheckOverlay);
                        } else {
                            permissionDialog.updateData(isPermission, isNotificationAccess, isCheckOverlay);
                        }
                        permissionDialog.show();
                    }
                    break;
                case R.id.iv_add_contact:
                    if (isPermission && isNotificationAccess && isCheckOverlay) {
                        // SelectContactActivity receives pathFile under the "path" extra, which
                        // may be the default marker.
                        Intent intent = new Intent(PreviewActivity.this, SelectContactActivity.class);
                        intent.putExtra("path", pathFile);
                        startActivity(intent);
                    } else {
                        if (permissionDialog == null) {
                            permissionDialog = new PermissionDialog(PreviewActivity.this, isPermission, isNotificationAccess, isCheckOverlay);
                        } else {
                            permissionDialog.updateData(isPermission, isNotificationAccess, isCheckOverlay);
                        }
                        permissionDialog.show();
                    }
                    break;
            }
        }
    };


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PermissionUtils.PERMISSION_REQUEST_CODE:
                Log.e(MainActivityColor.TAG, "onRequestPermissionsResult");
                // Any denied entry clears the flag, and so does an empty grantResults (an
                // interrupted request).
                boolean isAccept = grantResults.length > 0;
                // For example, {GRANTED, DENIED} gives false, {} gives false, and {GRANTED,
                // GRANTED} gives true.
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        isAccept = false;
                        break;
                    }
                }
                isPermission = isAccept;
                // The open dialog is refreshed so its state matches the new result.
                if (permissionDialog != null) {
                    permissionDialog.updateData(isPermission, isNotificationAccess, isCheckOverlay);
                }
                break;

        }
    }


    /**
     * Starts as RESULT_CANCELED and becomes RESULT_OK only when apply succeeds.
     */
    private int resultCode = RESULT_CANCELED;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PermissionUtils.REQUEST_CODE_OVERLAY:
                // The overlay permission is re-read only after WaitingFor's pause, not
                // immediately.
                new WaitingFor().execute();
                break;
            case PermissionUtils.REQUEST_CODE_NOTIFICATION_ACCESS:
                // Notification access is re-read as soon as the settings screen returns.
                isNotificationAccess = PermissionUtils.checkNotificationAccess(this);
                if (permissionDialog != null) {
                    permissionDialog.updateData(isPermission, isNotificationAccess, isCheckOverlay);
                }
                break;
        }
    }

    @Override
    public void finish() {
        // The result is set before any dialog, so it holds whichever way the activity ends up
        // closing.
        setResult(resultCode);
        // While a download is running, closing asks first. Cancel keeps the activity open. OK
        // cancels the task; the partial file is deleted by the cancel listener, or by onDestroy
        // when the screen is gone first.
        if (fileDownloadTask != null && fileDownloadTask.isInProgress()) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.cancel_download)
                    .setMessage(R.string.cancel_download_mess)
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // do nothing
                        }
                    })
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which) {
                            fileDownloadTask.cancel();
                            // Calling the superclass finish bypasses this override, which would
                            // otherwise show the dialog again while the task still reports itself
                            // in progress.
                            PreviewActivity.super.finish();

                        }
                    })
                    .setIconAttribute(android.R.attr.alertDialogIcon)
                    .create()
                    .show();
        } else {
            super.finish();
        }
    }

    /**
     * Blocks the screen with a non-cancelable progress dialog for two seconds, then re-reads the
     * overlay permission on the main thread and passes the result to the permission dialog.
     */
    private class WaitingFor extends AsyncTask {
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(PreviewActivity.this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.processing));
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                // The sleep runs on the background thread, so the UI keeps drawing the progress
                // dialog meanwhile; an interrupt only logs and ends the wait early.
                Thread.sleep(2000);
            } catch (Exception e) {
                Log.e(TAG, "" + e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object object) {
            super.onPostExecute(object);
            progressDialog.dismiss();
            // This check uses checkDrawOverlays, while onCreate set the same flag with
            // verifyWindowOverlay.
            isCheckOverlay = PermissionUtils.checkDrawOverlays(PreviewActivity.this);
            if (permissionDialog != null) {
                permissionDialog.updateData(isPermission, isNotificationAccess, isCheckOverlay);
            }
        }
    }
}
