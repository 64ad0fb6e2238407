/*
 * Connects the channel model to the message edit panel: it registers as a model listener and, once
 * edit-refresh or account-change events finish, passes the update to the panel on the Swing event
 * thread.
 */
package com.dordenia.app.channel.main.message.edit;

import com.dordenia.app.channel.cache.ChannelCache;
import com.dordenia.app.channel.data.entity.ComMessage;
import com.dordenia.app.channel.event.AppModelEvent;
import com.dordenia.app.channel.event.AppModelListener;
import com.dordenia.app.channel.main.message.editor.MessageEditorPane;
import com.dordenia.app.channel.model.ChannelAppModel;

import java.util.List;

import javax.swing.SwingUtilities;

/**
 * 编辑窗口控制器
 * 
 * @filename com.dordenia.app.channel.main.message.edit EditController.java
 */
public class EditController implements AppModelListener {
	private ChannelAppModel appModel;
	private CreateMessagePane createMessagePane;

	/**
	 * 消息编辑窗口监听器
	 * 
	 * @param createMessagePane
	 */
	public EditController(CreateMessagePane createMessagePane) {
		super();
		this.createMessagePane = createMessagePane;
		// The model comes from the singleton cache, and registering here keeps the controller in
		// use even though the panel discards its reference.
		appModel = ChannelCache.getClassSingle(ChannelAppModel.class);
		appModel.addAppModelListener(this);
	}

	@Override
	public void appModelChange(AppModelEvent event) {
		// Only events at END status are handled; the panel is changed inside invokeLater so Swing
		// components are touched on the event thread, with the changed message read from the event
		// beforehand.
		if (event.getId() == AppModelEvent.EIDT_REFRESH) {
			if (event.getEventStatus().equals(AppModelEvent.EventStatus.END)) {
				final ComMessage changeMessage = (ComMessage) event.getData();
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						createMessagePane.checkEditors(appModel.getEditMessages(), changeMessage);
					}
				});
			}
		} else if (event.getId() == AppModelEvent.ACCOUNT_CHANGE_ADD
				|| event.getId() == AppModelEvent.ACCOUNT_CHANGE_UPDATE
				|| event.getId() == AppModelEvent.ACCOUNT_CHANGE_DEL) {
			if (event.getEventStatus().equals(AppModelEvent.EventStatus.END)) {
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						// Adding, updating or deleting an account makes every open editor reload
						// its accounts.
						List<MessageEditorPane> editePanes = createMessagePane.getEditePanes();
						for (MessageEditorPane messageEditorPane : editePanes) {
							messageEditorPane.updateAccounts();
						}
					}
				});
			}
		}
	}

}
