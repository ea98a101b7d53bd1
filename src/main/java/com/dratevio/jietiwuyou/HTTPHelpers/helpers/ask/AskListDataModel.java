/*
 * Gson target for a list reply: the "body" array becomes a List of AskListBody rows, and every
 * field in each row is read as a String.
 */
package com.dratevio.jietiwuyou.HTTPHelpers.helpers.ask;

import com.dratevio.jietiwuyou.datamodels.BaseModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AskListDataModel extends BaseModel {

    /**
     * SerializedName pins the JSON key, so renaming this field keeps parsing intact.
     */
    @SerializedName("body")
    public List<AskListBody> body;

    public class AskListBody {

        public String id;
        public String uid;
        public String nickname;
        public String rew;
        public String did;
        public String gid;
        public String type;
        public String content;
        public String addtime;
        public String annex;
        public String count;
    }
}
