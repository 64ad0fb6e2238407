/*
 * Declares the callback that receives the chosen province and city names.
 */
package com.dordenia.framework.widget.bsn.city;

public interface CitySelectorCallBack {
    // 输出参数是选择的省市
    void getSelectedCity(String province, String city);
}
