package com.dratevio.jietiwuyou;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dratevio.jietiwuyou.app.UserInfoControl;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;
import stubserver.StubServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the server stand-in on its test seed (src/test/resources/seed.json) for each test, on the port
 * url.WPConfig.kBASEURL names, and gives the tests a few ways to wait for and look at what the app shows.
 * Seed users: 1 小明 13800000001/123456 (rich), 2 小红 13800000002/123456 (poor), 3 王老师 (member).
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestBase {
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        // Robolectric log output goes to stdout, so it shows in the test output.
        org.robolectric.shadows.ShadowLog.stream = System.out;
        // The port must match the one in url.WPConfig.kBASEURL. Each test starts from the same
        // seed file.
        server = StubServer.start(8080, "src/test/resources/seed.json");
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        // the app's EventBus is process-wide: drop the subscribers of this test's activities
        Field instance = EventBus.class.getDeclaredField("defaultInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Logs the user in as the app does after login.html answers. */
    protected static void login(String uid) {
        // This sets local state only. The server is not asked.
        UserInfoControl.getInstance(RuntimeEnvironment.getApplication()).setUserId(uid).setLogin(true);
    }

    /** Runs the main looper (where the server's answers arrive) until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        // A 15-second wall-clock limit, because answers come from the server's own threads.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // In PAUSED looper mode, main-looper tasks run only when idled here.
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                // The short sleep gives the server's threads time to answer between idles.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper for a while, for the calls whose answer changes nothing a test can wait on. */
    protected static void settle() {
        // Keeps idling for 1.5 s of wall-clock time.
        long end = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** The shown view whose text is exactly this, or null. */
    protected static TextView findText(View root, String text) {
        // Views that are not shown, and everything under them, never match.
        if (!root.isShown()) {
            return null;
        }
        // contentEquals compares the exact characters, so styled text matches too, but partial
        // text does not.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static TextView findText(Activity activity, String text) {
        return findText(activity.getWindow().getDecorView(), text);
    }

    /** Waits until the screen shows this text, and returns its view. */
    protected static TextView waitForText(Activity activity, String text) {
        waitFor(() -> findText(activity, text) != null);
        return findText(activity, text);
    }

    /** Asks the server directly (GET /App/Api/...), to check what it holds. */
    protected static JsonObject api(String pathAndQuery) throws Exception {
        // This asks the server without going through the app. The body is read as UTF-8 because it
        // holds Chinese names.
        try (InputStreamReader in = new InputStreamReader(new URL("http://localhost:8080/App/Api/" + pathAndQuery).openStream(), "UTF-8")) {
            return new JsonParser().parse(in).getAsJsonObject();
        }
    }

    /** Scrolls to the start or the end and pulls the list there with the finger. */
    protected static void pull(PullToRefreshListView list, boolean fromEnd) {
        ListView lv = list.getRefreshableView();
        // the first or last row: the pull frames before and after them can't be selected
        lv.setSelection(fromEnd ? lv.getCount() - 2 : 1);
        waitFor(() -> fromEnd ? lv.getLastVisiblePosition() >= lv.getCount() - 2 : lv.getFirstVisiblePosition() <= 1);
        float x = list.getWidth() / 2f, y = list.getHeight() / 2f;
        // -1 pulls up from the end; +1 pulls down from the start.
        int dir = fromEnd ? -1 : 1;
        // All events of the gesture share one timestamp.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (float d : new float[]{40, 50, 1000}) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y + dir * d, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y + dir * 1000, 0));
        // Fails straight away if the gesture did not start a load, rather than waiting out the
        // timeout.
        assertTrue("the pull started a load", list.isRefreshing());
        waitFor(() -> !list.isRefreshing());
    }
}
