/*
 * Hosts one contact or vcard editing panel in a fixed-size, non-maximizable internal frame, with a
 * glass-pane wait overlay shown during saves. setWorkPane links the panel's controller to this
 * frame both ways, so it must run before open or any close that uses the controller's close hooks.
 */
package com.dordenia.app.contacts.view.editor;

import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OWaiting;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;

import javax.swing.ImageIcon;

public class ContactsEditor extends ONormalFrame {
	
	private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
	
	private ContactsEditorPanel editorPanel;
	
	private OWaiting waiting;
	
	public ContactsEditor() {
		super("", "ContactsIFrame", false, new boolean[3]);
		setFrameIcon(new ImageIcon(adapterUtil.getLocalImage("/contacts/logo/contacts.png")));
		setSize(adapterUtil.getLocalBaseSize("CONTACTS_EDITOR_WIDTH"),
				adapterUtil.getLocalBaseSize("CONTACTS_EDITOR_HEIGHT"));
		this.setMaximizable(false);
		waiting = new OWaiting(UIAdapterUtil.getInstance().getLocalString("Contacts_Waiting_Tip_Save"));
		waiting.setVisible(false);
		setGlassPane(waiting);
	}
	
	@Override
	public void setWorkPane(Component component) {
		super.setWorkPane(component);
		editorPanel = (ContactsEditorPanel)component;
		// The controller becomes this frame's executer, which getFrameExecuter returns in
		// closeIgnoreEdit.
		setFrameExecuter(editorPanel.getController());
		editorPanel.getController().setEditor(this);
	}
	
	public void closeIgnoreEdit() {
		// Turning off the pre-close hook skips the unsaved-changes prompt.
		getFrameExecuter().setDoBeforeCloseEnabled(false);
		this.close();
	}
	
	@Override
	public void open() {
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Centres the frame; on an 800-pixel-wide screen a 600-pixel frame gets x = (800 - 600) /
		// 2 = 100.
		super.open(new Point((screenSize.width - getWidth()) / 2, (screenSize.height - getHeight()) / 2));
	}
	
	public void showWaiting(boolean show) {
		waiting.setVisible(show);
	}
}
