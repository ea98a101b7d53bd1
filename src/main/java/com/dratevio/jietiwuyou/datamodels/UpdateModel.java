/*
 * A reply whose body carries a verCode string and an apkurl string.
 */
package com.dratevio.jietiwuyou.datamodels;

public class UpdateModel extends BaseModel {

    public Body body;

    public class Body {
        public String verCode;
        public String apkurl;
    }
}
