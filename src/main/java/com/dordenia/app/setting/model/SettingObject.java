/*
 * Set once through the constructor and never changed, since there are no setters; the description
 * is stored but has no getter here.
 */
package com.dordenia.app.setting.model;

/**
 * 设置菜单项：页面 id（框架类.页面名）、名称、描述和菜单图标路径
 */
public class SettingObject {

	private String id;
	private String name;
	private String desc;
	private String imagePath;

	public SettingObject(String id, String name, String desc, String imagePath) {
		this.id = id;
		this.name = name;
		this.desc = desc;
		this.imagePath = imagePath;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getImagePath() {
		return imagePath;
	}
}
