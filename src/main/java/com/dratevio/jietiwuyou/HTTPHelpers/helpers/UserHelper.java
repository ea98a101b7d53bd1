/*
 * Declares the user-account endpoints as one Retrofit interface. It covers login, registration and
 * verification codes, password change, recharge, profile and avatar edits, feedback, the update
 * check, paged lists of messages, questions and tests, and test submission and deletion. Login,
 * registration, code, password and recharge requests use form encoding, uploads and several edits
 * use multipart, and lookups use GET with query parameters. The paged lists share the p and
 * listRows parameters, passed as strings. Each method is asynchronous and hands the converted
 * response to its Callback.
 */
package com.dratevio.jietiwuyou.HTTPHelpers.helpers;

import com.dratevio.jietiwuyou.HTTPHelpers.helpers.ask.InformationDataModel;
import com.dratevio.jietiwuyou.datamodels.BaseModel;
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

import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

/**
 * Some paths end in .html and others do not. Each path is joined to the adapter's endpoint exactly
 * as written, so it must be copied verbatim when a call is added or changed. ceshi sends a
 * List<Map> as a multipart part; because that value is not a TypedOutput, Retrofit encodes its
 * body with the adapter's converter rather than as plain text. getAskAdopt and getMyAsked both
 * return MyAskedModel, so the two lists must keep the same response shape.
 */
public interface UserHelper {

    /** 登陆接口 */
    @FormUrlEncoded @POST("/App/Api/login.html") void login(@Field("mobile") String mobile, @Field("password") String password,
        Callback<LoginModel> callback);

    /** 注册接口 */
    @FormUrlEncoded @POST("/App/Api/regs.html") void register(@Field("mobile") String mobile,
        @Field("password") String password, @Field("code") String code, Callback<RegisterModel> callback);

    /** 获取验证码 */
    @FormUrlEncoded @POST("/App/Api/getCod.html") void getCard(@Field("mobile") String mobile, Callback<CardCode> callback);

    /**  修改密码接口  */
    @FormUrlEncoded @POST("/App/Api/profile.html") void profilePassword(@Field("mobile") String mobile,
                                                                @Field("password") String password, @Field("code") String code,
                                                                Callback<BaseModel> callback);

    /** 账户充值 */
    @FormUrlEncoded @POST("/App/Api/recharge.html") void recharge(@Field("uid") String uid,
        @Field("money") String money, Callback<MoneyModel> callback);

    /** 用户信息接口 */
    @GET("/App/Api/userInfo") void getUserInfo(@Query("uid") String uid,
        Callback<UserInfoModel> callback);

    /** information 接口 */
    @GET("/App/Api/information") void information(@Query("uid") String uid, @Query("p") String p,
        @Query("listRows") String listRows, Callback<InformationDataModel> callback);

    /** 编辑头像接口 */
    @Multipart
    @POST("/App/Api/uploadUserPic.html") void editHeadImg(@Part("file") TypedFile file,
        @Part("uid") String uid, Callback<UpdateUserHead> callback);
    /**
     *  意见反馈接口
     */
    @Multipart
    @POST("/App/Api/feedback") void feedback(@Part("uid") String uid,
                                             @Part("content") String content,
                                                          Callback<BaseModel> callback);
    // 检测更新接口
    @GET("/App/Api/updata")
    void updateVersion(Callback<UpdateModel> callback);

    // 我要兑换
    @Multipart @POST("/App/Api/exchange") void exchange(@Part("uid") String uid, @Part("yuan") String yuan,
                                                       Callback<BaseModel> callback);

    // 我要成为会员
    @GET("/App/Api/leveUser") void member(@Query("uid") String uid, @Query("amount") String amount,
                                         @Query("type") String type, Callback<BaseModel> callback);

    // 我的消息列表
    @GET("/App/Api/sysmes") void system(@Query("uid") String uid,
                                        @Query("p") String p, @Query("listRows") String listRow, Callback<SystemModels> callback);

    // 我的问答-我问过的接口
    @GET("/App/Api/answer") void getMyAsked(@Query("uid") String uid,
                                            @Query("p") String p, @Query("listRows") String listRow, Callback<MyAskedModel> callback);

    // 我的问答-问我的答案-问我的问题接口
    @GET("/App/Api/answerMe") void getAskToMe(@Query("uid") String uid,
                                               @Query("p") String p, @Query("listRows") String listRow,
                                               Callback<AskToMeModel> callback);

    // 我的问答-我的问题-被采纳的接口
    @GET("/App/Api/adopt") void getAskAdopt(@Query("uid") String uid,
                                               @Query("p") String p, @Query("listRows") String listRow,
                                               Callback<MyAskedModel> callback);

    // 我的测试中心列表接口
    @GET("/App/Api/testList") void testList(@Query("uid") String uid,
                                              @Query("p") String p,
                                              @Query("listRows") String listRow,
                                              Callback<MyClassTestList> callback);

    // 测试详情
    @GET("/App/Api/testXq") void testDesc(@Query("id") String id,
                                              Callback<MyClassDescription> callback);

    // 考试发布接口
    @Multipart @POST("/App/Api/ceshi") void ceshi(@Part("content") List<Map> content, @Part("uid") String uid,
                                                   @Part("id") String id, Callback<ClassEnd> callback);

    // 用户资料修改接口
    @Multipart @POST("/App/Api/userInfoEdit") void userInfoEdit(@Part("uid") String uid,
                                 @Part("nickname") String nickname, Callback<BaseModel> callback);

    // 测试试题删除接口
    @GET("/App/Api/testDel") void testDel(@Query("id") String id,
                                 Callback<BaseModel> callback);
}
