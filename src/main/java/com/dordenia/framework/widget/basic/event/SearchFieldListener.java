/*
 * Callback contract through which a registered listener receives each SearchFieldEvent.
 */
package com.dordenia.framework.widget.basic.event;

import java.util.EventListener;

public interface SearchFieldListener extends EventListener {
    /**
    * 事件执行方法
     *
     * @param evt 查询综合条件框事件对象
    */
    void searchFieldEventPerformed(SearchFieldEvent evt);
}
