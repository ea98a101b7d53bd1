/*
 * A reply whose body is one record: id, title, score, uid and addtime, plus a content list. Each
 * content entry holds tid, did and aid strings and a nested test object. That object has a title,
 * a type and four choice strings.
 */
package com.dratevio.jietiwuyou.datamodels.usermodel;

import com.dratevio.jietiwuyou.datamodels.BaseModel;

import java.util.List;

public class MyClassDescription extends BaseModel {


    public Body body;

    public class Body {
        public String id;
        public String title;
        public String score;
        public String uid;
        public String addtime;
        public List<Content> content;


        public class Content {

            public String tid;
            public String did;
            public String aid;

            public Test test;

            public class Test {

                public String title;
                public String type;
                public String choice1;
                public String choice2;
                public String choice3;
                public String choice4;
            }
        }
    }
}
