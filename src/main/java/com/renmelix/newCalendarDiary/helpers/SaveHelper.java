/*
 * Writes bitmaps as PNG files into a folder named after the app inside the public Pictures
 * directory, and reports progress through ISaveHelperInterface. A save call stores the bitmaps in
 * the shared bitmaps field and, below Android 10, asks for WRITE_EXTERNAL_STORAGE first. It then
 * starts InitTask, which writes on a pool thread and calls saveStart, saveFinish or saveFailed on
 * the main thread. When permission is requested, the activity has to pass the result to
 * onRequestPermissionsResult, which resumes the save on a grant. SingleMediaScanner makes the last
 * saved file visible to the gallery. saveInCache and the nested FileIO types are separate helpers
 * for cache files and an app folder at the storage root.
 */
package com.renmelix.newCalendarDiary.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.renmelix.newCalendarDiary.secretdiary.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class SaveHelper {
    private final static String TAG = "PROBA";
    /**
     * Request code the host activity must recognise when it routes permission results back to
     * onRequestPermissionsResult.
     */
    public static final int REQUEST_EXTERNAL_STORAGE_CODE = 102;
    /**
     * Bitmaps of the latest save call, read later by the background task. A new save before that
     * task runs changes what it writes.
     */
    ArrayList<Bitmap> bitmaps;

    Activity mActivity;

    /**
     * An activity that implements ISaveHelperInterface becomes the listener automatically;
     * otherwise no callbacks are sent until one is set.
     */
    public SaveHelper(Activity mActivity) {
        this.mActivity = mActivity;
        if (mActivity instanceof ISaveHelperInterface)
            setISaveHelperInterface((ISaveHelperInterface) mActivity);
    }

    public SaveHelper(Activity mActivity, String prefix, ISaveHelperInterface mISaveHelperInterface) {
        this.mActivity = mActivity;
        this.setImageNamePrefix(prefix);
        setISaveHelperInterface(mISaveHelperInterface);
    }

    public SaveHelper(Activity mActivity, ISaveHelperInterface mISaveHelperInterface) {
        this.mActivity = mActivity;
        setISaveHelperInterface(mISaveHelperInterface);
    }


    /**
     * The listener is set before save so that an immediate saveFailed for a null bitmap reaches
     * it.
     */
    public SaveHelper(Activity mActivity, Bitmap bitmap) {
        this.mActivity = mActivity;
        if (mActivity instanceof ISaveHelperInterface)
            setISaveHelperInterface((ISaveHelperInterface) mActivity);
        save(bitmap);
    }

    public SaveHelper(Activity mActivity, ArrayList<Bitmap> bitmap) {
        this.mActivity = mActivity;
        if (mActivity instanceof ISaveHelperInterface)
            setISaveHelperInterface((ISaveHelperInterface) mActivity);
        save(bitmap);
    }

    public SaveHelper(Activity mActivity, ISaveHelperInterface mISaveHelperInterface, Bitmap bitmap) {
        this.mActivity = mActivity;
        setISaveHelperInterface(mISaveHelperInterface);
        save(bitmap);
    }

    public SaveHelper(Activity mActivity, ISaveHelperInterface mISaveHelperInterface, ArrayList<Bitmap> bitmap) {
        this.mActivity = mActivity;
        setISaveHelperInterface(mISaveHelperInterface);
        save(bitmap);
    }

    /**
     * Prefix and listener are set before save because the background task reads both when it names
     * files and reports the outcome.
     */
    public SaveHelper(Activity mActivity, String prefix, ISaveHelperInterface mISaveHelperInterface, Bitmap bitmap) {
        this.mActivity = mActivity;
        setImageNamePrefix(prefix);
        setISaveHelperInterface(mISaveHelperInterface);
        save(bitmap);
    }

    public SaveHelper(Activity mActivity, String prefix, ISaveHelperInterface mISaveHelperInterface, ArrayList<Bitmap> bitmap) {
        this.mActivity = mActivity;
        setImageNamePrefix(prefix);
        setISaveHelperInterface(mISaveHelperInterface);
        save(bitmap);
    }

    /**
     * Used only when neither forShare nor name applies. Null or empty falls back to time-based
     * names.
     */
    public String prefix;

    public void setImageNamePrefix(String prefix) {
        this.prefix = prefix;
    }

    public void save(Bitmap bitmap) {
        // Each call builds a new single-item list, so bitmaps passed to an earlier call are no
        // longer saved.
        bitmaps = new ArrayList<>();
        // A null bitmap fails at once, on the calling thread, without starting a task.
        if (bitmap != null) {
            bitmaps.add(bitmap);

            // Below Android 10, writing to public Pictures needs WRITE_EXTERNAL_STORAGE. The
            // answer arrives in onRequestPermissionsResult with REQUEST_EXTERNAL_STORAGE_CODE,
            // which saves on a grant.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                if (ContextCompat.checkSelfPermission(mActivity, WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(mActivity, new String[]{WRITE_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE_CODE);
                    return;
                }
            }

            saveAs();
        } else {
            if (mISaveHelperInterface != null)
                mISaveHelperInterface.saveFailed();
        }
    }

    public void save(ArrayList<Bitmap> bitmap) {
        // The list is kept by reference, not copied, so changes the caller makes before the task
        // runs show up in the files. An empty list still starts the task, which writes nothing and
        // ends in saveFailed.
        this.bitmaps = bitmap;
        if (bitmap != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                if (ContextCompat.checkSelfPermission(mActivity, WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(mActivity, new String[]{WRITE_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE_CODE);
                    return;
                }
            }
            saveAs();
        } else {
            if (mISaveHelperInterface != null)
                mISaveHelperInterface.saveFailed();
        }
    }

    /**
     * Encodes as JPEG at quality 80 into the cache directory. Returns only the file name, which
     * must be resolved against getCacheDir, or "" when the write failed.
     */
    public String saveInCache(Activity activity, Bitmap bitmap) {

        String fileName = "";
        try {

            // Names come from the current time, so two calls in the same millisecond write the
            // same file.
            fileName = System.currentTimeMillis() + ".jpg";
            File file = new File(activity.getCacheDir(), fileName);
            // try-with-resources closes the stream even if compress throws. Any exception is
            // caught below and turns into the empty name.
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                out.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
            fileName = "";
        }

        return fileName;
    }


    /**
     * The activity must forward its permission results here. A grant of
     * REQUEST_EXTERNAL_STORAGE_CODE starts the save again.
     */
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Other request codes are ignored. An empty grant array (request cancelled) does nothing,
        // not even saveFailed.
        switch (requestCode) {
            case REQUEST_EXTERNAL_STORAGE_CODE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (requestCode == REQUEST_EXTERNAL_STORAGE_CODE)
                        saveAs();
                } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED && requestCode == REQUEST_EXTERNAL_STORAGE_CODE) {
                    // True when the user refused but may still be asked again. False after a
                    // refusal with don't-ask-again, when only the settings screen can grant it.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, PermissionManager.INSTANCE.getExternalStoragePermission())) {
                        // user denied without flagging NEVER ASK AGAIN: explain and ask again
                        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                        builder.setTitle(mActivity.getString(R.string.permission_denied));
                        builder.setMessage(mActivity.getString(R.string.permission_storage));
                        builder.setPositiveButton(mActivity.getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // User clicked OK button
                                ActivityCompat.requestPermissions(mActivity, new String[]{PermissionManager.INSTANCE.getExternalStoragePermission()},
                                        // callback constant
                                        REQUEST_EXTERNAL_STORAGE_CODE);
                            }
                        });
                        builder.setNegativeButton(mActivity.getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // User cancelled the dialog
                            }
                        });

                        // Create the AlertDialog
                        builder.show();

                    } else {
                        // user denied flagging NEVER ASK AGAIN: direct to the app settings
                        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                        builder.setTitle(mActivity.getString(R.string.permission_denied));
                        builder.setMessage(mActivity.getString(R.string.no_storage_permission));
                        builder.setPositiveButton(mActivity.getString(R.string.goToSettings), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", mActivity.getPackageName(), null);
                                intent.setData(uri);
                                // The return from settings arrives in the activity's
                                // onActivityResult under this code, not in this method, so nothing
                                // here resumes the save.
                                mActivity.startActivityForResult(intent, REQUEST_EXTERNAL_STORAGE_CODE);
                            }
                        });
                        builder.setNegativeButton(mActivity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // User cancelled the dialog
                            }
                        });

                        // Create the AlertDialog
                        builder.show();
                    }

                    // Reported as soon as the dialog opens. A later grant from its retry button
                    // comes back through this method and saves, so the listener can see saveFailed
                    // followed by saveStart and saveFinish.
                    if (mISaveHelperInterface != null)
                        mISaveHelperInterface.saveFailed();
                }
                return;
            }
        }
    }

    ISaveHelperInterface mISaveHelperInterface;

    public void setISaveHelperInterface(ISaveHelperInterface mISaveHelperInterface) {
        this.mISaveHelperInterface = mISaveHelperInterface;
    }

    /**
     * saveStart comes before writing, and saveFinish carries the absolute path of the last file.
     * saveFailed covers a null bitmap, a refused permission, and a task that wrote nothing or was
     * cancelled.
     */
    public interface ISaveHelperInterface {
        void saveStart();

        void saveFinish(String fileName);

        void saveFailed();
    }

    private void saveAs() {
        // Runs on the shared thread pool rather than the serial default executor, so several saves
        // can overlap. Each task reads bitmaps, name and prefix only when it runs.
        new InitTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * A fixed file name that, when set and non-empty, overrides prefix naming for every bitmap.
     */
    String name;

    public void setName(String name) {
        this.name = name;
    }

    /**
     * File names, checked in order: forShare gives "<millis>.share.jpg". A non-empty name is used
     * for every bitmap, so each overwrites the last. An empty prefix gives "<millis>.png".
     * Otherwise the prefix plus the index, so "page" gives page0.png, page1.png. Returns the last
     * file, or null if there is no bitmap, the folder cannot be created or a write fails.
     */
    public File saveImage(boolean forShare) {
        Integer counter = 0;
        File file = null;
        try {
            for (; counter < bitmaps.size(); counter++) {
                Bitmap bitmap = bitmaps.get(counter);

                String fileName = "";
                if (forShare)
                    fileName = System.currentTimeMillis() + ".share.jpg";
                else if (name != null && !name.equals("")) {
                    fileName = name;
                } else if (prefix == null || prefix.equals("")) {
                    fileName = System.currentTimeMillis() + ".png";
                } else fileName = prefix + counter + ".png";


                // The folder is Pictures/<app name>, checked on each pass. If it cannot be
                // created, null is returned and the media scanner is not called.
                File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), mActivity.getString(R.string.app_name));
                if (!directory.exists() && !directory.mkdirs()) {
                    return null;
                }

                file = new File(directory, fileName);
                // PNG ignores the quality value 100. compress returning false counts as a write
                // failure and lands in the catch.
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos))
                        throw new IOException("Could not write " + file);
                    fos.flush();
                }
            }

            // Only the last written file is handed to the media scanner.
            if (file != null)
                new SingleMediaScanner(mActivity, file);
            Log.d(TAG, "END -> " + System.currentTimeMillis());

        } catch (IOException e) {
            // A failed write returns null, so the save is reported as failed.
            e.printStackTrace();
            file = null;
        }


        return file;
    }


    public class InitTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Set on the pool thread and read in onPostExecute on the main thread; it stays null when
         * nothing was written.
         */
        String path;

        @Override
        protected Boolean doInBackground(Void... params) {
            // False when nothing was written, which onPostExecute reports as saveFailed.
            File file = saveImage(false);
            if (file != null && file.exists())
                path = file.getAbsolutePath();
            return path != null;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (mISaveHelperInterface != null)
                mISaveHelperInterface.saveStart();
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Without a listener the outcome is not reported anywhere.
            if (mISaveHelperInterface != null) {
                if (success)
                    mISaveHelperInterface.saveFinish(path);
                else
                    mISaveHelperInterface.saveFailed();
            }
        }

        @Override
        protected void onCancelled() {
            if (mISaveHelperInterface != null)
                mISaveHelperInterface.saveFailed();
        }
    }

    /**
     * One-shot scanner. Connecting is asynchronous, so the scan starts in onMediaScannerConnected,
     * and the connection is closed once the scan completes.
     */
    public class SingleMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

        private MediaScannerConnection mediaScanner;
        private File file;

        public SingleMediaScanner(Context context, File f) {
            this.file = f;
            mediaScanner = new MediaScannerConnection(context, this);
            mediaScanner.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            // A null MIME type lets the scanner infer the type from the file extension.
            mediaScanner.scanFile(file.getAbsolutePath(), null);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            mediaScanner.disconnect();
        }

    }

    /**
     * File access rooted at a folder named after the app label directly under external storage.
     * Names are appended to externalStoragePath, which already ends with a separator.
     */
    public class AndroidFileIO implements FileIO {
        AssetManager assets;
        public String externalStoragePath;

        public AndroidFileIO(Context context) {
            assets = context.getAssets();
            externalStoragePath = Environment.getExternalStorageDirectory()
                    .toString() + File.separator + getApplicationName(context)
                    + File.separator;

            File folder = new File(Environment.getExternalStorageDirectory(),
                    getApplicationName(context));
            if (!folder.exists()) {
                // Created up front so that writeFile can open files directly inside it.
                folder.mkdirs();
            }
        }

        public String getApplicationName(Context context) {
            // labelRes is the resource id of the app label from the manifest.
            int stringId = context.getApplicationInfo().labelRes;
            return context.getString(stringId);
        }

        @Override
        public boolean fileExsist(String fileName) {
            File file = new File(externalStoragePath + fileName);
            return file.exists();
        }

        @Override
        public File returnFile(String fileName) {
            return new File(externalStoragePath + fileName);
        }

        @Override
        public InputStream readAsset(String fileName) throws IOException {
            return assets.open(fileName);
        }

        @Override
        public InputStream readFile(String fileName) throws IOException {
            // Throws FileNotFoundException when the file does not exist; the caller closes the
            // stream.
            return new FileInputStream(externalStoragePath + fileName);
        }

        @Override
        public OutputStream writeFile(String fileName) throws IOException {
            // Opens with truncation, replacing any existing content; the caller closes the stream.
            return new FileOutputStream(externalStoragePath + fileName);
        }
    }

    /**
     * File access by name relative to a root chosen by the implementation, with assets read
     * separately by their asset path.
     */
    public interface FileIO {

        public boolean fileExsist(String fileName);

        public File returnFile(String fileName);

        public InputStream readAsset(String fileName) throws IOException;

        public InputStream readFile(String fileName) throws IOException;

        public OutputStream writeFile(String fileName) throws IOException;
    }
}
