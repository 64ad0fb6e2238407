/*
 * Contract for objects that the tool manager's thread saves periodically while their flag is on.
 */
package com.dordenia.framework.tool.toolmanager;

public interface AutoSaveSupport {
    /**
     * 设置控制自动保存。
     */
    void setAutoSaveSupport(boolean autoSave);

    /**
     * 返回自动保存控制标志。
     */
    boolean isAutoSaveSupport();

    /**
     * 自动保存方法。
     */
    void autoSave();
}
