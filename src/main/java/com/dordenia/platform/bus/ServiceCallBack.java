package com.dordenia.platform.bus;

/**
 * @function: Service 回调功能
 */
public interface ServiceCallBack {
    /**
     * Handles one callback payload and reports a true or false outcome.
     */
    public boolean callback(Object data);
}
