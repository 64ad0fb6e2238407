/*
 * Shows the newest pending channel message: a count of pending messages, the sender name, the
 * receive time, a two-line description and a contact card built from the message. The pane
 * registers itself as a model listener when it is built. On events 8 and 9 it refreshes itself on
 * the Swing event thread, opening the parent window and calling openNewest, or closing the parent
 * once no messages remain. The action commands "Save" and "Giveup" hand the displayed message back
 * to the controller's handleMsg, and a conflict dialog comes first when the contact's name already
 * exists. All child positions are computed by hand in layoutComps.
 */
package com.dordenia.app.contacts.view.msgs;

import com.dordenia.app.channel.data.entity.DordeniaChannelMessage;
import com.dordenia.app.contacts.cache.ContactsCacheManager;
import com.dordenia.app.contacts.controller.ContactsAppController;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.model.ContactsAppModel;
import com.dordenia.app.contacts.model.ContactsAppModelEvent;
import com.dordenia.app.contacts.model.ContactsAppModelListener;
import com.dordenia.app.contacts.model.ContactsMsgUtil;
import com.dordenia.app.contacts.util.ContactsComUtil;
import com.dordenia.app.contacts.view.editor.ConflictResolveDialog;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * 新消息面板，显示最新一条消息及其联系人卡片
 */
public class ContactsNewMsgsPane extends JPanel implements ContactsAppModelListener,ActionListener{
	
	private ContactsAppModel appModel;
	
	private ContactsAppController appController;
	
	private UIAdapterUtil adapterUtil;
	
	private int space;//公用空间距离长度
	
	private JLabel msgSum;//新消息总数提示

	private JLabel fromLabel;
	private JLabel msgTime;
	private JLabel from;
	
	private JLabel noteArea;
	
	private ContactsMsgCardPane msgCardPane;
	
	private ContactsNewMsgs parent;
	
	/**
	 * Message currently on screen, set by openNewest and consumed by the Save and Giveup handling.
	 */
	private DordeniaChannelMessage message;
	
	/**
	 * Contact built from the message; doSave may replace it with the contact returned by the
	 * conflict dialog before saving again.
	 */
	private ContactsContact contactFromMsg;
	
	private SimpleDateFormat msgDateFormat;
	
	/**
	 * The model and controller come from ContactsCacheManager, so both must already be set there
	 * before this pane is constructed.
	 */
	public ContactsNewMsgsPane(ContactsNewMsgs frame) {
		this.parent = frame;
		this.appModel = ContactsCacheManager.getAppModel();
		this.appController = ContactsCacheManager.getAppController();
		this.appModel.addContactsAppModelListener(this);
		
		this.adapterUtil = UIAdapterUtil.getInstance();
		this.space = this.adapterUtil.getGlobalBaseSize("SPACING");
		
		this.setBackground(this.adapterUtil.getLocalColor("CONTACTS_MSG_BG"));
		
		// The display pattern for receive times is read from a localized string resource.
		this.msgDateFormat = new SimpleDateFormat(this.adapterUtil.getLocalString("Contacts_Msg_TimeFormat"));
		this.createComps();
	}
	
	/**
	 * The layout manager installed at the end sends every layoutContainer call to layoutComps, so
	 * positions are recomputed on each revalidate or resize.
	 */
	private void createComps(){
		//以null布局方式布局的面板
		this.setLayout(null);
		
		//最上方部分的组件
		this.msgSum = new JLabel(String.format(this.adapterUtil.getLocalString("Contacts_Msg_NewSum"), 0));
		this.msgSum.setFont(this.adapterUtil.getLocalFont("MSG_FONT_SMALL"));
		
		this.fromLabel = new JLabel(this.adapterUtil.getLocalString("Contacts_Msg_From"));
		this.fromLabel.setFont(this.adapterUtil.getLocalFont("MSG_FONT_SMALL"));
		this.from = new JLabel();
		this.from.setFont(this.adapterUtil.getLocalFont("MSG_FONT_MIDDLE"));
		this.from.setForeground(this.adapterUtil.getLocalColor("CONTACTS_MSG_SUM_BG"));
		this.msgTime = new JLabel();
		this.msgTime.setFont(this.adapterUtil.getLocalFont("MSG_FONT_SMALL"));
		
		this.noteArea = new JLabel();
		this.noteArea.setFont(this.adapterUtil.getLocalFont("MSG_FONT_SMALL"));
		
		
		//中部的卡片区域组件
		this.msgCardPane = new ContactsMsgCardPane();
		
		this.add(this.msgSum);
		
		this.add(this.fromLabel);
		this.add(this.from);
		this.add(this.msgTime);
		
		this.add(this.noteArea);
		
		this.add(this.msgCardPane);
		
		//设置整个面板的布局方式
		this.setLayout(new ContactsComUtil.LayoutAdapter() {
			
			@Override
			public void layoutContainer(Container parent) {
				layoutComps();
			}
		});
	}
	
	//按坐标直接摆放面板中的组件
	private void layoutComps(){
		// Rows are stacked top to bottom from a running offset: the count label is centered at y =
		// 3*space, and the next row starts after its height plus another 3*space. For example,
		// with space 5 and a label 16 high, the count sits at y 15 and the sender row at 15+16+15
		// = 46.
		int paddingX = this.space*3;
		int offsety = this.space*3;//整个组件内部组件开始的纵坐标
		this.msgSum.setBounds((int)(this.getWidth() - this.msgSum.getPreferredSize().width)/2, offsety, this.msgSum.getPreferredSize().width, this.msgSum.getPreferredSize().height);
		offsety += this.msgSum.getPreferredSize().height + this.space*3;
		
		// msgTime is right-aligned and placed before the sender label, because the sender's width
		// is computed from msgTime's x position.
		this.msgTime.setBounds(this.getWidth() - paddingX  - this.msgTime.getPreferredSize().width, offsety, this.msgTime.getPreferredSize().width, this.msgTime.getPreferredSize().height);
		
		
		this.fromLabel.setBounds(paddingX, offsety, this.fromLabel.getPreferredSize().width, this.fromLabel.getPreferredSize().height);
		// The sender label starts right after fromLabel and is raised by the height difference so
		// both bottoms line up. Its width fills the gap up to msgTime, less 2*space. For example,
		// with pane width 400, fromLabel at x 15 and 40 wide, msgTime at x 320 and space 5, the
		// width is 400-15-40-80-10 = 255.
		this.from.setBounds(this.fromLabel.getX() + this.fromLabel.getWidth(), offsety - (this.from.getPreferredSize().height - this.fromLabel.getHeight()), (int)(this.getWidth() - this.fromLabel.getX() - this.fromLabel.getWidth()- (this.getWidth() - this.msgTime.getX()) - this.space*2), this.from.getPreferredSize().height);
		offsety += this.fromLabel.getPreferredSize().height + this.space;
		
		this.noteArea.setBounds(paddingX, offsety, this.getWidth() - paddingX*2, this.noteArea.getPreferredSize().height);
		offsety += this.noteArea.getPreferredSize().height + this.space*3;
		
		
		// The card has a fixed size taken from resources and is centered horizontally below the
		// note.
		int cardPaneWidth = this.adapterUtil.getLocalBaseSize("CONTACTS_MSG_CARD_WIDTH");
		this.msgCardPane.setBounds((int)(this.getWidth() - cardPaneWidth)/2, offsety, cardPaneWidth, this.adapterUtil.getLocalBaseSize("CONTACTS_MSG_CARD_HEIGHT"));
		
		this.repaint();
	}
	
	@Override
	public void paint(Graphics g) {
		super.paint(g);
		Graphics2D g2d = (Graphics2D) g;
		g2d.setColor(Color.GRAY);
	}
	
	@Override
	public void appModelChanged(ContactsAppModelEvent event) {
		// 8: 新消息到达, 9: 消息被处理
		if (event.getEventID() == 8
				|| event.getEventID() == 9){
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					List<DordeniaChannelMessage> messages = appModel.getMessages();
					if (!messages.isEmpty()){
						msgSum.setText(String.format(adapterUtil.getLocalString("Contacts_Msg_NewSum"), messages.size()));
						// Event 8 replaces the shown message only while the parent is not
						// selected, so while it is selected only the count changes. Event 9 always
						// moves on to the newest remaining message. The parent is opened only when
						// the main app frame is selected.
						if ((!parent.isSelected() && event.getEventID() == 8) || event.getEventID() == 9){
							if (ContactsCacheManager.getAppFrame().isSelected()){
								parent.open();
							}
							openNewest();
						}
					}else{
						if (parent.isVisible()){
							parent.close();
						}
					}
				}
			});
		}
	}
	
	/**
	 * The function tip is visible only when more than one message is pending.
	 */
	public void openNewest(){
		List<DordeniaChannelMessage> messages = this.appModel.getMessages();
		
		this.parent.getFuncTip().setVisible(this.appModel.getMessages().size() > 1);
		
		if (!messages.isEmpty()){
			this.msgSum.setText(String.format(this.adapterUtil.getLocalString("Contacts_Msg_NewSum"),  messages.size()));
			// The last element of the model's list is the one shown; with three messages, index 2
			// is displayed.
			this.message = messages.get(messages.size() - 1);
			
			this.from.setText(ContactsMsgUtil.getSenderName(this.message));
			// When the receive time is null, msgTime keeps whatever text it had before.
			if (this.message.getReceiveTime() != null){
				this.msgTime.setText(this.msgDateFormat.format(this.message.getReceiveTime()));
			}
			this.noteArea.setText(this.message.getDescription());
			// The description is trimmed to two lines at the width set by the most recent
			// layoutComps pass.
			ContactsComUtil.cutLabelString(this.noteArea, this.noteArea.getWidth() , 2);
			
			this.contactFromMsg = ContactsMsgUtil.getContactFromMsg(this.message);
			// When no contact can be built, the message goes straight to handleMsg with a null
			// contact, and the method returns before revalidate without updating the card.
			if (this.contactFromMsg == null){
				this.appController.handleMsg(this.message, null);
				return;
			}
			this.msgCardPane.showData(this.contactFromMsg, ContactsMsgUtil.isFromContact(this.message));
		}
		
		this.revalidate();
	}


	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("Save")){
			doSave();
		}
		if (e.getActionCommand().equals("Giveup")){
			// Giveup passes a null contact, the same call used for messages that carry no contact.
			this.appController.handleMsg(this.message, null);
		}
	}
	
	/**
	 * When the name already exists, a conflict dialog opens and is locked to the parent. Choice 0
	 * overwrites, using a contact parsed again from the message. Any other choice stores the
	 * dialog's new contact and calls doSave again, so the name check repeats until it no longer
	 * conflicts or the user picks overwrite.
	 */
	private void doSave(){
		if (this.appModel.hasContactName(this.contactFromMsg)){
			ConflictResolveDialog dialog = new ConflictResolveDialog(this.contactFromMsg, new ConflictResolveDialog.ConflictCallBack() {
				
				@Override
				public void excute(ContactsContact newContact, int resolveType) {
					if (resolveType == 0){
						//overwrite同名
						appController.handleMsg(message, ContactsMsgUtil.getContactFromMsg(message));
					}else{
						//使用新联系人重新保存
						contactFromMsg = newContact;
						ContactsNewMsgsPane.this.doSave();
					}
				}
			});
			dialog.open();
			dialog.lockFrame(this.parent);
		}else{
			//no conflict
			this.appController.handleMsg(this.message, this.contactFromMsg);
		}
	}
	
}
