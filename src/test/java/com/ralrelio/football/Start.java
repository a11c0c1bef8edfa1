/*
 * Starts the servers, opens the activity the package manager names as the app's launcher under
 * Robolectric, and follows one hand-off if that screen finishes at once. It then prints the
 * visible texts depth-first and renders the window's decor view into a PNG. main runs the single
 * test through JUnitCore, so it works both as a test and as a plain program.
 */
package com.ralrelio.football;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StubServers;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: starts the stand-in servers, opens the app from the manifest's launcher under Robolectric,
 * prints the texts the screen shows, writes target/screenshots/start.png and exits.
 * Run it with `mvn -q test-compile exec:java`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // Started before any screen is built, so requests the first screen sends during setup have
        // servers to reach.
        StubServers.start();
        Application app = RuntimeEnvironment.getApplication();
        // The launch intent's component names the manifest's launcher activity; open loads that
        // class by name.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = open(intent);
        // a screen that finishes at once hands on to the one it started (a later start skips the guide)
        Intent next = shadowOf(screen).getNextStartedActivity();
        // Only one hand-off is followed: if the second screen also finishes at once, it is still
        // the one printed and drawn.
        if (screen.isFinishing() && next != null) {
            screen = open(next);
        }
        System.out.println("app: " + app.getClass().getName() + ", screen: " + screen.getClass().getName());
        print(screen.getWindow().getDecorView());
        View decor = screen.getWindow().getDecorView();
        // The size comes from the layout Robolectric did in setup; Bitmap.createBitmap throws if
        // either side is zero.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // Under the NATIVE graphics mode declared on the class, draw puts real pixels into the
        // bitmap.
        decor.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/start.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screenshot: " + out.getAbsolutePath());
    }

    private static Activity open(Intent intent) throws Exception {
        // asSubclass throws ClassCastException if the named class is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Idling runs what setup posted, so finishing and the next started activity are visible to
        // the caller.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void print(View view) {
        // INVISIBLE and GONE both prune the whole subtree; empty TextViews print nothing.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // The exit code is 0 only when the test passed; System.exit also ends the JVM whatever
        // threads are still running.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
