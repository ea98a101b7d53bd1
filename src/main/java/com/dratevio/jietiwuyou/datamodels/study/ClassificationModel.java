/*
 * A reply whose body is a list. Each entry holds id, types and type, title, description, the gid,
 * did and semid codes, state and addtime, all strings.
 */
package com.dratevio.jietiwuyou.datamodels.study;

import com.dratevio.jietiwuyou.datamodels.BaseModel;

import java.util.List;

public class ClassificationModel extends BaseModel {

    public List<Body> body;

    public class Body {
        public String id;
        public String types;
        public String title;
        public String description;
        public String gid;
        public String did;
        public String semid;
        public String type;
        public String state;
        public String addtime;

    }
}
