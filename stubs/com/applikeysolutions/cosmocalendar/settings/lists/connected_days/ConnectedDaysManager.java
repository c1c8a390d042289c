// Stand-in for cosmocalendar's connected-days manager: the CalendarView's list of ConnectedDays.
package com.applikeysolutions.cosmocalendar.settings.lists.connected_days;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a list of ConnectedDays; the first add creates the list if none was set.
 */
public class ConnectedDaysManager {
    private List<ConnectedDays> connectedDaysList;

    public void setConnectedDaysList(List<ConnectedDays> connectedDaysList) {
        this.connectedDaysList = connectedDaysList;
    }

    public List<ConnectedDays> getConnectedDaysList() {
        return connectedDaysList;
    }

    public void addConnectedDays(ConnectedDays connectedDays) {
        if (connectedDaysList == null) connectedDaysList = new ArrayList<>();
        connectedDaysList.add(connectedDays);
    }
}
