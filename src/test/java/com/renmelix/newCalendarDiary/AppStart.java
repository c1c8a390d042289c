/*
 * Walks through the screens the app opens from its launcher intent, at most six. Each intent is
 * built into an activity and the main looper runs a second. The decor view is then drawn into a
 * bitmap and saved as a numbered PNG, and after 15 more seconds the next activity the app started
 * becomes the next screen. The walk ends when no activity was started.
 */
package com.renmelix.newCalendarDiary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.startup.InitializationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The README's start: Android's part played by Robolectric. It launches the manifest's launcher
 * activity in the real application, runs the main looper, and for each screen the app moves on
 * to, writes a picture to target/screens/ and prints the activity's name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Runs the androidx startup provider by hand, so initializers declared in the manifest run
        // before the first screen, as at a process start.
        Robolectric.setupContentProvider(InitializationProvider.class, app.getPackageName() + ".androidx-startup");
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        File dir = new File("target/screens");
        dir.mkdirs();
        // The cap of six ends the walk even if screens keep starting one another.
        for (int n = 1; intent != null && n <= 6; n++) {
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            View root = activity.getWindow().getDecorView();
            // Native graphics mode and the 360x640dp xhdpi qualifier give the decor view a real
            // size: at xhdpi's factor of 2 the bitmap is 720 by 1280 pixels.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File(dir, n + "-" + screen.getSimpleName() + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen " + n + ": " + screen.getName() + " -> " + file);
            // Fifteen seconds of looper time lets delayed moves to the next screen happen before
            // the queue is read.
            ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
            // A null intent means nothing was started, which ends the loop.
            intent = shadowOf(app).getNextStartedActivity();
        }
    }
}
