/*
 * Fragment that reports when its view has been created to one optional listener; a later
 * setFragmentStateListener call replaces the earlier one.
 */
package io.agora.rtc.education.base;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Tells its listener once its view exists.
 */
public class BaseFragment extends Fragment {
    public interface FragmentStateListener {
        void onCreatedView(Fragment fragment);
    }

    private FragmentStateListener fragmentStateListener;

    public void setFragmentStateListener(FragmentStateListener listener) {
        fragmentStateListener = listener;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (fragmentStateListener != null) {
            // Runs after onCreateView has returned, so state set there, such as
            // WhiteboardFragment's whiteboard SDK, is ready when the listener runs.
            fragmentStateListener.onCreatedView(this);
        }
    }
}
