package com.dordenia.app.channel.pipe.core;

/**
 * show the interface for channel pipe service
 */
public interface ChnlPipeService extends ChnlPipeLifeCycle {
    /**
     * EmailClient registers only the four EMAIL_ types, so HTTP and OTHER look up null.
     */
    public static enum Type {EMAIL_SEND, EMAIL_RECEIVE, EMAIL_PARSE, EMAIL_SRVVALIDATE, HTTP, OTHER}
}
