/*
 * Covers the profile on the me tab and the settings screen against the server. It checks figures
 * read from userInfo and refreshed by a pull-down gesture, and a camera avatar that is uploaded
 * and shown. It also covers a nickname change, logging out, and the update check from settings and
 * at app start. Server-side effects are read through api and the file URLs the server returns.
 * newerVersionServer restarts the server on a seed copy with verCode 2, which makes an update
 * available.
 */
package com.dratevio.jietiwuyou;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratevio.jietiwuyou.app.UserInfoControl;
import com.dratevio.jietiwuyou.controls.user.LoginActivity_;
import com.dratevio.jietiwuyou.controls.user.UpdateNicknameActivity_;
import com.dratevio.jietiwuyou.controls.user.UserCenterActivity_;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My profile on the me tab, and settings (nickname, update check, log out). */
public class ProfileTest extends AppTestBase {

    /** Figures, level and membership from userInfo; a pull down shows what the server holds now. */
    @Test
    public void showsProfileAndRefreshes() throws Exception {
        login("3");
        MainActivity main = meTab();
        waitForText(main, "王老师");
        JsonObject body = api("userInfo?uid=3").getAsJsonObject("body");
        waitFor(() -> "50".equals(text(main, R.id.user_coin))); // the name may show from the last login first
        // textView15 shows the balance with two decimals; the counters below are compared with
        // userInfo rather than fixed numbers.
        assertEquals("60.00", text(main, R.id.textView15));
        assertEquals(body.get("answer").getAsString(), text(main, R.id.textView10));
        assertEquals(body.get("adopt").getAsString(), text(main, R.id.textView2));
        assertEquals(body.get("badopt").getAsString(), text(main, R.id.textView8));
        assertEquals("lv " + body.getAsJsonObject("lv").get("num").getAsString(), text(main, R.id.user_level));
        // The start and end seconds go through day(); a line break follows the colon.
        assertEquals("您是会员，有效期为：\n" + day(1717000000L) + "至 " + day(1893456000L), text(main, R.id.tv_member_end_time));

        // A direct 1-yuan exchange on the server moves coins from 50 to 60 and the balance from
        // 60.00 to 59.00. The screen shows the change only after the pull refreshes it.
        api("exchange?uid=3&yuan=1");
        pullDown(main.findViewById(R.id.user_refresh_layout));
        waitFor(() -> "60".equals(text(main, R.id.user_coin)));
        assertEquals("59.00", text(main, R.id.textView15));
    }

    /** A new avatar taken with the camera is shown and uploaded as the user's head. */
    @Test
    public void uploadsNewAvatarFromCamera() throws Exception {
        login("1");
        MainActivity main = meTab();
        waitForText(main, "小明");
        main.findViewById(R.id.iv_user_header).performClick();
        waitForText(main, "拍一张").performClick();
        // The avatar camera is started for a result and read from that queue.
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // A 40×30 JPEG is written where the app asked; width 40 is what the wait below looks for.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);

        // shown once the server has saved it
        ImageView header = (ImageView) main.findViewById(R.id.iv_user_header);
        // Width 40 tells the new avatar apart from any earlier head.
        waitFor(() -> header.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) header.getDrawable()).getBitmap().getWidth() == 40);
        assertFalse(head("1").isEmpty());
        try (InputStream in = new URL(head("1")).openStream()) {
            // The server's head file has the same byte count as the photo written.
            assertEquals(photo.length(), in.readAllBytes().length);
        }
    }

    /** Settings from the me tab: a new nickname, then log out, after which the me tab asks to log in. */
    @Test
    public void changesNicknameAndLogsOut() throws Exception {
        login("1");
        MainActivity main = meTab();
        waitForText(main, "小明");
        UserCenterActivity_ center = settings(main);
        assertNotNull(findText(center, "设置"));
        assertEquals("小明", text(center, R.id.tv_nickname_show));

        center.findViewById(R.id.item_update_nickname).performClick();
        Intent intent = shadowOf(center).getNextStartedActivity();
        UpdateNicknameActivity_ edit = Robolectric.buildActivity(UpdateNicknameActivity_.class, intent).setup().get();
        // The edit screen starts filled with the current nickname.
        assertEquals("小明", edit.etUpdateNickname.getText().toString());
        edit.etUpdateNickname.setText("大明");
        edit.findViewById(R.id.bt_do_update).performClick();
        waitFor(edit::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("大明", api("userInfo?uid=1").getAsJsonObject("body").get("nickname").getAsString());
        // Settings shows the new name at once; the main title may update later, hence the wait.
        assertEquals("大明", text(center, R.id.tv_nickname_show));
        waitFor(() -> "大明".equals(main.getTitleTextView().getText().toString()));

        center.findViewById(R.id.bt_un_login).performClick();
        // Logging out finishes settings and clears the stored user id to an empty string.
        assertTrue(center.isFinishing());
        assertFalse(UserInfoControl.getInstance(main).isLogin());
        assertEquals("", UserInfoControl.getInstance(main).getUserId());
        settle();
        // With no user the title goes back to 全部问题, and the me tab starts the login screen
        // instead.
        assertEquals("全部问题", main.getTitleTextView().getText().toString());
        main.findViewById(R.id.tab_user).performClick();
        assertEquals(LoginActivity_.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** The update check says the version is current; with a newer one it downloads the apk and opens its install. */
    @Test
    public void checksForUpdateAndInstallsNewer() throws Exception {
        login("1");
        MainActivity main = meTab();
        waitForText(main, "小明");
        UserCenterActivity_ center = settings(main);
        center.findViewById(R.id.tv_update_version).performClick();
        // With the plain seed the version is not newer, so the check reports it as current.
        waitFor(() -> "当前版本是最新版".equals(ShadowToast.getTextOfLatestToast()));

        newerVersionServer();
        center.findViewById(R.id.tv_update_version).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog offer = ShadowDialog.getLatestDialog();
        assertNotNull(findText(offer.getWindow().getDecorView(), "有新的版本，是否立即更新."));
        findText(offer.getWindow().getDecorView(), "去下载").performClick();
        assertEquals("正在下载", ShadowToast.getTextOfLatestToast());
        // The download runs in the background; the install Intent appears when it ends.
        waitFor(() -> shadowOf(center).peekNextStartedActivity() != null);
        Intent install = shadowOf(center).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The opened file has as many bytes as the server's jietiwuyou.apk.
        assertEquals(served("jietiwuyou.apk"), new File(install.getData().getPath()).length());
    }

    /** The update check at app start offers the newer version on the current screen; a download not signed as this app is not installed. */
    @Test
    @LazyApplication(LazyApplication.LazyLoad.ON)
    public void offersUpdateAtAppStart() throws Exception {
        // The server is restarted before MainActivity is built, so the update check at start sees
        // the newer version.
        newerVersionServer();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog offer = ShadowDialog.getLatestDialog();
        assertNotNull(findText(offer.getWindow().getDecorView(), "有新的版本，是否立即更新."));
        findText(offer.getWindow().getDecorView(), "去下载").performClick();
        File apk = new File(main.getExternalCacheDir(), "jietiwuyou.apk");
        // Waits until a dialog newer than the offer has come and gone before checking the outcome
        // of the download.
        waitFor(() -> ShadowDialog.getLatestDialog() != offer && !ShadowDialog.getLatestDialog().isShowing());
        // No apk is left and no install screen is started.
        assertFalse(apk.exists());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** MainActivity with the me tab picked, as the user does. */
    private static MainActivity meTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_user).performClick();
        return main;
    }

    /** The bar's right button (设置) on the me tab opens the settings screen. */
    private static UserCenterActivity_ settings(MainActivity main) {
        main.findViewById(R.id.base_action_bar_next).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(UserCenterActivity_.class, intent).setup().get();
    }

    /** Restarts the server on a copy of the test seed whose version is newer than the app's. */
    private void newerVersionServer() throws Exception {
        // Only version.verCode changes; users and questions stay as in the seed.
        JsonObject seed = new JsonParser().parse(new String(Files.readAllBytes(new File("src/test/resources/seed.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        seed.getAsJsonObject("version").addProperty("verCode", "2");
        Path copy = Files.createTempFile("seed", ".json");
        Files.write(copy, seed.toString().getBytes(StandardCharsets.UTF_8));
        // Reassigning server keeps later stop calls on the running instance.
        server.stop();
        server = StubServer.start(8080, copy.toString());
    }

    private static long served(String name) throws Exception {
        // The apk's size as the server serves it, for comparing with the downloaded file.
        try (InputStream in = new URL("http://localhost:8080/files/" + name).openStream()) {
            return in.readAllBytes().length;
        }
    }

    private static String head(String uid) {
        try {
            return api("userInfo?uid=" + uid).getAsJsonObject("body").get("head").getAsString();
        } catch (Exception e) {
            // Checked exceptions from api become an AssertionError, so the helper needs no throws
            // clause.
            throw new AssertionError(e);
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String day(long seconds) {
        // Seconds × 1000 gives Date's milliseconds; the format uses the JVM's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(seconds * 1000));
    }

    /** A finger pulling the view down from its top. */
    private static void pullDown(View view) {
        long t = SystemClock.uptimeMillis();
        // Down near the top at y 5, moves to 100 and then 400, and up at 400: a drag of 395 px.
        float[] ys = {5, 100, 400, 400};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            // x stays at 100, and each event comes 50 ms after the last, measured from t.
            MotionEvent e = MotionEvent.obtain(t, t + i * 50, actions[i], 100, ys[i], 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
    }
}
