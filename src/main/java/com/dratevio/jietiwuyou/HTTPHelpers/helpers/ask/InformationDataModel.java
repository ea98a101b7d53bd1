/*
 * Gson target for the reply to UserHelper.information, a paged list whose "body" array becomes
 * InformationBody rows. UserModel always requests it with the fixed "10" argument.
 */
package com.dratevio.jietiwuyou.HTTPHelpers.helpers.ask;

import com.dratevio.jietiwuyou.datamodels.BaseModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class InformationDataModel extends BaseModel {

    @SerializedName("body")
    public List<InformationBody> body;

    public class InformationBody {

        public String currency;
        public String type;
        public String addtime;
        public String orderid;
        public String content;
        public String num;
    }
}
