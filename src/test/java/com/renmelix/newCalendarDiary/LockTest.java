/*
 * Robolectric tests that drive the lock screens with simulated touches on the PIN pad and the
 * pattern view. They then check the prompt text and the next activity started. Each test seeds
 * PreferencesManager keys ("pin", "curpass", "pattern", "recquest", "recansw") to choose which
 * lock modes exist. It opens an activity and advances the paused main looper with idle(), so
 * delayed prompt resets and screen changes get to run. SecretDiaryApplication.isBack and
 * shouldLock are static flags shared by every test in the JVM, so setUp clears them, along with
 * biometric availability. next() pops the application's queue of started intents in launch order
 * and returns null once the queue is empty.
 */
package com.renmelix.newCalendarDiary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.renmelix.newCalendarDiary.activity.*;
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
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Lock setup, unlock, forgotten lock, lock on return, and the lock rules. */
@RunWith(RobolectricTestRunner.class)
public class LockTest {
    /**
     * Indexed by digit value, so DIGITS[c - '0'] maps '0' to zeroT through '9' to nineT; the order
     * of the ids must follow the digits.
     */
    private static final int[] DIGITS = {R.id.zeroT, R.id.oneT, R.id.twoT, R.id.threeT, R.id.fourT, R.id.fiveT,
            R.id.sixT, R.id.sevenT, R.id.eightT, R.id.nineT};
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Tests seed and read the stored lock through this instance, which is obtained from the
     * Robolectric application.
     */
    private final PreferencesManager prefs = PreferencesManager.getInstance(app);

    @Before
    public void setUp() {
        // These static flags survive from one test to the next; left set, a lock-on-return state
        // from an earlier test could start an unexpected lock screen.
        SecretDiaryApplication.isBack = false;
        SecretDiaryApplication.shouldLock = false;
        // Biometrics start unavailable, so the lock screens show only the stored modes;
        // lockShowsOneTabPerStoredMode switches them on.
        fingerprint(false);
    }

    /**
     * Sets the value ShadowBiometricManager reports for canAuthenticate, which the lock screen
     * reads when it builds its tabs.
     */
    private void fingerprint(boolean present) {
        ((ShadowBiometricManager) Shadow.extract(app.getSystemService(BiometricManager.class))).setCanAuthenticate(present);
    }

    private static void idle(long ms) {
        // Moves the paused main looper's clock forward by ms and runs each task posted within that
        // time, such as the prompt reset after a wrong entry.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void touch(View v, int action, float x, float y) {
        // Down and event times and the meta state are 0; the event goes straight to the view's
        // dispatchTouchEvent, so no hit testing on the window is involved.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Types digits on the PIN pad. */
    private static void pin(Activity a, String digits) {
        // Each char must be '0' to '9'; any other char indexes outside DIGITS and throws
        // ArrayIndexOutOfBoundsException.
        for (char c : digits.toCharArray()) {
            View key = a.findViewById(DIGITS[c - '0']);
            // A DOWN and then an UP at the same point, so the key sees a full press and release.
            touch(key, MotionEvent.ACTION_DOWN, 1, 1);
            touch(key, MotionEvent.ACTION_UP, 1, 1);
        }
    }

    /** Draws dots (0-8, row by row) on the pattern view. */
    private static void pattern(Activity a, int... dots) {
        View v = a.findViewById(R.id.connect);
        // The dot grid is taken as a square of side min(width, height) centred in the view, with
        // cell = side / 3; e.g. a 300x400 view gives side 300, cell 100 and a vertical offset of
        // 50, so dot 5 (row 1, column 2) is touched at x = 2.5*100 = 250, y = 50 + 1.5*100 = 200.
        float side = Math.min(v.getWidth(), v.getHeight()), cell = side / 3;
        // The first dot starts the stroke with ACTION_DOWN and every later dot is reached by
        // ACTION_MOVE through its centre, so the dots join in the order given.
        for (int i = 0; i < dots.length; i++)
            touch(v, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE,
                    (v.getWidth() - side) / 2 + (dots[i] % 3 + 0.5f) * cell, (v.getHeight() - side) / 2 + (dots[i] / 3 + 0.5f) * cell);
        // ACTION_UP ends the stroke; it is sent at 0,0 rather than at the last dot.
        touch(v, MotionEvent.ACTION_UP, 0, 0);
    }

    private static String message(Activity a) {
        return ((TextView) a.findViewById(R.id.messageT)).getText().toString();
    }

    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    private static String screen(Intent intent) {
        // The greedy ".*\\." strips everything up to the last dot, so
        // ".activity.MainActivityDiary" becomes "MainActivityDiary"; a null intent gives null, so
        // assertEquals and assertNull can compare results directly.
        return intent == null ? null : intent.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    private void storePin() {
        // The same PIN goes under both keys, as the setup flow in the first test stores it.
        prefs.setStringValue("pin", "1234");
        prefs.setStringValue("curpass", "1234");
    }

    private static <T extends Activity> T open(Class<T> screen) {
        // setup() runs create, start and resume; the 500 ms idle lets work posted during startup
        // finish before any touches.
        T a = Robolectric.buildActivity(screen).setup().get();
        idle(500);
        return a;
    }

    @Test
    public void pinSetupThenRecoveryQuestionStoresTheLock() {
        DiaryLockPasswordSetterActivityDiary setter = open(DiaryLockPasswordSetterActivityDiary.class);
        ((TabLayout) setter.findViewById(R.id.tabs)).getTabAt(1).select();
        pin(setter, "1234");
        // The confirm_pin prompt only shows after this idle.
        idle(200);
        assertEquals(setter.getString(R.string.confirm_pin), message(setter));
        pin(setter, "1234");
        Intent intent = next();
        assertEquals("RecoveryQuestionSetter", screen(intent));
        // A matching confirmation starts the recovery screen and closes the setter.
        assertTrue(setter.isFinishing());

        // The setter's intent is passed on; it carries the new PIN as the "pin" extra (see
        // pinConfirmationMismatchStartsOver).
        RecoveryQuestionSetter recovery = Robolectric.buildActivity(RecoveryQuestionSetter.class, intent).setup().get();
        View create = recovery.findViewById(R.id.btnCreate);
        create.performClick();
        assertEquals(recovery.getString(R.string.please_enter_question), ShadowToast.getTextOfLatestToast());
        ((EditText) recovery.findViewById(R.id.changeRecoveryText)).setText("First pet?");
        create.performClick();
        assertEquals(recovery.getString(R.string.please_enter_answer), ShadowToast.getTextOfLatestToast());
        // With the question set but the answer empty, nothing is started yet.
        assertNull(next());
        ((EditText) recovery.findViewById(R.id.answerText)).setText("Rex");
        create.performClick();
        assertEquals("MainActivityDiary", screen(next()));
        // The PIN is stored only after the recovery step completes, under both "pin" and
        // "curpass".
        assertEquals("1234", prefs.getStringValue("pin", null));
        assertEquals("1234", prefs.getStringValue("curpass", null));
        assertEquals("First pet?", prefs.getStringValue("recquest", null));
        assertEquals("Rex", prefs.getStringValue("recansw", null));
    }

    @Test
    public void unlockAtLaunchOpensTheCalendar() {
        storePin();
        // Writes a value into the separate "age_group_v1" preferences file (mode 0) for the launch
        // path this test takes; commit() writes synchronously before the launch screen reads it.
        app.getSharedPreferences("age_group_v1", 0).edit().putString("age_group_v1", "e").commit();
        open(DiaryPasswordSetterActivityDiary.class);
        // The launch screen hands over to the lock screen after a delay, so the intent appears
        // only after this idle.
        idle(1000);
        Intent intent = next();
        assertEquals("BaseDiaryLockActivityDiary", screen(intent));
        BaseDiaryLockActivityDiary lock = Robolectric.buildActivity(BaseDiaryLockActivityDiary.class, intent).setup().get();
        idle(500);
        assertEquals(lock.getString(R.string.enter_pin), message(lock));
        pin(lock, "1111");
        assertEquals(lock.getString(R.string.on_wrong_pin), message(lock));
        // A wrong PIN shows on_wrong_pin at once; the 600 ms idle lets the prompt reset before the
        // next entry.
        idle(600);
        pin(lock, "1234");
        assertEquals("MainActivityDiary", screen(next()));
        assertTrue(lock.isFinishing());
    }

    @Test
    public void thirdWrongEntryOpensResetAndTheAnswerOpensSettingsOverTheCalendar() {
        storePin();
        prefs.setStringValue("recquest", "First pet?");
        prefs.setStringValue("recansw", "Rex");
        BaseDiaryLockActivityDiary lock = open(BaseDiaryLockActivityDiary.class);
        for (int i = 0; i < 2; i++) {
            pin(lock, "1111");
            idle(600);
        }
        // Two misses open nothing; the third miss below opens the reset screen.
        assertNull(next());
        pin(lock, "1111");
        Intent intent = next();
        assertEquals("ResetPasswordActivityDiary", screen(intent));

        ResetPasswordActivityDiary reset = Robolectric.buildActivity(ResetPasswordActivityDiary.class, intent).setup().get();
        assertEquals("First pet?", ((TextView) reset.findViewById(R.id.txtQuestion)).getText().toString());
        View button = reset.findViewById(R.id.btnReset);
        EditText answer = reset.findViewById(R.id.answerText);
        button.performClick();
        assertEquals(reset.getString(R.string.please_enter_answer), ShadowToast.getTextOfLatestToast());
        answer.setText("Max");
        button.performClick();
        assertEquals(reset.getString(R.string.incorrect_answer), ShadowToast.getTextOfLatestToast());
        assertNull(next());
        // "rEX" against the stored "Rex" is accepted, so the answer comparison ignores letter
        // case.
        answer.setText("rEX");
        button.performClick();
        // Two activities are started in order, settings and then the calendar, so the two next()
        // calls read them in that order.
        assertEquals("DiarySettingsActivityDiary", screen(next()));
        assertEquals("MainActivityDiary", screen(next()));
        assertTrue(reset.isFinishing());
    }

    @Test
    public void leavingTheAppLocksTheScreenAndUnlockingReturnsToIt() {
        storePin();
        ActivityController<MainActivityDiary> home = Robolectric.buildActivity(MainActivityDiary.class).setup();
        idle(500);
        home.get().findViewById(R.id.btnSettings).performClick();
        assertEquals("DiarySettingsActivityDiary", screen(next()));
        home.pause().stop();
        home.restart().start().resume();
        // Coming back from settings, started from inside the app, starts no lock screen.
        assertNull(next());

        home.pause().stop();
        home.restart().start().resume();
        Intent intent = next();
        assertEquals("BaseDiaryLockActivityDiary", screen(intent));
        // The home screen is paused while the lock screen is in front, as happens on a device.
        home.pause();
        BaseDiaryLockActivityDiary lock = Robolectric.buildActivity(BaseDiaryLockActivityDiary.class, intent).setup().get();
        idle(500);
        pin(lock, "1234");
        assertTrue(lock.isFinishing());
        home.resume();
        // Resuming home after unlocking must not start the lock screen again.
        assertNull(next());
    }

    @Test
    public void pinConfirmationMismatchStartsOver() {
        DiaryLockPasswordSetterActivityDiary setter = open(DiaryLockPasswordSetterActivityDiary.class);
        ((TabLayout) setter.findViewById(R.id.tabs)).getTabAt(1).select();
        pin(setter, "1234");
        idle(200);
        pin(setter, "4321");
        // The mismatch message shows at once; after 900 ms the prompt is back to lock_new_password
        // and entry starts over from the first step.
        assertEquals(setter.getString(R.string.on_pins_not_match), message(setter));
        idle(900);
        assertEquals(setter.getString(R.string.lock_new_password), message(setter));
        pin(setter, "5555");
        idle(200);
        assertNull(next());
        pin(setter, "5555");
        // The first matching pair of entries is the one carried on to the next screen.
        assertEquals("5555", next().getStringExtra("pin"));
    }

    @Test
    public void patternNeedsFourDotsAndTheSamePatternTwice() {
        DiaryLockPasswordSetterActivityDiary setter = open(DiaryLockPasswordSetterActivityDiary.class);
        // A three-dot pattern is refused with on_min_pattern; a mismatched confirmation gives
        // on_pattern_not_match. Each 2500 ms idle lets the prompt reset before the next drawing.
        assertEquals(setter.getString(R.string.lock_new_pattern), message(setter)); // the pattern page comes first
        pattern(setter, 0, 1, 2);
        assertEquals(setter.getString(R.string.on_min_pattern), message(setter));
        idle(2500);
        assertEquals(setter.getString(R.string.lock_new_pattern), message(setter));
        pattern(setter, 0, 1, 2, 5);
        assertEquals(setter.getString(R.string.confirm_pattern), message(setter));
        idle(2500);
        pattern(setter, 0, 1, 2, 4);
        assertEquals(setter.getString(R.string.on_pattern_not_match), message(setter));
        idle(2500);
        pattern(setter, 6, 4, 2, 5);
        idle(2500);
        assertNull(next());
        pattern(setter, 6, 4, 2, 5);
        // The pattern is carried as its dot indices in drawing order: dots 6, 4, 2, 5 become
        // "6425".
        assertEquals("6425", next().getStringExtra("pattern"));
    }

    @Test
    public void wrongEntriesOfEveryModeAddUpToTheResetScreen() {
        storePin();
        // "0125" means dots 0, 1, 2 and 5, so the drawing 0, 1, 2, 4 below differs only in the
        // last dot.
        prefs.setStringValue("pattern", "0125");
        BaseDiaryLockActivityDiary lock = open(BaseDiaryLockActivityDiary.class);
        pattern(lock, 0, 1, 2, 4);
        assertEquals(lock.getString(R.string.on_wrong_pattern), message(lock));
        idle(2500);
        pattern(lock, 0, 1, 2);
        idle(2500);
        ((TabLayout) lock.findViewById(R.id.tabs)).getTabAt(1).select();
        pin(lock, "1111");
        idle(600);
        // After a wrong pattern, a too-short pattern and one wrong PIN, no reset yet; the next
        // wrong PIN opens it, so misses on the pattern tab count toward the same total as the PIN
        // tab.
        assertNull(next());
        pin(lock, "1111");
        assertEquals("ResetPasswordActivityDiary", screen(next()));
    }

    @Test
    public void lockShowsOneTabPerStoredMode() {
        prefs.setStringValue("pattern", "0125");
        prefs.setStringValue("pin", "1234");
        ActivityController<BaseDiaryLockActivityDiary> c = Robolectric.buildActivity(BaseDiaryLockActivityDiary.class).setup();
        BaseDiaryLockActivityDiary lock = c.get();
        TabLayout tabs = lock.findViewById(R.id.tabs);
        // One tab per stored mode, pattern and PIN, and with both stored the pattern prompt comes
        // first.
        assertEquals(2, tabs.getTabCount());
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals(lock.getString(R.string.draw_pattern), message(lock));

        fingerprint(true);
        // Removed through the raw SharedPreferences editor; commit() makes the change visible
        // before the resume below.
        prefs.getPref().edit().remove("pattern").commit();
        // The tabs are rebuilt on resume: fingerprint and PIN still give two tabs, and the
        // fingerprint prompt takes the first place.
        c.pause().resume();
        assertEquals(2, tabs.getTabCount());
        assertEquals(lock.getString(R.string.fingerprint_message), message(lock));

        prefs.setBooleanValue("cfinger", false);
        c.pause().resume();
        // With cfinger false the fingerprint tab is dropped; a single tab hides the tab bar and
        // the PIN prompt shows.
        assertEquals(1, tabs.getTabCount());
        assertEquals(View.INVISIBLE, tabs.getVisibility());
        assertEquals(lock.getString(R.string.enter_pin), message(lock));
    }
}
