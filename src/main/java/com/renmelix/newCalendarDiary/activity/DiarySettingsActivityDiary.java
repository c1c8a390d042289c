/*
 * Shows the diary's settings screen and sends every button tap through one click handler. Taps
 * that leave the app (share, rate, more apps, privacy, feedback) first turn off the next app-open
 * ad, and the rate and more-apps paths turn it back on if no store could be opened. One shared
 * timestamp throttles these taps. Back, from the button or the system key, first offers an
 * interstitial and closes the screen itself only when none was shown.
 */
package com.renmelix.newCalendarDiary.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.ShareCompat;

import com.google.android.gms.ads.AdView;
import com.renmelix.newCalendarDiary.BaseActivityDiary;
import com.renmelix.newCalendarDiary.SecretDiaryApplication;
import com.renmelix.newCalendarDiary.helpers.ads.InterstitialManager;
import com.renmelix.newCalendarDiary.popup.RateDialog;
import com.renmelix.newCalendarDiary.secretdiary.R;
import com.renmelix.newCalendarDiary.utils.BaseConst;
import com.renmelix.newCalendarDiary.utils.PreferencesManager;

public class DiarySettingsActivityDiary extends BaseActivityDiary implements View.OnClickListener {

    // Clicks closer together than this are ignored
    private static final long MIN_CLICK_INTERVAL_MS = 1500L;

    /**
     * Time from SystemClock.elapsedRealtime of the last tap that passed the throttle. It starts at
     * 0, so the first tap passes unless the device booted less than 1.5 seconds ago.
     */
    private long mLastClickTime;

    /**
     * Built once in onCreate and reused by the feedback case, which checks it for null before use.
     */
    private RateDialog mRateDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);


        ImageView btnBack = findViewById(R.id.btnBack);
        ImageView btnSetPassword = findViewById(R.id.setPassword);
        ImageView btnChangeRecovery = findViewById(R.id.changeRecovery);
        ImageView btnShare = findViewById(R.id.share);
        ImageView btnRate = findViewById(R.id.rate);
        ImageView btnFeedback = findViewById(R.id.feedback);
        ImageView btnMoreApps = findViewById(R.id.moreApps);
        ImageView btnPrivacy = findViewById(R.id.privacy);
        ImageView btnConsent = findViewById(R.id.gdprConsent);


        btnBack.setOnClickListener(this);
        btnSetPassword.setOnClickListener(this);
        btnChangeRecovery.setOnClickListener(this);
        btnShare.setOnClickListener(this);
        btnRate.setOnClickListener(this);
        btnFeedback.setOnClickListener(this);
        btnMoreApps.setOnClickListener(this);
        btnPrivacy.setOnClickListener(this);
        btnConsent.setOnClickListener(this);

        // Visibility is only ever turned on here; otherwise the layout's own setting stands.
        if (isPrivacyOptionsRequired()) {
            btnConsent.setVisibility(View.VISIBLE);
        }


        // Built with the app's shared preferences and the feedback mail address string, so that
        // feedback taps go through the same dialog object.
        mRateDialog = new RateDialog(this, PreferencesManager.getInstance(this).getPref(), 0, 1, 4, getString(R.string.feedbackMail), true);


        initAds();
    }

    private void initAds() {
        // The banner depends on a resource flag, but the interstitial is always set up because
        // both back paths call showInterstitialForAction.
        if (getResources().getBoolean(R.bool.banner_settings_screen_enabled)) {
            initBanner();
        }
        initInterstitial(getString(R.string.interstitial_id));
    }

    @SuppressLint({"SetTextI18n", "NonConstantResourceId"})
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btnBack:
                // isBack is set before the interstitial attempt. When showInterstitialForAction
                // returns true this method does not finish the activity; finish runs only when it
                // returns false.
                SecretDiaryApplication.isBack = true;
                if (!showInterstitialForAction(InterstitialManager.InterstitialActionName.BACK)) {
                    SecretDiaryApplication.isBack = true;
                    finish();
                }
                break;

            case R.id.setPassword:

                // Neither this case nor the recovery case is throttled, so quick repeated taps can
                // start the target screen more than once.
                SecretDiaryApplication.isBack = true;
                Intent passwordIntent = new Intent(this, OrganizePasswordsSettingsActivityDiary.class);
                startActivity(passwordIntent);
                break;

            case R.id.changeRecovery:
                SecretDiaryApplication.isBack = true;
                Intent recoveryIntent = new Intent(this, RecoveryQuestionChanger.class);
                startActivity(recoveryIntent);
                break;

            case R.id.share:
                // Throttled taps return at once, before isBack or the ad state is touched.
                if (isCrazyTesterClickDetected()) {
                    return;
                }
                SecretDiaryApplication.isBack = true;
                // The next app-open ad is turned off before the chooser opens. Unlike rateApp,
                // this path never turns it back on.
                getAppOpenManager().disableShowingNextAd();
                // The shared text is a store link built from this app's package name and sent as
                // plain text.
                ShareCompat.IntentBuilder.from(this)
                        .setText("https://play.google.com/store/apps/details?id=" + getPackageName())
                        .setType("text/plain")
                        .setSubject(getString(R.string.app_name))
                        .setChooserTitle(R.string.share_title_text)
                        .startChooser();
                break;

            case R.id.gdprConsent:
                if (isCrazyTesterClickDetected()) {
                    return;
                }
                showPrivacyOptionsForm();
                break;

            case R.id.rate:
                if (isCrazyTesterClickDetected()) {
                    return;
                }
                rateApp(this);
                break;
            case R.id.feedback:
                // A null dialog is treated like a throttled tap, and the app-open ad state is left
                // unchanged.
                if (isCrazyTesterClickDetected() || mRateDialog == null) {
                    return;
                }
                getAppOpenManager().disableShowingNextAd();
                mRateDialog.handleFeedback();
                break;

            case R.id.moreApps:
                if (isCrazyTesterClickDetected()) {
                    return;
                }
                moreApps(this);
                break;

            case R.id.privacy:
                if (isCrazyTesterClickDetected()) {
                    return;
                }
                getAppOpenManager().disableShowingNextAd();
                BaseConst.onPrivacyPolicyClicked(this);
                break;

            case R.id.withdrawConsent:
                isCrazyTesterClickDetected();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Does the same steps as the back button, so both ways of leaving act the same.
        SecretDiaryApplication.isBack = true;
        if (!showInterstitialForAction(InterstitialManager.InterstitialActionName.BACK)) {
            SecretDiaryApplication.isBack = true;
            finish();
        }
    }

    @Override
    public void onBannerLoaded(AdView bannerAdView) {
        // Called once a banner has loaded and adds it to the adView container. It runs only if
        // initBanner was called.
        RelativeLayout adContainerView = findViewById(R.id.adView);
        adContainerView.addView(bannerAdView);
    }


    /**
     * Rate App Function Rate The App
     */
    private void rateApp(Activity activity) {
        // Tries the market: scheme first. If no activity handles it, the ActivityNotFoundException
        // leads to a web URL with the same package, for example details?id=com.example. If that
        // launch throws any exception too, a toast is shown.
        try {
            getAppOpenManager().disableShowingNextAd();
            Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
            activity.startActivity(rateIntent);
        } catch (ActivityNotFoundException e) {
            try {
                getAppOpenManager().disableShowingNextAd();
                Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + activity.getPackageName()));
                activity.startActivity(rateIntent);
            } catch (Exception e2) {
                // Both launches failed, so the user stays in the app and the ad that was turned
                // off is turned back on.
                getAppOpenManager().enableShowingNextAd();
                Toast.makeText(this, getString(R.string.rating_error), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * One intent is reused and only its data URI is swapped for the web fallback. The first catch
     * takes any Exception, not only ActivityNotFoundException.
     */
    private void moreApps(Activity activity) {
        Intent moreAppsIntent = new Intent(Intent.ACTION_VIEW);
        moreAppsIntent.setData(Uri.parse("market://search?q=pub:" + activity.getResources().getString(R.string.moreAppsChannel)));
        try {
            getAppOpenManager().disableShowingNextAd();
            activity.startActivity(moreAppsIntent);
        } catch (Exception e) {
            try {
                getAppOpenManager().disableShowingNextAd();
                moreAppsIntent.setData(Uri.parse("http://play.google.com/store/search?q=pub:" + activity.getResources().getString(R.string.moreAppsChannel)));
                activity.startActivity(moreAppsIntent);
            } catch (Exception e2) {
                getAppOpenManager().enableShowingNextAd();
                Toast.makeText(this, getString(R.string.gp_error), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns true when the last accepted tap was less than 1500 ms ago. The time is saved only
     * when a tap is accepted, so rejected taps don't stretch the window. For example, with a tap
     * accepted at 10000, a tap at 11000 (gap 1000) is rejected and one at 11600 (gap 1600) is
     * accepted and saved. All throttled buttons share this one time, so share then rate within 1.5
     * s drops the rate tap.
     */
    private boolean isCrazyTesterClickDetected() {
        if (SystemClock.elapsedRealtime() - mLastClickTime < MIN_CLICK_INTERVAL_MS) {
            return true;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        return false;
    }
}
