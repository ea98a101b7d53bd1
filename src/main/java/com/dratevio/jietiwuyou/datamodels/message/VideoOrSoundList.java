/*
 * A reply whose body is a list of entries that hold only id, title and addtime strings.
 */
package com.dratevio.jietiwuyou.datamodels.message;

import com.dratevio.jietiwuyou.datamodels.BaseModel;

import java.util.List;

public class VideoOrSoundList extends BaseModel {

    public List<Body> body;

    public class Body {
        public String id;
        public String title;
        public String addtime;

    }
}
