/*
 * Shows the user's wrong-question sets in a swipe-menu list that supports pull-down refresh,
 * load-more at the bottom and swipe-to-delete. getData fetches the page held in index: page 1
 * replaces datas and builds a new adapter, later pages append to both, and a failed later page
 * steps index back. end stops whichever indicator matches index. delete asks the server to drop
 * one set, then removes it from both the adapter and datas at the same position so the two stay
 * aligned. Tapping a row opens ClassDescriptionActivity with that set's id.
 */
package com.dratevio.jietiwuyou.controls.user;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.dratevio.jietiwuyou.HTTPHelpers.MyCallBack;
import com.dratevio.jietiwuyou.HTTPHelpers.WPRetrofitManager;
import com.dratevio.jietiwuyou.R;
import com.dratevio.jietiwuyou.app.UserInfoControl;
import com.dratevio.jietiwuyou.base.BaseActivity;
import com.dratevio.jietiwuyou.datamodels.BaseModel;
import com.dratevio.jietiwuyou.datamodels.usermodel.MyClassTestList;
import com.dratevio.jietiwuyou.helpers.RefreshLayout;
import com.dratevio.jietiwuyou.unti.DateUtil;
import com.dratevio.jietiwuyou.unti.PLOG;
import com.dratevio.jietiwuyou.unti.alluntils.StringUtils;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;

import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class MyClassActivity extends BaseActivity{
    private RefreshLayout mSwipeRefreshLayout;
    private SwipeMenuListView mListView;
    /**
     * Loaded sets in list order; item clicks and deletes read ids from here by position, so every
     * removal must mirror the adapter.
     */
    private List<MyClassTestList.Body> datas;
    private List<ApplicationInfo> mAppList;
    private QuickAdapter quickAdapter;
    /**
     * Page number of the current request, starting at 1.
     */
    private int index = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_class);
        showToast("您可以滑动来删除错题集");
        setTitleName("我的错题", "返回", false);
        mAppList = getPackageManager().getInstalledApplications(0);
        mSwipeRefreshLayout = (RefreshLayout) findViewById(R.id.refresh_class);
        mListView = (SwipeMenuListView) findViewById(R.id.swipe_list);
        mListView.setEmptyView(findViewById(R.id.empty_h));
        getData();
        mSwipeRefreshLayout.setColorSchemeColors(Color.RED, Color.GRAY, Color.BLUE, Color.GREEN);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull from the top restarts at page 1, so the reply replaces the whole list.
                index = 1;
                getData();
            }
        });
        mSwipeRefreshLayout.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // Load-more asks for the following page, and the reply is appended to the list.
                index++;
                getData();
            }
        });

        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                // The menu width is 90 dp, converted to pixels for the current screen.
                deleteItem.setWidth(dp2px(90));
                deleteItem.setIcon(R.drawable.ic_delete);
                menu.addMenuItem(deleteItem);
            }
        };
        mListView.setMenuCreator(creator);
        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        delete(position);
                        break;
                }
                return false;
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MyClassActivity.this, ClassDescriptionActivity.class);
                // No header row is added to this list, so position indexes datas directly.
                intent.putExtra("id",datas.get(position).id);
                startActivity(intent);
            }
        });
        mListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
            @Override
            public void onSwipeStart(int position) {
                PLOG.kLog().e("打开了");
            }

            @Override
            public void onSwipeEnd(int position) {
                PLOG.kLog().e("关闭了");
            }
        });
    }

    private void delete(final int position){
        WPRetrofitManager.builder().getUserModel()
                .testDel(datas.get(position).id, new MyCallBack<BaseModel>() {
                    @Override
                    public void success(BaseModel baseModel, Response response) {
                        if (baseModel.isSuccess()){
                            showToast("删除成功");
                            // The adapter and datas drop the same position, so later taps and
                            // swipes still map to the right ids.
                            quickAdapter.remove(position);
                            datas.remove(position);
                        }
                    }
                });
    }

    private void getData(){
        WPRetrofitManager.builder().getUserModel()
                .testList(UserInfoControl.getInstance(getApplicationContext()).getUserId(), "" + index, new MyCallBack<MyClassTestList>() {
                    @Override
                    public void success(MyClassTestList myClassTestList, Response response) {
                        end();
                        if (myClassTestList.isSuccess()){
                            // A null datas also counts as a first page, matching the check in
                            // initAdapter.
                            if (datas == null || index <= 1){
                                datas = myClassTestList.body;
                            }else {
                                datas.addAll(myClassTestList.body);
                            }
                            initAdapter(myClassTestList.body);
                        } else if (index > 1) {
                            // the failed page is asked for again by the next load
                            index--;
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // A network error also stops the indicator, and for a later page it steps
                        // index back so the next load retries that page.
                        end();
                        if (index > 1) {
                            index--;
                        }
                    }
                });
    }

    /**
     * index tells which indicator is running: page 1 used the refresh spinner, later pages used
     * the load-more footer. After onDestroy there is none to stop.
     */
    private void end(){
        if (mSwipeRefreshLayout == null) {
            return;
        }
        if (index <= 1){
            mSwipeRefreshLayout.setRefreshing(false);
        }else {
            mSwipeRefreshLayout.setLoading(false);
        }
    }

    private void initAdapter(List<MyClassTestList.Body> data){
        // Each first page gets a new adapter, which discards rows from earlier loads; later pages
        // append to the existing adapter.
        if (quickAdapter == null || index <= 1) {
            quickAdapter = new QuickAdapter<MyClassTestList.Body>(MyClassActivity.this, R.layout.item_my_error_class, data) {
                @Override
                protected void convert(BaseAdapterHelper helper, MyClassTestList.Body body) {
                    helper.setText(R.id.item_title, body.title);
                    helper.setText(R.id.item_answer_class, body.score + "分");
                    // addtime is parsed from its string form to a long before formatting.
                    helper.setText(R.id.item_answer_time, DateUtil.getStandardTimehh(StringUtils.parseStr2Long(body.addtime)));
                }
            };
            mListView.setAdapter(quickAdapter);
        } else {
            quickAdapter.addAll(data);
        }
    }

    private int dp2px(int dp) {
        // applyDimension multiplies dp by the display density and the cast truncates, so 90 dp at
        // a density of 1.5 gives 135 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }


    @Override
    protected void onDestroy() {
        // The field is cleared before the base teardown, so replies that arrive after destroy
        // return early in end.
        mSwipeRefreshLayout = null;
        super.onDestroy();
    }
}
