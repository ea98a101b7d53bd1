/*
 * Gson target for an add-ask reply, holding only the new id under "body".
 */
package com.dratevio.jietiwuyou.HTTPHelpers.helpers.ask;

import com.google.gson.annotations.SerializedName;

public class AddAskDataModel{

    @SerializedName("body")
    public AddAskBody body;

    public class AddAskBody {
        public String id;
    }


}
