package com.renmelix.newCalendarDiary.popup;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.renmelix.newCalendarDiary.activity.DiarySettingsActivityDiary;
import com.renmelix.newCalendarDiary.utils.PreferencesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** RateDialog.show(): shown on the counted action, then again only once the counter refills and the gap has passed. */
@RunWith(RobolectricTestRunner.class)
public class RateDialogTest {
    private RateDialog dialog;
    private SharedPreferences prefs;

    /** Calls show() n times; returns whether the dialog is showing afterwards, then closes it. */
    private boolean shows(int n) {
        for (int i = 0; i < n; i++) dialog.show();
        boolean showing = dialog.isShowing();
        dialog.dismiss();
        return showing;
    }

    /** The last prompt was a day and an hour ago (System.currentTimeMillis is the real clock here). */
    private void lastPromptedYesterday() {
        prefs.edit().putLong("APP_RATER_LAST_PROMPT", System.currentTimeMillis() - 25 * 3600_000L).commit();
    }

    @Test
    public void showCounterAndTimeGap() {
        DiarySettingsActivityDiary host = Robolectric.buildActivity(DiarySettingsActivityDiary.class).setup().get();
        prefs = PreferencesManager.getInstance(host).getPref();
        dialog = new RateDialog(host, prefs, 24, 3, 4, "feedback@example.com", false);

        assertFalse(shows(2));
        assertTrue(shows(1));      // third action: the first showing needs no gap
        assertFalse(shows(3));     // counter full, gap not passed
        lastPromptedYesterday();
        assertTrue(shows(1));
        lastPromptedYesterday();
        assertFalse(shows(2));     // showing started the counter again
        assertTrue(shows(1));
        prefs.edit().putBoolean(RateDialog.DISABLED, true).commit();
        lastPromptedYesterday();
        assertFalse(shows(3));
    }
}
