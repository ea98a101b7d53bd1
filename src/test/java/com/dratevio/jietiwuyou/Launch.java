/*
 * Builds MainActivity under Robolectric with native graphics and advances the main looper in 30
 * steps of 100 ms fake time plus 100 ms real time, so replies from the server can arrive and post
 * back. It then dumps the decor view into target/screen in two forms. main.txt gets the text of
 * every shown, non-empty TextView, in depth-first order. main.png gets a full-size ARGB_8888
 * drawing of the window.
 */
package com.dratevio.jietiwuyou;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in Robolectric against the running server stand-in (see README), lets the main looper run,
 * and writes what the screen shows to target/screen/: main.txt (its texts) and main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each step moves the fake clock 100 ms and sleeps 100 ms of real time, about 3 s in all.
        // The sleep lets background threads finish work that the next idle then delivers on the
        // main thread.
        for (int i = 0; i < 30; i++) {
            shadowOf(getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(100);
        }
        View window = activity.getWindow().getDecorView();
        File dir = new File("target/screen");
        // mkdirs returns false when the folder already exists; the result is not checked, so a
        // second run overwrites both files.
        dir.mkdirs();
        try (PrintWriter texts = new PrintWriter(new File(dir, "main.txt"), "UTF-8")) {
            writeTexts(window, texts);
        }
        // The bitmap takes the decor view's laid-out size, so the picture matches the window
        // exactly.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream(new File(dir, "main.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("screen written to " + dir.getAbsolutePath());
    }

    private static void writeTexts(View view, PrintWriter out) {
        // isShown is false when this view or any ancestor is not VISIBLE, so a whole hidden
        // subtree is skipped here.
        if (!view.isShown()) {
            return;
        }
        // EditText is a TextView too, so field contents are written along with labels; empty texts
        // are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                writeTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
