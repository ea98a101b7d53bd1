/*
 * A reply whose body is one article: id, title, content and create_time, all strings.
 */
package com.dratevio.jietiwuyou.datamodels.message;

import com.dratevio.jietiwuyou.datamodels.BaseModel;

public class NewsContentModels extends BaseModel {

    public Body body;

    public class Body {
        public String id;
        public String title;
        public String content;
        public String create_time;
    }
}
