/*
 * Describes one field of a main-structure template, with its key, type, path, title, validation,
 * value, semantic, annotation, reference and description strings, and two flags. The properties
 * link points to a whole nested template and the items link to a single field, so these types nest
 * to any depth. Code that walks them stops where both links are null.
 */
package com.dordenia.app.explorer.data.istpl;

/** 主结构模板中的一个字段；object 字段的子字段在 properties，array 字段的元素在 items */
public class MainstructtplVal {

	private String key;
	/**
	 * The type is a free string, not an enum, and nothing here checks it against whether
	 * properties or items are set.
	 */
	private String type;
	private String path;
	private String title;
	private String validation;
	private String value;
	private String semantic;
	private String annotation;
	/**
	 * Both primitive flags default to false when they are not set.
	 */
	private boolean property;
	private boolean readonly;
	private String reference;
	private String description;
	/**
	 * This points back to the template type, so a template and its fields can form a tree of any
	 * depth. Code that walks it must stop at null.
	 */
	private Mainstructtpl properties;
	/**
	 * This is a single field rather than a list, so every element of the array shares this one
	 * description.
	 */
	private MainstructtplVal items;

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

	public String getSemantic() {
		return semantic;
	}

	public void setSemantic(String semantic) {
		this.semantic = semantic;
	}

	public String getAnnotation() {
		return annotation;
	}

	public void setAnnotation(String annotation) {
		this.annotation = annotation;
	}

	public boolean isProperty() {
		return property;
	}

	public void setProperty(boolean property) {
		this.property = property;
	}

	public boolean isReadonly() {
		return readonly;
	}

	public void setReadonly(boolean readonly) {
		this.readonly = readonly;
	}

	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Mainstructtpl getProperties() {
		return properties;
	}

	public void setProperties(Mainstructtpl properties) {
		this.properties = properties;
	}

	public MainstructtplVal getItems() {
		return items;
	}

	public void setItems(MainstructtplVal items) {
		this.items = items;
	}
}
