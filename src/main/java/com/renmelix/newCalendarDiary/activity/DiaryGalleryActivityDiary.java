/*
 * Lets the user pick several device photos, or take a new one with the camera, and add them to the
 * current diary. After the storage permission is granted, the picker is set up in multi-pick mode
 * with a camera tile inserted. Selected URIs are collected in photosList through itemSelected and
 * itemDeselected, and they are written to the diary only when Done is pressed. A camera shot goes
 * to a temporary cache file. In onActivityResult it is scaled, rotated from its EXIF data and
 * saved through SaveHelper, and saveFinish then refreshes the gallery so the new image appears.
 * Native and banner ads follow the same once-only pattern as the single-photo picker.
 */
package com.renmelix.newCalendarDiary.activity;

import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.gallery.PickConfig;
import com.gallery.adapter.ThumbPhotoAdapter;
import com.gallery.model.Photo;
import com.gallery.views.CustomPickPhotoView;
import com.renmelix.newCalendarDiary.BaseActivityDiary;
import com.renmelix.newCalendarDiary.BaseAppCompatActivityDiary;
import com.renmelix.newCalendarDiary.SecretDiaryApplication;
import com.renmelix.newCalendarDiary.helpers.ExifUtil;
import com.renmelix.newCalendarDiary.helpers.HelperManager;
import com.renmelix.newCalendarDiary.helpers.MySecretDiaryHelper;
import com.renmelix.newCalendarDiary.helpers.PermissionManager;
import com.renmelix.newCalendarDiary.helpers.SaveHelper;
import com.renmelix.newCalendarDiary.helpers.ads.AdsHelper;
import com.renmelix.newCalendarDiary.helpers.ads.InterstitialManager;
import com.renmelix.newCalendarDiary.secretdiary.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class DiaryGalleryActivityDiary extends BaseAppCompatActivityDiary implements View.OnClickListener, ThumbPhotoAdapter.IItemsListener, ThumbPhotoAdapter.ICustomComponentListener, SaveHelper.ISaveHelperInterface, CustomPickPhotoView.IProgressSetter {
    ImageView btnBack, btnDone;
    CustomPickPhotoView customGallery;
    /**
     * Temporary file that the camera writes to. It is saved in onSaveInstanceState and restored in
     * onCreate so onActivityResult can still find it.
     */
    File photoFile = null;
    /**
     * Selected photo URIs in the order they were picked. They are applied to the diary only by
     * savePhotosInDiary.
     */
    ArrayList<Uri> photosList = new ArrayList<>();
    ProgressBar progressBar;
    SaveHelper saveHelper;
    /**
     * Extra tiles for the picker. The single drawable added in onCreate becomes the camera tile,
     * which onCustomComponentClicked handles as position 0.
     */
    final ArrayList<Object> customPhotos = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null)
            photoFile = (File) savedInstanceState.getSerializable("photoFile");
        setContentView(R.layout.activity_gallery);
        progressBar = findViewById(R.id.progressBar);
        btnBack = findViewById(R.id.btnBack);
        btnDone = findViewById(R.id.btnDone);
        btnBack.setOnClickListener(this);
        btnDone.setOnClickListener(this);
        saveHelper = new SaveHelper(this);
        customGallery = findViewById(R.id.customImagePickerView);
        customPhotos.add(R.drawable.take_a_photo);
        // Uses request code 10. If permission is granted, the gallery and interstitial are set up;
        // if denied, the screen closes with nothing changed.
        checkPermision(PermissionManager.INSTANCE.getExternalStoragePermission(), 10, getString(R.string.permission_storage), getString(R.string.no_storage_permission), new BaseActivityDiary.IPermissionInterface() {
            @Override
            public void permissionAllowed() {
                setupGallery();
                initInterstitial(getString(R.string.interstitial_id));
            }

            @Override
            public void permissionDenied() {
                SecretDiaryApplication.isBack = true;
                finish();
            }
        });
        initAds();
    }

    private void initAds(){
        if (getResources().getBoolean(R.bool.banner_gallery_enabled)) {
            initBanner();
        }
    }

    private boolean isAdsLoaded = false;

    private void loadAds() {
        isAdsLoaded = true;
        initNativeAds(getString(R.string.native_id), 5);
    }

    private void savePhotosInDiary() {
        // With no photos picked, the diary is not marked as changed. Each selected URI is appended
        // through putImage on the current diary.
        if (photosList.size() > 0) {
            for (int i = 0; i < photosList.size(); i++) {
                MySecretDiaryHelper.getInstance().getCurrentDiary().putImage(photosList.get(i));
            }
            MySecretDiaryHelper.getInstance().setChanged(true);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBack:
                SecretDiaryApplication.isBack = true;
                finish();
                break;
            // Only Done writes the selection to the diary. Back, by button or by the system key,
            // discards it.
            case R.id.btnDone:
                savePhotosInDiary();
                SecretDiaryApplication.isBack = true;
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        SecretDiaryApplication.isBack = true;
        // If an interstitial is shown for BACK, this method leaves the activity open, and the
        // selection is not saved either way.
        if (!showInterstitialForAction(InterstitialManager.InterstitialActionName.BACK)) {
            SecretDiaryApplication.isBack = true;
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the picker only when the activity is really closing, not when another activity,
        // such as the camera, covers it.
        if (customGallery != null && isFinishing()) {
            if (isFinishing()) customGallery.stop();
        }
    }

    @Override
    public void itemClick(Object selectableObject) {

    }

    @Override
    public void itemSelected(Object selectableObject) {
        if (selectableObject instanceof Photo) {
            photosList.add(((Photo) selectableObject).getUri());
        }
    }

    @Override
    public void itemDeselected(Object selectableObject) {
        if (selectableObject instanceof Photo) {
            // Removes the first entry equal to the photo's URI.
            photosList.remove(((Photo) selectableObject).getUri());
        }
    }

    @Override
    public void itemSingleClicked(Object selectableObject) {

    }

    @Override
    public void itemNumOverflow(Object selectableObject) {

    }

    @Override
    public void itemMaxReached(Object selectableObject) {

    }

    @Override
    public void allSelected() {


    }

    @Override
    public void allSelectedFromResources() {

    }

    @Override
    public void allSelectedFromGallery() {

    }

    @Override
    public void startProgressBar() {

    }

    @Override
    public void stopProgressBar() {

    }

    @Override
    public void dataReady() {
        // Hides the loading spinner once the picker has its data, then applies the same once-only
        // native-ad rule, here asking for 5 ads.
        progressBar.setVisibility(View.GONE);
        if (customGallery != null && !isAdsLoaded) {
            if (getResources().getBoolean(R.bool.native_gallery_enabled)){
                if (!customGallery.isGalleryAlbumEmpty() && customGallery.getNumberOfPhotos() >= 9) {
                    loadAds();
                }
            } else onNativeNotLoaded();
        }
    }

    @Override
    public void onCustomComponentClicked(int pos) {
        // Position 0 is the camera tile. The capture is started only if some app can handle
        // ACTION_IMAGE_CAPTURE.
        if (pos == 0) {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                try {
                    photoFile = createImageFile();

                } catch (IOException ex) {
                }
                // Continue only if the File was successfully created
                if (photoFile != null) {
                    // The authority is the package name plus ".provider", which must match the
                    // FileProvider declared for the app.
                    Uri photoURI = FileProvider.getUriForFile(this, this.getPackageName() + ".provider", photoFile);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    // On Lollipop and lower, the URI is also attached as ClipData with read and
                    // write grant flags so the camera app can write to it.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                        takePictureIntent.setClipData(ClipData.newRawUri("", photoURI));
                        takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    // Sets isBack before leaving for the camera, then waits for request code 22 in
                    // onActivityResult.
                    SecretDiaryApplication.isBack = true;
                    startActivityForResult(takePictureIntent, 22);
                }
            }
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 22 && resultCode == RESULT_OK) {
            try {
                // The capture is scaled to the stored screen size. If decoding fails or anything
                // else throws, nothing is saved and saveFailed tells the user.
                Bitmap rotatedBitmap = HelperManager.INSTANCE.getScaledBitmap(BitmapFactory.decodeFile(photoFile.getPath()),
                        (int) SecretDiaryApplication.WIDTH,
                        (int) SecretDiaryApplication.HEIGHT, false);
                // From Android N the EXIF data is read from a stream and used to rotate the scaled
                // bitmap. Below N, the bitmap is saved without rotation.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    InputStream is = getContentResolver().openInputStream(Uri.fromFile(photoFile));
                    if (is != null) {
                        ExifInterface exif = new ExifInterface(is);
                        is.close();
                        rotatedBitmap = ExifUtil.rotateBitmap(exif, rotatedBitmap);
                    }
                }
                // On success SaveHelper calls saveFinish, and on failure it calls saveFailed.
                saveHelper.save(rotatedBitmap);
            } catch (Exception ex) {
                ex.printStackTrace();
                saveFailed();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Kept for onActivityResult, in case the system recreates this screen while the camera is open.
        outState.putSerializable("photoFile", photoFile);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // SaveHelper's own storage request (below Android 10) saves once it is granted.
        saveHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void saveStart() {

    }

    @Override
    public void saveFinish(String url) {
        // Refreshes the picker one second after the save, so the gallery reloads and can include
        // the new photo.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                customGallery.refreshAll();
            }
        }, 1000);

    }

    @Override
    public void saveFailed() {
        Toast.makeText(this, R.string.save_failed, Toast.LENGTH_SHORT).show();
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String imageFileName = "temp";

        File longCacheDir = getCacheDir();
        // createTempFile adds a unique number between the "temp" prefix and ".jpg", so each
        // capture gets its own file in the app cache.
        File image = File.createTempFile(
                imageFileName,
                ".jpg",
                longCacheDir
        );
        return image;
    }

    private void setupGallery() {
        boolean shouldScrollWithAnimation = getResources().getBoolean(R.bool.native_photos_diary_enabled);
        ArrayList<Uri> uris = new ArrayList<>();
        customGallery.setProgressSetter(this);
        // Multi-pick mode over the device gallery, starting from an empty URI list.
        // shouldScrollWithAnimation comes from the photos-diary native flag.
        customGallery.setup(CustomPickPhotoView.TYPE.GALLERY_WITH_IMAGES, uris, 0, 4, PickConfig.MODE_MULTIP_PICK, Integer.MAX_VALUE
                , true, -1, -1, 0, 20, 2, shouldScrollWithAnimation, false);
        // Inserted after setup so the camera tile takes position 0 in the grid.
        customGallery.insertCustomElements(customPhotos);

    }

    @Override
    public void onAdLoaded(AdsHelper.AdType adType) {
        super.onAdLoaded(adType);
        // Only native ads are passed to the picker. Other ad types are left to the base class.
        if (adType == AdsHelper.AdType.NATIVE) {
            if (customGallery != null) {
                customGallery.setNativeAds(getAdsHelper().getNativeAds());
                customGallery.refreshNativeAds(true, "");
            }
        }
    }

    @Override
    public void onAdFailedToLoad(AdsHelper.AdType adType) {
        super.onAdFailedToLoad(adType);
        if (adType == AdsHelper.AdType.NATIVE) {
            onNativeNotLoaded();
        }
    }

    private void onNativeNotLoaded() {
        if (customGallery != null) {
            customGallery.refreshNativeAds(false, "");
        }
    }
}
