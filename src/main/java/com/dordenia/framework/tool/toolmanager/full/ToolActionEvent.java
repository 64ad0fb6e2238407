/*
 * Event carrying a source object and a command string fixed at construction; there is no setter,
 * so the command cannot change afterwards.
 */
package com.dordenia.framework.tool.toolmanager.full;

import java.util.EventObject;

/**
 * <p>
 * Description: [工具栏动作事件, 带动作命令(如 next, prev)]
 * </p>
 */
public class ToolActionEvent extends EventObject {

	private String command;

	public ToolActionEvent(Object source, String command) {
		super(source);
		this.command = command;
	}

	public String getCommand() {
		return command;
	}
}
