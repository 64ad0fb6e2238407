package com.dordenia.framework.widget.basic.event;

import java.util.Date;
import java.util.EventObject;

/**
 * 日期块选择事件：携带选中的日期
 */
public class BlockSelectionEvent extends EventObject {

	private Date dt;

	public BlockSelectionEvent(Object source, Date dt) {
		super(source);
		this.dt = dt;
	}

	public Date getDt() {
		return dt;
	}
}
