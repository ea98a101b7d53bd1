/*
 * Shows a paged, pull-to-refresh list of questions fetched through WPRetrofitManager and filtered
 * by a classification, grade and subject picked in a ScreenFragment inside a drawer. getData asks
 * for one page of LIST_ROWS rows and turns each body entry into a HomeModel. A first-page load
 * rebuilds the adapter, while a load-more appends to it, and mCurrentPage holds the next page to
 * ask for. A first-page load also runs showData, which attaches the adapter and click handlers and
 * registers chooseSubjectEvent with the drawer fragment. From then on a filter choice reloads page
 * one and is passed on to closeEvent. The drawer helpers and listeners assume onViewCreated has
 * already found the views.
 */
package com.dratevio.jietiwuyou.controls.home;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dratevio.jietiwuyou.HTTPHelpers.MyCallBack;
import com.dratevio.jietiwuyou.HTTPHelpers.WPRetrofitManager;
import com.dratevio.jietiwuyou.HTTPHelpers.helpers.ask.AskListDataModel;
import com.dratevio.jietiwuyou.R;
import com.dratevio.jietiwuyou.app.UserInfoControl;
import com.dratevio.jietiwuyou.controls.user.LoginActivity_;
import com.dratevio.jietiwuyou.helpers.ImageViewActivity_;
import com.dratevio.jietiwuyou.helpers.StringTypeUntil;
import com.dratevio.jietiwuyou.models.HomeModel;
import com.dratevio.jietiwuyou.unti.DateUtil;
import com.dratevio.jietiwuyou.unti.DialogUtil;
import com.dratevio.jietiwuyou.unti.alluntils.StringUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class HomeFragment extends Fragment implements View.OnClickListener {
    private DrawerLayout mDrawerLayout;
    private ScreenFragment mScreenFragment;
    private PullToRefreshListView mListView;
    /**
     * chooseSubjectEvent is built in onViewCreated and handed to the drawer fragment; closeEvent
     * is the outside listener from setChooseSubjectEvent, which receives each choice after the
     * reload request is sent.
     */
    private ScreenFragment.ChooseSubjectEvent chooseSubjectEvent, closeEvent;
    /**
     * Query values sent as strings; type, gid and did start null, so the first request goes out
     * with no filter, and page is rewritten by every getData call.
     */
    private String type, gid, did, page;
    private AskListAdapter mAskListAdapter;
    /**
     * Rows requested per page, sent as a string like the other query values.
     */
    private static final String LIST_ROWS = "10";
    /**
     * Next page a load-more asks for: reset to 1 on view creation, set to 2 after each successful
     * first-page load, then raised by one per successful load-more.
     */
    private int mCurrentPage;
    public static final String[] GID = {"小学", "初一", "初二", "初三", "高一", "高二", "高三"};
    public static final String[] DID = {"全部", "语文", "数学", "外语", "生物", "地理", "政治", "历史", "物理", "化学"};
    public interface DrawerEvent{
        void onClassChoosed();
    }
    /**
     * Static, so the inflated view is shared across instances. onCreateView detaches it from any
     * previous parent before re-inflating, so a view never ends up with two parents. onDestroy
     * lets it go, so it does not outlive its activity.
     */
    private static View view;
    public interface OnViewCreate{
        void onCreate();
    }

    private OnViewCreate onViewCreate;

    public void setOnViewCreate(OnViewCreate onViewCreate) {
        this.onViewCreate = onViewCreate;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A recreated view starts paging from scratch.
        mCurrentPage = 1;

        //复用的View先从旧的父容器中移除
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
        try {
            view = inflater.inflate(R.layout.home_fragment, container, false);
        } catch (InflateException e) {

        }
        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);




        mDrawerLayout = (DrawerLayout)view.findViewById(R.id.home_drawer_layout);
        mScreenFragment = (ScreenFragment) getFragmentManager().findFragmentById(R.id.screen_fragment);

        // The pull-to-refresh list shows this empty view whenever the adapter has no rows.
        mListView = (PullToRefreshListView)view.findViewById(R.id.list_home);
        mListView.setEmptyView(view.findViewById(R.id.empty_h));
        // Turns the drawer's indices back into names before converting them to query codes. gradle
        // indexes ScreenFragment.gradle and subject indexes the row mSubMenu[gradle]; for example,
        // gradle 2 and subject 3 read gradle[2] and mSubMenu[2][3].
        chooseSubjectEvent = new ScreenFragment.ChooseSubjectEvent() {
            @Override
            public void onChoose(String classify, int gradle, int subject) {
                type = classify;
                gid = StringTypeUntil.resetType(ScreenFragment.gradle[gradle]);
                did = StringTypeUntil.resetXuekeType(ScreenFragment.mSubMenu[gradle][subject]);
                getData(false);
                // Passed on unchanged to closeEvent after the page-one request is sent, so
                // closeEvent has to be set before the drawer can report a choice.
                closeEvent.onChoose(classify, gradle, subject);
            }
        };
        // Skips loading and listener setup when the fragment is no longer attached to an activity.
        if (getActivity() != null){
            getData(false);
            // BOTH lets a pull from the top refresh page one and a pull from the bottom load the
            // next page.
            mListView.setMode(PullToRefreshBase.Mode.BOTH);
            mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                @Override
                public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                    // The mode of the current gesture decides the request: a top pull restarts at
                    // page one, and a bottom pull continues from mCurrentPage.
                    if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                        getData(false);
                    } else {
                        getData(true);
                    }
                }
            });
            // The listener is notified only after the first load has been requested and the list
            // is wired up.
            if (onViewCreate != null){onViewCreate.onCreate();}
        }
    }

    private void getData(final boolean isLoadMore){
        // A refresh always asks for page "1"; a load-more asks for mCurrentPage, for example "2"
        // right after a first load.
        page = String.valueOf(isLoadMore?mCurrentPage:1);
        WPRetrofitManager.builder().getAskModel().askList(type, gid, did, page, LIST_ROWS, new MyCallBack<AskListDataModel>() {
            @Override
            public void success(AskListDataModel askListDataModel, Response response) {
                // Ends the pull indicator on every response, including unsuccessful ones, so the
                // list never stays stuck refreshing. A fragment that has left its activity shows
                // nothing more.
                mListView.onRefreshComplete();
                if (getActivity() == null) {
                    return;
                }
                if (askListDataModel != null) {
                    if (askListDataModel.isSuccess()) {
                        // The counter moves only on a successful response, so a failed load-more
                        // asks for the same page again. For example, a refresh sets it to 2, and
                        // one load-more then requests 2 and leaves 3.
                        if (isLoadMore)
                            mCurrentPage += 1;
                        else
                            mCurrentPage = 2;

                        if (askListDataModel.body != null) {
                            ArrayList<HomeModel> models = new ArrayList<>();
                            for (AskListDataModel.AskListBody askListBody : askListDataModel.body) {
                                HomeModel model = new HomeModel();
                                model.amount = askListBody.rew;
                                // Grade and subject codes from the server become display names
                                // joined by a space; the detail screen also receives this title as
                                // its classification.
                                model.title = StringTypeUntil.getClassName(askListBody.gid) + " " + StringTypeUntil.getXueke(askListBody.did);

                                model.time = DateUtil.converTime(StringUtils.parseStr2Long(askListBody.addtime));
                                model.name = askListBody.uid;
                                model.imageUrl = askListBody.annex;
                                model.content = askListBody.content;
                                model.count = askListBody.count;
                                model.type = askListBody.type;
                                model.aid = askListBody.id;
                                model.nickname = askListBody.nickname;
                                model.uid = askListBody.uid;
                                models.add(model);
                            }
                            if (isLoadMore && mAskListAdapter != null) {
                                // An empty later page turns off pulling up; the next successful
                                // first-page load sets the mode back to BOTH.
                                if (models.isEmpty()) {
                                    mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                } else {
                                    // mAskListAdapter is assigned by a first-page load; a load-more
                                    // that succeeds first builds it below, as a refresh does.
                                    mAskListAdapter.addAll(models);
                                }
                            } else {
                                mListView.setMode(PullToRefreshBase.Mode.BOTH);
                                // A new adapter replaces all rows, so a refresh or filter change
                                // drops every page that was appended.
                                mAskListAdapter = new AskListAdapter(getActivity(), R.layout.list_home_page, models);
                                showData();
                            }
                        }
                    } else {
                        // On an unsuccessful response the server's message in head is shown as a
                        // toast, if head is present.
                        if (askListDataModel.head != null) {
                            DialogUtil.getInstance().showToast(getActivity(), askListDataModel.head.msg);
                        }
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                super.failure(error);
                // Ends the pull indicator on transport failures too, and leaves the page counter
                // unchanged.
                mListView.onRefreshComplete();
            }
        });
    }
    /**
     * Runs after each successful first-page load, so the adapter, both item listeners and the
     * drawer registration are set again every time.
     */
    private void showData() {

        View header = LayoutInflater.from(getActivity()).inflate(R.layout.home_heder, null);
        ListView listview = mListView.getRefreshableView();
        listview.setFooterDividersEnabled(false);
        mListView.setAdapter(mAskListAdapter);
        listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return false;
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Users who are not logged in are sent to the login screen instead of the detail
                // screen.
                if (!UserInfoControl.getInstance(getActivity()).isLogin()) {
                    startActivity(new Intent(getActivity(), LoginActivity_.class));
                    getActivity().overridePendingTransition(R.anim.in_from_bottom, R.anim.keep);
                } else {
                    // The refreshable list counts a header row before the first item, so
                    // position-1 is the adapter index read for the extras below.
                    Intent intent = new Intent(getActivity(), HomeDescriptionActivity_.class);
                    //传给问题详情页的信息
                    intent.putExtra("key_classify", mAskListAdapter.getItem(position-1).title);
                    intent.putExtra("key_question_id", mAskListAdapter.getItem(position-1).aid);
                    intent.putExtra("key_question_user_id", mAskListAdapter.getItem(position-1).uid);
                    getActivity().startActivity(intent);
                }
            }
        });
        // The drawer reports choices to this fragment only after a first page has loaded, because
        // this is where it is registered.
        mScreenFragment.setChooseSubjectEvent(chooseSubjectEvent);
    }

    /**
     * Binds one HomeModel per row. Rows are recycled, so each view state set in convert is set in
     * both branches.
     */
    public class AskListAdapter extends QuickAdapter<HomeModel> {
        public AskListAdapter(Context context, int layoutResId, List<HomeModel> data) {
            super(context, layoutResId, data);
        }

        @Override
        protected void convert(BaseAdapterHelper helper, final HomeModel item) {
            helper.setText(R.id.tv_amount, item.amount + helper.getPosition());
            helper.setText(R.id.tv_title, item.title);
            helper.setText(R.id.tv_time, item.time);
            // The type codes match the drawer's classification codes. "2" and "3" show the amount
            // with a unit, and any other type, null included, shows the no-reward label and
            // ignores the amount.
            if ("2".equals(item.type)) {
                helper.setText(R.id.tv_amount, item.amount + "无忧币");
            } else if ("3".equals(item.type)) {
                helper.setText(R.id.tv_amount, item.amount + "人民币");
            } else {
                helper.setText(R.id.tv_amount, "无悬赏");
            }
            helper.setText(R.id.home_ask_list_count, item.count);
            helper.setText(R.id.home_ask_list_content, "" + Html.fromHtml(item.content));
            helper.setText(R.id.tv_name, item.nickname);

            //有图片时限制正文行数
            TextView textView = (TextView)helper.getView().findViewById(R.id.home_ask_list_content);
            // Both branches set visibility and the maximum line count, because a recycled row may
            // still carry the other branch's state.
            if (!TextUtils.isEmpty(item.imageUrl)) {
                helper.setVisible(R.id.iv_content_image, true);
                Picasso.with(getActivity())
                        .load(item.imageUrl)
                        .into((ImageView) helper.getView().findViewById(R.id.iv_content_image));
                textView.setMaxLines(4);
            } else {
                helper.setVisible(R.id.iv_content_image, false);
                textView.setMaxLines(1000);
            }
            // Opens the full image viewer with this row's URL. The listener is attached on every
            // bind, but the image view is hidden when the row has no image.
            helper.setOnClickListener(R.id.iv_content_image, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ImageViewActivity_.class);
                    intent.putExtra("photoPath", item.imageUrl);
                    intent.putExtra("welType", "download");
                    startActivity(intent);
                }
            });
        }
    }


    /**
     * Needs onViewCreated to have run first, because mDrawerLayout is null before that; the same
     * holds for the other drawer methods below.
     */
    public void openDrawer() {
        mDrawerLayout.openDrawer(Gravity.LEFT);
    }

    public void closeDrawer() {
        mDrawerLayout.closeDrawer(Gravity.LEFT);
    }

    public void setDrawerListener(DrawerLayout.DrawerListener drawerListener) {
        mDrawerLayout.setDrawerListener(drawerListener);
    }

    /**
     * Writes the same field as setOnViewCreate, so whichever setter is called last is the one
     * notified.
     */
    public void setOnViewCreateListener(OnViewCreate onViewCreate) {
        this.onViewCreate = onViewCreate;
    }

    public boolean isOpen() {
        return mDrawerLayout.isDrawerOpen(Gravity.LEFT);
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * Sets the listener that receives each drawer choice after this fragment has started
     * reloading.
     */
    public void setChooseSubjectEvent(ScreenFragment.ChooseSubjectEvent chooseSubjectEvent) {
        this.closeEvent = chooseSubjectEvent;
    }

    @Override
    public void onDestroy() {
        view = null;
        super.onDestroy();
    }
}
