/*
 * Tests the photo picker screen against a local MediaStore provider whose rows come from PNG files
 * in the app's files/media folder. The first visit asks for READ_MEDIA_IMAGES; a refusal ends in
 * the screen closing, and once the permission is granted the grid shows a take-a-photo tile before
 * the device photos, newest first. Picked photos join the current diary only on Done. The camera
 * tests register a camera app, the manifest's FileProvider and an inline AsyncTask executor, then
 * write a picture into the uri the screen hands out and check that one PNG lands in the app's
 * folder under the public Pictures directory.
 */
package com.renmelix.newCalendarDiary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.renmelix.newCalendarDiary.activity.DiaryGalleryActivityDiary;
import com.renmelix.newCalendarDiary.helpers.MySecretDiaryHelper;
import com.renmelix.newCalendarDiary.models.MySecretDiary;
import com.renmelix.newCalendarDiary.secretdiary.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

/** Photos from the device into the diary, and the take-a-photo tile. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    /** The device's MediaStore as the app reads it: image rows by _ID, newest (highest) first; _ID n opens files/media/n.png. */
    public static class Media extends ContentProvider {
        /**
         * _ID n maps to files/media/n.png.
         */
        private File file(long id) {
            return new File(getContext().getFilesDir(), "media/" + id + ".png");
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media._ID});
            // The row count is the number of files in media, listed from the highest id down, so
            // ids must run from 1 to n with no gap for every row to open. The projection,
            // selection and order arguments are not used.
            for (int id = file(0).getParentFile().list().length; id > 0; id--) c.addRow(new Object[]{id});
            return c;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // parseId reads the trailing number of the uri as the _ID.
            return ParcelFileDescriptor.open(file(ContentUris.parseId(uri)), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        /**
         * Writes are not supported: insert gives null, and delete and update change no rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** n photos on the device (small PNGs); their MediaStore uris, oldest first. */
    static List<Uri> devicePhotos(int n) throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        // Registering Media under MediaStore's authority makes the content resolver's MediaStore
        // queries reach it.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        new File(app.getFilesDir(), "media").mkdirs();
        List<Uri> uris = new ArrayList<>();
        for (int id = 1; id <= n; id++) {
            try (OutputStream out = new FileOutputStream(new File(app.getFilesDir(), "media/" + id + ".png"))) {
                // Each photo is a blank 40 by 30 PNG, file n matching _ID n.
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // The uri the app gets for _ID id is the external images uri with id appended.
            uris.add(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id));
        }
        return uris;
    }

    /**
     * Sets up the manifest's FileProvider. Robolectric gives each test a new cache folder, while
     * FileProvider keeps the paths it first read in a static cache, so that cache is emptied first.
     */
    static void fileProvider() throws ReflectiveOperationException {
        // Reaches FileProvider's private static path cache by reflection; the lookup depends on
        // the library's field name sCache.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // Builds and creates the provider from its manifest entry, so it reads its paths afresh.
        Robolectric.buildContentProvider(FileProvider.class).create();
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final MySecretDiary diary = new MySecretDiary();

    @Before
    public void setUp() {
        // Each test makes its own fresh diary current.
        diary.setDate(new Date());
        MySecretDiaryHelper.getInstance().setCurrentDiary(diary);
    }

    static void idle() {
        // 300 ms of looper time lets the grid load and post its result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private DiaryGalleryActivityDiary openGallery() {
        DiaryGalleryActivityDiary gallery = Robolectric.buildActivity(DiaryGalleryActivityDiary.class).setup().get();
        idle();
        return gallery;
    }

    @Test
    public void pickedPhotosJoinTheDiaryOnDoneOnly() throws IOException {
        List<Uri> photos = devicePhotos(3);
        DiaryGalleryActivityDiary gallery = openGallery();
        ShadowActivity.PermissionsRequest asked = shadowOf(gallery).getLastRequestedPermission();
        // The screen asks for READ_MEDIA_IMAGES and nothing else.
        assertArrayEquals(new String[]{Manifest.permission.READ_MEDIA_IMAGES}, asked.requestedPermissions);
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        // Granting the permission does not call the screen back, so the result callback is called
        // directly.
        gallery.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        RecyclerView grid = gallery.findViewById(R.id.customImagePickerView);
        assertEquals(4, grid.getChildCount()); // the take-a-photo tile, then the device's photos
        // Child 1 is the newest photo, _ID 3.
        grid.getChildAt(1).performClick();
        gallery.findViewById(R.id.btnBack).performClick();
        assertTrue(gallery.isFinishing());
        // Back leaves the pick out of the diary.
        assertTrue(diary.getImages().isEmpty());

        gallery = openGallery(); // allowed before: the grid comes at once
        grid = gallery.findViewById(R.id.customImagePickerView);
        // Children 1 and 3 are _IDs 3 and 1, that is photos.get(2) and photos.get(0), which is the
        // order asserted below.
        grid.getChildAt(1).performClick();
        grid.getChildAt(3).performClick();
        gallery.findViewById(R.id.btnDone).performClick();
        assertTrue(gallery.isFinishing());
        assertEquals(Arrays.asList(photos.get(2), photos.get(0)), diary.getImages());
        // Done also marks the diary changed.
        assertTrue(MySecretDiaryHelper.getInstance().isChanged());
    }

    @Test
    public void refusedStoragePermissionClosesTheGallery() {
        DiaryGalleryActivityDiary gallery = openGallery();
        ShadowActivity.PermissionsRequest asked = shadowOf(gallery).getLastRequestedPermission();
        // A denial goes through the screen's result callback directly, as a grant does.
        gallery.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog(); // "don't ask again": offers the app settings
        // Declining the settings offer closes the gallery.
        settings.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(gallery.isFinishing());
    }

    /** Storage allowed at an earlier visit, a camera app on the device, and SaveHelper's task run at once. */
    private void cameraReady() throws ReflectiveOperationException {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "camera.Take";
        // An image-capture intent now resolves to this activity, so the screen finds a camera to
        // launch.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        fileProvider();
        // AsyncTask work runs inline on the calling thread instead of on a background executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Taps the take-a-photo tile; returns the uri the camera app is to write to. */
    private static Uri takePhoto(DiaryGalleryActivityDiary gallery) {
        ((RecyclerView) gallery.findViewById(R.id.customImagePickerView)).getChildAt(0).performClick();
        // The uri in EXTRA_OUTPUT is where the camera app is expected to write the photo.
        return shadowOf(gallery).getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void takenPhotoIsSavedWholeInPicturesAppFolder() throws Exception {
        cameraReady();
        DiaryGalleryActivityDiary gallery = openGallery();
        RecyclerView grid = gallery.findViewById(R.id.customImagePickerView);
        grid.getChildAt(0).performClick();

        ShadowActivity.IntentForResult sent = shadowOf(gallery).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, sent.intent.getAction());
        Uri output = sent.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output uri is served by the FileProvider, whose authority is the package name plus
        // ".provider".
        assertEquals(app.getPackageName() + ".provider", output.getAuthority());
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) { // the camera app writes there
            Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            photo.eraseColor(Color.RED);
            Paint blue = new Paint();
            blue.setColor(Color.BLUE);
            // 16 of the 64 columns are blue.
            new Canvas(photo).drawRect(0, 0, 16, 48, blue); // its left quarter
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Delivers RESULT_OK for the capture intent to the screen, which then saves the picture.
        shadowOf(gallery).receiveResult(sent.intent, Activity.RESULT_OK, null);

        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), app.getString(R.string.app_name));
        // Lets posted work from the save finish before the folder is listed.
        idle();
        String[] saved = folder.list();
        assertEquals(1, saved.length);
        // The saved name is digits followed by ".png".
        assertTrue(saved[0], saved[0].matches("\\d+\\.png"));
        Bitmap kept = BitmapFactory.decodeFile(new File(folder, saved[0]).getPath());
        int blue = 0;
        // Counts blue pixels along the middle row of the saved picture.
        for (int x = 0; x < kept.getWidth(); x++)
            if (Color.blue(kept.getPixel(x, kept.getHeight() / 2)) > 128) blue++;
        // Whatever the scale, a picture that keeps the whole width stays a quarter blue, within
        // one column for filtering at the edge. A cropped width would change that share.
        assertEquals(kept.getWidth() / 4, blue, 1); // the whole photo fits the width
        // The screen stays open after a taken photo is saved.
        assertFalse(gallery.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoTakenWhileTheGalleryWasRecreatedIsSavedAndAnEmptyOneSaysSo() throws Exception {
        cameraReady();
        ActivityController<DiaryGalleryActivityDiary> gallery = Robolectric.buildActivity(DiaryGalleryActivityDiary.class).setup();
        idle();
        Uri output = takePhoto(gallery.get());
        gallery.recreate(); // the system took the memory back while the camera was open
        idle();
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Calls onActivityResult with request code 22 on the new instance. The photo must still be
        // saved, so the output uri has to survive the recreation.
        shadowOf(gallery.get()).callOnActivityResult(22, Activity.RESULT_OK, null);
        idle();
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), app.getString(R.string.app_name));
        // The recreated screen saved exactly one picture.
        assertEquals(1, folder.list().length);

        takePhoto(gallery.get()); // the camera app answers OK but writes nothing
        shadowOf(gallery.get()).callOnActivityResult(22, Activity.RESULT_OK, null);
        // An empty output file gives the save_failed toast and adds nothing to the folder.
        assertEquals(app.getString(R.string.save_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(1, folder.list().length);
    }
}
