/*
 * Drives the question detail screen end to end under Robolectric. Each test logs in as a user id,
 * builds the home screen, taps a question's row and builds HomeDescriptionActivity_ from the
 * intent that tap started. Tests then act on views, advance the main looper to run timers and
 * playback, and check both the screen and the server's JSON through api(...). The helpers at the
 * end are shared: scrollTo steps a list until a row shows the wanted text, rowOf climbs to that
 * row, and takePhoto and recordings play the parts of the camera and the recorder's files.
 */
package com.dratevio.jietiwuyou;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.dratevio.jietiwuyou.controls.home.CommentListActivity_;
import com.dratevio.jietiwuyou.controls.home.HomeDescriptionActivity_;
import com.dratevio.jietiwuyou.controls.user.LoginActivity_;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A question opened from the home list (HomeDescriptionActivity), its answers and their discussion. */
public class QuestionDetailTest extends AppTestBase {
    /**
     * These texts are what scrollTo and findText search rows for, so they must match the server's
     * data as it is served.
     */
    private static final String Q2 = "一个物体从静止开始自由下落，2秒末的速度是多少？（g取10m/s²）"; // 小红's, 10 coins
    private static final String Q5 = "铁为什么会生锈？怎样防止铁生锈？"; // 王老师's, no answers
    private static final String Q6 = "植物细胞和动物细胞有什么不同？"; // 小明's, no answers
    private static final String A2 = "v=gt=10×2=20m/s，所以2秒末的速度是20m/s。"; // 小明's answer 2
    private static final String A4 = "用自由落体的速度公式 v=gt，代入得20m/s，注意写上单位。"; // 王老师's answer 4

    @Test
    public void opensQuestionAfterLoginWithSupplementsAndAnswers() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Before any login, the tap starts LoginActivity_ instead of the detail screen;
        // clickHomeRow returns the started intent so its target class can be compared.
        assertEquals(LoginActivity_.class.getName(), clickHomeRow(main, Q2).getComponent().getClassName());
        login("1");
        // The label is read from the home row before opening, so the detail screen can be checked
        // to show the same one.
        String classify = ((TextView) rowOf(findText(main, Q2)).findViewById(R.id.tv_title)).getText().toString();
        HomeDescriptionActivity_ detail = Robolectric.buildActivity(HomeDescriptionActivity_.class, clickHomeRow(main, Q2)).setup().get();
        // The asker's heading is awaited first, so the finds below run only after the question has
        // loaded.
        waitForText(detail, "小红的提问");
        assertNotNull(findText(detail, classify));
        assertNotNull(findText(detail, Q2));
        assertNotNull(findText(detail, "忽略空气阻力。"));
        // Answers lie below the first screenful; scrollTo moves the list until A2's row has been
        // built.
        View row = scrollTo(detail, detail.listView, A2);
        assertEquals("小明", text(row, R.id.ask_detail_helper_name));
        // A2 has two discussion replies, the same two the discussion test later finds under answer
        // 2.
        assertEquals("讨论 2", text(row, R.id.tv_comment_count));
        // User 1 is not Q2's asker, so the button reads 赞; for the asker (user 2) it reads 采纳.
        assertEquals("赞", text(row, R.id.tv_zan_amount));
        assertEquals("王老师", text(scrollTo(detail, detail.listView, A4), R.id.ask_detail_helper_name));
    }

    @Test
    public void answersWithTextPhotoAndVoice() throws Exception {
        // User 3 is the one shown as 王老师 once the answer is sent.
        HomeDescriptionActivity_ detail = openQuestion("3", Q6);
        waitForText(detail, "小明的提问");
        // The photo button opens a chooser; 拍一张 starts the camera intent that takePhoto then
        // answers.
        detail.findViewById(R.id.rl_photo_back).performClick();
        waitForText(detail, "拍一张").performClick();
        takePhoto(detail);
        assertEquals(View.VISIBLE, detail.ivInfie.getVisibility());
        detail.etData.setText("植物细胞有细胞壁、液泡和叶绿体。");
        detail.findViewById(R.id.rl_mp3_back).performClick();
        // A snapshot of existing record files, so the new recording is found by difference and
        // older files in the temp folder are ignored.
        List<File> before = recordings();
        detail.findViewById(R.id.iv_play).performClick();
        // 3.5 s of looper time: the timer shows whole seconds, so 3500 ms reads 00:03.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertEquals("00:03", detail.tvTimer.getText().toString());
        detail.findViewById(R.id.iv_stop).performClick();
        List<File> made = recordings();
        made.removeAll(before);
        assertEquals(1, made.size());
        // Gives the stopped recording known bytes before anything can be sent.
        Files.write(made.get(0).toPath(), "#!AMR\n voice".getBytes("UTF-8")); // what the microphone gave
        detail.findViewById(R.id.bt_stop_mp3).performClick(); // a literal id in @Click
        assertEquals("停止录音", ShadowToast.getTextOfLatestToast());
        // a new recording, still running at send, replaces the stopped one
        detail.findViewById(R.id.iv_play).performClick();
        // Removing both earlier sets leaves only the file of the second, still running recording.
        List<File> again = recordings();
        again.removeAll(before);
        again.removeAll(made);
        assertEquals(1, again.size());
        Files.write(again.get(0).toPath(), "#!AMR\n again".getBytes("UTF-8"));
        detail.findViewById(R.id.bt_question_send).performClick();
        View row = scrollTo(detail, detail.listView, "植物细胞有细胞壁、液泡和叶绿体。");
        assertEquals("王老师", text(row, R.id.ask_detail_helper_name));
        assertEquals(View.VISIBLE, row.findViewById(R.id.rl_sound_play).getVisibility());
        assertEquals("", detail.etData.getText().toString());
        // Q6 had no answers, so element 0 of its list is the answer just sent.
        JsonObject answer = api("ask?id=6").getAsJsonObject("body").getAsJsonArray("list").get(0).getAsJsonObject();
        assertEquals("3", answer.get("uid").getAsString());
        assertTrue(answer.get("annex").getAsString().endsWith(".jpg"));
        // The stored sound name ends with "_" plus the file name, which proves the second
        // recording was uploaded rather than the stopped one.
        assertTrue(answer.get("sound").getAsString().endsWith("_" + again.get(0).getName()));
        // Both files are deleted from the shared temp folder so later snapshots start clean.
        made.get(0).delete();
        again.get(0).delete();
    }

    @Test
    public void askerAddsSupplementWithoutVoiceAndEmptySendIsRefused() throws Exception {
        // User 1 asked Q6, so sending here adds a supplement rather than an answer.
        HomeDescriptionActivity_ detail = openQuestion("1", Q6);
        waitForText(detail, "小明的提问");
        // Sent with an empty input: the refusal is seen only as a toast.
        detail.findViewById(R.id.bt_question_send).performClick();
        waitFor(() -> "内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
        detail.etData.setText("请从细胞结构上比较。");
        detail.findViewById(R.id.bt_question_send).performClick();
        scrollTo(detail, detail.listView, "请从细胞结构上比较。");
        JsonObject body = api("ask?id=6").getAsJsonObject("body");
        // One entry in info (the supplement) and none in list (answers): the asker's text never
        // counts as an answer.
        assertEquals(1, body.getAsJsonArray("info").size());
        assertEquals(0, body.getAsJsonArray("list").size());
    }

    @Test
    public void askerAdoptsAnAnswerAndTheRewardGoesToTheAnswerer() throws Exception {
        // User 2 asked Q2, so the answer rows offer adoption.
        HomeDescriptionActivity_ detail = openQuestion("2", Q2);
        View row = scrollTo(detail, detail.listView, A4);
        assertEquals("采纳", text(row, R.id.tv_zan_amount));
        row.findViewById(R.id.ask_detail_good).performClick();
        waitFor(() -> "采纳成功".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject question = api("ask?id=2").getAsJsonObject("body");
        // After adoption the question's state is 2 and tuid holds the answerer of A4, user 3.
        assertEquals("2", question.get("states").getAsString());
        assertEquals("3", question.get("tuid").getAsString());
        // User 3's coin balance, read back after the reward is paid.
        assertEquals("60", api("userInfo?uid=3").getAsJsonObject("body").get("coin").getAsString());
        // a question is adopted once
        scrollTo(detail, detail.listView, A2).findViewById(R.id.ask_detail_good).performClick();
        waitFor(() -> "该问题已经采纳过回答".equals(ShadowToast.getTextOfLatestToast()));
        // Because the refusal paid nothing, user 1's balance stays 200.
        assertEquals("200", api("userInfo?uid=1").getAsJsonObject("body").get("coin").getAsString());
    }

    @Test
    public void onlyTheAskerMayAdopt() throws Exception {
        HomeDescriptionActivity_ detail = openQuestion("1", Q2);
        View row = scrollTo(detail, detail.listView, A4);
        assertEquals("赞", text(row, R.id.tv_zan_amount));
        // For a non-asker the tap only shows a toast; the direct server call below shows that
        // caina refuses as well.
        row.findViewById(R.id.ask_detail_good).performClick();
        assertEquals("赞我", ShadowToast.getTextOfLatestToast());
        assertEquals("只能采纳自己问题的回答", api("caina?uid=1&id=4").getAsJsonObject("head").get("msg").getAsString());
        // State 1 confirms the question stays unadopted.
        assertEquals("1", api("ask?id=2").getAsJsonObject("body").get("states").getAsString());
    }

    @Test
    public void discussesAnAnswerWithTextAndPhoto() throws Exception {
        HomeDescriptionActivity_ detail = openQuestion("2", Q2);
        // The discuss button starts CommentListActivity_; the test builds it from that very intent
        // so its extras are kept.
        scrollTo(detail, detail.listView, A2).findViewById(R.id.ask_detail_discuss).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        CommentListActivity_ comments = Robolectric.buildActivity(CommentListActivity_.class, intent).setup().get();
        waitForText(comments, "讨论详情");
        waitForText(comments, "那3秒末呢？");
        assertNotNull(findText(comments, "3秒末是30m/s。"));
        // a blank reply is refused: its message shows and the input stays
        comments.etCommentData.setText(" ");
        comments.findViewById(R.id.bt_comment_question_send).performClick();
        waitFor(() -> "内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
        // A blank reply counts as empty, and the input is left as typed.
        assertEquals(" ", comments.etCommentData.getText().toString());
        comments.findViewById(R.id.rl_comment_photo_back).performClick();
        waitForText(comments, "拍一张").performClick();
        takePhoto(comments);
        assertEquals(View.VISIBLE, comments.iv.getVisibility());
        comments.etCommentData.setText("那4秒末就是40m/s吧？");
        comments.findViewById(R.id.bt_comment_question_send).performClick();
        scrollTo(comments, comments.mListView, "那4秒末就是40m/s吧？");
        // After sending, the photo preview is hidden again.
        assertEquals(View.GONE, comments.iv.getVisibility());
        JsonArray list = api("discussion?pid=2").getAsJsonObject("body").getAsJsonArray("list");
        // The two earlier replies plus the new one make 3, and the new reply is last, at index 2.
        assertEquals(3, list.size());
        JsonObject reply = list.get(2).getAsJsonObject();
        assertEquals("小红", reply.get("nickname").getAsString());
        assertTrue(reply.get("annex").getAsString().endsWith(".jpg"));
    }

    /** Rows are recycled: an answer's picture shows after rows without one; a reply without one opens none. */
    @Test
    public void recycledRowsShowOnlyTheirOwnPicture() throws Exception {
        // Encoded so it can travel as a query parameter.
        String picture = URLEncoder.encode("http://localhost:8080/files/picture.jpg", "UTF-8");
        // Question 5 gets eight answers, only the 8th with a picture; answer 2 gets eight replies,
        // only the 1st with one. Since only a few rows fit on screen, reaching the pictured row
        // means passing rows without pictures, and replies 2 to 8 reuse views that first showed
        // reply 1's picture.
        for (int i = 1; i <= 8; i++) {
            api("discuss?uid=1&pid=5&content=" + URLEncoder.encode("回答" + i, "UTF-8") + (i == 8 ? "&annex=" + picture : ""));
            api("reply?uid=1&pid=2&content=" + URLEncoder.encode("回复" + i, "UTF-8") + (i == 1 ? "&annex=" + picture : ""));
        }
        HomeDescriptionActivity_ detail = openQuestion("2", Q5);
        View answer = scrollTo(detail, detail.listView, "回答8");
        assertEquals(View.VISIBLE, answer.findViewById(R.id.ask_detail_helper_img).getVisibility());

        // The comment screen is opened directly with key_pid "2", the answer the replies were
        // added to.
        Intent intent = new Intent(detail, CommentListActivity_.class).putExtra("key_pid", "2");
        CommentListActivity_ comments = Robolectric.buildActivity(CommentListActivity_.class, intent).setup().get();
        for (int i = 2; i <= 8; i++) {
            scrollTo(comments, comments.mListView, "回复" + i).findViewById(R.id.item_discussion_content_img).performClick();
            // No started activity means the tapped picture view of a reply without a picture opens
            // nothing.
            assertNull(shadowOf(comments).getNextStartedActivity());
        }
    }

    @Test
    public void playsPausesAndFinishesAnAnswersVoiceClip() throws Exception {
        String clip = "http://localhost:8080/files/voice.amr";
        api("discuss?uid=1&pid=5&content=" + URLEncoder.encode("听我的语音", "UTF-8") + "&sound=" + URLEncoder.encode(clip, "UTF-8"));
        api("discuss?uid=2&pid=5&content=" + URLEncoder.encode("第二段语音", "UTF-8") + "&sound=" + URLEncoder.encode(clip, "UTF-8"));
        // The clip is registered as 12000 ms long, so the bar's maximum of 120 makes each step 100
        // ms; 3 s therefore gives 30.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(12000, 0));
        HomeDescriptionActivity_ detail = openQuestion("2", Q5);
        View row = scrollTo(detail, detail.listView, "听我的语音");
        View play = row.findViewById(R.id.bt_sound_play);
        NumberProgressBar bar = (NumberProgressBar) row.findViewById(R.id.sound_progress);
        play.performClick();
        assertTrue(play.isSelected());
        assertEquals(120, bar.getMax());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(30, bar.getProgress());
        play.performClick(); // pause: the clip holds where it is
        assertFalse(play.isSelected());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(30, bar.getProgress());
        play.performClick(); // play again, to the end
        assertTrue(play.isSelected());
        // From 30 the clip needs 9 s to end; 13 s passes its end, where the bar is full and the
        // button is deselected.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(13));
        assertEquals(120, bar.getProgress());
        assertFalse(play.isSelected());

        // another answer's clip stops this one
        play.performClick();
        // Restarted from the start: after 2 s the first bar is at 20.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        View second = scrollTo(detail, detail.listView, "第二段语音");
        second.findViewById(R.id.bt_sound_play).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The first bar still reads 20 after two more seconds, so it stopped when the second clip
        // started, and the second reached 20 in its own 2 s.
        assertEquals(20, bar.getProgress());
        assertEquals(20, ((NumberProgressBar) second.findViewById(R.id.sound_progress)).getProgress());
    }

    private static HomeDescriptionActivity_ openQuestion(String uid, String content) {
        // Login comes before MainActivity is built, so the row tap opens the detail screen rather
        // than the login screen.
        login(uid);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return Robolectric.buildActivity(HomeDescriptionActivity_.class, clickHomeRow(main, content)).setup().get();
    }

    /** Taps the home list row showing this question; returns what the app started. */
    private static Intent clickHomeRow(MainActivity main, String content) {
        View row = scrollTo(main, (PullToRefreshListView) main.findViewById(R.id.list_home), content);
        // The row's parent is the ListView inside the pull-to-refresh wrapper; the position comes
        // from that list so it matches what its item-click listener expects.
        ListView list = (ListView) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        // The intent the tap started; null if the tap started nothing.
        return shadowOf(main).getNextStartedActivity();
    }

    /** Scrolls the list until one of its rows shows this text (the screen holds a few rows only); returns the row. */
    private static View scrollTo(Activity activity, PullToRefreshListView pullList, String text) {
        // The wrapper's inner ListView holds the rows that are searched and scrolled.
        ListView list = pullList.getRefreshableView();
        waitFor(() -> {
            if (findText(list, text) != null) {
                return true;
            }
            if (list.getCount() > 0) {
                // Moves the top row down by one and wraps around through the modulo: with 10 rows
                // and the top at 9, the next top is 0. With no rows yet, it only waits for data.
                list.setSelection((list.getFirstVisiblePosition() + 1) % list.getCount());
            }
            return false;
        });
        // Returns the list's direct child, the whole row, not the matched TextView.
        return rowOf(findText(list, text));
    }

    private static View rowOf(View view) {
        // The view must lie inside a ListView row; each pass moves one parent up.
        while (!(view.getParent() instanceof ListView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static String text(View row, int id) {
        // The view with this id must be a TextView.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Plays the camera: writes a JPEG where the app asked for it and returns RESULT_OK. */
    private static void takePhoto(Activity activity) throws Exception {
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The app chose the output location, so the picture is written where the app will later
        // read it.
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A 40 by 30 RGB image written as JPEG gives the app a real, decodable picture.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", new File(out.getPath()));
        // RESULT_OK is delivered with no data intent, so the app has to take the picture from its
        // own output file.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
    }

    /** The recorder's files (MediaHelper records into temp files named record_*.amr). */
    private static List<File> recordings() {
        // listFiles returns null when the folder cannot be listed; that case becomes an empty
        // array.
        File[] all = new File(System.getProperty("java.io.tmpdir")).listFiles((dir, name) -> name.startsWith("record_") && name.endsWith(".amr"));
        // A new ArrayList so callers can call removeAll on it.
        return new ArrayList<>(Arrays.asList(all == null ? new File[0] : all));
    }
}
