/*
 * Checks SaveHelper's file names in the app folder under Pictures. A prefix with an index names
 * each bitmap, a set name is used for every bitmap, sharing gives a time-based ".share.jpg" name,
 * an empty prefix gives a time-based ".png" name, and an empty list reports failure. The
 * background task is made to run at once, and the listener records the last reported file and
 * whether a failure came.
 */
package com.renmelix.newCalendarDiary.helpers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;

import com.renmelix.newCalendarDiary.secretdiary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** SaveHelper's file names in Pictures/<app_name>: for sharing, then a set name, then prefix and index, else the time; nothing to save fails. */
@RunWith(RobolectricTestRunner.class)
public class SaveHelperTest {
    /**
     * Set by the listener to the last reported path; cleared before the failure case.
     */
    private String saved;
    private boolean failed;

    @Test
    public void fileNames() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the background task runs at once
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), activity.getString(R.string.app_name));
        ArrayList<Bitmap> pages = new ArrayList<>(Arrays.asList(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        SaveHelper.ISaveHelperInterface listener = new SaveHelper.ISaveHelperInterface() {
            public void saveStart() {
            }

            public void saveFinish(String fileName) {
                saved = fileName;
            }

            public void saveFailed() {
                failed = true;
            }
        };

        // The constructor starts saving at once; prefix "page" with indexes 0 and 1 gives
        // page0.png and page1.png.
        SaveHelper helper = new SaveHelper(activity, "page", listener, pages);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new File(folder, "page1.png").getAbsolutePath(), saved); // the last file is reported
        helper.setName("card.png");
        helper.save(pages);
        shadowOf(Looper.getMainLooper()).idle();
        // After setName, the set name replaces prefix and index.
        assertEquals(new File(folder, "card.png").getAbsolutePath(), saved);
        String[] names = folder.list();
        Arrays.sort(names);
        // Both bitmaps went to card.png, so the folder holds three files.
        assertArrayEquals(new String[]{"card.png", "page0.png", "page1.png"}, names); // one name: each bitmap overwrote it
        // The share name is digits followed by ".share.jpg".
        assertTrue(helper.saveImage(true).getName().matches("\\d+\\.share\\.jpg"));

        new SaveHelper(activity, "", listener, pages);
        shadowOf(Looper.getMainLooper()).idle();
        // An empty prefix falls back to a name of digits followed by ".png".
        assertTrue(saved, new File(saved).getName().matches("\\d+\\.png"));

        saved = null;
        helper.save(new ArrayList<>()); // nothing to write: no file, so no media scan, and failed
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(saved);
        // An empty list writes nothing, so saveFinish is not called and saveFailed is.
        assertTrue(failed);
    }
}
