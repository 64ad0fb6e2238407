/*
 * Mutable bean with five String properties, each null until set, whose getters and setters store
 * and return the references as given.
 */
package com.dordenia.app.explorer.data.istpl;

/** 使用、分享、行程记录模板中的一个字段 */
public class RecordtplVal {

	private String type;
	/**
	 * reference is kept as a plain String; this class does not resolve or check what it names.
	 */
	private String reference;
	private String title;
	private String description;
	private String value;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
