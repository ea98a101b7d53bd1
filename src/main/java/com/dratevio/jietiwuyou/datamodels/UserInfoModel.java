/*
 * User profile reply. Body maps the server's user fields and keeps every value as a string, counts
 * and coin amounts included, so any numeric use needs parsing first. Body is static, while its
 * nested level block LV is an inner class.
 */
package com.dratevio.jietiwuyou.datamodels;

import com.google.gson.annotations.SerializedName;

public class UserInfoModel extends BaseModel {

	@SerializedName("body")
	public Body body;

	public static class Body {
		public String uid;// 用户ID
		public String pid;// 推荐用户ID
		public String nickname;// 用户昵称
		public String head;// 用户头像
		public String type;// 用户类型
		public String reg_time;// 注册时间
		public String reg_ip;// 注册ip
		public String status;// 用户状态
		public String score;// 用户评分
		public String answer;
		public String adopt;
		public String badopt;
		public String ask;// 提问次数
		public String begin;
		public String end;
		public String coin;// 金币
		public String fcoin;
		public String last_login_time;// 最后登录时间
		public String last_login_ip;// 最后登录IP
		public String login;// 登录次数
		public String frozen;// 冻结金币
		public String available;// 可支配金币
		/**
		 * A nested level object. Its id, num, max and percen are also strings, so a progress value
		 * must be parsed before any arithmetic.
		 */
		public LV lv;
		public String identity;
		public String sex;
		public String qq;
		public String signature;
		public String birthday;
		public String realname;
		public String school;
		public String sheng;
		public String shi;
		public String qu;

		public class LV {
			public String id;
			public String num;
			public String max;
			public String percen;
		}

	}
}
