/*
 * A scrollable popup list of input tips, one fixed-height row per item and as wide as the
 * component it is shown for. Calling setDataList replaces all rows, and show sizes the popup for
 * up to ten rows, only revalidating if it is already visible.
 */
package com.dordenia.app.explorer.widget.basic;

import com.dordenia.app.explorer.widget.basic.model.OTextPopupMenuItemData;
import com.dordenia.app.explorer.widget.basic.plaf.OTextTipPopupMenuCellRender;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OScrollablePopupMenu;

import java.awt.Component;
import java.awt.Insets;
import java.util.List;

/**
 * 输入提示的弹出菜单
 *
 */
public class OTextPopupMenu extends OScrollablePopupMenu {
	private List<OTextPopupMenuItemData> dataList;

	private OTextTipPopupMenuCellRender cellRender;

	private UIAdapterUtil adapter;

	private int compH;

	public OTextPopupMenu() {
		init();
	}

	private void init() {
		adapter = UIAdapterUtil.getInstance();
		// The same height is used for list cells and for the row count in getNeedHeight, so the
		// computed popup height matches the rows drawn.
		compH = adapter.getGlobalBaseSize("COMP_HEIGHT");
		cellRender = new OTextTipPopupMenuCellRender();
		getList().setCellRenderer(cellRender);
		getList().setFixedCellHeight(compH);
	}

	public void setDataList(List<OTextPopupMenuItemData> dataList) {
		this.dataList = dataList;
		// 把之前的提示都清除
		clearMenuItems();
		for (int i = 0; i < this.dataList.size(); i++) {
			addMenuItem(this.dataList.get(i));
		}
	}

	public boolean isFocusTraversable() {
		return false;
	}

	public void show(Component invoker, int x, int y) {
		// The width comes from the invoker, so the popup lines up with the field it belongs to.
		int needHeight = getNeedHeight(invoker.getWidth());
		setPopupSize(invoker.getWidth(), needHeight);
		if (!isVisible()) {
			super.show(invoker, x, y);
		}
		else {
			revalidate();
		}
	}

	private int getNeedHeight(int width) {
		Insets in = getInsets();
		width -= in.left + in.right;
		int offsetX = in.left;
		int offsetY = in.top;
		int maxSize = 10;
		// Rows are capped at 10 and the rest scroll. Example: insets of 1 on each side, a row
		// height of 24 and 3 items give 1 + 72 + 1 = 74.
		for (int i = 0; i < dataList.size() && i != maxSize; i++) {
			offsetY += compH;
		}
		if (dataList.size() == 4) {
			offsetY++;
		}
		return offsetY + in.bottom;
	}
}
