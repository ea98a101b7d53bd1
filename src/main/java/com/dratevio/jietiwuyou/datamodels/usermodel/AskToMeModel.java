/*
 * A reply whose body is a list of entries. Each entry has nickname, uid, head, id, aid, addtime,
 * content, annex, sound and adopt strings.
 */
package com.dratevio.jietiwuyou.datamodels.usermodel;

import com.dratevio.jietiwuyou.datamodels.BaseModel;

import java.util.List;

public class AskToMeModel extends BaseModel {

    public List<Body> body;

    public class Body {
        public String id;
        public String nickname;
        public String uid;
        public String aid;
        public String head;
        public String addtime;
        public String content;
        public String annex;
        public String sound;
        public String adopt;
    }
}
