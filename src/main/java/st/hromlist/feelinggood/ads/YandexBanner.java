/*
 * Ties a banner in the given container to a lifecycle: it registers itself as an observer when
 * built and tears the banner down when that lifecycle reaches ON_DESTROY.
 */
package st.hromlist.feelinggood.ads;

import android.content.Context;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

public class YandexBanner implements DefaultLifecycleObserver {
    private final Context context;
    private final LinearLayout adContainerView;

    public YandexBanner(Context context, LinearLayout adContainerView, Lifecycle lifecycle) {
        this.context = context;
        this.adContainerView = adContainerView;
        // AndroidX lifecycle registries require addObserver on the main thread, so construct this
        // there.
        lifecycle.addObserver(this);
    }

    public void show() {
    }

    private void destroyBanner() {
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onDestroy(owner);
        destroyBanner();
    }
}
