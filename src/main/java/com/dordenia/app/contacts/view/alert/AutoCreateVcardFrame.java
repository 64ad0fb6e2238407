/*
 * Shows a dialog that presents one contact vcard as a single card in a list pane and offers to
 * open it in the contacts app. Pressing the yes button launches that app, closes this dialog and,
 * on a pool thread, checks every 200 ms until the app model reports it has loaded. Only then is
 * the vcard editor opened on the Swing event thread. The vcard is held in the item field so the
 * button listener can still reach it after the dialog is gone.
 */
package com.dordenia.app.contacts.view.alert;

import com.dordenia.app.contacts.cache.ContactsCacheManager;
import com.dordenia.app.contacts.data.entity.ContactsVcard;
import com.dordenia.app.contacts.main.model.ContactsItem;
import com.dordenia.app.contacts.view.editor.ContactsEditorFactory;
import com.dordenia.app.contacts.view.list.ContactsListPane;
import com.dordenia.app.contacts.view.list.comp.plaf.ContactsIconRenderer;
import com.dordenia.app.contacts.view.list.model.ContactsListPaneModel;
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
		super(adapterUtil.getLocalString("Contacts_Share_AlertTitle"),
				"ContactsIFrame", true, new boolean[] { true, false, true });
		// Height is two thirds of the width, divided first in integer math: a width of 450 gives
		// 450 / 3 = 150, then 300; a width of 451 also gives 300.
		setSize(adapterUtil.getGlobalBaseSize("DIALOG_SIMPLE_WIDTH"),
				adapterUtil.getGlobalBaseSize("DIALOG_SIMPLE_WIDTH") / 3 * 2);
		setFrameIcon(new ImageIcon(adapterUtil
				.getLocalImage("/contacts/logo/contacts.png")));
		setIconifiable(false);
		setMaximizable(false);
		// Kept as a field because the yes-button listener later reads the vcard back from this
		// item.
		item = new ContactsItem(vcard);
		createComps();
	}

	private void createComps() {
		JPanel workpane = getWorkpane();
		workpane.setBackground(adapterUtil.getGlobalColor("WHITE"));
		int space = adapterUtil.getGlobalBaseSize("SPACING");
		// With a spacing of 5 this yields insets 10 and rows "10[]5[grow]5[]": the tip label, the
		// growing list and the description label, in one full-width column.
		workpane.setLayout(new MigLayout("insets " + space * 2, "[100%]", space
				* 2 + "[]" + space + "[grow]" + space + "[]"));
		JLabel tip = new JLabel(
				adapterUtil.getLocalString("Contacts_AutoVcard_Tip1"));
		tip.setFont(adapterUtil.getGlobalFont("BODY_FONT"));
		workpane.add(tip, "cell 0 0, align left");
		tip = new JLabel(
				adapterUtil.getLocalString("Contacts_AutoVcard_Tip2"));
		tip.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
		tip.setForeground(adapterUtil.getGlobalColor("TEXT_DEEP_GRAY"));
		workpane.add(tip, "cell 0 2, align left");
		ContactsListPaneModel model = new ContactsListPaneModel();
		// View type 12 must match the renderer map key set below, or the list will not use the
		// vcard renderer.
		model.setCurrentViewType(12);
		model.setViewGroupType(100);
		model.setCellWidth(adapterUtil
				.getLocalBaseSize("CONTACTS_VCARD_CELL_WIDTH"));
		ContactsIconRenderer contactIconRenderer = new ContactsIconRenderer();
		contactIconRenderer.setType(1);
		// White select border, hover and select colors keep the card looking the same when it is
		// hovered or selected.
		contactIconRenderer.setSelectBorderColor(adapterUtil
				.getGlobalColor("WHITE"));
		contactIconRenderer.setHoverBackground(adapterUtil
				.getGlobalColor("WHITE"));
		contactIconRenderer.setSelectBackground(adapterUtil
				.getGlobalColor("WHITE"));
		// Drops the component returned by getCk from the renderer, so the card is drawn without
		// it.
		contactIconRenderer.remove(contactIconRenderer.getCk());
		contactIconRenderer.setBackgroundImage(adapterUtil
				.getLocalImage("/contacts/list/vcard.png"));
		contactIconRenderer.setDefaultRowHeight(adapterUtil
				.getLocalBaseSize("CONTACTS_VCARD_CELL_HEIGHT"));
		((Map) model.getCellRendererMap()).put(12,
				contactIconRenderer);
		ContactsListPane listPane = new ContactsListPane(model);
		listPane.setTableLocation(0, 0);
		workpane.add(listPane, "cell 0 1, w 100%, growy");
		// The list holds exactly this one item.
		listPane.addItem(item);
		getBtnYes().setText(
				adapterUtil.getLocalString("Contacts_AutoVcard_LookNow"));
		getBtnYes().addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Starts the contacts app with no arguments before anything waits on its model.
				OAppManager.getInstance()
						.execApplication("OriContacts", null);
				// Closing is deferred to a later event-thread turn rather than done inside this
				// listener.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						close();
					}
				});
				// Polling runs on the pool so the sleep does not block the event thread.
				FixedThreadPool.getInstance().execute(new Runnable() {
					@Override
					public void run() {
						try {
							// wait until the contacts app has loaded before opening the editor
							while (!ContactsCacheManager.getAppModel()
									.isHasLoaded()) {
								// The loop ends only when the model reports it has loaded or the
								// thread is interrupted.
								Thread.sleep(200);
							}
							SwingUtilities.invokeLater(new Runnable() {
								@Override
								public void run() {
									// Created on the event thread because it builds Swing
									// components.
									ContactsEditorFactory.getVcardEditor(item
											.getVcard());
								}
							});
						} catch (InterruptedException e) {
						}
					}
				});
			}
		});
		// Only the label changes; the close button keeps the base frame's behaviour.
		getBtnClose().setText(
				adapterUtil.getLocalString("Contacts_AutoVcard_NotLook"));
	}
}
