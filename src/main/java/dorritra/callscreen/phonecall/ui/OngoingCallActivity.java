/*
 * Once the layout is set, reads the caller and current state of the shared CallManager.sCall and
 * registers a callback, so every later state change also goes through updateState. updateState
 * drives the visible controls, starts the stopwatch the first time the call is active and finishes
 * the activity on disconnect; onDestroy removes the stopwatch posts, any countdown and the
 * callback again. Button actions call CallManager's static methods, so sCall (and sService, for
 * mute and speaker) must be set while this screen is up. The overlays are plain views switched
 * between VISIBLE and GONE.
 */
package dorritra.callscreen.phonecall.ui;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.telecom.Call;
import android.telephony.SmsManager;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;

import dorritra.callscreen.customview.MyTextureVideoView;
import dorritra.callscreen.phonecall.fragment.KeypadFragment;
import dorritra.callscreen.phonecall.util.CallManager;
import dorritra.callscreen.utils.Constant;
import dorritra.callscreen.utils.ContactUtils;
import dorritra.callscreen.utils.DataUtils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.zalnozo.flashnotification.R;

import java.io.File;

/**
 * The in-call screen PhoneCallService opens for CallManager.sCall: the caller, the call's state
 * and the call buttons over the theme video. It follows the call and closes when the call ends.
 * A long press on Decline or Answer opens their options: a timed decline or answer, and (for
 * Decline) an SMS reply to the caller.
 */
public class OngoingCallActivity extends AppCompatActivity {
    /**
     * Length of a timed decline or answer in milliseconds, counted down one second per tick.
     */
    private static final long ACTION_TIME = 5000;

    TextInputEditText mEditSms;
    TextView mStatusText;
    TextView mCallerText;
    TextView mRejectCallTimerText;
    TextView mAnswerCallTimerText;
    TextView mActionTimeLeftText;
    TextView mTimerIndicatorText;
    TextView mTimeText;
    FloatingActionButton mAnswerButton;
    FloatingActionButton mRejectButton;
    LinearLayout mAnswerButtonContainer;
    LinearLayout mRejectButtonContainer;
    TextView mTvAccept;
    TextView mTvDecline;
    ImageView mPlaceholderImage;
    ImageView mPhotoImage;
    ImageView mHoldButton;
    ImageView mMuteButton;
    ImageView mKeypadButton;
    ImageView mSpeakerButton;
    ImageView mAddCallButton;
    Button mSendSmsButton;
    FloatingActionButton mFloatingRejectCallTimerButton;
    FloatingActionButton mFloatingAnswerCallTimerButton;
    FloatingActionButton mFloatingSendSMSButton;
    FloatingActionButton mFloatingCancelOverlayButton;
    FloatingActionButton mFloatingCancelSMS;
    FloatingActionButton mFloatingCancelTimerButton;
    ViewGroup mRootView;
    View mDialerFrame;
    ConstraintLayout mOngoingCallLayout;
    ViewGroup mRejectCallOverlay;
    ViewGroup mAnswerCallOverlay;
    ViewGroup mActionTimerOverlay;
    ViewGroup mSendSmsOverlay;
    MyTextureVideoView videoView;
    ImageView ivCallBg;

    /**
     * The caller's number from the call handle, or "" when the handle is null; sendSMS refuses to
     * text an empty one.
     */
    private String mNumber;
    /**
     * The current decline or answer countdown, kept so cancelTimer and onDestroy can stop it; null
     * until the first one starts.
     */
    private CountDownTimer mActionTimer;
    /**
     * elapsedRealtime when the call first became active; 0 means not yet, so a later return to
     * active, such as after hold, does not restart the stopwatch.
     */
    private long mCallStart;
    /**
     * Created while the activity is constructed on the main thread, so the stopwatch runs there
     * and may touch mTimeText.
     */
    private final Handler mHandler = new Handler();

    /**
     * The stopwatch: the time since the call became active, updated as each second passes.
     */
    private final Runnable mStopwatch = new Runnable() {
        @Override
        public void run() {
            long elapsed = SystemClock.elapsedRealtime() - mCallStart;
            // formatElapsedTime takes whole seconds, so 65000 ms elapsed shows as 01:05.
            mTimeText.setText(DateUtils.formatElapsedTime(elapsed / 1000));
            // Waits only for the rest of the current second, so ticks stay on whole seconds from
            // mCallStart instead of drifting: at 2300 ms it shows 00:02 and runs again 700 ms
            // later.
            mHandler.postDelayed(this, 1000 - elapsed % 1000);
        }
    };

    /**
     * Kept in a field so the very instance registered in onCreate can be unregistered in
     * onDestroy.
     */
    private final Call.Callback mCallback = new Call.Callback() {
        @Override
        public void onStateChanged(Call call, int state) {
            updateState(state);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (CallManager.sCall == null) {
            // Reopened after the call ended: there is nothing to show.
            finish();
            return;
        }
        setContentView(R.layout.activity_ongoing_call);
        ButterKnife.bind(this);

        // A tap answers or ends at once; a long press instead opens that button's options overlay.
        mAnswerButton.setOnClickListener(v -> CallManager.answer());
        mRejectButton.setOnClickListener(v -> CallManager.reject());
        mRejectButton.setOnLongClickListener(v -> showOverlay(mRejectCallOverlay));
        mAnswerButton.setOnLongClickListener(v -> showOverlay(mAnswerCallOverlay));
        // v is the overlay the listener is set on, so tapping an overlay's background hides that
        // overlay itself.
        View.OnClickListener closeOverlay = v -> v.setVisibility(View.GONE);
        mAnswerCallOverlay.setOnClickListener(closeOverlay);
        mRejectCallOverlay.setOnClickListener(closeOverlay);
        // This cancel button belongs to the decline options, so it only hides that overlay.
        mFloatingCancelOverlayButton.setOnClickListener(v -> mRejectCallOverlay.setVisibility(View.GONE));
        // Only on a fresh start: after a recreation the fragment manager restores the keypad
        // itself, and adding it again would stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.dialer_fragment, new KeypadFragment()).commit();
        }

        Uri handle = CallManager.sCall.getDetails().getHandle();
        // A call without a handle, such as a withheld number, leaves mNumber empty, which
        // showCaller replaces with the unknown string.
        mNumber = handle == null ? "" : handle.getSchemeSpecificPart();
        showCaller();
        // The current state is applied once by hand, since the callback only reports changes made
        // after it is registered.
        updateState(CallManager.sCall.getState());
        CallManager.sCall.registerCallback(mCallback);
    }

    /**
     * The contact's name and photo, else the number; then the contact's theme video, else the
     * chosen theme, as the incoming-call screen chooses it.
     */
    private void showCaller() {
        String name = ContactUtils.getContactName(this, mNumber);
        // An empty name means no contact matched; the text then falls back to the number, and to
        // the unknown string when both are empty.
        mCallerText.setText(!name.equals("") ? name : !mNumber.equals("") ? mNumber : getString(R.string.unknown));
        // The contact id found here also keys the per-contact theme below; the photo view is only
        // made visible when a photo URI comes back.
        long contactId = ContactUtils.getContactIDFromNumber(this, mNumber);
        Uri photoUri = ContactUtils.getPhotoUri(this, contactId, mNumber);
        if (photoUri != null) {
            mPhotoImage.setImageURI(photoUri);
            mPhotoImage.setVisibility(View.VISIBLE);
        }

        // A per-contact theme path is stored under the contact id as a string key; with none
        // stored, the globally chosen theme path is used.
        String path = DataUtils.getInstance(this).getString(contactId + "", "");
        if (path.equals("")) {
            path = DataUtils.getInstance(this).getThemePath();
        }
        // The default marker and a path whose file no longer exists both play the video bundled in
        // res/raw through an android.resource URI.
        if (path.equals(Constant.DEFAULT_THEME_PATH) || !new File(path).exists()) {
            path = "android.resource://" + getPackageName() + "/" + R.raw.default_theme;
        }
        // The still background stays hidden while the video can play and comes back only when
        // playback reports an error.
        ivCallBg.setVisibility(View.GONE);
        videoView.setOnPreparedListener(mp -> {
            // Looping is set on the prepared player so the theme repeats for as long as the screen
            // stays up.
            mp.setLooping(true);
            videoView.start();
        });
        videoView.setOnErrorListener((MediaPlayer mp, int what, int extra) -> {
            ivCallBg.setVisibility(View.VISIBLE);
            // Returning true marks the error as handled, so VideoView does not show its own error
            // dialog.
            return true;
        });
        videoView.setVideoURI(Uri.parse(path));
    }

    private void updateState(int state) {
        int status;
        switch (state) {
            case Call.STATE_RINGING:
                status = R.string.incall_status_ringing;
                break;
            case Call.STATE_ACTIVE:
                status = R.string.incall_status_active;
                break;
            case Call.STATE_HOLDING:
                status = R.string.incall_status_holding;
                break;
            case Call.STATE_DISCONNECTING:
            case Call.STATE_DISCONNECTED:
                status = R.string.incall_status_ended;
                break;
            // Any state not listed above, such as connecting or a new call, is shown as dialing.
            default:
                status = R.string.incall_status_dialing;
        }
        mStatusText.setText(status);
        // Answer is offered only while ringing; in every other state the decline button reads as
        // ending the call.
        mAnswerButtonContainer.setVisibility(state == Call.STATE_RINGING ? View.VISIBLE : View.GONE);
        mTvDecline.setText(state == Call.STATE_RINGING ? R.string.incall_decline : R.string.incall_end_call);
        // The hold button follows the call's real state, so a hold changed from elsewhere still
        // shows correctly, and is recoloured to match.
        mHoldButton.setActivated(state == Call.STATE_HOLDING);
        changeColors(mHoldButton);
        // Only the first switch to active starts the stopwatch; mCallStart then stays set, so
        // coming back from hold keeps counting from the first connect.
        if (state == Call.STATE_ACTIVE && mCallStart == 0) {
            mCallStart = SystemClock.elapsedRealtime();
            mTimeText.setVisibility(View.VISIBLE);
            mStopwatch.run();
        }
        // DISCONNECTING only shows the ended text; the screen closes once the call reaches
        // DISCONNECTED.
        if (state == Call.STATE_DISCONNECTED) {
            finish();
        }
    }

    /**
     * Returns true so the long press is consumed and the button's click, answer or decline, does
     * not fire as well.
     */
    private boolean showOverlay(ViewGroup overlay) {
        overlay.setVisibility(View.VISIBLE);
        return true;
    }

    /**
     * Flips the activated state first and then sends the new state, so the call follows the
     * button: pressing an inactive hold button puts the call on hold.
     */
    void toggleHold(View view) {
        view.setActivated(!view.isActivated());
        CallManager.hold(view.isActivated());
    }

    /**
     * Mute and speaker go to the in-call service through CallManager rather than to the call, so
     * sService must be set.
     */
    void toggleMute(View view) {
        view.setActivated(!view.isActivated());
        CallManager.mute(view.isActivated());
    }

    void toggleSpeaker(View view) {
        view.setActivated(!view.isActivated());
        CallManager.speaker(view.isActivated());
    }

    /**
     * Hold, mute and speaker are tinted in the accent colour while on.
     */
    void changeColors(View view) {
        ((ImageView) view).setColorFilter(ContextCompat.getColor(this, view.isActivated() ? R.color.colorAccent : R.color.text_on_dark));
    }

    /**
     * Shows or hides the frame that holds the KeypadFragment added in onCreate.
     */
    void toggleKeypad(View view) {
        mDialerFrame.setVisibility(mDialerFrame.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    /**
     * Opens an ACTION_DIAL screen for another number; nothing here changes the current call.
     */
    void addCall(View view) {
        startActivity(new Intent(Intent.ACTION_DIAL));
    }

    /**
     * Swaps the decline options for the countdown, which ends in CallManager.reject: a
     * still-ringing call is rejected, any other is hung up.
     */
    void startEndCallTimer(View view) {
        mRejectCallOverlay.setVisibility(View.GONE);
        startActionTimer(R.string.incall_rejecting_in, CallManager::reject);
    }

    /**
     * Swaps the answer options for the countdown, which ends in CallManager.answer.
     */
    void startAnswerCallTimer(View view) {
        mAnswerCallOverlay.setVisibility(View.GONE);
        startActionTimer(R.string.incall_answering_in, CallManager::answer);
    }

    /**
     * Counts ACTION_TIME down in the action-timer overlay, then runs the action.
     */
    private void startActionTimer(int indicator, final Runnable action) {
        mTimerIndicatorText.setText(indicator);
        mActionTimerOverlay.setVisibility(View.VISIBLE);
        mActionTimer = new CountDownTimer(ACTION_TIME, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up, so the display reads 5, 4, 3, 2, 1 rather than one less: 4990 ms left
                // gives (4990 + 999) / 1000 = 5.
                mActionTimeLeftText.setText(String.valueOf((millisUntilFinished + 999) / 1000));
            }

            @Override
            public void onFinish() {
                // Runs on the main thread when time is up, unless cancelTimer or onDestroy
                // cancelled the timer first.
                mActionTimerOverlay.setVisibility(View.GONE);
                action.run();
            }
        }.start();
    }

    /**
     * Cancelling keeps the action from ever running; with no timer started yet it only hides the
     * overlay.
     */
    void cancelTimer(View view) {
        if (mActionTimer != null) {
            mActionTimer.cancel();
        }
        mActionTimerOverlay.setVisibility(View.GONE);
    }

    /**
     * Swaps the decline options for the SMS overlay; the call keeps ringing until a message is
     * sent or the call is declined another way.
     */
    void setSmsOverlay(View view) {
        mRejectCallOverlay.setVisibility(View.GONE);
        mSendSmsOverlay.setVisibility(View.VISIBLE);
    }

    void cancelSMS(View view) {
        mSendSmsOverlay.setVisibility(View.GONE);
    }

    /**
     * Texts the typed message to the caller, then declines the call. Without a text or a number
     * (a withheld caller) nothing can be sent, and the call and the overlay stay.
     */
    void sendSMS(View view) {
        String text = mEditSms.getText().toString();
        if (text.isEmpty() || mNumber.isEmpty()) {
            return;
        }
        // No sent or delivery intents are passed, so the outcome of the send is never reported
        // back; the call is rejected right after the text is handed over.
        SmsManager.getDefault().sendTextMessage(mNumber, null, text, null, null);
        mSendSmsOverlay.setVisibility(View.GONE);
        CallManager.reject();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops everything that could still reach this activity: pending stopwatch posts, a
        // countdown that would otherwise answer or reject later, and the call callback.
        mHandler.removeCallbacks(mStopwatch);
        if (mActionTimer != null) {
            mActionTimer.cancel();
        }
        // sCall may already be null once the call is gone, hence the check before unregistering.
        if (CallManager.sCall != null) {
            CallManager.sCall.unregisterCallback(mCallback);
        }
    }
}
