/*
 * A reply whose body is a list of entries holding id, title, addtime and score strings.
 */
package com.dratevio.jietiwuyou.datamodels.usermodel;

import com.dratevio.jietiwuyou.datamodels.BaseModel;

import java.util.List;

public class MyClassTestList extends BaseModel{

    public List<Body> body;

    public class Body {

        public String id;
        public String title;
        public String addtime;
        public String score;
    }
}
