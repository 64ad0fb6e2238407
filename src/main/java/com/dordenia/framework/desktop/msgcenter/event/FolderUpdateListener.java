/*
 * Callback that receives a FolderUpdateEvent through its single method.
 */
package com.dordenia.framework.desktop.msgcenter.event;

import java.util.EventListener;

/**
 * 消息文件夹内容更新的监听
 */
public interface FolderUpdateListener extends EventListener {

	public void folderUpdate(FolderUpdateEvent event);
}
