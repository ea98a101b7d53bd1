/*
 * Gson target for the list returned through AskHelper.askme. Each element of the "body" array maps
 * to one AskMeBody, and all of its values are kept as Strings.
 */
package com.dratevio.jietiwuyou.HTTPHelpers.helpers.ask;

import com.dratevio.jietiwuyou.datamodels.BaseModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AskMeDataModel extends BaseModel {

    @SerializedName("body")
    public List<AskMeBody> body;

    /**
     * Unlike AskListBody, it has no nickname but adds description, tuid and states.
     */
    public class AskMeBody {

        public String id;
        public String uid;
        public String rew;
        public String did;
        public String gid;
        public String type;
        public String content;
        public String description;
        public String addtime;
        public String annex;
        public String tuid;
        public String count;
        public String states;
    }
}
