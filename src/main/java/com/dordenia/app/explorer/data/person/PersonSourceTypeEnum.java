/*
 * Source kinds for contacts and relation infos; ContactPerson.mergePerson prefers the lower code.
 */
package com.dordenia.app.explorer.data.person;

/**
 * 人员来源的枚举串
 */
public enum PersonSourceTypeEnum {
    SHARE_FROM(1),    //分享人
    SHARE_TO(2),    //接收者
    RELATION(3),    //关联人
    MAINSTRUCT(4),    //方框
    ANNO(5);    //标注
    int code;

    private PersonSourceTypeEnum(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
