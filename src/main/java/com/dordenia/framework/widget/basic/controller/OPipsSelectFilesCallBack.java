package com.dordenia.framework.widget.basic.controller;

import java.util.List;

/**
 * 文件选择的消息回调.
 */
public interface OPipsSelectFilesCallBack {

	/**
	 * 回调.
	 * <br>
	 * 
	 * @param filePaths 单选也是列表  每一个为文件全路径
	 */
	void call(List<String> filePaths);
}
