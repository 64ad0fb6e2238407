/*
 * Holds one field of a property template as eight independent String properties, each read and
 * written through a plain getter and setter pair that stores or returns the reference unchanged.
 */
package com.dordenia.app.explorer.data.istpl;

/** 属性模板中的一个字段 */
public class PropertytplVal {

	/**
	 * Every field starts as null and stays null until its setter runs; no setter checks, trims or
	 * converts its argument.
	 */
	private String key;
	private String type;
	private String path;
	private String title;
	/**
	 * The validation string is only stored here; nothing in this class checks value against it.
	 */
	private String validation;
	private String value;
	private String annotation;
	private String semantic;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getValidation() {
		return validation;
	}

	public void setValidation(String validation) {
		this.validation = validation;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getAnnotation() {
		return annotation;
	}

	public void setAnnotation(String annotation) {
		this.annotation = annotation;
	}

	public String getSemantic() {
		return semantic;
	}

	public void setSemantic(String semantic) {
		this.semantic = semantic;
	}
}
