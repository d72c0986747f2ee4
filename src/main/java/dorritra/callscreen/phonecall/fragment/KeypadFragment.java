/*
 * Inflates the keypad layout and, once the fragment is ready, has every key send its first
 * character to CallManager.keypad when clicked.
 */
package dorritra.callscreen.phonecall.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dorritra.callscreen.phonecall.fragment.base.AbsBaseFragment;
import dorritra.callscreen.phonecall.util.CallManager;

import com.zalnozo.flashnotification.R;

/**
 * The in-call keypad: each key sends its character to the call as a DTMF tone.
 */
public class KeypadFragment extends AbsBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_keypad, container, false);
    }

    @Override
    protected void onFragmentReady() {
        ViewGroup keys = (ViewGroup) getView();
        // Every direct child of the root is cast to TextView and its first character taken, so
        // each must be a text key with non-empty text; a key showing "5" plays the tone for '5'.
        for (int i = 0; i < keys.getChildCount(); i++) {
            keys.getChildAt(i).setOnClickListener(v -> CallManager.keypad(((TextView) v).getText().charAt(0)));
        }
    }
}
