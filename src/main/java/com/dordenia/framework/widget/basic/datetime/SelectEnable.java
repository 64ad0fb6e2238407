package com.dordenia.framework.widget.basic.datetime;

/**
 * 可选标识接口.
 */
interface SelectEnable {
    /**
     * 设置是否可选.
     *
     * @param isSelectEnable .
     */
    void setSelectEnabled(boolean isSelectEnable);

    /**
     * 是否可选.
     *
     * @return .
     */
    boolean isSelectEnabled();
}
