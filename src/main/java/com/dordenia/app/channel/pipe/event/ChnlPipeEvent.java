package com.dordenia.app.channel.pipe.event;

/**
 * 此类主要对于整个管道的事件通知的抽象事件
 *
 * @description 此类主要对于整个管道的事件通知的抽象事件
 */
abstract public class ChnlPipeEvent {
}
