package com.dordenia.framework.widget.basic.datetime;

/**
 * 横线标识接口.
 */
interface LineEnable {
    /**
     * 设置是否显示横线.
     *
     * @param isLine .
     */
    void setLineEnabled(boolean isLine);

    /**
     * 是否显示横线.
     *
     * @return .
     */
    boolean isLineEnabled();
}
