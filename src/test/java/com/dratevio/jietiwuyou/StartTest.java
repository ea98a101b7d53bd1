package com.dratevio.jietiwuyou;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** J1: the app opens on the home tab, under the shared action bar, listing the server's questions. */
public class StartTest extends AppTestBase {

    @Test
    public void opensOnHomeTabListingQuestions() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView title = main.getTitleTextView();
        assertEquals("全部问题", title.getText().toString());
        waitForText(main, "植物细胞和动物细胞有什么不同？");
        assertNotNull(findText(main, "发现"));
    }
}
