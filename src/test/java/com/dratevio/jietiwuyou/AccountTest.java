/*
 * Robolectric tests that drive the login and register screens against the local stub server. They
 * check toasts, stored user state and the server's own records through direct API calls. SMS codes
 * are read from the server's stdout while a code request runs. Retrofit logging is switched on
 * briefly to inspect the login request line. Every test starts from AppTestBase's freshly seeded
 * server.
 */
package com.dratevio.jietiwuyou;

import android.content.Intent;

import com.dratevio.jietiwuyou.HTTPHelpers.WPRetrofitManager;
import com.dratevio.jietiwuyou.app.UserInfoControl;
import com.dratevio.jietiwuyou.controls.user.LoginActivity_;
import com.dratevio.jietiwuyou.controls.user.RegisterActivity_;
import com.dratevio.jietiwuyou.unti.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit.RestAdapter;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in, register with an SMS code and reset a forgotten password, and the server's refusals. */
public class AccountTest extends AppTestBase {

    /** A logged-out user's me tab opens the login screen; logging in keeps the user and opens the tab. */
    @Test
    public void logsInFromMeTab() throws Exception {
        // setup() takes the activity through create, start and resume, so its tab is attached and
        // clickable.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_user).performClick();
        // When logged out, the tab only starts the login screen; the Intent is captured, not
        // launched.
        Intent toLogin = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity_.class.getName(), toLogin.getComponent().getClassName());

        // Built with the captured Intent, so the login screen gets whatever extras the app passed.
        LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class, toLogin).setup().get();
        assertNotNull(findText(login, "登录"));
        login.mUserName.setText("13800000001");
        login.mPassword.setText("123456");
        // the password goes in the request's body, not in its address, which servers and proxies log
        Field adapter = WPRetrofitManager.class.getDeclaredField("mRestAdapter");
        adapter.setAccessible(true);
        RestAdapter rest = (RestAdapter) adapter.get(WPRetrofitManager.builder());
        rest.setLogLevel(RestAdapter.LogLevel.BASIC);
        try {
            login.findViewById(R.id.bt_login).performClick();
            // waitFor idles the main looper, where the server's answer arrives, until the login
            // screen closes.
            waitFor(login::isFinishing);
        } finally {
            // Reset in finally so a failed wait does not leave request logging on.
            rest.setLogLevel(RestAdapter.LogLevel.NONE);
        }
        // The logged line shows the method and the full URL, so it proves a POST whose address
        // carries no query string.
        assertTrue(logged("---> HTTP POST http://localhost:8080/App/Api/login.html"));
        assertFalse(logged("password"));
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        UserInfoControl user = UserInfoControl.getInstance(main);
        assertTrue(user.isLogin());
        assertEquals("1", user.getUserId());
        assertEquals("小明", user.getNickName());
        assertEquals("200", user.getCoin());
        // Read straight from the server, so the login is checked as recorded there, not only as
        // shown.
        assertEquals("13", api("userInfo?uid=1").getAsJsonObject("body").get("login").getAsString());

        main.findViewById(R.id.tab_user).performClick();
        // Once logged in, the tab switches in place and starts no activity.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("小明", main.getTitleTextView().getText().toString());
    }

    /**
     * True if any message logged under tag kLog contains the text.
     */
    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("kLog")) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** Register with the SMS code; the new mobile is filled in back on the login screen, not yet logged in. */
    @Test
    public void registersWithSmsCode() throws Exception {
        // The controller is kept so the login screen can later be taken through stop and restart.
        ActivityController<LoginActivity_> loginController = Robolectric.buildActivity(LoginActivity_.class).setup();
        LoginActivity_ login = loginController.get();
        RegisterActivity_ reg = open(login, R.id.bt_register);
        assertNotNull(findText(reg, "注册"));

        String code = requestCode(reg, "13900000009");
        // The code button stays disabled during the countdown.
        assertFalse(reg.btGetCard.isClickable());
        // Advances the paused looper's clock by exactly one second, so one countdown step has run.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("(74)秒后从新获取", reg.btGetCard.getText().toString());
        reg.etCard.setText(code);
        reg.etPassword.setText("abc123");
        reg.btDoRegister.performClick();
        waitFor(reg::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        // Logging in through the API returns the new uid, which must equal the one the register
        // screen saved.
        String uid = api("login.html?mobile=13900000009&password=abc123").getAsJsonObject("body").get("uid").getAsString();
        assertEquals(uid, PreferenceUtils.getPrefString(reg, "uid", ""));
        // Registering saves the uid but does not log the user in.
        assertFalse(UserInfoControl.getInstance(reg).isLogin());

        // The mobile appears only once the login screen comes back to the front, so its lifecycle
        // is run through stop and restart.
        loginController.pause().stop().restart().resume();
        assertEquals("13900000009", login.mUserName.getText().toString());
    }

    /** The forgotten-password flow sets a new password with the SMS code. */
    @Test
    public void resetsForgottenPassword() throws Exception {
        LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        // The forget button opens the same RegisterActivity_, which then shows the reset title and
        // button text.
        RegisterActivity_ reg = open(login, R.id.bt_forget_password);
        assertNotNull(findText(reg, "忘记密码"));
        assertEquals("修改密码", reg.btDoRegister.getText().toString());

        reg.etCard.setText(requestCode(reg, "13800000002"));
        reg.etPassword.setText("abcdef");
        reg.btDoRegister.performClick();
        waitFor(reg::isFinishing);
        assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
        // head.code "1" marks a successful login: the new password works and the old one no longer
        // does.
        assertEquals("1", api("login.html?mobile=13800000002&password=abcdef").getAsJsonObject("head").get("code").getAsString());
        assertNotEquals("1", api("login.html?mobile=13800000002&password=123456").getAsJsonObject("head").get("code").getAsString());
        // The reset flow stores the mobile under the key userId.
        assertEquals("13800000002", PreferenceUtils.getPrefString(reg, "userId", ""));
    }

    /** The refusals (wrong password, bad input, wrong SMS code, mobile taken) are shown and change nothing. */
    @Test
    public void showsRefusals() throws Exception {
        LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        login.mUserName.setText("13800000001");
        login.mPassword.setText("000000");
        login.findViewById(R.id.bt_login).performClick();
        // Each refusal must show its own toast; waitToast clears it after the match, so the next
        // wait cannot pass on a stale toast.
        waitToast("手机号或密码错误");
        assertFalse(login.isFinishing());
        assertFalse(UserInfoControl.getInstance(login).isLogin());

        RegisterActivity_ reg = open(login, R.id.bt_register);
        // A 7-digit number is refused with a toast.
        reg.etPhone.setText("1390000");
        reg.btGetCard.performClick();
        waitToast("请输入正确的电话号码");
        reg.etPhone.setText("13900000008");
        reg.etPassword.setText("abc123");
        reg.btDoRegister.performClick();
        // No SMS code has been entered yet.
        waitToast("请确认注册信息是否完善");
        String code = requestCode(reg, "13900000008");
        // Picks a six-digit code that surely differs from the real one.
        reg.etCard.setText(code.equals("111111") ? "222222" : "111111");
        reg.btDoRegister.performClick();
        waitToast("验证码错误");
        // Seed user 1's mobile, so the server answers that it is already registered.
        reg.etPhone.setText("13800000001");
        reg.btDoRegister.performClick();
        waitToast("该手机号已注册");
        assertFalse(reg.isFinishing());
        // Logging in as the attempted account fails, so none of the refused tries created it.
        assertNotEquals("1", api("login.html?mobile=13900000008&password=abc123").getAsJsonObject("head").get("code").getAsString());
    }

    /** Clicks the login screen's button and starts the register screen with the Intent it built. */
    private static RegisterActivity_ open(LoginActivity_ login, int button) {
        login.findViewById(button).performClick();
        // The next started activity is the one the click just requested.
        Intent intent = shadowOf(login).getNextStartedActivity();
        return Robolectric.buildActivity(RegisterActivity_.class, intent).setup().get();
    }

    /** Asks for an SMS code on the register screen and reads it from the server's log, as the SMS would bring it. */
    private static String requestCode(RegisterActivity_ reg, String mobile) {
        // Copies System.out into a buffer while the code is requested, still passing every byte on
        // to the real stdout, where the stub server prints each code.
        PrintStream out = System.out;
        final ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                log.write(b);
                out.write(b);
            }
        }, true));
        try {
            reg.etPhone.setText(mobile);
            reg.btGetCard.performClick();
            waitToast("获取验证码成功");
        } finally {
            // Restored in finally, so a failed wait does not leave stdout redirected.
            System.setOut(out);
        }
        // Matches a line such as "13900000009: 123456"; the mobile's digits are plain regex
        // characters.
        Matcher m = Pattern.compile(mobile + ": (\\d{6})").matcher(log.toString());
        assertTrue(m.find());
        return m.group(1);
    }

    private static void waitToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        // Reset after the match, so a later wait for the same text needs a new toast.
        ShadowToast.reset();
    }
}
