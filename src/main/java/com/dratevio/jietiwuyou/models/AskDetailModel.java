/*
 * Plain data holder for one answer to a question, with public fields set directly; timeProgress is
 * its only non-string field.
 */
package com.dratevio.jietiwuyou.models;

/**
 * 问题详情里的一条回答
 */
public class AskDetailModel {
    public String id;
    public String nickname;
    public String head;
    public String content;
    public String date;
    public String annex;          //图片
    public String sound;          //语音
    public String commentCount;   //讨论数
    public int timeProgress;      //语音播放进度
}
