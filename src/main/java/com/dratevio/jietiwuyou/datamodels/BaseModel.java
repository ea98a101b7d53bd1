/*
 * Shared reply head. isSuccess is true only when head.code equals "1", and a null head throws.
 */
package com.dratevio.jietiwuyou.datamodels;

/**
 * Description: 每个接口返回的基础类
 */
public class BaseModel {
    public Header head;

    public boolean isSuccess() {
        return "1".equals(head.code);
    }

    public class Header {
        public String code;
        public String msg;
    }

}
