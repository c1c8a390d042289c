/*
 * Decides per user action whether an interstitial ad should show: save and photo actions each pass
 * an independent percent roll on every call, while back presses pass on every fifth call.
 */
package com.renmelix.newCalendarDiary.models

class AdsCounter {
    private val backFireRate = 5
    private val saveDiaryFireRatePercent = 20
    private val saveAsPhotoFireRatePercent = 70
    private val shareAsPhotoFireRatePercent = 10
    private var back = 0

    fun resetCounters() {
        back = 0
    }

    fun isSaveAsPhotoInterstitialReadyToShow(): Boolean {
        val random = (1..100).random()
        return random in 1..saveAsPhotoFireRatePercent
    }

    fun isShareAsPhotoInterstitialReadyToShow(): Boolean {
        val random = (1..100).random()
        return random in 1..shareAsPhotoFireRatePercent
    }

    fun isBackInterstitialReadyToShow(): Boolean {
        back++
        val readyToShow = back % backFireRate == 0
        if (readyToShow) back = 0
        return readyToShow
    }

    fun isSaveDiaryInterstitialReadyToShow(): Boolean {
        val random = (1..100).random()
        return random in 1..saveDiaryFireRatePercent
    }
}
