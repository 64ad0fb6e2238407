/*
 * Internal frame that hosts a contacts editor panel, centers itself on the main frame and can show
 * a waiting overlay as its glass pane. setWorkPane links the panel's controller both ways and
 * makes it the frame executer; closeIgnoreEdit and closeForChangeWindow bypass its close hooks.
 */
package com.dordenia.app.contacts.main.edit;

import com.dordenia.framework.internalframe.OBaseFrameExecuter;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OWaiting;

import java.awt.Component;
import java.awt.Point;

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
        setMaximizable(false);
        setIconifiable(false);

        waiting = new OWaiting(UIAdapterUtil.getInstance().getLocalString("Contacts_Waiting_Tip_Save"));
        waiting.setVisible(false);
        setGlassPane(waiting);
	}

	/**
	 * The pane must be a ContactsEditorPanel, or the cast fails.
	 */
	@Override
	public void setWorkPane(Component pane) {
		super.setWorkPane(pane);
		editorPanel = (ContactsEditorPanel) pane;
		setFrameExecuter(editorPanel.getController());
		editorPanel.getController().setEditor(this);
	}

	public void closeIgnoreEdit() {
		getFrameExecuter().setDoBeforeCloseEnabled(false);
		close();
	}

	@Override
	public void open() {
        // Centers on the main frame: a 1200 px frame and a 600 px editor give x = 300.
        super.open(new Point((adapterUtil.getFrameWidth() - getWidth()) / 2, (adapterUtil.getFrameHeight() - getHeight()) / 2));
	}

	@Override
	public void active() {
		super.active();
	}

    public void showWaiting(boolean waite)
    {
        waiting.setVisible(waite);
    }

	public ContactsEditorPanel getEditorPanel() {
		return editorPanel;
	}

	/**
	 * Swaps in a do-nothing executer so both close hooks are skipped, then restores the panel
	 * controller so the frame stays wired to it.
	 */
	public void closeForChangeWindow() {
		setFrameExecuter(new OBaseFrameExecuter() {
			@Override
			public void doBeforeClose() {

			}

			@Override
			public void doAfterClose() {

			}
		});
		this.close();
		setFrameExecuter(editorPanel.getController());
	}

	public void readOnly() {
		editorPanel.readOnly();
	}
}
