package com.dordenia.framework.msgcenter.core;

import com.dordenia.framework.msgcenter.entity.ListDispParam;
import com.dordenia.framework.msgcenter.entity.MenuDispParam;
import com.dordenia.framework.msgcenter.entity.Message;

/***
 * 消息模块存取器，用来提供消息模块显示相关参数。
 */
public interface IMessageModuleAccessor {

    /**
     * 得到消息展示列表的参数。
     * 
     * @param message 消息
     * @return 消息展示列表的参数
     */
    ListDispParam getListDispParam(Message message);

    /**
     * 得到消息展示菜单的参数。
     * 
     * @param message 消息
     * @return 消息展示菜单的参数
     */
    MenuDispParam getMenuDispParam(Message message);

}
