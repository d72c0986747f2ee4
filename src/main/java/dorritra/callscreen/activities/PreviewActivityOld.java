/*
 * Shows a full-screen preview of a call-screen video theme and lets the user apply it to all calls
 * or to chosen contacts. onCreate reads the theme from the launching Intent. It then either plays
 * the theme at once (the built-in theme at position 0, or a video already in the external storage
 * folder) or downloads it from Firebase Storage into that folder and plays it once the download
 * succeeds. The apply and add-contact buttons act only when three permission flags are all true;
 * otherwise they show a PermissionDialog, which the permission and activity-result callbacks keep
 * updated. resultCode is handed back to the caller in finish().
 */
package dorritra.callscreen.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import dorritra.callscreen.GlideApp;
import com.zalnozo.flashalert.ultis.AppUtils;
import dorritra.callscreen.utils.Constant;
import dorritra.callscreen.utils.DataUtils;
import dorritra.callscreen.utils.FirebaseUtils;
import dorritra.callscreen.utils.PermissionUtils;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.zalnozo.flashalert.ultis.FanUtils;
import com.zalnozo.flashnotification.R;

import java.io.File;

public class PreviewActivityOld extends AppCompatActivity {
    public static final String TAG = "PreviewActivity";
    private ImageView ivBg, ivAvatar, iv_add_contact;
    private TextView tvName;
    private VideoView videoView;
    private ProgressBar progressBar;
    private TextView tv_progressBar;
    private TextView tv_apply;
    private ViewGroup tv_apply_container, progressBarContainer;
    /**
     * The three gates for applying a theme. They are read once in onCreate and changed afterwards
     * only by onRequestPermissionsResult, onActivityResult and WaitingFor; both buttons need all
     * three to be true.
     */
    private boolean isPermission, isNotificationAccess, isCheckOverlay;
    /**
     * Created the first time it is needed and then reused; before each later show, updateData
     * passes it the current flags.
     */
    private PermissionDialog permissionDialog;
    private ImageView ivAccept, ivDecline;


    /**
     * External storage folder that holds downloaded theme videos; it is set in onCreate before any
     * download starts.
     */
    private String pathFolder;
    /**
     * Local path of the previewed video, or Constant.DEFAULT_THEME_PATH for the built-in theme at
     * position 0. This value is stored when the theme is applied and is passed to
     * SelectContactActivity.
     */
    private String pathFile;
    /**
     * Null until a download starts; onDestroy uses it to cancel a download that is still running.
     */
    private FileDownloadTask fileDownloadTask;
    /**
     * Returned to the caller by finish(); it stays RESULT_CANCELED unless the apply button
     * succeeds.
     */
    private int resultCode = RESULT_CANCELED;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Defaults for a launch with no Intent; pos -1 never matches the built-in theme case,
        // which is 0.
        int pos = -1;
        String bg = "";
        String videoLink = "";
        int avatar = 0;
        String peopleName = "";
        if (intent != null) {
            pos = intent.getIntExtra("pos", -1);
            bg = intent.getStringExtra("image");
            videoLink = intent.getStringExtra("link");
            intent.getStringExtra("name");
            avatar = intent.getIntExtra("people_img", 0);
            peopleName = intent.getStringExtra("people_name");
            String phone = intent.getStringExtra("people_numb");
            Log.e(TAG, peopleName + " " + phone);
        }

        setContentView(R.layout.activity_preview);
        FanUtils.loadAdsFull(this);
        initView();

        // An avatar of 0 means no contact was passed in, so the layout's own avatar and name stay.
        if (avatar != 0) {
            ivAvatar.setImageResource(avatar);
            tvName.setText(peopleName);
        }

        // getExternalStorageDirectory() gives a path with no trailing separator, so
        // Constant.FOLDER_PATH must begin with one to name a subfolder.
        pathFolder = Environment.getExternalStorageDirectory() + Constant.FOLDER_PATH;
        // The background image loads from the storage reference for bg; startVideo hides it once
        // playback starts.
        GlideApp.with(this).load(FirebaseUtils.getStorageRef(bg)).into(ivBg);
        // Downloaded videos are stored under their remote name; for example, link "a.mp4" gives
        // pathFolder + "/a.mp4".
        pathFile = pathFolder + "/" + videoLink;
        File file = new File(pathFile);
        // file is built before this override, so for pos 0 it still points at the download path.
        // The check below tests pos first, so that file is not consulted in that case.
        if (pos == 0) {
            pathFile = Constant.DEFAULT_THEME_PATH;
        }
        // The apply row appears only when a video can play; during a download it stays hidden
        // until the success handler shows it.
        if (pos == 0 || file.exists()) {
            tv_apply_container.setVisibility(View.VISIBLE);
            startVideo(pathFile);
        } else {
            downloadVideos(videoLink, file);
        }

        tv_apply.setOnClickListener(onClickListener);
        iv_add_contact.setOnClickListener(onClickListener);

        String savedTheme = DataUtils.getInstance(this).getThemePath();
        // && binds tighter than ||. The theme counts as current either when the built-in path is
        // saved and this is position 0, or when the saved path equals pathFile, ignoring case.
        if (savedTheme.equals(Constant.DEFAULT_THEME_PATH) && pos == 0 || savedTheme.equalsIgnoreCase(pathFile)) {
            setTextColor(true);
        } else setTextColor(false);

        // Read only here; later changes arrive through the result callbacks below, not through
        // onResume.
        isPermission = PermissionUtils.checkPermissions(this, PermissionUtils.PERMISSIONS);
        isNotificationAccess = PermissionUtils.checkNotificationAccess(this);
        isCheckOverlay = PermissionUtils.verifyWindowOverlay(this);
    }

    /**
     * Binds the views and sets them up. It must run after setContentView and before onCreate uses
     * ivAvatar, tvName, tv_apply_container and the other view fields.
     */
    private void initView() {
        findViewById(R.id.iv_back_container).setOnClickListener(onClickListener);
        ivAvatar = findViewById(R.id.iv_avatar);
        tvName = findViewById(R.id.tv_name_1st);

        progressBar = findViewById(R.id.progress_bar);
        tv_progressBar = findViewById(R.id.tv_progress_bar);
        tv_apply = findViewById(R.id.tv_apply);
        iv_add_contact = findViewById(R.id.iv_add_contact);
        tv_apply_container = findViewById(R.id.tv_apply_container);
        progressBarContainer = findViewById(R.id.progress_bar_container);
        videoView = findViewById(R.id.video_view);
        ivBg = findViewById(R.id.iv_bg);
        ivAccept = findViewById(R.id.iv_accept);
        ivDecline = findViewById(R.id.iv_decline);

        // Only the accept button gets this animation, and it is started once, here.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.accept_anim);
        ivAccept.startAnimation(animation);

        // setElevation exists only from API 21, hence the guard. The base is 3dp and the avatar
        // gets twice that, which is 6dp.
        if (AppUtils.isAndroid_21()) {
            final float elevation = AppUtils.convertDpToPixel(3, this);
            ivAvatar.setElevation(2 * elevation);
            ivAccept.setElevation(elevation);
            ivDecline.setElevation(elevation);
            tv_apply.setElevation(elevation);
            iv_add_contact.setElevation(elevation);
        }


        // The spacer is visible only on devices with on-screen navigation keys and is gone
        // otherwise.
        final View bottomHolder = findViewById(R.id.view_navigation);
        if (AppUtils.hasSoftKeys(getWindowManager())) {
            bottomHolder.setVisibility(View.VISIBLE);
        } else {
            bottomHolder.setVisibility(View.GONE);
        }
    }

    /**
     * Downloads videos/<fileName> from the storage bucket into localFile and shows percentage
     * progress meanwhile. On success it plays pathFile. On failure it deletes the partial file,
     * hides the progress and shows a toast.
     */
    private void downloadVideos(String fileName, final File localFile) {

        // Create a storage reference from our app
        FirebaseStorage storage = FirebaseStorage.getInstance();
        StorageReference storageRef = storage.getReferenceFromUrl("gs://your-project-id.appspot.com/");
        StorageReference videoRef = storageRef.child("videos/" + fileName);

        // The parent folder must exist before getFile writes into it; mkdirs creates every missing
        // level.
        File folder = new File(pathFolder);
        if (!folder.exists()) {
            folder.mkdirs();
        }

        // The apply row stays hidden for the whole download, so the theme cannot be applied before
        // its file exists.
        tv_apply_container.setVisibility(View.GONE);
        progressBarContainer.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);
        fileDownloadTask = videoRef.getFile(localFile);
        fileDownloadTask.addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                // Local temp file has been created
                tv_apply_container.setVisibility(View.VISIBLE);
                // pathFile is localFile's path here. onCreate built both from pathFolder and
                // videoLink, and only pos 0 replaces pathFile, a case that never downloads.
                startVideo(pathFile);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                // The partial file goes, so the next open downloads the video again.
                if (localFile.exists()) localFile.delete();
                progressBarContainer.setVisibility(View.GONE);
                Toast.makeText(PreviewActivityOld.this, R.string.download_failed, Toast.LENGTH_LONG).show();
            }
        }).addOnProgressListener(new OnProgressListener<FileDownloadTask.TaskSnapshot>() {
            @Override
            public void onProgress(FileDownloadTask.TaskSnapshot taskSnapshot) {
                // Percent done as a whole number. For example, 2,500,000 of 10,000,000 bytes gives
                // 250,000,000 / 10,000,000 = 25; multiplying first, in long, keeps the precision
                // that dividing first would lose.
                long progress = (100 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                progressBar.setProgress((int) progress);
                tv_progressBar.setText(getString(R.string.loading) + " " + progress + "%");
            }
        });

    }


    /**
     * Plays a video in a loop and hides the background image. Because it also hides the progress
     * row, it ends the download display too.
     */
    private void startVideo(String url) {
        progressBarContainer.setVisibility(View.GONE);

        // The built-in check reads the field pathFile, not the argument; when it matches, the
        // bundled raw resource accept_call_2 plays instead of a file.
        if (pathFile.equals(Constant.DEFAULT_THEME_PATH)) {
            videoView.setVideoURI(Uri.parse("android.resource://" + this.getPackageName() + "/" + R.raw.accept_call_2));
        } else {
            videoView.setVideoURI(Uri.parse(url));
        }

        // Looping is set once the player is prepared, so the preview repeats until the screen
        // closes.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.setLooping(true);
            }
        });

        // VideoView accepts start() before preparation and begins playing once preparation
        // finishes.
        videoView.start();
        ivBg.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one right after onCreate, so playback
        // continues after the screen returns from a pause.
        videoView.start();
        Log.e(TAG, "startVideo 2");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A running download goes with this screen, and its partial file too, so that the next
        // open downloads the video again.
        if (fileDownloadTask != null && fileDownloadTask.isInProgress()) {
            fileDownloadTask.cancel();
            new File(pathFile).delete();
        }
    }

    /**
     * Switches the apply label between the current-theme text and the set-for-all text, each with
     * its own color; it is called from onCreate and after a successful apply.
     */
    private void setTextColor(boolean selected) {
        if (selected) {
            tv_apply.setText(R.string.current_theme);
            tv_apply.setTextColor(getResources().getColor(R.color.color_text_selected));
        } else {
            tv_apply.setText(R.string.set_for_all);
            tv_apply.setTextColor(getResources().getColor(R.color.color_text_normal));
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_apply:
                    // Applying stores pathFile under KEY_VIDEO_PATH, marks the label as current
                    // and sets RESULT_OK. The rate dialog then appears on each apply until a
                    // rating is submitted and KEY_IS_RATED is stored true; after that,
                    // FanUtils.showAdsFull runs instead.
                    if (isPermission && isNotificationAccess && isCheckOverlay) {
                        DataUtils.getInstance(PreviewActivityOld.this).setString(Constant.DataKey.KEY_VIDEO_PATH, pathFile);
                        setTextColor(true);
                        resultCode = RESULT_OK;
                        boolean rate = DataUtils.getInstance(PreviewActivityOld.this).getBoolean(Constant.DataKey.KEY_IS_RATED, false);
                        if (!rate) {
                            RateDialog rateDialog = new RateDialog(PreviewActivityOld.this);
                            rateDialog.show();
                        } else {
                            FanUtils.showAdsFull();
                        }
                    } else {
                        // When any flag is false, the single dialog instance is shown with the
                        // flags as they are now.
                        if (permissionDialog == null) {
                            permissionDialog = new PermissionDialog(PreviewActivityOld.this, isPermission, isNotificationAccess, isCheckOverlay);
                        } else {
                            permissionDialog.updateData(isPermission, isNotificationAccess, isCheckOverlay);
                        }
                        permissionDialog.show();
                    }
                    break;

                case R.id.iv_add_contact:
                    if (isPermission && isNotificationAccess && isCheckOverlay) {
                        // SelectContactActivity receives pathFile in the "path" extra, so this
                        // theme can be assigned to chosen contacts.
                        Intent intent = new Intent(PreviewActivityOld.this, SelectContactActivity.class);
                        intent.putExtra("path", pathFile);
                        startActivity(intent);
                    } else {
                        if (permissionDialog == null) {
                            permissionDialog = new PermissionDialog(PreviewActivityOld.this, isPermission, isNotificationAccess, isCheckOverlay);
                        } else {
                            permissionDialog.updateData(isPermission, isNotificationAccess, isCheckOverlay);
                        }
                        permissionDialog.show();
                    }

                    break;
                case R.id.iv_back_container:
                    finish();
                    break;
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every permission in the request must be granted. An empty result array (an
        // interrupted request) clears the flag.
        if (requestCode == PermissionUtils.PERMISSION_REQUEST_CODE) {
            Log.e(MainActivityColor.TAG, "onRequestPermissionsResult");
            // Example: results [GRANTED, DENIED] become false at the second entry and the loop
            // stops there; [] is false from the start.
            boolean allGranted = grantResults.length > 0;
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                }
            }
            isPermission = allGranted;
            // The dialog exists only if a button has shown it; otherwise only the flag changes.
            if (permissionDialog != null) {
                permissionDialog.updateData(isPermission, isNotificationAccess, isCheckOverlay);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The overlay request re-checks its permission after a pause; the notification access
        // request re-checks at once.
        if (requestCode == PermissionUtils.REQUEST_CODE_OVERLAY) {
            WaitingFor waitingFor = new WaitingFor();
            waitingFor.execute();
        } else if (requestCode == PermissionUtils.REQUEST_CODE_NOTIFICATION_ACCESS) {
            isNotificationAccess = PermissionUtils.checkNotificationAccess(this);
            if (permissionDialog != null) {
                permissionDialog.updateData(isPermission, isNotificationAccess, isCheckOverlay);
            }
        }

    }

    /**
     * Shows a progress dialog that cannot be cancelled and sleeps 2000 ms on a background thread.
     * Then, on the main thread, it dismisses the dialog, rereads the overlay flag with
     * checkDrawOverlays and passes all three flags to the permission dialog.
     */
    private class WaitingFor extends AsyncTask {
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(PreviewActivityOld.this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.processing));
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                // An interrupted sleep is only logged; the overlay check in onPostExecute still
                // runs.
                Thread.sleep(2000);
            } catch (Exception e) {
                Log.e(TAG, "" + e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            progressDialog.dismiss();
            isCheckOverlay = PermissionUtils.checkDrawOverlays(PreviewActivityOld.this);
            if (permissionDialog != null) {
                permissionDialog.updateData(isPermission, isNotificationAccess, isCheckOverlay);
            }
        }
    }

    @Override
    public void finish() {
        // setResult must come before super.finish() for the result to reach the caller; the value
        // is RESULT_OK after an apply in this session, otherwise RESULT_CANCELED.
        setResult(resultCode);
        super.finish();
    }
}
