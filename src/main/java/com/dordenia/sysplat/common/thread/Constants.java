package com.dordenia.sysplat.common.thread;

/**
 * 常量
 */
public final class Constants {

    /**
     * This is a plain string value and is not derived from this class's own package.
     */
    public static final String Package = "com.original.platform.thread";

    /**
     * The default thread renewal delay.
     */
    public static final long DEFAULT_THREAD_RENEWAL_DELAY = 1000L;
}
