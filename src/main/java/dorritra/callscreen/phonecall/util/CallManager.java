/*
 * Static holders for the current call and the in-call service, plus thin wrappers that act on
 * them. Every method dereferences one of the two fields, so callers may only use them while that
 * field is set.
 */
package dorritra.callscreen.phonecall.util;

import android.telecom.Call;
import android.telecom.CallAudioState;
import android.telecom.InCallService;
import android.telecom.VideoProfile;

/**
 * The call PhoneCallService hands to the in-call screen, and what the screen does with it. The
 * audio (mute, speaker) belongs to the in-call service, not to the call.
 */
public class CallManager {
    public static Call sCall;
    public static InCallService sService;

    public static void answer() {
        // STATE_AUDIO_ONLY answers without video even when the call offers it.
        sCall.answer(VideoProfile.STATE_AUDIO_ONLY);
    }

    /**
     * Rejects a ringing call and hangs up any other.
     */
    public static void reject() {
        if (sCall.getState() == Call.STATE_RINGING) {
            // false with a null text: no text reply is sent along with the rejection.
            sCall.reject(false, null);
        } else {
            sCall.disconnect();
        }
    }

    public static void hold(boolean hold) {
        if (hold) {
            sCall.hold();
        } else {
            sCall.unhold();
        }
    }

    public static void mute(boolean mute) {
        sService.setMuted(mute);
    }

    public static void speaker(boolean speaker) {
        // Turning the speaker off routes audio to a wired headset or the earpiece, never to
        // Bluetooth.
        sService.setAudioRoute(speaker ? CallAudioState.ROUTE_SPEAKER : CallAudioState.ROUTE_WIRED_OR_EARPIECE);
    }

    /**
     * A keypad digit: one DTMF tone, stopped again at once.
     */
    public static void keypad(char digit) {
        sCall.playDtmfTone(digit);
        sCall.stopDtmfTone();
    }
}
