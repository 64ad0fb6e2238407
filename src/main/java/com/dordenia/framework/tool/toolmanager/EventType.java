package com.dordenia.framework.tool.toolmanager;

/**
 * Kind of a ToolEvent, read through ToolEvent.getType.
 */
public enum EventType {

	/**
	 * 工具修改
	 */
	Modify,

	/**
	 * 工具加载
	 */
	Load,

	/**
	 * 快捷创建工具
	 */
	Create,

	/**
	 * 鼠标点击资源
	 */
	MouseClick;
}
