/*
 * Keeps the standard table UI but removes its default mouse handling, so clicks no longer change
 * the selection on their own.
 */
package com.dordenia.app.explorer.widget.commu.remove.list;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTableUI;

/**
 * @ClassName:MemberRemoveIconTableUI 说明图标列表UI事件处理类
 *
 */
public class MemberRemoveIconTableUI extends BasicTableUI {

	@Override
	public void installUI(JComponent c) {
		super.installUI(c);
		// The listener is removed after super.installUI has registered it; selection is then
		// changed only by calls such as MemberRemoveIconView's doChangeSelection.
		table.removeMouseListener(mouseInputListener);
	}

	public static ComponentUI createUI() {
		return new MemberRemoveIconTableUI();
	}

	
}
