/*
 * Collects a recovery question and answer after a new lock credential has been chosen, then saves
 * the credential together with them. The password, PIN or pattern comes in through intent extras
 * and is held in fields until the user taps create. A successful save opens MainActivityDiary with
 * a "fromRecovery" flag and closes this screen. Back presses go through an interstitial, and the
 * ad callbacks finish the screen once that ad is not shown, fails to show or is dismissed.
 */
package com.renmelix.newCalendarDiary.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.renmelix.newCalendarDiary.BaseActivityDiary;
import com.renmelix.newCalendarDiary.SecretDiaryApplication;
import com.renmelix.newCalendarDiary.helpers.ads.AdsHelper;
import com.renmelix.newCalendarDiary.helpers.ads.InterstitialManager;
import com.renmelix.newCalendarDiary.secretdiary.R;
import com.renmelix.newCalendarDiary.utils.BaseConst;
import com.renmelix.newCalendarDiary.utils.PreferencesManager;

public class RecoveryQuestionSetter extends BaseActivityDiary {
    ImageView imgLogo;
    TextView createRecoveryLabelT;
    ImageView saveI;
    EditText questionE;
    EditText answE;
    /**
     * Each credential is null unless its extra was present, and only non-empty values are saved
     * later.
     */
    String mCurrPass, mCurrPin, mCurrPattern;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recovery_question_setter);
        // Each value is copied only when its key exists, so a missing extra leaves the field null
        // rather than failing.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("curpass")) {
                this.mCurrPass = extras.getString("curpass");
            }
            if (extras.containsKey("pin")) {
                this.mCurrPin = extras.getString("pin");
            }
            if (extras.containsKey("pattern")) {
                this.mCurrPattern = extras.getString("pattern");
            }
        }
        this.createRecoveryLabelT = findViewById(R.id.txtCreateQuestion);
        this.createRecoveryLabelT.setTextColor(getResources().getColor(R.color.lockMessageTextColor));
        this.createRecoveryLabelT.setTypeface(BaseConst.getInstance().getFont1Light());
        this.imgLogo = findViewById(R.id.imgLogo);
        this.questionE = findViewById(R.id.changeRecoveryText);
        this.answE = findViewById(R.id.answerText);
        this.questionE.setTypeface(BaseConst.getInstance().getFont1Light());
        this.answE.setTypeface(BaseConst.getInstance().getFont1Light());
        this.saveI = findViewById(R.id.btnCreate);
        this.saveI.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (questionE.getText().toString().length() == 0) {
                    Toast.makeText(RecoveryQuestionSetter.this, getString(R.string.please_enter_question), Toast.LENGTH_LONG).show();
                } else if (answE.getText().toString().length() == 0) {
                    Toast.makeText(RecoveryQuestionSetter.this, getString(R.string.please_enter_answer), Toast.LENGTH_LONG).show();
                } else {
                    // The order of these writes matters because each non-empty credential
                    // overwrites "curpass": with pass "abc" and pin "1234", "curpass" ends as
                    // "1234", and a non-empty pattern would replace both.
                    if (mCurrPass != null && mCurrPass.length() > 0) {
                        PreferencesManager.getInstance(RecoveryQuestionSetter.this).setStringValue("curpass", mCurrPass);
                    }
                    if (mCurrPin != null && mCurrPin.length() > 0) {
                        PreferencesManager.getInstance(RecoveryQuestionSetter.this).setStringValue("curpass", mCurrPin);
                        PreferencesManager.getInstance(RecoveryQuestionSetter.this).setStringValue("pin", mCurrPin);
                    }
                    if (mCurrPattern != null && mCurrPattern.length() > 0) {
                        PreferencesManager.getInstance(RecoveryQuestionSetter.this).setStringValue("curpass", mCurrPattern);
                        PreferencesManager.getInstance(RecoveryQuestionSetter.this).setStringValue("pattern", mCurrPattern);
                    }
                    // The question and answer go under the same keys that RecoveryQuestionChanger
                    // writes and ResetPasswordActivityDiary reads.
                    PreferencesManager.getInstance(RecoveryQuestionSetter.this).setStringValue("recquest", questionE.getText().toString());
                    PreferencesManager.getInstance(RecoveryQuestionSetter.this).setStringValue("recansw", answE.getText().toString());
                    // Finishing right after the launch takes this screen off the back stack, so
                    // back from the main screen does not return here.
                    Intent intent = new Intent(RecoveryQuestionSetter.this, MainActivityDiary.class);
                    intent.putExtra("fromRecovery", true);
                    startActivity(intent);
                    finish();
                }
            }
        });
        initAds();
    }

    /**
     * This screen has no native ad slot; only the banner can be turned off by a resource flag.
     */
    private void initAds() {
        if (getResources().getBoolean(R.bool.banner_recovery_question_set_enabled)) {
            initBanner();
        }
        initInterstitial(getString(R.string.interstitial_id));
    }

    /**
     * When an interstitial is shown, finishing is left to the ad callbacks below.
     */
    public void onBackPressed() {
        SecretDiaryApplication.isBack = true;
        if (!showInterstitialForAction(InterstitialManager.InterstitialActionName.BACK)) {
            finish();
        }
    }

    public void onBannerLoaded(AdView adView) {
        ((RelativeLayout) findViewById(R.id.adView)).addView(adView);
    }

    /**
     * This and the next two callbacks finish only for an interstitial that was started by the back
     * action, so ads shown for other actions leave the screen open.
     */
    public void onAdNotShowed(AdsHelper.AdType adType) {
        if (adType == AdsHelper.AdType.INTERSTITIAL
                && getInterstitialManager().getLastInterstitialAction() == InterstitialManager.InterstitialActionName.BACK) {
            finish();
        }
    }

    public void onAdFailedToShow(AdsHelper.AdType adType) {
        if (adType == AdsHelper.AdType.INTERSTITIAL
                && getInterstitialManager().getLastInterstitialAction() == InterstitialManager.InterstitialActionName.BACK) {
            finish();
        }
    }

    public void onAdDismissed(AdsHelper.AdType adType) {
        if (adType == AdsHelper.AdType.INTERSTITIAL
                && getInterstitialManager().getLastInterstitialAction() == InterstitialManager.InterstitialActionName.BACK) {
            finish();
        }
    }
}
