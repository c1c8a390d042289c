// Stand-in for cosmocalendar's ConnectedDays: days (as millis) drawn marked, in their text colour.
package com.applikeysolutions.cosmocalendar.settings.lists.connected_days;

import java.util.Set;

public class ConnectedDays {
    private final Set<Long> days;
    private final int textColor;

    public ConnectedDays(Set<Long> days, int textColor) {
        this.days = days;
        this.textColor = textColor;
    }

    public Set<Long> getDays() {
        return days;
    }

    public int getTextColor() {
        return textColor;
    }
}
