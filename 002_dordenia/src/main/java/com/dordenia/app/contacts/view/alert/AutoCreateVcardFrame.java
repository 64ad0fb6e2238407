/*
 * Shows a small dialog presenting one contact card built from a vcard, with a button to view it
 * now and one to decline. The card is the single item of a ContactsListPane drawn by a dedicated
 * renderer. Pressing the view button launches the contacts application and closes the dialog. A
 * pool thread then waits for the contacts cache model to finish loading and opens the card's
 * editor on the event thread.
 */
package com.dordenia.app.contacts.view.alert;

import com.dordenia.app.contacts.cache.ContactsCacheManager;
import com.dordenia.app.contacts.data.entity.ContactsVcard;
import com.dordenia.app.contacts.model.ContactsItem;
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

/**
 * 功能描述:名片自动弹出后的快捷查看
 */
public class AutoCreateVcardFrame extends ONormalFrame {
    private static UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
    private ContactsItem item;

    public AutoCreateVcardFrame(ContactsVcard vcard) {
        super(adapterUtil.getLocalString("Contacts_Share_AlertTitle"), "ContactsIFrame", true,
                new boolean[]{true, false, true});
        // Integer division happens first, so a width of 400 gives 400/3 = 133, times 2 = 266.
        setSize(adapterUtil.getGlobalBaseSize("DIALOG_SIMPLE_WIDTH"),
                adapterUtil.getGlobalBaseSize("DIALOG_SIMPLE_WIDTH") / 3 * 2);
        setFrameIcon(new ImageIcon(adapterUtil.getLocalImage("/contacts/logo/contacts.png")));
        setIconifiable(false);
        setMaximizable(false);

        // The item must exist before createComps, which adds it to the list pane.
        item = new ContactsItem(vcard);

        createComps();
    }

    private void createComps() {
        JPanel workpane = getWorkpane();
        workpane.setBackground(adapterUtil.getGlobalColor("WHITE"));
        int space = adapterUtil.getGlobalBaseSize("SPACING");
        // The layout has one full-width column. Its rows are the first tip, the growing list pane
        // and the second tip, separated by SPACING gaps, with double SPACING as insets and before
        // the first row.
        workpane.setLayout(new MigLayout("insets " + (space * 2), "[100%]", (space * 2) + "[]" + space + "[grow]" + space + "[]"));

        //tip
        JLabel tip = new JLabel(adapterUtil.getLocalString("Contacts_AutoVcard_Tip1"));
        tip.setFont(adapterUtil.getGlobalFont("BODY_FONT"));
        workpane.add(tip, "cell 0 0, align left");

        tip = new JLabel(adapterUtil.getLocalString("Contacts_AutoVcard_Tip2"));
        tip.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
        tip.setForeground(adapterUtil.getGlobalColor("TEXT_DEEP_GRAY"));
        workpane.add(tip, "cell 0 2, align left");

        //list pane
        ContactsListPaneModel model = new ContactsListPaneModel();
        // This view type value is also the key under which the renderer is registered in the cell
        // renderer map below, so the two must match.
        model.setCurrentViewType(12);
        model.setViewGroupType(100);
        model.setCellWidth(adapterUtil.getLocalBaseSize("CONTACTS_VCARD_CELL_WIDTH"));

        ContactsIconRenderer contactIconRenderer = new ContactsIconRenderer();
        contactIconRenderer.setType(1);
        contactIconRenderer.setSelectBorderColor(adapterUtil.getGlobalColor("WHITE"));
        contactIconRenderer.setHoverBackground(adapterUtil.getGlobalColor("WHITE"));
        contactIconRenderer.setSelectBackground(adapterUtil.getGlobalColor("WHITE"));
        // Removes the component returned by getCk from the card. The selection and hover colours
        // are all white, so selecting or hovering leaves the card's look unchanged.
        contactIconRenderer.remove(contactIconRenderer.getCk());
        contactIconRenderer.setBackgroundImage(adapterUtil.getLocalImage("/contacts/list/vcard.png"));
        contactIconRenderer.setDefaultRowHeight(adapterUtil.getLocalBaseSize("CONTACTS_VCARD_CELL_HEIGHT"));

        ((Map) model.getCellRendererMap()).put(12, contactIconRenderer);

        ContactsListPane listPane = new ContactsListPane(model);
        listPane.setTableLocation(0, 0);
        workpane.add(listPane, "cell 0 1, w 100%, growy");

        listPane.addItem(item);

        //action pane
        getBtnYes().setText(adapterUtil.getLocalString("Contacts_AutoVcard_LookNow"));
        getBtnYes().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                //Open OriContacts
                OAppManager.getInstance().execApplication("OriContacts", null);
                // Closing is deferred to a later event, so it runs after this handler returns.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        close();
                    }
                });

                FixedThreadPool.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Polls every 200 ms until the cache model reports that it has loaded,
                            // so the editor does not open before the contacts data is ready.
                            // Because of this sleeping loop, the task runs on the pool and not on
                            // the event thread.
                            while (!ContactsCacheManager.getAppModel().isHasLoaded()) {
                                Thread.sleep(200);
                            }
                            SwingUtilities.invokeLater(new Runnable() {
                                @Override
                                public void run() {
                                    //Open current contacts
                                    ContactsEditorFactory.getVcardEditor(item.getVcard());
                                }
                            });
                        } catch (InterruptedException ie) {
                            //ignore
                        }
                    }
                });
            }
        });
        // Only the label is set here; the close behaviour comes from the base frame.
        getBtnClose().setText(adapterUtil.getLocalString("Contacts_AutoVcard_NotLook"));
    }

}
