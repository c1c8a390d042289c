/*
 * Drives the diary view screen the way a user reaches it. openDay builds the calendar with isBack
 * set, taps a day cell and builds the activity from the intent the tap started. Buttons are
 * pressed through tap, which moves the clock past HelperManager's tap guard and then runs the main
 * looper. Saved diaries are checked in the "MyDiaries" preference string. Before each test the
 * static lock flags are cleared and the helper reloads from storage.
 */
package com.renmelix.newCalendarDiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renmelix.newCalendarDiary.activity.DiaryViewActivityDiary;
import com.renmelix.newCalendarDiary.activity.MainActivityDiary;
import com.renmelix.newCalendarDiary.helpers.HelperManager;
import com.renmelix.newCalendarDiary.helpers.MySecretDiaryHelper;
import com.renmelix.newCalendarDiary.helpers.ResourcesHelper;
import com.renmelix.newCalendarDiary.models.MySecretDiary;
import com.renmelix.newCalendarDiary.popup.DiaryEmoticonDialog;
import com.renmelix.newCalendarDiary.popup.LostAlertDialog;
import com.renmelix.newCalendarDiary.popup.SaveDialog;
import com.renmelix.newCalendarDiary.secretdiary.R;
import com.renmelix.newCalendarDiary.utils.PreferencesManager;

import org.joda.time.LocalDate;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Locale;

/** Writing, saving, deleting a diary; its emoticon. */
@RunWith(RobolectricTestRunner.class)
public class DiaryTest {
    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        SecretDiaryApplication.isBack = false;
        SecretDiaryApplication.shouldLock = false;
        MySecretDiaryHelper.getInstance().load(app);
    }

    /** A tap after a pause: HelperManager drops taps within 500 ms of the last it took (maybe in an earlier test). */
    static void tap(View view) {
        // The jump doubles each round (1 s, 2 s, 4 s) while the guard still reports a recent tap.
        // The extra second after the loop puts this click outside the 500 ms window.
        for (long wait = 1; HelperManager.INSTANCE.isCrazyTesterClickDetected(); wait *= 2)
            ShadowSystemClock.advanceBy(Duration.ofSeconds(wait));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        view.performClick();
        // Runs work posted by the click, such as showing a dialog, before the test looks at the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the calendar as the unlock does and taps the day of this month. */
    DiaryViewActivityDiary openDay(int day) {
        SecretDiaryApplication.isBack = true;
        MainActivityDiary main = Robolectric.buildActivity(MainActivityDiary.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The tap only records a started intent. Robolectric does not launch it by itself, so the
        // diary activity is built here from that intent.
        CalendarTest.dayCell(main.findViewById(R.id.calendarView), day).performClick();
        DiaryViewActivityDiary diary = Robolectric.buildActivity(DiaryViewActivityDiary.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return diary;
    }

    static void type(DiaryViewActivityDiary diary, String title, String text) {
        ((TextView) diary.findViewById(R.id.txtTitle)).setText(title);
        ((TextView) diary.findViewById(R.id.txtContent)).setText(text);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    String stored() {
        // The whole diary list is one string under "MyDiaries"; the call returns "" when the key
        // is absent.
        return PreferencesManager.getInstance(app).getStringValue("MyDiaries", "");
    }

    @Test
    public void savedDiaryComesBackAfterRestart() {
        DiaryViewActivityDiary diary = openDay(12);
        // The date line shows the day, the full month name and the year in the default locale.
        assertEquals(new SimpleDateFormat("d MMMM yyyy", Locale.getDefault()).format(LocalDate.now().withDayOfMonth(12).toDate()),
                text(diary.getWindow().getDecorView(), R.id.txtDate));
        // Saving with an empty title and text shows the toast and keeps the screen open.
        tap(diary.findViewById(R.id.btnSave));
        assertEquals(app.getString(R.string.enter_title_or_text), ShadowToast.getTextOfLatestToast());
        assertFalse(diary.isFinishing());

        type(diary, "Trip", "By the sea");
        tap(diary.findViewById(R.id.btnSave));
        assertTrue(diary.isFinishing());
        assertTrue(stored().contains("By the sea"));

        MySecretDiaryHelper.getInstance().getMyDiaries().clear(); // a new process starts with nothing in memory
        View again = openDay(12).getWindow().getDecorView();
        // The title and text come back from storage into the reopened screen.
        assertEquals("Trip", text(again, R.id.txtTitle));
        assertEquals("By the sea", text(again, R.id.txtContent));
    }

    @Test
    public void backAfterAnEditAsksToSaveOrDiscard() {
        DiaryViewActivityDiary diary = openDay(12);
        type(diary, "Draft", "");
        // A typed change makes back ask through SaveDialog, and Discard closes the screen without
        // storing.
        diary.onBackPressed();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof SaveDialog && ask.isShowing());
        tap(ask.findViewById(R.id.btnDiscard));
        assertTrue(diary.isFinishing());
        assertFalse(stored().contains("Draft"));

        diary = openDay(12);
        type(diary, "Kept", "");
        // The on-screen back button takes the same path as system back, and Save there stores the
        // diary.
        tap(diary.findViewById(R.id.btnBack));
        ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof SaveDialog && ask.isShowing());
        tap(ask.findViewById(R.id.btnSave));
        assertTrue(diary.isFinishing());
        assertTrue(stored().contains("Kept"));

        // With nothing typed, back closes at once and no new dialog shows, so the latest dialog is
        // still the earlier SaveDialog.
        diary = openDay(12);
        diary.onBackPressed();
        assertTrue(diary.isFinishing());
        assertSame(ask, ShadowDialog.getLatestDialog());
    }

    @Test
    public void deleteAsksThenRemovesTheDiary() {
        MySecretDiary diary = new MySecretDiary();
        diary.setDate(LocalDate.now().withDayOfMonth(12).toDate());
        diary.setTitle("Old");
        MySecretDiaryHelper.getInstance().add(diary, app);

        DiaryViewActivityDiary screen = openDay(12);
        tap(screen.findViewById(R.id.btnDelete));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof LostAlertDialog && ask.isShowing());
        // Until the user confirms, the diary stays stored.
        assertTrue(stored().contains("Old"));
        tap(ask.findViewById(R.id.btnYes));
        assertTrue(screen.isFinishing());
        // Once the only diary is removed, the stored list string is "[]".
        assertEquals("[]", stored());
    }

    @Test
    public void emoticonDialogShowsEveryEmoticonFourARowAndSetsThePickedOne() {
        DiaryViewActivityDiary diary = openDay(12);
        tap(diary.findViewById(R.id.btnEmoticon));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DiaryEmoticonDialog && dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = dialog.findViewById(R.id.recycler);
        int count = ResourcesHelper.countDrawableWithDigits("emoticon_");
        int[] cells = {R.id.photo1, R.id.photo2, R.id.photo3, R.id.photo4};
        // (count + 3) / 4 is count divided by four, rounded up: 10 emoticons need 3 rows, and the
        // last row holds two.
        assertEquals((count + 3) / 4, rows.getChildCount());
        ImageView last = null;
        // Cell i sits in row i / 4 at slot i % 4. The first count cells show emoticon_1 onward in
        // order, and the rest of the last row stays empty.
        for (int i = 0; i < rows.getChildCount() * 4; i++) {
            ImageView cell = rows.getChildAt(i / 4).findViewById(cells[i % 4]);
            if (i < count) {
                assertEquals(res("emoticon_" + (i + 1)), shadowOf(cell.getDrawable()).getCreatedFromResId());
                last = cell;
            } else {
                assertNull(cell.getDrawable());
            }
        }

        // Tapping the last emoticon closes the dialog and puts it on the button. After saving, its
        // name appears in the stored string.
        tap(last);
        assertFalse(dialog.isShowing());
        ImageView shown = diary.findViewById(R.id.btnEmoticon);
        assertEquals(res("emoticon_" + count), shadowOf(shown.getDrawable()).getCreatedFromResId());
        type(diary, "Mood", "");
        tap(diary.findViewById(R.id.btnSave));
        assertTrue(stored().contains("emoticon_" + count));
    }

    /**
     * Returns 0 when no drawable has that name.
     */
    int res(String name) {
        return app.getResources().getIdentifier(name, "drawable", app.getPackageName());
    }
}
