/*
 * Builds a full-screen incoming-call screen hosted by CallScreenService. The constructor inflates
 * the preview layout at the display's real size, and initView wires up the accept and decline
 * buttons. setNumber looks up the caller's name, photo and video path. Playback needs both
 * setNumber and attachment to a window, and whichever of the two comes second starts it.
 * acceptCall and rejectCall each try a series of platform mechanisms in turn and fall through to
 * the next one when a step throws or reports failure.
 */
package dorritra.callscreen.customview;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.telecom.TelecomManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dorritra.callscreen.activities.AcceptCallActivity;
import dorritra.callscreen.activities.MainActivityColor;
import dorritra.callscreen.service.CallScreenService;
import com.zalnozo.flashalert.ultis.AppUtils;
import dorritra.callscreen.utils.CallIntentManager;
import dorritra.callscreen.utils.ContactUtils;
import dorritra.callscreen.utils.Constant;
import dorritra.callscreen.utils.DataUtils;

import com.android.internal.telephony.ITelephony;
import com.zalnozo.flashalert.service.NotificationService;
import com.zalnozo.flashnotification.R;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;

public class CallScreenView extends RelativeLayout {
    /**
     * The log tag takes the simple name of CallScreenService, not of this class, so these messages
     * appear under the service's name.
     */
    private static final String TAG = CallScreenService.class.getSimpleName();

    /**
     * The constructor casts its context to CallScreenService, so this view can only be built with
     * that service as its context; any other context throws ClassCastException.
     */
    private CallScreenService mContext;

    private ImageView ivAvatar;
    private ImageView ivDecline;
    private ImageView ivAccept;
    private ImageView ivBg;

    /**
     * Contact id looked up from the caller's number; its decimal string is also the DataUtils key
     * for a per-contact video path.
     */
    private long contact_id;
    private TextView tvName_1;
    private TextView tvName_2;

    private String pathFile;
    private String pathFolder;
    /**
     * Found in initView and set to null on detach, so startVideo cannot run once the view has left
     * its window.
     */
    private MyTextureVideoView videoView;
    private int width;
    private int height;
    /**
     * Set once setNumber has chosen pathFile; together with isAttached it decides when startVideo
     * may run.
     */
    private boolean isFileReady = false;
    private boolean isPreview;
    private boolean isAttached = false;
    /**
     * Set by startVideo so that a later setNumber call does not start the video a second time.
     */
    private boolean isVideoPlayed = false;
    /**
     * Records that the error listener has already switched to the bundled video, so a second error
     * shows the static image instead of retrying again.
     */
    private boolean isTried = false;

    public CallScreenView(Context context) {
        super(context);
        // The saved language is applied before inflating, so the layout's strings are resolved in
        // that language.
        MainActivityColor.changeLanguage(context, DataUtils.getInstance(context).getString(Constant.DataKey.KEY_LANGUAGE, ""));
        this.mContext = (CallScreenService) context;
        // Inflated without a parent, so the size comes from the layout params set below and not
        // from the XML root.
        View view = inflate(getContext(), R.layout.activity_preview, null);
        Display display = mContext.getWindowManager().getDefaultDisplay();
        DisplayMetrics realMetrics = new DisplayMetrics();
        // getRealMetrics gives the full display size without subtracting the system bars; for
        // example, a 1080x2340 display gives a 1080x2340 root view.
        display.getRealMetrics(realMetrics);
        int screenHeight = realMetrics.heightPixels;
        int screenWidth = realMetrics.widthPixels;
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(screenWidth, screenHeight);
        view.setLayoutParams(params);
        addView(view);
        // Must follow addView, because the findViewById calls in initView search this view's
        // children.
        initView();

    }

    /**
     * With no contact name, a null or empty number shows only the unknown label, and any other
     * number shows the number above the unknown label. With a name, the name appears above the
     * number along with the contact photo. The avatar container is hidden whenever no name is
     * found.
     */
    public void setNumber(String phoneNumber) {
        contact_id = ContactUtils.getContactIDFromNumber(mContext, phoneNumber);
        String name = ContactUtils.getContactName(mContext, phoneNumber);
        if (name.equals("")) {
            if (phoneNumber == null || phoneNumber.equals("")) {
                tvName_1.setText(mContext.getString(R.string.unknown));
                tvName_2.setVisibility(GONE);
            } else {
                tvName_1.setText(phoneNumber);
                tvName_2.setText(mContext.getString(R.string.unknown));
            }
            findViewById(R.id.iv_avatar_container).setVisibility(GONE);
        } else {
            tvName_1.setText(name);
            tvName_2.setText(phoneNumber);
            findViewById(R.id.iv_avatar_container).setVisibility(VISIBLE);
            Uri photoUri = ContactUtils.getPhotoUri(mContext, contact_id, phoneNumber);
            ivAvatar.setImageURI(photoUri);
        }

        // A per-contact video stored under the id's string (key "42" for id 42) takes precedence;
        // an empty result falls back to getThemePath.
        pathFile = DataUtils.getInstance(mContext).getString(contact_id + "", "");
        if (pathFile.equals("")) {
            pathFile = DataUtils.getInstance(mContext).getThemePath();
        }
        isFileReady = true;

        // If the view is not yet attached, onAttachedToWindow starts the video later, so playback
        // begins on whichever of the two calls runs last.
        if (!isVideoPlayed && isAttached) {
            startVideo(pathFile);
        }

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // This is the other half of the handshake with setNumber: attaching after a path has been
        // chosen starts the video.
        isAttached = true;
        if (isFileReady) {
            startVideo(pathFile);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the player when the window goes away and drops the reference.
        if (videoView != null) {
            videoView.stopPlayback();
            videoView = null;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.d(TAG, "onSizeChanged " + w + " " + h);
        this.width = w;
        this.height = h;
    }



    private void initView() {
        // Parts of the preview layout that this screen does not use are hidden: the back button,
        // the progress bar and the apply control.
        findViewById(R.id.iv_back_container).setVisibility(GONE);
        ivAvatar = findViewById(R.id.iv_avatar);
        videoView = findViewById(R.id.video_view);
        ivBg = findViewById(R.id.iv_bg);

        ivAccept = findViewById(R.id.iv_accept);

        ivDecline = findViewById(R.id.iv_decline);
        tvName_1 = findViewById(R.id.tv_name_1st);
        tvName_2 = findViewById(R.id.tv_name_2nd);

        // The accept button runs accept_anim from the moment the view is built.
        ivAccept.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.accept_anim));

        // Elevation exists only from Lollipop on; the avatar gets twice the buttons' 3dp, i.e.
        // 6dp.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            float elevation = AppUtils.convertDpToPixel(3f, mContext);
            ivAvatar.setElevation(2 * elevation);
            ivAccept.setElevation(elevation);
            ivDecline.setElevation(elevation);
        }

        View navigator = findViewById(R.id.view_navigation);
        // The navigation spacer stays in the layout only on devices that have on-screen navigation
        // keys.
        if (AppUtils.hasSoftKeys(mContext.getWindowManager())) {
            navigator.setVisibility(VISIBLE);
        } else {
            navigator.setVisibility(GONE);
        }

        // The listeners sit on the containers, not on the icons, so the switch in onClickListener
        // matches the container ids.
        findViewById(R.id.iv_accept_container).setOnClickListener(onClickListener);
        findViewById(R.id.iv_decline_container).setOnClickListener(onClickListener);

        findViewById(R.id.progress_bar_container).setVisibility(GONE);
        findViewById(R.id.tv_apply_container).setVisibility(GONE);
    }

    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks on any id other than the two containers are ignored.
            switch (v.getId()) {
                case R.id.iv_accept_container:
                    acceptCall(getContext());
                    break;
                case R.id.iv_decline_container:
                    rejectCall();
                    break;
            }
        }
    };

    /**
     * Chooses the video source. The default theme path maps to the raw default_theme resource. An
     * existing file gets an error listener and is played from its own path. A missing file plays
     * the bundled video instead. The check compares pathFile rather than path, but both callers
     * pass pathFile, so they are the same.
     */
    private void startVideo(String path) {

        // Only the error listener shows the static background again once it has been hidden here.
        ivBg.setVisibility(GONE);
        isVideoPlayed = true;
        if (pathFile.equals(Constant.DEFAULT_THEME_PATH)) {
            videoView.setVideoURI(Uri.parse("android.resource://" + mContext.getPackageName() + "/" + R.raw.default_theme));
        } else {
            File videoFile = new File(path);
            if (videoFile.exists()) {
                videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        // Errors that arrive after the view has left its window do nothing beyond
                        // being marked as handled.
                        if (getWindowToken() != null) {
                            // Fall back to the bundled video once, then to a static image
                            if (!isTried) {
                                videoView.setVideoURI(Uri.parse("android.resource://" + mContext.getPackageName() + "/" + R.raw.default_theme));
                                isTried = true;
                            } else {
                                ivBg.setVisibility(VISIBLE);
                                ivBg.setImageResource(R.drawable.image_01);
                            }
                        }
                        // Returning true marks the error as handled, so MediaPlayer does not also
                        // call its completion listener.
                        return true;
                    }
                });
                videoView.setVideoURI(Uri.parse(path));
            } else {
                videoView.setVideoURI(Uri.parse("android.resource://" + mContext.getPackageName() + "/" + R.raw.default_theme));
                // Overwrites the stored KEY_VIDEO_PATH value with the default theme path.
                DataUtils.getInstance(mContext).setString(Constant.DataKey.KEY_VIDEO_PATH, Constant.DEFAULT_THEME_PATH);
            }
        }


        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Looping keeps the video repeating until the view is detached.
                mp.setLooping(true);
                videoView.start();
            }
        });
    }


    /**
     * Tries up to five mechanisms in order and returns at the first that succeeds. First,
     * TelecomManager.acceptRingingCall on Oreo and later when either phone permission is granted.
     * Then a headset-hook press sent to the telecom media session, then CallIntentManager's accept
     * intent. Then ITelephony through the hidden ServiceManager, and finally AcceptCallActivity.
     * The context parameter is used only to launch that activity.
     */
    public void acceptCall(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (mContext.checkSelfPermission(Manifest.permission.ANSWER_PHONE_CALLS)
                    == PackageManager.PERMISSION_GRANTED || mContext.checkSelfPermission(Manifest.permission.MODIFY_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                TelecomManager telecomManager = (TelecomManager) mContext.getSystemService(Context.TELECOM_SERVICE);
                // A null TelecomManager falls through to the next mechanism instead of returning.
                if (telecomManager != null) {
                    telecomManager.acceptRingingCall();
                    Log.e(TAG, "TelecomManager acceptRingingCall");
                    return;
                }
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            MediaSessionManager mediaSessionManager = (MediaSessionManager) mContext.getSystemService(Context.MEDIA_SESSION_SERVICE);
            try {
                // getActiveSessions throws SecurityException unless NotificationService is an
                // enabled notification listener; that exception is printed and the chain
                // continues.
                List<MediaController> mediaControllerList = mediaSessionManager.getActiveSessions(new ComponentName(mContext, NotificationService.class));
                for (MediaController mediaController : mediaControllerList) {
                    if ("com.android.server.telecom".equals(mediaController.getPackageName())) {
                        // On Oreo and later a DOWN event is sent before the UP; earlier versions
                        // receive only the UP.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            mediaController.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
                        }
                        mediaController.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
                        Log.e(TAG, "MediaSessionManager accept call");
                        return;
                    }
                }
            } catch (SecurityException ex) {
                ex.printStackTrace();
            }
        }

        // The boolean returned by sendIntentAccept decides whether the chain stops here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && CallIntentManager.getInstance().sendIntentAccept()) {
            Log.e(TAG, "NotificationReceiverService accept call");
            return;
        }
        try {
            // ServiceManager is a hidden class, so it is reached by reflection, and its "phone"
            // binder is wrapped as ITelephony.
            Class serviceManagerClass = Class.forName("android.os.ServiceManager");
            Method mtdGetService = serviceManagerClass.getMethod("getService", String.class);
            Object phoneBinder = mtdGetService.invoke(null, "phone");
            ITelephony telephony = ITelephony.Stub.asInterface((IBinder) phoneBinder);
            telephony.answerRingingCall();
            Log.e(TAG, "ITelephony accept call");
        } catch (Throwable ex) {
            // The platform's own ITelephony is the one loaded; without answerRingingCall it
            // throws NoSuchMethodError, an Error, which must not escape the click.

            Log.e(TAG, " Accept call for version 4.1 or larger");
            Intent intent = new Intent(context, AcceptCallActivity.class);
            // NEW_TASK is required because the context here may be the service rather than an
            // activity; the task is cleared and kept out of recents.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK
                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            context.startActivity(intent);
        }
    }

    /**
     * The order here differs from acceptCall. ITelephony.endCall through reflection runs first.
     * CallIntentManager's reject intent runs only if that throws. A long-pressed headset hook to
     * the telecom session runs only if the intent returns false.
     */
    private void rejectCall() {
        try {
            Class serviceManagerClass = Class.forName("android.os.ServiceManager");
            Method mtdGetService = serviceManagerClass.getMethod("getService", String.class);
            Object phoneBinder = mtdGetService.invoke(null, "phone");
            ITelephony telephony = ITelephony.Stub.asInterface((IBinder) phoneBinder);
            telephony.endCall();
        } catch (Throwable th) {
            // Any throwable from the reflective path ends up here, including errors for missing
            // methods.
            if (!CallIntentManager.getInstance().sendIntentReject()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    MediaSessionManager mediaSessionManager = (MediaSessionManager) mContext.getSystemService(Context.MEDIA_SESSION_SERVICE);
                    try {
                        List<MediaController> mediaControllerList = mediaSessionManager.getActiveSessions(new ComponentName(mContext, NotificationService.class));
                        for (MediaController mediaController : mediaControllerList) {
                            if ("com.android.server.telecom".equals(mediaController.getPackageName())) {
                                // A long press of the headset hook rejects the ringing call
                                mediaController.dispatchMediaButtonEvent(new KeyEvent(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK, 0, 0, 0, 0, KeyEvent.FLAG_LONG_PRESS));
                                mediaController.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
                                // Only the first telecom session found receives the press.
                                break;
                            }
                        }
                    } catch (SecurityException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

}
