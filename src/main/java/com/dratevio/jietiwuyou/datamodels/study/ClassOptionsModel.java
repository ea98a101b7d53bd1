/*
 * A reply whose body is one item with metadata strings and a list object. That object holds two
 * arrays, pd and xz, which share the same entry type PD. Each entry has a title, four choice
 * strings, an answer, a note and its own ids.
 */
package com.dratevio.jietiwuyou.datamodels.study;

import com.dratevio.jietiwuyou.datamodels.BaseModel;

public class ClassOptionsModel extends BaseModel {

    public Body body;

    public class Body {
        public String id;
        public String title;
        public String description;
        public String gid;
        public String did;
        public String semid;
        public String type;
        public String state;
        public List list;
        public String addtime;
        public String types;


        /**
         * This class is named List, which hides java.util.List inside Body. Its two arrays
         * therefore have to spell out java.util.List in full.
         */
        public class List {

            public java.util.List<PD> pd;
            public java.util.List<PD> xz;

            public class PD {
                public String id;
                /**
                 * isshow is the only boolean field. When the JSON lacks the key, it keeps the Java
                 * default of false.
                 */
                public boolean isshow;
                public String isSelete;
                public String note;
                public String answer;
                public String type;
                public String title;
                public String addtime;
                public String qid;
                public String choice1;
                public String choice2;
                public String choice3;
                public String choice4;
            }
        }
    }
}
