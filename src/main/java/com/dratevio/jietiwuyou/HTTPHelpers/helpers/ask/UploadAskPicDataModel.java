/*
 * Gson target for the reply to AskModel.uploadAskPic, holding the pid and path of the uploaded
 * picture in a single "body" object.
 */
package com.dratevio.jietiwuyou.HTTPHelpers.helpers.ask;

import com.dratevio.jietiwuyou.datamodels.BaseModel;
import com.google.gson.annotations.SerializedName;

public class UploadAskPicDataModel extends BaseModel {

    @SerializedName("body")
    public UploadAskPicBody body;

    public class UploadAskPicBody {
        public String pid;
        public String path;
    }
}
