package com.dordenia.framework.msgcenter.core;

import com.dordenia.framework.msgcenter.entity.Message;

import java.util.List;

/**
 * 消息管理类。
 */
public class MessageManager {

    /** 数据库适配器 */
    private MessageDbAdapter dbAdapter = new MessageDbAdapter();

    /***
     * 删除消息。
     * 
     * @param msgId 消息Id，多个Id以逗号分隔
     * @return 删除是否成功
     */
    public boolean deleteMessageById(String msgId) {
        // 转义Id中的单引号
        String escapedId = String.valueOf(msgId).replace("'", "''");
        StringBuilder b = new StringBuilder();
        b.append("'").append(escapedId).append("'");
        String newMsgId = b.toString();
        newMsgId = newMsgId.replace(",", "','");

        return dbAdapter.deleteMessageById(newMsgId);

    }

    /***
     * 根据SQL语句删除消息。
     * 
     * @param condition SQL语句删除条件
     * @return 删除是否成功
     */
    public boolean deleteMessageByCondition(String condition) {

        return dbAdapter.deleteMessageByCondition(condition);

    }

    /***
     * 添加消息。
     * 
     * @param msg 消息
     * @return 增加成功时为消息Id，失败时为null
     */
    public String addMessage(Message msg) {

        return dbAdapter.addMessage(msg);

    }

    /**
     * 更新消息。
     * 
     * @param msg 消息
     * @return 更新成功时为消息Id，失败时为null
     */
    public String updateMessage(Message msg) {

        return dbAdapter.updateMessage(msg);

    }

    /***
     * 根据SQL语句查询消息。
     * 
     * @param condition SQL语句查询条件
     * @return 消息列表
     */
    public List<Message> queryMessage(String condition) {

        return dbAdapter.queryMessage(condition);

    }

    /***
     * 根据SQL语句统计消息个数。
     * 
     * @param condition SQL语句查询条件
     * @return 消息个数
     */
    public int countMessage(String condition) {

        return dbAdapter.countMessage(condition);

    }
}
