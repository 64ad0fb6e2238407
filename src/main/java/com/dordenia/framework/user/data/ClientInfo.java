/*
 * Holds this client's id and creation time; the Date is kept by reference, without copying.
 */
package com.dordenia.framework.user.data;

import java.util.Date;

/**
 * <p>
 * Description: [本客户端的信息(fw.client_info): 客户端ID与创建时间]
 * </p>
 */
public class ClientInfo {

	private String id;

	private Date createTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
}
