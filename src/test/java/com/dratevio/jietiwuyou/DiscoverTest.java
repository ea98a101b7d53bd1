/*
 * Walks the discover tab's news and test screens and the me tab's wrong-answer list under
 * Robolectric, checking what the screens show against the records api returns. Navigation goes
 * through open, which builds MainActivity into the shared field main and taps a tab and a row, and
 * then through follow, which builds the next activity from the intent that screen started. Each
 * follow consumes that intent, so the calls must run in the order the screens open. rowAt,
 * clickRow and pick scroll a ListView until a position is laid out before touching it, and
 * answerMathTest and handIn drive a test through to its score.
 */
package com.dratevio.jietiwuyou;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dratevio.jietiwuyou.controls.search.ClassStartActivity;
import com.dratevio.jietiwuyou.controls.search.NewsDetailActivity_;
import com.dratevio.jietiwuyou.controls.search.NewsListActivity_;
import com.dratevio.jietiwuyou.controls.search.PreviewActivity;
import com.dratevio.jietiwuyou.controls.user.ClassDescriptionActivity;
import com.dratevio.jietiwuyou.controls.user.LoginActivity_;
import com.dratevio.jietiwuyou.controls.user.MyClassActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** News, tests, my wrong-answer tests; the scoring, answer labels and paging rules. */
public class DiscoverTest extends AppTestBase {

    /**
     * Set by open and read by follow in startTest and openMyTests, so open must run first in each
     * test.
     */
    private MainActivity main;

    /** Starts the app and taps a tab and then a row of that tab. */
    private void open(int tabId, int rowId) {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(tabId).performClick();
        shadowOf(getMainLooper()).idle();
        // No idle follows the row click, because follow reads the queued start intent directly.
        main.findViewById(rowId).performClick();
    }

    /** Starts the screen the activity has just started, which must be of this class. */
    static <T extends Activity> T follow(Activity from, Class<T> cls) {
        // getNextStartedActivity removes the intent, so each started screen can be followed only
        // once. setup runs the new activity through its lifecycle with that intent.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /** Scrolls the row at this list position into view and returns it. */
    static View rowAt(ListView list, int position) {
        list.setSelection(position);
        // setSelection alone may not lay out the row, so this waits until the position falls in
        // the visible range. The child index is then relative to the first visible row.
        waitFor(() -> position >= list.getFirstVisiblePosition() && position <= list.getLastVisiblePosition());
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static void clickRow(ListView list, int position) {
        list.performItemClick(rowAt(list, position), position, list.getItemIdAtPosition(position));
        shadowOf(getMainLooper()).idle();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Rows of a pull-to-refresh list (without the pull frames the library adds). */
    static int rows(PullToRefreshListView list) {
        // The library wraps the adapter in a HeaderViewListAdapter with its pull frames, so the
        // wrapped count is the data rows only. List positions are one higher, because the header
        // frame is position 0.
        return ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter().getCount();
    }

    @Test
    public void newsOfACategoryOpenAnArticle() {
        open(R.id.tab_search, R.id.rl_discover_center);
        NewsListActivity_ news = follow(main, NewsListActivity_.class);
        // The discover center row opens the news list for category 2.
        assertEquals("2", news.getIntent().getStringExtra("type"));
        waitForText(news, "今年中考时间安排公布");
        PullToRefreshListView list = (PullToRefreshListView) news.findViewById(R.id.lt_news_list);
        // Position 1 is the first article, because the header frame is position 0. An article of
        // another category is not listed.
        assertEquals("高考志愿填报注意事项", text(rowAt(list.getRefreshableView(), 1), R.id.tv_list_title));
        assertNull(findText(news, "如何高效记忆英语单词"));

        clickRow(list.getRefreshableView(), 1);
        NewsDetailActivity_ detail = follow(news, NewsDetailActivity_.class);
        waitForText(detail, "高考志愿填报注意事项");
        assertTrue(findText(detail, "新闻详情") != null);
        WebView web = (WebView) detail.findViewById(R.id.web_des);
        // The article body goes into the WebView through loadDataWithBaseURL, so these checks read
        // the last data given to it.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("志愿要有梯度，兼顾兴趣与分数"));
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("按 20%、50%、30% 安排。</p>"));
    }

    @Test
    public void newsListLoadsTheNextPageAndRefreshes() {
        open(R.id.tab_search, R.id.rl_discover_center);
        NewsListActivity_ news = follow(main, NewsListActivity_.class);
        PullToRefreshListView list = (PullToRefreshListView) news.findViewById(R.id.lt_news_list);
        // The first page holds 10 rows.
        waitFor(() -> list.getRefreshableView().getAdapter() != null && rows(list) == 10);
        // Pulling up loads page 2, which holds one article here; list position 11 is that appended
        // row.
        pull(list, true);
        assertEquals(11, rows(list));
        // the appended row opens its own article
        clickRow(list.getRefreshableView(), 11);
        NewsDetailActivity_ detail = follow(news, NewsDetailActivity_.class);
        assertEquals("6", detail.getIntent().getStringExtra("id"));
        waitForText(detail, "教育简讯第1期");
        // A pull from the top reloads page 1 and drops page 2, bringing the list back to 10 rows.
        pull(list, false);
        assertEquals(10, rows(list));
    }

    /** Picks option 1..4 of the question at this position. */
    private static void pick(ListView list, int position, String title, int option) {
        View row = rowAt(list, position);
        assertEquals(title, text(row, R.id.tv_class_title));
        // Options 1 to 4 map to these four buttons in order. The title check above stops a pick
        // from landing on the wrong row.
        int[] buttons = {R.id.radiobutton10, R.id.radiobutton20, R.id.radiobutton30, R.id.radiobutton40};
        row.findViewById(buttons[option - 1]).performClick();
    }

    @Test
    public void takeATestAndSeeTheScore() throws Exception {
        ClassStartActivity test = startTest(0, "1");
        // The last pick, option 1, is wrong; option 3 is right, as the 16 in the next test shows.
        ListView list = answerMathTest(test, 1);
        // The button counts answered questions over all questions, 4 of 4 here.
        assertEquals("4/4\n提交", ((TextView) test.findViewById(R.id.bt_post_class)).getText().toString());
        // 3 right answers, 4 points each
        assertEquals("12", handIn(test));
        // Each row now shows the right answer and whether it was picked.
        assertEquals("正确答案：√  恭喜！回答正确", text(rowAt(list, 0), R.id.tv_ask_yes));
        assertEquals("正确答案：×  恭喜！回答正确", text(rowAt(list, 1), R.id.tv_ask_yes));
        assertEquals("正确答案：56  恭喜！回答正确", text(rowAt(list, 2), R.id.tv_ask_yes));
        assertEquals("正确答案：四分之一  抱歉！回答错误", text(rowAt(list, 3), R.id.tv_ask_yes));

        // The new record comes first in user 1's list and carries the score of 12.
        JsonObject record = api("testList?uid=1").getAsJsonArray("body").get(0).getAsJsonObject();
        assertEquals("小学数学基础测试", record.get("title").getAsString());
        assertEquals("12", record.get("score").getAsString());
        // The record's details keep only the wrong answers: a single entry, whose tid is 4.
        JsonArray wrong = api("testXq?id=" + record.get("id").getAsString()).getAsJsonObject("body").getAsJsonArray("content");
        assertEquals(1, wrong.size());
        assertEquals("4", wrong.get(0).getAsJsonObject().get("tid").getAsString());
        assertEquals("1", wrong.get(0).getAsJsonObject().get("did").getAsString());
    }

    /** All right is scored and kept; the next test the button fetches starts with nothing answered. */
    @Test
    public void allRightIsScoredAndTheNextTestStartsUnanswered() throws Exception {
        ClassStartActivity test = startTest(0, "1");
        TextView post = (TextView) test.findViewById(R.id.bt_post_class);
        answerMathTest(test, 3);
        // Four right answers at four points each make 16.
        assertEquals("16", handIn(test));
        assertEquals("16", api("testList?uid=1").getAsJsonArray("body").get(0).getAsJsonObject().get("score").getAsString());

        // After the score shows, the same button fetches the next test, which hides the header
        // again.
        post.performClick();
        waitFor(() -> test.findViewById(R.id.rl_head).getVisibility() == View.GONE);
        // Tapping 提交 with nothing answered brings up the unanswered dialog instead of handing in.
        // The count of 13 is the 12 records user 1 has before this test plus this test's one.
        post.performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("您还有未解答的题", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        settle();
        assertEquals(13, api("testList?uid=1&listRows=100").getAsJsonArray("body").size());
    }

    /** A test of true/false questions alone shows them and can be handed in. */
    @Test
    public void trueFalseOnlyTest() throws Exception {
        // Row 2 of the categories opens the test with id 3, which has two true/false questions.
        ClassStartActivity test = startTest(2, "3");
        TextView post = (TextView) test.findViewById(R.id.bt_post_class);
        waitFor(() -> "0/2\n提交".contentEquals(post.getText()));
        ListView list = (ListView) test.findViewById(R.id.list_class);
        pick(list, 0, "水在0℃时会结冰。", 1);
        pick(list, 1, "太阳从西边升起。", 1);
        // Option 1 on both questions gives a score of 4.
        assertEquals("4", handIn(test));
    }

    /** Answers the first three questions of the math test right, the last with this option; returns the list. */
    private static ListView answerMathTest(ClassStartActivity test, int lastOption) {
        TextView post = (TextView) test.findViewById(R.id.bt_post_class);
        // 0/4 appears once the questions have loaded, so the picks wait for it.
        waitFor(() -> "0/4\n提交".contentEquals(post.getText()));
        ListView list = (ListView) test.findViewById(R.id.list_class);
        pick(list, 0, "3+5=8", 1);
        pick(list, 1, "9-4=6", 2);
        pick(list, 2, "7×8=？", 2);
        pick(list, 3, "一个西瓜平均切成4块，每块是这个西瓜的几分之几？", lastOption);
        return list;
    }

    /** Taps 提交 and returns the score the header then shows. */
    private static String handIn(ClassStartActivity test) {
        test.findViewById(R.id.bt_post_class).performClick();
        // The header with the score appears only after the server replies; until then it stays
        // gone.
        waitFor(() -> test.findViewById(R.id.rl_head).getVisibility() == View.VISIBLE);
        return ((TextView) test.findViewById(R.id.tv_number_count)).getText().toString();
    }

    /** Logs in and opens the test in this row of the categories. */
    private ClassStartActivity startTest(int row, String id) {
        // Logging in first matters, because when logged out a category row opens the login screen.
        login("1");
        open(R.id.tab_search, R.id.rl_discover_ranking);
        PreviewActivity preview = follow(main, PreviewActivity.class);
        // This title shows once the categories have loaded. Rows are plain ListView positions, so
        // row 0 gives id 1, row 1 id 2 and row 2 id 3.
        waitForText(preview, "初中英语单选测试");
        clickRow((ListView) preview.findViewById(R.id.list_preview), row);
        ClassStartActivity test = follow(preview, ClassStartActivity.class);
        assertEquals(id, test.getIntent().getStringExtra("id"));
        return test;
    }

    @Test
    public void testsNeedLoginAllAnswersAndLabelTheOptions() throws Exception {
        open(R.id.tab_search, R.id.rl_discover_ranking);
        PreviewActivity preview = follow(main, PreviewActivity.class);
        waitForText(preview, "初中英语单选测试");
        ListView categories = (ListView) preview.findViewById(R.id.list_preview);
        // logged out: a category asks to log in first
        clickRow(categories, 1);
        assertEquals(LoginActivity_.class.getName(), shadowOf(preview).getNextStartedActivity().getComponent().getClassName());

        // Logging in after the list is shown is enough for the same row to open its test.
        login("1");
        clickRow(categories, 1);
        ClassStartActivity test = follow(preview, ClassStartActivity.class);
        assertEquals("2", test.getIntent().getStringExtra("id"));
        TextView post = (TextView) test.findViewById(R.id.bt_post_class);
        waitFor(() -> "0/3\n提交".contentEquals(post.getText()));
        ListView list = (ListView) test.findViewById(R.id.list_class);
        // true/false: √ and × only
        View judge = rowAt(list, 0);
        // A true/false question labels its first two buttons √ and × and hides the other two.
        assertEquals("√", text(judge, R.id.radiobutton10));
        assertEquals("×", text(judge, R.id.radiobutton20));
        assertFalse(judge.findViewById(R.id.radiobutton30).isShown());
        assertFalse(judge.findViewById(R.id.radiobutton40).isShown());
        // multiple choice: the choices, an empty fourth one hidden
        View choice = rowAt(list, 2);
        // A choice question shows its choices and hides an empty fourth one. The answer label
        // stays hidden until the test is handed in.
        assertEquals("I'm fine, thank you.", text(choice, R.id.radiobutton10));
        assertEquals("Yes, I am.", text(choice, R.id.radiobutton30));
        assertTrue(choice.findViewById(R.id.radiobutton30).isShown());
        assertFalse(choice.findViewById(R.id.radiobutton40).isShown());
        assertFalse(rowAt(list, 0).findViewById(R.id.tv_ask_yes).isShown());

        // an unanswered question keeps the test from being handed in
        pick(list, 0, "单词“apple”的意思是苹果。", 2);
        pick(list, 1, "I ___ a student.", 2);
        post.performClick();
        shadowOf(getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("您还有未解答的题", shadowOf(dialog).getMessage().toString());
        // settle lets any request finish. The header stays gone and user 1 still has 12 records,
        // so nothing was handed in.
        settle();
        assertEquals(View.GONE, test.findViewById(R.id.rl_head).getVisibility());
        assertEquals(12, api("testList?uid=1&listRows=100").getAsJsonArray("body").size());
    }

    /** The wrong-answer tests screen, opened from the me tab's row. */
    private MyClassActivity openMyTests() {
        login("1");
        open(R.id.tab_user, R.id.rl_user_error);
        MyClassActivity tests = follow(main, MyClassActivity.class);
        // Opening the screen shows a hint toast about swiping to delete.
        assertEquals("您可以滑动来删除错题集", ShadowToast.getTextOfLatestToast());
        ListView list = (ListView) tests.findViewById(R.id.swipe_list);
        // The first page holds 10 of user 1's 12 records.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
        return tests;
    }

    @Test
    public void reviewAndDeleteMyWrongAnswerTests() throws Exception {
        MyClassActivity tests = openMyTests();
        ListView list = (ListView) tests.findViewById(R.id.swipe_list);
        View first = rowAt(list, 0);
        assertEquals("初中英语单选测试", text(first, R.id.item_title));
        // The newest record comes first: id 12, scored 4分.
        assertEquals("4分", text(first, R.id.item_answer_class));

        clickRow(list, 0);
        ClassDescriptionActivity review = follow(tests, ClassDescriptionActivity.class);
        assertEquals("12", review.getIntent().getStringExtra("id"));
        // The review screen marks wrong answers the same way as a handed-in test.
        waitForText(review, "正确答案：√  抱歉！回答错误");
        waitForText(review, "正确答案：I'm fine, thank you.  抱歉！回答错误");

        // swipe the first row open and tap its delete button
        ViewGroup row = (ViewGroup) rowAt(list, 0);
        ((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
        waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        // The record goes from the list and from the server at once, which leaves record 11 first.
        assertEquals(9, list.getAdapter().getCount());
        JsonArray left = api("testList?uid=1&listRows=100").getAsJsonArray("body");
        assertEquals(11, left.size());
        assertEquals("11", left.get(0).getAsJsonObject().get("id").getAsString());
        // the row now first opens its own test
        assertEquals("小学数学基础测试", text(rowAt(list, 0), R.id.item_title));
        clickRow(list, 0);
        review = follow(tests, ClassDescriptionActivity.class);
        assertEquals("11", review.getIntent().getStringExtra("id"));
        waitForText(review, "正确答案：×  抱歉！回答错误");
    }

    /** A list that comes after the screen is closed is dropped. */
    @Test
    public void myWrongAnswerTestsClosedBeforeTheListComes() {
        login("1");
        open(R.id.tab_user, R.id.rl_user_error);
        // The activity is built from the started intent and destroyed before its list request
        // returns. settle lets the reply arrive, and the test passes if handling it throws
        // nothing.
        Robolectric.buildActivity(MyClassActivity.class, shadowOf(main).getNextStartedActivity()).create().destroy();
        settle();
    }

    @Test
    public void myWrongAnswerTestsLoadTheNextPageAtTheEnd() {
        MyClassActivity tests = openMyTests();
        ListView list = (ListView) tests.findViewById(R.id.swipe_list);
        // Scrolling to row 9, the last row of the first page, loads the next page: the last 2 of
        // the 12 records.
        rowAt(list, 9);
        waitFor(() -> list.getAdapter().getCount() == 12);
        clickRow(list, 11);
        // The last row is the oldest record, id 1.
        assertEquals("1", follow(tests, ClassDescriptionActivity.class).getIntent().getStringExtra("id"));
    }
}
