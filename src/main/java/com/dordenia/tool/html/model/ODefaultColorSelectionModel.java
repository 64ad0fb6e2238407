/*
 * Colour model that fires a change even when the same non-null colour is chosen again; in that
 * case the default model stays silent.
 */
package com.dordenia.tool.html.model;

import java.awt.Color;

import javax.swing.colorchooser.DefaultColorSelectionModel;

/**
 * 颜色选择模型：每次选色都通知监听器，再次选同一颜色也会应用到文字
 */
public class ODefaultColorSelectionModel extends DefaultColorSelectionModel {

	@Override
	public void setSelectedColor(Color color) {
		if (color != null && color.equals(getSelectedColor())) {
			fireStateChanged();
		} else {
			super.setSelectedColor(color);
		}
	}
}
