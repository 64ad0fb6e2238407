/*
 * Links one contact's message pane and its list model to the shared ChannelAppModel. Button and
 * menu actions from the pane, and change events from the app model, are turned into list-model
 * updates followed by pane refreshes. Slow model work such as loading, loading more and locating a
 * message runs on the shared FixedThreadPool, and the pane is updated on the Swing event thread
 * through invokeLater. App events come in START/END pairs: START mostly changes the list model and
 * END refreshes the view. When the app sort type is "sort_msg_time", every event except a
 * current-contact change is ignored, and that change clears the list instead.
 */
package com.dordenia.app.channel.main.message.contactmsgs;

import com.dordenia.app.channel.cache.ChannelCache;
import com.dordenia.app.channel.constant.ChannelAppConstant;
import com.dordenia.app.channel.data.entity.ComMessage;
import com.dordenia.app.channel.data.entity.ContactAccount;
import com.dordenia.app.channel.data.entity.EMailMeta;
import com.dordenia.app.channel.data.entity.MessageAttachment;
import com.dordenia.app.channel.data.entity.MessageContent;
import com.dordenia.app.channel.data.entity.MsgChnlProperty;
import com.dordenia.app.channel.event.AppModelEvent;
import com.dordenia.app.channel.event.AppModelListener;
import com.dordenia.app.channel.executer.ChannelExecutor;
import com.dordenia.app.channel.model.ChannelAppModel;
import com.dordenia.app.channel.model.ContactItem;
import com.dordenia.app.explorer.widget.basic.OContactEditor;
import com.dordenia.app.explorer.widget.basic.model.OContactChannelType;
import com.dordenia.app.explorer.widget.basic.model.OContactInnerBlock;
import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.widget.basic.OMenuItem;

import java.awt.Point;
import java.awt.Robot;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

public class ContactMsgsController implements AppModelListener, ActionListener
{

	private ContactMessagesPane msgsPane;

	private ContactMsgsModel listModel;

	private ChannelAppModel appModel;

	/**
	 * Registers itself with the singleton app model here, so events start arriving as soon as the
	 * controller is built, before any caller sets it up further.
	 */
	public ContactMsgsController(ContactMessagesPane msgsPane, ContactMsgsModel listModel)
	{
		this.msgsPane = msgsPane;
		this.listModel = listModel;
		this.appModel = ChannelCache.getClassSingle(ChannelAppModel.class);
		this.appModel.addAppModelListener(this);
	}

	public void loadMore()
	{
		FixedThreadPool.getInstance().execute(new ChannelExecutor(false)
		{

			@Override
			public void work()
			{
				// Locks the controller, the same lock the message-locating work takes, so loading
				// more and locating never change the list model at the same time.
				synchronized (ContactMsgsController.this)
				{
					// release the mouse button held on the scroll bar before the list changes
					try
					{
						// getLocationOnScreen throws if the scroll bar is not showing, and
						// getMousePosition returns null when the pointer is off the scroll bar; in
						// that case no release is sent.
						Point p = ContactMsgsController.this.msgsPane.getMsgList().getScrollBar().getLocationOnScreen();
						Point mousePosition = ContactMsgsController.this.msgsPane.getMsgList().getScrollBar().getMousePosition();
						if (mousePosition != null)
						{
							// Moves the pointer to where it already is and releases button 1, so a
							// drag on the scroll thumb ends before the list grows under it.
							Robot robot = new Robot();
							robot.delay(20);
							robot.mouseMove(p.x + mousePosition.x, p.y + mousePosition.y);
							robot.delay(20);
							robot.mouseRelease(InputEvent.BUTTON1_MASK);
						}
					}
					catch (Exception e)
					{

					}
					// The model is extended on the pool thread, while the repaint of the list is
					// posted to the event thread.
					ContactMsgsController.this.listModel.loadMoreMessages();
					SwingUtilities.invokeLater(new Runnable()
					{

						public void run()
						{
							ContactMsgsController.this.msgsPane.refreshList();
						}

					});
				}
			}

		});
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Commands are matched with equals on getActionCommand, so a null command throws here; any
		// unknown command does nothing.
		if (e.getActionCommand().equals("newMsg"))
		{
			// Builds a blank message with one channel property whose e-mail metadata names the
			// contact's address as the only recipient, then hands it to the app model's editor.
			ComMessage comMessage = new ComMessage();
			comMessage.setMsgChnlProperties(new ArrayList<MsgChnlProperty>());
			MsgChnlProperty ercMessage = new MsgChnlProperty();
			EMailMeta eMailMeta = new EMailMeta();
			eMailMeta.setTos(new ArrayList<>());
			ContactAccount contactAccount = this.listModel.getCurContactItem().getCurAccount();
			if (contactAccount == null)
			{
				// With no account chosen, the contact's first account is used; an empty account
				// list makes get(0) throw.
				contactAccount = this.listModel.getCurContactItem().getAccounts().get(0);
			}
			eMailMeta.getTos().add(contactAccount.getConAccount());
			ercMessage.setChannelMeta(eMailMeta);
			comMessage.getMsgChnlProperties().add(ercMessage);
			ChannelCache.getClassSingle(ChannelAppModel.class).editMessage(comMessage, ChannelAppConstant.MsgEditType.EDIT);
		}
		else if (e.getActionCommand().equals("addToContacts"))
		{
			addToContacts();
		}
		else if (e.getActionCommand().equals("changeAddr"))
		{
			this.msgsPane.showAddrsMenu();
		}
		else if (e.getActionCommand().equals("allAddr"))
		{
			// A null current account returns early with no reload, so this item acts only when one
			// address is currently selected.
			if (this.listModel.getCurContactItem().getCurAccount() == null)
			{
				return;
			}
			OMenuItem item = (OMenuItem) e.getSource();
			// The menu item's own text is passed as the new account.
			this.listModel.setCuContactAccount(item.getText());
			load();
		}
		else if (e.getActionCommand().equals("oneAddr"))
		{
			OMenuItem item = (OMenuItem) e.getSource();
			if (this.listModel.getCurContactItem().getCurAccount() != null)
			{
				// Picking the address already selected returns early and skips a needless reload.
				if (this.listModel.getCurContactItem().getCurAccount().getConAccount().equals(item.getText()))
				{
					return;
				}
			}
			this.listModel.setCuContactAccount(item.getText());
			load();
		}
	}

	/**
	 * Reloads the whole list off the event thread, then calls the full refresh() rather than
	 * refreshList().
	 */
	private void load()
	{
		FixedThreadPool.getInstance().execute(new ChannelExecutor(true)
		{

			@Override
			public void work()
			{
				ContactMsgsController.this.listModel.load();
				SwingUtilities.invokeLater(new Runnable()
				{

					public void run()
					{
						ContactMsgsController.this.msgsPane.refresh();
					}
				});
			}

		});
	}

	private void addToContacts()
	{
		ContactItem curContactItem = this.listModel.getCurContactItem();
		// With no current contact there is nothing to prefill, so the editor is not opened.
		if (curContactItem == null)
		{
			return;
		}
		OContactInnerBlock block = new OContactInnerBlock();
		block.setName(curContactItem.getName());
		// Only the first account's address is put in the form, always as a mail channel; an empty
		// account list makes get(0) throw.
		block.setContactAccount(curContactItem.getAccounts().get(0).getConAccount());
		block.setContactChannelType(OContactChannelType.MAIL);
		// Both callback methods are empty, so nothing the editor reports is applied by this
		// controller.
		OContactEditor.CallBack callback = new OContactEditor.CallBack()
		{
			public void updateBlock(OContactInnerBlock block)
			{
			}

			public void addItems(List<OContactItem> items)
			{
			}
		};
		// The editor's options go in a string-keyed map: the prefilled block, the callback, the
		// frame to lock, and showInApp set to false.
		Map<String, Object> obj = new HashMap<String, Object>();
		obj.put("data", block);
		obj.put("callback", callback);
		obj.put("lockFrame", FrameUtil.getParentFrame(msgsPane));
		obj.put("showInApp", false);
		OAppManager.getInstance().execAction("OriContacts", "openContactsEditor", new Object[] { obj }, false);
	}

	@Override
	public void appModelChange(AppModelEvent event)
	{
		if (event.getId() == AppModelEvent.CHANGE_CUR_CONTACT)
		{
			// On START the list model is loaded here on the calling thread, not on the pool,
			// unless the sort type is "sort_msg_time".
			if (event.getEventStatus().equals(AppModelEvent.EventStatus.START))
			{
				if (!this.appModel.getSortType().equals("sort_msg_time"))
				{
					this.listModel.load();
				}
			}
			else if (event.getEventStatus().equals(AppModelEvent.EventStatus.END))
			{
				SwingUtilities.invokeLater(new Runnable()
				{

					@Override
					public void run()
					{
						// In "sort_msg_time" mode the list and pane are cleared, but only when
						// messages are present.
						if (ContactMsgsController.this.appModel.getSortType().equals("sort_msg_time") && !ContactMsgsController.this.listModel.getMessages().isEmpty())
						{
							ContactMsgsController.this.listModel.clear();
							ContactMsgsController.this.msgsPane.clear();
							return;
						}
						if (!ContactMsgsController.this.appModel.getSortType().equals("sort_msg_time"))
						{
							ContactMsgsController.this.msgsPane.refresh();
							if (ContactMsgsController.this.appModel.getLocateMsgID() != null)
							{
								// Locating is queued in a second invokeLater so it runs after the
								// refresh and anything that refresh posts to the event queue.
								SwingUtilities.invokeLater(new Runnable()
								{
									@Override
									public void run()
									{
										ContactMsgsController.this.msgsPane.getMsgList().locateMsg(ContactMsgsController.this.appModel.getLocateMsgID());
									}
								});
							}
						}
					}

				});
			}
		}
		else if (event.getId() == AppModelEvent.LOCATE_MESSAGE)
		{
			// Locating is skipped entirely in "sort_msg_time" mode.
			if (this.appModel.getSortType().equals("sort_msg_time"))
			{
				return;
			}
			if (event.getEventStatus().equals(AppModelEvent.EventStatus.END))
			{
				if (this.appModel.getLocateMsgID() != null)
				{
					FixedThreadPool.getInstance().execute(new ChannelExecutor(false)
					{
						@Override
						public void work()
						{
							synchronized (ContactMsgsController.this)
							{
								// The returned code chooses the view update: 0 stops here, 3 does
								// a full refresh, 2 refreshes only the list, and any other value
								// skips refreshing but still locates the message.
								final int locateMessage = ContactMsgsController.this.listModel.locateMessage();
								if (locateMessage == 0)
								{
									return;
								}
								SwingUtilities.invokeLater(new Runnable()
								{
									@Override
									public void run()
									{
										if (locateMessage == 3)
										{
											ContactMsgsController.this.msgsPane.refresh();
										}
										else if (locateMessage == 2)
										{
											ContactMsgsController.this.msgsPane.refreshList();
										}
										if (ContactMsgsController.this.appModel.getLocateMsgID() != null)
										{
											SwingUtilities.invokeLater(new Runnable()
											{
												@Override
												public void run()
												{
													ContactMsgsController.this.msgsPane.getMsgList().locateMsg(ContactMsgsController.this.appModel.getLocateMsgID());
												}

											});
										}
									}
								});
							}
						}
					});
				}
			}
		}
		else
		{
			// Every remaining event is ignored in "sort_msg_time" mode.
			if (this.appModel.getSortType().equals("sort_msg_time"))
			{
				return;
			}
			if (event.getId() == AppModelEvent.MSG_CHANGE_REMOVE_MANY)
			{
				if (event.getEventStatus().equals(AppModelEvent.EventStatus.START))
				{
					// If either the list's or the app's current contact is null, the list is
					// cleared rather than trimmed.
					if (this.listModel.getCurContactItem() == null || this.appModel.getCurContactItem() == null)
					{
						this.listModel.clear();
						return;
					}
					// The event data must be a list of message ids; the message count is reloaded
					// before those messages are removed.
					List<String> msgIds = (List<String>) event.getData();
					this.listModel.reloadMsgCount();
					this.listModel.removeMessages(msgIds);
				}
				else if (event.getEventStatus().equals(AppModelEvent.EventStatus.END))
				{
					SwingUtilities.invokeLater(new Runnable()
					{

						@Override
						public void run()
						{
							// The END step clears the pane when no contact remains and otherwise
							// refreshes only the list.
							if (ContactMsgsController.this.listModel.getCurContactItem() != null)
							{
								ContactMsgsController.this.msgsPane.refreshList();
							}
							else
							{
								ContactMsgsController.this.msgsPane.clear();
							}
						}
					});
				}
			}
			else if (event.getId() == AppModelEvent.MSG_CHANGE_REMOVE_ALL)
			{
				if (event.getEventStatus().equals(AppModelEvent.EventStatus.END))
				{
					// Clearing is queued only when the list still holds messages, and both model
					// and pane are cleared on the event thread.
					if (!this.listModel.getMessages().isEmpty())
					{
						SwingUtilities.invokeLater(new Runnable()
						{
							public void run()
							{
								ContactMsgsController.this.listModel.clear();
								ContactMsgsController.this.msgsPane.clear();
							}
						});
					}
				}
			}
			else if (event.getId() == AppModelEvent.MSG_CHANGE_SEEN_MANY)
			{
				if (event.getEventStatus().equals(AppModelEvent.EventStatus.END))
				{
					// The data is an Object array holding the id list at index 0 and a Boolean at
					// index 1; a null Boolean throws when it is unboxed.
					final List<String> msgIds = (List<String>) ((Object[]) event.getData())[0];
					final boolean seen = (Boolean) ((Object[]) event.getData())[1];
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							// The model's seen flags are changed on the event thread, just before
							// the repaint that shows them.
							ContactMsgsController.this.listModel.seenMessages(msgIds, seen);
							ContactMsgsController.this.msgsPane.repaint();
						}
					});
				}
			}
			else if (event.getId() == AppModelEvent.MSG_CHANGE_SEEN_ALL)
			{
				if (event.getEventStatus().equals(AppModelEvent.EventStatus.END))
				{
					// The event data is the Boolean seen flag applied to every message in the
					// list.
					final boolean seen = (Boolean) event.getData();
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							ContactMsgsController.this.listModel.seenAll(seen);
							ContactMsgsController.this.msgsPane.repaint();
						}
					});

				}
			}
			else if (event.getId() == AppModelEvent.VIEW_CHANGE_SELECT)
			{
				if (event.getEventStatus().equals(AppModelEvent.EventStatus.END))
				{
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							ContactMsgsController.this.msgsPane.refreshSelected();
						}
					});
				}
			}
			else if (event.getId() == AppModelEvent.MSG_CHANGE_ADD)
			{
				if (event.getEventStatus().equals(AppModelEvent.EventStatus.START))
				{
					// The new message is added to the model on the calling thread during START,
					// and the list is repainted on END.
					ComMessage message = (ComMessage) event.getData();
					this.listModel.addMessage(message);
				}
				else if (event.getEventStatus().equals(AppModelEvent.EventStatus.END))
				{
					SwingUtilities.invokeLater(new Runnable()
					{

						@Override
						public void run()
						{
							ContactMsgsController.this.msgsPane.refreshList();
						}
					});
				}
			}
			else if (event.getId() == AppModelEvent.MSG_CHANGE_UPDATE)
			{
				if (event.getEventStatus().equals(AppModelEvent.EventStatus.START))
				{
					ComMessage message = (ComMessage) event.getData();
					// The changed message replaces its entry in the model during START, and END
					// repaints the list.
					this.listModel.updateMessage(message);
				}
				else if (event.getEventStatus().equals(AppModelEvent.EventStatus.END))
				{
					SwingUtilities.invokeLater(new Runnable()
					{

						@Override
						public void run()
						{
							ContactMsgsController.this.msgsPane.refreshList();
						}
					});
				}
			}
			else if (event.getId() == AppModelEvent.CONTACTS_CHANGE || event.getId() == AppModelEvent.CONTACTS_DEL)
			{
				if (event.getEventStatus().equals(AppModelEvent.EventStatus.START))
				{
					// Both contact changes and contact deletions rework the model's contact data
					// and the list's contact display during START, on the calling thread.
					this.listModel.updateContact();
					this.msgsPane.getMsgList().refreshContact();
				}
				else if (event.getEventStatus().equals(AppModelEvent.EventStatus.END))
				{
					SwingUtilities.invokeLater(new Runnable()
					{
						@Override
						public void run()
						{
							ContactMsgsController.this.msgsPane.refreshList();
						}
					});
				}
			}
			else if (event.getId() == AppModelEvent.CONTENT_INFOID_UPDATE)
			{
				if (event.getEventStatus().equals(AppModelEvent.EventStatus.END))
				{
					MessageContent msgData = (MessageContent) event.getData();
					// The list is refreshed only when the model reports that a loaded message took
					// the new content ids.
					if (this.listModel.updateContentInfoIds(msgData))
					{
						SwingUtilities.invokeLater(new Runnable()
						{

							@Override
							public void run()
							{
								ContactMsgsController.this.msgsPane.refreshList();
							}
						});
					}
				}
			}
			else if (event.getId() == AppModelEvent.ATTACHMENT_INFOID_UPDATE)
			{
				if (event.getEventStatus().equals(AppModelEvent.EventStatus.END))
				{
					MessageAttachment msgData = (MessageAttachment) event.getData();
					// As with content ids, the list is refreshed only when the update returns
					// true.
					if (this.listModel.updateAttachmentInfoIds(msgData))
					{
						SwingUtilities.invokeLater(new Runnable()
						{

							@Override
							public void run()
							{
								ContactMsgsController.this.msgsPane.refreshList();
							}
						});
					}
				}
			}
		}
	}
}
