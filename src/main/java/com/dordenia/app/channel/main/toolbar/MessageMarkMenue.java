package com.dordenia.app.channel.main.toolbar;

import com.dordenia.app.channel.component.ToolMenueItem;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OPopupMenu;

import javax.swing.JSeparator;

/**
 * The drop-down of the toolbar's mark button: mark the checked messages read or unread, or all of
 * them. Each item carries the command that ToolBarController handles.
 */
public class MessageMarkMenue extends OPopupMenu {

	private static final String[] COMMANDS = {"markRead", "markUnread", "markAllRead", "markAllUnread"};

	public MessageMarkMenue(ToolBarController controller) {
		UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
		for (int i = 0; i < COMMANDS.length; i++) {
			if (i > 0) {
				JSeparator separator = new JSeparator();
				separator.setForeground(adapterUtil.getGlobalColor("SOFT_BLUE"));
				this.add(separator);
			}
			ToolMenueItem item = new ToolMenueItem(adapterUtil.getLocalString("Channel_ToolBar_Mark_" + COMMANDS[i]));
			item.setActionCommand(COMMANDS[i]);
			item.addActionListener(controller);
			this.add(item);
		}
	}
}
