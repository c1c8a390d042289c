/*
 * Presents the current diary's images as a picker grid. Buttons go back or open the gallery screen
 * to add images, and tapping a photo opens the single-photo viewer. The grid is configured 250 ms
 * after creation, and again in onResume whenever this screen launched the add or view screen.
 * Native ads are requested once, only after the grid reports data with at least 9 photos, and the
 * isAdsLoaded and isNativeFailedToLoad flags decide whether later setups reserve and fill an ad
 * slot. When the isBack hook finds no images left, the activity finishes.
 */
package com.renmelix.newCalendarDiary.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.gallery.PickConfig;
import com.gallery.adapter.ThumbPhotoAdapter;
import com.gallery.model.Photo;
import com.gallery.views.CustomPickPhotoView;
import com.google.android.gms.ads.AdView;
import com.renmelix.newCalendarDiary.BaseAppCompatActivityDiary;
import com.renmelix.newCalendarDiary.SecretDiaryApplication;
import com.renmelix.newCalendarDiary.helpers.MySecretDiaryHelper;
import com.renmelix.newCalendarDiary.helpers.ads.AdsHelper;
import com.renmelix.newCalendarDiary.helpers.ads.InterstitialManager;
import com.renmelix.newCalendarDiary.models.MySecretDiary;
import com.renmelix.newCalendarDiary.secretdiary.R;

public class PhotosActivityDiary extends BaseAppCompatActivityDiary implements View.OnClickListener, ThumbPhotoAdapter.IItemsListener, CustomPickPhotoView.IProgressSetter {

    ImageView btnBack;
    ImageView btnAdd;
    CustomPickPhotoView customGallery;
    MySecretDiary mySecretDiary;
    /**
     * True once a native request has been made, whether or not it succeeded; it stops dataReady
     * from asking again.
     */
    private boolean isAdsLoaded = false;
    /**
     * Set before launching another screen so that onResume rebuilds the grid once on return.
     */
    private boolean isRefreshGalleryNeeded = false;
    /**
     * Records the last native load result; setupGallery reads it to decide whether to reserve an
     * ad slot.
     */
    private boolean isNativeFailedToLoad = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photos);
        init();
        initAds();
    }


    private void initAds() {
        if(getResources().getBoolean(R.bool.banner_photos_diary_enabled))
            initBanner();
        initInterstitial(getString(R.string.interstitial_id));
    }

    private void init() {
        btnBack = findViewById(R.id.btnBack);
        btnAdd = findViewById(R.id.btnAdd);
        btnBack.setOnClickListener(this);
        btnAdd.setOnClickListener(this);
        mySecretDiary = MySecretDiaryHelper.getInstance().getCurrentDiary();
        customGallery = findViewById(R.id.customImagePickerView);
        // The gallery stays hidden until the delayed runnable makes it visible and configures it
        // 250 ms later.
        customGallery.setVisibility(View.INVISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                customGallery.setVisibility(View.VISIBLE);
                setupGallery();
            }
        }, 250);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                SecretDiaryApplication.isBack = true;
                if(!showInterstitialForAction(InterstitialManager.InterstitialActionName.BACK)) {
                    SecretDiaryApplication.isBack = true;
                    finish();
                }
                break;
            case R.id.btnAdd:
                isRefreshGalleryNeeded = true;
                SecretDiaryApplication.isBack = true;
                Intent intent = new Intent(this, DiaryGalleryActivityDiary.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void isBack() {
        super.isBack();
        if (MySecretDiaryHelper.getInstance().checkPhotos(this)) {
            Toast.makeText(this, R.string.photo_deleted_error, Toast.LENGTH_SHORT).show();
        }
        // An empty image list leaves nothing to show, so the screen closes; otherwise the grid
        // reloads.
        if (mySecretDiary.getImages().size() > 0)
            customGallery.refreshAll();
        else {
            SecretDiaryApplication.isBack = true;
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        SecretDiaryApplication.isBack = true;
        if(!showInterstitialForAction(InterstitialManager.InterstitialActionName.BACK)) {
            SecretDiaryApplication.isBack = true;
            finish();
        }
    }

    /**
     * The selection callbacks required by the adapter interface are left empty; this screen reacts
     * only to clicks and overflow.
     */
    @Override
    public void itemSelected(Object item) {

    }


    @Override
    public void itemDeselected(Object item) {

    }

    @Override
    public void itemMaxReached(Object item) {

    }

    @Override
    public void allSelectedFromGallery() {

    }

    @Override
    public void allSelectedFromResources() {

    }

    @Override
    public void allSelected() {

    }

    @Override
    public void itemSingleClicked(Object item) {

    }

    @Override
    public void itemClick(Object item) {
        if (item instanceof Photo) {
            isRefreshGalleryNeeded = true;
            Intent intent = new Intent(this, PhotoViewActivityDiary.class);
            // The viewer uses this id as an index into the current diary's image list.
            intent.putExtra("photo_num", ((Photo) item).getId());
            SecretDiaryApplication.isBack = true;
            startActivity(intent);
        }
    }

    @Override
    public void itemNumOverflow(Object item) {
        // Handled exactly like itemClick: the viewer opens at this photo.
        if (item instanceof Photo) {
            isRefreshGalleryNeeded = true;
            Intent intent = new Intent(this, PhotoViewActivityDiary.class);
            intent.putExtra("photo_num", ((Photo) item).getId());
            SecretDiaryApplication.isBack = true;
            startActivity(intent);
        }
    }

    @Override
    public void dataReady() {
        // Runs each time the gallery reports data. A request is made only if native ads are
        // enabled, none has been made yet, the album is not empty and it holds at least 9 photos.
        // Example: with 8 photos nothing happens, and a later call with 9 photos triggers the
        // request. With native ads disabled, the slot is cleared instead.
        if(customGallery != null && !isAdsLoaded) {
            if (getResources().getBoolean(R.bool.native_photos_diary_enabled)) {
                if (!customGallery.isGalleryAlbumEmpty() && customGallery.getNumberOfPhotos() >= 9) {
                    loadAds();
                }
            }
            else {
                onNativeNotLoaded();
            }
        }
    }

    @Override
    public void startProgressBar() {

    }

    @Override
    public void stopProgressBar() {

    }

    @Override
    public void onBannerLoaded(AdView adView) {
        ((RelativeLayout)findViewById(R.id.adView)).addView(adView);
    }

    /**
     * An ad slot is reserved only when native ads are enabled and the last native load has not
     * failed; the other setup arguments are fixed.
     */
    private void setupGallery() {
        boolean isNativeExists = false;
        if(getResources().getBoolean(R.bool.native_photos_diary_enabled)) {
            if (!isNativeFailedToLoad) {
                isNativeExists = true;
            }
        }
        customGallery.setProgressSetter(this);
        customGallery.setup(CustomPickPhotoView.TYPE.CUSTOM_IMAGES, mySecretDiary.getImages(), 0, 4,
                PickConfig.MODE_MULTIP_PICK, 0,
                true, -1, -1, 0, 7, 2, isNativeExists, true);
    }

    private void loadAds() {
        // Set before the request so that another dataReady call while the ad is loading does not
        // start a second request.
        isAdsLoaded = true;
        initNativeAds(getString(R.string.native_id), 1);
    }

    @Override
    public void onAdLoaded(AdsHelper.AdType type) {
        super.onAdLoaded(type);
        if(type == AdsHelper.AdType.NATIVE) {
            isNativeFailedToLoad = false;
            if(customGallery != null) {
                customGallery.setNativeAds(getAdsHelper().getNativeAds());
                // Hands the loaded ads to the gallery and refreshes it so the reserved slot shows
                // them.
                customGallery.refreshNativeAds(true, "");
            }
        }
    }

    @Override
    public void onAdFailedToLoad(AdsHelper.AdType type) {
        super.onAdFailedToLoad(type);
        if(type == AdsHelper.AdType.NATIVE) {
            // Clears the slot now, and the failure flag makes the next setupGallery skip reserving
            // one.
            onNativeNotLoaded();
            isNativeFailedToLoad = true;
        }
    }

    private void onNativeNotLoaded() {
        if(customGallery != null) {
            customGallery.refreshNativeAds(false, "");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // setupGallery rebuilds the grid, so ads that were already loaded are handed over again;
        // refreshNativeAds is told to show them only if the last load did not fail.
        if(isRefreshGalleryNeeded) {
            isRefreshGalleryNeeded = false;
            setupGallery();
            if(isAdsLoaded) {
                if(customGallery != null) {
                    customGallery.setNativeAds(getAdsHelper().getNativeAds());
                    customGallery.refreshNativeAds(!isNativeFailedToLoad, "");
                }
            }
        }
    }
}
