/*
 * Keeps one app open ad in a process-wide singleton, marks it available once it loads, and shows
 * it on request. Load, show, click and dismiss events go to one listener, which callers can
 * replace. Creating the object registers it with the process lifecycle, so each later return of
 * the app to the foreground reaches the listener as onAppOpenStartLifecycle, and the caller
 * decides whether to show. After a dismiss, a failed show or a failed load, destroyAd clears the
 * cache so the next loadAd fetches a fresh ad. disableShowingNextAd suppresses exactly one
 * following show request.
 */
package com.renmelix.newCalendarDiary.helpers.ads

import android.app.Activity
import android.content.Context
import android.util.Log
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import com.renmelix.newCalendarDiary.secretdiary.R

object AppOpenManager : DefaultLifecycleObserver  {

    private const val logTag = "AppOpenManager"

    var appOpenAd: AppOpenAd? = null
    /**
     * Set only when a load succeeds and cleared only by destroyAd; loadAd tests this flag, not
     * appOpenAd, to decide whether to skip.
     */
    var isAdAvailable: Boolean = false
    var isAppOpenActivatedForShowing = false
    /**
     * One-shot flag: the next showAdIfAvailable call consumes it by resetting it and returning
     * without showing anything.
     */
    private var isNextAdDisabled = false
    //region App open scope
    private var isLifecycleObserverReady = false

    init {
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    private var listener : AppOpenManagerListener? = null

    interface AppOpenManagerListener {
        fun onAppOpenLoaded()
        fun onAppOpenFailedToLoad()
        fun onAppOpenShowed()
        fun onAppOpenClicked()
        fun onAppOpenDismissed()
        fun onAppOpenFailedToShow()
        fun onAppOpenStartLifecycle()
    }

    fun setListener(appOpenManagerListener: AppOpenManagerListener? = null) {
        listener = appOpenManagerListener
    }

    fun removeListener() {
        listener = null
    }

    //endregion App open scope
    fun loadAd(context: Context, appOpenManagerListener: AppOpenManagerListener? = null) {

        // Only one ad is kept; later calls do nothing until destroyAd clears it after a dismiss, a
        // failed show or a failed load.
        if (isAdAvailable) {
            Log.d(logTag, "AppOpen already loaded")
            return
        }

        Log.d(logTag, "Loading AppOpen")

        // A null argument keeps the current listener, whereas showAdIfAvailable always replaces
        // it.
        if (appOpenManagerListener != null) {
            listener = appOpenManagerListener
        }

        val request = AdRequest.Builder().build()

        // The ad unit id comes from a string resource. The result arrives later, so it goes to
        // whichever listener is set at that moment, which may not be the one passed here.
        AppOpenAd.load(
            context,
            context.getString(R.string.app_open),
            request,
            object : AppOpenAd.AppOpenAdLoadCallback() {
                override fun onAdLoaded(ad: AppOpenAd) {
                    super.onAdLoaded(ad)
                    Log.d(logTag, "AppOpen loaded")

                    appOpenAd = ad
                    isAdAvailable = true

                    listener?.onAppOpenLoaded()
                }

                override fun onAdFailedToLoad(error: LoadAdError) {
                    super.onAdFailedToLoad(error)
                    Log.d(logTag, "AppOpen failed to load")

                    destroyAd()

                    listener?.onAppOpenFailedToLoad()
                }
            },
        )
    }

    fun showAdIfAvailable(activity: Activity, appOpenManagerListener: AppOpenManagerListener?) {

        if (isNextAdDisabled) {
            isNextAdDisabled = false
            return
        }

        // Replaced even with null, in which case no show event of this ad reaches any listener.
        listener = appOpenManagerListener

        // With no cached ad, both null-checked calls do nothing and no listener method fires, so
        // the caller gets no signal that nothing was shown.
        appOpenAd?.fullScreenContentCallback = getShowOpenAdCallback()

        appOpenAd?.show(activity)
    }

    private fun getShowOpenAdCallback(): FullScreenContentCallback {
        return object : FullScreenContentCallback() {
            override fun onAdClicked() {
                super.onAdClicked()
                listener?.onAppOpenClicked()
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                super.onAdFailedToShowFullScreenContent(adError)
                // As after a dismiss, the broken ad is dropped so that loadAd can fetch a new one.
                destroyAd()
                listener?.onAppOpenFailedToShow()
            }

            override fun onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent()
                destroyAd()
                listener?.onAppOpenDismissed()
            }

            override fun onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent()
                listener?.onAppOpenShowed()
            }
        }
    }

    /**
     * Clears the reference and the flag together so that loadAd will request again; the listener
     * and the one-shot disable flag are left as they are.
     */
    fun destroyAd() {
        appOpenAd = null
        isAdAvailable = false
    }

    //region App open scope
    fun resetAppOpenReadyForShowingFlag() {
        isAppOpenActivatedForShowing = false
    }

    fun disableShowingNextAd() { isNextAdDisabled = true }
    fun enableShowingNextAd() { isNextAdDisabled = false}

    //region DefaultLifecycleObserver
    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)

        if (isLifecycleObserverReady) {
            listener?.onAppOpenStartLifecycle()
        }
        else {
            isLifecycleObserverReady = true
        }

    }
    //endregion DefaultLifecycleObserver
    //endregion App open scope

}
