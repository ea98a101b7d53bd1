package com.dratevio.jietiwuyou.datamodels.usermodel;

import com.dratevio.jietiwuyou.datamodels.BaseModel;

import java.util.List;

/**
 * A reply whose body is a list of entries. Each entry holds its own ids, content, addtime, sound,
 * adopt and annex, plus a nested ask object. The nested object has its own id, uid, pid, annex,
 * content and addtime.
 */
public class MyAskedModel extends BaseModel {

    public List<Body> body;


    public class Body {

        public String id;
        public String pid;
        public String aid;
        public String rid;
        public String uid;
        public String content;
        public String addtime;
        public String sound;
        public String adopt;
        public String annex;

        /**
         * The ask values are separate from the outer entry's fields of the same names. Reading
         * ask.uid instead of uid gives a different field.
         */
        public ASK ask;

        public class ASK {

            public String id;
            public String uid;
            public String did;
            public String gid;
            public String rew;
            public String tuid;
            public String addtime;
            public String states;
            public String type;
            public String pid;
            public String annex;
            public String content;
            public String head;
            public String nickname;
        }
    }
}
