/*
 * Each time the observed owner reaches onStop, it calls PinCodeActivity.confirmed with false,
 * resetting confirmation whenever that owner is stopped.
 */
package st.hromlist.feelinggood.lifecycle;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import st.hromlist.feelinggood.PinCodeActivity;

public class PinCodeBackgroundListener implements DefaultLifecycleObserver {
    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStop(owner);
        PinCodeActivity.confirmed(false);
    }
}
