/*
 * Drives the ask screen of MainActivity under Robolectric and then reads the stored question and
 * the user balances back through api to check what the app sent. The static helpers chain
 * together: openQuestionTab logs in and shows the tab, choose and clickRow pick a grade and
 * subject in the chooser dialog, fill writes the text and amount, and submit or
 * submitAndWaitForQuestion taps 提交. Each helper idles the main looper after a tap, while server
 * replies are awaited with waitFor or settle.
 */
package com.dratevio.jietiwuyou;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dratevio.jietiwuyou.controls.home.HomeDescriptionActivity_;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Asking a question on the 提问 tab, its reward rules and the app's own refusals. */
public class AskTest extends AppTestBase {

    @Test
    public void asksWithCoinRewardAndItShowsOnHome() throws Exception {
        MainActivity main = openQuestionTab("1");
        assertEquals("我要提问", main.getTitleTextView().getText().toString());
        choose(main, "初二", "物理");
        assertEquals("初二  物理", ((TextView) main.findViewById(R.id.tv_pop_window)).getText().toString());
        main.findViewById(R.id.bt_teacher).performClick();
        fill(main, "浮力的大小怎么算？", "20");
        // The new ask's id comes back only as an extra of the started question screen. The cleared
        // text field shows that the form resets after a successful ask.
        Intent shown = submitAndWaitForQuestion(main);
        assertEquals(HomeDescriptionActivity_.class.getName(), shown.getComponent().getClassName());
        assertEquals("初二 物理", shown.getStringExtra("key_classify"));
        assertEquals("", ((EditText) main.findViewById(R.id.editText3)).getText().toString());

        JsonObject ask = api("ask?id=" + shown.getStringExtra("key_question_id")).getAsJsonObject("body");
        // The five fields trace the choices: 初二 is stored as gid 3, 物理 as did 7, the teacher
        // button as reward type 2 (coins), then the reward 20 and the text.
        assertEquals("3/7/2/20/浮力的大小怎么算？", ask.get("gid").getAsString() + "/" + ask.get("did").getAsString() + "/"
                + ask.get("type").getAsString() + "/" + ask.get("rew").getAsString() + "/" + ask.get("content").getAsString());
        // Coins are taken when the question is asked, so user 1 has 180 left once the 20-coin
        // reward is paid.
        assertEquals("180", user("1").get("coin").getAsString());

        // back on the home tab, a pull to refresh lists it first
        main.findViewById(R.id.tab_home).performClick();
        // false pulls from the top, which is a refresh, so the newest question comes in.
        pull((PullToRefreshListView) main.findViewById(R.id.list_home), false);
        waitForText(main, "浮力的大小怎么算？");
        assertTrue(findText(main, "20无忧币") != null);
    }

    /** Type 3 (the preset 人民币) takes available, 2 takes coins, 1 takes nothing; too little is refused. */
    @Test
    public void rewardTypesAndBalanceRefusal() throws Exception {
        MainActivity main = openQuestionTab("2"); // coin 3, available 5.00
        choose(main, "小学", "数学");
        fill(main, "鸡兔同笼怎么做？", "10");
        // With nothing tapped the reward is the preset 人民币, so 10 is checked against the available
        // 5.00 and refused. The teacher button then switches to coins, and 10 against 3 coins is
        // refused with another toast.
        submit(main);
        waitFor(() -> "余额不足，请先充值".equals(ShadowToast.getTextOfLatestToast()));
        main.findViewById(R.id.bt_teacher).performClick();
        submit(main);
        waitFor(() -> "无忧币不足".equals(ShadowToast.getTextOfLatestToast()));
        main.findViewById(R.id.bt_student).performClick();
        // The student button means no reward: type 1 with rew 0, and neither balance moves.
        JsonObject none = askOf(submitAndWaitForQuestion(main));
        assertEquals("1/0", none.get("type").getAsString() + "/" + none.get("rew").getAsString());
        assertEquals("3/5.00", user("2").get("coin").getAsString() + "/" + user("2").get("available").getAsString());

        // two money asks in a row: after the first, 人民币 is still the checked reward
        main.findViewById(R.id.bt_post_moeny).performClick();
        // Each 2.00 money ask takes from available, 5.00 to 3.00 and then 3.00 to 1.00, which is
        // the expected value on each pass.
        for (String left : new String[]{"3.00", "1.00"}) {
            fill(main, "速度怎么算？", "2");
            JsonObject money = askOf(submitAndWaitForQuestion(main));
            assertEquals("3/2.00", money.get("type").getAsString() + "/" + money.get("rew").getAsString());
            assertEquals(left, user("2").get("available").getAsString());
        }
    }

    /** Submitting before a grade opens the chooser; nothing to send is refused; the lists give the server's codes. */
    @Test
    public void chooserListsAndEmptyQuestionRefused() throws Exception {
        MainActivity main = openQuestionTab("1");
        // Counts the stored asks first, so the refused submit can be shown to add none.
        int asks = api("askList?p=1&listRows=100").getAsJsonArray("body").size();
        // No grade is chosen yet, so 提交 opens the chooser dialog instead of sending.
        submit(main);
        Dialog chooser = ShadowDialog.getLatestDialog();
        assertTrue(chooser.isShowing());
        ListView grades = chooser.findViewById(R.id.ask_root_list);
        ListView subjects = chooser.findViewById(R.id.ask_sub_list);
        assertEquals(Arrays.asList("小学", "初一", "初二", "初三", "高一", "高二", "高三"), items(grades));
        assertEquals(Arrays.asList("语文", "数学", "英语"), items(subjects));
        // The subject list follows the grade: 小学 gives 3 subjects, 初一 gives 7 and 高三 gives 9.
        clickRow(grades, "初一");
        assertEquals(Arrays.asList("语文", "数学", "英语", "历史", "地理", "政治", "生物"), items(subjects));
        clickRow(grades, "高三");
        assertEquals(Arrays.asList("语文", "数学", "英语", "历史", "地理", "政治", "生物", "物理", "化学"), items(subjects));
        clickRow(subjects, "化学");
        assertEquals("选择了高三 的 化学", ShadowToast.getTextOfLatestToast());

        // Grade and subject are set now but the text is empty, so the app refuses without sending.
        // settle lets any stray request finish before the count is compared.
        submit(main);
        assertEquals("图片或者文字描述最少需要一种", ShadowToast.getTextOfLatestToast());
        settle();
        assertEquals(asks, api("askList?p=1&listRows=100").getAsJsonArray("body").size());

        main.findViewById(R.id.bt_student).performClick();
        fill(main, "氧化还原反应怎么配平？", "");
        // An empty amount with the student button still sends: 高三 goes out as gid 7 and 化学 as did
        // 6, with type 1.
        JsonObject ask = askOf(submitAndWaitForQuestion(main));
        assertEquals("7/6/1", ask.get("gid").getAsString() + "/" + ask.get("did").getAsString() + "/" + ask.get("type").getAsString());
    }

    /** The question is asked, but an answer that comes after the app is closed opens nothing. */
    @Test
    public void askAnsweredAfterTheAppIsClosed() throws Exception {
        login("1");
        // The controller is kept so the activity can be destroyed while the ask request is in
        // flight.
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = app.get();
        main.findViewById(R.id.tab_question).performClick();
        shadowOf(getMainLooper()).idle();
        choose(main, "初二", "物理");
        main.findViewById(R.id.bt_student).performClick();
        fill(main, "浮力的大小怎么算？", "");
        // Taps 提交 without idling, so the destroy below comes before the reply is handled.
        findText(main, "提交").performClick();
        app.destroy();
        settle();
        // Nothing is started from the destroyed activity, yet the server stored the question as
        // the newest ask.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("浮力的大小怎么算？", api("askList?p=1&listRows=1").getAsJsonArray("body").get(0).getAsJsonObject().get("content").getAsString());
    }

    /**
     * Logs in before the activity is built, so the screen starts signed in as this user. The idle
     * lets the tab click's posted work run before the caller looks up views.
     */
    static MainActivity openQuestionTab(String uid) {
        login(uid);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_question).performClick();
        shadowOf(getMainLooper()).idle();
        return main;
    }

    /** Opens the grade and subject chooser from its row and taps a grade, then a subject. */
    static void choose(MainActivity main, String grade, String subject) {
        main.findViewById(R.id.tv_pop_window).performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        clickRow(chooser.findViewById(R.id.ask_root_list), grade);
        clickRow(chooser.findViewById(R.id.ask_sub_list), subject);
        shadowOf(getMainLooper()).idle();
        // Picking a subject closes the chooser.
        assertTrue(!chooser.isShowing());
    }

    static void clickRow(ListView list, String text) {
        // indexOf reads the adapter, so rows not yet laid out are found too. A missing text gives
        // -1, and the lookups below then fail the test.
        int position = items(list).indexOf(text);
        // setSelection scrolls the row into view. getChildAt takes an index among the visible
        // children, hence the offset from the first visible position.
        list.setSelection(position);
        shadowOf(getMainLooper()).idle();
        TextView row = (TextView) list.getChildAt(position - list.getFirstVisiblePosition());
        assertEquals(text, row.getText().toString());
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Lists every adapter item in order through its toString, whether the row is shown or not.
     */
    static List<String> items(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(list.getAdapter().getItem(i).toString());
        }
        return out;
    }

    /**
     * An empty amount leaves the reward field blank.
     */
    static void fill(MainActivity main, String text, String amount) {
        ((EditText) main.findViewById(R.id.editText3)).setText(text);
        ((EditText) main.findViewById(R.id.et_amount_number)).setText(amount);
    }

    /** Taps 提交 in the action bar. */
    static void submit(MainActivity main) {
        // Clearing toasts first means the latest toast belongs to this submit alone.
        ShadowToast.reset();
        findText(main, "提交").performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Taps 提交 and waits for the new question's screen to be started. */
    static Intent submitAndWaitForQuestion(MainActivity main) {
        submit(main);
        // peek leaves the intent queued. The toast check then proves no refusal came, and getNext
        // removes the intent so later calls see only later starts.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertNull(ShadowToast.getTextOfLatestToast());
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Looks up the ask stored under the id that the started screen received.
     */
    static JsonObject askOf(Intent shown) throws Exception {
        return api("ask?id=" + shown.getStringExtra("key_question_id")).getAsJsonObject("body");
    }

    /**
     * Calls api each time, so balances are read again after every ask.
     */
    static JsonObject user(String uid) throws Exception {
        return api("userInfo?uid=" + uid).getAsJsonObject("body");
    }
}
