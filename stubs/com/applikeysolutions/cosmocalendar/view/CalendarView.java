// Stand-in for cosmocalendar's CalendarView: one month's grid, moved by previous/next buttons.
package com.applikeysolutions.cosmocalendar.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.applikeysolutions.cosmocalendar.model.Day;
import com.applikeysolutions.cosmocalendar.selection.BaseSelectionManager;
import com.applikeysolutions.cosmocalendar.settings.lists.connected_days.ConnectedDays;
import com.applikeysolutions.cosmocalendar.settings.lists.connected_days.ConnectedDaysManager;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CalendarView extends LinearLayout {
    private final Calendar month = Calendar.getInstance();
    private final ConnectedDaysManager connectedDaysManager = new ConnectedDaysManager();
    private final ImageView previous, next;
    private final TextView title;
    // 7 week-day titles, then 6 weeks of days
    private final TextView[] cells = new TextView[49];
    private BaseSelectionManager selectionManager;
    private int dayColor = Color.BLACK, weekendColor = Color.BLACK, weekDayTitleColor = Color.BLACK,
            monthColor = Color.BLACK, currentDayColor = Color.BLACK, currentDayIcon, connectedDayIcon;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        month.set(month.get(Calendar.YEAR), month.get(Calendar.MONTH), 1, 0, 0, 0);
        month.set(Calendar.MILLISECOND, 0);
        float dp = getResources().getDisplayMetrics().density;
        int pad = (int) (8 * dp);
        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        previous = new ImageView(context);
        next = new ImageView(context);
        previous.setPadding(pad, pad, pad, pad);
        next.setPadding(pad, pad, pad, pad);
        previous.setOnClickListener(v -> moveMonth(-1));
        next.setOnClickListener(v -> moveMonth(1));
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(18);
        header.addView(previous);
        header.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        header.addView(next);
        addView(header);
        for (int row = 0; row < 7; row++) {
            LinearLayout line = new LinearLayout(context);
            for (int col = 0; col < 7; col++) {
                TextView cell = cells[row * 7 + col] = new TextView(context);
                cell.setGravity(Gravity.CENTER);
                cell.setMinHeight((int) (36 * dp));
                line.addView(cell, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            }
            addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        }
        update();
    }

    private void moveMonth(int by) {
        month.add(Calendar.MONTH, by);
        update();
    }

    private static int key(Calendar day) {
        return day.get(Calendar.YEAR) * 400 + day.get(Calendar.DAY_OF_YEAR);
    }

    public void update() {
        title.setText(new SimpleDateFormat("LLLL yyyy", Locale.getDefault()).format(month.getTime()));
        title.setTextColor(monthColor);
        Map<Integer, ConnectedDays> connected = new HashMap<>();
        Calendar day = Calendar.getInstance();
        if (connectedDaysManager.getConnectedDaysList() != null)
            for (ConnectedDays connectedDays : connectedDaysManager.getConnectedDaysList())
                for (long millis : connectedDays.getDays()) {
                    day.setTimeInMillis(millis);
                    connected.put(key(day), connectedDays);
                }
        int today = key(Calendar.getInstance());
        day = (Calendar) month.clone();
        int first = day.getFirstDayOfWeek();
        String[] names = DateFormatSymbols.getInstance().getShortWeekdays();
        for (int col = 0; col < 7; col++) {
            cells[col].setText(names[(first + col - 1) % 7 + 1]);
            cells[col].setTextColor(weekDayTitleColor);
        }
        day.add(Calendar.DAY_OF_MONTH, -((day.get(Calendar.DAY_OF_WEEK) - first + 7) % 7));
        for (int i = 7; i < 49; i++, day.add(Calendar.DAY_OF_MONTH, 1)) {
            TextView cell = cells[i];
            Calendar date = (Calendar) day.clone();
            boolean inMonth = date.get(Calendar.MONTH) == month.get(Calendar.MONTH);
            ConnectedDays connectedDays = inMonth ? connected.get(key(date)) : null;
            boolean isToday = inMonth && key(date) == today;
            int weekDay = date.get(Calendar.DAY_OF_WEEK);
            cell.setText(inMonth ? String.valueOf(date.get(Calendar.DAY_OF_MONTH)) : "");
            cell.setTextColor(isToday ? currentDayColor : connectedDays != null ? connectedDays.getTextColor()
                    : weekDay == Calendar.SATURDAY || weekDay == Calendar.SUNDAY ? weekendColor : dayColor);
            cell.setBackgroundResource(connectedDays != null ? connectedDayIcon : isToday ? currentDayIcon : 0);
            cell.setOnClickListener(inMonth ? v -> {
                if (selectionManager != null) selectionManager.toggleDay(new Day(date));
            } : null);
            cell.setClickable(inMonth);
        }
    }

    public ConnectedDaysManager getConnectedDaysManager() {
        return connectedDaysManager;
    }

    public void addConnectedDays(ConnectedDays connectedDays) {
        connectedDaysManager.addConnectedDays(connectedDays);
    }

    public void setSelectionManager(BaseSelectionManager selectionManager) {
        this.selectionManager = selectionManager;
    }

    // One month at a time is all this view shows; the selection is left to the selection manager.
    public void setCalendarOrientation(int orientation) {
    }

    /**
     * Ignored in this stub, so taps reach only a manager given to setSelectionManager, while the
     * library's CalendarView builds a selection manager for the chosen type.
     */
    public void setSelectionType(int selectionType) {
    }

    public void setCalendarBackgroundColor(int color) {
        setBackgroundColor(color);
    }

    public void setDayTextColor(int color) {
        dayColor = color;
        update();
    }

    public void setWeekendDayTextColor(int color) {
        weekendColor = color;
        update();
    }

    public void setWeekDayTitleTextColor(int color) {
        weekDayTitleColor = color;
        update();
    }

    public void setMonthTextColor(int color) {
        monthColor = color;
        update();
    }

    public void setCurrentDayTextColor(int color) {
        currentDayColor = color;
        update();
    }

    public void setCurrentDayIconRes(int res) {
        currentDayIcon = res;
        update();
    }

    public void setConnectedDayIconRes(int res) {
        connectedDayIcon = res;
        update();
    }

    public void setPreviousMonthIconRes(int res) {
        previous.setImageResource(res);
    }

    public void setNextMonthIconRes(int res) {
        next.setImageResource(res);
    }
}
