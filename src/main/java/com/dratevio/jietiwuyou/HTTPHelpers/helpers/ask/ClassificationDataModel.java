/*
 * Gson target for the reply to AskHelper.classification: the "body" array maps to a List of Body
 * rows whose fields are all Strings.
 */
package com.dratevio.jietiwuyou.HTTPHelpers.helpers.ask;

import com.dratevio.jietiwuyou.datamodels.BaseModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ClassificationDataModel extends BaseModel {

    @SerializedName("body")
    public List<Body> body;

    /**
     * Referred to from outside as ClassificationDataModel.Body, given its generic name.
     */
    public class Body {

        public String id;
        public String types;
        public String title;
        public String did;
        public String description;
        public String type;
        public String addtime;
        public String state;
        public String semid;
        public String gid;
    }
}
