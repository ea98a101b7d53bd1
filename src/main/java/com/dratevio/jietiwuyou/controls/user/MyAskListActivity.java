/*
 * Lists the user's answers page by page in a pull-to-refresh list. Each row shows the original
 * question, the answer text, an optional answer image and the answer time. AndroidAnnotations
 * injects the list view and then calls viewDidLoad, which loads page 1 and wires up refresh and
 * item clicks. onRefresh sets the page number in index and getDatas fetches that page: page 1
 * replaces datas and the adapter, later pages append to both, and a failed later page steps index
 * back. Tapping a row opens the question's detail screen, and tapping an answer image opens an
 * image viewer.
 */
package com.dratevio.jietiwuyou.controls.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dratevio.jietiwuyou.HTTPHelpers.MyCallBack;
import com.dratevio.jietiwuyou.HTTPHelpers.WPRetrofitManager;
import com.dratevio.jietiwuyou.R;
import com.dratevio.jietiwuyou.app.UserInfoControl;
import com.dratevio.jietiwuyou.base.BaseActivity;
import com.dratevio.jietiwuyou.controls.home.HomeDescriptionActivity_;
import com.dratevio.jietiwuyou.controls.search.NewsDetailActivity_;
import com.dratevio.jietiwuyou.datamodels.usermodel.MyAskedModel;
import com.dratevio.jietiwuyou.helpers.ImageViewActivity_;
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

@EActivity(R.layout.activity_my_ask_list)
public class MyAskListActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener{
    @ViewById(R.id.list_my_ask)
    public PullToRefreshListView pullToRefreshListView;
    private MyAskAdapter mMyAskAdapter;
    /**
     * Answers loaded so far, in display order; item clicks look entries up here, so this list must
     * stay in step with the adapter's rows.
     */
    private List<MyAskedModel.Body> datas;
    /**
     * Page number of the latest request, starting at 1.
     */
    private int index = 1;
    @AfterViews
    public void viewDidLoad(){
        setTitleName("我的回答", "返回", false);
        getDatas();
        pullToRefreshListView.setOnRefreshListener(this);
        pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MyAskListActivity.this, HomeDescriptionActivity_.class);
                // Click positions are one ahead of datas because the list holds a header row
                // before the first answer, so position - 1 picks the tapped entry.
                intent.putExtra("key_classify", datas.get(position - 1).ask.gid+datas.get(position - 1).ask.did);
                intent.putExtra("key_question_id", datas.get(position - 1).ask.id);
                intent.putExtra("key_question_user_id", datas.get(position - 1).ask.uid);
                startActivity(intent);
            }
        });
        // The empty view shows whenever the adapter has no rows, including before the first reply
        // arrives.
        pullToRefreshListView.setEmptyView(findViewById(R.id.empty_h));
    }
    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    private void getDatas(){
        WPRetrofitManager.builder().getUserModel()
                .getMyAsked(UserInfoControl.getInstance(getApplicationContext()).getUserId()
                        , "" + index, new MyCallBack<MyAskedModel>() {
                    @Override
                    public void success(MyAskedModel myAskedModel, Response response) {
                        // The refresh indicator is stopped before the result is checked, so it
                        // never stays spinning on an unsuccessful reply.
                        pullToRefreshListView.onRefreshComplete();
                        if (myAskedModel.isSuccess()){
                            // Pulling from the end is enabled only when the first page returns at
                            // least 10 entries; a shorter first page leaves the mode unchanged.
                            if (myAskedModel.body.size() >= 10 && index == 1){
                                pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                            }
                            // A null datas also takes this branch, so the first reply to arrive
                            // builds the adapter even if it is for a later page.
                            if (datas == null || index <= 1) {
                                datas = myAskedModel.body;
                                mMyAskAdapter = new MyAskAdapter(MyAskListActivity.this, R.layout.item_me_ask, myAskedModel.body);
                                pullToRefreshListView.getRefreshableView().setAdapter(mMyAskAdapter);
                            }else {
                                datas.addAll(myAskedModel.body);
                                mMyAskAdapter.addAll(myAskedModel.body);
                            }
                        }else {
                            showToast("获取失败");
                            // the failed page is asked for again by the next pull
                            if (index > 1) {
                                index--;
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        super.failure(error);
                        pullToRefreshListView.onRefreshComplete();
                        // A network error is handled like an unsuccessful reply. After a failed
                        // page 3, index returns to 2, so the next pull from the end asks for page
                        // 3 again.
                        if (index > 1) {
                            index--;
                        }
                    }
                });
    }

    private void showDatas(){
        pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MyAskListActivity.this, NewsDetailActivity_.class);

                showToast("" + datas.get(position - 1).content);
            }
        });
    }

    /**
     * Binds one answer to item_me_ask: the question text with a "[图片提问]" tag when the question has
     * an attachment, the answer text, the answer image when there is one, and the formatted time.
     */
    public class MyAskAdapter extends QuickAdapter<MyAskedModel.Body>{
        public MyAskAdapter(Context context, int layoutResId, List<MyAskedModel.Body> data) {
            super(context, layoutResId, data);
        }

        @Override
        protected void convert(BaseAdapterHelper helper, final MyAskedModel.Body body) {
            helper.setText(R.id.iv_me_ask_contents, body.ask.content);

            String des = "";

            if (!StringUtils.isEmpty(body.ask.annex)) {
                des += "[图片提问]";
                helper.setVisible(R.id.tv_description_annex_sound, true);
                helper.setText(R.id.tv_description_annex_sound, des);

            } else {
                helper.setVisible(R.id.tv_description_annex_sound, false);
            }

            helper.setText(R.id.tv_my_asked_content, body.content);
            if (!StringUtils.isEmpty(body.annex)){
                helper.setVisible(R.id.iv_me_asked_annex, true);
                helper.setImageUrl(R.id.iv_me_asked_annex,body.annex);

            }else {
                helper.setVisible(R.id.iv_me_asked_annex, false);
            }
            // addtime arrives as a string and is parsed to a long before DateUtil formats it.
            helper.setText(R.id.tv_me_ask_time, DateUtil.converTime(StringUtils.parseStr2Long(body.addtime)));
            helper.setOnClickListener(R.id.iv_me_asked_annex, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the image viewer on this row's answer image, passing its path along
                    // with a welType of "download".
                    Intent intent = new Intent(MyAskListActivity.this,ImageViewActivity_.class);
                    intent.putExtra("photoPath",body.annex);
                    intent.putExtra("welType","download");
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // Pulling from the top restarts at page 1; any other mode, here pulling from the end, asks
        // for the next page.
        if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START){
            index = 1;
        }else {
            index++;
        }
        getDatas();
    }
}
