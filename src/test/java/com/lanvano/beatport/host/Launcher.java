package com.lanvano.beatport.host;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command (not a test: it asserts nothing). Robolectric is the host: the app is
 * built from the manifest, the stub server stands in for the API, and the launcher activity is
 * started; whatever the app opens is followed for a while, then the screen reached is printed and
 * drawn to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        AppHost host = AppHost.start();
        try {
            // -Dlauncher.user=demo -Dlauncher.password=demo1234 logs in through the app first;
            // -Dlauncher.skipLogin=true continues as a guest, as the intro's "skip" does.
            if (System.getProperty("launcher.user") != null) {
                // Logs in before launch, so the launcher activity starts with the account in
                // place.
                host.loginAs(System.getProperty("launcher.user"), System.getProperty("launcher.password"));
            } else if (Boolean.getBoolean("launcher.skipLogin")) {
                // Set before launch, so the first screen is chosen with it.
                com.lanvano.beatport.utils.SharedPreferencesUtils.setShouldSkipLoginScreen(host.app, true);
            }
            host.launch();
            // Follows the app for 8000 ms unless -Dlauncher.millis gives another number.
            host.runFor(Long.getLong("launcher.millis", 8000));
            Activity activity = host.current();
            System.out.println("Screen reached: " + activity.getClass().getName());
            View root = activity.getWindow().getDecorView();
            // A decor view that was never laid out has zero size, and createBitmap would throw for
            // it, so nothing is drawn then.
            if (root.getWidth() > 0 && root.getHeight() > 0) {
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new android.graphics.Canvas(bitmap));
                // The target directory must already exist, because FileOutputStream does not
                // create it.
                try (FileOutputStream out = new FileOutputStream(new File("target", "screen.png"))) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("Screen drawn to target/screen.png");
            }
        } finally {
            // Stops the host even when login, launch or drawing throws.
            host.stop();
        }
    }
}
