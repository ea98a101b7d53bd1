package com.dratevio.jietiwuyou.models;

/**
 * 首页问题列表的一行
 */
public class HomeModel {
    /**
     * amount, time and count are strings too. StringUtils.parseStr2Long turns empty or non-numeric
     * ones into 0.
     */
    public String aid;        //问题 id
    public String uid;        //提问人 id
    public String name;
    public String nickname;
    public String title;      //年级 学科
    public String content;
    public String imageUrl;
    public String time;
    public String amount;     //悬赏数量
    public String type;       //悬赏方式
    public String count;      //回答数
}
