/*
 * Front for the message and media endpoints. The constructor creates one MessageHelper proxy, and
 * each method forwards to it with the caller's Callback, where Retrofit delivers the parsed model
 * or the error. Methods that take a page or index value add a fixed "10" as the next argument, so
 * callers here cannot change it.
 */
package com.dratevio.jietiwuyou.HTTPHelpers.models;

import com.dratevio.jietiwuyou.HTTPHelpers.helpers.MessageHelper;
import com.dratevio.jietiwuyou.datamodels.message.MultimediaModels;
import com.dratevio.jietiwuyou.datamodels.message.NewsContentModels;
import com.dratevio.jietiwuyou.datamodels.message.NewsTypeCate;
import com.dratevio.jietiwuyou.datamodels.message.NewsTypeModels;
import com.dratevio.jietiwuyou.datamodels.message.SoundVideoGroupModels;
import com.dratevio.jietiwuyou.datamodels.message.VideoOrSoundList;
import com.dratevio.jietiwuyou.datamodels.study.ClassOptionsModel;
import com.dratevio.jietiwuyou.datamodels.study.ClassificationModel;

import retrofit.Callback;
import retrofit.RestAdapter;

/**
 * Named by full path because com.dratevio.jietiwuyou.datamodels holds a separate BaseModel.
 */
public class HttpMessageModel extends com.dratevio.jietiwuyou.HTTPHelpers.models.BaseModel {

    /**
     * One proxy is made in the constructor and shared by all calls.
     */
    private MessageHelper service;

    public HttpMessageModel(RestAdapter mRestAdapter) {
        super(mRestAdapter);
        service = mRestAdapter.create(MessageHelper.class);
    }

    /**
     * 资讯详情
     */
    public void newsDetails(String id, Callback<NewsContentModels> mNewsContentModelsCallback) {
        service.newsDetails(id, mNewsContentModelsCallback);
    }

    /**
     * 资讯分类
     */
    public void getNewsType(String id, String p,
                            Callback<NewsTypeModels> mNewsTypeModelsCallback) {
        // Only id and p come from the caller; the "10" is fixed for every request.
        service.getNewsType(id, p, "10", mNewsTypeModelsCallback);
    }

    /**
     * 栏目分类
     */
    public void column(String id, Callback<NewsTypeCate> callback) {
        service.column(id, callback);
    }

    /**
     * 音频视频分类
     */
    public void soundAndVideo(String type, String index, Callback<SoundVideoGroupModels> callback) {
        // index sits where the other paged calls pass p, followed by the same fixed "10".
        service.soundAndVideo(type, index, "10", callback);
    }

    /**
     * 音频视频列表
     */
    public void videoOrSound(String qid, String index, Callback<VideoOrSoundList> callback) {
        service.videoOrSound(qid, index, "10", callback);
    }

    /**
     * 视频音频详情
     */
    public void show(String id, Callback<MultimediaModels> callback) {
        service.show(id, callback);
    }

    /**
     * 历史视频分类
     */
    public void classification(Callback<ClassificationModel> callback) {
        service.classification(callback);
    }

    /**
     * 筛选分类
     */
    public void options(String uid, String id, Callback<ClassOptionsModel> callback) {
        service.options(uid, id, callback);
    }

}
