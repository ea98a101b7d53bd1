/*
 * Shows one news article fetched by the id it was started with: the title, the creation time
 * formatted by DateUtil, and the HTML body in a WebView.
 */
package com.dratevio.jietiwuyou.controls.search;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.dratevio.jietiwuyou.HTTPHelpers.MyCallBack;
import com.dratevio.jietiwuyou.HTTPHelpers.WPRetrofitManager;
import com.dratevio.jietiwuyou.R;
import com.dratevio.jietiwuyou.base.BaseActivity;
import com.dratevio.jietiwuyou.datamodels.message.NewsContentModels;
import com.dratevio.jietiwuyou.unti.DateUtil;
import com.dratevio.jietiwuyou.unti.alluntils.StringUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import retrofit.client.Response;

@EActivity(R.layout.activity_news_detail)
public class NewsDetailActivity extends BaseActivity {
    private String id;
    @ViewById(R.id.tv_news_detail_title)
    public TextView tv_news_detail_title;

    @ViewById(R.id.tv_news_detail_date)
    public TextView tv_news_detail_date;

    @ViewById(R.id.web_des)
    public WebView webView;

    /**
     * Runs after the views are bound, so the injected fields are usable here.
     */
    @AfterViews
    public void viewDidLoad() {
        // The article id put in by NewsListActivity.
        id = getIntent().getStringExtra("id");
        setTitleName("新闻详情", "返回", false);
        getData();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void getData() {
        WPRetrofitManager.builder().getMessageModel().newsDetails(id, new MyCallBack<NewsContentModels>() {
            @Override
            public void success(NewsContentModels newsContentModels, Response response) {
                if (newsContentModels.isSuccess()) {
                    tv_news_detail_title.setText("" + newsContentModels.body.title);
                    // create_time is parsed to a long before formatting.
                    tv_news_detail_date.setText("" + DateUtil.converTime(StringUtils.parseStr2Long(newsContentModels.body.create_time)));
                    webView.getSettings().setDefaultTextEncodingName("UTF-8") ;
                    // loadDataWithBaseURL takes the HTML as it is, so a "#" or "%" in the article is
                    // not read as part of a URL; UTF-8 renders the non-ASCII content.
                    webView.loadDataWithBaseURL(null, newsContentModels.body.content, "text/html", "UTF-8", null);
            } else {

                    // On a failed response the server's message is shown.
                    showToast("" + newsContentModels.head.msg);
                }
            }


        });
    }
}
