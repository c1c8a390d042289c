/*
 * Tests of the search screen, reached as a user does through the calendar's search button. Each
 * test stores diaries with MySecretDiaryHelper.add at days counted from the first of the current
 * month. It reads the titles from the list's laid-out rows, top to bottom. By default the range is
 * the current month, newest first. The title filter ignores case; Reset drops the range, and date
 * picks that would cross the range are refused with a toast.
 */
package com.renmelix.newCalendarDiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renmelix.newCalendarDiary.activity.DiarySearchActivityDiary;
import com.renmelix.newCalendarDiary.activity.DiaryViewActivityDiary;
import com.renmelix.newCalendarDiary.activity.MainActivityDiary;
import com.renmelix.newCalendarDiary.helpers.MySecretDiaryHelper;
import com.renmelix.newCalendarDiary.models.MySecretDiary;
import com.renmelix.newCalendarDiary.secretdiary.R;
import com.renmelix.newCalendarDiary.utils.PreferencesManager;

import org.joda.time.LocalDate;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Search by title and by a date range picked in the calendar dialog. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    Application app = RuntimeEnvironment.getApplication();
    /**
     * The first day of the current month; every stored date and expected range is counted from it.
     */
    LocalDate month = LocalDate.now().withDayOfMonth(1);
    /**
     * Kept so tests can pause, resume or recreate the search activity after openSearch.
     */
    ActivityController<DiarySearchActivityDiary> searchScreen;

    @Before
    public void reset() {
        // Cleared so opening the calendar does not start a lock screen left over from another
        // test.
        SecretDiaryApplication.isBack = false;
        SecretDiaryApplication.shouldLock = false;
        // Re-reads the helper's diaries from storage at the start of each test, since the
        // singleton outlives a single test.
        MySecretDiaryHelper.getInstance().load(app);
    }

    void store(LocalDate day, String title, String emoticon) {
        MySecretDiary diary = new MySecretDiary();
        diary.setDate(day.toDate());
        diary.setTitle(title);
        diary.setEmoticon(emoticon);
        // add(diary, app) also writes the stored list, read as the "MyDiaries" preference in the
        // discarded-edit test.
        MySecretDiaryHelper.getInstance().add(diary, app);
    }

    /** Opens search from the calendar, as the user does. */
    DiarySearchActivityDiary openSearch() {
        SecretDiaryApplication.isBack = true;
        MainActivityDiary main = Robolectric.buildActivity(MainActivityDiary.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.btnSearchTitle).performClick();
        searchScreen = Robolectric.buildActivity(DiarySearchActivityDiary.class,
                shadowOf(app).getNextStartedActivity()).setup();
        // A one-second idle lets the search screen run its first search and bind the list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return searchScreen.get();
    }

    static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<String> titles(DiarySearchActivityDiary search) {
        RecyclerView list = search.findViewById(R.id.recycler);
        List<String> titles = new ArrayList<>();
        // Only laid-out child rows are read, in screen order.
        for (int i = 0; i < list.getChildCount(); i++)
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.txtTitle)).getText().toString());
        return titles;
    }

    static String text(DiarySearchActivityDiary search, int id) {
        return ((TextView) search.findViewById(id)).getText().toString();
    }

    @Test
    public void findsByTitleInAnyCaseWithinThisMonthNewestFirst() {
        store(month.plusDays(4), "Beach day", "emoticon_1");
        store(month.plusDays(19), "beach walk", "emoticon_3");
        store(month.plusDays(11), "Work", "emoticon_1");
        store(month.minusDays(10), "Beach old", "emoticon_1");

        DiarySearchActivityDiary search = openSearch();
        // The default range runs from the first to the last day of the month, shown as ISO dates
        // such as 2024-03-01.
        assertEquals(month.toString(), text(search, R.id.startDate));
        assertEquals(month.dayOfMonth().withMaximumValue().toString(), text(search, R.id.endDate));
        // month.minusDays(10) falls in the previous month and is left out; the rest are newest
        // first: day 20, then 12, then 5.
        assertEquals(Arrays.asList("beach walk", "Work", "Beach day"), titles(search));

        ((TextView) search.findViewById(R.id.txtTitle)).setText("BEACH");
        tap(search.findViewById(R.id.btnSearchTitle));
        // "BEACH" matches "Beach day" and "beach walk" in any case; "Work" drops out, and "Beach
        // old" stays outside the range.
        assertEquals(Arrays.asList("beach walk", "Beach day"), titles(search));
        RecyclerView list = search.findViewById(R.id.recycler);
        // The top row is "beach walk"; its stored emoticon name "emoticon_3" is resolved to a
        // drawable id for the comparison.
        ImageView emoticon = list.getChildAt(0).findViewById(R.id.imgEmoticon);
        assertEquals(app.getResources().getIdentifier("emoticon_3", "drawable", app.getPackageName()),
                shadowOf(emoticon.getDrawable()).getCreatedFromResId());

        tap(search.findViewById(R.id.btnReset));
        // Reset lists every stored diary, including the one from last month, in the order this
        // test added them.
        assertEquals(Arrays.asList("Beach day", "beach walk", "Work", "Beach old"), titles(search));

        // Row 2 after reset is "Work"; tapping it makes that diary current and opens the diary
        // view.
        tap(list.getChildAt(2));
        assertEquals(DiaryViewActivityDiary.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Work", MySecretDiaryHelper.getInstance().getCurrentDiary().getTitle());
    }

    @Test
    public void discardedEditOfADiaryOpenedFromSearchIsNotListedOrStored() {
        store(month.plusDays(4), "Work", "emoticon_1");
        DiarySearchActivityDiary search = openSearch();
        RecyclerView list = search.findViewById(R.id.recycler);
        tap(list.getChildAt(0));
        // Search is paused while the diary view is in front, as on a device.
        searchScreen.pause();
        DiaryViewActivityDiary diary = Robolectric.buildActivity(DiaryViewActivityDiary.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        DiaryTest.tap(diary.findViewById(R.id.btnEmoticon));
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView emoticons = ShadowDialog.getLatestDialog().findViewById(R.id.recycler);
        // Picks a different emoticon from the dialog's first row; the checks below expect
        // emoticon_3 to appear nowhere.
        DiaryTest.tap(emoticons.getChildAt(0).findViewById(R.id.photo3));
        diary.onBackPressed();
        DiaryTest.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnDiscard));
        assertTrue(diary.isFinishing());

        searchScreen.resume();
        shadowOf(Looper.getMainLooper()).idle();
        ImageView emoticon = list.getChildAt(0).findViewById(R.id.imgEmoticon);
        assertEquals(app.getResources().getIdentifier("emoticon_1", "drawable", app.getPackageName()),
                shadowOf(emoticon.getDrawable()).getCreatedFromResId());
        // Adding another diary rewrites the stored list, so a discarded change left on the
        // in-memory diary would be saved here.
        store(month.plusDays(5), "Next", "emoticon_2");
        assertFalse(PreferencesManager.getInstance(app).getStringValue("MyDiaries", "").contains("emoticon_3"));
    }

    @Test
    public void aRecreatedSearchScreenStillListsTheDiaries() {
        store(month.plusDays(4), "Work", "emoticon_1");
        store(month.plusDays(5), "Walk", "emoticon_1");
        openSearch();
        searchScreen.recreate(); // e.g. turned: no in-app navigation runs the search again
        shadowOf(Looper.getMainLooper()).idle();
        // Both of this month's diaries are still listed after recreation, without a new search
        // from the calendar.
        assertEquals(Arrays.asList("Work", "Walk"), titles(searchScreen.get()));
    }

    /** Picks a day of this month in the calendar dialog opened by the start or end field. */
    static void pick(DiarySearchActivityDiary search, int field, int day) {
        // day is a 1-based day of this month: day 2 is month.plusDays(1). CalendarTest.dayCell
        // finds its cell in the dialog's calendar.
        tap(search.findViewById(field));
        tap(CalendarTest.dayCell(ShadowDialog.getLatestDialog().findViewById(R.id.calendarView), day));
    }

    @Test
    public void dateRangeKeepsItsBoundsAndRefusesCrossedPicks() {
        // last is the month's length, e.g. 30, so month.plusDays(last - 1) is the last day, the
        // 30th.
        int last = month.dayOfMonth().getMaximumValue();
        store(month, "first", "emoticon_1");
        store(month.plusDays(1), "second", "emoticon_1");
        store(month.plusDays(last - 1), "last", "emoticon_1");
        DiarySearchActivityDiary search = openSearch();
        assertEquals(Arrays.asList("last", "second", "first"), titles(search));

        // The test expects a start on the end day itself to be refused as start after end; the
        // start field stays on the first and all three diaries remain.
        pick(search, R.id.startDate, last);
        assertEquals(app.getString(R.string.startDate_after_endDate_error), ShadowToast.getTextOfLatestToast());
        assertEquals(month.toString(), text(search, R.id.startDate));
        assertEquals(3, titles(search).size());

        // A start on day 2 is accepted, and "first" on day 1 drops out.
        pick(search, R.id.startDate, 2);
        assertEquals(month.plusDays(1).toString(), text(search, R.id.startDate));
        assertEquals(Arrays.asList("last", "second"), titles(search));

        // An end on day 2, equal to the new start, is refused as end before start, and the list is
        // unchanged.
        pick(search, R.id.endDate, 2);
        assertEquals(app.getString(R.string.endDate_before_startDate_error), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("last", "second"), titles(search));

        // An end on the second-to-last day (the 29th of a 30-day month) drops "last", leaving only
        // "second".
        pick(search, R.id.endDate, last - 1);
        assertEquals(Arrays.asList("second"), titles(search));
    }
}
