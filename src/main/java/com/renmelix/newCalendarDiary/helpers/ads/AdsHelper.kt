/*
 * Loads Google Mobile Ads native ads and anchored adaptive banners, builds native ad views, and
 * reports results to one optional AdsHelperListener, tagged with an AdType. Loaded native ads are
 * kept in instance fields. Callers read them back through the getters once onAdLoaded fires, then
 * pass them to one of the two populate methods. The listener is read when each callback runs, so
 * setting it after an async load has started still works. The empty-id early returns, however,
 * notify synchronously, so setListener must come first for those. Banner loading puts its AdView
 * into the activity's RelativeLayout with id adView.
 */
package com.renmelix.newCalendarDiary.helpers.ads

import android.app.Activity
import android.content.res.Resources
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.VideoController
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.renmelix.newCalendarDiary.helpers.HelperManager
import com.renmelix.newCalendarDiary.secretdiary.R
import kotlin.math.roundToInt

class AdsHelper {
    /**
     * Used only for the video status messages in populateUnifiedNativeAdView.
     */
    private val LOG_TAG = "AdsHelper"
    /**
     * While this is null, every notification is skipped silently.
     */
    private var listener: AdsHelperListener?=null
    /**
     * Set by loadNativeAd on each success and replaced by the next one; a failed load leaves the
     * previous ad here.
     */
    private var nativeAd: NativeAd? = null
    /**
     * Shared by both native load methods and replaced on each call. The batch callback reads
     * adLoader.isLoading, which relies on this being assigned before loadAds runs.
     */
    private lateinit var adLoader: AdLoader
    /**
     * Results of the latest loadNativeAds batch; getNativeAds hands out this same list, not a
     * copy.
     */
    private val nativeAds = ArrayList<NativeAd>()

    fun setListener(adsHelperListener: AdsHelperListener){
        this.listener = adsHelperListener
    }

    fun loadNativeAd(activity: Activity, nativeId: String){
        // An empty id or the string "0" requests nothing and reports a NATIVE failure immediately,
        // before this method returns.
        if (nativeId.isEmpty() || nativeId=="0"){
            listener?.onAdFailedToLoad(AdType.NATIVE)
            return
        }

        val adRequest = AdRequest.Builder().build()

        // The ad is stored before the listener is notified, so getNativeAd already returns it
        // inside onAdLoaded.
        adLoader = AdLoader.Builder(activity, nativeId)
            .forNativeAd { nativeAd ->
                this@AdsHelper.nativeAd = nativeAd
                listener?.onAdLoaded(AdType.NATIVE)
            }
            .withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    super.onAdFailedToLoad(loadAdError)
                    // Failure does not clear nativeAd, so getNativeAd may still return an ad from
                    // an earlier load.
                    listener?.onAdFailedToLoad(AdType.NATIVE)
                }
            })
            .build()

        adLoader.loadAd(adRequest)
    }

    fun loadNativeAds(activity: Activity, nativeId: String, numberOfAds: Int){
        if (nativeId.isEmpty() || nativeId=="0"){
            listener?.onAdFailedToLoad(AdType.NATIVE)
            return
        }
        // Cleared before the new batch starts, so lists obtained earlier from getNativeAds empty
        // as well.
        nativeAds.clear()
        val adRequest = AdRequest.Builder().build()

        // Every arriving ad is appended, and the listener is told only when the loader reports it
        // is no longer loading. For example, with numberOfAds 3 and all three arriving, the first
        // two callbacks stay silent and the third notifies once.
        adLoader = AdLoader.Builder(activity, nativeId)
            .forNativeAd { nativeAd ->
                nativeAds.add(nativeAd)
                // Notify only once the whole batch has finished loading
                if (!adLoader.isLoading){
                    listener?.onAdLoaded(AdType.NATIVE)
                }
            }
            .withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    super.onAdFailedToLoad(loadAdError)
                    // Ads already appended in this batch stay in nativeAds after a failure report.
                    listener?.onAdFailedToLoad(AdType.NATIVE)
                }
            })
            .build()

        adLoader.loadAds(adRequest, numberOfAds)
    }

    fun getNativeAd():NativeAd?{
        return nativeAd
    }
    fun getNativeAds():ArrayList<NativeAd>{
        // Live reference: a later loadNativeAds clears and refills this very list.
        return nativeAds
    }
    /**
     * Each asset view is registered only if item_native_ad contains its id, so that layout may
     * omit any asset. A missing asset makes its view INVISIBLE, keeping its space, except the
     * icon, which is GONE. setNativeAd runs only after every asset has been assigned and filled.
     * The returned view is centred only when placed in a RelativeLayout.
     */
    fun populateNativeAdView(activity: Activity,nativeAd: NativeAd):NativeAdView {
        val adView = NativeAdView(activity)
        val inflater = activity.layoutInflater
        // Inflated with a null root, so the layout root's own layout params are not applied;
        // adView gets its params on the next lines instead.
        adView.addView(inflater.inflate(R.layout.item_native_ad, null))
        val params = getRelativeLayoutParamsCenterInParent()
        adView.layoutParams = params

        val mediaView:MediaView? = adView.findViewById(R.id.ad_media)
        if (mediaView!=null)
            adView.mediaView = mediaView
        val headlineView:View? = adView.findViewById<View>(R.id.ad_title)
        if (headlineView!=null)
            adView.headlineView = headlineView
        val bodyView:View? = adView.findViewById<View>(R.id.ad_body)
        if (bodyView!=null)
            adView.bodyView = bodyView
        val ctaView:View? = adView.findViewById<View>(R.id.ad_call_to_action)
        if (ctaView!=null)
            adView.callToActionView = ctaView
        val iconView:View? = adView.findViewById<View>(R.id.ad_app_icon)
        if (iconView!=null)
            adView.iconView = iconView
        val priceView:View? = adView.findViewById<View>(R.id.ad_price)
        if (priceView!=null)
            adView.priceView = priceView
        val starRatingView:View? = adView.findViewById<View>(R.id.ad_stars)
        if (starRatingView!=null)
            adView.starRatingView = starRatingView
        val storeView:View? = adView.findViewById<View>(R.id.ad_store)
        if (storeView!=null)
            adView.storeView = storeView
        val advertiserView:View? = adView.findViewById<View>(R.id.ad_advertiser)
        if (advertiserView!=null)
            adView.advertiserView = advertiserView

        (adView.headlineView as TextView?)?.setText(nativeAd.getHeadline())

        nativeAd.mediaContent?.let { mediaContent ->
            adView.mediaView?.setMediaContent(mediaContent)
        }

        if (nativeAd.body == null) {
            adView.bodyView?.visibility = View.INVISIBLE
        } else {
            adView.bodyView?.visibility = View.VISIBLE
            (adView.bodyView as TextView?)?.setText(nativeAd.body)
        }

        if (nativeAd.getCallToAction() == null) {
            adView.callToActionView?.visibility = View.INVISIBLE
        } else {
            adView.callToActionView?.visibility = View.VISIBLE
            (adView.callToActionView as TextView?)?.setText(nativeAd.getCallToAction())
        }

        if (nativeAd.icon == null) {
            adView.iconView?.visibility = View.GONE
        } else {
            (adView.iconView as ImageView?)?.setImageDrawable(nativeAd.getIcon()?.getDrawable())
            adView.iconView?.visibility = View.VISIBLE
        }

        if (nativeAd.price == null) {
            adView.priceView?.visibility = View.INVISIBLE
        } else {
            adView.priceView?.visibility = View.VISIBLE
            (adView.priceView as TextView?)?.setText(nativeAd.price)
        }

        if (nativeAd.store == null) {
            adView.storeView?.visibility = View.INVISIBLE
        } else {
            adView.storeView?.visibility = View.VISIBLE
            (adView.storeView as TextView?)?.setText(nativeAd.store)
        }

        if (nativeAd.starRating == null) {
            adView.starRatingView?.visibility = View.INVISIBLE
        } else {
            (adView.starRatingView as RatingBar?)?.rating = nativeAd.getStarRating()!!.toFloat()
            adView.starRatingView?.visibility = View.VISIBLE
        }

        if (nativeAd.advertiser == null) {
            adView.advertiserView?.visibility = View.INVISIBLE
        } else {
            (adView.advertiserView as TextView?)?.setText(nativeAd.advertiser)
            adView.advertiserView?.visibility = View.VISIBLE
        }

        adView.setNativeAd(nativeAd)

        return adView
    }

    private fun getRelativeLayoutParamsCenterInParent():RelativeLayout.LayoutParams {
        val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT)
        params.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE)
        return params
    }
    /**
     * Unlike populateNativeAdView, this binds every asset view unconditionally. It also casts
     * body, call to action, icon and store without null-safe casts, so the chosen layout must hold
     * those ids with matching types, including a Button for the call to action. The icon id comes
     * from the androidx.media R class.
     */
    fun populateUnifiedNativeAdView(activity: Activity,nativeAd: NativeAd,isSmall:Boolean): NativeAdView {
        val adView = NativeAdView(activity)
        if (isSmall)
            adView.addView(activity.layoutInflater.inflate(R.layout.native_ad_small, null))
        else
            adView.addView(activity.layoutInflater.inflate(R.layout.native_ad, null))
        adView.mediaView = adView.findViewById(R.id.media_view)
        adView.headlineView = adView.findViewById(R.id.primary)
        adView.bodyView = adView.findViewById(R.id.body)
        adView.callToActionView = adView.findViewById(R.id.cta)
        adView.iconView = adView.findViewById(androidx.media.R.id.icon)
        adView.storeView = adView.findViewById(R.id.secondary)
        // Store and advertiser are bound to the same R.id.secondary view. The advertiser branch
        // runs after the store branch, so it decides that view's final text and visibility.
        adView.advertiserView = adView.findViewById(R.id.secondary)

        (adView.headlineView as TextView?)?.setText(nativeAd.getHeadline())

        // The small layout skips the body step entirely, so its body view keeps whatever state the
        // layout gave it.
        if (!isSmall){
            if (nativeAd.getBody() == null) {
                adView.getBodyView()?.setVisibility(View.INVISIBLE)
            } else {
                adView.getBodyView()?.setVisibility(View.VISIBLE);
                (adView.getBodyView() as TextView).setText(nativeAd.getBody())
            }
        }

        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView()?.setVisibility(View.INVISIBLE)
        } else {
            adView.getCallToActionView()?.setVisibility(View.VISIBLE)
            (adView.getCallToActionView() as Button).setText(nativeAd.getCallToAction())
        }

        if (nativeAd.getIcon() == null) {
            adView.getIconView()?.setVisibility(View.GONE)
        } else {
            (adView.getIconView() as ImageView).setImageDrawable(nativeAd.getIcon()?.getDrawable())
            adView.getIconView()?.setVisibility(View.VISIBLE)
        }

        if (nativeAd.getStore() == null) {
            adView.getStoreView()?.setVisibility(View.INVISIBLE)
        } else {
            adView.getStoreView()?.setVisibility(View.VISIBLE)
            (adView.getStoreView() as TextView).setText(nativeAd.getStore())
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView()?.setVisibility(View.INVISIBLE)
        } else {
            (adView.getAdvertiserView() as TextView?)?.setText(nativeAd.getAdvertiser())
            adView.getAdvertiserView()?.setVisibility(View.VISIBLE)
        }

        adView.setNativeAd(nativeAd)

        val mediaContent = nativeAd.getMediaContent()

        val vc = mediaContent!!.getVideoController()

        // The lifecycle callback only logs the end of playback; no listener event is raised for
        // video.
        if (vc.hasVideoContent()) {

            vc.setVideoLifecycleCallbacks(object : VideoController.VideoLifecycleCallbacks() {
                override fun onVideoEnd() {
                    Log.i(LOG_TAG, "Video status: Video playback has ended.")
                    super.onVideoEnd()
                }
            })
        } else {
            Log.i(LOG_TAG, "Video status: Ad does not contain a video asset.")
        }
        return adView
    }


    /**
     * The container is sized to the expected banner height and shown before the request, so space
     * is reserved while loading. Once the ad loads, the height switches to WRAP_CONTENT and the
     * AdView is attached.
     */
    fun loadBanner(activity: Activity, bannerId:String){
        if (bannerId.isEmpty() || bannerId=="0"){
            listener?.onAdFailedToLoad(AdType.BANNER)
            return
        }
        // The activity must contain a RelativeLayout with ID adView.
        val layout: RelativeLayout = activity.findViewById(R.id.adView)
        val view = createAdViewBanner(activity, bannerId)
        // createAdViewBanner always sets an adaptive size, so this !! holds. The height is in dp
        // and is converted to pixels below.
        val height = view.adSize!!.height
        // The container's own params are changed, so the constraints set in its layout stay.
        val layoutParams = layout.layoutParams
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.height = dpToPx(height)
        layout.layoutParams = layoutParams
        layout.visibility = View.VISIBLE
        view.adListener = object : AdListener(){
            override fun onAdLoaded() {
                super.onAdLoaded()
                // The same params object is changed and assigned again so that the layout picks up
                // the new height.
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                layout.layoutParams = layoutParams
                view.visibility = View.VISIBLE
                // The AdView joins the container only after a successful load; on failure it is
                // never added.
                layout.addView(view)
                listener?.onAdLoaded(AdType.BANNER)
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                super.onAdFailedToLoad(error)
                view.visibility = View.GONE
                listener?.onAdFailedToLoad(AdType.BANNER)
            }

            // Only banners report clicks to the listener; neither native loader overrides
            // onAdClicked.
            override fun onAdClicked() {
                super.onAdClicked()
                listener?.onAdClicked(AdType.BANNER)
            }
        }
        val adRequest = AdRequest.Builder().build()
        view.loadAd(adRequest)
    }

    private fun createAdViewBanner(activity: Activity, bannerId:String): AdView {
        val adMobView = AdView(activity)
        adMobView.setAdSize(getAdSize(activity))
        adMobView.setAdUnitId(bannerId)
        return adMobView
    }

    /**
     * The width in dp is the screen width in pixels divided by density, truncated. For example,
     * 1080 px at density 2.75 gives 392.7, which becomes 392 dp.
     */
    private fun getAdSize(activity: Activity): AdSize {
        val adWidthPixels: Float = HelperManager.getScreenWidth(activity).toFloat()
        val density = activity.resources.displayMetrics.density
        val adWidth = (adWidthPixels / density).toInt()

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth)
    }

    /**
     * Returns the same pixel height that loadBanner reserves, so callers can pad their layout
     * before any banner arrives.
     */
    fun getBannerHeightPx(activity: Activity):Int{
        return dpToPx(getAdSize(activity).height)
    }

    /**
     * Uses the system display density, not the activity's resources. For example, 50 dp at density
     * 2.75 gives 137.5, which rounds to 138 px.
     */
    private fun dpToPx(dp:Int):Int{
        return (dp*Resources.getSystem().displayMetrics.density).roundToInt()
    }


    /**
     * Every method has an empty default body, so implementers override only what they need. Of
     * these, this class calls onAdLoaded, onAdFailedToLoad and onAdClicked.
     */
    interface AdsHelperListener{
        fun onAdClicked(adType: AdType){}
        fun onAdLoaded(adType: AdType){}
        fun onAdFailedToLoad(adType: AdType){}
        fun onAdShowed(adType: AdType){}
        fun onAdDismissed(adType: AdType){}
        fun onAdFailedToShow(adType: AdType){}
        fun onAdNotShowed(adType: AdType){}
    }

    /**
     * Only NATIVE and BANNER are reported by this class.
     */
    enum class AdType{
        APP_OPEN, INTERSTITIAL, VIDEO_REWARD, NATIVE, BANNER
    }

    /**
     * Not referenced anywhere in this class.
     */
    enum class AdState{
        NONE, LOADED, FAILED_TO_LOAD, SHOWED, DISMISSED, FAILED_TO_SHOW
    }
}
