/*
 * Shows the current diary's images in a single-pick grid and returns the id of the tapped photo to
 * the caller. The index to preselect comes from the "selected" intent extra. The gallery view
 * reports back through two interfaces: itemClick ends the screen with RESULT_OK, and dataReady
 * decides whether to request native ads. Back returns RESULT_CANCELED unless an interstitial is
 * shown for the back action. Native ads are requested at most once, and their result is passed to
 * the gallery view in onAdLoaded or onAdFailedToLoad.
 */
package com.renmelix.newCalendarDiary.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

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

public class ChoosePhotoActivityDiary extends BaseAppCompatActivityDiary implements ThumbPhotoAdapter.IItemsListener, CustomPickPhotoView.IProgressSetter {
    /**
     * Index into the current diary's image list, read from the "selected" extra and defaulting to
     * 0. setupGallery uses it to preselect that image.
     */
    int selectedImage;
    CustomPickPhotoView customGallery;
    MySecretDiary mySecretDiary;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_photo);
        mySecretDiary = MySecretDiaryHelper.getInstance().getCurrentDiary();
        ImageView btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        selectedImage = getIntent().getIntExtra("selected", 0);
        customGallery = findViewById(R.id.customImagePickerView);
        // Delays gallery setup by 50 ms on a Handler for the current thread, so it runs after
        // onCreate has returned.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setupGallery();
            }
        }, 50);
        initAds();
    }


    private void initAds(){
        if (getResources().getBoolean(R.bool.banner_choose_photo_enabled)){
            initBanner();
        }
        initInterstitial(getString(R.string.interstitial_id));
    }

    @Override
    public void onBackPressed() {
        SecretDiaryApplication.isBack = true;
        // isBack is set before the interstitial check. When an interstitial is shown for BACK,
        // this method neither sets a result nor finishes the activity.
        if (!showInterstitialForAction(InterstitialManager.InterstitialActionName.BACK)){
            SecretDiaryApplication.isBack = true;
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void itemSelected(Object selectableObject) {

    }

    @Override
    public void itemDeselected(Object selectableObject) {

    }

    @Override
    public void itemSingleClicked(Object selectableObject) {

    }

    @Override
    public void itemClick(Object selectableObject) {
        // Only Photo items end the screen. The caller receives the photo's id under the same
        // "selected" key that was used to pass the index in.
        if (selectableObject instanceof Photo){
            SecretDiaryApplication.isBack = true;
            Intent intent = new Intent();
            intent.putExtra("selected", ((Photo) selectableObject).getId());
            setResult(RESULT_OK, intent);
            finish();
        }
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
        // isAdsLoaded makes this request at most once. Ads are requested only when the native flag
        // is on and the album is not empty and holds at least 9 photos. With the flag off, the
        // gallery is told that no native ads will arrive.
        if (customGallery != null && !isAdsLoaded) {
            if (getResources().getBoolean(R.bool.native_choose_photo_share_screen_enabled)) {
                if (!customGallery.isGalleryAlbumEmpty() && customGallery.getNumberOfPhotos() >= 9) {
                    loadAds();
                }
            } else onNativeNotLoaded();
        }
    }

    @Override
    public void onBannerLoaded(AdView adView) {
        RelativeLayout adContainer = findViewById(R.id.adView);
        adContainer.addView(adView);
    }
    private void setupGallery() {
        boolean shouldScrollWithAnimation = getResources().getBoolean(R.bool.native_photos_diary_enabled);
        customGallery.setProgressSetter(this);
        // Configures the view in single-pick mode over the diary's own images.
        // shouldScrollWithAnimation comes from the photos-diary native flag.
        customGallery.setup(CustomPickPhotoView.TYPE.CUSTOM_IMAGES, mySecretDiary.getImages(), 0, 4, PickConfig.MODE_SINGLE_PICK, 0
                , true, -1, -1, 0, 7, 2, shouldScrollWithAnimation, true);
        // Reads the diary again from the helper rather than the field.
        customGallery.select(MySecretDiaryHelper.getInstance().getCurrentDiary().getImages().get(selectedImage));
    }

    private boolean isAdsLoaded = false;
    private void loadAds() {
        // Set before the request, so a second dataReady call does not start another load.
        isAdsLoaded = true;
        initNativeAds(getString(R.string.native_id), 1);
    }
    @Override
    public void onAdLoaded(AdsHelper.AdType adType) {
        super.onAdLoaded(adType);
        // Only native ads are passed to the gallery here. Other ad types are left to the base
        // class.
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

    /**
     * Tells the gallery to lay out without native ads. The flag is false and the string is empty.
     */
    private void onNativeNotLoaded() {
        if (customGallery != null) {
            customGallery.refreshNativeAds(false, "");
        }
    }
}
