/*
 * A reply whose body carries a single code string beside the shared head.
 */
package com.dratevio.jietiwuyou.datamodels;

public class CardCode extends BaseModel {

    public Card body;

    public class Card {
        public String code;
    }
}
