/*
 * Gson target for the reply to QuestionHelper.discussion, reached through
 * QuestionModel.disscussion. The single "body" object carries one info object and a list of
 * BodyList entries beneath it, with all leaf values read as Strings.
 */
package com.dratevio.jietiwuyou.HTTPHelpers.helpers.question;

import com.dratevio.jietiwuyou.datamodels.BaseModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DiscussionDataModel extends BaseModel{

    @SerializedName("body")
    public DiscussionBody body;

    public class DiscussionBody {

        public String id;
        public String uid;
        public String aid;
        public String content;
        public String addtime;
        public String annex;
        /**
         * info is a single object, not a list, so the JSON must supply an object under this key.
         */
        public BodyInfo info;
        public String nickname;
        public String head;
        public String sound;
        /**
         * Gson leaves this null when the key is missing, so check it before iterating.
         */
        public List<BodyList> list;

        public class BodyInfo {

            public String id;
            public String uid;
            public String gid;
            public String count;
            public String did;
            public String type;
            public String rew;
            public String content;
            public String addtime;
            public String annex;
            public String states;
            public String nickname;
            public String head;
        }

        public class BodyList {

            public String id;
            public String aid;
            public String uid;
            public String addtime;
            public String content;
            public String annex;
            public String head;
            public String nickname;
            public String sound;
        }
    }
}
