/*
 * Base fragment that binds its ButterKnife fields to the fragment's view once the activity is
 * created, then calls onFragmentReady so subclasses can use bound views there; overrides must call
 * super.
 */
package dorritra.callscreen.phonecall.fragment.base;

import android.os.Bundle;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

public abstract class AbsBaseFragment extends Fragment {

    @CallSuper
    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ButterKnife.bind(this, getView());
        onFragmentReady();
    }

    protected abstract void onFragmentReady();
}
