package com.dordenia.app.explorer.widget.commu.listener;

/**
 * 会话房间消息未读标识变化监听器
 */
public interface CommuRoomReadStateListener {

    /**
     * 显示未读消息的标识
     *
     * @param roomId 会话ID
     */
    void showCommuRoomUnReadState(Integer roomId);

    /**
     * 清除未读消息的标识
     *
     * @param roomId 会话ID
     */
    void clearCommuRoomUnReadState(Integer roomId);
}
