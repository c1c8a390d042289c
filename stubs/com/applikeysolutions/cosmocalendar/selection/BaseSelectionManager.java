// Stand-in for cosmocalendar's BaseSelectionManager: receives the taps on days.
package com.applikeysolutions.cosmocalendar.selection;

import com.applikeysolutions.cosmocalendar.model.Day;

public abstract class BaseSelectionManager {
    public abstract boolean isDaySelected(Day day);

    public abstract void toggleDay(Day day);

    public abstract void clearSelections();
}
