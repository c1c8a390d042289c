/*
 * Covers the start screen and its age wheel. On first launch the wheel rests on "--" with Agree
 * disabled; a slow drag brings "18-25" to the centre, and Agree stores mark "d", sets the ads
 * content rating and opens lock setup. A later launch skips the wheel and shows a loading bar that
 * fills, then moves on exactly once, even across a pause and resume. The second test reads the
 * adapter's label and mark pairs directly. Time moves only through idle(), which advances the main
 * looper and the clock together.
 */
package com.renmelix.newCalendarDiary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.MobileAds;
import com.renmelix.newCalendarDiary.activity.DiaryLockPasswordSetterActivityDiary;
import com.renmelix.newCalendarDiary.activity.DiaryPasswordSetterActivityDiary;
import com.renmelix.newCalendarDiary.adapters.AgeGroupAdapter;
import com.renmelix.newCalendarDiary.helpers.HelperManager;
import com.renmelix.newCalendarDiary.secretdiary.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** First launch, and the age marks of the wheel. */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // HelperManager keeps the last accepted click of an earlier test: let its 500 ms pass.
        while (HelperManager.INSTANCE.isCrazyTesterClickDetected()) idle(500);
    }

    private static void idle(long ms) {
        // idleFor advances Robolectric's clock and runs every task due by then, so posted delays
        // and SystemClock move together.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A slow finger drag by dy pixels, held still before it lifts. */
    private static void drag(View v, float dy) {
        // Event times start from the current uptime, so the wheel sees them in the same clock that
        // idle() advances.
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, x, y + dy * Math.min(i, 6) / 6, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 550, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    /** The wheel's label rows rows below (negative: above) the centre. */
    private static TextView label(RecyclerView wheel, int rows) {
        // Row height is taken from the first child, so all rows are treated as equally tall; rows
        // = -1 looks one row above the centre. If no row lies under that point, findChildViewUnder
        // returns null and the next line throws.
        View row = wheel.findChildViewUnder(wheel.getWidth() / 2f, wheel.getHeight() / 2f + rows * wheel.getChildAt(0).getHeight());
        return row.findViewById(R.id.tv_age_group);
    }

    private String nextScreen() {
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void firstLaunchStoresTheAgeGroupThenOpensLockSetupAndALaterLaunchSkipsTheWheel() {
        ActivityController<DiaryPasswordSetterActivityDiary> first = Robolectric.buildActivity(DiaryPasswordSetterActivityDiary.class).setup();
        DiaryPasswordSetterActivityDiary start = first.get();
        RecyclerView wheel = start.findViewById(R.id.rv_age_group);
        View agree = start.findViewById(R.id.btn_i_agree);
        // Lets the wheel finish scrolling to its starting row before the centre is read.
        idle(1000);
        assertEquals(View.VISIBLE, start.findViewById(R.id.layout_under_age).getVisibility());
        assertEquals("--", label(wheel, 0).getText().toString());
        assertFalse(agree.isEnabled());

        // Moves the content up 60 px; after the snap, the centre label is the row after "--".
        drag(wheel, -60);
        idle(1000);
        assertEquals("18-25", label(wheel, 0).getText().toString());
        assertEquals(1f, label(wheel, 0).getAlpha(), 0);
        // Only the centre row is fully opaque; its neighbour is drawn at half alpha.
        assertEquals(0.5f, label(wheel, -1).getAlpha(), 0);
        assertTrue(agree.isEnabled());
        agree.performClick();
        // The preference file and the key share one name, and what is stored is the mark, not the
        // label.
        assertEquals("d", app.getSharedPreferences("age_group_v1", 0).getString("age_group_v1", null));
        assertEquals(View.GONE, start.findViewById(R.id.layout_under_age).getVisibility());
        assertEquals(View.VISIBLE, start.findViewById(R.id.progress_bar).getVisibility());
        idle(1000);
        assertEquals("MA", MobileAds.getRequestConfiguration().getMaxAdContentRating());
        assertEquals(DiaryLockPasswordSetterActivityDiary.class.getName(), nextScreen());
        // Ends the first screen's lifecycle so later idles check only the second launch.
        first.pause().stop().destroy(); // it finished

        ActivityController<DiaryPasswordSetterActivityDiary> later = Robolectric.buildActivity(DiaryPasswordSetterActivityDiary.class).setup();
        assertEquals(View.GONE, later.get().findViewById(R.id.layout_under_age).getVisibility());
        // Mobile Ads is set up once a process: no app-open answer now, so the loading bar runs out.
        idle(5000);
        // Halfway through the wait the bar is at 50 (within 2), so it fills over about ten seconds
        // in all.
        assertEquals(50, loadingBar(later.get()).getProgress(), 2);
        idle(5500);
        assertEquals(DiaryLockPasswordSetterActivityDiary.class.getName(), nextScreen());
        later.pause().resume();
        idle(10_500);
        // After a pause and resume and another 10.5 s, no second screen has been started.
        assertNull(shadowOf(app).getNextStartedActivity()); // loading ended once, and moved on once
    }

    /** The bar of the loading overlay that LoadingManager lays over the start screen. */
    private static ProgressBar loadingBar(DiaryPasswordSetterActivityDiary start) {
        // The first child of the content frame is the inflated layout; the overlay is taken as its
        // last child and the bar as the overlay's second child.
        ViewGroup root = (ViewGroup) ((ViewGroup) start.findViewById(android.R.id.content)).getChildAt(0);
        View overlay = root.getChildAt(root.getChildCount() - 1);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        return (ProgressBar) ((ViewGroup) overlay).getChildAt(1);
    }

    @Test
    public void wheelLabelsGiveTheAgeMarksAndTheWheelHasNoEnd() {
        AgeGroupAdapter adapter = new AgeGroupAdapter();
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < 8; i++)
            marks.append(adapter.getItemByIndex(i)).append('=').append(adapter.getAgeGroupMark(i)).append(' ');
        // Labels repeat every eight positions, and position 3, "--", has an empty mark.
        assertEquals("1-8=a 9-12=b 13-17=c --= 18-25=d 26-40=e 41-64=f 65+=g ", marks.toString());
        // Integer.MAX_VALUE / 2 + 5 is 1073741828, which leaves 4 after division by 8, so it is
        // the "18-25" row and gives "d".
        assertEquals("d", adapter.getAgeGroupMark(Integer.MAX_VALUE / 2 + 5));
        // A count of Integer.MAX_VALUE lets the wheel scroll as if it had no end.
        assertEquals(Integer.MAX_VALUE, adapter.getItemCount());
    }
}
