/*
 * Connects OngoingCallActivity's fields to views in its layout and wires click handlers,
 * ButterKnife-style. The constructor looks up every view by resource ID and stores it in the
 * activity's fields. For each clickable control it also keeps the view here, so unbind can later
 * detach that control's listener. Clicks are forwarded to the activity's handler methods, some to
 * two of them in sequence. unbind reverses all of this once: it drops the target, nulls every
 * field it set, and clears each listener.
 */
package dorritra.callscreen.phonecall.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import dorritra.callscreen.customview.MyTextureVideoView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.zalnozo.flashnotification.R;

public class OngoingCallActivity_ViewBinding implements Unbinder {
    /**
     * Activity whose fields are filled; null after unbind, which is how a repeated unbind is
     * detected.
     */
    private OngoingCallActivity target;

    /**
     * Kept only so unbind can remove the click listener set on this view; the same holds for the
     * other view fields below, one per control with a handler.
     */
    private View viewButtonHold;

    private View viewButtonMute;

    private View viewButtonSpeaker;

    private View viewButtonKeypad;

    private View viewButtonAddCall;

    private View viewButtonSendSms;

    private View viewButtonFloatingRejectCallTimer;

    private View viewButtonFloatingAnswerCallTimer;

    private View viewButtonFloatingSendSms;

    private View viewButtonCancelSms;

    private View viewButtonCancelTimer;

    /**
     * Binds against the window's decor view, so the activity's content view must already be set;
     * otherwise the required lookups fail.
     */
    @UiThread
    public OngoingCallActivity_ViewBinding(OngoingCallActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    /**
     * Each required lookup throws IllegalStateException naming the field if the ID is absent from
     * source or the view has the wrong type. A layout change that drops or retypes any of these
     * IDs therefore fails here at bind time rather than later with a null.
     */
    @UiThread
    public OngoingCallActivity_ViewBinding(final OngoingCallActivity target, View source) {
        this.target = target;

        // Scratch variable reused for each view that also gets a click listener.
        View view;
        target.mEditSms = Utils.findRequiredViewAsType(source, R.id.edit_sms, "field 'mEditSms'", TextInputEditText.class);
        target.mStatusText = Utils.findRequiredViewAsType(source, R.id.text_status, "field 'mStatusText'", TextView.class);
        target.mCallerText = Utils.findRequiredViewAsType(source, R.id.text_caller, "field 'mCallerText'", TextView.class);
        target.mRejectCallTimerText = Utils.findRequiredViewAsType(source, R.id.text_reject_call_timer_desc, "field 'mRejectCallTimerText'", TextView.class);
        target.mAnswerCallTimerText = Utils.findRequiredViewAsType(source, R.id.text_answer_call_timer_desc, "field 'mAnswerCallTimerText'", TextView.class);
        target.mActionTimeLeftText = Utils.findRequiredViewAsType(source, R.id.text_action_time_left, "field 'mActionTimeLeftText'", TextView.class);
        target.mTimerIndicatorText = Utils.findRequiredViewAsType(source, R.id.text_timer_indicator, "field 'mTimerIndicatorText'", TextView.class);
        target.mTimeText = Utils.findRequiredViewAsType(source, R.id.text_stopwatch, "field 'mTimeText'", TextView.class);
        target.mAnswerButton = Utils.findRequiredViewAsType(source, R.id.answer_btn, "field 'mAnswerButton'", FloatingActionButton.class);
        target.mRejectButton = Utils.findRequiredViewAsType(source, R.id.reject_btn, "field 'mRejectButton'", FloatingActionButton.class);
        target.mAnswerButtonContainer = Utils.findRequiredViewAsType(source, R.id.answer_btn_container, "field 'mAnswerButtonContainer'", LinearLayout.class);
        target.mRejectButtonContainer = Utils.findRequiredViewAsType(source, R.id.reject_btn_container, "field 'mRejectButtonContainer'", LinearLayout.class);
        target.mTvAccept = Utils.findRequiredViewAsType(source, R.id.tv_accept, "field 'mTvAccept'", TextView.class);
        target.mTvDecline = Utils.findRequiredViewAsType(source, R.id.tv_decline, "field 'mTvDecline'", TextView.class);
        target.mPlaceholderImage = Utils.findRequiredViewAsType(source, R.id.image_placeholder, "field 'mPlaceholderImage'", ImageView.class);
        target.mPhotoImage = Utils.findRequiredViewAsType(source, R.id.image_photo, "field 'mPhotoImage'", ImageView.class);
        // Bound in two steps, a plain lookup then a cast, because the same view is also stored in
        // viewButtonHold and given a listener; the description string names the field and both
        // handler methods for the error message.
        view = Utils.findRequiredView(source, R.id.button_hold, "field 'mHoldButton', method 'toggleHold', and method 'changeColors'");
        target.mHoldButton = Utils.castView(view, R.id.button_hold, "field 'mHoldButton'", ImageView.class);
        viewButtonHold = view;
        // ButterKnife's debouncing listener ignores a click that arrives before the previous
        // accepted click's re-enable post has run, so rapid taps call the handlers once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                // toggleHold runs before changeColors on the same clicked view; mute and speaker
                // below follow the same order.
                target.toggleHold(clicked);
                target.changeColors(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.button_mute, "field 'mMuteButton', method 'toggleMute', and method 'changeColors'");
        target.mMuteButton = Utils.castView(view, R.id.button_mute, "field 'mMuteButton'", ImageView.class);
        viewButtonMute = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.toggleMute(clicked);
                target.changeColors(clicked);
            }
        });
        // Keypad, add-call, send-SMS and the floating timer and SMS buttons each forward to a
        // single handler, unlike hold, mute and speaker.
        view = Utils.findRequiredView(source, R.id.button_keypad, "field 'mKeypadButton' and method 'toggleKeypad'");
        target.mKeypadButton = Utils.castView(view, R.id.button_keypad, "field 'mKeypadButton'", ImageView.class);
        viewButtonKeypad = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.toggleKeypad(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.button_speaker, "field 'mSpeakerButton', method 'toggleSpeaker', and method 'changeColors'");
        target.mSpeakerButton = Utils.castView(view, R.id.button_speaker, "field 'mSpeakerButton'", ImageView.class);
        viewButtonSpeaker = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.toggleSpeaker(clicked);
                target.changeColors(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.button_add_call, "field 'mAddCallButton' and method 'addCall'");
        target.mAddCallButton = Utils.castView(view, R.id.button_add_call, "field 'mAddCallButton'", ImageView.class);
        viewButtonAddCall = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.addCall(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.button_send_sms, "field 'mSendSmsButton' and method 'sendSMS'");
        // The only control here cast to Button rather than ImageView or FloatingActionButton.
        target.mSendSmsButton = Utils.castView(view, R.id.button_send_sms, "field 'mSendSmsButton'", Button.class);
        viewButtonSendSms = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.sendSMS(clicked);
            }
        });
        // Both floating timer buttons bind as FloatingActionButton; the reject-timer ID leads to
        // startEndCallTimer and the answer-timer ID to startAnswerCallTimer.
        view = Utils.findRequiredView(source, R.id.button_floating_reject_call_timer, "field 'mFloatingRejectCallTimerButton' and method 'startEndCallTimer'");
        target.mFloatingRejectCallTimerButton = Utils.castView(view, R.id.button_floating_reject_call_timer, "field 'mFloatingRejectCallTimerButton'", FloatingActionButton.class);
        viewButtonFloatingRejectCallTimer = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.startEndCallTimer(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.button_floating_answer_call_timer, "field 'mFloatingAnswerCallTimerButton' and method 'startAnswerCallTimer'");
        target.mFloatingAnswerCallTimerButton = Utils.castView(view, R.id.button_floating_answer_call_timer, "field 'mFloatingAnswerCallTimerButton'", FloatingActionButton.class);
        viewButtonFloatingAnswerCallTimer = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.startAnswerCallTimer(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.button_floating_send_sms, "field 'mFloatingSendSMSButton' and method 'setSmsOverlay'");
        target.mFloatingSendSMSButton = Utils.castView(view, R.id.button_floating_send_sms, "field 'mFloatingSendSMSButton'", FloatingActionButton.class);
        viewButtonFloatingSendSms = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.setSmsOverlay(clicked);
            }
        });
        // Bound as a field only, with no listener, so it has no view field here and unbind has
        // nothing to detach for it.
        target.mFloatingCancelOverlayButton = Utils.findRequiredViewAsType(source, R.id.button_floating_cancel_overlay, "field 'mFloatingCancelOverlayButton'", FloatingActionButton.class);
        // The cancel-SMS ID is stored in mFloatingCancelSMS and kept as viewButtonCancelSms; field
        // names differ from the ID, so search by ID when editing the layout.
        view = Utils.findRequiredView(source, R.id.button_cancel_sms, "field 'mFloatingCancelSMS' and method 'cancelSMS'");
        target.mFloatingCancelSMS = Utils.castView(view, R.id.button_cancel_sms, "field 'mFloatingCancelSMS'", FloatingActionButton.class);
        viewButtonCancelSms = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.cancelSMS(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.button_cancel_timer, "field 'mFloatingCancelTimerButton' and method 'cancelTimer'");
        target.mFloatingCancelTimerButton = Utils.castView(view, R.id.button_cancel_timer, "field 'mFloatingCancelTimerButton'", FloatingActionButton.class);
        viewButtonCancelTimer = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.cancelTimer(clicked);
            }
        });
        // Containers and overlays are bound as ViewGroup, so any layout group class works for
        // them, except ongoing_call_layout, which must be a ConstraintLayout.
        target.mRootView = Utils.findRequiredViewAsType(source, R.id.frame, "field 'mRootView'", ViewGroup.class);
        // Looked up without a type cast, so the field receives a plain View.
        target.mDialerFrame = Utils.findRequiredView(source, R.id.dialer_fragment, "field 'mDialerFrame'");
        target.mOngoingCallLayout = Utils.findRequiredViewAsType(source, R.id.ongoing_call_layout, "field 'mOngoingCallLayout'", ConstraintLayout.class);
        target.mRejectCallOverlay = Utils.findRequiredViewAsType(source, R.id.overlay_reject_call_options, "field 'mRejectCallOverlay'", ViewGroup.class);
        target.mAnswerCallOverlay = Utils.findRequiredViewAsType(source, R.id.overlay_answer_call_options, "field 'mAnswerCallOverlay'", ViewGroup.class);
        target.mActionTimerOverlay = Utils.findRequiredViewAsType(source, R.id.overlay_action_timer, "field 'mActionTimerOverlay'", ViewGroup.class);
        target.mSendSmsOverlay = Utils.findRequiredViewAsType(source, R.id.overlay_send_sms, "field 'mSendSmsOverlay'", ViewGroup.class);
        // The field uses the app's own MyTextureVideoView type; a layout view of any other class
        // fails the cast.
        target.videoView = Utils.findRequiredViewAsType(source, R.id.video_view, "field 'videoView'", MyTextureVideoView.class);
        target.ivCallBg = Utils.findRequiredViewAsType(source, R.id.iv_bg, "field 'ivCallBg'", ImageView.class);
    }

    /**
     * Can run once per binding: a second call finds target null and throws.
     */
    @Override
    @CallSuper
    public void unbind() {
        // Read into a local so the activity's fields can still be cleared through it after
        // this.target is nulled.
        OngoingCallActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Target is cleared before anything else so the check above catches any later call, even
        // if clearing below fails partway.
        this.target = null;

        // Nulls every field the constructor set, so the activity no longer holds these views; code
        // reading the fields after unbind gets null.
        target.mEditSms = null;
        target.mStatusText = null;
        target.mCallerText = null;
        target.mRejectCallTimerText = null;
        target.mAnswerCallTimerText = null;
        target.mActionTimeLeftText = null;
        target.mTimerIndicatorText = null;
        target.mTimeText = null;
        target.mAnswerButton = null;
        target.mRejectButton = null;
        target.mAnswerButtonContainer = null;
        target.mRejectButtonContainer = null;
        target.mTvAccept = null;
        target.mTvDecline = null;
        target.mPlaceholderImage = null;
        target.mPhotoImage = null;
        target.mHoldButton = null;
        target.mMuteButton = null;
        target.mKeypadButton = null;
        target.mSpeakerButton = null;
        target.mAddCallButton = null;
        target.mSendSmsButton = null;
        target.mFloatingRejectCallTimerButton = null;
        target.mFloatingAnswerCallTimerButton = null;
        target.mFloatingSendSMSButton = null;
        target.mFloatingCancelOverlayButton = null;
        target.mFloatingCancelSMS = null;
        target.mFloatingCancelTimerButton = null;
        target.mRootView = null;
        target.mDialerFrame = null;
        target.mOngoingCallLayout = null;
        target.mRejectCallOverlay = null;
        target.mAnswerCallOverlay = null;
        target.mActionTimerOverlay = null;
        target.mSendSmsOverlay = null;
        target.videoView = null;
        target.ivCallBg = null;

        // Listeners are detached from the stored views, which drops each anonymous listener's
        // reference to the activity; each stored view is then released too.
        viewButtonHold.setOnClickListener(null);
        viewButtonHold = null;
        viewButtonMute.setOnClickListener(null);
        viewButtonMute = null;
        viewButtonKeypad.setOnClickListener(null);
        viewButtonKeypad = null;
        viewButtonSpeaker.setOnClickListener(null);
        viewButtonSpeaker = null;
        viewButtonAddCall.setOnClickListener(null);
        viewButtonAddCall = null;
        viewButtonSendSms.setOnClickListener(null);
        viewButtonSendSms = null;
        viewButtonFloatingRejectCallTimer.setOnClickListener(null);
        viewButtonFloatingRejectCallTimer = null;
        viewButtonFloatingAnswerCallTimer.setOnClickListener(null);
        viewButtonFloatingAnswerCallTimer = null;
        viewButtonFloatingSendSms.setOnClickListener(null);
        viewButtonFloatingSendSms = null;
        viewButtonCancelSms.setOnClickListener(null);
        viewButtonCancelSms = null;
        viewButtonCancelTimer.setOnClickListener(null);
        viewButtonCancelTimer = null;
    }
}
