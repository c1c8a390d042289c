/*
 * Checks the recovery question changer's Save button across three taps. With both fields empty it
 * asks for a question; with only the question filled in it asks for an answer and leaves the
 * stored question as it was; with both filled in it stores them and finishes. The old question and
 * answer are seeded first so that an early write would show up.
 */
package com.renmelix.newCalendarDiary.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.renmelix.newCalendarDiary.SecretDiaryApplication;
import com.renmelix.newCalendarDiary.secretdiary.R;
import com.renmelix.newCalendarDiary.utils.PreferencesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The recovery question changer refuses an empty question or answer and stores both. */
@RunWith(RobolectricTestRunner.class)
public class RecoveryTest {
    @Test
    public void emptyFieldsAreRefusedThenBothAreStored() {
        // Static flags are cleared so this screen starts the same way whatever ran before.
        SecretDiaryApplication.isBack = false;
        SecretDiaryApplication.shouldLock = false;
        PreferencesManager prefs = PreferencesManager.getInstance(RuntimeEnvironment.getApplication());
        prefs.setStringValue("recquest", "Old?");
        prefs.setStringValue("recansw", "old");
        RecoveryQuestionChanger screen = Robolectric.buildActivity(RecoveryQuestionChanger.class).setup().get();
        View save = screen.findViewById(R.id.btnSave);

        save.performClick();
        assertEquals(screen.getString(R.string.please_enter_question), ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.changeRecoveryText)).setText("First pet?");
        save.performClick();
        assertEquals(screen.getString(R.string.please_enter_answer), ShadowToast.getTextOfLatestToast());
        // The question is not written until the answer is given as well.
        assertEquals("Old?", prefs.getStringValue("recquest", null));

        ((EditText) screen.findViewById(R.id.answerText)).setText("Rex");
        save.performClick();
        assertEquals("First pet?", prefs.getStringValue("recquest", null));
        assertEquals("Rex", prefs.getStringValue("recansw", null));
        // Both values are written in the same save, and the screen then closes.
        assertTrue(screen.isFinishing());
    }
}
