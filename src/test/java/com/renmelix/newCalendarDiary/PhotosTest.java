/*
 * A test that puts three device photos, from GalleryTest.devicePhotos, on a fresh diary and makes
 * it the current diary in the shared MySecretDiaryHelper. It then opens the photo grid and taps
 * the middle photo. The started intent opens the full-size pager at that photo; Delete there
 * removes it from the diary, marks the helper changed and closes the pager. Resuming the grid
 * shows the two photos left, and Add starts the gallery screen.
 */
package com.renmelix.newCalendarDiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renmelix.newCalendarDiary.activity.DiaryGalleryActivityDiary;
import com.renmelix.newCalendarDiary.activity.PhotoViewActivityDiary;
import com.renmelix.newCalendarDiary.activity.PhotosActivityDiary;
import com.renmelix.newCalendarDiary.helpers.MySecretDiaryHelper;
import com.renmelix.newCalendarDiary.models.MySecretDiary;
import com.renmelix.newCalendarDiary.secretdiary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** The diary's photos, a full-size pager, Delete and Add. */
@RunWith(RobolectricTestRunner.class)
public class PhotosTest {
    @Test
    public void tappedPhotoOpensFullSizeAndDeleteRemovesIt() throws Exception {
        List<Uri> photos = GalleryTest.devicePhotos(3);
        MySecretDiary diary = new MySecretDiary();
        diary.setDate(new Date());
        for (Uri photo : photos) diary.putImage(photo);
        // The grid and the pager both read this current diary from the singleton helper, which is
        // how the delete in the pager reaches the grid.
        MySecretDiaryHelper.getInstance().setCurrentDiary(diary);

        ActivityController<PhotosActivityDiary> controller = Robolectric.buildActivity(PhotosActivityDiary.class).setup();
        PhotosActivityDiary screen = controller.get();
        // Lets the grid bind its cells; the count below is the number of child views laid out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        RecyclerView grid = screen.findViewById(R.id.customImagePickerView);
        assertEquals(3, grid.getChildCount());
        // Index 1 is the middle of the three photos.
        grid.getChildAt(1).performClick();

        Intent open = shadowOf(screen).getNextStartedActivity();
        // The grid is paused and stopped while the pager covers it, so the later restart and
        // resume reload it.
        controller.pause().stop();
        PhotoViewActivityDiary view = Robolectric.buildActivity(PhotoViewActivityDiary.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView pager = view.findViewById(R.id.recyclerViewPager);
        // The pager opens on the tapped position, 1.
        assertEquals(1, ((LinearLayoutManager) pager.getLayoutManager()).findFirstCompletelyVisibleItemPosition());
        view.findViewById(R.id.btnDelete).performClick();
        assertTrue(view.isFinishing());
        // Deleting the middle photo keeps the other two in their order.
        assertEquals(Arrays.asList(photos.get(0), photos.get(2)), diary.getImages());
        assertTrue(MySecretDiaryHelper.getInstance().isChanged());

        // Restart and resume bring the grid back up; it then shows two cells.
        controller.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, grid.getChildCount());
        screen.findViewById(R.id.btnAdd).performClick();
        assertEquals(DiaryGalleryActivityDiary.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
