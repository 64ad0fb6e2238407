package com.dordenia.app.channel.pipe.core;

/**
 * show the interface for channel pipe module
 */
public interface ChnlPipeModule extends ChnlPipeLifeCycle {
    /**
     * Keys of the client's module map, so there is at most one module per type.
     */
    public static enum Type {TEST, LOGIN, AUTH, LOGOUT, SEND, RECIEVE, PARSE, QUICKREPLY, CUSTOM}
}
