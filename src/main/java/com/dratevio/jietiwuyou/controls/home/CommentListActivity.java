/*
 * Shows the replies in one question's discussion and lets the user post a reply, with an optional
 * photo. The question id comes in the KEY_PID intent extra. getData fetches the discussion and
 * sets a new adapter each time; it runs on start and after every successful reply. A photo chosen
 * through the inherited action sheet comes back through result, which stores photoPath and makes
 * the iv thumbnail visible. That visibility decides whether a tap on the photo area opens the
 * viewer or the chooser. The EventBus subscription lasts from onCreate to onDestroy.
 */
package com.dratevio.jietiwuyou.controls.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dratevio.jietiwuyou.HTTPHelpers.MyCallBack;
import com.dratevio.jietiwuyou.HTTPHelpers.WPRetrofitManager;
import com.dratevio.jietiwuyou.HTTPHelpers.helpers.question.DiscussionDataModel;
import com.dratevio.jietiwuyou.R;
import com.dratevio.jietiwuyou.app.UserInfoControl;
import com.dratevio.jietiwuyou.base.CameraViewActivity;
import com.dratevio.jietiwuyou.controls.actionbar.ActionBarControlFragment;
import com.dratevio.jietiwuyou.datamodels.QuestionModel;
import com.dratevio.jietiwuyou.helpers.EventBusPostHelpers;
import com.dratevio.jietiwuyou.helpers.ImageViewActivity_;
import com.dratevio.jietiwuyou.unti.DateUtil;
import com.dratevio.jietiwuyou.unti.PLOG;
import com.dratevio.jietiwuyou.unti.alluntils.StringUtils;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.io.File;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import retrofit.client.Response;
import retrofit.mime.TypedFile;

@EActivity(R.layout.activity_comment_list)
public class CommentListActivity extends CameraViewActivity {
    @ViewById(R.id.comment_list)
    public PullToRefreshListView mListView;

    @ViewById(R.id.bt_comment_photo)
    public Button btCommentPhoto;
    @ViewById(R.id.et_comment_data)
    public EditText etCommentData;
    @ViewById(R.id.rl_comment_photo_back)
    public RelativeLayout rlComment;
    @ViewById(R.id.iv_comment_infie)
    public ImageView iv;

    public static final String KEY_PID = "key_pid";
    public static String k_COMMENT_ID = "commentid";
    private ActionBarControlFragment mActionBarControlFragment;
    private String title = "";
    /**
     * Holds the path of the photo waiting to be sent. It is empty when nothing is attached, and is
     * cleared after a successful reply.
     */
    private String photoPath = "";
    private String mPid;

    /**
     * One handler for both views, told apart by id.
     */
    @Click({R.id.bt_comment_question_send, R.id.rl_comment_photo_back})
    public void click(View v) {
        switch (v.getId()) {
            case R.id.rl_comment_photo_back:
                // A visible thumbnail means a photo is attached, so the tap opens it in the viewer
                // in comment mode. Otherwise the tap offers the camera or gallery choice.
                if (iv.getVisibility() != View.GONE) {
                    Intent intent = new Intent(CommentListActivity.this, ImageViewActivity_.class);
                    intent.putExtra("photoPath", photoPath);
                    intent.putExtra("welType", "comment");
                    startActivity(intent);
                } else {
                    showActionSheet();
                }
                break;
            case R.id.bt_comment_question_send:
                // A file that is missing or empty has length 0. That becomes a null attachment, so
                // the reply is sent as text only.
                TypedFile typedFile = new TypedFile("image/jpeg", new File(photoPath));
                PLOG.kLog().e("file" + typedFile.length());

                if (typedFile.length() <= 0) {
                    typedFile = null;
                }
                WPRetrofitManager.builder().getQuestionModel().replyQuestion(UserInfoControl.getInstance(this).getUserId(), etCommentData.getText().toString(),
                        typedFile, mPid, null, new MyCallBack<QuestionModel>() {
                    @Override
                    public void success(QuestionModel questionModel, Response response) {
                        // After success the list is reloaded and the input, photo path and
                        // thumbnail are cleared; a refusal keeps them and shows its message.
                        if (!questionModel.isSuccess()) {
                            showToast(questionModel.head.msg);
                            return;
                        }
                        getData();
                        etCommentData.setText("");
                        photoPath = "";
                        btCommentPhoto.setBackgroundResource(R.drawable.button_answer_camera_sele);
                        iv.setVisibility(View.GONE);

                        // getCurrentFocus can be null when no view has focus. The keyboard is
                        // hidden only when there is a focused window token to use.
                        if (getCurrentFocus() != null) {
                            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus()
                                            .getWindowToken()
                                    , InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                    }
                });
                break;
        }
    }

    @AfterViews
    public void viewDidLoad() {
        // mPid must be set before getData runs, because both the initial load and every reload ask
        // for this question's discussion.
        mPid = getIntent().getStringExtra(KEY_PID);
        mActionBarControlFragment = (ActionBarControlFragment) getFragmentManager().findFragmentById(R.id.base_action_bar_fragment);
        mActionBarControlFragment.showNorActionBar("讨论详情", "问题详情", false);

        // The empty view is shown while the adapter has no rows.
        mListView.setEmptyView(findViewById(R.id.empty_h));
        getData();
    }

    /**
     * Each call replaces the whole adapter with the server's current list, so posting a reply
     * shows up as a full reload.
     */
    private void getData() {

        WPRetrofitManager.builder().getQuestionModel().disscussion(mPid, new MyCallBack<DiscussionDataModel>() {
            @Override
            public void success(final DiscussionDataModel discussionDataModel, Response response) {
                // A response missing its body or list is dropped without a message. Only a
                // response that has a list but reports failure shows the server's message.
                if (discussionDataModel == null || discussionDataModel.body == null || discussionDataModel.body.list == null) {
                    return;
                }
                if (discussionDataModel.isSuccess()) {
                    final String name = discussionDataModel.body.nickname;
                    // The avatar URL comes from the body, not from each item, so every row loads
                    // the same image.
                    final String head = discussionDataModel.body.head;
                    mListView.setAdapter(new QuickAdapter<DiscussionDataModel.DiscussionBody.BodyList>(CommentListActivity.this,
                            R.layout.item_discussion, discussionDataModel.body.list) {
                        @Override
                        protected void convert(BaseAdapterHelper helper, final DiscussionDataModel.DiscussionBody.BodyList item) {
                            helper.setText(R.id.item_discussion_content_tv, item.content);
                            helper.setText(R.id.item_discussion_nick_name, item.nickname);
                            // addtime arrives as a string. It is parsed to a long, then formatted
                            // by DateUtil for display.
                            helper.setText(R.id.item_discussion_content_time, DateUtil.converTime(StringUtils.parseStr2Long(item.addtime)));
                            if (!TextUtils.isEmpty(head)) {
                                Picasso.with(CommentListActivity.this).load(head).into((ImageView) helper.getView(R.id.item_discussion_img));
                            }
                            if (!TextUtils.isEmpty(item.annex)) {
                                Picasso.with(CommentListActivity.this).load(item.annex).into((ImageView) helper.getView(R.id.item_discussion_content_img));
                            } else {

                                // A recycled row may still show another reply's picture and open
                                // it: clear both, and return before the click listener is set.
                                Picasso.with(CommentListActivity.this).load((String) null).into((ImageView) helper.getView(R.id.item_discussion_content_img));
                                helper.setOnClickListener(R.id.item_discussion_content_img, null);
                                return;
                            }
                            // The listener captures this row's item, so the viewer opens that
                            // reply's picture in download mode.
                            helper.setOnClickListener(R.id.item_discussion_content_img, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(CommentListActivity.this, ImageViewActivity_.class);
                                    intent.putExtra("photoPath", item.annex);
                                    intent.putExtra("welType", "download");
                                    startActivity(intent);
                                }
                            });
                        }
                    });
                } else {
                    showToast(discussionDataModel.head.msg);
                }

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events reach only a live activity.
        EventBus.getDefault().register(this);
    }

    public void onEventMainThread(EventBusPostHelpers.DeleteCommentImage event) {

        // When the photo file no longer exists, the camera button and thumbnail go back to the
        // no-photo look. A later tap then opens the chooser again.
        File file = new File(photoPath);
         if (!file.exists()){
             btCommentPhoto.setBackgroundResource(R.drawable.button_answer_camera_sele);
             iv.setVisibility(View.GONE);
        }
    }
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void result(Bitmap bm, String pPath) {
        // An empty path leaves the current attachment unchanged. Otherwise the picture becomes the
        // button background, and showing iv marks the photo as attached for click.
        if (!TextUtils.isEmpty(pPath)) {
            photoPath = pPath;
            BitmapDrawable bd = new BitmapDrawable(bm);
            btCommentPhoto.setBackgroundDrawable(bd);
            iv.setVisibility(View.VISIBLE);
        }
    }
}
