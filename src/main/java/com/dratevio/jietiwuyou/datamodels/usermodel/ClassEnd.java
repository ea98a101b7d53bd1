/*
 * This reply reads body as a plain string. The nested Body type separately declares a score
 * string.
 */
package com.dratevio.jietiwuyou.datamodels.usermodel;

import com.dratevio.jietiwuyou.datamodels.BaseModel;

public class ClassEnd extends BaseModel {

    public String body;

    public class Body {

        public String score;

    }
}
