/*
 * Holds one lazily created instance whose public body field UserFragment fills after a successful
 * profile fetch and UserCenterActivity reads for the nickname.
 */
package com.dratevio.jietiwuyou.controls.user;

import com.dratevio.jietiwuyou.datamodels.UserInfoModel;

/**
 * 保存用户信息的单例
 */
public class UserInfoIntentModel {

    private static UserInfoIntentModel infoIntentModel;

    /**
     * Null until that first successful fetch.
     */
    public UserInfoModel.Body body;

    private UserInfoIntentModel() {

    }

    public static UserInfoIntentModel getInstace() {
        if (infoIntentModel == null) {
            synchronized (UserInfoIntentModel.class) {
                if (infoIntentModel == null) {
                    infoIntentModel = new UserInfoIntentModel();
                }
            }
        }
        return infoIntentModel;
    }

}
