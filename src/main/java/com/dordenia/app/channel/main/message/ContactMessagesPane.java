/*
 * Shows the current contact of the shared ChannelAppModel as a painted header above a scrolling
 * MessageList. The header holds a photo, the name, an address or address switcher, a message count
 * and two buttons. All data is read from the model fetched in the constructor. refresh,
 * refreshHead and refreshList push model changes into the widgets. Scrolling near the bottom loads
 * more messages on a pool thread, with the scroll bar disabled until refresh or refreshList turns
 * it back on. actionPerformed routes button and menu commands by their action-command string.
 */
package com.dordenia.app.channel.main.message;

import com.dordenia.app.channel.cache.ChannelCache;
import com.dordenia.app.channel.component.ChannelLayoutAdapter;
import com.dordenia.app.channel.component.animatelist.AnimateListItem;
import com.dordenia.app.channel.constant.ChannelAppConstant;
import com.dordenia.app.channel.data.entity.ComMessage;
import com.dordenia.app.channel.data.entity.ContactAccount;
import com.dordenia.app.channel.data.entity.EMailMeta;
import com.dordenia.app.channel.data.entity.MsgChnlProperty;
import com.dordenia.app.channel.main.message.list.MessageList;
import com.dordenia.app.channel.model.ChannelAppModel;
import com.dordenia.app.channel.model.ContactItem;
import com.dordenia.app.explorer.widget.basic.OContactEditor;
import com.dordenia.app.explorer.widget.basic.model.OContactChannelType;
import com.dordenia.app.explorer.widget.basic.model.OContactInnerBlock;
import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.ODropDownButton;
import com.dordenia.framework.widget.basic.OMenuItem;
import com.dordenia.framework.widget.basic.OPopupMenu;
import com.dordenia.framework.widget.basic.OScrollBar;
import com.dordenia.framework.widget.basic.model.OButtonExModel;

import java.awt.Container;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollBar;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

/**
 * 联系人详情类
 * 
 */
public class ContactMessagesPane extends JComponent implements ActionListener {
	private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
	/**
	 * Base spacing unit; every header offset and the load-more threshold are multiples of it.
	 */
	private int space = adapterUtil.getGlobalBaseSize("SPACING");
	private ChannelAppModel appModel;
	private JComponent listHead;
	private Image photoBg = adapterUtil
			.getLocalImage("channel/list/contactheadbg.png");
	private JLabel name;
	private JLabel addr;
	private ODropDownButton addrSwitch;
	private OPopupMenu addrsMenu;
	private JLabel msgSum;
	private OButtonEx newMsgBtn;
	private OButtonEx addContactBtn;

	private MessageList msgList;

	/**
	 * Last scroll value seen, used to ignore viewport changes that did not move the bar; refresh
	 * resets it to 0.
	 */
	private int curBarValue;

	public ContactMessagesPane() {
		appModel = ChannelCache.getClassSingle(ChannelAppModel.class);
		createComps();
	}

	private void createComps() {
		setLayout(new MigLayout("insets 0", "[]", "[10%]0[90%]"));
		listHead = new JComponent() {
			@Override
			protected void paintComponent(Graphics g) {
				g.setColor(adapterUtil.getLocalColor("CONTACT_BG_SELECTED"));
				g.fillRect(0, 0, listHead.getWidth(), listHead.getHeight());
				// Centres the photo frame vertically, then moves it down 1 pixel. For example, a
				// 100-high header with an 80-high frame gives 10 + 1 = 11.
				int offsety = (getHeight() - photoBg.getHeight(listHead)) / 2 + 1;
				int offsetx = space * 6;
				g.drawImage(photoBg, offsetx, offsety, this);
				Image head = null;
				// Falls back to a bundled default head image when the model has no current
				// contact.
				if (appModel.getCurContactItem() != null) {
					head = appModel.getCurContactItem().getContactHeadIcon();
				} else {
					head = adapterUtil
							.getLocalImage("channel/list/contacthead.png");
				}
				// Centres the head inside the frame. For example, a frame 80 high with a head 60
				// high gives offsety + 10 - 1.
				int heady = offsety
						+ (photoBg.getHeight(listHead) - head
								.getHeight(listHead)) / 2 - 1;
				int headx = offsetx
						+ (photoBg.getWidth(listHead) - head
								.getWidth(listHead)) / 2;
				g.drawImage(head, headx, heady, listHead);
			}
		};
		add(listHead,
				"span, w 100%, h "
						+ adapterUtil
								.getLocalBaseSize("CHANNEL_MSGLIST_HEAD_HEIGHT")
						+ "!");
		name = new JLabel("name");
		name.setFont(adapterUtil.getGlobalFont("SUBJECT_FONT"));
		name.setForeground(adapterUtil.getGlobalColor("WHITE"));
		listHead.add(name);
		// Placeholder texts; refreshHead replaces them before the header is shown with data.
		addr = new JLabel("123@321.com");
		addr.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
		addr.setForeground(adapterUtil.getGlobalColor("WHITE"));
		addr.setAlignmentY(0.5f);
		addr.setVisible(false);
		listHead.add(addr);
		addrSwitch = new ODropDownButton("123@321.com", null, ODropDownButton.ColorType.WHITE) {
			// Drops the popup just below the switch, one spacing unit to its left, at the same
			// place the changeAddr command uses.
			public void showMenu() {
				addrsMenu.show(ContactMessagesPane.this,
						addrSwitch.getX() - space, addrSwitch.getY()
								+ addrSwitch.getHeight());
			}
		};
		addrSwitch.setForeground(adapterUtil.getGlobalColor("WHITE"));
		addrSwitch.setActionCommand("changeAddr");
		addrSwitch.addAcionListener(this);
		listHead.add(addrSwitch);
		addrsMenu = new OPopupMenu();
		msgSum = new JLabel("");
		msgSum.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
		msgSum.setForeground(adapterUtil.getGlobalColor("WHITE"));
		listHead.add(msgSum);
		newMsgBtn = new OButtonEx(
				adapterUtil.getLocalString("Channel_MsgTo_Contact"),
				OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
		listHead.add(newMsgBtn);
		newMsgBtn.setActionCommand("newMsg");
		newMsgBtn.addActionListener(this);
		addContactBtn = new OButtonEx(
				adapterUtil.getLocalString("Channel_AddTo_Contacts"),
				OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
		listHead.add(addContactBtn);
		addContactBtn.setActionCommand("addToContacts");
		addContactBtn.addActionListener(this);

		// Name and message count form a column to the right of the photo, and addr or addrSwitch
		// follow the name. Both buttons sit along the bottom edge, right-aligned at 90% of the
		// header width.
		listHead.setLayout(new ChannelLayoutAdapter() {
			public void layoutContainer(Container parent) {
				int offsetx = space
						* 10
						+ photoBg.getWidth(listHead);
				int offsety = space * 4;
				name.setBounds(offsetx, offsety,
						name.getPreferredSize().width,
						name.getPreferredSize().height);
				msgSum.setBounds(offsetx, offsety
						+ name.getPreferredSize().height + space * 2, msgSum
						.getPreferredSize().width, msgSum.getPreferredSize().height);

				offsetx += name.getPreferredSize().width + space * 2;
				addr.setBounds(offsetx + space, offsety,
						addr.getPreferredSize().width, name
								.getPreferredSize().height + space);

				// The switch width is its minimum width less twice the line height of the
				// description font.
				int minWidth = addrSwitch.getMinWidth()
						- getFontMetrics(adapterUtil.getGlobalFont("DESCRIPTION_FONT")).getHeight()
						* 2;
				addrSwitch.setBounds(offsetx + space, offsety, minWidth, name
						.getPreferredSize().height + space);
				offsety = listHead.getHeight()
						- space
						* 2
						- addContactBtn.getDefaultSize().height;
				// For example, a header 1000 wide and a button 120 wide put the add button at x =
				// 900 - 120 = 780; newMsgBtn then sits two spacing units to its left.
				offsetx = listHead.getWidth()
						* 9
						/ 10
						- addContactBtn.getDefaultSize().width;
				int height = addContactBtn.getDefaultSize().height;
				addContactBtn.setBounds(offsetx, offsety,
						addContactBtn.getDefaultSize().width, height);
				offsetx = offsetx
						- space
						* 2
						- newMsgBtn.getDefaultSize().width;
				newMsgBtn.setBounds(offsetx, offsety,
						newMsgBtn.getDefaultSize().width, height);
			}
		});

		msgList = new MessageList();
		msgList.setOpaque(false);
		add(msgList, "span, w 100%, growy");
		msgList.getViewport().addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				// Viewport changes that leave the scroll value unchanged, such as resizes, are
				// ignored.
				if (curBarValue == msgList.getScrollBar().getModel().getValue()) {
					return;
				}
				curBarValue = msgList.getScrollBar().getModel().getValue();
				// A disabled bar means a load is already running, which stops one scroll from
				// starting several loads.
				if (msgList.getScrollBar().isEnabled() == false) {
					return;
				}
				// Distance still left to scroll to the bottom. For example, maximum 2000, extent
				// 500 and value 1400 leave 100, which triggers a load if it is below 40 spacing
				// units.
				int offset = msgList.getScrollBar().getModel().getMaximum()
						- msgList.getScrollBar().getModel().getExtent()
						- curBarValue;
				if (offset < space * 40) {
					if (appModel.hasMoreMessages()) {
						// While the thumb is still being dragged, a new vertical OScrollBar is
						// installed before the bar is disabled.
						if (msgList.getScrollBar().getValueIsAdjusting()) {
							msgList.setVerticalScrollBar(new OScrollBar(
									JScrollBar.VERTICAL));
						}
						msgList.getScrollBar().setEnabled(false);
						// Loading runs off the event thread; the bar stays disabled until refresh
						// or refreshList enables it again.
						FixedThreadPool.getInstance().execute(new Runnable() {
							public void run() {
								appModel.doLoadMoreMessages();
							}
						});
					}
				}
			}
		});
	}

	/**
	 * Rebuilds the whole list from the model and resets curBarValue, so the next scroll change is
	 * always examined.
	 */
	public void refresh() {
		refreshHead();
		msgList.reLoad(appModel.getMessages());
		msgList.getScrollBar().setEnabled(true);
		curBarValue = 0;
		// A located message is scrolled into view once the list is laid out.
		final String locateMsgID = appModel.getLocateMsgID();
		if (locateMsgID != null) {
			SwingUtilities.invokeLater(() -> msgList.locateMsg(locateMsgID));
		}
	}

	/**
	 * 刷新联系人信息区域
	 */
	public void refreshHead() {
		// Requires a current contact with at least one account, since the single-account branch
		// reads the first account.
		name.setText(appModel.getCurContactItem().getName());
		// An empty name becomes a space so the label keeps a text height, which the header layout
		// uses to place addr, addrSwitch and msgSum.
		if (name.getText().isEmpty()) {
			name.setText(" ");
		}
		// Several accounts get a switch menu: first an all-messages entry labelled for the current
		// message type, then one entry per account.
		if (appModel.getCurContactItem().getAccounts().size() > 1) {
			addrsMenu.removeAll();
			String allMsgsMenu = "";
			if (appModel.getMsgType().equals(
					ChannelAppConstant.CHNL_MAIL_TYPE_DEFAULT)) {
				allMsgsMenu = adapterUtil
						.getLocalString("Channel_Addr_Default_All");
			}
			if (appModel.getMsgType().equals(
					ChannelAppConstant.CHNL_MAIL_TYPE_DRAFT)) {
				allMsgsMenu = adapterUtil
						.getLocalString("Channel_Addr_Draft_All");
			}
			if (appModel.getMsgType().equals(
					ChannelAppConstant.CHNL_MAIL_TYPE_TRASHED)) {
				allMsgsMenu = adapterUtil
						.getLocalString("Channel_Addr_Trashed_All");
			}
			OMenuItem item = new OMenuItem(allMsgsMenu);
			item.setActionCommand("allAddr");
			item.addActionListener(this);
			addrsMenu.add(item);
			for (ContactAccount contactAccount : appModel.getCurContactItem()
					.getAccounts()) {
				item = new OMenuItem(contactAccount.getConAccount());
				item.setActionCommand("oneAddr");
				item.addActionListener(this);
				addrsMenu.add(item);
			}
			// A null current account means all accounts are shown, so the switch then shows the
			// all-messages label.
			if (appModel.getCurContactItem().getCurAccount() != null) {
				addrSwitch.setText(appModel.getCurContactItem().getCurAccount()
						.getConAccount());
			} else {
				addrSwitch.setText(allMsgsMenu);
			}
			addrSwitch.setVisible(true);
			addr.setVisible(false);
		} else {
			addr.setText(appModel.getCurContactItem().getAccounts().get(0)
					.getConAccount());
			addr.setVisible(true);
			addrSwitch.setVisible(false);
		}
		msgSum.setText(String.format(
				adapterUtil.getLocalString("Channel_Msg_Sum"), appModel
						.getCurContactItem().getCurMsgSum()));
		// Adding is offered only when the contact has no entry in the contacts book and has a
		// non-empty name.
		addContactBtn.setEnabled(appModel.getCurContactItem()
				.getContactsContact() == null
				&& !appModel.getCurContactItem().getName().isEmpty());
		listHead.revalidate();
		listHead.repaint();
	}

	/**
	 * 重新刷新消息列表
	 */
	public void refreshList() {
		msgList.reList(appModel.getMessages());
		msgList.getScrollBar().setEnabled(true);
	}

	public void refreshForContacts() {
		for (AnimateListItem animateListItem : msgList.getItems()) {
			animateListItem.repaint();
		}
	}

	public void refreshChecked() {
		msgList.refreshChecked();
	}

	/**
	 * Empties the texts but leaves the addr and addrSwitch visibility as it was.
	 */
	public void clear() {
		name.setText("");
		addrSwitch.setText("");
		addr.setText("");
		msgSum.setText("");
		msgList.clearShow();
		listHead.repaint();
	}

	/**
	 * Pre-fills the contacts editor with the name and the first account as a mail contact, passes
	 * callbacks that do nothing, and opens the editor through the app manager, locked to this
	 * pane's frame.
	 */
	private void addToContacts() {
		ContactItem curContact = appModel.getCurContactItem();
		if (curContact == null) {
			return;
		}
		OContactInnerBlock conBlock = new OContactInnerBlock();
		conBlock.setName(curContact.getName());
		conBlock.setContactAccount(curContact.getAccounts().get(0)
				.getConAccount());
		conBlock.setContactChannelType(OContactChannelType.MAIL);
		OContactEditor.CallBack callback = new OContactEditor.CallBack() {
			public void updateBlock(OContactInnerBlock obj) {
			}

			public void addItems(List<OContactItem> conList) {
			}
		};
		Map<String, Object> obj = new HashMap<String, Object>();
		obj.put("data", conBlock);
		obj.put("callback", callback);
		obj.put("lockFrame", FrameUtil.getParentFrame(this));
		obj.put("showInApp", false);
		OAppManager.getInstance().execAction("OriContacts",
				"openContactsEditor", new Object[] { obj }, false);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Opens the editor on a new mail addressed to the selected account, or to the first
		// account when all are shown.
		if (e.getActionCommand().equals("newMsg")) {
			ComMessage message = new ComMessage();
			message.setMsgChnlProperties(new ArrayList<MsgChnlProperty>());
			MsgChnlProperty channelMessage = new MsgChnlProperty();
			EMailMeta mail = new EMailMeta();
			mail.setTos(new ArrayList<String>());
			ContactAccount account = appModel.getCurContactItem()
					.getCurAccount();
			if (account == null) {
				account = appModel.getCurContactItem().getAccounts().get(0);
			}
			mail.getTos().add(account.getConAccount());
			channelMessage.setChannelMeta(mail);
			message.getMsgChnlProperties().add(channelMessage);
			ChannelCache.getClassSingle(ChannelAppModel.class).editMessage(
					message, ChannelAppConstant.MsgEditType.EDIT);
		} else if (e.getActionCommand().equals("addToContacts")) {
			addToContacts();
		} else if (e.getActionCommand().equals("changeAddr")) {
			addrsMenu.show(this, addrSwitch.getX() - space,
					addrSwitch.getY() + addrSwitch.getHeight());
		} else if (e.getActionCommand().equals("allAddr")) {
			// Choosing all-messages while all are already shown does nothing; otherwise the menu
			// text is passed on as the new account choice and messages reload on a pool thread.
			if (appModel.getCurContactItem().getCurAccount() == null) {
				return;
			}
			OMenuItem item = (OMenuItem) e.getSource();
			appModel.changeCurContactAccount(item.getText());
			FixedThreadPool.getInstance().execute(new Runnable() {
				public void run() {
					appModel.loadForContact();
				}
			});
		} else if (e.getActionCommand().equals("oneAddr")) {
			OMenuItem item = (OMenuItem) e.getSource();
			// Re-choosing the account already selected is ignored, which avoids a needless reload.
			if (appModel.getCurContactItem().getCurAccount() != null
					&& appModel.getCurContactItem().getCurAccount()
							.getConAccount().equals(item.getText())) {
				return;
			}
			appModel.changeCurContactAccount(item.getText());
			FixedThreadPool.getInstance().execute(new Runnable() {
				public void run() {
					appModel.loadForContact();
				}
			});
		}
	}
}
