/*
 * Lists the user's consumption records page by page in a pull-to-refresh list. onRefresh sets the
 * page index and calls getData, which requests that page with the user id from UserInfoControl. On
 * success getData sets the pull mode from the page size, keeps datas in step and passes the page
 * to showDatas. showDatas builds a new adapter for page 1 and otherwise appends. The index field
 * is the state these steps share, and on failure it is stepped back so paging stays in order.
 */
package com.dratevio.jietiwuyou.controls.user;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dratevio.jietiwuyou.HTTPHelpers.MyCallBack;
import com.dratevio.jietiwuyou.HTTPHelpers.WPRetrofitManager;
import com.dratevio.jietiwuyou.HTTPHelpers.helpers.ask.InformationDataModel;
import com.dratevio.jietiwuyou.R;
import com.dratevio.jietiwuyou.app.UserInfoControl;
import com.dratevio.jietiwuyou.base.BaseActivity;
import com.dratevio.jietiwuyou.unti.DateUtil;
import com.dratevio.jietiwuyou.unti.PLOG;
import com.dratevio.jietiwuyou.unti.alluntils.StringUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;

import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class InformationActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener {
    public PullToRefreshListView pullToRefreshListView;
    /**
     * Page number, starting at 1. onRefresh changes it before each request, and getData steps it
     * back when a later page fails.
     */
    private int index =1;
    private QuickAdapter quickAdapter;
    /**
     * Records loaded so far: replaced on page 1 and extended on later pages.
     */
    private List<InformationDataModel.InformationBody> datas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information);
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list_user_info_amount);
        pullToRefreshListView.setOnRefreshListener(this);
        pullToRefreshListView.setEmptyView(findViewById(R.id.empty_h));
        setTitleName("消费记录", "返回", false);
        getData();
    }

    private void getData() {
        WPRetrofitManager.builder().getUserModel().information(UserInfoControl.getInstance(this).getUserId(), "" + index, new MyCallBack<InformationDataModel>() {
            @Override
            public void success(InformationDataModel informationDataModel, Response response) {
                // The refresh indicator is stopped before the reply is checked, so it ends for
                // refused replies as well as successful ones.
                pullToRefreshListView.onRefreshComplete();
                if (informationDataModel.isSuccess()) {
                    PLOG.kLog().e("" + informationDataModel.body.size());
                    // a full page of 10 means more pages may follow
                    if (informationDataModel.body.size() == 10) {
                        // BOTH lets a pull from the end load more, while PULL_FROM_START allows
                        // only a refresh from the top. A page of 10 rows gives BOTH, and a page of
                        // 7 gives start only.
                        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                    }else {
                        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                    if (index > 1 && datas != null) {
                        datas.addAll(informationDataModel.body);
                    }else {
                        datas = informationDataModel.body;
                    }
                    showDatas(informationDataModel.body);
                }else {
                    showToast(informationDataModel.head.msg);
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
                if (index > 1) {
                    index--;
                }
            }
        });
    }

    private void showDatas(final List<InformationDataModel.InformationBody> data) {
        // A new adapter replaces the old one on page 1 (a refresh) or when none exists yet. Page
        // 3, after pages 1 and 2, appends its rows to the existing adapter.
        if (quickAdapter == null || index ==1) {
            quickAdapter = new QuickAdapter<InformationDataModel.InformationBody>(this, R.layout.item_video_sound, data) {
                @Override
                protected void convert(BaseAdapterHelper helper, final InformationDataModel.InformationBody body) {
                    helper.setText(R.id.item_sound_title, body.content);
                    // addtime is parsed to a long and formatted by DateUtil for the time field.
                    helper.setText(R.id.item_sound_time, DateUtil.converTime(StringUtils.parseStr2Long(body.addtime)));
                    helper.setText(R.id.item_sound_class, getDesc(body));
                }
            };
            pullToRefreshListView.setAdapter(quickAdapter);
        }else {
            quickAdapter.addAll(data);
        }
        pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // A pull from the top restarts at page 1; any other pull loads the next page. A failed
        // page is asked for again.
        if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
            index = 1;
        }else {
            index++;
        }
        getData();
    }
    /**
     * Builds a row's description from type, amount and currency. Type "1" with num "20" and
     * currency "1" gives "消费 20 人民币". Type "2" gives the "增加" prefix, and any other type, null
     * included, gives "兑换". Any currency but "1" gives "无忧币".
     */
    public String getDesc(InformationDataModel.InformationBody data){
        String s = "";
        if ("1".equals(data.type)) {
            s = s + "消费";
        }else if ("2".equals(data.type)){
            s = s + "增加";
        }else {
            s = s + "兑换";
        }
        s = s + " " + data.num;
        if ("1".equals(data.currency)) {
            s = s + " 人民币";
        }else {
            s = s + " 无忧币";
        }
        return  s;
    }
}
