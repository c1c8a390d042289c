/*
 * Shows a horizontal month calendar inside a blurred dialog and lets the user pick a date. The
 * host activity must be a DiarySearchActivityDiary, because a tapped day is handed to its setDate.
 * After that hand-off the dialog closes itself. The custom selection manager never marks any day
 * as selected, so a tap acts as a one-shot pick rather than a persistent selection. Taps on the
 * empty areas above and below the calendar also close the dialog.
 */
package com.renmelix.newCalendarDiary.popup;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyboardShortcutGroup;
import android.view.Menu;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.OrientationHelper;

import com.applikeysolutions.cosmocalendar.model.Day;
import com.applikeysolutions.cosmocalendar.selection.BaseSelectionManager;
import com.applikeysolutions.cosmocalendar.settings.lists.connected_days.ConnectedDays;
import com.applikeysolutions.cosmocalendar.view.CalendarView;
import com.renmelix.newCalendarDiary.activity.DiarySearchActivityDiary;
import com.renmelix.newCalendarDiary.secretdiary.R;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

public class DiaryCalendarDialog extends BlurDialog {
    /**
     * Host activity, used to read colour resources and to receive the picked date, so it must be a
     * DiarySearchActivityDiary.
     */
    Activity mActivity;
    CalendarView calendarView;

    public DiaryCalendarDialog(Activity activity, int dialogLayoutResourceID) {
        super(activity, dialogLayoutResourceID);
        this.mActivity = activity;
    }
    public DiaryCalendarDialog(Activity activity, int dialogLayoutResourceID, float dimmedBackgroundAlpha) {
        super(activity, dialogLayoutResourceID, dimmedBackgroundAlpha);
        this.mActivity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_dialog_calendar);

        // Looked up only after setContentView, since the view does not exist in the dialog before
        // the layout is set.
        calendarView = findViewById(R.id.calendarView);

        calendarView.setCalendarOrientation(OrientationHelper.HORIZONTAL);

        // selection type 3: days are handled by the custom selection manager below
        calendarView.setSelectionType(3);

        calendarView.setCalendarBackgroundColor(Color.TRANSPARENT);
        calendarView.setWeekendDayTextColor(mActivity.getResources().getColor(R.color.calendarColorPink));
        calendarView.setDayTextColor(mActivity.getResources().getColor(R.color.calendarColorPink));
        calendarView.setWeekDayTitleTextColor(mActivity.getResources().getColor(R.color.calendarColorPurple));
        calendarView.setMonthTextColor(mActivity.getResources().getColor(R.color.calendarColorGray));
        calendarView.setCurrentDayTextColor(mActivity.getResources().getColor(R.color.calendarColorYellow));
        calendarView.setCurrentDayIconRes(0);

        calendarView.setConnectedDayIconRes(R.drawable.rounded_rect);


        calendarView.setPreviousMonthIconRes(R.drawable.previous_month);
        calendarView.setNextMonthIconRes(R.drawable.next_month);

        // Starts empty, so the pink connected-day style and rounded_rect icon apply to no day
        // until timestamps are added. TreeSet keeps any added values sorted and free of
        // duplicates.
        TreeSet<Long> days = new TreeSet<>();

        ConnectedDays connectedDays = new ConnectedDays(days, mActivity.getResources().getColor(R.color.calendarColorPink));

        calendarView.getConnectedDaysManager().setConnectedDaysList(null);
        calendarView.addConnectedDays(connectedDays);
        calendarView.update();

        // isDaySelected returns false for every day, so no day is ever drawn as selected, and
        // clearSelections has nothing to reset. toggleDay turns each tap into choosing that date.
        calendarView.setSelectionManager(new BaseSelectionManager() {
            @Override
            public boolean isDaySelected(Day day) {
                return false;
            }
            @Override
            public void clearSelections() {

            }
            @Override
            public void toggleDay(Day day) {
                // The Day's Calendar is converted to a java.util.Date, which is the type the host
                // activity's setDate takes.
                Calendar dayCalendar = day.getCalendar();
                Date date = dayCalendar.getTime();
                ((DiarySearchActivityDiary)mActivity).setDate(date);
                // Closes right after the date is delivered, so one tap both picks and dismisses.
                DiaryCalendarDialog.this.dismiss();
            }
        });

        // These layout areas sit around the calendar, and sharing one listener makes a tap on
        // either behave like tapping outside the dialog.
        ConstraintLayout spaceTop = findViewById(R.id.spaceTop);
        ConstraintLayout spaceBot = findViewById(R.id.spaceBot);
        View.OnClickListener dismissListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DiaryCalendarDialog.this.dismiss();
            }
        };
        spaceTop.setOnClickListener(dismissListener);
        spaceBot.setOnClickListener(dismissListener);
    }

    /**
     * Left empty, so the dialog adds no keyboard shortcut groups.
     */
    @Override
    public void onProvideKeyboardShortcuts(List<KeyboardShortcutGroup> data, Menu menu, int deviceId) {
    }

}
