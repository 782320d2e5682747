package com.jalrafen.coffee_automatization;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start (see README): boots the app from its launcher activity against the replacement
 * server, then prints the activity shown with its visible texts and writes target/screen.png.
 * Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity shown = AppRunner.launch();
        System.out.println("Server: " + AppRunner.server().url());
        System.out.println("Activity shown: " + shown.getClass().getName());
        System.out.println("Visible texts:");
        for (String text : AppRunner.visibleTexts(shown)) {
            System.out.println("  " + text);
        }
        File png = new File("target/screen.png");
        AppRunner.screenshot(shown, png);
        System.out.println("Screen: " + png.getAbsolutePath());
    }
}
