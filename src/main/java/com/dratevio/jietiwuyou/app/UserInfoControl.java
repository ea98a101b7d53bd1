/*
 * Process-wide holder of the user's login state, profile fields and first-use flag, each mirrored
 * in preferences. getInstance reloads every field from preferences and stores the context it is
 * given. Each setter updates its field, writes it back at once and returns the same instance, so
 * setters can be chained.
 */
package com.dratevio.jietiwuyou.app;

import android.content.Context;

import com.dratevio.jietiwuyou.unti.PreferenceUtils;

public class UserInfoControl {
    /**
     * Created when the class loads with mContext null. A setter called before the first
     * getInstance therefore writes with a null context.
     */
    private static UserInfoControl mUserInfoControl = new UserInfoControl();
    private Context mContext;
    private boolean isLogin;
    private String mLv;
    private String mUserId;
    private String mPic;
    private String mCoin;
    private boolean isFirstUse;
    private String mNickName;
    /**
     * These keys name the stored values. Renaming one means earlier saved data is no longer read.
     */
    private static final String KEY_IS_FIRST_USE = "isFirstUse";
    private static final String KEY_IS_LOGIN = "isLogin";
    private static final String KEY_NICK_NAME = "nickName";
    private static final String KEY_LV = "lv";
    private static final String KEY_UID = "uid";
    private static final String KEY_PIC = "pic";
    private static final String KEY_COIN = "coin";

    private UserInfoControl(){

    }
    /**
     * Every call overwrites all cached fields from preferences. When nothing has been stored, the
     * defaults are not logged in, empty strings and first use true. The most recent context passed
     * in is the one later setters write with.
     */
    public static UserInfoControl getInstance(Context context){
        mUserInfoControl.mContext = context;
        mUserInfoControl.isLogin = PreferenceUtils.getPrefBoolean(context, KEY_IS_LOGIN, false);
        mUserInfoControl.mNickName = PreferenceUtils.getPrefString(context, KEY_NICK_NAME, "");
        mUserInfoControl.mLv = PreferenceUtils.getPrefString(context,KEY_LV,"");
        mUserInfoControl.mUserId = PreferenceUtils.getPrefString(context,KEY_UID,"");
        mUserInfoControl.mPic = PreferenceUtils.getPrefString(context,KEY_PIC,"");
        mUserInfoControl.mCoin = PreferenceUtils.getPrefString(context, KEY_COIN, "");
        mUserInfoControl.isFirstUse = PreferenceUtils.getPrefBoolean(context, KEY_IS_FIRST_USE, true);
        return mUserInfoControl;
    }

    public String getUserId() {
        return mUserId;
    }

    /**
     * This setter and the ones below need getInstance to have run first, because they persist
     * through the mContext it stored.
     */
    public UserInfoControl setUserId(String mUserId) {
        this.mUserId = mUserId;
        PreferenceUtils.setPrefString(mContext,KEY_UID,mUserId);
        return this;
    }

    public String getNickName() {
        return mNickName;
    }

    public UserInfoControl setNickName(String mNickName) {
        this.mNickName = mNickName;
        PreferenceUtils.setPrefString(mContext,KEY_NICK_NAME,mNickName);
        return this;
    }

    public String getPic() {
        return mPic;
    }

    public UserInfoControl setPic(String mPic) {
        this.mPic = mPic;
        PreferenceUtils.setPrefString(mContext,KEY_PIC,mPic);
        return this;
    }

    public String getCoin() {
        return mCoin;
    }

    public UserInfoControl setCoin(String mCoin) {
        this.mCoin = mCoin;
        PreferenceUtils.setPrefString(mContext,KEY_COIN,mCoin);
        return this;
    }

    public String getLv() {
        return mLv;
    }

    public UserInfoControl setLv(String mLv) {
        this.mLv = mLv;
        PreferenceUtils.setPrefString(mContext,KEY_LV,mLv);
        return this;
    }

    public boolean isLogin() {
        return isLogin;
    }

    /**
     * Both the in-memory flag and the stored flag change together, so a later getInstance reload
     * returns the same value.
     */
    public UserInfoControl setLogin(boolean isLogin) {
        this.isLogin = isLogin;
        PreferenceUtils.setPrefBoolean(mContext, KEY_IS_LOGIN, isLogin);
        return this;
    }

    public boolean isFirstUse() {
        return isFirstUse;
    }

    /**
     * After setFirstUse(false) is persisted, every later getInstance reports false until it is set
     * true again.
     */
    public UserInfoControl setFirstUse(boolean isFirstUse) {
        this.isFirstUse = isFirstUse;
        PreferenceUtils.setPrefBoolean(mContext, KEY_IS_FIRST_USE, isFirstUse);
        return this;
    }
}
