package com.dratevio.jietiwuyou;

import android.widget.ListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import org.junit.Test;
import org.robolectric.Robolectric;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

public class HomeDbgTest extends AppTestBase {
    @Test
    public void dbg() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PullToRefreshListView list = (PullToRefreshListView) main.findViewById(R.id.list_home);
        waitForText(main, "植物细胞和动物细胞有什么不同？");
        ListView lv = list.getRefreshableView();
        System.out.println("DBG size " + list.getWidth() + "x" + list.getHeight() + " count " + lv.getCount() + " first " + lv.getFirstVisiblePosition() + " last " + lv.getLastVisiblePosition() + " children " + lv.getChildCount());
        lv.setSelection(lv.getCount() - 1);
        System.out.println("DBG after sel layoutRequested " + lv.isLayoutRequested() + " first " + lv.getFirstVisiblePosition() + " last " + lv.getLastVisiblePosition());
        shadowOf(getMainLooper()).idle();
        System.out.println("DBG idle: layoutRequested " + lv.isLayoutRequested() + " first " + lv.getFirstVisiblePosition() + " last " + lv.getLastVisiblePosition());
        shadowOf(getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        System.out.println("DBG idleFor: layoutRequested " + lv.isLayoutRequested() + " first " + lv.getFirstVisiblePosition() + " last " + lv.getLastVisiblePosition());
    }
}
