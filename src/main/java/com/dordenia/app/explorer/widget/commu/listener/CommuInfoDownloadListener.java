/*
 * Callback interface fired once group and friend information has finished downloading.
 */
package com.dordenia.app.explorer.widget.commu.listener;

/**
 * 群和好友信息下载完成后的监听器
 */
public interface CommuInfoDownloadListener {

    void commuInfoDownload();
}
