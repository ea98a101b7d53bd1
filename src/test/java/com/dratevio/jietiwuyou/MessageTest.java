/*
 * Drives the messages tab against the server started by the base class. Each test logs in as a
 * seeded user, opens the tab, taps one row, and follows the Intent the app started into the next
 * screen to check the rows it loads. Row helpers come from DiscoverTest. Paging tests change the
 * server data through api calls and restarts. pull(list, true) appends the next page and
 * pull(list, false) refreshes from the top.
 */
package com.dratevio.jietiwuyou;

import android.content.Intent;
import android.view.View;

import com.dratevio.jietiwuyou.controls.home.HomeDescriptionActivity_;
import com.dratevio.jietiwuyou.controls.message.AskAdoptActivity_;
import com.dratevio.jietiwuyou.controls.message.AskToMeActivity_;
import com.dratevio.jietiwuyou.controls.message.SystemMessageActivity;
import com.dratevio.jietiwuyou.controls.user.MyQuestionListActivity_;
import com.dratevio.jietiwuyou.controls.user.UserInfoIntentModel;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.StubServer;

import static android.os.Looper.getMainLooper;
import static com.dratevio.jietiwuyou.DiscoverTest.clickRow;
import static com.dratevio.jietiwuyou.DiscoverTest.follow;
import static com.dratevio.jietiwuyou.DiscoverTest.rowAt;
import static com.dratevio.jietiwuyou.DiscoverTest.rows;
import static com.dratevio.jietiwuyou.DiscoverTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The messages tab: answers to me, my adopted answers, system messages; their paging. */
public class MessageTest extends AppTestBase {

    /**
     * Set by open for each test, which then follows whatever this activity started.
     */
    private MainActivity main;

    /** Logs in, starts the app, opens the messages tab and taps a row. */
    private void open(String uid, int rowId) {
        // Login comes before the activity is built so the tab loads this user's data.
        login(uid);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_message).performClick();
        // Runs the work posted by the tab switch before the row is tapped.
        shadowOf(getMainLooper()).idle();
        main.findViewById(rowId).performClick();
    }

    @Test
    public void answersToMeOpenTheirQuestion() {
        open("2", R.id.rl_ask_me);
        AskToMeActivity_ answers = follow(main, AskToMeActivity_.class);
        waitForText(answers, "用自由落体的速度公式 v=gt，代入得20m/s，注意写上单位。");
        PullToRefreshListView list = (PullToRefreshListView) answers.findViewById(R.id.list_ask_to_me);
        // The seed holds three answers to user 2.
        assertEquals(3, rows(list));
        assertEquals("王老师", text(rowAt(list.getRefreshableView(), 1), R.id.tv_ask_tome_nickname));
        // a first page under 10 rows offers no next page
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, list.getMode());

        // The row starts the question screen with the question id and the asker's id as extras;
        // both are 2 for the free-fall question.
        clickRow(list.getRefreshableView(), 1);
        Intent next = shadowOf(answers).getNextStartedActivity();
        assertEquals("2", next.getStringExtra("key_question_id"));
        assertEquals("2", next.getStringExtra("key_question_user_id"));
        // Built from that same Intent, the screen reads the extras the app put in.
        HomeDescriptionActivity_ question = Robolectric.buildActivity(HomeDescriptionActivity_.class, next).setup().get();
        waitForText(question, "一个物体从静止开始自由下落，2秒末的速度是多少？（g取10m/s²）");
    }

    @Test
    public void myAdoptedAnswersWithTheirQuestions() {
        open("1", R.id.item_ask_adopt);
        // the rows show me as the answerer, from the profile the me tab loads at start
        waitFor(() -> UserInfoIntentModel.getInstace().body != null && "1".equals(UserInfoIntentModel.getInstace().body.uid));
        AskAdoptActivity_ adopted = follow(main, AskAdoptActivity_.class);
        waitForText(adopted, "林黛玉、薛宝钗、贾元春、贾探春、史湘云、妙玉、贾迎春、贾惜春、王熙凤、贾巧姐、李纨、秦可卿。");
        View row = rowAt(((PullToRefreshListView) adopted.findViewById(R.id.list_adopt_to_me)).getRefreshableView(), 1);
        assertEquals("小明", text(row, R.id.tv_adopt_tome_nickname));
        assertEquals("已采纳", text(row, R.id.tv_adopt_state));
        assertEquals("小红", text(row, R.id.tv_asked_question_nickname));
        assertEquals("《红楼梦》中的“金陵十二钗”正册都有哪些人？", text(row, R.id.item_ask_to_me_content));
        // User 1's answer to the free-fall question is in the seed but not adopted, so it must be
        // absent here.
        assertNull(findText(adopted, "v=gt=10×2=20m/s，所以2秒末的速度是20m/s。"));
    }

    /** A next page that fails is asked for again by the next pull. */
    @Test
    public void myAdoptedAnswersRetryAFailedNextPage() throws Exception {
        // One adopted answer in the seed plus ten more makes 11. The first page shows 10 of them
        // and one is left for the next page.
        adoptTenMore();
        open("1", R.id.item_ask_adopt);
        waitFor(() -> UserInfoIntentModel.getInstace().body != null && "1".equals(UserInfoIntentModel.getInstace().body.uid));
        AskAdoptActivity_ adopted = follow(main, AskAdoptActivity_.class);
        PullToRefreshListView list = (PullToRefreshListView) adopted.findViewById(R.id.list_adopt_to_me);
        waitFor(() -> list.getRefreshableView().getAdapter() != null && rows(list) == 10);
        // Stopping the server makes the next-page request fail while the 10 shown rows stay.
        server.stop();
        pull(list, true);
        // The restart reloads seed.json and drops the ten added answers, so they are added again
        // to rebuild the same 11. Eleven rows after the second pull prove that page 2 was asked
        // for again rather than skipped.
        server = StubServer.start(8080, "src/test/resources/seed.json");
        adoptTenMore();
        pull(list, true);
        assertEquals(11, rows(list));
    }

    /** 小红 asks ten more questions and adopts 小明's answer to each. */
    private static void adoptTenMore() throws Exception {
        for (int i = 1; i <= 10; i++) {
            // Each body.id links the chain: the new question's id becomes pid of user 1's answer,
            // and that answer's id is what user 2 adopts through caina.
            String ask = api("addAsk?uid=2&type=1&gid=1&did=1&content=" + i).getAsJsonObject("body").get("id").getAsString();
            String answer = api("discuss?uid=1&pid=" + ask + "&content=" + i).getAsJsonObject("body").get("id").getAsString();
            api("caina?uid=2&id=" + answer);
        }
    }

    @Test
    public void myQuestionsRowOpensMyQuestions() {
        open("1", R.id.rl_my_q);
        // Only the started Intent's class is checked; the screen itself is not built.
        assertEquals(MyQuestionListActivity_.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void systemMessagesForAllAndForMe() {
        open("1", R.id.item_system);
        SystemMessageActivity messages = follow(main, SystemMessageActivity.class);
        waitForText(messages, "您对问题“《红楼梦》中的“金陵十二钗”正册…”的回答已被采纳，获得悬赏20无忧币。");
        waitForText(messages, "欢迎使用解题无忧");
        // The message for all users and the one for user 1 share one list, three rows in all.
        assertEquals(3, rows((PullToRefreshListView) messages.findViewById(R.id.list_system)));
    }

    @Test
    public void systemMessagesLoadTheNextPageAndRefresh() {
        // User 3 has 12 system messages, 10 on the first page and 2 on the next.
        open("3", R.id.item_system);
        SystemMessageActivity messages = follow(main, SystemMessageActivity.class);
        PullToRefreshListView list = (PullToRefreshListView) messages.findViewById(R.id.list_system);
        waitFor(() -> list.getRefreshableView().getAdapter() != null && rows(list) == 10);
        // 答疑提醒1 lies beyond the first page, so it must not show before the pull.
        assertNull(findText(messages, "答疑提醒1"));
        pull(list, true);
        assertEquals(12, rows(list));
        // With 12 rows, index 12 is the last one: the next page is appended after the first ten.
        assertEquals("答疑提醒1", text(rowAt(list.getRefreshableView(), 12), R.id.iv_me_ask_contents));
        pull(list, false);
        // The refresh drops the appended page and reloads only the first 10.
        assertEquals(10, rows(list));
        assertEquals("期末复习专题上线", text(rowAt(list.getRefreshableView(), 1), R.id.iv_me_ask_contents));
    }
}
