/*
 * A reply whose body is a list. Each entry holds id, title, cover_id and create_time strings.
 */
package com.dratevio.jietiwuyou.datamodels.message;

import com.dratevio.jietiwuyou.datamodels.BaseModel;

import java.util.List;

public class NewsTypeModels extends BaseModel {

    public List<Body> body;


    public class Body {
        public String id;
        public String title;
        public String cover_id;
        public String create_time;

    }
}
