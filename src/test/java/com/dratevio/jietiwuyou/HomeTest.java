package com.dratevio.jietiwuyou;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dratevio.jietiwuyou.controls.home.ScreenFragment;
import com.dratevio.jietiwuyou.helpers.StringTypeUntil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The home list (refresh, next page) and the filter drawer, and the rules under them: paging, the drawer's
 * codes, what a row shows. Seed: 14 questions, pages of 10, newest first (page 2 ends with 练习题第1题).
 */
public class HomeTest extends AppTestBase {
    private static final String NEWEST = "植物细胞和动物细胞有什么不同？";
    private static final String OLDEST = "练习题第1题：请写出“春”字的笔顺。";
    private static final String ENGLISH = "How do you do 和 How are you 有什么区别？分别在什么场合使用？";

    private MainActivity main;
    private PullToRefreshListView list;

    private void start() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = (PullToRefreshListView) main.findViewById(R.id.list_home);
        // Waits for the first load to set the adapter before anything counts rows.
        waitFor(() -> list.getRefreshableView().getAdapter() != null);
    }

    /** Questions the list holds (without the pull frames the library adds as header and footer). */
    private int rows() {
        return ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter().getCount();
    }

    /** Scrolls the list to the question at this index (the library's header frame is item 0 of the list). */
    private void scrollTo(int index) {
        ListView lv = list.getRefreshableView();
        // The list position is the question index + 1, because the header frame is at position 0.
        lv.setSelection(index + 1);
        waitFor(() -> lv.getFirstVisiblePosition() <= index + 1 && lv.getLastVisiblePosition() >= index + 1);
    }

    /** The title and reward shown in the row of this question text. */
    private String row(String content) {
        // Scrolls one question at a time until the row exists as a view, at most once per loaded
        // question.
        for (int i = 0; findText(main, content) == null && i < rows(); i++) {
            scrollTo(i);
        }
        // The found text view's parent is the whole row.
        View row = (View) waitForText(main, content).getParent();
        return ((TextView) row.findViewById(R.id.tv_title)).getText() + " / " + ((TextView) row.findViewById(R.id.tv_amount)).getText();
    }

    /** Taps a cell of the drawer's grade or subject grid. */
    private void tapCell(int gridId, String text) {
        View grid = main.findViewById(gridId);
        waitFor(() -> findText(grid, text) != null);
        ((View) findText(grid, text).getParent()).performClick();
    }

    @Test
    public void homeListRefreshesAndLoadsTheNextPage() throws Exception {
        start();
        waitForText(main, NEWEST);
        assertEquals(10, rows());
        pull(list, true);
        // The second page adds the last 4 of the 14 questions.
        assertEquals(14, rows());
        assertEquals("初一 语文 / 无悬赏", row(OLDEST));

        // Added after the first load, as 高二 (gid 6) and 数学 (did 2) with no reward.
        api("addAsk?uid=2&gid=6&did=2&type=1&content=" + URLEncoder.encode("函数 y=x² 的最小值是多少？", "UTF-8"));
        pull(list, false);
        assertEquals("高二 数学 / 无悬赏", row("函数 y=x² 的最小值是多少？"));
        // A refresh replaces the list with page 1 again, 10 rows with the new question among them.
        assertEquals(10, rows());
    }

    @Test
    public void drawerFiltersByRewardGradeAndSubject() throws Exception {
        // a second cash question in 初二, in another subject
        api("addAsk?uid=1&gid=3&did=2&type=3&rew=1&content=" + URLEncoder.encode("方程 2x+3=7 的解是多少？", "UTF-8"));
        start();
        waitForText(main, "方程 2x+3=7 的解是多少？");
        TextView filter = findText(main, "筛选");
        filter.performClick();
        waitForText(main, "悬赏类型");
        // The 筛选 label stays selected while the drawer is open.
        assertTrue(filter.isSelected());

        findText(main, "人民币").performClick();
        tapCell(R.id.home_drawer_choose_gradle_menu, "初二");
        // The drawer's 外语 picks the questions shown as 英语.
        tapCell(R.id.home_drawer_choose_subject_menu, "外语");
        findText(main, "确定").performClick();

        assertNull("the drawer closed", findText(main, "悬赏类型"));
        assertFalse(filter.isSelected());
        // Only the one 人民币 question that is both 初二 and 英语 is left.
        waitFor(() -> rows() == 1);
        assertEquals("初二 英语 / 5.00人民币", row(ENGLISH));
    }

    @Test
    public void rowsShowGradeSubjectAndReward() {
        start();
        // Rewards are shown as coins with no decimals, as money with two decimals, or as 无悬赏.
        assertEquals("初一 生物 / 5无忧币", row(NEWEST));
        assertEquals("初三 化学 / 无悬赏", row("铁为什么会生锈？怎样防止铁生锈？"));
        assertEquals("初二 英语 / 5.00人民币", row(ENGLISH));
    }

    @Test
    public void pagingCountsOnlyLoadedPagesAndStopsAtAnEmptyOne() throws Exception {
        start();
        // a failed load-more ends the pull and asks for the same page next time
        server.stop();
        // With the server stopped the load-more fails and ends the pull with this toast.
        pull(list, true);
        assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
        // Restarts the stub on the same port with the same seed, so the page count restarts from
        // the seed.
        server = StubServer.start(8080, "src/test/resources/seed.json");
        pull(list, true);
        // The page that failed is asked for again and now loads: 10 + 4 = 14.
        assertEquals(14, rows());
        // an empty page turns pulling up off until the next refresh
        pull(list, true);
        assertEquals(14, rows());
        // Page 3 is empty, so the list allows only pull down from here on.
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, list.getMode());
        // a refresh starts over at page 1, so the next pull up loads page 2 again
        pull(list, false);
        assertEquals(10, rows());
        // The refresh turns pulling up back on.
        assertEquals(PullToRefreshBase.Mode.BOTH, list.getMode());
        pull(list, true);
        assertEquals(14, rows());
        assertEquals("初一 语文 / 无悬赏", row(OLDEST));
    }

    /** A pull up after a failed first load shows page 1; a list that comes after the app is closed is dropped. */
    @Test
    public void pullUpAfterAFailedFirstLoadAndAListAfterTheAppIsClosed() throws Exception {
        // The server is down before the first load, so the list starts empty.
        server.stop();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = (PullToRefreshListView) main.findViewById(R.id.list_home);
        waitFor(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
        server = StubServer.start(8080, "src/test/resources/seed.json");
        pull(list, true);
        // That pull up loads page 1, not page 2, because no page had loaded yet.
        assertEquals(10, rows());

        // Created and started but destroyed before the list comes; settle must then finish without
        // anything thrown.
        ActivityController<MainActivity> closed = Robolectric.buildActivity(MainActivity.class).create().start();
        closed.destroy();
        settle();
    }

    @Test
    public void drawerAllMeansNoFilterAndGradeSetsTheSubjects() {
        start();
        findText(main, "筛选").performClick();
        // 无忧币, a grade, then back to 全部 grade: only the coin questions, any grade and subject
        findText(main, "无忧币").performClick();
        tapCell(R.id.home_drawer_choose_gradle_menu, "高一");
        // Tapping 全部 after 高一 clears the grade again, leaving only the coin filter.
        tapCell(R.id.home_drawer_choose_gradle_menu, "全部");
        findText(main, "确定").performClick();
        // Three questions in the seed carry a coin reward.
        waitFor(() -> rows() == 3);
        assertEquals("高一 物理 / 10无忧币", row("一个物体从静止开始自由下落，2秒末的速度是多少？（g取10m/s²）"));

        // 小学 offers only its own four subjects
        findText(main, "筛选").performClick();
        // 全部 appears in more than one group; this one, within the reward type group, clears the
        // 无忧币 chosen before.
        findText(main.findViewById(R.id.home_drawer_classify), "全部").performClick();
        tapCell(R.id.home_drawer_choose_gradle_menu, "小学");
        View subjects = main.findViewById(R.id.home_drawer_choose_subject_menu);
        waitFor(() -> findText(subjects, "外语") != null);
        // 小学 offers 外语 but not 物理.
        assertNull(findText(subjects, "物理"));
        tapCell(R.id.home_drawer_choose_subject_menu, "数学");
        findText(main, "确定").performClick();
        waitFor(() -> rows() == 1);
        assertEquals("小学 数学 / 无悬赏", row("小明有5个苹果，吃了2个，妈妈又给了他3个，现在小明有几个苹果？"));
    }

    @Test
    public void gradeAndSubjectNamesMapToTheServerCodesAndBack() {
        // Index 0 is left out; each other grade's server code is its index as a string, and the
        // code maps back to the same name.
        for (int i = 1; i < ScreenFragment.gradle.length; i++) {
            String name = ScreenFragment.gradle[i];
            assertEquals(String.valueOf(i), StringTypeUntil.resetType(name));
            assertEquals(name, StringTypeUntil.getClassName(String.valueOf(i)));
        }
        for (String name : ScreenFragment.quanbu) {
            String code = StringTypeUntil.resetXuekeType(name);
            if (name.equals("全部")) {
                assertEquals("", code);
            } else {
                // 外语 shares the code of 英语, so it comes back as 英语; 全部 has the empty code.
                assertEquals(name.equals("外语") ? "英语" : name, StringTypeUntil.getXueke(code));
            }
        }
        assertEquals("3", StringTypeUntil.resetXuekeType("英语"));
        assertEquals("", StringTypeUntil.resetType("全部"));
        // A code outside the grade or subject range gives the empty string.
        assertEquals("", StringTypeUntil.getClassName("8"));
        assertEquals("", StringTypeUntil.getXueke("0"));
    }
}
