/*
 * Shows the user's adopted answers as a paged pull-to-refresh list, with each row pairing the
 * user's own answer and the question it answered. viewDidLoad asks for page 1. onRefresh then
 * resets or advances the shared page counter index and calls getDatas again. getDatas merges each
 * successful page into datas and hands that page to showDatas, which appends to the current
 * QuickAdapter or builds a new one for page 1. A failed page steps index back so the same page is
 * asked for again.
 */
package com.dratevio.jietiwuyou.controls.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.dratevio.jietiwuyou.HTTPHelpers.MyCallBack;
import com.dratevio.jietiwuyou.HTTPHelpers.WPRetrofitManager;
import com.dratevio.jietiwuyou.R;
import com.dratevio.jietiwuyou.app.UserInfoControl;
import com.dratevio.jietiwuyou.base.BaseActivity;
import com.dratevio.jietiwuyou.controls.user.UserInfoIntentModel;
import com.dratevio.jietiwuyou.datamodels.usermodel.MyAskedModel;
import com.dratevio.jietiwuyou.helpers.ImageViewActivity_;
import com.dratevio.jietiwuyou.unti.DateUtil;
import com.dratevio.jietiwuyou.unti.alluntils.StringUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 回答被采纳
 */
@EActivity(R.layout.activity_ask_adopt)
public class AskAdoptActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener {

    @ViewById(R.id.list_adopt_to_me)
    public PullToRefreshListView pullToRefreshListView;
    /**
     * Page number sent to the server, starting at 1. getDatas and showDatas compare it with 1 to
     * choose between replacing (page 1) and appending (later pages). Only onRefresh and the
     * failure paths change it.
     */
    private int index = 1;
    /**
     * Every row loaded so far. The page-1 body list itself becomes this list, and later pages are
     * appended to it. It stays null until the first successful response.
     */
    private List<MyAskedModel.Body> datas;
    /**
     * Built on each page-1 load and reused for later pages. It is null until the first success,
     * which is why showDatas checks it along with index.
     */
    private QuickAdapter quickAdapter;

    /**
     * Runs once the layout's views are bound, so pullToRefreshListView is non-null here.
     */
    @AfterViews
    public void viewDidLoad() {

        setTitleName("\u56de\u7b54\u88ab\u91c7\u7eb3", "\u8fd4\u56de", false);
        getDatas();
        pullToRefreshListView.setOnRefreshListener(this);
        pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        // Shown in place of the list while it has no adapter or no rows, which covers the time
        // before the first response.
        pullToRefreshListView.setEmptyView(findViewById(R.id.empty_h));

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void getDatas() {
        // index goes out as a decimal string, so page 3 is sent as "3".
        WPRetrofitManager.builder().getUserModel().getAskAdopt(UserInfoControl.getInstance(getApplicationContext()).getUserId(), index + "", new MyCallBack<MyAskedModel>() {
            @Override
            public void success(MyAskedModel myAskedModel, Response response) {
                pullToRefreshListView.onRefreshComplete();
                if (myAskedModel.isSuccess()) {
                    // A first page of 10 or more rows enables pulling from the end for further
                    // pages. A shorter first page leaves the mode unchanged, and later pages never
                    // change it.
                    if (myAskedModel.body.size() >= 10 && index == 1) {
                        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                    // Page 1 replaces the whole list, even when datas already holds rows from
                    // earlier pages.
                    if (datas != null && index > 1) {
                        datas.addAll(myAskedModel.body);
                    } else {
                        datas = myAskedModel.body;
                    }

                    showDatas(myAskedModel.body);
                } else {
                    AskAdoptActivity.this.showToast("\u83b7\u53d6\u5931\u8d25");
                    // the failed page is asked for again by the next pull
                    if (index > 1) {
                        index--;
                    }
                }

            }

            @Override
            public void failure(RetrofitError error) {
                // The refresh indicator has to be stopped here too, or it keeps spinning after a
                // network error. The failed page is asked for again by the next pull.
                super.failure(error);
                pullToRefreshListView.onRefreshComplete();
                if (index > 1) {
                    index--;
                }
            }
        });


    }

    /**
     * A page-1 result (first load or pull from the start) gets a fresh adapter over datas, which
     * drops every earlier row. Later pages add only their own rows to the existing adapter. For
     * example, index 1 builds the adapter and index 2 then appends page 2's rows to it.
     */
    private void showDatas(List<MyAskedModel.Body> data) {

        if (quickAdapter != null && index > 1) {
            quickAdapter.addAll(data);
        } else {
            quickAdapter = new QuickAdapter<MyAskedModel.Body>(this, R.layout.item_asked_adopt, datas) {
                // Fills one recycled row view, so every view that one row fills or hides is set
                // again for each row.
                @Override
                protected void convert(BaseAdapterHelper helper, final MyAskedModel.Body body) {

                    //本人的
                    helper.setText(R.id.item_ask_to_me_time, DateUtil.converTime(StringUtils.parseStr2Long(body.addtime)));
                    helper.setText(R.id.tv_asked_content, body.content);
                    // The answerer's avatar and nickname come from the shared user model and are
                    // the same for every row.
                    ImageView myHead = (ImageView) helper.getView().findViewById(R.id.iv_adopt_to_me_head);
                    if (!StringUtils.isEmpty(UserInfoIntentModel.getInstace().body.head)) {
                        Picasso.with(AskAdoptActivity.this).load(UserInfoIntentModel.getInstace().body.head)
                                .placeholder(R.drawable.image_default_avatar).into(myHead);
                    }
                    helper.setText(R.id.tv_adopt_tome_nickname, "" + UserInfoIntentModel.getInstace().body.nickname);
                    // Only a states value of exactly "1" picks the first label, and any other
                    // value, including null, picks the second. Calling equals on the literal keeps
                    // a null states from throwing.
                    helper.setText(R.id.tv_adopt_state, "1".equals(body.ask.states) ? "\u672a\u91c7\u7eb3" : "\u5df2\u91c7\u7eb3");

                    // Visibility is set in both branches because the view may be recycled from a
                    // row that had an attachment.
                    if (!StringUtils.isEmpty(body.annex)) {
                        helper.setVisible(R.id.iv_adopt_ask, true);
                        helper.setImageUrl(R.id.iv_adopt_ask, body.annex);
                    } else {
                        helper.setVisible(R.id.iv_adopt_ask, false);
                    }
                    // Set again on each bind so the listener captures this row's body. The hidden
                    // image cannot be tapped, so it fires only for rows with an annex.
                    helper.setOnClickListener(R.id.iv_adopt_ask, new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            Intent intent = new Intent(AskAdoptActivity.this, ImageViewActivity_.class);
                            intent.putExtra("photoPath", body.annex);
                            intent.putExtra("welType", "download");
                            startActivity(intent);
                        }
                    });
//问题
                    ImageView head = (ImageView) helper.getView().findViewById(R.id.iv_adopt_asked_head);
                    // Avatar of the user who asked the question. Without one the default shows,
                    // not the avatar of the row this view showed before.
                    if (!StringUtils.isEmpty(body.ask.head)) {
                        Picasso.with(AskAdoptActivity.this).load(body.ask.head)
                                .placeholder(R.drawable.image_default_avatar).into(head);
                    } else {
                        // Cancelling first stops a load still pending for the view's previous row
                        // from finishing after the default is set.
                        Picasso.with(AskAdoptActivity.this).cancelRequest(head);
                        head.setImageResource(R.drawable.image_default_avatar);
                    }
                    helper.setText(R.id.tv_asked_question_nickname, body.ask.nickname);
                    helper.setText(R.id.tv_question_time, DateUtil.converTime(StringUtils.parseStr2Long(body.ask.addtime)));

                    helper.setText(R.id.item_ask_to_me_content, body.ask.content);

                    // Same show-or-hide rule as the answer's attachment, applied to the question's
                    // own annex.
                    if (!StringUtils.isEmpty(body.ask.annex)) {
                        helper.setVisible(R.id.iv_question_annex, true);
                        helper.setImageUrl(R.id.iv_question_annex, body.ask.annex);
                    } else {
                        helper.setVisible(R.id.iv_question_annex, false);
                    }
                    helper.setOnClickListener(R.id.iv_question_annex, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(AskAdoptActivity.this, ImageViewActivity_.class);
                            intent.putExtra("photoPath", body.ask.annex);
                            intent.putExtra("welType", "download");
                            startActivity(intent);
                        }
                    });

                }
            };
            pullToRefreshListView.setAdapter(quickAdapter);
        }
    }


    /**
     * For example, after pages 1 and 2 a pull from the end sets index to 3. If that page fails,
     * the callbacks put index back to 2, so the next pull asks for 3 again.
     */
    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
            index = 1;
        } else {
            index++;
        }
        getDatas();
    }
}
