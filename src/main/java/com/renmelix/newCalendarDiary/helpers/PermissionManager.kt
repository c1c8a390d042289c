package com.renmelix.newCalendarDiary.helpers

import android.Manifest
import android.os.Build

object PermissionManager {

    /** The permission that reads the device's images on the running SDK. */
    val externalStoragePermission: String
        get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) Manifest.permission.READ_MEDIA_IMAGES
        else Manifest.permission.READ_EXTERNAL_STORAGE
}
