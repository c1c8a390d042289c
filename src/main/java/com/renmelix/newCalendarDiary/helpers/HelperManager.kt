/*
 * Gathers screen, bitmap and URI helpers, plus one piece of shared state: the time of the last
 * accepted click, used to reject rapid repeat taps. getScreenSizeInInches also writes the
 * diagonal, a size-adjusted scale and the display size into SecretDiaryApplication, so code
 * reading those fields depends on it having run first. The bitmap helper draws a scaled copy onto
 * a new canvas, and the URI check only tries to open a stream.
 */
package com.renmelix.newCalendarDiary.helpers

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.net.Uri
import android.os.Build
import android.os.SystemClock
import android.util.DisplayMetrics
import android.view.WindowManager

import com.renmelix.newCalendarDiary.SecretDiaryApplication

import java.io.IOException
import java.io.InputStream

import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sqrt

object HelperManager {

    /**
     * Shared by every caller, so a tap on one control can suppress a tap on another inside the
     * window.
     */
    private var mLastClickTime: Long = 0

    fun isCrazyTesterClickDetected(): Boolean {
        // A tap within 500 ms of the last accepted one returns true without moving the timestamp,
        // so a steady burst stays blocked only until 500 ms after the accepted tap.
        return if (SystemClock.elapsedRealtime() - mLastClickTime < 500) {
            true
        } else {
            mLastClickTime = SystemClock.elapsedRealtime()
            false
        }
    }

    fun getScreenSizeInInches(context: Context): Double {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val displaymetrics = DisplayMetrics()

        wm.defaultDisplay.getMetrics(displaymetrics)
        val width = displaymetrics.widthPixels
        val height = displaymetrics.heightPixels

        val dens = displaymetrics.densityDpi

        // Pixels divided by dots per inch gives inches; e.g. 1080 by 1920 at 420 dpi is about 2.57
        // by 4.57, a diagonal near 5.25.
        val wi = width.toDouble() / dens.toDouble()
        val hi = height.toDouble() / dens.toDouble()
        val x = wi.pow(2.0)
        val y = hi.pow(2.0)
        val displayMetrics: DisplayMetrics = context.resources.displayMetrics
        SecretDiaryApplication.inches = sqrt(displayMetrics.widthPixels *
                displayMetrics.widthPixels.toDouble() + displayMetrics.heightPixels * displayMetrics
            .heightPixels) / displayMetrics.densityDpi
        SecretDiaryApplication.scale = displayMetrics.density
        // Larger screens get a bigger scale: density times 2 above 9 inches, times 1.5 above 6
        // inches, otherwise unchanged.
        if (SecretDiaryApplication.inches > 9) {
            SecretDiaryApplication.scale *= 2f
        } else if (SecretDiaryApplication.inches > 6) {
            SecretDiaryApplication.scale *= 1.5f
        }
        val display = wm.defaultDisplay
        SecretDiaryApplication.WIDTH = display.width.toFloat()
        SecretDiaryApplication.HEIGHT = display.height.toFloat()

        return sqrt(x + y)
    }

    fun getScreenWidth(context: Context): Int {
        val displayMetrics = DisplayMetrics()
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

        // From API 30 the width comes from the current window bounds; older releases read the
        // default display's metrics.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val windowMetrics = wm.currentWindowMetrics
            windowMetrics.bounds.width()
        } else {
            wm.defaultDisplay.getMetrics(displayMetrics)
            displayMetrics.widthPixels
        }
    }

    /**
     * The default height keeps the aspect ratio, so a 400 by 200 bitmap asked for width 100 gets
     * height 50.
     */
    fun getScaledBitmap(
        bitmap: Bitmap,
        width: Int,
        height: Int = (bitmap.height.toFloat() / bitmap.width * width).toInt(),
        isCenterCrop: Boolean = false): Bitmap
    {
        // new mutable ARGB_8888 bitmap
        val resizedBitmap: Bitmap = Bitmap.createBitmap(
            width,
            height,
            bitmap.config
        ).copy(Bitmap.Config.ARGB_8888, true)

        val canvas = Canvas(resizedBitmap)

        // Center crop takes the larger ratio so the target is filled and overflow is cut;
        // otherwise the smaller ratio fits the whole image with empty margins. For 400 by 200 into
        // 100 by 100, 0.5 crops to 200 by 100 and 0.25 fits as 100 by 50.
        val scaleXY: Float = if (isCenterCrop) {
            max(height / bitmap.height.toFloat(),
                width / bitmap.width.toFloat()
            )
        } else {
            min(height / bitmap.height.toFloat(),
                width / bitmap.width.toFloat()
            )
        }

        // scale and keep it at the center of the image
        canvas.translate(width / 2f - bitmap.width / 2f, height / 2f - bitmap.height / 2f)
        // Scaling about the source's own center after the translate keeps that center on the
        // target's center, (50, 50) in the example.
        canvas.scale(scaleXY, scaleXY, bitmap.width / 2f, bitmap.height / 2f)

        val paint = Paint()
        paint.isAntiAlias = true
        paint.isFilterBitmap = true
        canvas.drawBitmap(bitmap, 0f, 0f, paint)

        return resizedBitmap
    }

    fun isUriExist(context: Context, uri: Uri): Boolean {
        var s: InputStream? = null
        return try {
            // A missing target raises FileNotFoundException, an IOException, and gives false;
            // other exception types propagate.
            s = context.contentResolver.openInputStream(uri)
            s?.close()
            true
        } catch (ignored: IOException) {
            false
        }
    }

}
