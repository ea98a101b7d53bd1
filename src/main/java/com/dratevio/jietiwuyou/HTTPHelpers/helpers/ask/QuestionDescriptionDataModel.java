/*
 * Gson target for the nested reply to AskHelper.questionDescription. The single "body" object
 * describes one question and carries three lists: info, list and adopt rows. Each adopt row holds
 * its own list of BodyAdoptList rows, so the JSON nests four levels deep. Every leaf value is a
 * String.
 */
package com.dratevio.jietiwuyou.HTTPHelpers.helpers.ask;

import com.dratevio.jietiwuyou.datamodels.BaseModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class QuestionDescriptionDataModel extends BaseModel {

    @SerializedName("body")
    public QuestionDescriptionBody body;

    public class QuestionDescriptionBody {

        public String id;
        public String uid;
        public String rew;
        public String did;
        public String gid;
        public String type;
        public String content;
        public String addtime;
        public String annex;
        public String tuid;
        public String count;
        public String states;
        public String nickname;
        public String pid;
        /**
         * Gson leaves any of these three lists null when its key is absent from the JSON, so
         * callers must check before iterating.
         */
        public List<BodyInfo> info;
        public List<BodyList> list;
        public List<BodyAdopt> adopt;

        public class BodyInfo{

            public String id;
            public String pid;
            public String uid;
            public String content;
            public String addtime;
            public String annex;
        }

        public class BodyList {

            public String id;
            public String aid;
            public String uid;
            public String count;
            public String addtime;
            public String content;
            public String head;
            public String nickname;
            public String sound;
            public String annex;
        }

        public class BodyAdopt {

            public String id;
            public String aid;
            public String uid;
            public String content;
            public String addtime;
            public String adopt;
            public String annex;
            /**
             * Nested inside each adopt row, and subject to the same rule: it is null when the key
             * is missing.
             */
            public List<BodyAdoptList> list;

            public class BodyAdoptList{

                public String id;
                public String aid;
                public String uid;
                public String content;
                public String addtime;
                public String annex;
            }

        }
    }
}
