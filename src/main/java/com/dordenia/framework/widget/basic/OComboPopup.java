/*
 * Swing's basic combo popup, with the scroller's vertical bar replaced by an OScrollBar tracked in
 * the global light-gray text color.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.utils.UIAdapterUtil;

import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.plaf.basic.BasicComboPopup;

/**
 * 下拉框的弹出列表，使用OScrollBar滚动
 */
public class OComboPopup extends BasicComboPopup {

	public OComboPopup(JComboBox combo) {
		super(combo);
	}

	@Override
	protected JScrollPane createScroller() {
		JScrollPane sp = super.createScroller();
		// The bar is swapped after super builds the scroller, so BasicComboPopup's list and
		// viewport setup stays as it is.
		sp.setVerticalScrollBar(new OScrollBar(OScrollBar.VERTICAL, UIAdapterUtil.getInstance().getGlobalColor("TEXT_LIGHT_GRAY")));
		return sp;
	}
}
