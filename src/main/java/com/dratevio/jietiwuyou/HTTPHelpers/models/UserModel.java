/*
 * Front for the UserHelper endpoints. Unlike the other models, it keeps no helper field: every
 * method calls mRestAdapter.create(UserHelper.class) afresh and forwards its arguments with the
 * Callback, on which Retrofit later delivers the parsed model or the error. Paged methods take uid
 * and p from the caller and fix the next argument to "10". No state is held between calls, so they
 * can be made in any order.
 */
package com.dratevio.jietiwuyou.HTTPHelpers.models;

import com.dratevio.jietiwuyou.HTTPHelpers.helpers.UserHelper;
import com.dratevio.jietiwuyou.HTTPHelpers.helpers.ask.InformationDataModel;
import com.dratevio.jietiwuyou.datamodels.CardCode;
import com.dratevio.jietiwuyou.datamodels.LoginModel;
import com.dratevio.jietiwuyou.datamodels.MoneyModel;
import com.dratevio.jietiwuyou.datamodels.RegisterModel;
import com.dratevio.jietiwuyou.datamodels.UpdateModel;
import com.dratevio.jietiwuyou.datamodels.UpdateUserHead;
import com.dratevio.jietiwuyou.datamodels.UserInfoModel;
import com.dratevio.jietiwuyou.datamodels.usermodel.AskToMeModel;
import com.dratevio.jietiwuyou.datamodels.usermodel.ClassEnd;
import com.dratevio.jietiwuyou.datamodels.usermodel.MyAskedModel;
import com.dratevio.jietiwuyou.datamodels.usermodel.MyClassDescription;
import com.dratevio.jietiwuyou.datamodels.usermodel.MyClassTestList;
import com.dratevio.jietiwuyou.datamodels.usermodel.SystemModels;
import com.dratevio.jietiwuyou.unti.PLOG;

import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.mime.TypedFile;

public class UserModel extends BaseModel {

    /**
     * Only stores the adapter and builds no proxy here, so any failure in creating UserHelper
     * shows up at the first call rather than at construction.
     */
    public UserModel(RestAdapter mRestAdapter) {
        super(mRestAdapter);
    }

    /**
     * 获取验证码
     */
    public void getCard(String mobile, Callback<CardCode> cardCodeCallback) {
        // A new proxy is built on each call, and every method in this class repeats this, so any
        // change to how the helper is obtained must be made in each method.
        UserHelper service = mRestAdapter.create(UserHelper.class);
        service.getCard(mobile, cardCodeCallback);
    }

    /**
     * 注册
     */
    public void register(String mobile, String password, String code, Callback<RegisterModel> registerModelCallback) {
        // mobile, password and code go to the helper in this order; swapping two Strings still
        // compiles but sends the wrong values.
        UserHelper service = mRestAdapter.create(UserHelper.class);
        service.register(mobile, password, code, registerModelCallback);
    }

    /**
     * 登录
     */
    public void login(String mobile, String password, Callback<LoginModel> loginModelCallback) {
        UserHelper service = mRestAdapter.create(UserHelper.class);
        service.login(mobile, password, loginModelCallback);
    }

    /**
     * 找回密码
     */
    public void profilePassword(String mobile, String password, String code, Callback<com.dratevio.jietiwuyou.datamodels.BaseModel> baseModelCallback) {
        // Takes the same argument order as register, but the reply is only the datamodels
        // BaseModel.
        UserHelper service = mRestAdapter.create(UserHelper.class);
        service.profilePassword(mobile, password, code, baseModelCallback);
    }

    /**
     * 用户充值
     */
    public void recharge(String uid, String money, Callback<MoneyModel> rechargeModelCallback) {
        // The log entry is written before the request, so it appears even when the call later
        // fails.
        PLOG.kLog().e("uid" + uid + "money" + money);
        UserHelper service = mRestAdapter.create(UserHelper.class);
        service.recharge(uid, money, rechargeModelCallback);
    }

    /**
     * 修改用户头像
     */
    public void editHeadImg(TypedFile headFile, String uid, Callback<UpdateUserHead> updateUserHeadCallback) {
        // The head file goes as a TypedFile part ahead of uid.
        UserHelper service = mRestAdapter.create(UserHelper.class);
        service.editHeadImg(headFile, uid, updateUserHeadCallback);
    }

    /**
     * 修改用户资料
     */
    public void userInfoEdit(String uid, String name, Callback<com.dratevio.jietiwuyou.datamodels.BaseModel> baseModelCallback) {
        UserHelper service = mRestAdapter.create(UserHelper.class);
        service.userInfoEdit(uid, name, baseModelCallback);
    }

    /**
     * 用户资料
     */
    public void getUserInfo(String uid, Callback<UserInfoModel> userInfoModelCallback) {
        UserHelper service = mRestAdapter.create(UserHelper.class);
        service.getUserInfo(uid, userInfoModelCallback);
    }

    /**
     * 信息
     */
    public void information(String uid, String p, Callback<InformationDataModel> callback) {
        // A one-line form of the same pattern: only uid and p vary, and "10" is fixed.
        mRestAdapter.create(UserHelper.class).information(uid, p, "10", callback);
    }

    /**
     * 我的提问
     */
    public void getMyAsked(String uid, String p,
                           Callback<MyAskedModel> callback) {
        mRestAdapter.create(UserHelper.class).getMyAsked(uid, p, "10", callback);
    }

    /**
     * 向我提问
     */
    public void getAskToMe(String uid, String p, Callback<AskToMeModel> baseModelCallback) {
        mRestAdapter.create(UserHelper.class).getAskToMe(uid, p, "10", baseModelCallback);
    }

    /**
     * 提问被采纳
     */
    public void getAskAdopt(String uid, String p,
                            Callback<MyAskedModel> callback) {
        // Replies come back as MyAskedModel, the same type getMyAsked uses, so screens can reuse
        // the same handling for both.
        mRestAdapter.create(UserHelper.class).getAskAdopt(uid, p, "10", callback);
    }

    /**
     * 检查版本
     */
    public void updateVersion(Callback<UpdateModel> callback) {
        UserHelper service = mRestAdapter.create(UserHelper.class);
        service.updateVersion(callback);
    }

    /**
     * 提交会员资料
     */
    public void member(String uid, String amount, String type, Callback<com.dratevio.jietiwuyou.datamodels.BaseModel> baseModelCallback) {
        UserHelper service = mRestAdapter.create(UserHelper.class);
        service.member(uid, amount, type, baseModelCallback);
    }

    /**
     * 系统通知
     */
    public void system(String uid, String p, Callback<SystemModels> callback) {
        // Paged like information, with uid, the page p and the fixed "10".
        mRestAdapter.create(UserHelper.class).system(uid, p, "10", callback);
    }

    /**
     * 意见反馈
     */
    public void feedback(String uid, String text, Callback<com.dratevio.jietiwuyou.datamodels.BaseModel> baseModelCallback) {
        UserHelper service = mRestAdapter.create(UserHelper.class);
        service.feedback(uid, text, baseModelCallback);
    }

    /**
     * 我的测试
     */
    public void ceshi(List<Map> content, String uid, String id, Callback<ClassEnd> classEndCallback) {
        UserHelper service = mRestAdapter.create(UserHelper.class);
        // content is sent as a raw List of Map; how each entry encodes depends on the adapter's
        // converter.
        service.ceshi(content, uid, id, classEndCallback);
    }

    /**
     * 测试列表
     */
    public void testList(String uid, String p,
                         Callback<MyClassTestList> callback) {
        mRestAdapter.create(UserHelper.class).testList(uid, p, "10", callback);
    }

    /**
     * 测试详情
     */
    public void testDesc(String id, Callback<MyClassDescription> mMyClassDescriptionCallback) {
        // Looks up by id alone, without uid, as testDel does.
        UserHelper service = mRestAdapter.create(UserHelper.class);
        service.testDesc(id, mMyClassDescriptionCallback);
    }

    /**
     * 删除测试
     */
    public void testDel(String id, Callback<com.dratevio.jietiwuyou.datamodels.BaseModel> baseModelCallback) {
        UserHelper service = mRestAdapter.create(UserHelper.class);
        service.testDel(id, baseModelCallback);
    }

    /**
     * 充值
     */
    public void exchange(String uid, String num, Callback<com.dratevio.jietiwuyou.datamodels.BaseModel> callback) {
        // Sends num to exchange rather than recharge, and gets back only the datamodels BaseModel
        // instead of MoneyModel.
        UserHelper service = mRestAdapter.create(UserHelper.class);
        service.exchange(uid, num, callback);
    }

}
