/*
 * Front for the ask endpoints. The constructor builds one AskHelper proxy from the shared
 * RestAdapter, and each method hands its arguments and callback straight to it. Calls return
 * nothing: Retrofit delivers the parsed data model, or the error, to the given Callback. No state
 * besides the proxy is kept, so the methods can be called in any order.
 */
package com.dratevio.jietiwuyou.HTTPHelpers.models;

import com.dratevio.jietiwuyou.HTTPHelpers.helpers.AskHelper;
import com.dratevio.jietiwuyou.HTTPHelpers.helpers.ask.AskListDataModel;
import com.dratevio.jietiwuyou.HTTPHelpers.helpers.ask.AskMeDataModel;
import com.dratevio.jietiwuyou.HTTPHelpers.helpers.ask.ClassificationDataModel;
import com.dratevio.jietiwuyou.HTTPHelpers.helpers.ask.PreviewDataModel;
import com.dratevio.jietiwuyou.HTTPHelpers.helpers.ask.QuestionDescriptionDataModel;
import com.dratevio.jietiwuyou.HTTPHelpers.helpers.ask.UploadAskPicDataModel;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.mime.TypedFile;

public class AskModel extends BaseModel {

    /**
     * Created once in the constructor and reused by every call.
     */
    private AskHelper mAskHelper;

    public AskModel(RestAdapter mRestAdapter) {
        super(mRestAdapter);
        mAskHelper = mRestAdapter.create(AskHelper.class);
    }

    public void askList(String type, String gid, String did, String p,String listRows, Callback<AskListDataModel> askListDataModelCallback) {
        mAskHelper.askList(type, gid, did, p, listRows, askListDataModelCallback);
    }

    public void uploadAskPic(TypedFile typedFile,Callback<UploadAskPicDataModel> uploadAskPicDataModelCallback){
        mAskHelper.uploadAskPic(typedFile,uploadAskPicDataModelCallback);
    }

    public void getQuestionDescription(String uid, String id, Callback<QuestionDescriptionDataModel> baseModelCallback) {
        mAskHelper.questionDescription(uid, id, baseModelCallback);
    }

    /**
     * The parameter order is uid, listRows, p, whereas askList puts p before listRows, so swapping
     * the two mixes up those values.
     */
    public void askme(String uid, String listRows, String p,
                      Callback<AskMeDataModel> callback) {
        mAskHelper.askme(uid, listRows, p, callback);
    }

    public void classification(Callback<ClassificationDataModel> classificationDataModelCallback){
        mAskHelper.classification(classificationDataModelCallback);
    }

    public void preview(Callback<PreviewDataModel> callback){
        mAskHelper.preview(callback);
    }
}
