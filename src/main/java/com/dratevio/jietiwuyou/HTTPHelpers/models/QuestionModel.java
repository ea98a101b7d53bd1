/*
 * Front for question posting and discussion. The constructor builds one QuestionHelper proxy, and
 * each method forwards its arguments and Callback to it. Uploads travel as TypedFile parts next to
 * plain string fields. Results come back through Retrofit on the callback, typed as the datamodels
 * QuestionModel or BaseModel; because those share names with this package's classes, they are
 * written by full path.
 */
package com.dratevio.jietiwuyou.HTTPHelpers.models;

import com.dratevio.jietiwuyou.HTTPHelpers.helpers.QuestionHelper;
import com.dratevio.jietiwuyou.HTTPHelpers.helpers.question.DiscussionDataModel;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.mime.TypedFile;

public class QuestionModel extends BaseModel {

    private QuestionHelper service;

    public QuestionModel(RestAdapter mRestAdapter) {
        super(mRestAdapter);
        service = mRestAdapter.create(QuestionHelper.class);
    }

    /**
     * 添加帖子与回复
     */
    public void addQuestion(TypedFile annex, String uid, String type, String rew, String gid, String did, String content, Callback<com.dratevio.jietiwuyou.datamodels.QuestionModel> mQuestionCallback) {
        // Arguments pass through in the order QuestionHelper declares; annex is the optional
        // file part.
        service.addQuestion(annex, uid, type, rew, gid, did, content, mQuestionCallback);
    }

    /**
     * 追问
     */
    public void addOnceMoreQuestion(String uid, String content, TypedFile file, String pid, TypedFile sound,
                                    Callback<com.dratevio.jietiwuyou.datamodels.QuestionModel> mQuestionCallback) {
        // The public name differs from the helper's: addOnceMoreQuestion calls discussQuestion,
        // using the same argument order as replyQuestion.
        service.discussQuestion(uid, content, file, pid, sound, mQuestionCallback);
    }

    /**
     * 采纳
     */
    public void caina(String uid, String id, Callback<com.dratevio.jietiwuyou.datamodels.BaseModel> baseModelCallback) {
        // caina forwards to cainaAnwser with uid first and then the item id.
        service.cainaAnwser(uid, id, baseModelCallback);
    }

    /**
     * 回复问题或讨论
     *
     * @param uid
     * @param content
     * @param annex
     * @param pid
     * @param sound
     * @param callback
     */
    public void replyQuestion(String uid, String content, TypedFile annex, String pid, TypedFile sound,
                              Callback<com.dratevio.jietiwuyou.datamodels.QuestionModel> callback) {
        service.replyQuestion(uid, content, annex, pid, sound, callback);
    }

    /**
     * 讨论列表.
     *
     * @param pid
     * @param baseModelCallback
     */
    public void disscussion(String pid, Callback<DiscussionDataModel> baseModelCallback) {
        service.discussion(pid, baseModelCallback);
    }
}
