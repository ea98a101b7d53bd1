/*
 * Checks the question tab's photo slot with native graphics. A tap on rl_cam_back opens an action
 * sheet whose buttons start the camera or the gallery. The test writes a real 64×48 JPEG where the
 * app expects it and feeds the result back with receiveResult. Once a photo is set, the same slot
 * opens ImageViewActivity_, which rotates the image and deletes the file. The pick test then asks
 * with the photo alone, compares the uploaded annex bytes, and saves the question's picture
 * through the viewer's 下载.
 */
package com.dratevio.jietiwuyou;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.dratevio.jietiwuyou.controls.home.HomeDescriptionActivity_;
import com.dratevio.jietiwuyou.helpers.ImageViewActivity_;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

import javax.imageio.ImageIO;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The question's photo slot: take or pick a photo through the action sheet, view, rotate and delete it;
 * a question's picture opened for download is saved.
 * Native graphics, as the README's start uses, so that BitmapFactory really decodes the photo.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoTest extends AppTestBase {

    @Test
    public void takesPhotoViewsRotatesAndDeletesIt() throws Exception {
        MainActivity main = AskTest.openQuestionTab("1");
        main.findViewById(R.id.rl_cam_back).performClick();
        // Lets the sheet show before its buttons are looked for.
        shadowOf(getMainLooper()).idle();
        waitForText(main, "取消").performClick();
        shadowOf(getMainLooper()).idle();
        // Cancel closes the sheet and starts nothing.
        assertNull(findText(main, "拍一张"));
        assertNull(shadowOf(main).getNextStartedActivity());

        main.findViewById(R.id.rl_cam_back).performClick();
        shadowOf(getMainLooper()).idle();
        Intent camera = sheet(main, "拍一张");
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The app names the output file in EXTRA_OUTPUT; the camera never runs, so the test writes
        // the JPEG there.
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        writeJpeg(photo);
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        shadowOf(getMainLooper()).idle();
        // The 拍照提问 label hides once a photo is set.
        assertNull(findText(main, "拍照提问"));

        // a tap on the shown photo opens the viewer
        main.findViewById(R.id.rl_cam_back).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ImageViewActivity_.class.getName(), open.getComponent().getClassName());
        // The viewer gets the photo's path as the photoPath extra.
        assertEquals(photo.getPath(), open.getStringExtra("photoPath"));
        ImageViewActivity_ viewer = Robolectric.buildActivity(ImageViewActivity_.class, open).setup().get();
        waitForText(viewer, "查看大图");
        ImageView image = viewer.findViewById(R.id.giv_image);
        assertTrue(image.getDrawable() != null);
        viewer.findViewById(R.id.bt_rosole).performClick();
        // Moves the clock 300 ms so the rotation has ended before the angle is read.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        // bt_rosole turns the image to 90°, and bt_right_rotate below turns it back to 0°.
        assertEquals(90f, image.getRotation(), 0.01f);
        viewer.findViewById(R.id.bt_right_rotate).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(0f, image.getRotation(), 0.01f);

        findText(viewer, "删除").performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(viewer.isFinishing());
        // Delete removes the file itself, and the slot returns to its empty look.
        assertFalse(photo.exists());
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_camer).getVisibility());
        assertTrue(findText(main, "拍照提问") != null);
    }

    @Test
    public void picksPhotoAndAsksWithItAlone() throws Exception {
        MainActivity main = AskTest.openQuestionTab("1");
        main.findViewById(R.id.rl_cam_back).performClick();
        shadowOf(getMainLooper()).idle();
        Intent pick = sheet(main, "选一张");
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picked = File.createTempFile("picked", ".jpg");
        writeJpeg(picked);
        // The gallery result carries a file Uri to the temp JPEG.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        shadowOf(getMainLooper()).idle();
        assertNull(findText(main, "拍照提问"));

        AskTest.choose(main, "小学", "语文");
        main.findViewById(R.id.bt_student).performClick();
        Intent shown = AskTest.submitAndWaitForQuestion(main);
        JsonObject ask = AskTest.askOf(shown);
        // Asked with the photo alone, the content is an empty string and the picture goes in
        // annex.
        assertEquals("", ask.get("content").getAsString());
        try (InputStream in = new URL(ask.get("annex").getAsString()).openStream()) {
            // The stored annex holds exactly the bytes of the picked file.
            assertArrayEquals(Files.readAllBytes(picked.toPath()), in.readAllBytes());
        }

        // on the question's screen its picture opens for download: 下载 saves it to the pictures folder
        HomeDescriptionActivity_ detail = Robolectric.buildActivity(HomeDescriptionActivity_.class, shown).setup().get();
        ImageView head = detail.findViewById(R.id.ask_detail_head_img);
        // The head image must be loaded before the tap opens it.
        loaded(head);
        head.performClick();
        ImageViewActivity_ viewer = MineTest.follow(detail, ImageViewActivity_.class);
        loaded(viewer.findViewById(R.id.giv_image));
        findText(viewer, "下载").performClick();
        assertTrue(viewer.isFinishing());
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        // The Robolectric sandbox starts each test with empty storage, so exactly one file is
        // expected.
        assertEquals(1, saved.length);
        // Width 64 shows the saved picture is the one that was picked.
        assertEquals(64, ImageIO.read(saved[0]).getWidth());
    }

    /** Taps a button of the action sheet and returns the screen it started. */
    private static Intent sheet(MainActivity main, String button) {
        waitForText(main, button).performClick();
        shadowOf(getMainLooper()).idle();
        return shadowOf(main).getNextStartedActivity();
    }

    /** Waits for Picasso to show its picture (its dispatcher's delayed batches need the clock to move). */
    private static void loaded(ImageView image) {
        waitFor(() -> {
            // Each poll moves the clock 250 ms so the delayed batches run.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(250));
            return image.getDrawable() != null;
        });
    }

    private static void writeJpeg(File file) throws Exception {
        file.getParentFile().mkdirs();
        // A blank 64×48 RGB image is enough; its width is checked after the download.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
    }
}
