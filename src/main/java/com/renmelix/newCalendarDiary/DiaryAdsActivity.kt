/*
 * Base activity that loads and shows ads through shared helpers, checking the application's
 * consent state before each request. When consent blocks requests, the banner, interstitial and
 * single native loads report the failure through onAdFailedToLoad instead of requesting. onResume
 * points the InterstitialManager and AdsHelper listeners back at whichever activity is visible.
 * When an interstitial tied to the BACK action is dismissed, fails to show or is not shown, the
 * code sets SecretDiaryApplication.isBack and finishes the screen. App-open ads use a shared flag:
 * it is set on lifecycle start, consumed by checkIsAppOpenReadyForShowing, and cleared on
 * dismissal, which also triggers a reload.
 */
package com.renmelix.newCalendarDiary

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdView
import com.renmelix.newCalendarDiary.helpers.ads.AdsHelper
import com.renmelix.newCalendarDiary.helpers.ads.AppOpenManager
import com.renmelix.newCalendarDiary.helpers.ads.InterstitialManager
import com.renmelix.newCalendarDiary.models.AdsCounter
import com.renmelix.newCalendarDiary.secretdiary.R

open class DiaryAdsActivity : AppCompatActivity(),
    AppOpenManager.AppOpenManagerListener, AdsHelper.AdsHelperListener {
    var adsHelper: AdsHelper
    /**
     * This refers to the InterstitialManager object itself, so all activities share one listener
     * slot and one lastInterstitialAction; whoever called setListener last gets the callbacks.
     */
    var interstitialManager: InterstitialManager = InterstitialManager

    init {
        adsHelper = AdsHelper()
    }

    /**
     * The getter returns the AppOpenManager object, so isAppOpenActivatedForShowing is one flag
     * shared by every activity.
     */
    val appOpenManager: AppOpenManager
        get() = AppOpenManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        appOpenManager.setListener(this)
    }

    fun initBanner() {
        if (canRequestAd()) {
            adsHelper
                .loadBanner(this, getString(R.string.banner))

        } else {
            onAdFailedToLoad(AdsHelper.AdType.BANNER)
        }
    }

    fun initInterstitial( placement: String) {
        if (canRequestAd()) {
            interstitialManager.loadInterstitial(this, placement)
        } else {
            onAdFailedToLoad(AdsHelper.AdType.INTERSTITIAL)
        }
    }

    fun showInterstitialForAction(actionName: InterstitialManager.InterstitialActionName): Boolean{
        // The listener is set again just before showing so that dismissal and failure callbacks
        // reach this activity and not an earlier one.
        interstitialManager.setListener(this)
        return interstitialManager.showInterstitialForAction(this, actionName)
    }
    fun initNative() {
        if (canRequestAd()) {
            adsHelper
                .loadNativeAd(this, this.resources.getString(R.string.native_id));
        } else {
            onAdFailedToLoad(AdsHelper.AdType.NATIVE)
        }
    }
    /**
     * Unlike the other init methods, nothing is reported when consent blocks the request; the call
     * simply does nothing.
     */
    fun initNativeAds(nativeId:String, numberOfAds: Int){
        if (canRequestAd()) {
            adsHelper
                .loadNativeAds(this, nativeId, numberOfAds);
        }
    }

    override fun onAppOpenFailedToLoad() {

    }

    override fun onAppOpenLoaded() {

    }

    override fun onAppOpenFailedToShow() {

    }

    override fun onAppOpenClicked() {

    }

    /**
     * The flag is cleared and the next app-open ad is preloaded, but the preload only happens
     * while consent still allows requests.
     */
    override fun onAppOpenDismissed() {
        appOpenManager.isAppOpenActivatedForShowing = false;
        if (canRequestAd()) {
            appOpenManager.loadAd(this, this)
        }
    }

    override fun onAppOpenShowed() {

    }

    override fun onAppOpenStartLifecycle() {
        appOpenManager.isAppOpenActivatedForShowing = true
    }

    /**
     * Call this from a screen that may show the app-open ad; it does nothing unless
     * onAppOpenStartLifecycle has set the flag.
     */
    fun checkIsAppOpenReadyForShowing()
    {
        if(appOpenManager.isAppOpenActivatedForShowing) {
            // The flag is cleared before showing, so a second call during the same show cannot
            // show the ad again.
            appOpenManager.isAppOpenActivatedForShowing = false
            appOpenManager.showAdIfAvailable(this, this)
        }
    }

    override fun onResume() {
        super.onResume()
        interstitialManager.setListener(this)
        adsHelper.setListener(this)
    }

    override fun onAdFailedToShow(adType: AdsHelper.AdType) {
        super.onAdFailedToShow(adType)
        if(adType === AdsHelper.AdType.INTERSTITIAL) {
            val action = interstitialManager.lastInterstitialAction
            // The interstitial was tied to the back action, so leave the screen now.
            if(action == InterstitialManager.InterstitialActionName.BACK) {
                SecretDiaryApplication.isBack = true
                finish()
            }
      }

    }

    /**
     * This follows the same BACK rule as onAdFailedToShow: the user already chose to leave, so the
     * screen closes once the interstitial is gone.
     */
    override fun onAdDismissed(adType: AdsHelper.AdType) {
        super.onAdDismissed(adType)
        if(adType === AdsHelper.AdType.INTERSTITIAL) {
            val action = interstitialManager.lastInterstitialAction
            if(action == InterstitialManager.InterstitialActionName.BACK) {
                SecretDiaryApplication.isBack = true
                finish()
            }
        }
    }

    override fun onAdNotShowed(adType: AdsHelper.AdType) {
        super.onAdNotShowed(adType)
        if(adType === AdsHelper.AdType.INTERSTITIAL) {
            val action = interstitialManager.lastInterstitialAction
            if(action == InterstitialManager.InterstitialActionName.BACK) {
                SecretDiaryApplication.isBack = true
                finish()
            }
        }
    }

    open fun onBannerLoaded(adView: AdView?) {

    }

    /**
     * Each read goes to the application instance, so every activity sees the same counter.
     */
    val adsCounter: AdsCounter
        get() =  SecretDiaryApplication.instance.adsCounter

    fun checkConsent(neutralAgeGroupMark: String, listener: SecretDiaryApplication.ConsentCompletedListener) {
        (getApplication() as SecretDiaryApplication).checkConsent(this, neutralAgeGroupMark, listener)
    }

    /**
     * This casts the application, so it only works when the manifest uses SecretDiaryApplication;
     * it returns the consent manager's current answer.
     */
    fun canRequestAd(): Boolean {
        return (getApplication() as SecretDiaryApplication).canRequestAd()
    }
    fun isPrivacyOptionsRequired(): Boolean {
        return (getApplication() as SecretDiaryApplication).isPrivacyOptionsRequired()
    }
    /** Shows the privacy options form.  */
    fun showPrivacyOptionsForm() {
        (application as SecretDiaryApplication).showPrivacyOptionsForm(this)
    }
}
