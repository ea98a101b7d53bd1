/*
 * A reply whose body carries one tn string beside the shared head.
 */
package com.dratevio.jietiwuyou.datamodels;

public class MoneyModel extends BaseModel {

    public Money body;

    public class Money {
        public String tn;
    }
}
