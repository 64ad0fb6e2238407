/*
 * Handles the contacts shortcut's events: a click launches the application registered as
 * "OriContacts". desktopStartNotice registers a data-sync accessor, a cloud-message transmit
 * listener and a local communication listener. The sync accessor and the communication listener
 * are registered under the same id string.
 */
package com.dordenia.app.contacts.main.shortcut;

import com.dordenia.app.contacts.datasync.ContactsDataSyncAccessor;
import com.dordenia.app.contacts.main.model.ContactsProcessor;
import com.dordenia.app.contacts.share.CloudMessageHandler;
import com.dordenia.app.contacts.todo.TodoCommuListener;
import com.dordenia.framework.commu.service.CommuService;
import com.dordenia.framework.datasync.cloud.service.CloudDataSyncService;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.desktop.base.controller.OAppShortCutBasePaneController;

import java.awt.event.MouseEvent;

/**
 * 联系人快捷方式控制器
 */
public class ContactsShortCutController extends OAppShortCutBasePaneController {

	@Override
	public void mouseClicked(MouseEvent e) {
		OAppManager.getInstance().execApplication("OriContacts", null);
	}

	/**
	 * Each call creates fresh accessor and listener instances and registers them again.
	 */
	public void desktopStartNotice() {
		CloudDataSyncService.getInstance().registerAccessor("d5a7e559-9e1c-4337-8ce7-00cac629cb2c",
				new ContactsDataSyncAccessor());
		ContactsProcessor.addTransmitListener(new CloudMessageHandler());

		// 注册本地通信监听器
		CommuService.getInstance().registerListener("d5a7e559-9e1c-4337-8ce7-00cac629cb2c",
				new TodoCommuListener());
	}
}
