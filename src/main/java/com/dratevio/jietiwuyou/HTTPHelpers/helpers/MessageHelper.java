package com.dratevio.jietiwuyou.HTTPHelpers.helpers;

import com.dratevio.jietiwuyou.datamodels.message.MultimediaModels;
import com.dratevio.jietiwuyou.datamodels.message.NewsContentModels;
import com.dratevio.jietiwuyou.datamodels.message.NewsTypeCate;
import com.dratevio.jietiwuyou.datamodels.message.NewsTypeModels;
import com.dratevio.jietiwuyou.datamodels.message.SoundVideoGroupModels;
import com.dratevio.jietiwuyou.datamodels.message.VideoOrSoundList;
import com.dratevio.jietiwuyou.datamodels.study.ClassOptionsModel;
import com.dratevio.jietiwuyou.datamodels.study.ClassificationModel;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Query;

/**
 * 消息模块 接口
 */
public interface MessageHelper {

  /**
   * 新闻
   */
  @Multipart @POST("/App/Api/news") void getNewsType(@Part("pid") String pid, @Part("p") String p,
      @Part("listRows") String listRows, Callback<NewsTypeModels> callback);

  /**
   * 新闻详情
   */
  @Multipart @POST("/App/Api/newsDetails") void newsDetails(@Part("id") String id,
      Callback<NewsContentModels> callback);

  /**
   * 音像问答
   */
  @Multipart @POST("/App/Api/video") void soundAndVideo(@Part("type") String type, @Part("p") String p,
      @Part("listRows") String listRows, Callback<SoundVideoGroupModels> callback);

  /**
   * 分类接口helper
   */
  @GET("/App/Api/classification") void classification(Callback<ClassificationModel> callback);

  /**
   * 详情接口helper
   */
  @POST("/App/Api/preview") @Multipart void preview(@Part("id") String id,
      Callback<MultimediaModels> callback);

  /**
   * 详解详情列表
   */
  @Multipart @POST("/App/Ask/videoList") void videoOrSound(@Part("qid") String qid,
      @Part("p") String p, @Part("listRows") String listRows, Callback<VideoOrSoundList> callback);

  /**
   * 音视频详解  直接播放的接口
   */
  @Multipart @POST("/App/Ask/videoShow") void show(@Part("id") String id,
      Callback<MultimediaModels> callback);

  /**
   * 二级分类获取
   */
  @GET("/App/Api/options") void options(@Query("uid") String uid, @Query("id") String id,
      Callback<ClassOptionsModel> callback);

  /**
   * 二级分类id获取
   */
  @Multipart @POST("/App/Ip/column") void column(@Part("id") String id,
      Callback<NewsTypeCate> callback);
}
