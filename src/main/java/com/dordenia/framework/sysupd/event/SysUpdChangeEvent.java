/*
 * Carries a source and a changeType string; EventObject throws IllegalArgumentException for a null
 * source, but changeType may be null.
 */
package com.dordenia.framework.sysupd.event;

import java.util.EventObject;

/**
 * <p>
 * Description: [系统更新状态变化事件, 来源与变化类型]
 * </p>
 */
public class SysUpdChangeEvent extends EventObject {

	private String changeType;

	public SysUpdChangeEvent(Object source, String changeType) {
		super(source);
		this.changeType = changeType;
	}

	public String getChangeType() {
		return changeType;
	}
}
