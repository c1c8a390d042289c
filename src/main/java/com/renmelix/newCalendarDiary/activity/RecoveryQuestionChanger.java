/*
 * Lets the user replace the saved recovery question and answer, and places a banner, a native ad
 * and an interstitial according to per-screen resource flags. onCreate binds and styles the views
 * before setting up the ads, so the logo fallback already has a view to work on when ads are set
 * up. Saving writes the "recquest" and "recansw" preference keys, which ResetPasswordActivityDiary
 * reads back. Each exit path sets SecretDiaryApplication.isBack to true before leaving.
 */
package com.renmelix.newCalendarDiary.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.renmelix.newCalendarDiary.BaseActivityDiary;
import com.renmelix.newCalendarDiary.SecretDiaryApplication;
import com.renmelix.newCalendarDiary.helpers.ads.AdsHelper;
import com.renmelix.newCalendarDiary.helpers.ads.InterstitialManager;
import com.renmelix.newCalendarDiary.secretdiary.R;
import com.renmelix.newCalendarDiary.utils.BaseConst;
import com.renmelix.newCalendarDiary.utils.PreferencesManager;

public class RecoveryQuestionChanger extends BaseActivityDiary implements View.OnClickListener {
    EditText questionText;
    EditText answerText;
    TextView txtChangeQuestion;
    ImageView btnSave;
    ImageView btnBack;
    ImageView imgLogo;

    /**
     * init() must run before initAds(), because initAds() may call onNativeNotLoaded() right away,
     * and that needs imgLogo already bound to show the logo.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recovery_question_changer);
        init();
        initAds();
    }

    /**
     * Resource booleans turn the banner and native ad on or off for this screen alone; the
     * interstitial is always initialised because the back action depends on it.
     */
    private void initAds() {
        boolean bannerEnabled = getResources().getBoolean(R.bool.banner_recovery_question_changer_enabled);
        boolean nativeEnabled = getResources().getBoolean(R.bool.native_recovery_question_changer_enabled);
        if (bannerEnabled) {
            initBanner();
        }
        if (nativeEnabled) {
            initNative();
        } else {
            onNativeNotLoaded();
        }
        initInterstitial(getString(R.string.interstitial_id));
    }

    private void init() {
        this.btnBack = findViewById(R.id.btnBack);
        this.btnSave = findViewById(R.id.btnSave);
        this.imgLogo = findViewById(R.id.imgLogo);
        this.txtChangeQuestion = findViewById(R.id.txtCreateQuestion);
        this.questionText = findViewById(R.id.changeRecoveryText);
        this.answerText = findViewById(R.id.answerText);
        this.txtChangeQuestion.setTypeface(BaseConst.getInstance().getFont1Light());
        this.questionText.setTypeface(BaseConst.getInstance().getFont1Light());
        this.answerText.setTypeface(BaseConst.getInstance().getFont1Light());
        this.txtChangeQuestion.setTextColor(getResources().getColor(R.color.lockSetPasswordsTextColor));
        this.btnBack.setOnClickListener(this);
        this.btnSave.setOnClickListener(this);
    }

    /**
     * Handles only the back and save buttons; clicks on any other view fall through and do
     * nothing.
     */
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnBack) {
            SecretDiaryApplication.isBack = true;
            // showInterstitialForAction returns false when it shows no ad, and only then does this
            // branch finish the screen.
            if (!showInterstitialForAction(InterstitialManager.InterstitialActionName.BACK)) {
                SecretDiaryApplication.isBack = true;
                finish();
            }
        } else if (id == R.id.btnSave) {
            // Only an empty field is rejected, so a question of two spaces has length 2 and is
            // saved.
            if (this.questionText.getText().toString().length() == 0) {
                Toast.makeText(this, getString(R.string.please_enter_question), Toast.LENGTH_LONG).show();
            } else if (this.answerText.getText().toString().length() == 0) {
                Toast.makeText(this, getString(R.string.please_enter_answer), Toast.LENGTH_LONG).show();
            } else {
                // Both values are stored only after both checks pass, so a failed check never
                // leaves a new question paired with the old answer.
                PreferencesManager.getInstance(this).setStringValue("recquest", this.questionText.getText().toString());
                PreferencesManager.getInstance(this).setStringValue("recansw", this.answerText.getText().toString());
                SecretDiaryApplication.isBack = true;
                finish();
            }
        }
    }

    public void onBackPressed() {
        SecretDiaryApplication.isBack = true;
        if (!showInterstitialForAction(InterstitialManager.InterstitialActionName.BACK)) {
            SecretDiaryApplication.isBack = true;
            finish();
        }
    }

    public void onBannerLoaded(AdView adView) {
        ((RelativeLayout) findViewById(R.id.adView)).addView(adView);
    }

    /**
     * Hides the logo and puts the populated native ad view into the container, so the two never
     * show at once.
     */
    public void onNativeLoaded(NativeAd nativeAd) {
        RelativeLayout nativeContainer = findViewById(R.id.nativeContainer);
        if (this.imgLogo != null) {
            this.imgLogo.setVisibility(View.GONE);
        }
        nativeContainer.addView(getAdsHelper().populateNativeAdView(this, nativeAd));
    }

    /**
     * The native ad is fetched from the helper rather than passed in; a null result is skipped,
     * leaving the current layout unchanged.
     */
    public void onAdLoaded(AdsHelper.AdType adType) {
        super.onAdLoaded(adType);
        if (adType == AdsHelper.AdType.NATIVE) {
            NativeAd nativeAd = getAdsHelper().getNativeAd();
            if (nativeAd != null) {
                onNativeLoaded(nativeAd);
            }
        }
    }

    public void onAdFailedToLoad(AdsHelper.AdType adType) {
        super.onAdFailedToLoad(adType);
        if (adType == AdsHelper.AdType.NATIVE) {
            onNativeNotLoaded();
        }
    }

    /**
     * Null checks allow layouts without a native container or logo, in which case this method
     * changes nothing.
     */
    private void onNativeNotLoaded() {
        RelativeLayout nativeContainer = findViewById(R.id.nativeContainer);
        if (nativeContainer != null) {
            nativeContainer.setVisibility(View.GONE);
        }
        if (this.imgLogo != null) {
            this.imgLogo.setVisibility(View.VISIBLE);
        }
    }
}
