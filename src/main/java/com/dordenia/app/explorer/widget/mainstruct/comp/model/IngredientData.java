/*
 * A plain mutable bean with no logic: both fields start null and hold exactly the strings set, so
 * count stays free text.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp.model;

/** 方剂中的一味药：名称及用量 */
public class IngredientData {

	private String name;
	private String count;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}
}
