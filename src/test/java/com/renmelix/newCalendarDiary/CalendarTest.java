/*
 * Checks the calendar home screen. A diary saved for the 10th of the current month gives that
 * day's cell a background while the 11th has none. Tapping a day opens the diary view with that
 * day's diary, or with a new empty one for that day. The today, search and settings buttons open
 * their own screens. dayCell finds a cell by its shown text, searching depth first.
 */
package com.renmelix.newCalendarDiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renmelix.newCalendarDiary.activity.DiarySearchActivityDiary;
import com.renmelix.newCalendarDiary.activity.DiarySettingsActivityDiary;
import com.renmelix.newCalendarDiary.activity.DiaryViewActivityDiary;
import com.renmelix.newCalendarDiary.activity.MainActivityDiary;
import com.renmelix.newCalendarDiary.helpers.MySecretDiaryHelper;
import com.renmelix.newCalendarDiary.models.MySecretDiary;
import com.renmelix.newCalendarDiary.secretdiary.R;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The calendar home marks the days that have a diary and opens a day's diary on a tap. */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

    /** The day cell of the calendar showing the number day. */
    static TextView dayCell(View view, int day) {
        // Returns the first TextView, in depth-first child order, whose text equals the day's
        // digits, or null when none does. Another label with the same text earlier in the tree
        // would be returned instead.
        if (view instanceof TextView && String.valueOf(day).equals(((TextView) view).getText().toString()))
            return (TextView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView cell = dayCell(((ViewGroup) view).getChildAt(i), day);
                if (cell != null) return cell;
            }
        return null;
    }

    @Test
    public void marksDiaryDaysAndOpensTheTappedDay() {
        Application app = RuntimeEnvironment.getApplication();
        // withDayOfMonth keeps the current month and year, so the diary falls in the month the
        // calendar shows.
        LocalDate tenth = LocalDate.now().withDayOfMonth(10);
        MySecretDiary walk = new MySecretDiary();
        walk.setDate(tenth.toDate());
        walk.setTitle("Walk");
        // add stores the diary.
        MySecretDiaryHelper.getInstance().add(walk, app);
        // Clearing the in-memory list leaves the diary only in storage, so the screen has to load
        // it from there to mark the day.
        MySecretDiaryHelper.getInstance().getMyDiaries().clear();

        // the unlock screen sets isBack before it opens the calendar
        SecretDiaryApplication.isBack = true;
        MainActivityDiary main = Robolectric.buildActivity(MainActivityDiary.class).setup().get();
        // Running the main looper lets posted work finish, so the day cells are in place before
        // they are searched.
        shadowOf(Looper.getMainLooper()).idle();
        View calendar = main.findViewById(R.id.calendarView);
        // A cell's background marks a day that has a diary.
        assertNotNull(dayCell(calendar, 10).getBackground());
        assertNull(dayCell(calendar, 11).getBackground());

        dayCell(calendar, 10).performClick();
        // The tap on the 10th opens the diary view and makes the stored diary current.
        assertEquals(DiaryViewActivityDiary.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Walk", MySecretDiaryHelper.getInstance().getCurrentDiary().getTitle());

        dayCell(calendar, 11).performClick();
        // Takes this intent off the queue, so the later assertions read the intents from the
        // buttons, not this one.
        shadowOf(app).getNextStartedActivity();
        MySecretDiary current = MySecretDiaryHelper.getInstance().getCurrentDiary();
        // A day without a diary gets a fresh one, with an empty title and that day's date.
        assertEquals("", current.getTitle());
        // tenth.plusDays(1) is the 11th of the same month. Joda's toDate gives midnight of that
        // day, which must equal the new diary's date.
        assertEquals(tenth.plusDays(1).toDate(), current.getDate());

        main.findViewById(R.id.btnToday).performClick();
        assertEquals(DiaryViewActivityDiary.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The today button opens the diary view for today's date.
        assertEquals(LocalDate.now().toDate(), MySecretDiaryHelper.getInstance().getCurrentDiary().getDate());

        main.findViewById(R.id.btnSearchTitle).performClick();
        assertEquals(DiarySearchActivityDiary.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.btnSettings).performClick();
        assertEquals(DiarySettingsActivityDiary.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
