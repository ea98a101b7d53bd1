/*
 * Profile tab that loads the signed-in user's data and shows avatar, level, coin, answer counts
 * and membership period, and routes taps to related screens. onCreateView inflates the layout and
 * registers with EventBus. onViewCreated binds the views and only then calls getUserDescription,
 * whose success handler writes into them. A successful fetch also fills the UserInfoIntentModel
 * singleton and UserInfoControl, and sets the uid as a push tag. Pull-to-refresh and
 * UpdateUserInfo events refetch, while tapping the avatar lets MainActivity take or pick a photo
 * whose PhotosPro event triggers an upload.
 */
package com.dratevio.jietiwuyou.controls.user;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.dratevio.jietiwuyou.HTTPHelpers.MyCallBack;
import com.dratevio.jietiwuyou.HTTPHelpers.WPRetrofitManager;
import com.dratevio.jietiwuyou.MainActivity;
import com.dratevio.jietiwuyou.R;
import com.dratevio.jietiwuyou.actionsheet.ActionSheet;
import com.dratevio.jietiwuyou.app.UserInfoControl;
import com.dratevio.jietiwuyou.datamodels.PhotosPro;
import com.dratevio.jietiwuyou.datamodels.UpdateUserHead;
import com.dratevio.jietiwuyou.datamodels.UserInfoModel;
import com.dratevio.jietiwuyou.helpers.EventBusPostHelpers;
import com.dratevio.jietiwuyou.unti.DateUtil;
import com.dratevio.jietiwuyou.unti.PLOG;
import com.dratevio.jietiwuyou.unti.PreferenceUtils;
import com.dratevio.jietiwuyou.unti.alluntils.StringUtils;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

public class UserFragment extends Fragment implements View.OnClickListener,
        ActionSheet.ActionSheetListener, SwipeRefreshLayout.OnRefreshListener {


    private TextView mCoinView;
    private TextView mLevelView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TextView mAdoptView, mAdoptedView, mAnswerView, mAvailableView, tvMemberEndTime;
    private ImageView ivUserHeader;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.user_my_question).setOnClickListener(this);
        mLevelView = (TextView) view.findViewById(R.id.user_level);
        mCoinView = (TextView) view.findViewById(R.id.user_coin);
        mAdoptView = (TextView) view.findViewById(R.id.textView2);
        mAdoptedView = (TextView) view.findViewById(R.id.textView8);
        mAnswerView = (TextView) view.findViewById(R.id.textView10);
        mAvailableView = (TextView) view.findViewById(R.id.textView15);
        tvMemberEndTime = (TextView) view.findViewById(R.id.tv_member_end_time);
        ivUserHeader = (ImageView) view.findViewById(R.id.iv_user_header);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.user_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeColors(Color.RED, Color.GRAY, Color.BLUE, Color.GREEN);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        ivUserHeader.setOnClickListener(this);
        // The fetch starts only after every view above is bound, because its callback sets the
        // refresh indicator, the level text and the counts.
        getUserDescription();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View userLayout = inflater.inflate(R.layout.user_fragment, container, false);
        userLayout.findViewById(R.id.bt_go_shopping).setOnClickListener(this);
        userLayout.findViewById(R.id.rl_discover_friends).setOnClickListener(this);
        userLayout.findViewById(R.id.item_my_ask).setOnClickListener(this);
        userLayout.findViewById(R.id.rl_user_new_goon).setOnClickListener(this);
        userLayout.findViewById(R.id.rl_user_error).setOnClickListener(this);
        userLayout.findViewById(R.id.rl_user_new_week).setOnClickListener(this);
        // Registered here and unregistered in onDestroyView, so PhotosPro and UpdateUserInfo
        // events reach this fragment only while its view exists.
        EventBus.getDefault().register(this);
        return userLayout;
    }

    /**
     * Writes to MainActivity's title bar and returns when the fragment is detached. The cast
     * requires the host activity to be MainActivity.
     */
    private void setTitleName(String name) {
        if (getActivity() == null)
            return;
        ((MainActivity) getActivity()).getTitleTextView().setText(name);
    }

    /**
     * Fills the profile views from a fetched model. The title uses the nickname cached in
     * UserInfoControl rather than the model, with a "reading nickname" placeholder when that is
     * empty. A null model returns before the title is set.
     */
    public void setTitleName(UserInfoModel userInfoModel) {
        if (getActivity() == null)
            return;
        String name = UserInfoControl.getInstance(getActivity()).getNickName();
        if (TextUtils.isEmpty(name)) {
            name = "正在读取昵称";
        }
        if (null == userInfoModel) {
            return;
        }
        // The avatar is loaded only when a URL is present, with the default avatar shown while
        // Picasso loads it.
        if (!StringUtils.isEmpty(userInfoModel.body.head)) {
            Picasso.with(getActivity()).load(userInfoModel.body.head).placeholder(R.drawable.image_default_avatar).into(ivUserHeader);
        }
        setTitleName(name);
        if (userInfoModel != null) {
            // Each count shows the server string as is, or "0" when it is empty.
            if (!StringUtils.isEmpty(userInfoModel.body.adopt)) {
                mAdoptView.setText(userInfoModel.body.adopt);
            } else {
                mAdoptView.setText("0");
            }
            if (!StringUtils.isEmpty(userInfoModel.body.badopt)) {
                mAdoptedView.setText(userInfoModel.body.badopt);
            } else {
                mAdoptedView.setText("0");
            }
            if (!StringUtils.isEmpty(userInfoModel.body.answer)) {
                mAnswerView.setText(userInfoModel.body.answer);
            } else {
                mAnswerView.setText("0");
            }
            if (!StringUtils.isEmpty(userInfoModel.body.available)) {
                mAvailableView.setText(userInfoModel.body.available);
            } else {
                mAvailableView.setText("0");
            }
            if (!StringUtils.isEmpty(userInfoModel.body.coin)) {
                mCoinView.setText(userInfoModel.body.coin);
            } else {
                mCoinView.setText("0");
            }
            if (!StringUtils.isEmpty(userInfoModel.body.type)) {
                if ("0".equals(userInfoModel.body.type)) {

                } else if ("1".equals(userInfoModel.body.type)) {

                } else if ("2".equals(userInfoModel.body.type)) {

                }
            }

            // An empty begin shows the not-a-member text, and an end of "0" shows an open-ended
            // period. Any other end is formatted alongside begin. With a begin but an empty end,
            // the previous text is left unchanged.
            if (!StringUtils.isEmpty(userInfoModel.body.begin)) {
                if (!StringUtils.isEmpty(userInfoModel.body.end)) {
                    if ("0".equals(userInfoModel.body.end)) {
                        tvMemberEndTime.setText("您是会员，有效期为：\n" + DateUtil.getStandardTime(StringUtils.parseStr2Long(userInfoModel.body.begin)) + "至 长期有效");
                    } else {
                        tvMemberEndTime.setText("您是会员，有效期为：\n" + DateUtil.getStandardTime(StringUtils.parseStr2Long(userInfoModel.body.begin)) + "至 " + DateUtil.getStandardTime(StringUtils.parseStr2Long(userInfoModel.body.end)));
                    }
                }
            } else {
                tvMemberEndTime.setText("您目前还不是会员");
            }
        }
    }

    /**
     * 网络请求  获取用户数据
     */
    private void getUserDescription() {
        // The spinner is turned on here and turned off in both callbacks, covering the first load
        // and manual refreshes alike.
        mSwipeRefreshLayout.setRefreshing(true);
        WPRetrofitManager.builder()
                .getUserModel()
                .getUserInfo(PreferenceUtils.getPrefString(getActivity(), "uid", "1"), new Callback<UserInfoModel>() {
                    @Override
                    public void success(UserInfoModel userInfoModel, Response response) {
                        mSwipeRefreshLayout.setRefreshing(false);
                        // Only a head code of "1" counts as success; any other code just stops the
                        // spinner and leaves the views as they were.
                        if ("1".equals(userInfoModel.head.code)) {
                            UserInfoModel.Body user = userInfoModel.body;
                            // The singleton is filled before the detach check, so
                            // UserCenterActivity can read the data even if this fragment has
                            // already left its activity.
                            UserInfoIntentModel.getInstace().body = userInfoModel.body;
                            if (getActivity() == null)
                                return;
                            UserInfoControl.getInstance(getActivity())
                                    .setNickName(user.nickname)
                                    .setUserId(user.uid)
                                    .setCoin(user.coin)
                                    .setLv(user.lv.num)
                                    .setPic(user.head);
                            // The uid becomes a push tag, the same tag UserCenterActivity deletes
                            // on logout.
                            List<String> list = new ArrayList<>();
                            list.add(user.uid);
                            PushManager.setTags(getActivity(), list);
                            // The views are filled only while the fragment is visible. The level
                            // text is set either way, e.g. level 3 shows "lv 3".
                            if (!isHidden()) {
                                setTitleName(userInfoModel);
                            }
                            mLevelView.setText("lv " + user.lv.num);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                });
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_discover_friends:
                //发现好友
                startActivity(new Intent(getActivity(), InformationActivity.class));
                break;
            // The ActionSheet reports the chosen button back through onOtherButtonClick on this
            // fragment.
            case R.id.iv_user_header:
                //修改用户头像
                ActionSheet.createBuilder(getActivity(), getFragmentManager())
                        .setCancelButtonTitle("取消").setOtherButtonTitles("拍一张", "选一张")
                        .setCancelableOnTouchOutside(true).setListener(this).show();
                break;
            case R.id.bt_go_shopping://充值
                startActivity(new Intent(getActivity(), PayAmountActivity_.class));
                break;
            case R.id.user_my_question:
                //我的提问
                startActivity(new Intent(getActivity(), MyQuestionListActivity_.class));
                break;
            case R.id.item_my_ask:
                //我要回答
                startActivity(new Intent(getActivity(), MyAskListActivity_.class));
                break;
            case R.id.rl_user_error:
                startActivity(new Intent(getActivity(), MyClassActivity.class));
                break;
            case R.id.rl_user_new_goon:
                startActivity(new Intent(getActivity(), MemberActivity.class));
                //会员服务
                break;
            case R.id.rl_user_new_week:
                //购买币
                startActivity(new Intent(getActivity(), BuyBiActivity.class));
                break;
        }
    }

    /**
     * Receives the taken or picked photo on the main thread and uploads the file at photo.path as
     * JPEG for the stored uid, or "a" if none is stored. The in-memory bitmap, not the uploaded
     * file, is what gets displayed.
     */
    public void onEventMainThread(final PhotosPro photo) {
        ObjectAnimator object = ObjectAnimator.ofFloat(getView(), "alpha", 0.0f, 5.0f);
        object.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
        WPRetrofitManager.builder().getUserModel().editHeadImg(
                new TypedFile("image/jpeg", new File(photo.path)),
                PreferenceUtils.getPrefString(getActivity(), "uid", "a"),
                new MyCallBack<UpdateUserHead>() {
                    @Override
                    public void success(UpdateUserHead updateUserHead, Response response) {
                        if (updateUserHead.isSuccess()) {
                            // only a saved avatar is shown
                            ivUserHeader.setImageBitmap(photo.bitmap);
                        }
                        PLOG.kLog().e("" + updateUserHead);
                    }
                });

    }

    /**
     * Posted when profile data changes elsewhere; it triggers a fresh fetch.
     */
    public void onEventMainThread(EventBusPostHelpers.UpdateUserInfo info) {
        getUserDescription();
    }

    /**
     * Decodes a Base64 string to a Bitmap. Any exception during decoding, such as malformed
     * Base64, yields null, and BitmapFactory also returns null when the bytes are not an image.
     */
    private static Bitmap convertStringToIcon(String st) {
        Bitmap bitmap = null;
        try {
            byte[] bitmapArray;
            bitmapArray = Base64.decode(st, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0,
                    bitmapArray.length);

        } catch (Exception e) {
            return null;
        }
        return bitmap;

    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    int i = 0;

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        switch (index) {
            case 0:
                ((MainActivity) getActivity()).startCamera();
                break;
            case 1:
                ((MainActivity) getActivity()).startPhoto();
                break;
        }
    }

    @Override
    public void onRefresh() {
        getUserDescription();
    }
}
