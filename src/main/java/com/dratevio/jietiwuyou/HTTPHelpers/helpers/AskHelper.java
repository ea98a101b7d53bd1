/*
 * Declares the ask-module endpoints as a Retrofit interface. Retrofit turns each method into an
 * asynchronous HTTP call against a RestAdapter's base URL and hands the response, converted to the
 * callback's type, to the given Callback. Form-encoded methods send their @Field values in the
 * request body, GET methods append their @Query values to the URL, and uploadAskPic sends its file
 * as a multipart part named file.
 */
package com.dratevio.jietiwuyou.HTTPHelpers.helpers;

import com.dratevio.jietiwuyou.HTTPHelpers.helpers.ask.AskListDataModel;
import com.dratevio.jietiwuyou.HTTPHelpers.helpers.ask.AskMeDataModel;
import com.dratevio.jietiwuyou.HTTPHelpers.helpers.ask.ClassificationDataModel;
import com.dratevio.jietiwuyou.HTTPHelpers.helpers.ask.PreviewDataModel;
import com.dratevio.jietiwuyou.HTTPHelpers.helpers.ask.QuestionDescriptionDataModel;
import com.dratevio.jietiwuyou.HTTPHelpers.helpers.ask.UploadAskPicDataModel;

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
 * Every method returns void and takes a Callback as its last parameter, which is how Retrofit
 * marks a call as asynchronous, so results arrive only through the callback.
 */
public interface AskHelper {

    // 问题列表接口
    @FormUrlEncoded @POST("/App/Api/askList") void askList(@Field("type") String type,
        @Field("gid") String gid, @Field("did") String did,
        @Field("p") String p, @Field("listRows") String rows, Callback<AskListDataModel> callback);

    // 提问预览接口
    @GET("/App/Api/preview") void preview(Callback<PreviewDataModel> callback);

    // 提问分类接口
    @GET("/App/Api/classification") void classification(Callback<ClassificationDataModel> callback);

    // 问题说明接口
    @GET("/App/Api/ask") void questionDescription(@Query("uid") String uid, @Query("id") String id,
                                                  Callback<QuestionDescriptionDataModel> callback);

    // 问我的接口
    @GET("/App/Api/askme") void askme(@Query("uid") String uid, @Query("listRows") String listRows,
                                      @Query("p") String p, Callback<AskMeDataModel> callback);

    // 上传图片接口
    @Multipart @POST("/App/Api/uploadAskPic") void uploadAskPic(@Part("file") TypedFile file, Callback<UploadAskPicDataModel> callback);

}
