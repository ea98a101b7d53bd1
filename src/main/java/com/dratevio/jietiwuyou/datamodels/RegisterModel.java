/*
 * A reply whose body carries one uid string, shaped like the login reply.
 */
package com.dratevio.jietiwuyou.datamodels;

public class RegisterModel extends BaseModel {

    public UserUid body;

    public class UserUid {
        public String uid;
    }
}
