/*
 * A reply whose body is a list of entries holding id, title, content, addtime and type strings.
 * Body is static.
 */
package com.dratevio.jietiwuyou.datamodels.usermodel;

import com.dratevio.jietiwuyou.datamodels.BaseModel;

import java.util.List;

public class SystemModels extends BaseModel {
    
    public List<Body> body;
    
    public static class Body {
        public String id;
        public String title;
        public String content;
        public String addtime;
        public String type;
    }
}
