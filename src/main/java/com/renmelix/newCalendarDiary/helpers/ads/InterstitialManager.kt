/*
 * Keeps at most one loaded interstitial ad in a process-wide singleton and shows it when the user
 * performs one of a fixed set of actions and the application's ads counter says that action is
 * due. A successful load stores the ad and attaches the shared full-screen callback. When the ad
 * is dismissed or fails to show, that callback drops it and immediately loads another with the
 * last used id, so an ad is usually ready for the next action. All events go to one AdsHelper
 * listener, and the last action that passed the loaded check can be read back.
 */
package com.renmelix.newCalendarDiary.helpers.ads

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.renmelix.newCalendarDiary.SecretDiaryApplication
import com.renmelix.newCalendarDiary.helpers.ads.AdsHelper.AdType

object InterstitialManager {

    /**
     * Each constant has its own readiness check on the ads counter in showInterstitialForAction,
     * whose when has no else branch, so a new constant needs a branch there.
     */
    enum class InterstitialActionName {
        SHARE_AS_PHOTO,
        BACK,
        SAVE_AS_PHOTO,
        SAVE_DIARY;

    }

    internal var interstitialAd : InterstitialAd? = null
    /**
     * Remembered so that the callback can reload without the caller; stays empty until
     * loadInterstitial accepts its first id.
     */
    internal var lastInterstitialId = ""
    private var lastInterstitialActionShowed: InterstitialActionName? = null

    private var listener : AdsHelper.AdsHelperListener? = null

    fun setListener(adsHelperListener: AdsHelper.AdsHelperListener) {
        listener = adsHelperListener
    }

    fun loadInterstitial(context: Context, interstitialId: String) {

        // Loading is skipped for an empty id or the literal "0"; this also applies to the
        // automatic reload while lastInterstitialId is still empty.
        if (interstitialId.isEmpty() || interstitialId == "0") return
        // A call while an ad is cached is ignored, but a call while a load is still running is
        // not, since interstitialAd is set only when a load finishes.
        if (isInterstitialLoaded()) return

        lastInterstitialId = interstitialId

        val request = AdRequest.Builder().build()

        InterstitialAd.load(
            context,
            interstitialId,
            request,
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(ad: InterstitialAd) {
                    super.onAdLoaded(ad)

                    interstitialAd = ad

                    // The callback keeps only the application context, so the cached ad does not hold
                    // this activity; the automatic reload after a dismiss uses that context.
                    interstitialAd?.fullScreenContentCallback = getAdCallback(context.applicationContext, AdType.INTERSTITIAL)

                    listener?.onAdLoaded(AdType.INTERSTITIAL)
                }

                // A failure leaves interstitialAd null and does not retry; nothing loads again
                // until loadInterstitial is called.
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    super.onAdFailedToLoad(adError)
                    listener?.onAdFailedToLoad(AdType.INTERSTITIAL)
                }
            },
        )
    }


    /**
     * Returns true as soon as show is requested, before the ad appears; whether it was actually
     * displayed is reported later through the callback.
     */
    private fun showInterstitialAd(activity: Activity) : Boolean {
        if (interstitialAd != null) {
            interstitialAd?.show(activity)
            return true
        }
        else {
            return false
        }
    }

    fun isInterstitialLoaded(): Boolean {
        return interstitialAd != null
    }

    // Common callback for all ads
    internal fun getAdCallback(context: Context, adType: AdType) : FullScreenContentCallback {
        return object : FullScreenContentCallback() {
            override fun onAdClicked() {
                super.onAdClicked()
                listener?.onAdClicked(adType)
            }

            override fun onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent()
                if (adType == AdType.INTERSTITIAL) {
                    interstitialAd = null
                    // The null assignment just before must come first: loadInterstitial returns
                    // early while an ad is cached, so without it no reload would happen.
                    loadInterstitial(context, lastInterstitialId)
                }
                listener?.onAdDismissed(adType)
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                super.onAdFailedToShowFullScreenContent(adError)
                if (adType == AdType.INTERSTITIAL) {
                    interstitialAd = null
                    loadInterstitial(context, lastInterstitialId)
                }
                listener?.onAdFailedToShow(adType)
            }

            override fun onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent()
                listener?.onAdShowed(adType)
            }
        }
    }


    /**
     * Returns false when no ad is loaded or the counter says the action is not due; otherwise it
     * returns true once show is requested. The action is recorded before the counter check, so
     * lastInterstitialAction names the latest action tried while an ad was ready, even if nothing
     * was shown. For example, a BACK press that the counter rejects still becomes the last action.
     */
    fun showInterstitialForAction(activity: Activity, actionName: InterstitialActionName) : Boolean {

        if (!isInterstitialLoaded()) return false

        lastInterstitialActionShowed = actionName

        val adsCounter = SecretDiaryApplication.instance.adsCounter

        return when (actionName) {

            InterstitialActionName.SAVE_AS_PHOTO -> {
                if (adsCounter.isSaveAsPhotoInterstitialReadyToShow()) {
                    showInterstitialAd(activity)
                }
                else false
            }
            InterstitialActionName.SHARE_AS_PHOTO -> {
                if (adsCounter.isShareAsPhotoInterstitialReadyToShow()) {
                    showInterstitialAd(activity)
                }
                else false
            }
            InterstitialActionName.BACK -> {
                if (adsCounter.isBackInterstitialReadyToShow()) {
                    showInterstitialAd(activity)
                }
                else false
            }
            InterstitialActionName.SAVE_DIARY -> {
                if (adsCounter.isSaveDiaryInterstitialReadyToShow()) {
                    showInterstitialAd(activity)
                }
                else false
            }
        }

    }

    val lastInterstitialAction : InterstitialActionName?
        get() = lastInterstitialActionShowed


}
