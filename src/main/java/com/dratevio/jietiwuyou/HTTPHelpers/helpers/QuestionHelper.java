/*
 * Declares the question endpoints for asking, answering, discussing and accepting answers as a
 * Retrofit interface. Most methods are multipart POSTs, so attachments such as annex and sound can
 * travel as TypedFile parts beside plain string parts; discussion alone is form-encoded. Each call
 * runs asynchronously and hands the converted response to its Callback.
 */
package com.dratevio.jietiwuyou.HTTPHelpers.helpers;

import com.dratevio.jietiwuyou.HTTPHelpers.helpers.question.DiscussionDataModel;
import com.dratevio.jietiwuyou.datamodels.BaseModel;
import com.dratevio.jietiwuyou.datamodels.QuestionModel;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.mime.TypedFile;

public interface QuestionHelper {

  /** 添加问题接口 */
  @Multipart
  @POST("/App/Api/addAsk") void addQuestion(@Part("annex") TypedFile annex,
                                            @Part("uid") String uid, @Part("type") String type, @Part("rew") String rew,
                                            @Part("gid") String gid, @Part("did") String did, @Part("content") String content,
                                            Callback<QuestionModel> callback);

  /** 添加答案的接口 */
  @Multipart @POST("/App/Api/reply") void replyQuestion(@Part("uid") String uid,
      @Part("content") String content, @Part("annex") TypedFile annex, @Part("pid") String pid,
      @Part("sound") TypedFile sound, Callback<QuestionModel> callback);

  /** 讨论的接口 */
  @Multipart
  @POST("/App/Api/discuss") void discussQuestion(@Part("uid") String uid,
      @Part("content") String content, @Part("annex") TypedFile annex, @Part("pid") String pid,
      @Part("sound") TypedFile sound, Callback<QuestionModel> callback);
  /** discussion 接口 */
  @FormUrlEncoded @POST("/App/Api/discussion") void discussion(@Field("pid") String pid,
      Callback<DiscussionDataModel> callback);

  /** 采纳答案接口 */
  @Multipart
  @POST("/App/Api/caina") void cainaAnwser(@Part("uid") String uid,
                                          @Part("id") String id, Callback<BaseModel> callback);
}
