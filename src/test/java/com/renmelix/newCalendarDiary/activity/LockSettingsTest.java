/*
 * Checks the lock settings screen, opened from the settings screen with a pattern stored and no
 * PIN. The first test reads the check marks, sets a PIN through the changer screen by entering it
 * twice, then opens the pattern's dialog and checks that Change starts the changer in pattern
 * mode. The second test turns off the PIN while the pattern remains, then tries to turn off the
 * pattern and sees it refused. setUp clears the static lock flags and seeds the shared
 * PreferencesManager, which the screens and the asserts read alike.
 */
package com.renmelix.newCalendarDiary.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmelix.newCalendarDiary.SecretDiaryApplication;
import com.renmelix.newCalendarDiary.secretdiary.R;
import com.renmelix.newCalendarDiary.utils.PreferencesManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The lock settings rows, and ChooseActionDialog never leaving neither PIN nor pattern. */
@RunWith(RobolectricTestRunner.class)
public class LockSettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private PreferencesManager prefs;
    private ActivityController<OrganizePasswordsSettingsActivityDiary> controller;
    private OrganizePasswordsSettingsActivityDiary screen;

    @Before
    public void setUp() {
        // These flags are static, so they would otherwise carry over from earlier tests.
        SecretDiaryApplication.isBack = false;
        SecretDiaryApplication.shouldLock = false;
        prefs = PreferencesManager.getInstance(app);
        prefs.setStringValue("pattern", "0125");
        // With "pattern" and "curpass" set and no "pin", each test starts with only a pattern.
        prefs.setStringValue("curpass", "0125");
    }

    /** Opens lock settings the way the app does: from the settings screen. */
    private void open() {
        DiarySettingsActivityDiary settings = Robolectric.buildActivity(DiarySettingsActivityDiary.class).setup().get();
        settings.findViewById(R.id.setPassword).performClick();
        // Built from the intent the settings screen started, so its extras are the ones the app
        // sends.
        controller = Robolectric.buildActivity(OrganizePasswordsSettingsActivityDiary.class, shadowOf(settings).getNextStartedActivity()).setup();
        screen = controller.get();
    }

    private int mark(int id) {
        // Tells which drawable resource the row's mark was created from.
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private Dialog tapSetRow(int id) {
        screen.findViewById(id).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static void touch(View key) {
        // The keys are pressed by touch events, a down followed by an up.
        key.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        key.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @Test
    public void unsetModeIsSetUpAndSetModeOffersChange() {
        ((ShadowBiometricManager) Shadow.extract(app.getSystemService(BiometricManager.class))).setCanAuthenticate(false);
        open();
        assertEquals(R.drawable.uncheck, mark(R.id.checkboxPin));
        assertEquals(R.drawable.check, mark(R.id.checkboxPattern));
        assertEquals(View.GONE, screen.findViewById(R.id.fingerCL).getVisibility());

        screen.findViewById(R.id.pinCL).performClick();
        Intent setup = shadowOf(screen).getNextStartedActivity();
        // Stopping the lock settings screen lets restart().resume() later run its lifecycle again,
        // so the marks are redrawn.
        controller.pause().stop();
        DiaryDiaryLockPasswordChangerActivityDiary changer =
                Robolectric.buildActivity(DiaryDiaryLockPasswordChangerActivityDiary.class, setup).setup().get();
        // The same four keys are entered twice, with a second of idling after each round, and
        // "1234" is stored only after the second round.
        for (int round = 0; round < 2; round++) {
            for (int key : new int[]{R.id.oneT, R.id.twoT, R.id.threeT, R.id.fourT}) touch(changer.findViewById(key));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals("1234", prefs.getStringValue("pin", null));
        assertTrue(changer.isFinishing());
        controller.restart().resume();
        assertEquals(R.drawable.check, mark(R.id.checkboxPin));

        Dialog dialog = tapSetRow(R.id.patternCL);
        assertEquals(screen.getString(R.string.pattern), ((TextView) dialog.findViewById(R.id.txtTitle)).getText().toString());
        dialog.findViewById(R.id.btnChange).performClick();
        Intent change = shadowOf(screen).getNextStartedActivity();
        assertEquals(DiaryDiaryLockPasswordChangerActivityDiary.class.getName(), change.getComponent().getClassName());
        // The default is true, so a missing extra would fail too; false means pattern mode.
        assertFalse(change.getBooleanExtra("isPinMode", true));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void turnOffRemovesALockOnlyWhileTheOtherRemains() {
        prefs.setStringValue("pin", "1234");
        open();
        assertEquals(R.drawable.check, mark(R.id.checkboxPin));

        tapSetRow(R.id.pinCL).findViewById(R.id.btnTurnOff).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(prefs.getStringValue("pin", null));
        // The toast joins the lock's name and the disabled text.
        assertEquals(screen.getString(R.string.pin) + " " + screen.getString(R.string.disabled), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.uncheck, mark(R.id.checkboxPin));

        Dialog dialog = tapSetRow(R.id.patternCL);
        dialog.findViewById(R.id.btnTurnOff).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getString(R.string.only_lock_error), ShadowToast.getTextOfLatestToast());
        // The pattern stays stored, and the dialog stays open for another choice.
        assertEquals("0125", prefs.getStringValue("pattern", null));
        assertTrue(dialog.isShowing());
    }
}
