/*
 * Unit tests for the rules of the shared MySecretDiaryHelper on Robolectric's application. Before
 * each test, load re-reads the stored diaries into the helper, so whatever earlier tests left in
 * memory is replaced. The tests check that add keeps one diary per calendar day and that delete
 * removes by day. They also check that checkPhotos drops image uris whose files are missing and
 * reports whether it dropped any, that the changed flag only clears when another diary is made
 * current, and that the emoticon count matches the numbered drawables.
 */
package com.renmelix.newCalendarDiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import com.renmelix.newCalendarDiary.helpers.MySecretDiaryHelper;
import com.renmelix.newCalendarDiary.helpers.ResourcesHelper;
import com.renmelix.newCalendarDiary.models.MySecretDiary;

import org.joda.time.LocalDateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The rules of MySecretDiaryHelper the diary screens rest on, and the emoticon count. */
@RunWith(RobolectricTestRunner.class)
public class DiaryHelperTest {
    Application app = RuntimeEnvironment.getApplication();
    MySecretDiaryHelper helper = MySecretDiaryHelper.getInstance();

    @Before
    public void reset() {
        helper.load(app);
    }

    static MySecretDiary diary(LocalDateTime time, String title) {
        MySecretDiary diary = new MySecretDiary();
        diary.setDate(time.toDate());
        diary.setTitle(title);
        return diary;
    }

    List<String> storedTitles() {
        List<String> titles = new ArrayList<>();
        // Reads back through load rather than from memory, so the assertions check what was
        // stored.
        for (MySecretDiary diary : helper.load(app)) titles.add(diary.getTitle());
        return titles;
    }

    @Test
    public void addReplacesTheSameDaysDiaryAndDeleteRemovesItsDay() {
        LocalDateTime morning = new LocalDateTime(2024, 3, 3, 9, 0);
        helper.add(diary(morning, "first"), app);
        helper.add(diary(morning.plusDays(1), "other"), app);
        // 9:00 plus 12 hours is 21:00 on 3 March, the same day as "first", so "second" replaces
        // it. "other", on 4 March, stays, and the stored order is other, second.
        helper.add(diary(morning.plusHours(12), "second"), app);
        assertEquals(Arrays.asList("other", "second"), storedTitles());

        // A diary at 14:00 on 4 March with an empty title still deletes "other": only the day is
        // compared.
        helper.delete(diary(morning.plusDays(1).plusHours(5), ""), app);
        assertEquals(Collections.singletonList("second"), storedTitles());
    }

    @Test
    public void checkPhotosDropsEveryPhotoThatNoLongerResolves() throws IOException {
        File kept = new File(app.getFilesDir(), "kept.jpg");
        // An empty file is enough for this photo to count as resolving.
        new FileOutputStream(kept).close();
        MySecretDiary diary = new MySecretDiary();
        diary.putImage(Uri.fromFile(new File(app.getFilesDir(), "gone1.jpg")));
        diary.putImage(Uri.fromFile(new File(app.getFilesDir(), "gone2.jpg")));
        diary.putImage(Uri.fromFile(kept));
        helper.setCurrentDiary(diary);

        // The first call drops both missing files and returns true. The second finds nothing to
        // drop and returns false.
        assertTrue(helper.checkPhotos(app));
        assertEquals(Collections.singletonList(Uri.fromFile(kept)), diary.getImages());
        assertFalse(helper.checkPhotos(app));
    }

    @Test
    public void changedStaysSetUntilAnotherDiaryIsOpened() {
        helper.setCurrentDiary(new MySecretDiary());
        helper.setChanged(true);
        helper.setChanged(false);
        // setChanged(false) leaves an already set flag set.
        assertTrue(helper.isChanged());
        helper.setCurrentDiary(new MySecretDiary());
        assertFalse(helper.isChanged());
    }

    @Test
    public void emoticonCountIsTheNumberedEmoticonDrawables() {
        int numbered = 0;
        // Counts emoticon_1, emoticon_2 and so on up to the first missing number. getIdentifier
        // returns 0 for an unknown name, so a gap ends the count.
        while (app.getResources().getIdentifier("emoticon_" + (numbered + 1), "drawable", app.getPackageName()) != 0)
            numbered++;
        assertTrue(numbered > 0);
        assertEquals(numbered, ResourcesHelper.countDrawableWithDigits("emoticon_"));
    }
}
