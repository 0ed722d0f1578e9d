/*
 * Covers the main screen's other jobs: the first-start introduction, the description sections, the
 * rate dialog and where each rating leads, sharing and feedback from the drawer, when the review
 * prompt appears, ad banners, leaving screens that show interstitials, and the rate dialog
 * surviving recreation. Results are read through the app's preferences, the intents it starts and
 * Robolectric shadows for the network, toasts and dialogs, plus one shadow for the interstitial
 * ad. restart() runs between starts that must behave as a new process.
 */
package st.hromlist.feelinggood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import st.hromlist.feelinggood.dialog.DialogRateApp;
import st.hromlist.feelinggood.fragments.SessionListFragment;

public class MiscJobsTest extends AppTest {
    /**
     * Preference key for the time the review wait is counted from, in milliseconds as
     * System.currentTimeMillis gives it.
     */
    private static final String START = "KEY_STORAGE_RATE_APP_START_TIME";
    /**
     * One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /** The real item of the activity's toolbar menu. */
    private static MenuItem item(Activity activity, int id) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** A new process: the statics the settings load from are read again. */
    private static void restart() {
        MainActivity.themeId = 0;
    }

    @Test
    public void introductionOnFirstStartThenStraightToMain() {
        // Reverses freshProcess's setting so this start counts as the first one.
        prefs().edit().putBoolean(MainActivity.INTRODUCTION, true).commit();
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        // On the first start the main screen finishes at once and starts the introduction.
        assertTrue(first.isFinishing());
        IntroductionActivity intro = follow(first, IntroductionActivity.class);
        idle();
        assertEquals(View.VISIBLE, intro.findViewById(R.id.button_next_intro).getVisibility());
        assertEquals(View.GONE, intro.findViewById(R.id.toolbar).getVisibility());
        ViewPager2 pager = intro.findViewById(R.id.pager_two_pro_version);
        assertEquals(3, pager.getAdapter().getItemCount());
        RadioButton one = intro.findViewById(R.id.indication_item_one);
        RadioButton three = intro.findViewById(R.id.indication_item_three);

        // Each indicator radio button jumps the three-page pager straight to its page: the third
        // goes to index 2 and the first to index 0.
        three.performClick();
        idle();
        assertEquals(2, pager.getCurrentItem());
        one.performClick();
        idle();
        assertEquals(0, pager.getCurrentItem());
        assertTrue(one.isChecked());

        View next = intro.findViewById(R.id.button_next_intro);
        // Next steps one page forward and checks the matching indicator.
        next.performClick();
        idle();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(((RadioButton) intro.findViewById(R.id.indication_item_two)).isChecked());
        next.performClick();
        idle();
        assertEquals(2, pager.getCurrentItem());
        assertTrue(three.isChecked());
        // ViewPager2 holds its pages in an inner RecyclerView, its first child, so the third
        // page's view is found through that.
        View page = ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(2).itemView;
        assertEquals(intro.getString(R.string.terms_of_use_title_three),
                ((TextView) page.findViewById(R.id.title_item_pager)).getText().toString());
        assertFalse(intro.isFinishing());

        // Next on the last page ends the introduction, stores it as seen and opens the main
        // screen.
        next.performClick();
        assertTrue(intro.isFinishing());
        assertFalse(prefs().getBoolean(MainActivity.INTRODUCTION, true));
        MainActivity main = follow(intro, MainActivity.class);
        assertFalse(main.isFinishing());

        // With the flag now stored false, a later start stays on the main screen and starts
        // nothing.
        restart();
        MainActivity later = main();
        assertFalse(later.isFinishing());
        assertNull(next());
    }

    @Test
    public void descriptionFromDrawerAndSessionMenuOpensAndClosesSections() {
        MainActivity main = main();
        nav(main, R.id.nav_description);
        DescriptionActivity description = follow(main, DescriptionActivity.class);
        assertEquals(main.getString(R.string.menu_description), description.getTitle().toString());
        // Pairs of an expand control and the text it reveals. Each text starts hidden, the first
        // loop's tap shows it, and the second loop's tap hides it again.
        int[][] sections = {
                {R.id.expand_zero, R.id.level_emotions_description},
                {R.id.expand_one, R.id.automatic_thoughts_description},
                {R.id.expand_two, R.id.rational_response_description},
                {R.id.expand_three, R.id.one_violation_cognition_description},
                {R.id.expand_four, R.id.two_violation_cognition_description},
                {R.id.expand_five, R.id.three_violation_cognition_description},
                {R.id.expand_six, R.id.four_violation_cognition_description},
                {R.id.expand_seven, R.id.five_violation_cognition_description},
                {R.id.expand_eight, R.id.six_violation_cognition_description},
                {R.id.expand_nine, R.id.seven_violation_cognition_description},
                {R.id.expand_ten, R.id.eight_violation_cognition_description},
                {R.id.expand_eleven, R.id.nine_violation_cognition_description},
                {R.id.expand_twelve, R.id.ten_violation_cognition_description},
                {R.id.expand_thirteen, R.id.cognitive_distortion_description}};
        for (int[] section : sections) {
            View text = description.findViewById(section[1]);
            assertEquals(View.GONE, text.getVisibility());
            description.findViewById(section[0]).performClick();
            idle();
            assertEquals(View.VISIBLE, text.getVisibility());
        }
        for (int[] section : sections) {
            description.findViewById(section[0]).performClick();
            idle();
            assertEquals(View.GONE, description.findViewById(section[1]).getVisibility());
        }

        prefs().edit().putBoolean("LEVEL_EMOTIONS_SETTINGS", false).commit();
        restart();
        main = main();
        nav(main, R.id.nav_new_session);
        SessionActivity session = follow(main, SessionActivity.class);
        idle();
        // item() takes the real item from the toolbar's inflated menu rather than a RoboMenuItem,
        // so the menu itself must hold the description action.
        assertTrue(session.onOptionsItemSelected(item(session, R.id.toolbar_menu_description)));
        follow(session, DescriptionActivity.class);
    }

    private static void rate(float stars, String review) {
        // The rate dialog is an androidx AlertDialog, so it is fetched as the latest Dialog and
        // cast.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        RatingBar bar = dialog.findViewById(R.id.rate_app_rating_bar);
        TextInputLayout field = dialog.findViewById(R.id.rate_app_text_field);
        bar.setRating(stars);
        // The review field shows only under 4 stars: 2 stars shows it, while 4 and 5 hide it.
        assertEquals(stars < 4 ? View.VISIBLE : View.GONE, field.getVisibility());
        if (review != null) field.getEditText().setText(review);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void rateAppMailsLowRatingsAndOpensStoreForHighOnes() {
        MainActivity main = main();
        assertTrue(main.onOptionsItemSelected(item(main, R.id.toolbar_menu_information_rate)));
        idle();
        // A rating of 2 with a review goes out as a mail whose body holds the rating line and the
        // review text.
        rate(2, "Too few prompts");
        Intent mail = next();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("mailto", mail.getSelector().getData().getScheme());
        assertEquals(main.getString(R.string.app_name) + main.getString(R.string.dialog_rate_app_mail_name),
                mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.contains(main.getString(R.string.dialog_rate_app_mail_rating) + "2\n"));
        assertTrue(body, body.contains("Too few prompts"));

        nav(main, R.id.nav_rate_app);
        // Five stars opens the app's store page, built from its package name.
        rate(5, null);
        Intent store = next();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(),
                store.getDataString());

        // With checkActivities(true), starting an activity that nothing resolves fails. The 4-star
        // store link therefore starts nothing, and a toast says no application was found.
        shadowOf(app).checkActivities(true);
        nav(main, R.id.nav_rate_app);
        rate(4, null);
        assertNull(next());
        assertEquals(app.getString(R.string.toast_application_not_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareAppAndFeedbackFromDrawer() {
        MainActivity main = main();
        // Sharing the app sends plain text that ends in the package name, through a chooser.
        nav(main, R.id.nav_share_app);
        Intent chooser = next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(main.getString(R.string.share_for_app_text) + app.getPackageName(),
                share.getStringExtra(Intent.EXTRA_TEXT));

        // Feedback is a send intent whose mailto selector limits it to mail apps.
        nav(main, R.id.nav_feedback);
        Intent mail = next();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("mailto", mail.getSelector().getData().getScheme());
        assertEquals(main.getString(R.string.app_name) + main.getString(R.string.mail_feedback_name),
                mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    /**
     * Gives the active network either Wi-Fi transport or no transport at all, which the review
     * tests use as online and offline.
     */
    private void online(boolean on) {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        if (on) shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    @Test
    public void reviewPromptAfterTwoWeeksOnline() {
        main();
        // The first start stores the current time as the start of the waiting period.
        long stored = prefs().getLong(START, 0);
        assertTrue(Math.abs(System.currentTimeMillis() - stored) < DAY);

        // Fifteen days back passes the two-week wait, so with the network up the prompt is shown
        // and its show flag turns false.
        long old = System.currentTimeMillis() - 15 * DAY;
        prefs().edit().putLong(START, old).commit();
        online(true);
        restart();
        main();
        assertFalse(prefs().getBoolean("KEY_STORAGE_RATE_APP_SHOW", true));
    }

    @Test
    public void reviewWaitsForTwoWeeksNetworkAndStaysOffOnceShown() {
        online(true);
        // Thirteen days back is under two weeks, so nothing is shown and the stored start is kept
        // unchanged.
        long recent = System.currentTimeMillis() - 13 * DAY;
        prefs().edit().putLong(START, recent).commit();
        main();
        assertTrue(prefs().getBoolean("KEY_STORAGE_RATE_APP_SHOW", true));
        assertEquals(recent, prefs().getLong(START, 0));

        // Offline, even fifteen days back does not show the prompt, and the start time is kept for
        // a later try.
        online(false);
        long old = System.currentTimeMillis() - 15 * DAY;
        prefs().edit().putLong(START, old).commit();
        restart();
        main();
        assertTrue(prefs().getBoolean("KEY_STORAGE_RATE_APP_SHOW", true));
        assertEquals(old, prefs().getLong(START, 0));

        // Once the show flag is false, the start time is not written again, so the removed key
        // reads as its default 0.
        prefs().edit().putBoolean("KEY_STORAGE_RATE_APP_SHOW", false).remove(START).commit();
        online(true);
        restart();
        main();
        assertEquals(0, prefs().getLong(START, 0));
    }

    private static void hasBanner(Activity activity) {
        ViewGroup ads = activity.findViewById(R.id.adContainerView);
        assertEquals(1, ads.getChildCount());
        assertTrue(ads.getChildAt(0) instanceof AdView);
    }

    /** An ad service whose interstitial loads, then cannot be shown, as an expired one. */
    @Implements(InterstitialAd.class)
    public static class ShadowUnshowableInterstitial {
        @Implementation
        protected static void load(Context context, String id, AdRequest request, InterstitialAdLoadCallback loaded) {
            // This ad loads at once and then fails when shown, so leaving a screen must continue
            // through the callback's failure path.
            loaded.onAdLoaded(new InterstitialAd() {
                private FullScreenContentCallback callback;

                @Override
                public void setFullScreenContentCallback(FullScreenContentCallback callback) {
                    this.callback = callback;
                }

                @Override
                public void show(Activity activity) {
                    // Reports the failure through the callback the screen set, as the ad library
                    // does for an ad that cannot be shown.
                    callback.onAdFailedToShowFullScreenContent(new AdError());
                }
            });
        }
    }

    @Test
    public void bannerAfterConsentAndScreensWithInterstitialsStillLeave() {
        prefs().edit().putBoolean("LEVEL_EMOTIONS_SETTINGS", false).commit();
        MainActivity main = main();
        hasBanner(main);
        screensWithInterstitialsLeave(main);
    }

    @Test
    @Config(shadows = ShadowUnshowableInterstitial.class, instrumentedPackages = "com.google.android.gms.ads")
    public void screensLeaveWhenTheirInterstitialCannotBeShown() {
        prefs().edit().putBoolean("LEVEL_EMOTIONS_SETTINGS", false).commit();
        screensWithInterstitialsLeave(main());
    }

    /** Back on a new session, a session shown read-only and a checklist's result closes each screen. */
    private static void screensWithInterstitialsLeave(MainActivity main) {
        nav(main, R.id.nav_new_session);
        SessionActivity session = follow(main, SessionActivity.class);
        idle();
        // Back on a new, untouched session still closes it with RESULT_OK and adds one session to
        // the main list.
        session.onBackPressed();
        assertTrue(session.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(session).getResultCode());
        assertEquals(1, MainActivity.mainListSession.size());

        // The list fragment's instance opens row 0, the session just made, in the read-only
        // history screen.
        SessionListFragment.getInstance().onShowSession(0);
        SessionHistoryActivity history = follow(main, SessionHistoryActivity.class);
        idle();
        hasBanner(history);
        history.onBackPressed();
        assertTrue(history.isFinishing());

        nav(main, R.id.nav_depression_checklist);
        DepressionActivity depression = follow(main, DepressionActivity.class);
        idle();
        tap(depression, R.id.depression_button_start);
        // new int[25] is 25 zero answers, which reaches the result screen.
        answer(depression, new int[25]);
        assertEquals(View.GONE, depression.findViewById(R.id.depression_checklist).getVisibility());
        depression.onBackPressed();
        assertTrue(depression.isFinishing());
    }

    @Test
    public void rateDialogKeepsRatingAndReviewWhenRecreated() {
        // Kept as a controller so the same activity can be recreated, as on a configuration
        // change.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        nav(controller.get(), R.id.nav_rate_app);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.rate_app_rating_bar)).setRating(3);
        ((TextInputLayout) dialog.findViewById(R.id.rate_app_text_field)).getEditText().setText("Kept");

        MainActivity main = controller.recreate().get();
        idle();
        // After recreation the restored fragment's dialog keeps the 3-star rating, the visible
        // review field and the typed text, and these then go into the mail body.
        DialogRateApp restored = (DialogRateApp) main.getSupportFragmentManager().findFragmentByTag("");
        dialog = (AlertDialog) restored.getDialog();
        assertEquals(3f, ((RatingBar) dialog.findViewById(R.id.rate_app_rating_bar)).getRating(), 0f);
        TextInputLayout field = dialog.findViewById(R.id.rate_app_text_field);
        assertEquals(View.VISIBLE, field.getVisibility());
        assertEquals("Kept", field.getEditText().getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        String body = next().getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.contains("3\n") && body.contains("Kept"));
    }
}
