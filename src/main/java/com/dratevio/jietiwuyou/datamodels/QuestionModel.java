/*
 * A reply whose body carries one id string beside the shared head.
 */
package com.dratevio.jietiwuyou.datamodels;

public class QuestionModel extends BaseModel {

    public ID body;

    public class ID {
        public String id;
    }

}
