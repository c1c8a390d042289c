/*
 * Shows a full-screen splash overlay with a horizontal progress bar, driven by a ten-second
 * countdown ticking every 100 ms. initLoadingScreen must run first to set the listener and build
 * the timer; showLoading then attaches the overlay and starts counting. Ticks turn elapsed time
 * into a percentage, and the listener is told when the countdown ends, or 500 ms after an early
 * stop once speedUpLoading was called and four seconds have passed. onPause and onResume discard
 * the timer and rebuild it from the remaining time, while hideLoading stops it and hides the
 * overlay.
 */
package com.renmelix.newCalendarDiary.helpers

import android.app.Activity
import android.os.Build
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat

import com.renmelix.newCalendarDiary.secretdiary.R

class LoadingManager {

    internal var maxTime = 0L
    private var isPaused = false
    private var isTimerFinished = false
    /**
     * Time remaining as of the last tick; onResume rebuilds the countdown from it.
     */
    internal var millsLeft = 0L
    internal var isFinishTimerASAP = false

    private var progressBar: ProgressBar? = null
    private var relativeLayout: RelativeLayout? = null
    private var listener: LoadingManagerListener? = null

    /**
     * Replaced by initTimer and set to null on pause or hide, so calls through it do nothing in
     * between.
     */
    internal var timer: CountDownTimer? = null

    interface LoadingManagerListener {
        fun onLoadingFinish()
    }

    fun initLoadingScreen(loadingManagerListener: LoadingManagerListener) {
        this.listener = loadingManagerListener
        this.isFinishTimerASAP = false
        this.maxTime = 10_000L
        initTimer(this.maxTime)
    }

    fun isTimerInitialized(): Boolean {
        // Only true after initLoadingScreen, which is what sets maxTime above zero.
        return maxTime > 0
    }

    fun isTimerPaused(): Boolean {
        return isPaused
    }

    private fun initTimer(startTime: Long) {
        millsLeft = startTime
        timer = object: CountDownTimer(startTime, 100) {

            override fun onTick(millisUntilFinished: Long) {
                millsLeft = millisUntilFinished
                // Elapsed time is measured against maxTime, which stays fixed across pause and
                // resume, so a rebuilt timer keeps counting toward the four-second threshold.
                if (isFinishTimerASAP && maxTime - millisUntilFinished > 4_000) {
                    Log.d("LoadingManager", "onTick speedUp")
                    progressBar?.progress = 100
                    timer?.cancel()
                    // Marking finished stops onResume from restarting; after cancel onFinish does
                    // not fire, so the listener is reached only through finishWithLatency.
                    isTimerFinished = true
                    finishWithLatency()
                } else {
                    // Fraction of maxTime already elapsed: with 7,500 ms left of 10,000, (2,500 /
                    // 10,000) * 100 = 25.
                    val percent = ((maxTime - millsLeft).toFloat() / maxTime * 100).toInt()
                    progressBar?.progress = percent
                }
            }
            override fun onFinish() {
                progressBar?.progress = 100
                isTimerFinished = true
                onLoadingFinish()
                Log.d("LoadingManager", "onFinish")
            }
        }
    }

    internal fun onLoadingFinish() {
        listener?.onLoadingFinish()
    }

    internal fun finishWithLatency() {
        // Posted to the main looper so the listener runs on the UI thread half a second after the
        // bar shows full.
        Handler(Looper.getMainLooper()).postDelayed({
            onLoadingFinish()
        }, 500)
    }

    private fun startTimer() {
        isPaused = false
        // Does nothing when no timer exists, for example before initLoadingScreen or after
        // hideLoading.
        timer?.start()
    }

    fun onPause() {
        // Only a live timer marks the state paused, so after hideLoading a pause and resume pair
        // does not bring the countdown back.
        if (timer != null) {
            timer?.cancel()
            timer = null
            isPaused = true
        }
    }

    fun onResume() {
        if (!isTimerFinished) {
            if (isPaused) {
                // A fresh timer of millsLeft length is built, since starting a cancelled
                // CountDownTimer again would begin from its full length.
                initTimer(millsLeft)
                startTimer()
            }
        }
    }

    /**
     * Shows the loading overlay over the activity's root view and starts the countdown; the
     * countdown does nothing before initLoadingScreen has built the timer.
     */
    fun showLoading(activity: Activity) {
        showLoadingLayout(activity)
        startTimer()
    }

    fun hideLoading() {
        timer?.cancel()
        timer = null
        progressBar?.progress = 100
        relativeLayout?.visibility = View.GONE
    }

    fun speedUpLoading() {
        isFinishTimerASAP = true
    }

    private fun showLoadingLayout(activity: Activity) {
        // Later calls reuse the overlay built the first time and only make it visible again.
        relativeLayout?.let {
            relativeLayout?.visibility = View.VISIBLE
        } ?: kotlin.run {
            relativeLayout = RelativeLayout(activity)
            val lp = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            relativeLayout?.apply {
                layoutParams = lp
                // setOnClickListener makes a view clickable even with a null listener, so the
                // overlay takes touches meant for views beneath it.
                setOnClickListener(null)
                setOnTouchListener(null)
            }

            val splashScreenImageView = ImageView(activity).apply {
                val imagelp = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
                )
                layoutParams = imagelp
                scaleType = ImageView.ScaleType.FIT_XY
                setOnClickListener(null)
                setOnTouchListener(null)
            }

            this.progressBar = ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal)
            val progressLp = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                // Pinned to the bottom with a 50 pixel gap, and given 30 pixel side padding below.
                addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                setMargins(0,0,0,50)
            }
            this.progressBar?.apply {
                layoutParams = progressLp
                setPadding(30, 0, 30, 0)
                isIndeterminate = false
                max = 100
                progress = 0
                progressDrawable = ContextCompat.getDrawable(activity, R.drawable.loading_style_horizontal)
                setOnClickListener(null)
                setOnTouchListener(null)
            }

            relativeLayout?.addView(splashScreenImageView)
            relativeLayout?.addView(this.progressBar)

            val contentView = activity.window.findViewById<View>(android.R.id.content) as ViewGroup
            // The overlay is added as the last child of the first view inside
            // android.R.id.content, so that view must be a ViewGroup or the cast throws.
            val rootView = contentView.getChildAt(0) as ViewGroup
            rootView.addView(relativeLayout)

            // If a drawable image is set, use it
            val id = activity.resources.getIdentifier("loading_splash", "drawable", activity.packageName)
            // getIdentifier returns 0 when no drawable of that name exists.
            if (id != 0) {
                splashScreenImageView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.loading_splash))
            } else {
                // Else, explicitly set the background
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Context.getColor exists from API 23; older releases use the Resources
                    // variant.
                    splashScreenImageView.setBackgroundColor(activity.getColor(R.color.loader_screen_color))
                } else {
                    splashScreenImageView.setBackgroundColor(activity.resources.getColor(R.color.loader_screen_color))
                }
            }
        }
    }
}
