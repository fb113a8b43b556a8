/*
 * The start command's host (README): plays the part of the device that would run the app. It
 * starts MainActivity under Robolectric against StandInServer, waits for the background link
 * check, reports the page finished for the URL the app asked its WebView to load (Robolectric's
 * WebView loads nothing), prints what the screen shows and writes target/screen.png. Its name
 * keeps it out of the default test run.
 */
package com.example.kapsul4d;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public final class AppLauncher {
    @Test
    public void start() throws Exception {
        StandInServer.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.loadTask.get(40, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        String url = shadowOf(activity.webView).getLastLoadedUrl();
        if (url != null) {
            shadowOf(activity.webView).getWebViewClient().onPageFinished(activity.webView, url);
        }
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Status: " + (activity.statusPanel.getVisibility() == View.VISIBLE
                ? activity.statusMessage.getText() : "(hidden)"));
        System.out.println("Loaded URL: " + url);
        System.out.println("Push prompt visible: " + (activity.pushPrompt.getVisibility() == View.VISIBLE));
        System.out.println("Update prompt visible: " + (activity.updatePrompt.getVisibility() == View.VISIBLE));

        View decor = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screen));
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: target/screen.png");
    }
}
