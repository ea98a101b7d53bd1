package com.dratevio.jietiwuyou;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The app opens on the home tab, under the shared action bar, listing the server's questions. */
public class StartTest extends AppTestBase {

    @Test
    public void opensOnHomeTabListingQuestions() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView title = main.getTitleTextView();
        assertEquals("全部问题", title.getText().toString());
        waitForText(main, "植物细胞和动物细胞有什么不同？");
        assertNotNull(findText(main, "发现"));
    }

    /** A crash is written to the day's log in the app's own files. */
    @Test
    public void crashIsLoggedInTheAppsFiles() throws Exception {
        // The app's default handler gets the uncaught exception on this thread before it ends, so
        // join() waits until the log is written.
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("测试崩溃");
        });
        crashing.start();
        crashing.join();
        File[] logs = new File(RuntimeEnvironment.getApplication().getFilesDir(), "dataRoot/log").listFiles();
        // Exactly one file, the day's log, is expected in dataRoot/log.
        assertEquals(1, logs.length);
        assertTrue(new String(Files.readAllBytes(logs[0].toPath()), "UTF-8").contains("测试崩溃"));
    }
}
