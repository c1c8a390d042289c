/*
 * Drives app screens under Robolectric and checks ad behaviour through the global MobileAds
 * request configuration and view visibility. Each age-mark test stores a mark in the
 * "age_group_v1" preferences, launches the password-setter screen, lets the main looper run a
 * second, and reads the configuration that screen left behind. setUp resets that configuration and
 * the two static lock flags before each test. Two nested shadows make the interstitial and
 * app-open loaders hand back an ad synchronously, and their static counters are zeroed at the
 * start of the test that uses them.
 */
package com.renmelix.newCalendarDiary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.renmelix.newCalendarDiary.activity.BaseDiaryLockActivityDiary;
import com.renmelix.newCalendarDiary.activity.DiaryPasswordSetterActivityDiary;
import com.renmelix.newCalendarDiary.activity.MainActivityDiary;
import com.renmelix.newCalendarDiary.activity.ResetPasswordActivityDiary;
import com.renmelix.newCalendarDiary.helpers.LoadingManager;
import com.renmelix.newCalendarDiary.helpers.ads.AppOpenManager;
import com.renmelix.newCalendarDiary.secretdiary.R;
import com.renmelix.newCalendarDiary.utils.PreferencesManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.time.Duration;

/** Ads and consent through the stand-ins, the age marks' ad rating, the back counter, a broken app-open ad, the loading bar. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // isBack and shouldLock are static, so values left by an earlier test would change which
        // screen opens. Both are cleared here.
        SecretDiaryApplication.isBack = false;
        SecretDiaryApplication.shouldLock = false;
        // Replaces the global configuration with an empty one, so a rating set by a previous test
        // cannot satisfy this test's assertions.
        MobileAds.setRequestConfiguration(new RequestConfiguration.Builder().build());
    }

    private static void idle(long ms) {
        // Advances the paused main looper by ms, running every message and delayed post due within
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Launches the start screen with the age mark stored; returns the request configuration it sets. */
    private RequestConfiguration startWithMark(String mark) {
        // The preferences file and the key are both "age_group_v1". commit writes synchronously,
        // so the mark is stored before the activity reads it.
        app.getSharedPreferences("age_group_v1", 0).edit().putString("age_group_v1", mark).commit();
        Robolectric.buildActivity(DiaryPasswordSetterActivityDiary.class).setup();
        // One second of looper time lets work posted after the screen starts run before the
        // configuration is read.
        idle(1000);
        return MobileAds.getRequestConfiguration();
    }

    private void assertRating(String mark, String rating, int underAgeTag) {
        RequestConfiguration configuration = startWithMark(mark);
        assertEquals(rating, configuration.getMaxAdContentRating());
        assertEquals(underAgeTag, configuration.getTagForUnderAgeOfConsent());
    }

    @Test
    public void adsAndConsentTakeTheNoAdPaths() {
        // With a pin and a current password stored, the start screen moves on to the lock screen,
        // which the next assertions check.
        PreferencesManager.getInstance(app).setStringValue("pin", "1234");
        PreferencesManager.getInstance(app).setStringValue("curpass", "1234");
        assertRating("b", "PG", RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE);
        // getNextStartedActivity returns the next intent recorded on the application and removes
        // it from the queue.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(BaseDiaryLockActivityDiary.class.getName(), intent.getComponent().getClassName());

        // The lock screen is built from the very intent the start screen sent, so whatever that
        // intent carries reaches it.
        BaseDiaryLockActivityDiary lock = Robolectric.buildActivity(BaseDiaryLockActivityDiary.class, intent).setup().get();
        idle(500);
        assertEquals(View.VISIBLE, lock.findViewById(R.id.adView).getVisibility());

        MainActivityDiary home = Robolectric.buildActivity(MainActivityDiary.class).setup().get();
        idle(500);
        // On the no-ad path the native container is hidden and the logo is shown in its place.
        assertEquals(View.GONE, home.findViewById(R.id.nativeContainer).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.imgLogo).getVisibility());

        ResetPasswordActivityDiary reset = Robolectric.buildActivity(ResetPasswordActivityDiary.class).setup().get();
        idle(500);
        // Back on the reset screen must still finish it when no ad is shown.
        reset.onBackPressed();
        assertTrue(reset.isFinishing());
    }

    @Test
    public void markAIsUnderAgeWithRatingG() {
        assertRating("a", "G", RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE);
    }

    @Test
    public void markCIsUnderAgeWithRatingT() {
        assertRating("c", "T", RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE);
    }

    @Test
    public void markDIsAdultWithRatingMA() {
        assertRating("d", "MA", RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_FALSE);
    }

    /**
     * An interstitial that is served, and closed as soon as it shows. A test with this shadow runs in
     * its own sandbox, so the loaded ad does not reach other tests' InterstitialManager.
     */
    @Implements(InterstitialAd.class)
    public static class ServedInterstitial {
        /**
         * Counts show calls. It is static so the test can read it, and it is reset at the test's
         * start.
         */
        static int shows;

        @Implementation
        protected static void load(Context context, String id, AdRequest request, InterstitialAdLoadCallback callback) {
            // The callback receives a loaded ad at once, with no network, so the app holds an
            // interstitial as soon as it asks for one.
            callback.onAdLoaded(new InterstitialAd() {
                private FullScreenContentCallback closed;

                @Override
                public FullScreenContentCallback getFullScreenContentCallback() {
                    return closed;
                }

                @Override
                public void setFullScreenContentCallback(FullScreenContentCallback callback) {
                    closed = callback;
                }

                @Override
                public void show(Activity activity) {
                    shows++;
                    // Dismissing inside show runs the app's close handling synchronously. The app
                    // must set its callback before show, or closed is null here.
                    closed.onAdDismissedFullScreenContent();
                }
            });
        }
    }

    /**
     * Opens n fresh reset screens and presses back on each. Every press counts toward the
     * interstitial, and each screen must still finish.
     */
    private void backs(int n) {
        for (int i = 0; i < n; i++) {
            ResetPasswordActivityDiary screen = Robolectric.buildActivity(ResetPasswordActivityDiary.class).setup().get();
            screen.onBackPressed();
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    @Config(shadows = ServedInterstitial.class)
    public void everyFifthBackShowsTheInterstitialAndTheCalendarRestartsTheCount() {
        ServedInterstitial.shows = 0;
        // Backs one to four show nothing; the fifth back shows the first ad.
        backs(4);
        assertEquals(0, ServedInterstitial.shows);
        backs(1);
        assertEquals(1, ServedInterstitial.shows);
        // These two backs restart a count. Opening the calendar then resets it to zero, so the
        // next four backs show nothing and only the fifth after the calendar shows the second ad.
        backs(2);
        Robolectric.buildActivity(MainActivityDiary.class).setup();
        backs(4);
        assertEquals(1, ServedInterstitial.shows);
        backs(1);
        assertEquals(2, ServedInterstitial.shows);
    }

    @Test
    public void loadingFinishesEarlyAfterSpeedUpAndOnlyOnce() {
        // A one-element array lets the lambda change the count, since the lambda may only capture
        // effectively final locals.
        int[] finished = {0};
        LoadingManager loading = new LoadingManager();
        loading.initLoadingScreen(() -> finished[0]++);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(new FrameLayout(activity));
        loading.showLoading(activity);
        // After speedUpLoading the finish callback has not run at 4 s but has run by 5 s, so the
        // sped-up end falls between those times.
        loading.speedUpLoading();
        idle(4000);
        assertEquals(0, finished[0]);
        idle(1000);
        assertEquals(1, finished[0]);
        // Pausing and resuming after the finish, then running 11 s more, must not call the
        // callback a second time.
        loading.onPause();
        loading.onResume();
        idle(11_000);
        assertEquals(1, finished[0]);
    }

    /** An app-open ad that is served, and fails to show. */
    @Implements(AppOpenAd.class)
    public static class BrokenAppOpen {
        /**
         * Counts load calls, so the test can see whether the manager asked for a new ad.
         */
        static int loads;

        @Implementation
        protected static void load(Context context, String id, AdRequest request, AppOpenAd.AppOpenAdLoadCallback callback) {
            loads++;
            callback.onAdLoaded(new AppOpenAd() {
                private FullScreenContentCallback callback;

                @Override
                public FullScreenContentCallback getFullScreenContentCallback() {
                    return callback;
                }

                @Override
                public void setFullScreenContentCallback(FullScreenContentCallback callback) {
                    this.callback = callback;
                }

                @Override
                public void show(Activity activity) {
                    // Failing inside show with an empty AdError runs the app's failure handling
                    // synchronously.
                    callback.onAdFailedToShowFullScreenContent(new AdError());
                }
            });
        }
    }

    @Test
    @Config(shadows = BrokenAppOpen.class)
    public void anAppOpenAdThatFailsToShowIsDroppedAndLoadedAnew() {
        BrokenAppOpen.loads = 0;
        // AppOpenManager is one shared instance; with this shadow, loadAd gets an ad back at once.
        AppOpenManager.INSTANCE.loadAd(app, null);
        assertTrue(AppOpenManager.INSTANCE.isAdAvailable());
        AppOpenManager.INSTANCE.showAdIfAvailable(Robolectric.buildActivity(Activity.class).setup().get(), null);
        // The failed show must drop the held ad, so isAdAvailable turns false.
        assertFalse(AppOpenManager.INSTANCE.isAdAvailable());
        AppOpenManager.INSTANCE.loadAd(app, null);
        // Two loads show that the second loadAd asked for a new ad after the drop.
        assertEquals(2, BrokenAppOpen.loads);
    }
}
