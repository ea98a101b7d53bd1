/*
 * A reply whose body is a single object rather than a list. It holds id, title, meta_title,
 * keywords, description, view, update_time and create_time, all strings.
 */
package com.dratevio.jietiwuyou.datamodels.message;

import com.dratevio.jietiwuyou.datamodels.BaseModel;

public class NewsTypeCate extends BaseModel {

    public Body body;


    public class Body {
        public String id;
        public String title;
        public String meta_title;
        public String keywords;
        public String description;
        public String view;
        public String update_time;
        public String create_time;

    }
}
