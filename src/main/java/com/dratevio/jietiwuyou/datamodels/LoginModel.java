/*
 * Login reply. The body key is bound explicitly through SerializedName and holds one uid string.
 */
package com.dratevio.jietiwuyou.datamodels;

import com.google.gson.annotations.SerializedName;

/**
 * Description: login
 */
public class LoginModel extends BaseModel {
	@SerializedName("body")
	public LoginUid body;

	public class LoginUid {
		public String uid;
	}
}
