/*
 * Gson target for AskHelper.preview. Unlike the list models, "body" here is a single object, so a
 * JSON array under that key would fail to parse.
 */
package com.dratevio.jietiwuyou.HTTPHelpers.helpers.ask;

import com.dratevio.jietiwuyou.datamodels.BaseModel;
import com.google.gson.annotations.SerializedName;

public class PreviewDataModel extends BaseModel {

    @SerializedName("body")
    public PreviewBody body;

    public class PreviewBody {

        public String gid;
        public String did;
        public String title;
        public String description;
        public String addtime;
        public String type;
        public String semid;
    }
}
