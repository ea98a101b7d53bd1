/*
 * A reply whose body is a list of entries. Each entry has id and title plus gid, did and semid
 * strings.
 */
package com.dratevio.jietiwuyou.datamodels.message;

import com.dratevio.jietiwuyou.datamodels.BaseModel;

import java.util.List;

public class SoundVideoGroupModels extends BaseModel {

    public List<Body> body;


    public class Body {
        public String id;
        public String title;
        public String gid;
        public String did;
        public String semid;

    }
}
