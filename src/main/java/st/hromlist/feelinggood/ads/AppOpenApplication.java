/*
 * Acts as the process-wide Application: it installs an uncaught-exception handler, then listens to
 * each activity start and to the whole process coming to the foreground. Activity starts record
 * the current activity unless an app-open ad is on screen. A process start hands that recorded
 * activity to the single app-open ad manager, created in onCreate. The static flags isShowingAd
 * and isLoadingAd are state shared between the callbacks and the manager.
 */
package st.hromlist.feelinggood.ads;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import st.hromlist.feelinggood.R;
import st.hromlist.feelinggood.myclass.CommonMethods;
import st.hromlist.feelinggood.myclass.SettingsApp;

import unnamed.CustomizedExceptionHandler;

public class AppOpenApplication
        extends Application
        implements Application.ActivityLifecycleCallbacks, DefaultLifecycleObserver {

    public static boolean isShowingAd = false;
    public static AppOpenAdManagerYandex appOpenAdManagerYandex;
    public static boolean isLoadingAd = false;
    private Activity currentActivity;

    @Override
    public void onCreate() {
        // Installed first in startup so that any uncaught exception thrown on any thread from here
        // on goes to this handler.
        Thread.setDefaultUncaughtExceptionHandler(new CustomizedExceptionHandler("StackTraces"));
        super.onCreate();

        registerActivityLifecycleCallbacks(this);
        // With this observer, onStart below fires when the app as a whole returns to the
        // foreground, not on every activity switch.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        appOpenAdManagerYandex = new AppOpenAdManagerYandex();
    }

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStart(owner);
        // Null until some activity has started, and then nothing is shown.
        if (currentActivity != null) {
            showAdIfAvailable(currentActivity);
        }
    }

    /**
     * Показывает объявление, если оно доступно.
     */
    private void showAdIfAvailable(@NonNull final Activity activity){
        appOpenAdManagerYandex.showAdIfAvailable(activity);
    }

    /**
     * ActivityLifecycleCallback методы.
     */
    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        // Activities started while an ad is showing do not replace the recorded target.
        if (!isShowingAd) {
            currentActivity = activity;
        }
    }

    @Override public void onActivityCreated(@NonNull Activity activity, Bundle saved) {}
    @Override public void onActivityStopped(@NonNull Activity activity) {}
    @Override public void onActivityPaused(@NonNull Activity activity) {}
    @Override public void onActivityResumed(@NonNull Activity activity) {}
    @Override public void onActivityDestroyed(@NonNull Activity activity) {}
    @Override public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {}

    /**
     * Управляет загрузкой и показом объявлений при открытии приложения.
     */
    public class AppOpenAdManagerYandex {

        private AppOpenApplication.VisibilityBanner visibilityBanner;

        private void clearAppOpenAd() {
        }

        public void loadAd(final Activity activity) {
            // Не загружать, если реклама уже загружается или уже есть.
            if (AppOpenApplication.isLoadingAd || isAdAvailable()) return;
            // The saved show time defaults to 0, so the pause check passes once the current time
            // exceeds TIME_PAUSE_LOAD_AD. Example: saved 1,000,000 gives a limit of 1,180,000, so
            // a call at 1,100,000 returns early and one at 1,180,000 goes on.
            long timeShowAppOpen = SettingsApp.getPreferences(activity).getLong(Yandex.KEY_APP_OPEN_YANDEX_TIME_SHOW, 0);
            long timePause = timeShowAppOpen + Yandex.TIME_PAUSE_LOAD_AD;
            if (timePause > CommonMethods.nowTime()) return;
            AppOpenApplication.isLoadingAd = true;
        }

        /**
         * Проверяет, доступна ли реклама.
         */

        private boolean isAdAvailable() {
            return false;
        }

        /**
         * Показать объявление, если оно доступно.
         */

        public void showAdIfAvailable(@NonNull final Activity activity) {
        }
    }

    /**
     * invisible must run before visible, since only invisible looks up and caches the container;
     * INVISIBLE hides the banner but keeps its layout space.
     */
    class VisibilityBanner {
        private final Activity activity;
        private LinearLayout containerBanner;

        public VisibilityBanner(Activity activity) {
            this.activity = activity;
        }

        @SuppressWarnings("unused")
        private void invisible() {
            containerBanner = activity.findViewById(R.id.ad_container_view);
            if (containerBanner != null) containerBanner.setVisibility(View.INVISIBLE);
        }

        @SuppressWarnings("unused")
        private void visible() {
            if (containerBanner != null) containerBanner.setVisibility(View.VISIBLE);
        }
    }
}
