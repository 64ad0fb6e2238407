/*
 * Callback receiving the frame that made a selection and the selected object.
 */
package com.dordenia.app.explorer.widget.basic.contact;

import com.dordenia.framework.internalframe.OBaseFrame;

public interface SelectorCallBack {
    /**
     * 回调方法
     */
    void getSelectedData(OBaseFrame frame, Object obj);

}
