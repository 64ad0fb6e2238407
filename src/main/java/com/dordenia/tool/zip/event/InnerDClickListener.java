/*
 * Callback for double-clicks on files inside the decompress editor.
 */
package com.dordenia.tool.zip.event;

import java.util.EventListener;

/**
 * <p>ODeCompressEditor 双击事件监听类 </p>
 */
public interface InnerDClickListener extends EventListener {
	public void DClickFile(InnerDClickEvent event);
}
