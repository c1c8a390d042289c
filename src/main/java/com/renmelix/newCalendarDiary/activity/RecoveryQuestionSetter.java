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
    String mCurrPass, mCurrPin, mCurrPattern;

    public void onCreate(Bundle savedInstanceState) {
        String patternKey = "pattern";
        String curPassKey = "curpass";
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recovery_question_setter);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey(curPassKey)) {
                this.mCurrPass = extras.getString(curPassKey);
            }
            if (extras.containsKey("pin")) {
                this.mCurrPin = extras.getString("pin");
            }
            if (extras.containsKey(patternKey)) {
                this.mCurrPattern = extras.getString(patternKey);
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
                if (RecoveryQuestionSetter.this.questionE.getText().toString().length() == 0) {
                    Toast.makeText(RecoveryQuestionSetter.this, RecoveryQuestionSetter.this.getString(R.string.please_enter_question), Toast.LENGTH_LONG).show();
                } else if (RecoveryQuestionSetter.this.answE.getText().toString().length() == 0) {
                    Toast.makeText(RecoveryQuestionSetter.this, RecoveryQuestionSetter.this.getString(R.string.please_enter_answer), Toast.LENGTH_LONG).show();
                } else {
                    if (RecoveryQuestionSetter.this.mCurrPass != null && RecoveryQuestionSetter.this.mCurrPass.length() > 0) {
                        PreferencesManager.getInstance(RecoveryQuestionSetter.this).setStringValue("curpass", RecoveryQuestionSetter.this.mCurrPass);
                    }
                    if (RecoveryQuestionSetter.this.mCurrPin != null && RecoveryQuestionSetter.this.mCurrPin.length() > 0) {
                        PreferencesManager.getInstance(RecoveryQuestionSetter.this).setStringValue("curpass", RecoveryQuestionSetter.this.mCurrPin);
                        PreferencesManager.getInstance(RecoveryQuestionSetter.this).setStringValue("pin", RecoveryQuestionSetter.this.mCurrPin);
                    }
                    if (RecoveryQuestionSetter.this.mCurrPattern != null && RecoveryQuestionSetter.this.mCurrPattern.length() > 0) {
                        PreferencesManager.getInstance(RecoveryQuestionSetter.this).setStringValue("curpass", RecoveryQuestionSetter.this.mCurrPattern);
                        PreferencesManager.getInstance(RecoveryQuestionSetter.this).setStringValue("pattern", RecoveryQuestionSetter.this.mCurrPattern);
                    }
                    PreferencesManager.getInstance(RecoveryQuestionSetter.this).setStringValue("recquest", RecoveryQuestionSetter.this.questionE.getText().toString());
                    PreferencesManager.getInstance(RecoveryQuestionSetter.this).setStringValue("recansw", RecoveryQuestionSetter.this.answE.getText().toString());
                    Intent intent = new Intent(RecoveryQuestionSetter.this, MainActivityDiary.class);
                    intent.putExtra("fromRecovery", true);
                    RecoveryQuestionSetter.this.startActivity(intent);
                    RecoveryQuestionSetter.this.finish();
                }
            }
        });
        initAds();
    }

    private void initAds() {
        String interId = getString(R.string.interstitial_id);
        if (getResources().getBoolean(R.bool.banner_recovery_question_set_enabled)) {
            initBanner();
        }
        initInterstitial(interId);
    }

    public void onBackPressed() {
        SecretDiaryApplication.isBack = true;
        if (!showInterstitialForAction(InterstitialManager.InterstitialActionName.BACK)) {
            finish();
        }
    }

    public void onBannerLoaded(AdView adView) {
        ((RelativeLayout) findViewById(R.id.adView)).addView(adView);
    }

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
