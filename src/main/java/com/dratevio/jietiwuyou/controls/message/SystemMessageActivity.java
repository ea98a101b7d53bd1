/*
 * Shows system messages for the signed-in user as a paged pull-to-refresh list that can be pulled
 * from both ends. onCreate sets up the list and the refresh listener, then asks for page 1. Each
 * pull resets or advances the shared index and calls getDatas again. Successful pages are merged
 * into datas and passed to showData, which appends to the QuickAdapter for later pages or builds a
 * new one for page 1.
 */
package com.dratevio.jietiwuyou.controls.message;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.dratevio.jietiwuyou.HTTPHelpers.MyCallBack;
import com.dratevio.jietiwuyou.HTTPHelpers.WPRetrofitManager;
import com.dratevio.jietiwuyou.R;
import com.dratevio.jietiwuyou.app.UserInfoControl;
import com.dratevio.jietiwuyou.base.BaseActivity;
import com.dratevio.jietiwuyou.datamodels.usermodel.SystemModels;
import com.dratevio.jietiwuyou.unti.DateUtil;
import com.dratevio.jietiwuyou.unti.alluntils.StringUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;

import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 系统消息
 */
public class SystemMessageActivity extends BaseActivity {
    private PullToRefreshListView listView;
    /**
     * Page number, from 1. Any value above 1 makes the next success append instead of replace.
     */
    private int index = 1;
    private List<SystemModels.Body> datas;
    private QuickAdapter quickAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_message);
        setTitleName("系统消息", "返回", false);
        listView = (PullToRefreshListView) findViewById(R.id.list_system);
        listView.setEmptyView(findViewById(R.id.empty_h));
        // Both directions are enabled here, whatever number of rows later arrives.
        listView.setMode(PullToRefreshBase.Mode.BOTH);

        // Pulling from the start resets to page 1; any other pull advances one page, for example
        // from 1 to 2.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                    index = 1;
                } else {
                    index++;
                }
                getDatas();

            }
        });
        // The first load starts only after the list and its listener are set up, since both
        // callbacks touch listView.
        getDatas();
    }

    private void getDatas() {
        // index is sent as a string, so page 2 goes out as "2".
        WPRetrofitManager.builder().getUserModel().system(UserInfoControl.getInstance(getApplicationContext()).getUserId(), index + "", new MyCallBack<SystemModels>() {
            @Override
            public void success(SystemModels systemModels, Response response) {
                // Ends the refresh on every response. An unsuccessful result shows nothing, and no
                // toast is raised; the failed page is asked for again by the next pull.
                listView.onRefreshComplete();
                if (systemModels.isSuccess()) {
                    // Page 1 replaces datas with this body list, and later pages append to it.
                    if (datas != null && index > 1) {
                        datas.addAll(systemModels.body);
                    } else {
                        datas = systemModels.body;
                    }

                    showData(systemModels.body);
                } else if (index > 1) {
                    index--;
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Ends the refresh after a network error as well; the failed page is asked for
                // again by the next pull.
                super.failure(error);
                listView.onRefreshComplete();
                if (index > 1) {
                    index--;
                }
            }
        });
    }

    /**
     * On page 1 the adapter is built over data, the same list just stored in datas, and it
     * replaces whatever the list showed. Later pages only add the new rows.
     */
    private void showData(final List<SystemModels.Body> data) {
        if (quickAdapter != null&&index>1) {
            quickAdapter.addAll(data);
        } else {
            quickAdapter = new QuickAdapter<SystemModels.Body>(this,R.layout.item_system_message, data) {

                @Override
                protected void convert(BaseAdapterHelper helper, final SystemModels.Body body) {
                  helper.setText(R.id.iv_me_ask_contents,body.title);
                    // The title view is looked up again so its paint can be made bold, and this is
                    // applied on every bind.
                    TextView titleView = (TextView) helper.getView().findViewById(R.id.iv_me_ask_contents);
                    titleView.getPaint().setFakeBoldText(true);
                    helper.setText(R.id.tv_my_asked_content,body.content);
                    helper.setText(R.id.tv_me_ask_time, DateUtil.converTime(StringUtils.parseStr2Long(body.addtime)));
                }
            };
            listView.setAdapter(quickAdapter);
        }
    }
}
