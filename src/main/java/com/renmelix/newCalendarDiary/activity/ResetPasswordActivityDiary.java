/*
 * Checks the user's answer to the saved recovery question and, when it matches, reopens the app at
 * the settings screen so the lock can be reset. The question is read from the "recquest"
 * preference and the answer is compared with "recansw", the keys written by the two question
 * screens. A correct answer clears the task, starts MainActivityDiary as the new root with
 * DiarySettingsActivityDiary on top, and turns off SecretDiaryApplication.shouldLock first. The ad
 * set-up matches the question-changer screen, with native ad fallback to the logo and back
 * handling through an interstitial.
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
import com.google.android.gms.ads.nativead.NativeAd;
import com.renmelix.newCalendarDiary.BaseActivityDiary;
import com.renmelix.newCalendarDiary.SecretDiaryApplication;
import com.renmelix.newCalendarDiary.helpers.ads.AdsHelper;
import com.renmelix.newCalendarDiary.helpers.ads.InterstitialManager;
import com.renmelix.newCalendarDiary.secretdiary.R;
import com.renmelix.newCalendarDiary.utils.BaseConst;
import com.renmelix.newCalendarDiary.utils.PreferencesManager;

public class ResetPasswordActivityDiary extends BaseActivityDiary {

	EditText answE;
	TextView createRecoveryLabelT;
	ImageView resetI;
	TextView questionT;
	ImageView imgLogo;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);

		createRecoveryLabelT = findViewById(R.id.txtCreateQuestion);
		createRecoveryLabelT.setTypeface(BaseConst.getInstance().getFont1Light());
		createRecoveryLabelT.setTextColor(getResources().getColor(R.color.lockMessageTextColor));

		answE = findViewById(R.id.answerText);
		answE.setTypeface(BaseConst.getInstance().getFont1Light());

		questionT = findViewById(R.id.txtQuestion);
		questionT.setTypeface(BaseConst.getInstance().getFont1Light());
		questionT.setTextColor(getResources().getColor(R.color.lockMessageTextColor));
		// If no question was ever saved, the empty default leaves this label blank.
		questionT.setText(PreferencesManager.getInstance(this).getStringValue("recquest", ""));
		imgLogo = findViewById(R.id.imgLogo);

		resetI = findViewById(R.id.btnReset);
		resetI.setOnClickListener(view -> {
			// The empty check comes first, so an empty input never meets an empty stored answer
			// and can never pass as a match.
			if (answE.getText().toString().length() == 0) {
				Toast.makeText(this, getString(R.string.please_enter_answer), Toast.LENGTH_LONG).show();
			} else if (answE.getText().toString()
					.equalsIgnoreCase(PreferencesManager.getInstance(ResetPasswordActivityDiary.this).getStringValue("recansw", ""))) {
				// The answer test ignores case, so a stored "Rex" accepts "rex" or "REX", but
				// extra spaces still make it fail.
				Intent[] intents = new Intent[2];
				intents[0] = new Intent(this, MainActivityDiary.class);
				// CLEAR_TASK with NEW_TASK removes the existing task so MainActivityDiary becomes
				// its root; the second intent goes on top, so settings is the screen the user
				// sees.
				intents[0].addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intents[0].addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intents[1] = new Intent(this, DiarySettingsActivityDiary.class);
				// The flag is cleared before the activities start, so they see the new value as
				// they open.
				SecretDiaryApplication.shouldLock = false;

				startActivities(intents);
				finish();
			} else {
				Toast.makeText(this, getString(R.string.incorrect_answer), Toast.LENGTH_LONG).show();
			}
		});

		initAds();
	}

	/**
	 * The resource flags are read the same way as in the question-changer screen, and the
	 * interstitial is always initialised for the back action.
	 */
	private void initAds() {
		boolean bannerEnabled = getResources().getBoolean(R.bool.banner_reset_password_enabled);
		boolean nativeEnabled = getResources().getBoolean(R.bool.native_reset_password_enabled);
		if (bannerEnabled) {
			initBanner();
		}

		if(nativeEnabled){
			initNative();
		} else {
			onNativeNotLoaded();
		}

		initInterstitial(getString(R.string.interstitial_id));
	}

	@Override
	public void onBannerLoaded(AdView adView) {
		RelativeLayout container = findViewById(R.id.adView);
		container.addView(adView);
	}

	/**
	 * Hides the logo and adds the populated native view, so the logo and the ad never show
	 * together.
	 */
	public void onNativeLoaded(NativeAd nativeAd) {
		RelativeLayout container = findViewById(R.id.nativeContainer);

		if (imgLogo != null) {
			imgLogo.setVisibility(View.GONE);
		}

		container.addView(getAdsHelper().populateNativeAdView(this, nativeAd));
	}

	@Override
	public void onBackPressed() {
		SecretDiaryApplication.isBack = true;
		if (!showInterstitialForAction(InterstitialManager.InterstitialActionName.BACK)) {
			finish();
		}
	}

	/**
	 * A null native ad from the helper is ignored, leaving whichever of logo or container is
	 * already visible.
	 */
	@Override
	public void onAdLoaded(AdsHelper.AdType adType) {
		super.onAdLoaded(adType);

		if (adType == AdsHelper.AdType.NATIVE) {
			NativeAd nativeAd = getAdsHelper().getNativeAd();
			if (nativeAd != null) {
				onNativeLoaded(nativeAd);
			}
		}
	}

	@Override
	public void onAdFailedToLoad(AdsHelper.AdType adType) {
		super.onAdFailedToLoad(adType);
		if (adType == AdsHelper.AdType.NATIVE) {
			onNativeNotLoaded();
		}
	}

	/**
	 * A missing container or logo is skipped, so this is also safe for layouts without them.
	 */
	private void onNativeNotLoaded() {
		RelativeLayout nativeContainer = findViewById(R.id.nativeContainer);
		if (nativeContainer != null) {
			nativeContainer.setVisibility(View.GONE);
		}

		if (imgLogo != null) {
			imgLogo.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Like the two callbacks below it, this finishes only for an interstitial started by a back
	 * press, completing the exit that onBackPressed deferred.
	 */
	@Override
	public void onAdNotShowed(AdsHelper.AdType adType) {
		if (adType == AdsHelper.AdType.INTERSTITIAL
				&& getInterstitialManager().getLastInterstitialAction() == InterstitialManager.InterstitialActionName.BACK) {
			finish();
		}
	}

	@Override
	public void onAdFailedToShow(AdsHelper.AdType adType) {
		if (adType == AdsHelper.AdType.INTERSTITIAL
				&& getInterstitialManager().getLastInterstitialAction() == InterstitialManager.InterstitialActionName.BACK) {
			finish();
		}
	}

	@Override
	public void onAdDismissed(AdsHelper.AdType adType) {
		if (adType == AdsHelper.AdType.INTERSTITIAL
				&& getInterstitialManager().getLastInterstitialAction() == InterstitialManager.InterstitialActionName.BACK) {
			finish();
		}
	}
}
