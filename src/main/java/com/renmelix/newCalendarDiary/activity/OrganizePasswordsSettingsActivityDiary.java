/*
 * Shows the diary's lock options (PIN, pattern and fingerprint) as rows with check icons, and lets
 * the user set one up, open an action dialog for an existing one, or turn fingerprint on. The
 * icons come from stored preferences: a non-null "pin" or "pattern" string counts as set, and the
 * boolean "cfinger" (default true), together with fingerprint hardware and enrollment, decides the
 * fingerprint row. setStateForPasswords re-reads these whenever one of the three dialogs is
 * dismissed and from the isBack hook, so the icons follow changes made in the dialogs or in the
 * password-changer screen. Ads are set up at creation from resource flags, and the native slot is
 * hidden when it is disabled or fails to load.
 */
package com.renmelix.newCalendarDiary.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.renmelix.newCalendarDiary.BaseActivityDiary;
import com.renmelix.newCalendarDiary.SecretDiaryApplication;
import com.renmelix.newCalendarDiary.helpers.FingerPrintHelper;
import com.renmelix.newCalendarDiary.helpers.ads.AdsHelper;
import com.renmelix.newCalendarDiary.helpers.ads.InterstitialManager;
import com.renmelix.newCalendarDiary.popup.BlurDialog;
import com.renmelix.newCalendarDiary.popup.ChooseActionDialog;
import com.renmelix.newCalendarDiary.secretdiary.R;
import com.renmelix.newCalendarDiary.utils.BaseConst;
import com.renmelix.newCalendarDiary.utils.PreferencesManager;

public class OrganizePasswordsSettingsActivityDiary extends BaseActivityDiary implements View.OnClickListener, BlurDialog.IBlurDialogAction {

    ImageView btnBack;
    ConstraintLayout pinCL;
    ConstraintLayout patternCL;
    ConstraintLayout fingerCL;
    ImageView checkPin;
    ImageView checkPattern;
    ImageView checkFinger;
    /**
     * One action dialog per lock type; onClick shows one only when none of the three is open, and
     * each reports its dismissal back to this activity.
     */
    ChooseActionDialog pinDialog;
    ChooseActionDialog patternDialog;
    ChooseActionDialog fingerDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_organize_passwords_lock_settings);
        pinCL = findViewById(R.id.pinCL);
        patternCL = findViewById(R.id.patternCL);
        fingerCL = findViewById(R.id.fingerCL);
        btnBack = findViewById(R.id.btnBack);
        checkPin = findViewById(R.id.checkboxPin);
        checkPattern = findViewById(R.id.checkboxPattern);
        checkFinger = findViewById(R.id.checkboxFinger);

        TextView txtPin = findViewById(R.id.txtPin);
        TextView txtPattern = findViewById(R.id.txtPattern);
        TextView txtFinger = findViewById(R.id.txtFinger);

        txtPin.setTextColor(getResources().getColor(R.color.calendarColorWhite));
        txtPattern.setTextColor(getResources().getColor(R.color.calendarColorWhite));
        txtFinger.setTextColor(getResources().getColor(R.color.calendarColorWhite));

        txtPin.setTypeface(BaseConst.getInstance().getFont1Light());
        txtPattern.setTypeface(BaseConst.getInstance().getFont1Light());
        txtFinger.setTypeface(BaseConst.getInstance().getFont1Light());

        btnBack.setOnClickListener(this);
        pinCL.setOnClickListener(this);
        patternCL.setOnClickListener(this);
        fingerCL.setOnClickListener(this);

        // All three share the layout and the 0.40f argument and differ only in the last argument:
        // 0 is paired with the PIN row, 1 with pattern and 2 with fingerprint.
        pinDialog = new ChooseActionDialog(this, R.layout.popup_dialog_choose_action, 0.40f, 0);
        patternDialog = new ChooseActionDialog(this, R.layout.popup_dialog_choose_action, 0.40f, 1);
        fingerDialog = new ChooseActionDialog(this, R.layout.popup_dialog_choose_action, 0.40f, 2);
        // Registering this activity as the listener makes onBlurDialogDismissed refresh the check
        // icons after any of the dialogs closes.
        pinDialog.setOnBlurDialogDismissedEvent(this);
        patternDialog.setOnBlurDialogDismissedEvent(this);
        fingerDialog.setOnBlurDialogDismissedEvent(this);

        initAds();
    }

    /**
     * The banner depends on its flag and the interstitial is always prepared; native ads are
     * either requested or, when disabled, their container is hidden at once instead of waiting for
     * a load failure.
     */
    private void initAds() {
        if(getResources().getBoolean(R.bool.banner_password_settings_enabled))
            initBanner();
        initInterstitial(getString(R.string.interstitial_id));
        if(getResources().getBoolean(R.bool.native_password_settings_enabled))
            initNative();
        else
            onNativeNotLoaded();
    }

    /**
     * Only whether a stored string exists matters, never its value. With no fingerprint hardware
     * the row is hidden and "cfinger" is left untouched. Otherwise the stored flag is rewritten to
     * the effective state, so true with no enrolled fingerprints becomes false. Example: cfinger
     * unset (default true) with one enrolled finger gives a check icon and writes true.
     */
    private void setStateForPasswords() {
        if(PreferencesManager.getInstance(this).getStringValue("pin", null) != null) {
            checkPin.setImageDrawable(getResources().getDrawable(R.drawable.check));
        }
        else {
            checkPin.setImageDrawable(getResources().getDrawable(R.drawable.uncheck));
        }
        if(PreferencesManager.getInstance(this).getStringValue("pattern", null) != null) {
            checkPattern.setImageDrawable(getResources().getDrawable(R.drawable.check));
        }
        else {
            checkPattern.setImageDrawable(getResources().getDrawable(R.drawable.uncheck));
        }
        if(!FingerPrintHelper.getInstance(this).isHardwareDetected(this)) {
            fingerCL.setVisibility(View.GONE);
        }
        else {
            if(FingerPrintHelper.getInstance(this).hasEnrolledFingerprints() && PreferencesManager.getInstance(this).getBooleanValue("cfinger", true)) {
                checkFinger.setImageDrawable(getResources().getDrawable(R.drawable.check));
                PreferencesManager.getInstance(this).setBooleanValue("cfinger", true);
            }
            else {
                checkFinger.setImageDrawable(getResources().getDrawable(R.drawable.uncheck));
                PreferencesManager.getInstance(this).setBooleanValue("cfinger", false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The PIN and pattern rows open the changer screen in setup mode when nothing is stored,
        // with "isPinMode" choosing which; otherwise they show the matching action dialog.
        switch (v.getId()) {
            case R.id.btnBack:
                // Same path as onBackPressed: if an interstitial is shown for BACK the activity
                // stays open for now, otherwise it finishes immediately.
                SecretDiaryApplication.isBack = true;
                if(!showInterstitialForAction(InterstitialManager.InterstitialActionName.BACK)) {
                    SecretDiaryApplication.isBack = true;
                    finish();
                }
                break;
            case R.id.pinCL:
                if(PreferencesManager.getInstance(this).getStringValue("pin", null) == null) {
                    Intent pinIntent = new Intent(this, DiaryDiaryLockPasswordChangerActivityDiary.class);
                    pinIntent.putExtra("isPinMode", true);
                    SecretDiaryApplication.isBack = true;
                    startActivity(pinIntent);
                }
                else {
                    // This guard keeps at most one of the three dialogs on screen at a time; the
                    // same check is used for each row.
                    if(!pinDialog.isShowing() && !patternDialog.isShowing() && !fingerDialog.isShowing()) {
                        pinDialog.show();
                    }
                }
                break;
            case R.id.patternCL:
                if(PreferencesManager.getInstance(this).getStringValue("pattern", null) == null) {
                    Intent patternIntent = new Intent(this, DiaryDiaryLockPasswordChangerActivityDiary.class);
                    patternIntent.putExtra("isPinMode", false);
                    SecretDiaryApplication.isBack = true;
                    startActivity(patternIntent);
                }
                else {
                    if(!pinDialog.isShowing() && !patternDialog.isShowing() && !fingerDialog.isShowing()) {
                        patternDialog.show();
                    }
                }
                break;
            case R.id.fingerCL:
                // When cfinger is true, fingerprint counts as on and the dialog offers actions on
                // it. When it is false, the tap either enables fingerprint directly, if
                // authentication is available, or sends the user to the system security settings.
                if(PreferencesManager.getInstance(this).getBooleanValue("cfinger", true)) {
                    if(!pinDialog.isShowing() && !patternDialog.isShowing() && !fingerDialog.isShowing()) {
                        fingerDialog.show();
                    }
                }
                else {
                    if(FingerPrintHelper.getInstance(this).isFingerprintAuthAvailable(this)) {
                        PreferencesManager.getInstance(this).setBooleanValue("cfinger", true);
                        checkFinger.setImageDrawable(getResources().getDrawable(R.drawable.check));
                        Toast.makeText(this, getString(R.string.finger) + " " + getString(R.string.enabled), Toast.LENGTH_SHORT).show();
                    }
                    else {
                        // The catch stops a crash on devices with no security settings screen; in
                        // that case the tap has no effect.
                        try {
                            SecretDiaryApplication.isBack = true;
                            Intent settingsIntent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
                            startActivity(settingsIntent);
                        } catch (ActivityNotFoundException e) {
                            // no security settings screen on this device
                        }
                    }
                }
                break;
        }
    }

    /**
     * Re-reads the stored lock state, which picks up a PIN or pattern created in the changer
     * screen.
     */
    @Override
    public void isBack() {
        super.isBack();
        setStateForPasswords();
    }

    @Override
    public void onBackPressed() {
        SecretDiaryApplication.isBack = true;
        if(!showInterstitialForAction(InterstitialManager.InterstitialActionName.BACK)) {
            SecretDiaryApplication.isBack = true;
            finish();
        }
    }

    @Override
    public void onBannerLoaded(AdView adView) {
        ((RelativeLayout)findViewById(R.id.adView)).addView(adView);
    }

    @Override
    public void onBlurDialogDismissed(BlurDialog blurDialog) {
        setStateForPasswords();
    }

    @Override
    public void onAdLoaded(AdsHelper.AdType type) {
        super.onAdLoaded(type);
        // Only NATIVE results are handled here, and a view is added only when the helper actually
        // holds an ad.
        if(type == AdsHelper.AdType.NATIVE) {
            NativeAd nativeAd = getAdsHelper().getNativeAd();
            if(nativeAd != null) {
                ((RelativeLayout)findViewById(R.id.nativeContainer)).addView(getAdsHelper().populateNativeAdView(this, nativeAd));
            }
        }
    }

    @Override
    public void onAdFailedToLoad(AdsHelper.AdType type) {
        super.onAdFailedToLoad(type);
        if(type == AdsHelper.AdType.NATIVE) {
            onNativeNotLoaded();
        }
    }

    private void onNativeNotLoaded() {
        // findViewById returns null if the layout lacks this view, so the check avoids a crash in
        // that case.
        RelativeLayout nativeContainer = findViewById(R.id.nativeContainer);
        if(nativeContainer != null) {
            nativeContainer.setVisibility(View.GONE);
        }
    }

}
