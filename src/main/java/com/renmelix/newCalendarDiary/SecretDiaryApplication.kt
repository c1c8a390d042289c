/*
 * Application that holds process-wide state and runs Mobile Ads setup behind a consent check.
 * onCreate stores the instance, measures the screen, loads fonts and gets the consent manager.
 * That must happen before checkConsent, canRequestAd or the privacy methods run, because
 * consentManager is lateinit. checkConsent records the age group mark and listener, then starts
 * gathering consent. It initializes the SDK at once if requests are already allowed, or later in
 * the gathering callback, and an AtomicBoolean makes that setup run only once. Once the SDK is
 * ready, an app-open ad is preloaded if consent still permits.
 */
package com.renmelix.newCalendarDiary

import android.app.Activity
import android.util.Log
import android.widget.Toast
import androidx.multidex.MultiDexApplication
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.ump.FormError
import com.renmelix.newCalendarDiary.adapters.NeutralAgeGroup
import com.renmelix.newCalendarDiary.helpers.HelperManager
import com.renmelix.newCalendarDiary.helpers.ads.AppOpenManager
import com.renmelix.newCalendarDiary.helpers.ads.GoogleMobileAdsConsentManager
import com.renmelix.newCalendarDiary.models.AdsCounter
import com.renmelix.newCalendarDiary.utils.BaseConst
import java.util.concurrent.atomic.AtomicBoolean

class SecretDiaryApplication : MultiDexApplication() {
    private val logTag = "ConsentManager"
    var appOpenManager = AppOpenManager;

    /**
     * One counter exists per process; activities reach it through DiaryAdsActivity.adsCounter.
     */
    var adsCounter = AdsCounter()
    private lateinit var consentManager : GoogleMobileAdsConsentManager
    private val isMobileAdsInitializeCalled = AtomicBoolean(false)
    private var neutralAgeGroupMark: String = ""
    private var listener: ConsentCompletedListener? = null


    override fun onCreate() {
        super.onCreate()
        instance = this;
        screenInches = HelperManager.getScreenSizeInInches(applicationContext);

        BaseConst.getInstance().loadFonts(applicationContext);
        consentManager = GoogleMobileAdsConsentManager.getInstance(applicationContext)
    }
    /**
     * The SDK may start here twice, once right away from consent stored earlier and once in the
     * callback. Only the first attempt takes effect, so the mark stored at that moment decides the
     * configuration.
     */
    fun checkConsent(activity: Activity, neutralAgeGroupMark: String,   listener: ConsentCompletedListener? = null){
        this.neutralAgeGroupMark = neutralAgeGroupMark
        this.listener = listener

        consentManager
            .gatherConsent(
                activity,
                NeutralAgeGroup.isUnderAgeOfConsent(neutralAgeGroupMark),

                 { consentError: FormError? ->
                     if (consentError != null) {
                         Log.e(logTag, "${consentError.errorCode}:${consentError.message}")
                     }
                     if (consentManager.canRequestAds) {
                         initializeMobileAdsSdk()
                     }
                     // The listener runs whether or not gathering reported an error, and whether
                     // or not ads were allowed.
                     this.listener?.onConsentCompleted()
                });

        if (consentManager.canRequestAds) {
            initializeMobileAdsSdk()
        }
    }
    fun canRequestAd(): Boolean {
         return  consentManager.canRequestAds;
    }

    /** Returns `true` if the privacy options button should be displayed.  */
    fun isPrivacyOptionsRequired(): Boolean {
        return consentManager.isPrivacyOptionsRequired;
    }

    /** Shows a privacy options form for users to change their privacy preferences.  */
    fun showPrivacyOptionsForm(activity: Activity) {
        // Only a form error produces feedback, as a short toast; a normal close does nothing.
        consentManager.showPrivacyOptionsForm(activity) { formError ->
            if (formError != null) {
                                Toast.makeText(activity, formError.message, Toast.LENGTH_SHORT).show()
                   }
          };
     }

    private fun initializeMobileAdsSdk() {
        // getAndSet returns the old value: the first caller sees false and continues, and every
        // later caller sees true and returns.
        if (isMobileAdsInitializeCalled.getAndSet(true)) {
            return
        }

        // Under-age tagging and the maximum ad content rating follow the neutral age group mark.
        val underAgeOfConsent = NeutralAgeGroup.isUnderAgeOfConsent(neutralAgeGroupMark)
        // For example, "b" gives PG, while an unknown mark such as "x" falls to the else branch
        // and gets MA.
        val maxAdContentRating =  when (neutralAgeGroupMark) {
            "a" -> {
               "G"
            }
            "b" -> {
                "PG"
            }
            "c" ->{
                "T"
            }
            else ->{
                "MA"
            }
        }


        val requestConfiguration =
            MobileAds.getRequestConfiguration()
                .toBuilder()
                .setTagForUnderAgeOfConsent(if(underAgeOfConsent) RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE else RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_FALSE)
                .setMaxAdContentRating(maxAdContentRating)
                .build()
        // The configuration is applied before initialize, so the first ad requests already carry
        // the age tag and rating.
        MobileAds.setRequestConfiguration(requestConfiguration)

        MobileAds.initialize(this) { _: InitializationStatus ->
            if(canRequestAd()){
                // Consent is checked again here because it can change while initialization is
                // running.
                appOpenManager.loadAd(this)
            }
        }
    }

    interface ConsentCompletedListener {
        fun onConsentCompleted()
    }
    
    companion object {
        var screenInches = 0.0;

        @JvmField
        var HEIGHT = 0f
        @JvmField
        var WIDTH = 0f
        var scale = 0f
        var inches = 0.0;
        /**
         * This is assigned in onCreate; reading it before then throws
         * UninitializedPropertyAccessException.
         */
        lateinit var instance: SecretDiaryApplication
            private set

        /**
         * DiaryAdsActivity sets this when a BACK-tied interstitial ends and the screen closes.
         */
        @JvmField
        var isBack = false
        @JvmField
        var shouldLock: Boolean = false;
    }
}
