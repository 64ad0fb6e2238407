package com.dordenia.app.explorer.sync.base;

/**
 * code tells failure kinds apart: -1 local, 2 normal, 3 network, 4 store space, 5 transcode,
 * -3 the local data of a record no longer exists.
 * Instances are made only through the factories below.
 */
public class SyncException extends Exception {
    private int code;

    private SyncException(int code, String message, Throwable cause) {
        super(message, cause);

        this.code = code;
    }

    public int getCode() {
        return this.code;
    }

    public static SyncException localException(String msg, Throwable cause) {
        return new SyncException(-1, msg, cause);
    }

    public static SyncException normalException(String msg, Throwable cause) {
        return new SyncException(2, msg, cause);
    }

    public static SyncException networkException(String msg, Throwable cause) {
        return new SyncException(3, msg, cause);
    }

    public static SyncException storeSpaceException(String msg, Throwable cause) {
        return new SyncException(4, msg, cause);
    }

    public static SyncException transcodeException(String msg, Throwable cause) {
        return new SyncException(5, msg, cause);
    }

    public static SyncException notFindSrcDataException(String msg, Throwable cause) {
        return new SyncException(-3, msg, cause);
    }

    /**
     * True only for network (3), store-space (4) and transcode (5) codes. Local (-1) and normal
     * (2) failures give false.
     */
    public boolean isNeedBreak() {
        return (this.code == 3) || (this.code == 4) || (this.code == 5);
    }
}
