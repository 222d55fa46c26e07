/*
 * Brings up the splash screen, lets one second of looper time pass, and builds MainActivity from
 * the intent the splash started, just as the system would deliver it. The first screen is drawn to
 * a PNG and then sent to the background before the storage permission is granted and the second
 * app's main screen is built and drawn. NATIVE graphics mode makes the drawing produce real
 * pixels, so the saved pictures show the actual layouts.
 */
package com.simply.file;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app with Robolectric as its host: both launcher screens come up as Android starts
 * them, and a picture of each is saved under target/. Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity splash = Robolectric.buildActivity(com.elrivik.main.SplashActivity.class).setup().get();
        // One second of looper time lets the splash delay run out; the intent read next must not
        // be null for MainActivity to be built from it.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        ActivityController<com.elrivik.main.MainActivity> elrivik =
                Robolectric.buildActivity(com.elrivik.main.MainActivity.class, next).setup();
        save(elrivik.get(), "elrivik-main");
        elrivik.pause().stop(); // to the background, as Android does before the next screen comes up

        // Granted before the second screen is built, so the screen finds the permission already
        // held at startup.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        save(Robolectric.buildActivity(file.simply.com.activity.MainActivity.class).setup().get(), "simply-file-main");
    }

    private static void save(Activity activity, String name) throws Exception {
        // Runs any posted layout or view updates so the picture shows the settled screen.
        ShadowLooper.idleMainLooper();
        View view = activity.getWindow().getDecorView();
        // The decor view's laid-out size sets the bitmap size; ARGB_8888 keeps full color and
        // alpha.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Relative to the working directory; made absolute only so the printed path is complete.
        File file = new File("target", name + ".png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen of " + activity.getClass().getName() + " saved to " + file);
    }
}
