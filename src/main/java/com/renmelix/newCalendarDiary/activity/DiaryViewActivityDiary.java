/*
 * Shows and edits one diary entry, taken from MySecretDiaryHelper's current diary, and sends each
 * way of leaving through the save or delete dialogs and the interstitial ads. onCreate picks one
 * of two layouts from a string resource, binds the views, and fills the title, content, date and
 * emoticon from the entry. A keyboard watcher hides the date and title rows while the content
 * field is being typed into. onClick uses the working flag to run one action at a time; the flag
 * is cleared when a dialog is dismissed, when isBack is called, or when an empty save is refused.
 * The changed flag in the helper comes from comparing the fields with the texts loaded at start,
 * and the ad callbacks finish a save that waited behind an interstitial.
 */
package com.renmelix.newCalendarDiary.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.google.android.gms.ads.AdView;
import com.renmelix.newCalendarDiary.BaseActivityDiary;
import com.renmelix.newCalendarDiary.SecretDiaryApplication;
import com.renmelix.newCalendarDiary.helpers.ExifUtil;
import com.renmelix.newCalendarDiary.helpers.HelperManager;
import com.renmelix.newCalendarDiary.helpers.MySecretDiaryHelper;
import com.renmelix.newCalendarDiary.helpers.SoftKeyboardStateWatcher;
import com.renmelix.newCalendarDiary.helpers.ads.AdsHelper;
import com.renmelix.newCalendarDiary.helpers.ads.InterstitialManager;
import com.renmelix.newCalendarDiary.models.MySecretDiary;
import com.renmelix.newCalendarDiary.popup.BlurDialog;
import com.renmelix.newCalendarDiary.popup.DiaryEmoticonDialog;
import com.renmelix.newCalendarDiary.popup.LostAlertDialog;
import com.renmelix.newCalendarDiary.popup.SaveDialog;
import com.renmelix.newCalendarDiary.secretdiary.R;
import com.renmelix.newCalendarDiary.utils.BaseConst;
import com.renmelix.newCalendarDiary.utils.ImageHelper;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DiaryViewActivityDiary extends BaseActivityDiary implements View.OnClickListener, BlurDialog.IBlurDialogAction {

    /**
     * Picks the entry's emoticon; when it is dismissed, onBlurDialogDismissed redraws the icon if
     * the helper reports the entry as changed.
     */
    public DiaryEmoticonDialog emoticonPopupDialog;
    /**
     * Shown by the delete button; its dismissal leaves the screen only if deleteDiary has set
     * deleted first.
     */
    LostAlertDialog lostAlertPopupDialog;
    /**
     * Any dismissal of this dialog, whatever the user chose in it, makes onBlurDialogDismissed
     * leave the screen.
     */
    SaveDialog saveAlertPopupDialog;

    EditText txtTitle;
    EditText txtContent;
    TextView txtDate;
    ImageView btnEmoticon;
    ImageView btnPhotos;

    ConstraintLayout dateCL;
    ConstraintLayout titleCL;
    ConstraintLayout contentCL;

    Guideline guideTextTop;
    /**
     * Resting position of the guideline for the chosen layout (0.20 or 0.15); the keyboard
     * listener restores it on close.
     */
    float guidePercent;

    /**
     * Snapshot of the loaded texts. checkIfDiaryIsChanged compares against it ignoring case, so
     * changing only the letter case does not count as a change.
     */
    String oldTitle;
    String oldText;

    MySecretDiary mySecretDiary;

    /**
     * Day without padding, full month name and four-digit year, localized to the device's default
     * locale.
     */
    static final String DATE_FORMAT = "d MMMM yyyy";
    /**
     * Kept as a field so the keyboard listener can change guidePercent on the same object and
     * apply it again.
     */
    ConstraintLayout.LayoutParams params;
    /**
     * Set only by deleteDiary; it turns the next dialog dismissal into leaving the screen.
     */
    boolean deleted = false;

    boolean working = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the values "1" and "2" select a layout, and each has its own resting guideline
        // percentage.
        switch (getString(R.string.singleDiaryScreenType)) {
            case "1":
                guidePercent = 0.20f;
                setContentView(R.layout.activity_diary_view1);
                break;
            case "2":
                guidePercent = 0.15f;
                setContentView(R.layout.activity_diary_view2);
                break;
        }

        dateCL = findViewById(R.id.dateCL);
        titleCL = findViewById(R.id.titleCL);
        contentCL =findViewById(R.id.contentCL);


        guideTextTop =  findViewById(R.id.guideTextTop);
        params = (ConstraintLayout.LayoutParams) guideTextTop.getLayoutParams();

        ImageView btnBack = findViewById(R.id.btnBack);
        ImageView btnDelete = findViewById(R.id.btnDelete);
        ImageView btnSave = findViewById(R.id.btnSave);
        ImageView btnShare = findViewById(R.id.btnShare);
        btnEmoticon = findViewById(R.id.btnEmoticon);
        btnPhotos = findViewById(R.id.btnPhotos);

        txtTitle = findViewById(R.id.txtTitle);
        txtContent = findViewById(R.id.txtContent);
        txtDate = findViewById(R.id.txtDate);

        txtTitle.setTypeface(BaseConst.getInstance().getFont1Light());
        txtContent.setTypeface(BaseConst.getInstance().getFont2Regular());
        txtDate.setTypeface(BaseConst.getInstance().getFont1Light());

        txtTitle.setTextColor(getResources().getColor(R.color.calendarColorPink));
        txtContent.setTextColor(getResources().getColor(R.color.calendarColorPurple));
        txtDate.setTextColor(getResources().getColor(R.color.calendarColorWhite));



        btnBack.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        btnShare.setOnClickListener(this);
        btnEmoticon.setOnClickListener(this);
        btnPhotos.setOnClickListener(this);

        //popups
        lostAlertPopupDialog = new LostAlertDialog(DiaryViewActivityDiary.this, R.layout.popup_dialog_lost, 0.3f);
        saveAlertPopupDialog = new SaveDialog(DiaryViewActivityDiary.this, R.layout.popup_dialog_save, 0.3f);

        emoticonPopupDialog =new DiaryEmoticonDialog(DiaryViewActivityDiary.this, R.layout.popup_dialog_emoticon, 0.3f);

        // All three dialogs report their dismissal to onBlurDialogDismissed, which also clears
        // working.
        lostAlertPopupDialog.setOnBlurDialogDismissedEvent(this);
        saveAlertPopupDialog.setOnBlurDialogDismissedEvent(this);
        emoticonPopupDialog.setOnBlurDialogDismissedEvent(this);

        // This is the entry placed by the calendar screen's openDiary: either a stored entry or a
        // new one that only has a date.
        mySecretDiary = MySecretDiaryHelper.getInstance().getCurrentDiary();

        // displayTexts must run before any checkIfDiaryIsChanged call, because it sets oldTitle
        // and oldText.
        displayTexts();
        displayDate();
        displayEmoticon();

        SoftKeyboardStateWatcher softKeyboardStateWatcher = new SoftKeyboardStateWatcher(contentCL);

        softKeyboardStateWatcher.addSoftKeyboardStateListener(new SoftKeyboardStateWatcher.SoftKeyboardStateListener() {
            @Override
            public void onSoftKeyboardOpened(int keyboardHeightInPx) {
                // The header collapses only when the content field has focus, so typing in the
                // title keeps the date and title visible.
                if (txtContent.hasFocus()) {
                    dateCL.setVisibility(View.GONE);
                    titleCL.setVisibility(View.GONE);
                    // Moving the guideline up to 0.13 gives the content area the space freed by
                    // the hidden rows.
                    params.guidePercent = 0.13f;
                    guideTextTop.setLayoutParams(params);
                }
            }
            @Override
            public void onSoftKeyboardClosed() {
                // Closing restores the header whatever has focus, so it also undoes a collapse
                // that happened while the content had focus.
                dateCL.setVisibility(View.VISIBLE);
                titleCL.setVisibility(View.VISIBLE);
                params.guidePercent = guidePercent;
                guideTextTop.setLayoutParams(params);
            }
        });

        initAds();

    }

    /**
     * The banner depends on a boolean resource, but the interstitial is always prepared because
     * back and save may ask for it.
     */
    private void initAds() {
        if (getResources().getBoolean(R.bool.banner_diary_view_enabled)) {
            initBanner();
        }
        initInterstitial(getString(R.string.interstitial_id));
    }

    @Override
    public void onClick(View view) {

        // The empty branch drops the click while another action is running or while the helper
        // reports rapid repeated clicks.
        if (working || HelperManager.INSTANCE.isCrazyTesterClickDetected()) {

        } else {
            // Stays true until a dialog dismissal, isBack, or the empty-save branch resets it.
            // Paths that finish the activity leave it set.
            working = true;

            switch (view.getId()) {
                case R.id.btnBack:

                    // The changed flag is recomputed from the current fields before deciding
                    // whether to ask about saving.
                    checkIfDiaryIsChanged();

                    SecretDiaryApplication.isBack =true;

                    // A changed entry shows the save dialog, and its dismissal leaves the screen
                    // later. Otherwise the activity finishes at once when
                    // showInterstitialForAction returns false; when it returns true, this method
                    // does nothing more.
                    if (MySecretDiaryHelper.getInstance().isChanged() && !saveAlertPopupDialog.isShowing()) {
                        saveAlertPopupDialog.show();
                    }else {
                        if (!showInterstitialForAction(InterstitialManager.InterstitialActionName.BACK)) {
                            SecretDiaryApplication.isBack =true;
                            finish();
                        }
                    }

                    break;

                case R.id.btnDelete:
                    if (!lostAlertPopupDialog.isShowing()) {
                        lostAlertPopupDialog.show();
                    }
                    break;

                case R.id.btnEmoticon:
                    if (!emoticonPopupDialog.isShowing()) {
                        emoticonPopupDialog.show();
                    }
                    break;
                case R.id.btnPhotos:
                    SecretDiaryApplication.isBack = true;
                    // An entry with attachments opens the photos screen; an entry without any goes
                    // straight to the gallery picker.
                    if (!mySecretDiary.getImages().isEmpty()) {
                        startActivity(new Intent(DiaryViewActivityDiary.this, PhotosActivityDiary.class));
                    } else {
                        startActivity(new Intent(DiaryViewActivityDiary.this, DiaryGalleryActivityDiary.class));
                    }
                    break;

                case R.id.btnSave:

                    // A save is refused only when both fields are blank after trimming. working is
                    // reset here because no dialog or screen will clear it.
                    if (isTitleAndContentTextEmpty()) {
                        Toast.makeText(this, getString(R.string.enter_title_or_text), Toast.LENGTH_SHORT).show();
                        working = false;
                    } else {
                        // When an ad is shown for SAVE_DIARY, the save waits and onAdDismissed,
                        // onAdFailedToShow or onAdNotShowed finish it through onBtnSaveClick.
                        if (!showInterstitialForAction(InterstitialManager.InterstitialActionName.SAVE_DIARY)) {
                            onBtnSaveClick();
                        }
                    }
                    break;

                case R.id.btnShare:
                    // The edited texts are copied into the entry before the share screen reads the
                    // current diary. The changed flag is then recomputed by checkIfDiaryIsChanged.
                    mySecretDiary.setText(txtContent.getText().toString());
                    mySecretDiary.setTitle(txtTitle.getText().toString());

                    boolean changed = MySecretDiaryHelper.getInstance().isChanged();
                    MySecretDiaryHelper.getInstance().setCurrentDiary(mySecretDiary);
                    MySecretDiaryHelper.getInstance().setChanged(changed);
                    checkIfDiaryIsChanged();
                    SecretDiaryApplication.isBack = true;
                    // Request code 100 is matched in onActivityResult, where the share screen's
                    // result decides between saving and returning home.
                    startActivityForResult(new Intent(DiaryViewActivityDiary.this, DiaryShareActivityDiary.class), 100);

                    break;
            }
        }
    }

    private boolean isTitleAndContentTextEmpty() {
        return txtTitle.getText().toString().trim().isEmpty() && txtContent.getText().toString().trim().isEmpty();
    }

    /**
     * Shared end of the save path, reached directly from the button or from the three interstitial
     * callbacks.
     */
    private void onBtnSaveClick() {
        saveDiary();
        SecretDiaryApplication.isBack =true;
        finish();
    }




    private void displayDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(mySecretDiary.getDate());

        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());
        String dateString = dateFormat.format(calendar.getTime());
        txtDate.setText(dateString);
    }


    private void displayEmoticon() {
        // getIdentifier returns 0 when no drawable has the stored emoticon name.
        int currentEmoticon = getResources().getIdentifier(mySecretDiary.getEmoticon(), "drawable", getPackageName());
        btnEmoticon.setImageResource(currentEmoticon);
    }

    private void displayTexts() {

        oldText = mySecretDiary.getText();
        oldTitle = mySecretDiary.getTitle();

        txtTitle.setText(oldTitle);

        txtContent.setText(oldText);
        // Puts the cursor after the last character of the title.
        txtTitle.setSelection(txtTitle.length());

    }

    /**
     * Shows the first attached image as a masked 200x200 thumbnail on the photos button, or the
     * plain attachment icon when there are none.
     */
    private void displayPhotos() {

        if (mySecretDiary.getImages().size() > 0) {
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), mySecretDiary.getImages().get(0));
                Bitmap scaledBitmap = HelperManager.INSTANCE.getScaledBitmap(bitmap, 200, 200, true);

                // ExifInterface's InputStream constructor needs API 24, so older devices get the
                // thumbnail without the EXIF rotation.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                    InputStream in = getContentResolver().openInputStream(mySecretDiary.getImages().get(0));
                    if (in != null) {
                        ExifInterface exif = new ExifInterface(in);
                        in.close();
                        scaledBitmap = ExifUtil.rotateBitmap(exif, scaledBitmap);
                    }
                }

                if (scaledBitmap != null) {
                    btnPhotos.setImageBitmap(ImageHelper.getMaskedPhoto(getResources(), scaledBitmap, R.drawable.attachment, R.drawable.attachment_mask));
                    scaledBitmap.recycle();
                }

            } catch (Exception e) {
                Log.i("TAGTEST", e.toString());
            }
        } else {
            btnPhotos.setImageResource(R.drawable.attachment);
        }
    }

    /**
     * Copies the current fields into the entry and passes it to the helper's add, which is also
     * used by the share-result path.
     */
    public void saveDiary() {
        mySecretDiary.setTitle(txtTitle.getText().toString());
        mySecretDiary.setText(txtContent.getText().toString());
        MySecretDiaryHelper.getInstance().add(mySecretDiary, this);
    }

    /**
     * Sets deleted after removal, so the dismissal of the delete dialog that follows leaves the
     * screen.
     */
    public void deleteDiary() {
        MySecretDiaryHelper.getInstance().delete(mySecretDiary, this);
        deleted = true;
    }

    private void checkIfDiaryIsChanged() {
       // True if either the title or the content differs from the loaded value, ignoring case.
       boolean changed = !(oldTitle.equalsIgnoreCase(txtTitle.getText().toString()))||
               !(oldText.equalsIgnoreCase(txtContent.getText().toString()));
       MySecretDiaryHelper.getInstance().setChanged(changed);
    }


    /**
     * Clears working and redraws the thumbnail, so attachments changed on the photos or gallery
     * screen show up.
     */
    @Override
    public void isBack() {
        super.isBack();
        working = false;
        displayPhotos();
    }

    @Override
    public void onBackPressed() {

        checkIfDiaryIsChanged();
        SecretDiaryApplication.isBack =true;

        if (MySecretDiaryHelper.getInstance().isChanged() && !saveAlertPopupDialog.isShowing()) {
            saveAlertPopupDialog.show();
        }else {
            if (!showInterstitialForAction(InterstitialManager.InterstitialActionName.BACK)) {
                SecretDiaryApplication.isBack =true;
                finish();
            }
        }
    }

    @Override
    public void onBlurDialogDismissed(BlurDialog dialog) {

        // The save dialog always leads out, and the delete dialog leads out only after
        // deleteDiary. For the emoticon dialog the icon is redrawn only when the helper reports a
        // change.
        if (dialog instanceof SaveDialog || deleted) {
            SecretDiaryApplication.isBack =true;
            if (!showInterstitialForAction(InterstitialManager.InterstitialActionName.BACK)) {
                SecretDiaryApplication.isBack =true;
                finish();
            }
        }
        else {
            if (MySecretDiaryHelper.getInstance().isChanged()) {
                displayEmoticon();
            }

        }

        // Cleared on every dismissal so that the next click is accepted.
        working  = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // RESULT_OK from the share screen saves and then returns home; code 10 returns home
        // without saving; any other result stays on this screen.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                saveDiary();
                returnToMain();
            } else if (resultCode == 10) {
               returnToMain();
            }
        }

    }


    private void returnToMain() {
        SecretDiaryApplication.isBack =true;
        Intent intent = new Intent(this, MainActivityDiary.class);
        // FLAG_ACTIVITY_CLEAR_TOP reuses an existing calendar screen in the task and removes the
        // activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBannerLoaded(AdView adView) {
        RelativeLayout layout = findViewById(R.id.adView);
        layout.addView(adView);
    }

    @Override
    public void onAdDismissed(AdsHelper.AdType adType) {
        // With the next two callbacks, this finishes a deferred save whether the interstitial was
        // dismissed, failed to show, or was not shown at all.
        super.onAdDismissed(adType);

        if (adType == AdsHelper.AdType.INTERSTITIAL) {
            if (getInterstitialManager().getLastInterstitialAction() == InterstitialManager.InterstitialActionName.SAVE_DIARY) {
                onBtnSaveClick();
            }
        }
    }

    @Override
    public void onAdFailedToShow(AdsHelper.AdType adType) {
        super.onAdFailedToShow(adType);

        if (adType == AdsHelper.AdType.INTERSTITIAL) {
            if (getInterstitialManager().getLastInterstitialAction() == InterstitialManager.InterstitialActionName.SAVE_DIARY) {
                onBtnSaveClick();
            }
        }
    }

    @Override
    public void onAdNotShowed(AdsHelper.AdType adType) {
        super.onAdNotShowed(adType);

        if (adType == AdsHelper.AdType.INTERSTITIAL) {
            if (getInterstitialManager().getLastInterstitialAction() == InterstitialManager.InterstitialActionName.SAVE_DIARY) {
                onBtnSaveClick();
            }
        }
    }
}
