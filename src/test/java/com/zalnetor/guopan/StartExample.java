/*
 * Builds MainActivity and lets 2.5 s of posted main-looper work run so sign-in and the game load
 * can happen. It then prints the loaded URL and whether the splash is hidden. It asserts nothing,
 * so it passes whatever those show.
 */
package com.zalnetor.guopan;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Starts the app as Android would, with Robolectric as its host (not part of the tests): see README.md. */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        WebView webView = activity.findViewById(R.id.root_web_view);
        System.out.println("game loaded: " + shadowOf(webView).getLastLoadedUrl());
        System.out.println("splash gone: " + (activity.findViewById(R.id.splash).getVisibility() == View.GONE));
    }
}
