/*
 * A reply whose body is a single item holding id, title, description, addtime and url strings.
 */
package com.dratevio.jietiwuyou.datamodels.message;

import com.dratevio.jietiwuyou.datamodels.BaseModel;

public class MultimediaModels extends BaseModel {


    public Body body;


    public class Body {
        public String id;
        public String title;
        public String description;
        public String addtime;
        public String url;

    }
}
