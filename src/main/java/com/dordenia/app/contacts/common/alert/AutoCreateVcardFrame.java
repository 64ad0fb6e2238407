/*
 * Dialog that shows one vcard as a single card in a contacts list and offers to open it. The
 * constructor wraps the vcard in a ContactsItem, then builds the layout: a tip, the one-item list
 * and a second tip. The yes button starts the contacts application and schedules this dialog to
 * close. It then waits on a pool thread until the contacts app model reports it has loaded, and
 * opens the vcard editor on the Swing thread. Only the close button's text is set here; what it
 * does on click is left to the frame base class.
 */
package com.dordenia.app.contacts.common.alert;

import com.dordenia.app.contacts.data.entity.ContactsVcard;
import com.dordenia.app.contacts.view.list.ContactsListPane;
import com.dordenia.app.contacts.view.list.comp.plaf.ContactsIconRenderer;
import com.dordenia.app.contacts.view.list.model.ContactsListPaneModel;
import com.dordenia.app.contacts.main.edit.ContactsEditorFactory;
import com.dordenia.app.contacts.main.model.ContactsCacheManager;
import com.dordenia.app.contacts.main.model.ContactsItem;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public class AutoCreateVcardFrame extends ONormalFrame {

	private static UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();

	private ContactsItem item;

	public AutoCreateVcardFrame(ContactsVcard vcard) {
		super(adapterUtil.getLocalString("Contacts_Share_AlertTitle"), "ContactsIFrame", true, new boolean[] { true, false, true });
		// Height is two thirds of the width, with integer division done first. A width of 300
		// gives 300/3*2 = 200, and 301 gives 100*2 = 200 as well.
		this.setSize(adapterUtil.getGlobalBaseSize("DIALOG_SIMPLE_WIDTH"), adapterUtil.getGlobalBaseSize("DIALOG_SIMPLE_WIDTH") / 3 * 2);
		setFrameIcon(new ImageIcon(adapterUtil.getLocalImage("/contacts/logo/contacts.png")));
		this.setIconifiable(false);
		this.setMaximizable(false);
		// The item must exist before createComps runs, because createComps adds it to the list.
		item = new ContactsItem(vcard);
		createComps();
	}

	private void createComps() {
		JPanel workpane = getWorkpane();
		workpane.setBackground(adapterUtil.getGlobalColor("WHITE"));
		int space = adapterUtil.getGlobalBaseSize("SPACING");
		// There are three rows: the first tip, the growing list, and the second tip. With a
		// spacing of 5, the row string becomes "10[]5[grow]5[]" and the insets become 10.
		workpane.setLayout(new MigLayout("insets " + space * 2, "[100%]", space * 2 + "[]" + space + "[grow]" + space + "[]"));

		JLabel tip = new JLabel(adapterUtil.getLocalString("Contacts_AutoVcard_Tip1"));
		tip.setFont(adapterUtil.getGlobalFont("BODY_FONT"));
		workpane.add(tip, "cell 0 0, align left");

		tip = new JLabel(adapterUtil.getLocalString("Contacts_AutoVcard_Tip2"));
		tip.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
		tip.setForeground(adapterUtil.getGlobalColor("TEXT_DEEP_GRAY"));
		// The second tip goes in row 2, below the list that sits in row 1.
		workpane.add(tip, "cell 0 2, align left");

		ContactsListPaneModel model = new ContactsListPaneModel();
		// View type 12 is also the key under which the renderer built below is stored in the
		// model's renderer map, so the list draws this item with that renderer.
		model.setCurrentViewType(12);
		model.setViewGroupType(100);
		model.setCellWidth(adapterUtil.getLocalBaseSize("CONTACTS_VCARD_CELL_WIDTH"));

		ContactsIconRenderer contactIconRenderer = new ContactsIconRenderer();
		contactIconRenderer.setType(1);
		// The selection border, hover and selection colours are all white, the same as the
		// workpane background, so selecting or hovering over the card shows no visible change.
		contactIconRenderer.setSelectBorderColor(adapterUtil.getGlobalColor("WHITE"));
		contactIconRenderer.setHoverBackground(adapterUtil.getGlobalColor("WHITE"));
		contactIconRenderer.setSelectBackground(adapterUtil.getGlobalColor("WHITE"));
		contactIconRenderer.remove(contactIconRenderer.getCk());
		contactIconRenderer.setBackgroundImage(adapterUtil.getLocalImage("/contacts/list/vcard.png"));
		contactIconRenderer.setDefaultRowHeight(adapterUtil.getLocalBaseSize("CONTACTS_VCARD_CELL_HEIGHT"));
		((Map) model.getCellRendererMap()).put(12, contactIconRenderer);

		ContactsListPane listPane = new ContactsListPane(model);
		listPane.setTableLocation(0, 0);
		workpane.add(listPane, "cell 0 1, w 100%, growy");
		// The list holds only this one item.
		listPane.addItem(item);

		getBtnYes().setText(adapterUtil.getLocalString("Contacts_AutoVcard_LookNow"));
		getBtnYes().addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The contacts app is started first. The close is queued with invokeLater, so it
				// runs after the current event has been handled.
				OAppManager.getInstance().execApplication("OriContacts", null);
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						AutoCreateVcardFrame.this.close();
					}
				});
				// Polling every 200 ms happens on a pool thread so the Swing thread is not blocked
				// while the contacts data loads. If the thread is interrupted, the catch ends the
				// wait silently and the editor is not opened.
				FixedThreadPool.getInstance().execute(new Runnable() {
					public void run() {
						try {
							while (!ContactsCacheManager.getAppModel().isHasLoaded()) {
								Thread.sleep(200);
							}
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									// The editor is opened on the Swing thread for the vcard held
									// by the item field.
									ContactsEditorFactory.getVcardEditor(item.getVcard());
								}
							});
						} catch (InterruptedException e) {
						}
					}
				});
			}
		});
		getBtnClose().setText(adapterUtil.getLocalString("Contacts_AutoVcard_NotLook"));
	}
}
