/*
 * Shows the diary entry held by MySecretDiaryHelper (title, text, date, emoticon and up to two
 * photos) in one of four share layouts picked by the shareScreenType string resource. It lets the
 * user either save a snapshot of the share area or send it to another app. onCreate picks the
 * layout, fills the views and builds the list of share targets. A target choice goes through
 * onSocialMediaShareClick, which may show an interstitial first. In that case one of the ad
 * callbacks later calls shareVia with the stored target. shareVia turns on shareCL's drawing
 * cache, and the SaveHelper and ShareManager callbacks turn it off again. Photo taps open
 * ChoosePhotoActivityDiary, whose result flows through onActivityResult, setPhotos and
 * displayPhotos.
 */
package com.renmelix.newCalendarDiary.activity;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.renmelix.newCalendarDiary.BaseActivityDiary;
import com.renmelix.newCalendarDiary.SecretDiaryApplication;
import com.renmelix.newCalendarDiary.adapters.DiarySocialMediaAdapter;
import com.renmelix.newCalendarDiary.helpers.ExifUtil;
import com.renmelix.newCalendarDiary.helpers.HelperManager;
import com.renmelix.newCalendarDiary.helpers.MySecretDiaryHelper;
import com.renmelix.newCalendarDiary.helpers.SaveHelper;
import com.renmelix.newCalendarDiary.helpers.ads.AdsHelper;
import com.renmelix.newCalendarDiary.helpers.ads.InterstitialManager;
import com.renmelix.newCalendarDiary.helpers.share.ShareManager;
import com.renmelix.newCalendarDiary.models.MySecretDiary;
import com.renmelix.newCalendarDiary.popup.BlurDialog;
import com.renmelix.newCalendarDiary.popup.DiaryAlertDialog;
import com.renmelix.newCalendarDiary.popup.ShareDialog;
import com.renmelix.newCalendarDiary.secretdiary.R;
import com.renmelix.newCalendarDiary.utils.BaseConst;
import com.renmelix.newCalendarDiary.utils.ImageHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Acts as its own click listener, blur-dialog listener, share-status listener and save listener,
 * so SaveHelper and ShareManager report back through the callbacks near the end of this class.
 */
public class DiaryShareActivityDiary extends BaseActivityDiary implements View.OnClickListener, BlurDialog.IBlurDialogAction, ShareManager.IShareTaskStatus, SaveHelper.ISaveHelperInterface {

    /**
     * Full month name, unpadded day and four-digit year, formatted in the device's default locale
     * by displayText.
     */
    private static final String DATE_FORMAT = "MMMM d, yyyy";
    DrawerLayout drawerLayout;
    RecyclerView recyclerView;
    ShareDialog sharePopupDialog;
    DiaryAlertDialog homeAlertPopupDialog;
    ConstraintLayout shareCL;
    ConstraintLayout rootCL;

    MySecretDiary mySecretDiary;
    ImageView imgPhoto1;
    ImageView imgPhoto2;

    /**
     * Used as the request code for the photo picker and also as the result code set when leaving
     * through the home button.
     */
    private static final int CHOOSE_PICTURE_REQ_CODE = 10;
    /**
     * Indexes into the diary's image list for the two photo slots; the defaults 0 and 1 show the
     * first two images.
     */
    int photo1Num = 0;
    int photo2Num = 1;
    /**
     * Records which slot the picker result should replace, since both slots share one request
     * code.
     */
    boolean settingFirstPhoto;

    SaveHelper saveHelper;
    /**
     * Holds the chosen target between the click and the ad callbacks that run shareVia later;
     * shareVia resets it to empty.
     */
    private String socialMediaClicked = "";

    /**
     * Set once an interstitial for save or share has been dismissed; from then on
     * onSocialMediaShareClick shares directly without another ad for this activity instance.
     */
    private boolean isInterstitialShowed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the values "1" to "4" set a layout; "2" and "3" share one layout, and only "4" has
        // a drawer, so drawerLayout stays null for the others.
        switch (getString(R.string.shareScreenType)) {
            case "1":
                setContentView(R.layout.activity_share1);
                break;
            case "2":
                setContentView(R.layout.activity_share23);
                break;
            case "3":
                setContentView(R.layout.activity_share23);
                break;
            case "4":
                setContentView(R.layout.activity_share4);
                drawerLayout = findViewById(R.id.drawerLayout);
                break;
        }

        mySecretDiary = MySecretDiaryHelper.getInstance().getCurrentDiary();
        saveHelper = new SaveHelper(this);

        shareCL = findViewById(R.id.shareCL);
        rootCL = findViewById(R.id.rootCL);
        recyclerView = findViewById(R.id.recycler);
        ImageView btnBack = findViewById(R.id.btnBack);
        ImageView btnHome = findViewById(R.id.btnHome);
        ImageView btnShare = findViewById(R.id.btnShare);
        btnBack.setOnClickListener(this);
        btnHome.setOnClickListener(this);
        btnShare.setOnClickListener(this);

        imgPhoto1 = findViewById(R.id.imgPhoto1);
        imgPhoto2 = findViewById(R.id.imgPhoto2);
        // A slot is clickable and tilted only when the diary has enough images for it; with zero
        // images both slots are hidden, and with one image only the second is hidden. 355 degrees
        // tilts slot one by the same amount as slot two's 5, in the other direction.
        if (mySecretDiary.getImages().size() > 0)
        {
            imgPhoto1.setOnClickListener(this);
            imgPhoto1.setRotation(355);
        }
        else {
            imgPhoto1.setVisibility(View.INVISIBLE);
        }
        if (mySecretDiary.getImages().size() > 1)
        {
            imgPhoto2.setOnClickListener(this);
            imgPhoto2.setRotation(5);
        }
        else {
            imgPhoto2.setVisibility(View.INVISIBLE);
        }

        homeAlertPopupDialog = new DiaryAlertDialog(this, R.layout.popup_dialog_home, 0.3f);
        homeAlertPopupDialog.setOnBlurDialogDismissedEvent(this);


        // displaySocialMedias must run after drawerLayout is assigned, because type "4" sets a
        // drawer listener there; it also creates the sharePopupDialog that the share button uses
        // for type "3".
        displayText();
        displayPhotos();
        displayEmoticon();
        displaySocialMedias();

        initAds();
    }

    /**
     * The banner depends on a boolean resource, while the interstitial is always prepared because
     * the back, save and share actions can request it.
     */
    private void initAds() {
        if(getResources().getBoolean(R.bool.banner_share_screen_enabled)) {
            initBanner();
        }
        initInterstitial(getString(R.string.interstitial_id));
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btnBack:
                // showInterstitialForAction returns false when no ad is shown, and only then does
                // the activity finish here.
                SecretDiaryApplication.isBack = true;
                if(!showInterstitialForAction(InterstitialManager.InterstitialActionName.BACK)){
                    SecretDiaryApplication.isBack = true;
                    finish();
                }
                break;
            case R.id.btnHome:
                // Unsaved changes show the confirm dialog. Otherwise, or when the dialog is
                // already showing, the activity finishes with result code 10.
                if (MySecretDiaryHelper.getInstance().isChanged() && !homeAlertPopupDialog.isShowing())
                    homeAlertPopupDialog.show();
                else{
                    setResult(CHOOSE_PICTURE_REQ_CODE);
                    SecretDiaryApplication.isBack = true;
                    finish();
                }
                break;
            case R.id.btnShare:
                // Type "1" has no branch here, so the share button does nothing in that layout.
                switch (getString(R.string.shareScreenType)) {
                    case "2":
                        // Type "2" toggles the list with a 500 ms slide. The list becomes visible
                        // at animation start so the slide-in is seen, and is hidden only at
                        // animation end so the slide-out plays first.
                        if (recyclerView.getVisibility() == View.INVISIBLE) {
                            YoYo.with(Techniques.SlideInDown)
                                    .duration(500)
                                    .withListener(new Animator.AnimatorListener() {
                                        @Override
                                        public void onAnimationStart(Animator animator) {
                                            recyclerView.setVisibility(View.VISIBLE);
                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animator) {

                                        }

                                        @Override
                                        public void onAnimationCancel(Animator animator) {

                                        }

                                        @Override
                                        public void onAnimationRepeat(Animator animator) {

                                        }
                                    })
                                    .playOn(recyclerView);
                        } else {
                            YoYo.with(Techniques.SlideOutUp)
                                    .duration(500)
                                    .withListener(new Animator.AnimatorListener() {
                                        @Override
                                        public void onAnimationStart(Animator animator) {

                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animator) {
                                            recyclerView.setVisibility(View.INVISIBLE);
                                        }

                                        @Override
                                        public void onAnimationCancel(Animator animator) {

                                        }

                                        @Override
                                        public void onAnimationRepeat(Animator animator) {

                                        }
                                    })
                                    .playOn(recyclerView);
                        }
                        break;
                    case "3":
                        // Relies on sharePopupDialog, which only displaySocialMedias creates for
                        // type "3".
                        if (!sharePopupDialog.isShowing()) {
                            sharePopupDialog.show();
                        }
                        break;
                    case "4":
                        // Opens the drawer from the end edge with animation; the drawer listener
                        // then slides rootCL along with it.
                        drawerLayout.openDrawer(GravityCompat.END, true);
                        break;
                }
                break;

            case R.id.imgPhoto1:
                // The picker receives the slot's current index as "selected", and onActivityResult
                // reads the same key back.
                settingFirstPhoto = true;
                SecretDiaryApplication.isBack = true;
                startActivityForResult(new Intent(this, ChoosePhotoActivityDiary.class).putExtra("selected", photo1Num), CHOOSE_PICTURE_REQ_CODE);
                break;
            case R.id.imgPhoto2:
                settingFirstPhoto = false;
                SecretDiaryApplication.isBack = true;
                startActivityForResult(new Intent(this, ChoosePhotoActivityDiary.class).putExtra("selected", photo2Num), CHOOSE_PICTURE_REQ_CODE);
                break;
        }
    }

    @Override
    public void onBlurDialogDismissed(BlurDialog blurDialog) {

    }

    /**
     * Fills the text views from the current diary and styles them with the shared font and fixed
     * colours; the drawer title only exists in layout "4", so it is looked up only there.
     */
    private void displayText() {
        final TextView txtTitle = findViewById(R.id.txtTitle);
        TextView txtContent = findViewById(R.id.txtContent);
        TextView txtDate = findViewById(R.id.txtDate);
        TextView txtShare = findViewById(R.id.txtShare);

        txtTitle.setText(mySecretDiary.getTitle());
        txtContent.setText(mySecretDiary.getText());

        Calendar cal = Calendar.getInstance();
        // The diary date goes through a Calendar before formatting with DATE_FORMAT in the default
        // locale.
        cal.setTime(mySecretDiary.getDate());
        SimpleDateFormat diaryDateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());
        txtDate.setText(diaryDateFormat.format(cal.getTime()));

        txtTitle.setTypeface(BaseConst.getInstance().getFont2Regular());
        txtContent.setTypeface(BaseConst.getInstance().getFont2Regular());
        txtDate.setTypeface(BaseConst.getInstance().getFont2Regular());
        txtShare.setTypeface(BaseConst.getInstance().getFont2Regular());

        txtTitle.setTextColor(getResources().getColor(R.color.calendarColorPink));
        txtContent.setTextColor(getResources().getColor(R.color.calendarColorPurple));
        txtDate.setTextColor(getResources().getColor(R.color.calendarColorPink));
        txtShare.setTextColor(getResources().getColor(R.color.share_title));

        if (getString(R.string.shareScreenType).equals("4")) {
            TextView txtShareDrawer = findViewById(R.id.txtShareDrawer);
            txtShareDrawer.setTypeface(BaseConst.getInstance().getFont2Regular());
            txtShareDrawer.setTextColor(getResources().getColor(R.color.calendarColorWhite));
        }
    }

    /**
     * For each slot, loads the full image from its content URI and scales it to 300 by 300. On API
     * 24 and above it reads EXIF orientation and rotates the bitmap, then draws it through the
     * frame and mask drawables. Any exception is printed and leaves that slot's previous image in
     * place.
     */
    public void displayPhotos() {
        Bitmap bitmap;

        if (!mySecretDiary.getImages().isEmpty()) {
            try {
                bitmap = HelperManager.INSTANCE.getScaledBitmap(MediaStore.Images.Media.getBitmap(getContentResolver(), mySecretDiary.getImages().get(photo1Num)), 300, 300, true);
                // ExifInterface's InputStream constructor needs API 24, so older devices show the
                // image unrotated. A second stream is opened because MediaStore.getBitmap already
                // consumed the first.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    InputStream is = getContentResolver().openInputStream(mySecretDiary.getImages().get(photo1Num));
                    if (is != null){
                        ExifInterface ei = new ExifInterface(is);
                        is.close();
                        bitmap = ExifUtil.rotateBitmap(ei, bitmap);
                    }
                }

                if (bitmap != null) {
                    imgPhoto1.setImageBitmap(ImageHelper.getMaskedPhoto(getResources(), bitmap, R.drawable.share_image_frame, R.drawable.share_image_mask));
                    // The scaled bitmap is recycled right after masking, so the masked result must
                    // be a separate bitmap.
                    bitmap.recycle();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Same steps for the second slot using photo2Num.
        if (!mySecretDiary.getImages().isEmpty()) {
            try {
                bitmap = HelperManager.INSTANCE.getScaledBitmap(MediaStore.Images.Media.getBitmap(getContentResolver(), mySecretDiary.getImages().get(photo2Num)), 300, 300, true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    InputStream is = getContentResolver().openInputStream(mySecretDiary.getImages().get(photo2Num));
                    if (is != null){
                        ExifInterface ei = new ExifInterface(is);
                        is.close();
                        bitmap = ExifUtil.rotateBitmap(ei, bitmap);
                    }
                }

                if (bitmap != null) {
                    imgPhoto2.setImageBitmap(ImageHelper.getMaskedPhoto(getResources(), bitmap, R.drawable.share_image_frame, R.drawable.share_image_mask));
                    bitmap.recycle();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void displayEmoticon() {
        ImageView imgEmoticon = findViewById(R.id.imgEmoticon);
        // The emoticon string is used as a drawable resource name in this package, resolved at
        // runtime.
        imgEmoticon.setImageResource(getResources().getIdentifier(mySecretDiary.getEmoticon(), "drawable", getPackageName()));
    }

    private void displaySocialMedias() {
        // "Gallery" and "system_share" are keys, the other entries are Android package names, and
        // the list order is the display order for every layout.
        ArrayList<String> mediaList = new ArrayList<>();
        mediaList.add("Gallery");
        mediaList.add("system_share");
        mediaList.add("com.facebook.katana");
        mediaList.add("com.instagram.android");
        mediaList.add("com.twitter.android");
        mediaList.add("com.whatsapp");
        mediaList.add("com.facebook.orca");
        mediaList.add("com.viber.voip");
        mediaList.add("com.skype.raider");

        switch (getString(R.string.shareScreenType)) {
            case "1":
                recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
                recyclerView.hasFixedSize();
                DiarySocialMediaAdapter adapter = new DiarySocialMediaAdapter(this, mediaList);
                recyclerView.setAdapter(adapter);
                break;
            case "2":
                recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
                recyclerView.hasFixedSize();
                DiarySocialMediaAdapter adapter2 = new DiarySocialMediaAdapter(this, mediaList);
                recyclerView.setAdapter(adapter2);
                break;
            case "3":
                // Type "3" shows the list inside a dialog instead of a RecyclerView, so
                // recyclerView gets no adapter in this case.
                sharePopupDialog = new ShareDialog(this, R.layout.popup_dialog_share, 0.4f, mediaList);
                sharePopupDialog.setOnBlurDialogDismissedEvent(this);
                break;
            case "4":
                RecyclerView recyclerView2 = findViewById(R.id.recycler2);
                recyclerView2.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
                recyclerView2.hasFixedSize();
                DiarySocialMediaAdapter adapter3 = new DiarySocialMediaAdapter(this, mediaList);
                recyclerView2.setAdapter(adapter3);

                drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
                    @Override
                    public void onDrawerSlide(View drawerView, float slideOffset) {
                        // Shifts the whole content left by the visible part of the drawer; for
                        // example, a 300 px drawer at offset 0.5 moves rootCL by -150 px.
                        float moveFactor = (drawerView.getWidth() * slideOffset);
                        rootCL.setTranslationX(-moveFactor);
                    }

                    @Override
                    public void onDrawerOpened(View drawerView) { }

                    @Override
                    public void onDrawerClosed(View drawerView) { }

                    @Override
                    public void onDrawerStateChanged(int newState) { }
                });
                break;
        }
    }

    /**
     * Chooses which interstitial action to request: "Gallery" counts as save-as-photo and every
     * other target as share-as-photo.
     */
    public void onSocialMediaShareClick(String socialMedia) {
        socialMediaClicked = socialMedia;
        SecretDiaryApplication.isBack = true;
        InterstitialManager.InterstitialActionName action = InterstitialManager.InterstitialActionName.SHARE_AS_PHOTO;
        if(socialMedia.equalsIgnoreCase("Gallery")){
            action = InterstitialManager.InterstitialActionName.SAVE_AS_PHOTO;
        }
        if(!isInterstitialShowed){
           // When an ad is shown, sharing is deferred to onAdDismissed, onAdFailedToShow or
           // onAdNotShowed, which call shareVia with socialMediaClicked.
           if(!showInterstitialForAction(action)){
               shareVia(socialMedia);
           }
        } else {
            shareVia(socialMedia);
        }
    }

    public void shareVia(String socialMedia) {
        // The drawing cache stays on until saveFinish, saveFailed or onShareTaskFinished turns it
        // off, so the bitmap remains valid while it is saved or shared.
        shareCL.setDrawingCacheEnabled(true);
        Bitmap screenShotFinal = shareCL.getDrawingCache();

        if (socialMedia.equalsIgnoreCase("Gallery")) {
            // SaveHelper reports progress through saveStart, saveFinish and saveFailed below.
            saveHelper.save(screenShotFinal);
        } else {
            try {
                // A single fixed file in the app cache is reused for every share, and each share
                // replaces it. The quality value 90 has no effect for PNG, which is lossless.
                File cachePath = new File(getCacheDir(), "share.png");
                FileOutputStream stream = new FileOutputStream(cachePath); // overwrites this image every time
                screenShotFinal.compress(Bitmap.CompressFormat.PNG, 90, stream);
                stream.close();

                // Every target other than "Gallery" takes this path; the intent names no package,
                // so the system resolves which app receives it.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", cachePath));
                } else {
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(cachePath));
                }
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.setType("image/png");

                // Disable app open after share post
                getAppOpenManager().disableShowingNextAd();

                startActivity(shareIntent);
                // ShareManager later reports the outcome through onShareTaskFinished.
                ShareManager.getInstance().onShareStarted(this);

            } catch (IOException e) {
                Log.i("TAGTEST", e.toString());
            }
        }
        // Cleared so a later ad callback cannot reuse an old target.
        socialMediaClicked = "";
    }

    /**
     * Leaves with RESULT_OK after closing the home dialog, showing the back interstitial first
     * when one is available.
     */
    public void saveAndCloseAlert() {
        setResult(Activity.RESULT_OK);
        homeAlertPopupDialog.dismiss();
        SecretDiaryApplication.isBack = true;
        if(!showInterstitialForAction(InterstitialManager.InterstitialActionName.BACK)){
            SecretDiaryApplication.isBack = true;
            finish();
        }
    }

    /**
     * Updates only the slot recorded by settingFirstPhoto, then redraws both slots.
     */
    public void setPhotos(int nPosition) {
        if (settingFirstPhoto)
            photo1Num = nPosition;
        else
            photo2Num = nPosition;
        displayPhotos();
    }

    @Override
    public void isBack() {
        // Also lets ShareManager react whenever the base class runs this hook.
        super.isBack();
        ShareManager.getInstance().onResume();
    }

    @Override
    public void onBackPressed() {
        SecretDiaryApplication.isBack = true;
        if(!showInterstitialForAction(InterstitialManager.InterstitialActionName.BACK)){
            SecretDiaryApplication.isBack = true;
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CHOOSE_PICTURE_REQ_CODE && resultCode == Activity.RESULT_OK) {
            // The index from the picker defaults to 0 if the extra is missing.
            setPhotos(data.getIntExtra("selected", 0));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // SaveHelper's own storage request (below Android 10) saves once it is granted.
        saveHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onShareTaskFinished(boolean shareProcessStatus, String shareProcessMessage) {
        if (!shareProcessStatus) {
            Toast.makeText(this, shareProcessMessage, Toast.LENGTH_SHORT).show();
        }
        shareCL.setDrawingCacheEnabled(false);
    }

    /**
     * The loading overlay may be missing from a layout, so visibility changes are skipped when it
     * is not found.
     */
    private void setLoadingLayoutVisibility(int visibility){
        RelativeLayout loadingLayout = findViewById(R.id.rlLoading);
        if(loadingLayout != null){
            loadingLayout.setVisibility(visibility);
        }
    }

    @Override
    public void saveStart() {
        setLoadingLayoutVisibility(View.VISIBLE);
    }

    @Override
    public void saveFinish(String path) {
        setLoadingLayoutVisibility(View.GONE);
        Toast.makeText(DiaryShareActivityDiary.this, "Saved in gallery!", Toast.LENGTH_SHORT).show();
        shareCL.setDrawingCacheEnabled(false);
    }

    @Override
    public void saveFailed() {
        setLoadingLayoutVisibility(View.GONE);
        Toast.makeText(DiaryShareActivityDiary.this, "Failed to save! Please try again.", Toast.LENGTH_SHORT).show();
        shareCL.setDrawingCacheEnabled(false);
    }

    @Override
    public void onAdFailedToShow(AdsHelper.AdType adType) {
        super.onAdFailedToShow(adType);
        if(adType == AdsHelper.AdType.INTERSTITIAL && isLastInterstitialActionSaveShare()) {
            shareVia(socialMediaClicked);
        }
    }

    @Override
    public void onAdDismissed(AdsHelper.AdType adType) {
        super.onAdDismissed(adType);
        // Only a dismissed ad sets isInterstitialShowed, which stops later shares in this activity
        // from requesting ads.
        if(adType == AdsHelper.AdType.INTERSTITIAL && isLastInterstitialActionSaveShare()) {
            isInterstitialShowed = true;
            shareVia(socialMediaClicked);
        }
    }

    @Override
    public void onAdNotShowed(AdsHelper.AdType adType) {
        super.onAdNotShowed(adType);
        // Same handling as a failed ad: the share runs now and the next share may still request an
        // ad.
        if(adType == AdsHelper.AdType.INTERSTITIAL && isLastInterstitialActionSaveShare()) {
            shareVia(socialMediaClicked);
        }
    }

    /**
     * Keeps ad callbacks that follow a back-action interstitial from starting a share.
     */
    private boolean isLastInterstitialActionSaveShare(){
        return (getInterstitialManager().getLastInterstitialAction() == InterstitialManager.InterstitialActionName.SHARE_AS_PHOTO)
                || (getInterstitialManager().getLastInterstitialAction() == InterstitialManager.InterstitialActionName.SAVE_AS_PHOTO);
    }
}
