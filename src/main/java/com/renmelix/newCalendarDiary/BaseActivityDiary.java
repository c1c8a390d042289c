package com.renmelix.newCalendarDiary;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.renmelix.newCalendarDiary.activity.BaseDiaryLockActivityDiary;
import com.renmelix.newCalendarDiary.secretdiary.R;
import com.renmelix.newCalendarDiary.utils.PreferencesManager;

/**
 * Base of the app's screens: the isBack() hook after in-app navigation, the lock shown on return to
 * the app, and permission requests.
 */
public class BaseActivityDiary extends DiaryAdsActivity {

    private String permission, rationaleMessage, deniedMessage;
    private int permissionRequestCode;
    private IPermissionInterface permissionInterface;
    /** True while a permission request or its settings screen is open, so leaving does not lock. */
    private boolean waitingForPermission;
    /** This screen was left out of the app while a lock is stored: it shows the lock on return. */
    private boolean leftApp;

    public interface IPermissionInterface {
        void permissionAllowed();

        void permissionDenied();
    }

    /** Runs on resume when the screen was reached by in-app navigation (SecretDiaryApplication.isBack). */
    public void isBack() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (leftApp && SecretDiaryApplication.shouldLock) {
            startActivity(new Intent(this, BaseDiaryLockActivityDiary.class));
            return;
        }
        leftApp = false;
        if (SecretDiaryApplication.isBack) {
            SecretDiaryApplication.isBack = false;
            isBack();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Left without in-app navigation and without finishing (Home, another app): lock on return.
        if (!SecretDiaryApplication.isBack && !waitingForPermission && !isFinishing() && !isChangingConfigurations()
                && PreferencesManager.getInstance(this).getStringValue("curpass", null) != null) {
            leftApp = true;
            SecretDiaryApplication.shouldLock = true;
        }
    }

    public void checkPermision(String permission, int requestCode, String rationaleMessage, String deniedMessage, IPermissionInterface permissionInterface) {
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            permissionInterface.permissionAllowed();
            return;
        }
        this.permission = permission;
        this.permissionRequestCode = requestCode;
        this.rationaleMessage = rationaleMessage;
        this.deniedMessage = deniedMessage;
        this.permissionInterface = permissionInterface;
        requestPermission();
    }

    private void requestPermission() {
        waitingForPermission = true;
        ActivityCompat.requestPermissions(this, new String[]{permission}, permissionRequestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionInterface == null || requestCode != permissionRequestCode)
            return;
        waitingForPermission = false;
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            permissionInterface.permissionAllowed();
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            // denied without "don't ask again": explain and ask again
            showPermissionDialog(rationaleMessage, R.string.yes, R.string.no, (dialog, which) -> requestPermission());
        } else {
            // denied with "don't ask again": offer the app settings, checked again on return
            showPermissionDialog(deniedMessage, R.string.goToSettings, R.string.cancel, (dialog, which) -> {
                waitingForPermission = true;
                startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", getPackageName(), null)), permissionRequestCode);
            });
        }
    }

    private void showPermissionDialog(String message, int positive, int negative, DialogInterface.OnClickListener onPositive) {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.permission_denied))
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(getString(positive), onPositive)
                .setNegativeButton(getString(negative), (dialog, which) -> permissionInterface.permissionDenied())
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (waitingForPermission && permissionInterface != null && requestCode == permissionRequestCode) {
            waitingForPermission = false;
            if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED)
                permissionInterface.permissionAllowed();
            else
                permissionInterface.permissionDenied();
        }
    }
}
