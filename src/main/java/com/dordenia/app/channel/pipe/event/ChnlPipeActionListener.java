/*
 * Callback through which pipe operations report events, each as one ChnlPipeActionEvent.
 */
package com.dordenia.app.channel.pipe.event;

/**
 * 此类主要完成通道管道数据处理的事件监听,当监听到有事件出现时，会只会整个通道通知
 *
 * @description ChnlPipeActionListener
 */
public interface ChnlPipeActionListener {
    void onActionEvent(ChnlPipeActionEvent actionEvent);
}
