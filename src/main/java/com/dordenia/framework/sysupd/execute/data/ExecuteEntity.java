/*
 * Plain holder for one upgrade execution item: code, date string and type, all kept as unchecked
 * strings with getters and setters.
 */
package com.dordenia.framework.sysupd.execute.data;

/**
 * <p>
 * Description: [升级执行项(DordeniaUpdExecute.xml)]
 * </p>
 */
public class ExecuteEntity {

	private String code;

	private String dateStr;

	private String type;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDateStr() {
		return dateStr;
	}

	public void setDateStr(String dateStr) {
		this.dateStr = dateStr;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
