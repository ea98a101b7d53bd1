/*
 * Drives the screens reached from the 我的 tab for seeded users 1 and 2. openMine logs in, builds
 * MainActivity, switches tabs and waits for the balance. Each test then taps an entry and rebuilds
 * the started screen with follow. It checks rows, toasts and started Intents, and reads what the
 * server stored through api. follow and clickRow are shared with other test classes; clickRow
 * walks up from a text to its ListView row and fires the list's item click.
 */
package com.dratevio.jietiwuyou;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dratevio.jietiwuyou.controls.home.HomeDescriptionActivity_;
import com.dratevio.jietiwuyou.controls.question.MyQuestionDescActivity_;
import com.dratevio.jietiwuyou.controls.user.InformationActivity;
import com.dratevio.jietiwuyou.controls.user.MyAskListActivity_;
import com.dratevio.jietiwuyou.controls.user.MyQuestionListActivity_;
import com.dratevio.jietiwuyou.controls.user.PostAppQuestionActivity;
import com.google.gson.JsonArray;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My questions and adding to one, my answers, spending history, feedback: all from the 我的 tab. */
public class MineTest extends AppTestBase {

    /**
     * Seeded titles: FALLING is question 2, as the detail Intent below shows, and DREAM is
     * question 4, whose info the supplement check reads.
     */
    static final String FALLING = "一个物体从静止开始自由下落，2秒末的速度是多少？（g取10m/s²）";
    static final String DREAM = "《红楼梦》中的“金陵十二钗”正册都有哪些人？";

    /** Logs in, starts the app and opens the 我的 tab, waiting until it shows the user's balance. */
    static MainActivity openMine(String uid, String balance) {
        login(uid);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_user).performClick();
        // Once the balance text shows, the profile request has answered, so callers see the loaded
        // figures.
        waitForText(main, balance);
        return main;
    }

    /** Starts the screen that `from` started last, with the app's own Intent. */
    static <T extends Activity> T follow(Activity from, Class<T> screen) {
        // getNextStartedActivity removes the Intent it returns, so each follow needs its own
        // start.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails with both class names when the app started some other screen.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Taps the list row that shows this text. */
    static void clickRow(Activity activity, String text) {
        View row = waitForText(activity, text);
        // The text must sit inside a ListView; otherwise the climb reaches the window root and the
        // cast to View fails.
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        ListView list = (ListView) row.getParent();
        // performItemClick needs the adapter position and id that a real tap hands to the item
        // listener; getPositionForView maps the row view back to them.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    @Test
    public void myQuestionsOpenTheirDetailAndAnAdoptedOneTakesASupplement() throws Exception {
        MainActivity main = openMine("2", "5.00");
        main.findViewById(R.id.user_my_question).performClick();
        MyQuestionListActivity_ list = follow(main, MyQuestionListActivity_.class);
        waitForText(list, DREAM);
        assertNotNull(findText(list, "已解决"));
        assertNotNull(findText(list, "待采纳"));

        // The rows open different screens: FALLING's row starts the general question screen, while
        // DREAM's row below opens MyQuestionDescActivity_.
        clickRow(list, FALLING);
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(HomeDescriptionActivity_.class.getName(), detail.getComponent().getClassName());
        assertEquals("2", detail.getStringExtra("key_question_id"));

        clickRow(list, DREAM);
        MyQuestionDescActivity_ desc = follow(list, MyQuestionDescActivity_.class);
        // 补充问题 shows the input; etQuestionData is filled directly with the text that the 发送 tap
        // sends.
        findText(desc, "补充问题").performClick();
        desc.etQuestionData.setText("只要写出正册的十二个人名。");
        findText(desc, "发送").performClick();
        waitFor(() -> "补充问题成功".equals(ShadowToast.getTextOfLatestToast()));
        // The supplement is checked on the server, as the last entry of question 4's info array.
        JsonArray info = api("ask?id=4").getAsJsonObject("body").getAsJsonArray("info");
        assertEquals("只要写出正册的十二个人名。", info.get(info.size() - 1).getAsJsonObject().get("content").getAsString());
    }

    /** A pull up after the first load failed shows the list. */
    @Test
    public void myQuestionsShowAfterAFailedFirstLoad() throws Exception {
        login("2");
        // The server stops after login, so the screen's first load fails; the screen is built on
        // its own, without MainActivity.
        server.stop();
        MyQuestionListActivity_ list = Robolectric.buildActivity(MyQuestionListActivity_.class).setup().get();
        waitFor(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
        // Restarted on the same seed, the server answers the pull with the first page.
        server = StubServer.start(8080, "src/test/resources/seed.json");
        pull((PullToRefreshListView) list.findViewById(R.id.list_my_question), true);
        assertNotNull(findText(list, DREAM));
    }

    @Test
    public void myAnswersShowTheirQuestionAndOpenIt() {
        // User 1 holds 500.00 in the seed.
        MainActivity main = openMine("1", "500.00");
        main.findViewById(R.id.item_my_ask).performClick();
        MyAskListActivity_ answers = follow(main, MyAskListActivity_.class);
        waitForText(answers, FALLING);
        assertNotNull(findText(answers, DREAM));

        // This is user 1's answer to FALLING. Its row opens the question, so the extras carry
        // question 2 and its asker, user 2.
        clickRow(answers, "v=gt=10×2=20m/s，所以2秒末的速度是20m/s。");
        Intent detail = shadowOf(answers).getNextStartedActivity();
        assertEquals(HomeDescriptionActivity_.class.getName(), detail.getComponent().getClassName());
        assertEquals("2", detail.getStringExtra("key_question_id"));
        assertEquals("2", detail.getStringExtra("key_question_user_id"));
    }

    /** Spending history, with the row labels: type 1 消费, 2 增加; currency 1 人民币, else 无忧币. */
    @Test
    public void spendingHistoryListsMyRecords() {
        MainActivity main = openMine("1", "500.00");
        main.findViewById(R.id.rl_discover_friends).performClick();
        InformationActivity history = follow(main, InformationActivity.class);
        // The three checks cover 增加 with coins, 消费 with yuan and 消费 with coins.
        waitForText(history, "回答被采纳，获得悬赏");
        assertNotNull(findText(history, "增加 20 无忧币"));
        assertNotNull(findText(history, "消费 5.00 人民币"));
        assertNotNull(findText(history, "消费 5 无忧币"));
    }

    /** Feedback, and the server refuses empty feedback. */
    @Test
    public void feedbackIsSentFromTheBarAndEmptyTextRefused() {
        MainActivity main = openMine("1", "500.00");
        findText(main, "问题反馈").performClick();
        PostAppQuestionActivity feedback = follow(main, PostAppQuestionActivity.class);

        // The empty text is still sent; 反馈失败 comes from the server's answer, and the screen stays
        // open for another try.
        findText(feedback, "提交").performClick();
        waitFor(() -> "反馈失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(feedback.isFinishing());

        ((EditText) feedback.findViewById(R.id.et_end_question)).setText("希望能增加语音提问的时长。");
        findText(feedback, "提交").performClick();
        waitFor(() -> "反馈成功".equals(ShadowToast.getTextOfLatestToast()));
        // Only an accepted send finishes the screen.
        assertTrue(feedback.isFinishing());
    }
}
