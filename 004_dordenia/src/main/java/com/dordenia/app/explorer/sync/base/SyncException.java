/*
 * Carries an integer code with each sync failure and sets it only through the static factories,
 * since the constructor is private. The codes are -1 and -2 for local problems and 2 to 5 for the
 * others. Callers ask isNeedBreak and isNotNeedNotify rather than checking codes.
 */
package com.dordenia.app.explorer.sync.base;

public class SyncException extends Exception {
    private int code;

    public static final int LOCAL_ERR_NORMAL = -1;//本地逻辑问题
    public static final int LOCAL_ERR_NODEISDELETED = -2;//节点都删除了 不需要提示

    private SyncException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static SyncException localException(String message, Throwable cause) {
        return new SyncException(SyncException.LOCAL_ERR_NORMAL, message, cause);
    }

    public static SyncException nodeIsDeletedException(String message, Throwable cause) {
        return new SyncException(SyncException.LOCAL_ERR_NODEISDELETED, message, cause);
    }

    public static SyncException normalException(String message, Throwable cause) {
        return new SyncException(2, message, cause);
    }

    public static SyncException networkException(String message, Throwable cause) {
        return new SyncException(3, message, cause);
    }

    public static SyncException storeSpaceException(String message, Throwable cause) {
        return new SyncException(4, message, cause);
    }

    public static SyncException transcodeException(String message, Throwable cause) {
        return new SyncException(5, message, cause);
    }

    /**
     * True only for the network (3), store space (4) and transcode (5) codes. Local and normal
     * failures return false.
     */
    public boolean isNeedBreak() {
        return this.code == 3 || this.code == 4 || this.code == 5;
    }

    /**
     * Only the node-deleted code (-2) suppresses notification. Every other code, including -1,
     * returns false.
     */
    public boolean isNotNeedNotify() {
        return this.code == -2;
    }
}
