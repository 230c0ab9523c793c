package com.alvatix.jinglingu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (start.sh): runs the backend stand-in and launches the app from the manifest's
 * launcher activity, as Android would, under Robolectric as the host; lets the splash's 3 s pass,
 * prints which screen shows and writes a PNG of it. Not a test.
 */
public class StartApp extends Harness {

    @Test
    public void start() throws Exception {
        System.out.println("backend stand-in at " + backend.baseUrl());
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity shown = start(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
        pass(Duration.ofSeconds(3));
        for (Intent next = shadowOf(shown).getNextStartedActivity(); next != null; next = shadowOf(shown).getNextStartedActivity()) {
            shown = start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        }
        System.out.println("showing: " + shown.getClass().getName());
        if (!"NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
            System.out.println("no screen image: native graphics are not available on this machine");
            return;
        }
        File png = new File("target/screen.png");
        try {
            View screen = shown.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen written to " + png.getAbsolutePath());
        } catch (Throwable e) {
            System.out.println("no screen image on this machine: " + e);
        }
    }
}
