package com.dordenia.app.explorer.data.constant;

/**
 * 定位历史节点类型
 */
public enum LocateHistoryType {
    /**
     * 关键字检索
     */
    KEY,
    /**
     * 定位
     */
    LOCATE;
}
