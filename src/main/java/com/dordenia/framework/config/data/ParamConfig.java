/*
 * A plain mutable bean for one system parameter. It holds an id, an internal name, a display name,
 * a read-only flag and the value.
 */
package com.dordenia.framework.config.data;

/**
 * <p>
 * Description: [系统参数(fw.config)]
 * </p>
 */
public class ParamConfig {

	private String id;

	private String name;

	private String showName;

	/**
	 * This bean only records the flag; setValue does not check it.
	 */
	private boolean readOnly;

	/**
	 * Kept as a String whatever the parameter's real type, so callers parse it themselves.
	 */
	private String value;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getShowName() {
		return showName;
	}

	public void setShowName(String showName) {
		this.showName = showName;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
