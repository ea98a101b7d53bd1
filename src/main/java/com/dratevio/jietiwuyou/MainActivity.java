/*
 * Hosts the five tab fragments in one container and switches between them by showing one and
 * hiding the rest. onCreate adds all of them, wires the tab views and selects tab 0. select
 * records the index in mCurrent, recolors the tab labels and sets up the shared action bar for
 * that tab. Tabs 1, 2 and 4 open the login screen instead when no user is logged in. Photos from
 * the camera base class go over EventBus to the question or user tab depending on mCurrent, and an
 * UnLogin event returns to tab 0.
 */
package com.dratevio.jietiwuyou;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.TextView;

import com.dratevio.jietiwuyou.app.UserInfoControl;
import com.dratevio.jietiwuyou.base.CameraBaseActivity;
import com.dratevio.jietiwuyou.controls.home.HomeFragment;
import com.dratevio.jietiwuyou.controls.home.ScreenFragment;
import com.dratevio.jietiwuyou.controls.message.MessageFragment;
import com.dratevio.jietiwuyou.controls.question.QuestionFragment;
import com.dratevio.jietiwuyou.controls.search.SearchFragment;
import com.dratevio.jietiwuyou.controls.user.LoginActivity_;
import com.dratevio.jietiwuyou.controls.user.UserCenterActivity_;
import com.dratevio.jietiwuyou.controls.user.UserFragment;
import com.dratevio.jietiwuyou.datamodels.PhotosPro;
import com.dratevio.jietiwuyou.helpers.EventBusPostHelpers;

import de.greenrobot.event.EventBus;

/**
 * 主界面：首页、提问、消息、发现、我的 五个标签
 */
public class MainActivity extends CameraBaseActivity implements View.OnClickListener {

    /**
     * Tab view ids in the same order as mFragments, so an index into one is an index into the
     * other.
     */
    private static final int[] TABS = {R.id.tab_home, R.id.tab_question, R.id.tab_message, R.id.tab_search, R.id.tab_user};
    private HomeFragment mHomeFragment;
    private Fragment[] mFragments;
    /**
     * The index of the shown tab. result reads it to route photos.
     */
    private int mCurrent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSwipeBackEnable(false);
        mHomeFragment = new HomeFragment();
        // This order must stay in step with TABS.
        mFragments = new Fragment[]{mHomeFragment, new QuestionFragment(), new MessageFragment(), new SearchFragment(), new UserFragment()};
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // All fragments are added once and afterwards only shown or hidden, so each keeps its
        // views while other tabs are shown.
        for (Fragment f : mFragments) {
            ft.add(R.id.main_content, f);
        }
        ft.commit();
        for (int id : TABS) {
            findViewById(id).setOnClickListener(this);
        }
        // 抽屉在首页视图创建后才存在
        mHomeFragment.setOnViewCreate(new HomeFragment.OnViewCreate() {
            @Override
            public void onCreate() {
                mHomeFragment.setDrawerListener(new DrawerLayout.DrawerListener() {
                    public void onDrawerSlide(View drawerView, float slideOffset) {
                    }

                    public void onDrawerOpened(View drawerView) {
                        // The back state follows the drawer: it is set while the drawer is open
                        // and cleared when it closes.
                        mActionBarControlFragment.setBackState(true);
                    }

                    public void onDrawerClosed(View drawerView) {
                        mActionBarControlFragment.setBackState(false);
                    }

                    public void onDrawerStateChanged(int newState) {
                    }
                });
                mHomeFragment.setChooseSubjectEvent(new ScreenFragment.ChooseSubjectEvent() {
                    @Override
                    public void onChoose(String classify, int gradle, int subject) {
                        // Picking a subject closes the drawer.
                        mHomeFragment.closeDrawer();
                    }
                });
            }
        });
        // Registration lets onEventMainThread receive UnLogin. onDestroy undoes it.
        EventBus.getDefault().register(this);
        // This transaction is queued after the add transaction, so the home tab starts shown and
        // the others hidden.
        select(0);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Finds the clicked view's tab index. A view that is not in TABS does nothing.
        for (int i = 0; i < TABS.length; i++) {
            if (TABS[i] == v.getId()) {
                // 提问、消息、我的需要登录
                if ((i == 1 || i == 2 || i == 4) && !UserInfoControl.getInstance(this).isLogin()) {
                    // The tab is not selected here, so mCurrent and the shown fragment stay as
                    // they were.
                    startActivity(new Intent(this, LoginActivity_.class));
                    overridePendingTransition(R.anim.in_from_bottom, R.anim.keep);
                } else {
                    select(i);
                }
            }
        }
    }

    /**
     * Shows only the fragment at index, all in one transaction. The label at index gets one color
     * and every other label gets the second color.
     */
    private void select(int index) {
        mCurrent = index;
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        for (int i = 0; i < mFragments.length; i++) {
            if (i == index) {
                ft.show(mFragments[i]);
            } else {
                ft.hide(mFragments[i]);
            }
            ((TextView) findViewById(TABS[i])).setTextColor(Color.parseColor(i == index ? "#4fc2e9" : "#8c8c8c"));
        }
        // 退出登录时本界面在后台，状态可能已保存
        ft.commitAllowingStateLoss();
        switch (index) {
            case 0:
                // On the home tab the action-bar button toggles the drawer.
                mActionBarControlFragment.showAnswer(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mHomeFragment.isOpen()) {
                            mHomeFragment.closeDrawer();
                        } else {
                            mHomeFragment.openDrawer();
                        }
                    }
                });
                break;
            case 1:
                // The question tab leaves the action bar alone and instead posts QuestionShowTitle
                // with index 1 to its subscribers.
                EventBusPostHelpers.QuestionShowTitle title = new EventBusPostHelpers.QuestionShowTitle();
                title.index = 1;
                EventBus.getDefault().post(title);
                break;
            case 2:
                mActionBarControlFragment.showAsk();
                break;
            case 3:
                mActionBarControlFragment.showDiscover();
                break;
            case 4:
                mActionBarControlFragment.showMe(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The action-bar button on the user tab opens the user center.
                        startActivity(new Intent(MainActivity.this, UserCenterActivity_.class));
                    }
                });
                // 标题显示昵称，并刷新个人信息（登录后换了用户）
                getTitleTextView().setText(UserInfoControl.getInstance(this).getNickName());
                EventBus.getDefault().post(new EventBusPostHelpers.UpdateUserInfo());
                break;
        }
    }

    public TextView getTitleTextView() {
        // Valid only once BaseActivity has found the layout's action-bar fragment.
        return mActionBarControlFragment.getTitleTextView();
    }

    @Override
    protected void result(Bitmap bitmap, String path) {
        // Photos are routed by the tab shown when the picker returned. Tab 1 gets QuestionBitmap,
        // tab 4 gets PhotosPro, and any other tab drops the photo.
        if (mCurrent == 1) {
            EventBusPostHelpers.QuestionBitmap event = new EventBusPostHelpers.QuestionBitmap();
            event.bitmap = bitmap;
            event.path = path;
            EventBus.getDefault().post(event);
        } else if (mCurrent == 4) {
            PhotosPro photo = new PhotosPro();
            photo.bitmap = bitmap;
            photo.path = path;
            EventBus.getDefault().post(photo);
        }
    }

    /**
     * The EventBus method name makes this run on the main thread. Selecting tab 0 leaves whichever
     * tab was shown.
     */
    public void onEventMainThread(EventBusPostHelpers.UnLogin e) {
        select(0);
    }
}
