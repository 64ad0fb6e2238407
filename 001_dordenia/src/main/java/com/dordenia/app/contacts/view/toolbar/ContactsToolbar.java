/*
 * Builds a transparent toolbar panel, sized to the screen minus the taskbar, with six buttons that
 * all send their clicks to the shared contacts controller. It also keeps the message button's
 * label in step with the shared model's message list. The constructor reads sizes, fetches the
 * controller and model from ContactsCacheManager, registers itself as a model listener, and only
 * then builds the buttons. Afterwards appModelChanged rewrites the newMsgs label on the Swing
 * event thread for a chosen set of event IDs.
 */
package com.dordenia.app.contacts.view.toolbar;

import com.dordenia.app.channel.data.entity.DordeniaChannelMessage;
import com.dordenia.app.contacts.cache.ContactsCacheManager;
import com.dordenia.app.contacts.controller.ContactsAppController;
import com.dordenia.app.contacts.model.ContactsAppModel;
import com.dordenia.app.contacts.model.ContactsAppModelEvent;
import com.dordenia.app.contacts.model.ContactsAppModelListener;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OToolBarButton;

import java.awt.Dimension;
import java.awt.Image;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

/**
 * 联系人操作区域
 */
public class ContactsToolbar extends JPanel implements ContactsAppModelListener {
	private UIAdapterUtil adapterUtil = null;
	/**
	 * Base spacing from the global sizes; every button after the first is placed twice this far
	 * from the one before it.
	 */
	private int space = 0;
	
	private ContactsAppModel appModel;
	private ContactsAppController controller;
	
	/**
	 * Kept as a field, unlike the other buttons, because appModelChanged changes its label after
	 * construction.
	 */
	private OToolBarButton newMsgs;
	
	public ContactsToolbar() {
		setOpaque(false);

		int appWidth = UIAdapterUtil.getInstance().screenWidth;
		// The preferred height leaves room for the taskbar; for example, a 800 screen height with
		// a 40 taskbar height gives 760.
		int appHeight = UIAdapterUtil.getInstance().screenHeight - UIAdapterUtil.getInstance().getGlobalBaseSize("TASKBAR_HEIGHT");
		setPreferredSize(new Dimension(appWidth, appHeight));
		
		this.adapterUtil = UIAdapterUtil.getInstance();
		this.space = adapterUtil.getGlobalBaseSize("SPACING");
		
		// The controller must be fetched before createFuncArea runs, because each button registers
		// it as its action listener.
		controller = ContactsCacheManager.getAppController();
		appModel = ContactsCacheManager.getAppModel();
		appModel.addContactsAppModelListener(this);
		
		createFuncArea();
	}
	
	/**
	 * @Description: 操作区域
	 */
	private void createFuncArea(){
		// There are two columns, 60% left-aligned and 40% right-aligned; the first five buttons
		// flow side by side in cell 0 0, and sort sits alone in column 1.
		setLayout(new MigLayout("", "[60%,left][40%,right]",""));
		
		//新建名片衔接
		OToolBarButton newVcard = new OToolBarButton();
		
		// The same image fills all three icon slots, and newContact reuses this very array.
		Image[] images = new Image[3];
		images[0] = adapterUtil.getLocalImage("/contacts/toolbar/newcontact.png");
		images[1] = adapterUtil.getLocalImage("/contacts/toolbar/newcontact.png");
		images[2] = adapterUtil.getLocalImage("/contacts/toolbar/newcontact.png");
		newVcard.setButtonIcons(images);
		
		newVcard.setText(adapterUtil.getLocalString("Contacts_Toolbar_NewVcard"));  
		newVcard.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
		newVcard.setTextColor(adapterUtil.getGlobalColor("SYSTEM_BLUE"));
		// All buttons share one listener, so the controller tells them apart only by these action
		// command strings.
		newVcard.setActionCommand("NewVcard");
		newVcard.addActionListener(controller);
		add(newVcard,"cell 0 0, gapleft");
		
		//新建联系人衔接
		OToolBarButton newContact= new OToolBarButton();
				
		newContact.setButtonIcons(images);
		newContact.setText(adapterUtil.getLocalString("Contacts_Toolbar_NewContact"));  
		newContact.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
		newContact.setTextColor(adapterUtil.getGlobalColor("SYSTEM_BLUE"));
		newContact.setActionCommand("NewContact");
		newContact.addActionListener(controller);
		// With a space of 10 this becomes "gapleft 20".
		add(newContact,"cell 0 0, gapleft " + space * 2);
				
		OToolBarButton delete = new OToolBarButton();
		images = new Image[3];
		images[0] = adapterUtil.getLocalImage("/contacts/toolbar/delete.png");
		images[1] = adapterUtil.getLocalImage("/contacts/toolbar/delete.png");
		images[2] = adapterUtil.getLocalImage("/contacts/toolbar/delete.png");
		delete.setButtonIcons(images);
		delete.setText(adapterUtil.getLocalString("Contacts_Toolbar_Delete"));
		delete.setTextColor(adapterUtil.getGlobalColor("SYSTEM_BLUE"));
		delete.setActionCommand("Delete");
		delete.addActionListener(controller);
		add(delete,"cell 0 0, gapleft " + space * 2);
		
		OToolBarButton share = new OToolBarButton();
		images = new Image[3];
		images[0] = adapterUtil.getLocalImage("/contacts/toolbar/share.png");
		images[1] = adapterUtil.getLocalImage("/contacts/toolbar/share.png");
		images[2] = adapterUtil.getLocalImage("/contacts/toolbar/share.png");
		share.setButtonIcons(images);
		share.setText(adapterUtil.getLocalString("Contacts_Toolbar_Share"));
		share.setTextColor(adapterUtil.getGlobalColor("SYSTEM_BLUE"));
		share.setActionCommand("Share");
		share.addActionListener(controller);
		add(share,"cell 0 0, gapleft " + space * 2);
		
		OToolBarButton sync = new OToolBarButton();
		images = new Image[3];
		images[0] = adapterUtil.getLocalImage("/contacts/toolbar/sync.png");
		images[1] = adapterUtil.getLocalImage("/contacts/toolbar/sync.png");
		images[2] = adapterUtil.getLocalImage("/contacts/toolbar/sync.png");
		sync.setButtonIcons(images);
		sync.setText(adapterUtil.getLocalString("Contacts_Toolbar_Sync"));
		sync.setTextColor(adapterUtil.getGlobalColor("SYSTEM_BLUE"));
		sync.setActionCommand("Sync");
		sync.addActionListener(controller);
		add(sync,"cell 0 0, gapleft " + space * 2);
		
		//获取消息衔接
		newMsgs = new OToolBarButton();
		images = new Image[3];
		images[0] = adapterUtil.getLocalImage("/contacts/toolbar/newmsgs.png");
		images[1] = adapterUtil.getLocalImage("/contacts/toolbar/newmsgs.png");
		images[2] = adapterUtil.getLocalImage("/contacts/toolbar/newmsgs.png");
		newMsgs.setButtonIcons(images);
		newMsgs.setText(adapterUtil.getLocalString("Contacts_Toolbar_GetMsg"));
		newMsgs.setTextColor(adapterUtil.getGlobalColor("SYSTEM_BLUE"));
		newMsgs.setActionCommand("NewMsgs");
		newMsgs.addActionListener(controller);
		add(newMsgs,"cell 0 0, gapleft " + space * 2);
		
		OToolBarButton sort = new OToolBarButton();
		images = new Image[3];
		images[0] = adapterUtil.getLocalImage("/contacts/toolbar/sort.png");
		images[1] = adapterUtil.getLocalImage("/contacts/toolbar/sort.png");
		images[2] = adapterUtil.getLocalImage("/contacts/toolbar/sort.png");
		sort.setButtonIcons(images);
		sort.setText(adapterUtil.getLocalString("Contacts_Toolbar_Sort"));
		sort.setTextColor(adapterUtil.getGlobalColor("SYSTEM_BLUE"));
		sort.setActionCommand("Sort");
		sort.addActionListener(controller);
		// Placed in the right-aligned column with a right gap, so sort stays at the far edge,
		// apart from the other buttons.
		add(sort,"cell 1 0, gapright " + space * 2);
	}

	@Override
	public void appModelChanged(final ContactsAppModelEvent event) {
		// 消息数量可能变化的事件
		if(event.getEventID() == 6 || event.getEventID() == 8
				|| event.getEventID() == 9){
			// The label update is posted to the event dispatch thread, so it touches the button
			// there whatever thread fired the event.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					// The list is read when the runnable runs, not when the event fired, so the
					// count shown is the latest one.
					List<DordeniaChannelMessage> messages = appModel.getMessages();
					if(!messages.isEmpty()){						
						// For example, with 3 messages the label becomes the localized text
						// followed by "<color>(3)</color>".
						newMsgs.setText(adapterUtil.getLocalString("Contacts_Toolbar_GetMsg") + "<color>(" + messages.size() + ")</color>");						
					} else { 
						// An empty list restores the plain label, which clears any count shown
						// earlier.
						newMsgs.setText(adapterUtil.getLocalString("Contacts_Toolbar_GetMsg"));						
					}
					// Revalidation is needed because the text width changes when the count is
					// added or removed, so the layout must be redone before the repaint.
					newMsgs.revalidate();
					newMsgs.repaint();
				}
			});
		}
	}

}
