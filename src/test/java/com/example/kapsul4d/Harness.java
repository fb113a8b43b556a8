package com.example.kapsul4d;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.TimeUnit;

/** Starts MainActivity against StandInServer as the app starts, and waits for its work. */
final class Harness {
    static ActivityController<MainActivity> start() throws Exception {
        StandInServer.start();
        return launch();
    }

    /** Starts the app against the server's answers as they are. */
    static ActivityController<MainActivity> launch() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        awaitLoad(controller.get());
        return controller;
    }

    static void awaitLoad(MainActivity activity) throws Exception {
        activity.loadTask.get(40, TimeUnit.SECONDS);
        idle();
    }

    /** Plays the WebView's part: the page the app asked for has finished. */
    static void finishPage(MainActivity activity) {
        shadowOf(activity.webView).getWebViewClient()
                .onPageFinished(activity.webView, shadowOf(activity.webView).getLastLoadedUrl());
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean shown(View view) {
        return view.getVisibility() == View.VISIBLE;
    }
}
