/*
 * A reply whose body is an object holding a single aaa string.
 */
package com.dratevio.jietiwuyou.datamodels.usermodel;

import com.dratevio.jietiwuyou.datamodels.BaseModel;

public class LockAppModel extends BaseModel {

    public Body body;

    public class Body {
        public String aaa;
    }
}
