/*
 * Carries only the inherited head. The nested Body lists title, description, gid, did, semid, type
 * and addtime strings.
 */
package com.dratevio.jietiwuyou.datamodels.study;

import com.dratevio.jietiwuyou.datamodels.BaseModel;

public class PreView extends BaseModel {


    public class Body {
        public String title;
        public String description;
        public String gid;
        public String did;
        public String semid;
        public String type;
        public String addtime;
    }
}
