/*
 * Shows a single shared popup under a groups field that lists every contact group as a checkbox,
 * so the user can tick groups for the contact being edited. The first open call builds the popup,
 * its scroll pane and its OK and Cancel buttons once; every later call only refills the list. All
 * state is static, so the button and resize listeners always act on the editor and model passed to
 * the most recent open call. Pressing OK writes the ticked group ids back into that model and
 * refreshes the field text. Long group names are shortened with "..." to fit the checkbox width.
 */
package com.dordenia.app.contacts.view.editor;

import com.dordenia.app.contacts.cache.ContactsCacheManager;
import com.dordenia.app.contacts.data.entity.ContactsGroup;
import com.dordenia.app.explorer.widget.mainstruct.comp.TextFieldEditor;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OCheckBox;
import com.dordenia.framework.widget.basic.OPopupMenu;
import com.dordenia.framework.widget.basic.OScrollBar;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

public class ContactsGroupsMenu {
    /**
     * Static fields shared by every open call; only one groups popup exists at a time.
     */
    private static UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
    private static OPopupMenu popupMenu;
    private static TextFieldEditor groupsEditor;
    private static JLabel noGroups;
    private static JComponent container, groupsPane;
    private static JScrollPane jScrollPane;
    /**
     * Pool of checkboxes reused across openings; it only grows, one entry per group position ever
     * shown.
     */
    private static List<OCheckBox> checkboxs = new ArrayList<OCheckBox>();
    private static ContactsEditorModel editorModel;

    /**
     * Acts as a toggle: calling it while the popup is visible hides it and returns without
     * rebuilding.
     */
    public static void openGroupsMenue(TextFieldEditor groupsEditor, ContactsEditorModel editorModel) {
        if (popupMenu != null && popupMenu.isVisible()) {
            popupMenu.setVisible(false);
            return;
        }
        // These fields are set before the popup is built, so the OK listener and the initial popup
        // sizing use the current editor and model.
        ContactsGroupsMenu.groupsEditor = groupsEditor;
        ContactsGroupsMenu.editorModel = editorModel;
        if (popupMenu == null) {
            createPopupMenu();
        }
        popupMenu.show(groupsEditor, 0, groupsEditor.getHeight());
        int compHeight = adapterUtil.getGlobalBaseSize("COMP_HEIGHT"), space = adapterUtil.getGlobalBaseSize("SPACING");
        groupsPane.removeAll();
        // OK reads every pooled checkbox, including ones not added back to the pane. Clearing them
        // all here keeps leftover boxes from an earlier, longer list from adding stale ids.
        for (OCheckBox checkbox : checkboxs) {
            //复用资源池里的组件，先重置为未选中
            checkbox.setSelected(false);
        }
        List<ContactsGroup> groups = ContactsCacheManager.getAppModel().getGroups();
        if (groups.isEmpty()) {
            if (noGroups == null) {
                noGroups = new JLabel(adapterUtil.getLocalString("Contacts_Groups_Tip_No"));
                noGroups.setFont(groupsEditor.getFont());
            }
            groupsPane.add(noGroups, "h " + compHeight + "!, w 100%, span");
            // Re-adding the scroll pane replaces its layout constraints, so the list area shrinks
            // to one row plus spacing for the empty-state label.
            container.add(jScrollPane, "cell 0 0, w 100%, h " + (compHeight + space) + "!");
        } else {
            // Example: a 300px field with 5px spacing and a visible 10px scrollbar gives 300 - 20
            // - 10 = 270px per checkbox.
            int checkboxWidth = groupsEditor.getWidth() - space * 4 - (jScrollPane.getVerticalScrollBar().isShowing() ? jScrollPane.getVerticalScrollBar().getWidth() : 0);
            for (int i = 0; i < groups.size(); i++) {
                ContactsGroup contactsGroup = groups.get(i);
                // The pool grows only when the index reaches its size, so each new position adds
                // exactly one checkbox.
                if (checkboxs.size() == i) {
                    OCheckBox oCheckBox = new OCheckBox();
                    oCheckBox.setFont(groupsEditor.getFont());
                    checkboxs.add(oCheckBox);
                }
                OCheckBox checkbox = checkboxs.get(i);
                checkbox.setText(contactsGroup.getName());
                // The component name carries the group id, which OK reads back.
                checkbox.setName(contactsGroup.getId());
                checkbox.setSize(checkboxWidth, compHeight);
                // The width must be set before shortening, because the cut is measured against the
                // checkbox width.
                cutString(checkbox);
                checkbox.setSelected(editorModel.getGroupIds().contains(contactsGroup.getId()));
                groupsPane.add(checkbox, "h " + compHeight + "!, w 100%, span");
            }
            // The list height is capped at seven rows. With 30px rows, 5px spacing and 10 groups,
            // that gives 30 * 7 + 5 = 215px, and the rest scrolls.
            container.add(jScrollPane, "cell 0 0, w 100%, h " + (compHeight * (groups.size() >= 7 ? 7 : groups.size()) + space) + "!");
        }
        // The popup height is derived from the container's minimum height after the list was
        // re-added, plus four spacings of padding.
        popupMenu.setPopupSize(groupsEditor.getWidth(), container.getMinimumSize().height + space * 4);
        jScrollPane.revalidate();
    }

    private static void createPopupMenu() {
        int space = adapterUtil.getGlobalBaseSize("SPACING"), compHeight = adapterUtil.getGlobalBaseSize("COMP_HEIGHT");
        popupMenu = new OPopupMenu();
        container = new JComponent() {
        };
        // One right-aligned column: cell 0 0 holds the scrolling list and cell 0 1 holds both
        // buttons, separated by one spacing.
        container.setLayout(new MigLayout("insets 0", "[100%!, right]", "[]" + space + "[]"));
        popupMenu.add(container);

        groupsPane = new JComponent() {
        };
        groupsPane.setLayout(new MigLayout("insets 0", "[100%!]", "0[]0"));
        jScrollPane = new JScrollPane(groupsPane);
        jScrollPane.setOpaque(false);
        jScrollPane.getViewport().setOpaque(false);
        jScrollPane.setBorder(null);
        jScrollPane.setVerticalScrollBar(new OScrollBar(OScrollBar.VERTICAL));
        jScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        jScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        // When the viewport width changes, each group checkbox is resized to that width and its
        // label is re-shortened, so the names track the visible area.
        jScrollPane.getViewport().addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                List<ContactsGroup> groups = ContactsCacheManager.getAppModel().getGroups();
                if (!groups.isEmpty()) {
                    for (int i = 0; i < groups.size(); i++) {
                        OCheckBox checkbox = checkboxs.get(i);
                        checkbox.setSize(jScrollPane.getViewport().getWidth(), checkbox.getHeight());
                        cutString(checkbox);
                    }
                    groupsPane.setSize(new Dimension(jScrollPane.getViewport().getWidth(), groupsPane.getHeight()));
                    groupsPane.revalidate();
                }
            }
        });
        // Starts at one row plus spacing; each open call replaces this height.
        container.add(jScrollPane, "cell 0 0, w 100%, h " + (compHeight + space) + "!");

        OButtonEx okBtn = new OButtonEx();
        okBtn.setText(adapterUtil.getLocalString("Contacts_Alert_Btn_Sure"));
        // Both buttons use two thirds of their default size as the minimum.
        okBtn.setMinimumSize(new Dimension(okBtn.getDefaultSize().width * 2 / 3, okBtn.getDefaultSize().height * 2 / 3));
        okBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The id set is rebuilt from scratch out of the ticked boxes. The field and the
                // dirty flag change only when the resulting names differ from the text already
                // shown.
                editorModel.getGroupIds().clear();
                for (OCheckBox checkbox : checkboxs) {
                    if (checkbox.isSelected()) {
                        editorModel.getGroupIds().add(checkbox.getName());
                    }
                }
                String groupNames = editorModel.getGroupNames();
                if (!groupsEditor.getText().equals(groupNames)) {
                    groupsEditor.setValue(groupNames);
                    editorModel.setDataChange(true);
                }
                popupMenu.setVisible(false);
            }
        });
        container.add(okBtn, "cell 0 1, gapright " + space * 2);

        OButtonEx cancelBtn = new OButtonEx();
        cancelBtn.setText(adapterUtil.getLocalString("Contacts_Alert_Btn_Cancel"));
        cancelBtn.setMinimumSize(new Dimension(cancelBtn.getDefaultSize().width * 2 / 3, cancelBtn.getDefaultSize().height * 2 / 3));
        cancelBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                popupMenu.setVisible(false);
            }
        });
        container.add(cancelBtn, "cell 0 1, gapright " + space * 2);

        popupMenu.setPopupSize(groupsEditor.getWidth(), container.getMinimumSize().height + space * 4);
    }

    /**
     * Shortens the checkbox text so that it plus the icon and gap fits the checkbox width. It
     * keeps the longest prefix whose width with "..." is at most the limit.
     */
    private static void cutString(OCheckBox checkbox) {
        // Example: a 200px checkbox with a 16px icon and a 4px gap leaves 180px for text.
        int maxStrWidth = checkbox.getWidth() - checkbox.getIcon().getIconWidth() - checkbox.getIconTextGap();
        String text = checkbox.getText();
        FontMetrics fontMetrics = checkbox.getFontMetrics(checkbox.getFont());
        if (fontMetrics.stringWidth(text) <= maxStrWidth) {
            return;
        } else {
            // If "...<prefix of i chars>" first exceeds the limit at i = 6, the text becomes the
            // first five characters plus "...". An exact match keeps i characters instead.
            for (int i = 1; i < text.length(); i++) {
                if (fontMetrics.stringWidth(text.substring(0, i) + "...") < maxStrWidth) {
                    continue;
                } else if (fontMetrics.stringWidth(text.substring(0, i) + "...") == maxStrWidth) {
                    checkbox.setText(text.substring(0, i) + "...");
                    return;
                } else {
                    checkbox.setText(text.substring(0, i - 1) + "...");
                    return;
                }
            }
            return;
        }
    }
}
