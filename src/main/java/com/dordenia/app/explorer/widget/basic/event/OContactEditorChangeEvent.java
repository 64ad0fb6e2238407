/*
 * Change event for a contact editor. It carries one of the five BLOCK_* type codes and the
 * affected contact block; the source object goes to EventObject.
 */
package com.dordenia.app.explorer.widget.basic.event;

import com.dordenia.app.explorer.widget.basic.model.OContactInnerBlock;

import java.util.EventObject;

/**
 * 联系人编辑器变更事件
 *
 */
public class OContactEditorChangeEvent extends EventObject {

	/**
	 * 块新增
	 */
	public final static int BLOCK_INSERTED = 1;
	/**
	 * 块移除
	 */
	public final static int BLOCK_REMOVED = 2;
	/**
	 * 块更新
	 */
	public final static int BLOCK_UPDATED = 3;
	//切换联系人
	public final static int BLOCK_ACCOUNTS_SWITCH = 4;

	/**
	 * 后台去除联系人删除此block
	 */
	public final static int BLOCK_UPDATED_SYS = 5;

	/**
	 * Meant to hold a BLOCK_* code, but nothing here checks it, and setType can change it after
	 * construction.
	 */
	private int type;

	/**
	 * The block the change concerns, which setData can replace.
	 */
	private OContactInnerBlock data;

	public OContactEditorChangeEvent(Object source, int type, OContactInnerBlock data) {
		super(source);
		this.type = type;
		this.data = data;
	}

	public OContactInnerBlock getData() {
		return data;
	}

	public void setData(OContactInnerBlock data) {
		this.data = data;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
