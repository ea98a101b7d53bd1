/*
 * Lists the answers other users gave to the signed-in user's questions, as a paged pull-to-refresh
 * list. viewDidLoad asks for page 1, and onRefresh resets or advances the shared index before
 * calling getDatas. getDatas merges each successful page into datas, then showDatas appends to or
 * rebuilds the QuickAdapter. Tapping a row opens that question's detail screen with the ids held
 * in datas, and tapping an attachment opens the image viewer.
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
import com.dratevio.jietiwuyou.controls.home.HomeDescriptionActivity_;
import com.dratevio.jietiwuyou.datamodels.usermodel.AskToMeModel;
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
 * 回答我的
 */
@EActivity(R.layout.activity_ask_to_me)
public class AskToMeActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener {
    @ViewById(R.id.list_ask_to_me)
    public PullToRefreshListView pullToRefreshListView ;
    /**
     * Current page, from 1. It is compared with 1 to choose replace or append, and is stepped back
     * when a page fails.
     */
    private int index = 1;
    /**
     * Every loaded row in list order, which the row click handler indexes into. Page 1 replaces it
     * and later pages append to it.
     */
    private List<AskToMeModel.Body> datas;
    private QuickAdapter quickAdapter;


    @AfterViews
    public void viewDidLoad(){

        setTitleName("回答我的","返回",false);
        getDatas();
        pullToRefreshListView.setOnRefreshListener(this);
        // Shown while the list has no adapter or no rows, which covers both the wait for the first
        // response and an empty result.
        pullToRefreshListView.setEmptyView(findViewById(R.id.empty_h));

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    private void getDatas() {
        // index is sent as a string, so page 2 goes out as "2". Both callbacks end the refresh
        // animation before anything else.
        WPRetrofitManager.builder().getUserModel().getAskToMe(UserInfoControl.getInstance(getApplicationContext()).getUserId(), index + "", new MyCallBack<AskToMeModel>() {
            @Override
            public void success(AskToMeModel askToMeModel, Response response) {
                pullToRefreshListView.onRefreshComplete();
                if (askToMeModel.isSuccess()) {
                    // Pull from the end is enabled only when the first page has at least 10 rows,
                    // and nothing here turns it off again.
                    if (askToMeModel.body.size() >= 10 && index == 1) {
                        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                    if (datas != null && index > 1) {
                        datas.addAll(askToMeModel.body);
                    } else {
                        datas = askToMeModel.body;
                    }
                    showDatas(askToMeModel.body);
                } else {
                    AskToMeActivity.this.showToast("获取失败");
                    // the failed page is asked for again by the next pull
                    if (index > 1) {
                        index--;
                    }
                }

            }

            @Override
            public void failure(RetrofitError error) {
                // Stops the spinner after a network error as well; the failed page is asked for
                // again by the next pull.
                super.failure(error);
                pullToRefreshListView.onRefreshComplete();
                if (index > 1) {
                    index--;
                }
            }
        });
    }

    private void showDatas(List<AskToMeModel.Body> data) {

        // A page-1 result always builds a new adapter over datas and drops what the list showed.
        // Higher pages add only the new rows.
        if (quickAdapter != null&&index>1) {
            quickAdapter.addAll(data);
        } else {
            quickAdapter = new QuickAdapter<AskToMeModel.Body>(this, R.layout.item_ask_to_me, datas) {
                @Override
                protected void convert(BaseAdapterHelper helper, final AskToMeModel.Body body) {

                    // Loaded directly with Picasso for the default avatar placeholder. An empty
                    // head URL shows the default, not the avatar of the row this view showed before.
                    ImageView head = (ImageView) helper.getView().findViewById(R.id.iv_ask_to_me_head);
                    if (!StringUtils.isEmpty(body.head)) {
                        Picasso.with(AskToMeActivity.this).load(body.head)
                                .placeholder(R.drawable.image_default_avatar).into(head);
                    } else {
                        // Cancelling stops a pending load for the view's previous row from
                        // replacing the default later.
                        Picasso.with(AskToMeActivity.this).cancelRequest(head);
                        head.setImageResource(R.drawable.image_default_avatar);
                    }
                    helper.setText(R.id.tv_ask_tome_nickname, body.nickname);
                    helper.setText(R.id.item_ask_to_me_content, body.content);
                    helper.setText(R.id.item_ask_to_me_time, DateUtil.converTime(StringUtils.parseStr2Long(body.addtime)));
                    // Both branches set visibility because the row view may be recycled from one
                    // with an attachment.
                    if (!StringUtils.isEmpty(body.annex)) {
                        helper.setVisible(R.id.iv_ask_tome_annex, true);
                        helper.setImageUrl(R.id.iv_ask_tome_annex, body.annex);
                    } else {
                        helper.setVisible(R.id.iv_ask_tome_annex, false);
                    }
                    // Set on every bind so the click uses this row's annex URL.
                    helper.setOnClickListener(R.id.iv_ask_tome_annex, new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            Intent intent = new Intent(AskToMeActivity.this, ImageViewActivity_.class);
                            intent.putExtra("photoPath", body.annex);
                            intent.putExtra("welType", "download");
                            startActivity(intent);
                        }
                    });
                }
            };

            pullToRefreshListView.setAdapter(quickAdapter);
            // Set again with each new adapter. It reads the ids from datas, not from the adapter.
            pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(AskToMeActivity.this, HomeDescriptionActivity_.class);
                     // The code treats position as one past the row's index in datas, so position
                     // 1 opens datas[0]. The question's aid, id and uid go to the detail screen
                     // under these three keys.
                     intent.putExtra("key_classify", AskToMeActivity.this.datas.get(position-1).aid);
                    intent.putExtra("key_question_id", AskToMeActivity.this.datas.get(position-1).id);
                    intent.putExtra("key_question_user_id", AskToMeActivity.this.datas.get(position-1).uid);
                    startActivity(intent);


                }
            });
        }
    }


    @Override
    public void onRefresh(PullToRefreshBase refreshView) {


        // For example, index 2 becomes 3 on a pull from the end. A failure puts it back to 2, so
        // the next pull asks for 3 again.
        if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
            index = 1;
        } else {
            index++;
        }
        getDatas();
    }
}
