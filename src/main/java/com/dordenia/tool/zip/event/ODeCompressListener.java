package com.dordenia.tool.zip.event;

import java.util.EventListener;

/**
 * Receives state updates during decompression and a notice when it ends.
 */
public interface ODeCompressListener extends EventListener {
	/**
	* 更新状态
	* @param event ODecompressevent
	*/
	public void updateState(ODecompressEvent event);
/**
 * 解压缩结束
 * @param event ODecompressEvent
 */
	public void decompressOver(ODecompressEvent event);
}
