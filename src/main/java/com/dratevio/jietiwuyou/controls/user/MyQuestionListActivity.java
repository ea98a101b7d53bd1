/*
 * Shows the signed-in user's questions in a pull-to-refresh list, ten per page. viewDidLoad sets
 * up the list and its click routing, then loads the first page with getData(false). Pulling from
 * the top calls getData(false) again to reload page 1; pulling from the bottom calls getData(true)
 * for the next page. getData and its callback share mCurrentPage, which holds the next page to ask
 * for: a fresh load sets it to 2, and each successful load-more adds one. MyQuestionAdapter turns
 * each AskMeBody into a row showing its class, date, adoption status, count and an optional
 * attached image.
 */
package com.dratevio.jietiwuyou.controls.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.dratevio.jietiwuyou.HTTPHelpers.MyCallBack;
import com.dratevio.jietiwuyou.HTTPHelpers.WPRetrofitManager;
import com.dratevio.jietiwuyou.HTTPHelpers.helpers.ask.AskMeDataModel;
import com.dratevio.jietiwuyou.R;
import com.dratevio.jietiwuyou.app.UserInfoControl;
import com.dratevio.jietiwuyou.base.BaseActivity;
import com.dratevio.jietiwuyou.controls.home.HomeDescriptionActivity_;
import com.dratevio.jietiwuyou.controls.question.MyQuestionDescActivity_;
import com.dratevio.jietiwuyou.helpers.ImageViewActivity_;
import com.dratevio.jietiwuyou.helpers.StringTypeUntil;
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

import retrofit.RetrofitError;
import retrofit.client.Response;

@EActivity(R.layout.activity_my_question_list)
public class MyQuestionListActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ListView> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * Page size sent with every request, as a string because the request takes strings.
     */
    private static final String PAGE_COUNT = "10";
    /**
     * Value of AskMeBody.states that both the click routing and the row rendering treat as
     * adopted; any other value, null included, counts as not adopted.
     */
    private static final String STATUS_ADOPTED = "2";
    private static final String STATUS_UNADOPT = "1";
    private PullToRefreshListView mPullToRefreshListView;
    /**
     * Next page to request on load-more. It starts at 1, so a load-more before any successful
     * refresh asks for page 1 again.
     */
    private int mCurrentPage = 1;
    private MyQuestionAdapter mMyQuestionAdapter;
    /**
     * String form of the page number sent in the latest request.
     */
    private String page;

    @AfterViews
    public void viewDidLoad() {
        mActionBarControlFragment.showNorActionBar("我的提问", "返回", false);
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list_my_question);
        // The list shows this view while its adapter has no rows, including before the first
        // response arrives.
        mPullToRefreshListView.setEmptyView(findViewById(R.id.empty_h));
        mPullToRefreshListView.setOnRefreshListener(this);
        // Mode.BOTH allows pulling from either end; onRefresh tells the two apart by the current
        // mode.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullToRefreshListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // the list's header view takes position 0
                final AskMeDataModel.AskMeBody item = mMyQuestionAdapter.getItem(position -1);
                // Adopted questions don't open the detail screen: they open the screen that adds
                // to the question.
                if (!STATUS_ADOPTED.equals(item.states)) {
                    Intent intent = new Intent(MyQuestionListActivity.this, HomeDescriptionActivity_.class);
                    // gid and did are joined with + into a single extra for the detail screen.
                    intent.putExtra("key_classify", item.gid + item.did);
                    intent.putExtra("key_question_id", item.id);
                    intent.putExtra("key_question_user_id", item.uid);

                    startActivity(intent);
                    // Called right after startActivity so that the new screen slides in from the
                    // right while this one stays in place.
                    overridePendingTransition(R.anim.in_from_right, R.anim.keep);
                } else {
                    startActivity(new Intent(MyQuestionListActivity.this, MyQuestionDescActivity_.class).putExtra("id", item.id));
                }
            }
        });
        // Initial load, done only after the list and its listeners exist, so the callback can use
        // mPullToRefreshListView.
        getData(false);
    }


    private void getData(final boolean isLoadMore) {
        // A fresh load always asks for "1". A load-more asks for mCurrentPage, which is "2" right
        // after a successful refresh.
        page = String.valueOf(isLoadMore ? mCurrentPage : 1);
        WPRetrofitManager.builder().getAskModel().askme(
                UserInfoControl.getInstance(MyQuestionListActivity.this).getUserId(), PAGE_COUNT, page, new MyCallBack<AskMeDataModel>() {
                    @Override
                    public void success(AskMeDataModel askMeDataModel, Response response) {
                        // Runs before any check on the result, so the list leaves its refreshing
                        // state even when the model is null or reports failure.
                        mPullToRefreshListView.onRefreshComplete();
                        if (askMeDataModel != null) {
                            if (askMeDataModel.isSuccess()) {
                                if (isLoadMore) {
                                    // Example: after a refresh mCurrentPage is 2; a load-more
                                    // fetches page 2 and moves it to 3. A failed request leaves it
                                    // unchanged, so the same page is retried.
                                    mCurrentPage++;
                                } else {
                                    mCurrentPage = 2;
                                }
                                if (isLoadMore && mMyQuestionAdapter != null) {
                                    // Appending needs an adapter from an earlier refresh; when
                                    // that refresh failed, the adapter is built below instead.
                                    mMyQuestionAdapter.addAll(askMeDataModel.body);
                                } else {
                                    // A new adapter replaces all rows loaded before, which is how
                                    // a pull from the top resets the list to page 1.
                                    mMyQuestionAdapter = new MyQuestionAdapter(MyQuestionListActivity.this, R.layout.item_my_question, askMeDataModel.body);
                                    mPullToRefreshListView.getRefreshableView().setAdapter(mMyQuestionAdapter);
                                }

                            } else {
                                // A server-side failure leaves the current rows and page counter
                                // as they were and shows the server's message.
                                showToast(askMeDataModel.head.msg);
                            }
                        }

                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // MyCallBack's own failure handling runs first, then the refresh spinner
                        // is stopped so that another pull can start.
                        super.failure(error);
                        mPullToRefreshListView.onRefreshComplete();
                    }

                });

    }


    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Any mode other than PULL_FROM_START is a pull from the bottom and loads the next page.
        if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
            getData(false);
        } else {
            getData(true);
        }
    }


    /**
     * QuickAdapter reuses row views and calls convert to fill each one from its item, so every
     * field of a row must be set on each call.
     */
    public class MyQuestionAdapter extends QuickAdapter<AskMeDataModel.AskMeBody> {

        public MyQuestionAdapter(Context context, int layoutResId, List<AskMeDataModel.AskMeBody> data) {
            super(context, layoutResId, data);
        }

        @Override
        protected void convert(BaseAdapterHelper helper, final AskMeDataModel.AskMeBody item) {
            helper.setText(R.id.item_my_question_content, item.content);
            helper.setText(R.id.item_my_question_class, StringTypeUntil.getClassName(item.gid) + " " + StringTypeUntil.getXueke(item.did));
            // addtime is parsed from a string into a long, and DateUtil.converTime formats that
            // long for display.
            helper.setText(R.id.item_my_question_date, DateUtil.converTime(StringUtils.parseStr2Long(item.addtime)));
            // The selected state lets the tip's drawable tell adopted rows apart; the same check
            // picks the text "已解决" or "待采纳" on the next line.
            helper.getView(R.id.item_my_question_tips).setSelected(STATUS_ADOPTED.equals(item.states));
            helper.setText(R.id.item_my_question_tips, STATUS_ADOPTED.equals(item.states) ? "已解决" : "待采纳");
            helper.setText(R.id.item_my_question_count, item.count);

            // Visibility is set in both branches because rows are recycled; without the else, a
            // row reused for an item without annex would still show the previous item's image.
            if (!TextUtils.isEmpty(item.annex)) {
                helper.setOnClickListener(R.id.item_my_question_img, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(MyQuestionListActivity.this, ImageViewActivity_.class);
                        // The image screen receives the annex URL as photoPath, with welType
                        // "download".
                        intent.putExtra("photoPath", item.annex);
                        intent.putExtra("welType", "download");
                        startActivity(intent);
                    }
                });
                Picasso.with(MyQuestionListActivity.this).load(item.annex).into((ImageView) helper.getView(R.id.item_my_question_img));
                helper.setVisible(R.id.item_my_question_img, true);

            } else {
                helper.setVisible(R.id.item_my_question_img, false);
            }
        }
    }

}
