/*
 * Shows a paged, pull-to-refresh list of news of the type it was started with. Pulling from the
 * top reloads page 1; pulling from the bottom asks for the next page. getData keeps datas and
 * pageIndex in step with what was received. showData appends later pages to the adapter or builds
 * it anew. A row tap opens NewsDetailActivity_ with that item's id.
 */
package com.dratevio.jietiwuyou.controls.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.bumptech.glide.Glide;
import com.dratevio.jietiwuyou.HTTPHelpers.MyCallBack;
import com.dratevio.jietiwuyou.HTTPHelpers.WPRetrofitManager;
import com.dratevio.jietiwuyou.R;
import com.dratevio.jietiwuyou.base.BaseActivity;
import com.dratevio.jietiwuyou.datamodels.message.NewsTypeModels;
import com.dratevio.jietiwuyou.unti.DateUtil;
import com.dratevio.jietiwuyou.unti.alluntils.StringUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import retrofit.RetrofitError;
import retrofit.client.Response;

@EActivity(R.layout.activity_news_list)
public class NewsListActivity extends BaseActivity {
    @ViewById(R.id.lt_news_list)
    PullToRefreshListView mListView;
    /**
     * All items received so far across pages; the click handler reads from it.
     */
    private List<NewsTypeModels.Body> datas;
    private QuickAdapter mQuickAdapter;
    private String type;
    /**
     * The 1-based page last requested, sent as a string.
     */
    private int pageIndex = 1;
    private int pageCount = 10;

    @AfterViews
    public void viewDidLoad() {
        setTitleName("新闻列表", "返回", false);
        type = getIntent().getStringExtra("type");
        getData();
        // BOTH allows pull-down to refresh and pull-up to load more.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pulling from the top always restarts at page 1.
                if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                    pageIndex = 1;
                    getData();
                } else {
                    // The page number goes up before the request and is rolled back on failure.
                    pageIndex++;
                    getData();
                }

            }
        });
        mListView.setEmptyView(findViewById(R.id.empty_h));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void getData() {
        WPRetrofitManager.builder().getMessageModel().getNewsType(type, "" + pageIndex, new MyCallBack<NewsTypeModels>() {
            @Override
            public void success(NewsTypeModels newsTypeModels, Response response) {
                // The refresh indicator is stopped in both outcomes.
                mListView.onRefreshComplete();
                if (newsTypeModels.isSuccess()) {
                    // For example, page 3 is appended; page 1, or any page with no list yet,
                    // replaces the list and resets the index to 1.
                    if (pageIndex > 1 && datas != null) {
                        datas.addAll(newsTypeModels.body);

                    } else {
                        datas = newsTypeModels.body;
                        pageIndex = 1;
                    }

                    // Only the newly received page is passed on.
                    showData(newsTypeModels.body);
                } else {
                    showToast("获取失败");
                    // Rolls the page back, e.g. from 3 to 2, so the next pull-up asks for page 3
                    // again.
                    if (pageIndex > 1) {
                        pageIndex--;
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                super.failure(error);
                mListView.onRefreshComplete();
                if (pageIndex > 1) {
                    pageIndex--;
                }
            }
        });
    }

    private void showData(List<NewsTypeModels.Body> data) {
        // Later pages go into the existing adapter; the first page builds a new adapter over datas
        // and sets the click handler.
        if (mQuickAdapter != null && pageIndex > 1) {
            mQuickAdapter.addAll(data);
        } else {
            mQuickAdapter = new QuickAdapter<NewsTypeModels.Body>(this, R.layout.item_multimedia, datas) {
                @Override
                protected void convert(BaseAdapterHelper helper, NewsTypeModels.Body body) {
                    helper.setText(R.id.tv_list_title, body.title);
                    helper.setText(R.id.tv_news_list_time, DateUtil.converTime(StringUtils.parseStr2Long(body.create_time)));
                    ImageView imageView = (ImageView) helper.getView().findViewById(R.id.iv_news);
                    // cover_id is handed to Glide as the image source.
                    Glide.with(NewsListActivity.this).load(body.cover_id).into(imageView);
                }
            };
            mListView.setAdapter(mQuickAdapter);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(NewsListActivity.this, NewsDetailActivity_.class);
                    // Tap positions are one ahead of datas, so position 1 opens datas index 0.
                    intent.putExtra("id", datas.get(position - 1).id);
                    intent.putExtra("title", datas.get(position - 1).title);
                    startActivity(intent);
                }
            });
        }
    }

}
