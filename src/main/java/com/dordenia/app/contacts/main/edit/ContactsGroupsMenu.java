/*
 * Shows one shared popup under a contact's group field, listing the cached contact groups as
 * checkboxes so the user can choose which groups the contact belongs to. openGroupsMenue works as
 * a toggle. On the first call it builds the popup through createPopupMenu, and on each opening it
 * rebuilds the checkbox list from the cache, ticking the groups whose ids the editor model already
 * holds. The OK button writes the ticked ids back into the model and refreshes the field text,
 * while Cancel only hides the popup. All state is static, so the buttons act on the editor and
 * model passed in by the latest call.
 */
package com.dordenia.app.contacts.main.edit;

import com.dordenia.app.contacts.data.entity.ContactsGroup;
import com.dordenia.app.contacts.main.model.ContactsCacheManager;
import com.dordenia.app.explorer.widget.mainstruct.comp.TextFieldEditor;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OCheckBox;
import com.dordenia.framework.widget.basic.OPopupMenu;
import com.dordenia.framework.widget.basic.OScrollBar;
import com.dordenia.sysplat.common.paint.OPaintTool;

import java.awt.Adjustable;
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

/**
 * 联系人编辑窗口上选择组菜单 这里展示一个弹出菜单，给用户选择分组 <br/>
 */
public class ContactsGroupsMenu {

    private static UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
    /**
     * 选择联系人分组的弹出菜单 <br/>
     */
    private static OPopupMenu popupMenu;
    /**
     * 上面显示一排组的编辑器，通过这个可以获取一些参数 <br/>
     */
    private static TextFieldEditor groupsEditor;
    /**
     * 没有群组存在时加载这个Label用于提示，之后都可以复用了。 <br/>
     */
    private static JLabel noGroups;
    /**
     * 主容器，用来容纳分组列表以及确认、取消按钮 <br/>
     */
    private static JComponent container;
    /**
     * 这个是主容器下，用来显示所有组名的容器，由于组需要可以选择，而且还需要滚动显示，所以在加一层滚动条 <br/>
     */
    private static JComponent groupsPane;
    /**
     * 组名容器上有个滚动条，这里加，如果组名高度大于固定的7个，就需要出滚动条 <br/>
     */
    private static JScrollPane jScrollPane;

    /**
     * Checkboxes are reused between openings. The list only grows, so it can hold more entries
     * than there are groups right now. The unused entries stay out of the pane, but the OK handler
     * still iterates over them.
     */
    private static List<OCheckBox> checkboxs = new ArrayList<OCheckBox>();

    private static ContactsEditorModel editorModel;

    /**
     * 显示选择的群组列表 <br/>
     * 
     * @param groupsEditor
     * @param editorModel
     */
    public static void openGroupsMenue(TextFieldEditor groupsEditor,
            ContactsEditorModel editorModel) {
        // A call while the popup is open just closes it and returns without rebuilding the list.
        if (popupMenu != null && popupMenu.isVisible()) {
            popupMenu.setVisible(false);
            return;
        }
        // These must be set before createPopupMenu, which reads the editor width to size the
        // popup.
        ContactsGroupsMenu.groupsEditor = groupsEditor;
        ContactsGroupsMenu.editorModel = editorModel;
        if (popupMenu == null) {
            createPopupMenu();
        }

        popupMenu.show(groupsEditor, 0, groupsEditor.getHeight());

        int compHeight = adapterUtil.getGlobalBaseSize("COMP_HEIGHT");
        int space = adapterUtil.getGlobalBaseSize("SPACING");

        groupsPane.removeAll();
        // 在重新获取联系人分组之前，需要先将现有分组列表中得选中状态去掉
        for (OCheckBox checkbox : checkboxs) {
            // This also clears any leftover checkboxes beyond the current group count, so the OK
            // handler never adds their stale ids.
            checkbox.setSelected(false);
        }

        List<ContactsGroup> groups = ContactsCacheManager.getAppModel().getGroups();
        if (groups.isEmpty()) {
            if (noGroups == null) {
                noGroups = new JLabel(adapterUtil.getLocalString("Contacts_Groups_Tip_No"));
                noGroups.setFont(groupsEditor.getFont());
            }
            groupsPane.add(noGroups, "h " + compHeight + "!, w 100%, span");
            // Adding the same scroll pane again to cell 0 0 replaces its constraints, so its fixed
            // height here is one row plus spacing.
            container.add(jScrollPane, "cell 0 0, w 100%, h " + (compHeight + space) + "!");
        } else {
            // Sets the checkbox width to the editor width minus four spacings and minus the
            // scrollbar if it is showing. For example, with width 300, spacing 5 and a 10px
            // scrollbar: 300 - 20 - 10 = 270.
            int checkboxWidth = groupsEditor.getWidth() - space * 4
                    - (jScrollPane.getVerticalScrollBar().isShowing() ? jScrollPane
                            .getVerticalScrollBar().getWidth() : 0);
            for (int i = 0; i < groups.size(); i++) {
                ContactsGroup contactsGroup = groups.get(i);
                // A new checkbox is created only when the index reaches the list size, so the list
                // grows one at a time as needed.
                if (checkboxs.size() == i) {
                    OCheckBox oCheckBox = new OCheckBox();
                    oCheckBox.setFont(groupsEditor.getFont());
                    checkboxs.add(oCheckBox);
                }

                OCheckBox checkbox = checkboxs.get(i);
                checkbox.setText(contactsGroup.getName());
                // The group id is stored as the component name, and the OK handler reads it back
                // from there.
                checkbox.setName(contactsGroup.getId());
                checkbox.setSize(checkboxWidth, compHeight);
                cutString(checkbox);
                checkbox.setSelected(editorModel.getGroupIds().contains(contactsGroup.getId()));
                groupsPane.add(checkbox, "h " + compHeight + "!, w 100%, span");
            }
            // 最多显示七个组的高度，超出部分滚动显示
            container.add(jScrollPane, "cell 0 0, w 100%, h "
                    + (compHeight * (groups.size() >= 7 ? 7 : groups.size()) + space) + "!");
        }
        // The scroll area above was fixed at compHeight times the number of groups, capped at 7,
        // plus spacing. For example, 10 groups with height 24 and spacing 5 gives 24*7+5 = 173.
        // The popup then adds four spacings to the container's minimum height.
        popupMenu.setPopupSize(groupsEditor.getWidth(), container.getMinimumSize().height + space
                * 4);
        // The pane contents were replaced, so layout must run again for the new rows and height to
        // take effect.
        jScrollPane.revalidate();
    }

    /**
     * 百分之百容器里承载了一个无边框滚动条，里面再放一层无边框的，它就可以把无边框的撑大，就可以滚动了 <br/>
     */
    private static void createPopupMenu() {
        int space = adapterUtil.getGlobalBaseSize("SPACING");
        int compHeight = adapterUtil.getGlobalBaseSize("COMP_HEIGHT");
        popupMenu = new OPopupMenu();
        container = new JComponent() {};
        // Uses one full-width column aligned right, so the buttons sit on the right. Two rows, for
        // the list and the buttons, are separated by one spacing.
        container.setLayout(new MigLayout("insets 0", "[100%!, right]", "[]" + space + "[]"));
        popupMenu.add(container);

        groupsPane = new JComponent() {};
        groupsPane.setLayout(new MigLayout("insets 0", "[100%!]", "0[]0"));
        // 将组名面板放入滚动条部件中
        jScrollPane = new JScrollPane(groupsPane);
        jScrollPane.setOpaque(false);
        jScrollPane.getViewport().setOpaque(false);
        jScrollPane.setBorder(null);
        // 设置滚动轴部件
        jScrollPane.setVerticalScrollBar(new OScrollBar(Adjustable.VERTICAL));
        jScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        jScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        // cutString overwrites checkbox text, so on each viewport resize the full names are
        // reloaded from the cache and cut again to the new width. The lookup by index relies on
        // openGroupsMenue having created a checkbox for every cached group.
        jScrollPane.getViewport().addComponentListener(new ComponentAdapter() {

            /**
             * 当容器resized后，显示checkbox的文字与该容器保持一致吧
             */
            @Override
            public void componentResized(ComponentEvent e) {
                List<ContactsGroup> groups = ContactsCacheManager.getAppModel().getGroups();
                if (!groups.isEmpty()) {
                    for (int i = 0; i < groups.size(); i++) {
                        OCheckBox checkbox = checkboxs.get(i);
                        checkbox.setSize(jScrollPane.getViewport().getWidth(), checkbox.getHeight());
                        checkbox.setText(groups.get(i).getName());
                        cutString(checkbox);
                    }

                    groupsPane.setSize(new Dimension(jScrollPane.getViewport().getWidth(),
                            groupsPane.getHeight()));
                    groupsPane.revalidate();
                }
            }
        });
        // The starting height is one row, and openGroupsMenue replaces it on each opening.
        container.add(jScrollPane, "cell 0 0, w 100%, h " + (compHeight + space) + "!");

        // 确认按钮
        OButtonEx okBtn = new OButtonEx();
        okBtn.setText(adapterUtil.getLocalString("Contacts_Alert_Btn_Sure"));
        // Both buttons use two thirds of their default size as the minimum.
        okBtn.setMinimumSize(new Dimension(okBtn.getDefaultSize().width * 2 / 3, okBtn
                .getDefaultSize().height * 2 / 3));
        okBtn.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // The model's ids are rebuilt from scratch from the ticked boxes, so unticking a
                // group removes it.
                editorModel.getGroupIds().clear();
                for (OCheckBox checkbox : checkboxs) {
                    if (checkbox.isSelected()) {
                        editorModel.getGroupIds().add(checkbox.getName());
                    }
                }
                String groupNames = editorModel.getGroupNames();
                // The field is updated and marked as changed only when the resulting group names
                // differ from what it already shows.
                if (!groupsEditor.getText().equals(groupNames)) {
                    groupsEditor.setValue(groupNames);
                    editorModel.setDataChange(true);
                }
                popupMenu.setVisible(false);
            }
        });
        // Both buttons go into cell 0 1, so they share the bottom row side by side.
        container.add(okBtn, "cell 0 1, gapright " + space * 2);
        // 取消按钮
        OButtonEx cancelBtn = new OButtonEx();
        cancelBtn.setText(adapterUtil.getLocalString("Contacts_Alert_Btn_Cancel"));
        cancelBtn.setMinimumSize(new Dimension(cancelBtn.getDefaultSize().width * 2 / 3, cancelBtn
                .getDefaultSize().height * 2 / 3));
        cancelBtn.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                popupMenu.setVisible(false);
            }
        });
        container.add(cancelBtn, "cell 0 1, gapright " + space * 2);

        popupMenu.setPopupSize(groupsEditor.getWidth(), container.getMinimumSize().height + space
                * 4);
    }

    /**
     * 文字超出复选框可用宽度时截断显示 <br/>
     * 
     * @param checkbox
     */
    private static void cutString(OCheckBox checkbox) {
        // The space left for text is the checkbox width minus the icon width and the gap after it.
        // For example, 270 - 16 - 4 = 250.
        int maxStrWidth = checkbox.getWidth() - checkbox.getIcon().getIconWidth()
                - checkbox.getIconTextGap();
        String text = checkbox.getText();
        FontMetrics fontMetrics = checkbox.getFontMetrics(checkbox.getFont());
        // Text that already fits is left as it is.
        if (fontMetrics.stringWidth(text) <= maxStrWidth) {
            return;
        }

        // The full name is replaced by the cut text, which is why the resize listener restores
        // names from the cache.
        String cutText = OPaintTool.cutTextForWidth(text, maxStrWidth, fontMetrics);
        checkbox.setText(cutText);
    }
}
