/*
 * Drives the diary share card under Robolectric. setUp stores a dated diary with two device photos
 * and makes it the current diary, which both tests start from. The first test opens the card from
 * the diary screen and checks its fields and photos. It then saves the card to the gallery folder,
 * sends it through the app's file provider, and taps Home then Save, whose result makes the diary
 * screen store the edited title and move to the main screen. The second test taps a card photo,
 * picks the chooser's first photo and hands the chooser's result back to the card.
 */
package com.renmelix.newCalendarDiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renmelix.newCalendarDiary.activity.ChoosePhotoActivityDiary;
import com.renmelix.newCalendarDiary.activity.DiaryShareActivityDiary;
import com.renmelix.newCalendarDiary.activity.DiaryViewActivityDiary;
import com.renmelix.newCalendarDiary.activity.MainActivityDiary;
import com.renmelix.newCalendarDiary.helpers.HelperManager;
import com.renmelix.newCalendarDiary.helpers.MySecretDiaryHelper;
import com.renmelix.newCalendarDiary.models.MySecretDiary;
import com.renmelix.newCalendarDiary.secretdiary.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.time.Duration;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/** The share card, its targets, Home, and the card's photo picker. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled in setUp in attach order; shows() compares the card's two image slots against these
     * entries by index.
     */
    private List<Uri> photos;

    @Before
    public void setUp() throws Exception {
        MySecretDiary diary = new MySecretDiary();
        // A fixed date lets the card's date text be asserted exactly; Calendar months count from
        // zero, which the MARCH constant takes care of.
        diary.setDate(new GregorianCalendar(2024, Calendar.MARCH, 5).getTime());
        diary.setTitle("Trip");
        diary.setText("By the sea");
        diary.setEmoticon("emoticon_3");
        photos = GalleryTest.devicePhotos(2);
        // Attach order decides which photo the card puts in imgPhoto1 and which in imgPhoto2.
        for (Uri photo : photos) diary.putImage(photo);
        // load runs before add; the first test later reads the first entry of load(app) back as
        // this diary, with its edited title.
        MySecretDiaryHelper.getInstance().load(app);
        MySecretDiaryHelper.getInstance().add(diary, app);
        // The diary screen is built without an intent, so the diary it shows is this one.
        MySecretDiaryHelper.getInstance().setCurrentDiary(diary); // opened from the calendar
        GalleryTest.fileProvider();
    }

    /** Whether the ImageView shows the photo: Robolectric's picture of a bitmap names each image drawn into it. */
    private static boolean shows(Activity screen, int id, Uri photo) {
        ImageView view = screen.findViewById(id);
        // The description records each source drawn into the bitmap followed by " at", so matching
        // the URI plus " at" identifies the photo. A drawable that is not a BitmapDrawable throws
        // ClassCastException, and an empty slot throws NullPointerException, so these fail the
        // test rather than returning false.
        return shadowOf(((BitmapDrawable) view.getDrawable()).getBitmap()).getDescription().contains(photo + " at");
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void cardIsSavedOrSentAndHomeAfterAnEditSavesTheDiary() throws Exception {
        DiaryViewActivityDiary diaryScreen = Robolectric.buildActivity(DiaryViewActivityDiary.class).setup().get();
        ((TextView) diaryScreen.findViewById(R.id.txtTitle)).setText("Trip to the sea");
        // HelperManager's click guard keeps the last click of earlier tests: let a user's time pass
        while (HelperManager.INSTANCE.isCrazyTesterClickDetected()) ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        // One more second after the guard clears, so the share tap itself is not taken as a
        // too-quick click.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        diaryScreen.findViewById(R.id.btnShare).performClick();
        // The card is started for a result; the same intent is handed back in receiveResult so the
        // result matches this request.
        Intent opened = shadowOf(diaryScreen).getNextStartedActivityForResult().intent;
        DiaryShareActivityDiary share = Robolectric.buildActivity(DiaryShareActivityDiary.class, opened).setup().get();
        // Runs the work the card posted while loading, so the text and photos below are in place.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Trip to the sea", text(share, R.id.txtTitle));
        assertEquals("By the sea", text(share, R.id.txtContent));
        // Comes from the date set in setUp, formatted by the card.
        assertEquals("March 5, 2024", text(share, R.id.txtDate));
        // Checks which drawable resource the stored emoticon name "emoticon_3" was resolved to.
        assertEquals(R.drawable.emoticon_3, shadowOf(((ImageView) share.findViewById(R.id.imgEmoticon)).getDrawable()).getCreatedFromResId());
        assertTrue(shows(share, R.id.imgPhoto1, photos.get(0)));
        assertTrue(shows(share, R.id.imgPhoto2, photos.get(1)));

        RecyclerView targets = share.findViewById(R.id.recycler);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // SaveHelper's background task runs at once
        // Targets are found by tag, so their order in the list does not matter.
        targets.findViewWithTag("Gallery").performClick();
        GalleryTest.idle();
        assertEquals("Saved in gallery!", ShadowToast.getTextOfLatestToast());
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), app.getString(R.string.app_name));
        // The card is one image, so the folder holds exactly one file; if the folder were never
        // created, list() returns null and the test fails there.
        assertEquals(1, folder.list().length);
        targets.findViewWithTag("system_share").performClick();
        Intent send = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        Uri card = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(app.getPackageName() + ".provider", card.getAuthority());
        try (InputStream in = app.getContentResolver().openInputStream(card)) { // what the receiving app reads
            // The decoded PNG is as wide as the card's laid-out layout, so what the other app
            // receives is the card drawn at its on-screen width.
            assertEquals(share.findViewById(R.id.shareCL).getWidth(), BitmapFactory.decodeStream(in).getWidth());
        }

        share.findViewById(R.id.btnHome).performClick();
        // Home after an edit asks before leaving; the dialog's Save both saves and closes the
        // card.
        Dialog asked = ShadowDialog.getLatestDialog();
        assertTrue(asked.isShowing());
        asked.findViewById(R.id.btnSave).performClick();
        assertTrue(share.isFinishing());
        // Robolectric does not deliver results between activities, so the card's result code and
        // data are passed to the diary screen by hand.
        shadowOf(diaryScreen).receiveResult(opened, shadowOf(share).getResultCode(), shadowOf(share).getResultIntent());
        // Reading back through load shows the new title reached storage, not only the screen's
        // memory.
        assertEquals("Trip to the sea", MySecretDiaryHelper.getInstance().load(app).get(0).getTitle());
        assertEquals(MainActivityDiary.class.getName(), shadowOf(diaryScreen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(diaryScreen.isFinishing());
    }

    @Test
    public void tappedCardPhotoIsReplacedByThePickedOne() {
        // Built with no intent, so the card takes its diary from the current diary set in setUp.
        DiaryShareActivityDiary share = Robolectric.buildActivity(DiaryShareActivityDiary.class).setup().get();
        share.findViewById(R.id.imgPhoto2).performClick();
        Intent opened = shadowOf(share).getNextStartedActivity();
        ChoosePhotoActivityDiary chooser = Robolectric.buildActivity(ChoosePhotoActivityDiary.class, opened).setup().get();
        // Gives the chooser 100 ms to fill its list; before that getChildAt(0) is null and the
        // click throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ((RecyclerView) chooser.findViewById(R.id.customImagePickerView)).getChildAt(0).performClick();
        assertTrue(chooser.isFinishing());
        shadowOf(share).receiveResult(opened, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        // Slot 2 now holds the first device photo in place of the second one.
        assertTrue(shows(share, R.id.imgPhoto2, photos.get(0)));
    }
}
