/*
 * Builds the contact editing panel: a toolbar strip with save, delete and share buttons whose
 * action commands go to a ContactsEditorController, above a scrollable form built from the model's
 * template path. requireEditArea walks every field name of the form, styles labels, seeds option
 * lists and the allowed keys of the multi-value editors, and wires listeners. refreshData then
 * fills the form from the model's entity values or its edited values, regenerates the QR code
 * image and updates the delete button. The form must be created and configured before it is
 * filled, and updateType repeats that create, configure and fill sequence whenever the template
 * changes.
 */
package com.dordenia.app.contacts.view.editor;

import com.dordenia.app.contacts.data.entity.ContactsGroup;
import com.dordenia.app.contacts.data.entity.ContactsGroupRelation;
import com.dordenia.app.contacts.data.entity.ContactsProperty;
import com.dordenia.app.contacts.data.entity.ContactsType;
import com.dordenia.app.contacts.util.ContactsComUtil;
import com.dordenia.app.explorer.widget.mainstruct.MainContentPanel;
import com.dordenia.app.explorer.widget.mainstruct.TabelPanelFactory;
import com.dordenia.app.explorer.widget.mainstruct.comp.CheckBoxEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.ComboBoxEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.LabelEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.OMultipleEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.TextFieldEditor;
import com.dordenia.framework.device.utils.DeviceUtils;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.utils.QRCodeUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OImagePanel;
import com.dordenia.framework.widget.basic.OScrollBar;
import com.dordenia.framework.widget.basic.OToolBarButton;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.paint.OriPainter;
import com.dordenia.sysplat.common.tablelayout.model.Td;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

/**
 * 联系人编辑面板
 */
public class ContactsEditorPanel extends JPanel {
    
    /**
     * Shared with the controller; it supplies the template path and code, contact types, entity
     * and edited values, the cached multi-value entries, group ids and the QR file path.
     */
    private ContactsEditorModel model;
    /**
     * Created together with this panel; it receives the toolbar action commands and the item
     * events of the type combo box.
     */
    private ContactsEditorController controller;
    private OToolBarButton saveBtn;
    private OToolBarButton deleteBtn;
    private OToolBarButton shareBtn;
    private UIAdapterUtil adapterUtil;
    /**
     * Global spacing base size, read once; half of it becomes the toolbar insets and double of it
     * the gap between buttons.
     */
    private int space;
    
    /**
     * Replaced wholesale by updateType, so any component taken from an earlier form no longer
     * belongs to the displayed one.
     */
    private MainContentPanel editArea;
    private OImagePanel btnArea;
    private JScrollPane scrollPane;
    /**
     * Assigned only when the template has a "groups" field and otherwise stays null, which is why
     * refreshGroupsField and refreshGroup test it.
     */
    private TextFieldEditor groupsEditor;
    
    /**
     * The controller and adapter must exist before createComps runs, because the buttons register
     * the controller as their listener and every colour, font, image and string comes from the
     * adapter.
     */
    public ContactsEditorPanel(ContactsEditorModel model) {
        this.model = model;
        controller = new ContactsEditorController(this);
        adapterUtil = UIAdapterUtil.getInstance();
        space = adapterUtil.getGlobalBaseSize("SPACING");
        createComps();
    }
    
    private void createComps() {
        
        setBackground(adapterUtil.getGlobalColor("SOFT_BLUE"));
        // One full-width column and two rows with no gap: the first keeps the toolbar at its
        // natural height, the second grows to give the scroll pane all remaining height.
        setLayout(new MigLayout("insets 0", "[100%]", "[]0[grow]"));
        
        btnArea = new OImagePanel((BufferedImage) adapterUtil.getLocalImage("contacts/toolbar/bg.jpg"), OImagePanel.DisplayMode.STRETCH);
        btnArea.setOpaque(false);
        btnArea.setLayout(new MigLayout("insets " + space/2, "[100%, right]", ""));
        
        saveBtn = new OToolBarButton();
        // Each button gets three icons; the enabled image fills the first and third slots and the
        // disabled image the second.
        Image[] images = new Image[3];
        images[0] = adapterUtil.getLocalImage("contacts/toolbar/save_enabled.png");
        images[1] = adapterUtil.getLocalImage("contacts/toolbar/save_disabled.png");
        images[2] = adapterUtil.getLocalImage("contacts/toolbar/save_enabled.png");
        saveBtn.setButtonIcons(images);
        saveBtn.setText(adapterUtil.getLocalString("Contacts_Action_Save"));
        saveBtn.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
        saveBtn.setTextColor(adapterUtil.getGlobalColor("SYSTEM_BLUE"));
        // All three buttons share one controller listener, so the action command string is the
        // only thing that tells the save, delete and share clicks apart.
        saveBtn.setActionCommand("SAVE");
        saveBtn.addActionListener(controller);
        // All three buttons go into cell 0 0, so they sit side by side in one right-aligned cell;
        // "h N!" fixes their height to COMP_HEIGHT, and the share button, added last, gets no
        // right gap.
        btnArea.add(saveBtn, "cell 0 0, gapright " + space*2 + ", h " + adapterUtil.getGlobalBaseSize("COMP_HEIGHT") + "!");
        
        deleteBtn = new OToolBarButton();
        images = new Image[3];
        images[0] = adapterUtil.getLocalImage("contacts/toolbar/delete_enabled.png");
        images[1] = adapterUtil.getLocalImage("contacts/toolbar/delete_disabled.png");
        images[2] = adapterUtil.getLocalImage("contacts/toolbar/delete_enabled.png");
        deleteBtn.setButtonIcons(images);
        deleteBtn.setText(adapterUtil.getLocalString("Contacts_Toolbar_Delete"));
        deleteBtn.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
        deleteBtn.setTextColor(adapterUtil.getGlobalColor("SYSTEM_BLUE"));
        deleteBtn.setActionCommand("DELETE");
        deleteBtn.addActionListener(controller);
        btnArea.add(deleteBtn, "cell 0 0, gapright " + space*2 + ", h " + adapterUtil.getGlobalBaseSize("COMP_HEIGHT") + "!");
        
        shareBtn = new OToolBarButton();
        images = new Image[3];
        images[0] = adapterUtil.getLocalImage("/contacts/toolbar/share_enabled.png");
        images[1] = adapterUtil.getLocalImage("/contacts/toolbar/share_disabled.png");
        images[2] = adapterUtil.getLocalImage("/contacts/toolbar/share_enabled.png");
        shareBtn.setButtonIcons(images);
        shareBtn.setText(adapterUtil.getLocalString("Contacts_Toolbar_Share"));
        shareBtn.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
        shareBtn.setTextColor(adapterUtil.getGlobalColor("SYSTEM_BLUE"));
        shareBtn.setActionCommand("SHARE");
        shareBtn.addActionListener(controller);
        btnArea.add(shareBtn, "cell 0 0, h " + adapterUtil.getGlobalBaseSize("COMP_HEIGHT") + "!");
        
        add(btnArea, "span, growx");
        
        // The form has to exist before requireEditArea and refreshData run, since both look up its
        // components by field name.
        editArea = TabelPanelFactory.createPanel(model.getTplPath());
        requireEditArea();
        // Passing true fills the form from the entity values rather than from the edited values.
        refreshData(true);
        scrollPane = new JScrollPane(editArea);
        scrollPane.setBorder(null);
        scrollPane.setOpaque(true);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        // Horizontal scrolling is turned off, so the form is held to the width of the panel's
        // single column.
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        OScrollBar scrollBar = new OScrollBar(SwingConstants.VERTICAL, adapterUtil.getGlobalColor("SYSTEM_BLUE"));
        scrollPane.setVerticalScrollBar(scrollBar);
        add(scrollPane, "span, grow");
        
        // Deferred until pending events have been processed, so the focus request reaches a
        // realized component; it fires only while the save button is still enabled.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                if(saveBtn.isEnabled()) {
                    // 聚焦姓名字段
                    ((JComponent) editArea.getCompByFieldname("name")).requestFocus();
                }
            }
        });
        
    }
    
    public void setCanShare(boolean can) {
        shareBtn.setEnabled(can);
    }
    
    public void setCanDelete(boolean can) {
        deleteBtn.setEnabled(can);
    }
    
    /**
     * 根据需要设置各个控件
     */
    private void requireEditArea() {
        // 获取所有字段
        Set<String> keySet = editArea.getConverter().getTdMap().keySet();
        // Collected during the loop and applied in a single setResult call afterwards, so the form
        // receives labels, options and allowed keys together.
        Map<String, Object> initdata = new HashMap<>();
        // 判断各个控件项，对其进行相关的设置
        for(String name : keySet) {
            // 设置字段的显示名称
            if(name.contains("/sname")) {
                // The label key comes from stripping "/sname" from the field name: "name/sname"
                // looks up "Contacts_Editor_Label_name".
                initdata.put(name, adapterUtil.getLocalString("Contacts_Editor_Label_" + name.replaceAll("/sname", "")));
            }
            // 设置分隔线
            if(name.contains("info")) {
                // The cast expects every field whose name contains "info" to be a LabelEditor; it
                // gets a bottom rule in the deep blue colour.
                LabelEditor labelEditor = (LabelEditor) editArea.getCompByFieldname(name);
                labelEditor.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, adapterUtil.getGlobalColor("DEEP_BLUE")));
                labelEditor.setHorizontalAlignment(SwingConstants.LEFT);
            }
            // 编辑性别
            if(name.equals("gender")) {
                // The two localized choices are stored under "option" in a fixed order, man then
                // woman, with no "input", so nothing is preselected.
                Map<String, Object> value = new HashMap<>();
                List<String> options = new ArrayList<>();
                options.add(adapterUtil.getLocalString("Contacts_Editor_Label_man"));
                options.add(adapterUtil.getLocalString("Contacts_Editor_Label_woman"));
                value.put("option", options);
                initdata.put(name, value);
            }
            // 编辑必填字段标记
            if(name.contains("required")) {
                LabelEditor labelEditor = (LabelEditor) editArea.getCompByFieldname(name);
                labelEditor.setHorizontalAlignment(SwingConstants.LEFT);
                labelEditor.setForeground(adapterUtil.getGlobalColor("RED"));
                labelEditor.setFont(adapterUtil.getGlobalFont("SMALL_FONT"));
            }
            // 编辑项
            if(name.equals("type")) {
                Map<String, Object> value = new HashMap<>();
                List<String> options = new ArrayList<>();
                // Option texts are the type names in the order model.getTypes returns them;
                // refreshData and refreshTypes build the same list the same way.
                List<ContactsType> types = model.getTypes();
                for(ContactsType contactsType : types) {
                    options.add(contactsType.getName());
                }
                value.put("option", options);
                initdata.put(name, value);
                // 获取控件
                ComboBoxEditor typeBoxEditor = (ComboBoxEditor) editArea.getCompByFieldname(name);
                // 添加ItemListener
                typeBoxEditor.addItemListener(controller);
            }
            // 设置多值控件的初始值
            if(name.equals("phone")) {
                OMultipleEditor multipleEditor = (OMultipleEditor) editArea.getCompByFieldname(name);
                multipleEditor.getModel().setColorBg(adapterUtil.getGlobalColor("SOFT_BLUE"));
                Map<String, Object> kvs = new HashMap<>();
                // Allowed phone kinds depend on the template code: "03" gives mobile and home,
                // "01" or "04" gives mobile, work and home, and any other code gives mobile and
                // work.
                List<String> canKeys = new ArrayList<>();
                canKeys.add(ContactsEditorUtil.getProShowType(ContactsProperty.PHONE_MOBILE));
                if(model.getTemplate().equals("03")) {
                    canKeys.add(ContactsEditorUtil.getProShowType(ContactsProperty.PHONE_HOME));
                } else {
                    canKeys.add(ContactsEditorUtil.getProShowType(ContactsProperty.PHONE_WORK));
                    if(model.getTemplate().equals("01") || model.getTemplate().equals("04")) {
                        canKeys.add(ContactsEditorUtil.getProShowType(ContactsProperty.PHONE_HOME));
                    }
                }
                kvs.put("canKeys", canKeys);
                // Only the phone editor receives lazyLabel and lazyCaption texts, along with its
                // allowed keys.
                kvs.put("lazyLabel", adapterUtil.getLocalString("Contacts_Editor_Label_cydowid"));
                kvs.put("lazyCaption", adapterUtil.getLocalString("Contacts_Editor_Caption_cydowid"));
                initdata.put(name, kvs);
            }
            // 设置多值控件的初始值
            if(name.equals("email")) {
                OMultipleEditor multipleEditor = (OMultipleEditor) editArea.getCompByFieldname(name);
                multipleEditor.getModel().setColorBg(adapterUtil.getGlobalColor("SOFT_BLUE"));
                Map<String, Object> kvs = new HashMap<>();
                List<String> canKeys = new ArrayList<>();
                canKeys.add(ContactsEditorUtil.getProShowType(ContactsProperty.EMAIL_WORK));
                // Work email is always allowed; personal email is added only for template "01" or
                // "04".
                if(model.getTemplate().equals("01") || model.getTemplate().equals("04")) {
                    canKeys.add(ContactsEditorUtil.getProShowType(ContactsProperty.EMAIL_PERSONAL));
                }
                kvs.put("canKeys", canKeys);
                initdata.put(name, kvs);
            }
            // 设置多值控件的初始值
            if(name.equals("address")) {
                OMultipleEditor multipleEditor = (OMultipleEditor) editArea.getCompByFieldname(name);
                multipleEditor.getModel().setColorBg(adapterUtil.getGlobalColor("SOFT_BLUE"));
                Map<String, Object> kvs = new HashMap<>();
                List<String> canKeys = new ArrayList<>();
                // Addresses: template "03" allows only home, "01" or "04" allows work and home,
                // and any other code allows only work.
                if(model.getTemplate().equals("03")) {
                    canKeys.add(ContactsEditorUtil.getProShowType(ContactsProperty.ADDRESS_HOME));
                } else {
                    canKeys.add(ContactsEditorUtil.getProShowType(ContactsProperty.ADDRESS_WORK));
                    if(model.getTemplate().equals("01") || model.getTemplate().equals("04")) {
                        canKeys.add(ContactsEditorUtil.getProShowType(ContactsProperty.ADDRESS_HOME));
                    }
                }
                kvs.put("canKeys", canKeys);
                initdata.put(name, kvs);
            }
            // 传真
            if(name.equals("fax")) {
                OMultipleEditor multipleEditor = (OMultipleEditor) editArea.getCompByFieldname(name);
                multipleEditor.getModel().setColorBg(adapterUtil.getGlobalColor("SOFT_BLUE"));
                Map<String, Object> kvs = new HashMap<>();
                List<String> canKeys = new ArrayList<>();
                // The fax editor is restricted to a single kind, FAX_DEFAULT.
                canKeys.add(ContactsEditorUtil.getProShowType(ContactsProperty.FAX_DEFAULT));
                kvs.put("canKeys", canKeys);
                initdata.put(name, kvs);
            }
            // 默认标记
            if(name.equals("defaultflag")) {
                CheckBoxEditor flagEditor = (CheckBoxEditor) editArea.getCompByFieldname(name);
                flagEditor.addMouseListener(new MouseAdapter() {
                    
                    // Captured only on the first press, because of the null check, and kept for
                    // the lifetime of this listener.
                    private Boolean selected;
                    
                    @Override
                    public void mousePressed(MouseEvent e) {
                        if(selected == null) {
                            selected = flagEditor.isSelected();
                        }
                    }
                    
                    @Override
                    public void mouseReleased(MouseEvent e) {
                        // Every release forces the box to checked, so a mouse click can never
                        // uncheck it; when it was already checked at the first press, the dirty
                        // flag is cleared so the click does not count as an edit.
                        flagEditor.setSelected(true);
                        if(selected) {
                            flagEditor.clearDirty();
                        }
                    }
                });
                Map<String, Object> value = new HashMap<>();
                // Here "option" holds a single label string rather than a list, unlike gender and
                // type.
                value.put("option", adapterUtil.getLocalString("Contacts_Editor_Label_defaultflag"));
                initdata.put(name, value);
            }
            // 分组
            if(name.equals("groups")) {
                // Kept in a field so refreshGroupsField and refreshGroup can update its text
                // later.
                groupsEditor = (TextFieldEditor) editArea.getCompByFieldname(name);
                // 设置editor不可编辑
                groupsEditor.setEditable(false);
                // 添加鼠标事件监听器
                groupsEditor.addMouseListener(new MouseAdapter() {
                    @Override
                    public void mouseClicked(MouseEvent e) {
                        // Clicking either the text field or the button beside it opens the same
                        // groups menu for this model.
                        ContactsGroupsMenu.openGroupsMenue(groupsEditor, model);
                    }
                });
                // 创建分组展开Button
                GroupsBtn groupsBtn = new GroupsBtn();
                // 添加鼠标事件监听器
                groupsBtn.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        ContactsGroupsMenu.openGroupsMenue(groupsEditor, model);
                    }
                });
                // The button becomes a child of the text field itself; the layout set next decides
                // where it sits.
                groupsEditor.add(groupsBtn);
                // This layout positions GroupsBtn children only and leaves any other child where
                // it is.
                groupsEditor.setLayout(new LayoutManager() {

                    @Override
                    public void addLayoutComponent(String name, Component comp) {
                    }

                    @Override
                    public void removeLayoutComponent(Component comp) {
                    }

                    @Override
                    public Dimension preferredLayoutSize(Container parent) {
                        return minimumLayoutSize(parent);
                    }

                    @Override
                    public Dimension minimumLayoutSize(Container parent) {
                        return null;
                    }

                    @Override
                    public void layoutContainer(Container parent) {
                        Component[] components = parent.getComponents();
                        for(Component component : components) {
                            if(component instanceof GroupsBtn) {
                                Rectangle rect = groupsEditor.getBounds();
                                // Example: an editor 30 high with a model space of 6 gives a 24 by
                                // 24 button at y 3 and x width minus 27, inset by half the space
                                // from the top and right edges.
                                int size = rect.height - groupsEditor.getModel().getSpace();
                                int x = rect.width - size - groupsEditor.getModel().getSpace()/2;
                                int y = groupsEditor.getModel().getSpace()/2;
                                component.setBounds(x, y, size, size);
                            }
                        }
                    }
                });
            }
            // 显示更多
            if(name.contains("showmore")) {
                LabelEditor showmore = (LabelEditor) editArea.getCompByFieldname(name);
                // Styled in the system blue and given a hand cursor on hover, so it reads as a
                // link.
                showmore.setForeground(adapterUtil.getGlobalColor("SYSTEM_BLUE"));
                showmore.addMouseListener(new MouseAdapter() {
                    @Override
                    public void mouseClicked(MouseEvent e) {
                        // 获取当前所有的tds
                        HashMap<String, Td> tdMap = editArea.getConverter().getTdMap();
                        // A click reveals every td whose ignore attribute equals "true" and hides
                        // every entry whose key contains "showmore", so the link vanishes once
                        // used.
                        for(Map.Entry<String, Td> entry : tdMap.entrySet()) {
                            if(entry.getValue().getIgnore() != null && entry.getValue().getIgnore().equals("true")) {
                                editArea.display(entry.getKey(), true);
                            }
                            if(entry.getKey().contains("showmore")) {
                                editArea.display(entry.getKey(), false);
                            }
                        }
                        // Setting the same view again makes the scroll pane pick up the form's new
                        // size after fields were shown or hidden.
                        scrollPane.setViewportView(editArea);
                        editArea.requestFocus();
                    }
                    @Override
                    public void mouseEntered(MouseEvent e) {
                        // The cursor is set on the enclosing ContactsEditorPanel, so it applies
                        // over the whole panel until mouseExited restores the default.
                        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                    }
                    @Override
                    public void mouseExited(MouseEvent e) {
                        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                    }
                });
            }
        }
        // Runs after the loop so all collected labels, options and allowed keys are applied in one
        // call.
        editArea.setResult(initdata);
        // 设置模板中原始的值
        model.setEditorKvs(editArea.getResult());
    }
    
    /**
     * 填充数据（来自数据库或编辑面板）
     * @param fromEntity
     */
    public void refreshData(boolean fromEntity) {
        Map<String, Object> toEdit = new HashMap<>();
        Map<String, Object> kvs = new HashMap<>();
        // True on the first build in createComps; updateType passes false so values already edited
        // survive a template change.
        if(fromEntity) {
            kvs = model.getEntityKvs();
        } else {
            kvs = model.getEditedKvs();
        }
        for(Map.Entry<String, Object> entry : kvs.entrySet()) {
            // 默认标记编辑框设置
            if(entry.getKey().equals("defaultflag")) {
                Map<String, Object> value = new HashMap<>();
                value.put("option", adapterUtil.getLocalString("Contacts_Editor_Label_defaultflag"));
                value.put("input", entry.getValue());
                toEdit.put(entry.getKey(), value);
                continue;
            }
            // 编辑性别
            if(entry.getKey().equals("gender")) {
                Map<String, Object> value = new HashMap<>();
                List<String> options = new ArrayList<>();
                options.add(adapterUtil.getLocalString("Contacts_Editor_Label_man"));
                options.add(adapterUtil.getLocalString("Contacts_Editor_Label_woman"));
                value.put("option", options);
                value.put("input", entry.getValue());
                toEdit.put(entry.getKey(), value);
                continue;
            }
            // 编辑项
            if(entry.getKey().equals("type")) {
                Map<String, Object> value = new HashMap<>();
                List<String> options = new ArrayList<>();
                List<ContactsType> types = model.getTypes();
                for (ContactsType contactsType : types) {
                    options.add(contactsType.getName());
                }
                value.put("option", options);
                value.put("input", entry.getValue());
                toEdit.put(entry.getKey(), value);
                continue;
            }
            // 设置多值控件的初始值（编辑联系人）
            if(!(model.getContact() == null) && entry.getKey().equals("phone")) {
                // The cast map is the same object held in kvs, so the "values" and "canKeys" put
                // below change the model's own map.
                Map<String, Object> value = (Map<String, Object>) entry.getValue();
                List<String> canKeys = new ArrayList<>();
                canKeys.add(ContactsEditorUtil.getProShowType(ContactsProperty.PHONE_MOBILE));
                if(model.getTemplate().equals("03")) {
                    canKeys.add(ContactsEditorUtil.getProShowType(ContactsProperty.PHONE_HOME));
                } else {
                    canKeys.add(ContactsEditorUtil.getProShowType(ContactsProperty.PHONE_WORK));
                    if(model.getTemplate().equals("04")) {
                        canKeys.add(ContactsEditorUtil.getProShowType(ContactsProperty.PHONE_HOME));
                    }
                }
                List<Map<String, String>> values = new ArrayList<>();
                // Entries of the model's shared cache whose "key" is one of canKeys are moved:
                // added to this field's list and removed from the cache. Because they are removed,
                // a later refreshData finds them gone, and an entry taken by phone is no longer
                // there for email or address.
                Iterator<Map<String, String>> iterator = model.getValuesCache().iterator();
                while (iterator.hasNext()) {
                    Map<String, String> next = iterator.next();
                    if(canKeys.contains(next.get("key"))) {
                        values.add(next);
                        iterator.remove();
                    }
                }
                value.put("values", values);
                value.put("canKeys", canKeys);
                toEdit.put(entry.getKey(), value);
                continue;
            }
            // 设置多值控件的初始值（编辑联系人）
            if(!(model.getContact() == null) && entry.getKey().equals("email")) {
                Map<String, Object> value = (Map<String, Object>) entry.getValue();
                List<String> canKeys = new ArrayList<>();
                canKeys.add(ContactsEditorUtil.getProShowType(ContactsProperty.EMAIL_WORK));
                // Work email is always allowed; personal email is added only for template "04".
                if(model.getTemplate().equals("04")) {
                    canKeys.add(ContactsEditorUtil.getProShowType(ContactsProperty.EMAIL_PERSONAL));
                }
                List<Map<String, String>> values = new ArrayList<>();
                Iterator<Map<String, String>> iterator = model.getValuesCache().iterator();
                while (iterator.hasNext()) {
                    Map<String, String> next = iterator.next();
                    if(canKeys.contains(next.get("key"))) {
                        values.add(next);
                        iterator.remove();
                    }
                }
                value.put("values", values);
                value.put("canKeys", canKeys);
                toEdit.put(entry.getKey(), value);
                continue;
            }
            // 设置多值控件的初始值（编辑联系人）
            if(!(model.getContact() == null) && entry.getKey().equals("address")) {
                Map<String, Object> value = (Map<String, Object>) entry.getValue();
                List<String> canKeys = new ArrayList<>();
                // "03" allows home only, "04" allows work and home, and any other code allows work
                // only.
                if(model.getTemplate().equals("03")) {
                    canKeys.add(ContactsEditorUtil.getProShowType(ContactsProperty.ADDRESS_HOME));
                } else {
                    canKeys.add(ContactsEditorUtil.getProShowType(ContactsProperty.ADDRESS_WORK));
                    if(model.getTemplate().equals("04")) {
                        canKeys.add(ContactsEditorUtil.getProShowType(ContactsProperty.ADDRESS_HOME));
                    }
                }
                List<Map<String, String>> values = new ArrayList<>();
                Iterator<Map<String, String>> iterator = model.getValuesCache().iterator();
                while (iterator.hasNext()) {
                    Map<String, String> next = iterator.next();
                    if(canKeys.contains(next.get("key"))) {
                        values.add(next);
                        iterator.remove();
                    }
                }
                value.put("values", values);
                value.put("canKeys", canKeys);
                toEdit.put(entry.getKey(), value);
                continue;
            }
            // Every other key, and phone, email or address when there is no contact, is passed
            // through exactly as stored.
            toEdit.put(entry.getKey(), entry.getValue());
        }
        // The QR code and toolbar are refreshed after filling, since both depend on the ids held
        // by the model.
        editArea.setResult(toEdit);
        getQrcode();
        updateToolBar();
    }
    
    public void updateToolBar() {
        // Delete is enabled when either the contact or the vcard exists and has an id; in every
        // other case it is disabled.
        if((model.getContact() != null && model.getContact().getId() != null) || (model.getVcard() != null && model.getVcard().getId() != null)) {
            // 删除按钮
            setCanDelete(true);
        } else {
            // 删除按钮
            setCanDelete(false);
        }
    }
    
    public void updateType() {
        // Rebuilds the form from the model's current template path; when the panel is disabled by
        // readOnly, the same hiding and showing steps are repeated on the new form.
        editArea = TabelPanelFactory.createPanel(model.getTplPath());
        if(!isEnabled()) {
            ((LabelEditor) editArea.getCompByFieldname("required/sname")).setVisible(false);
            editArea.display("qrcode");
            editArea.display("explain");
            editArea.requestFocus();
        }
        // The new form replaces the old one inside the existing scroll pane; the old form and its
        // listeners are dropped with it.
        scrollPane.setViewportView(editArea);
        // Same configure-then-fill order as in createComps, but filled from edited values so input
        // is kept across the switch.
        requireEditArea();
        refreshData(false);
        revalidate();
        repaint();
        editArea.requestFocus();
    }
    
    public void refreshTypes() {
        // Rebuilds the type options from model.getTypes while passing the combo's current value as
        // "input", so the selection survives the refresh.
        ComboBoxEditor typeEditor = (ComboBoxEditor) editArea.getCompByFieldname("type");
        Map<String, Object> value = new HashMap<>();
        List<String> options = new ArrayList<>();
        List<ContactsType> types = model.getTypes();
        for (ContactsType contactsType : types) {
            options.add(contactsType.getName());
        }
        value.put("option", options);
        value.put("input", typeEditor.getValue());
        typeEditor.setValue(value);
    }
    
    public ContactsEditorModel getModel() {
        return model;
    }
    
    public ContactsEditorController getController() {
        return controller;
    }

    public MainContentPanel getEditArea() {
        return editArea;
    }
    
    /**
     * Returns at once when there is no current user id; otherwise, if the form has a qrcode field,
     * it writes a new QR image to the temp directory and shows it, then fills the explain label.
     */
    public void getQrcode() {
        
        String dordeniaId = "";
        DordeniaCloudUser dordeniaCloudUserLocal = CloudUserManageService.getInstance().getCurrentUser();
        if(dordeniaCloudUserLocal != null && dordeniaCloudUserLocal.getUserId() != null) {
            dordeniaId = dordeniaCloudUserLocal.getUserId();
        }
        if(dordeniaId.isEmpty()) {
            return;
        }
        
        if(editArea.getCompByFieldname("qrcode") != null) {
            try {
                // The previous image file is deleted before any id check, so an early return below
                // leaves no file and also skips the explain label.
                clearQrcodeFile();
                JSONObject json = new JSONObject();
                if(model.getVcard() != null) {
                    if(model.getVcard().getId() == null) {
                        return;
                    }
                    // When both a vcard and a contact are present, the contact's id and cardtype 1
                    // are put later and overwrite the vcard's id and cardtype 2.
                    json.put("id", model.getVcard().getId());
                }
                if(model.getContact() != null) {
                    if(model.getContact().getId() == null) {
                        return;
                    }
                    json.put("id", model.getContact().getId());
                }
                json.put("cydowid", dordeniaId);
                if(model.getVcard() != null) {
                    json.put("cardtype", 2);
                }
                if(model.getContact() != null) {
                    json.put("cardtype", 1);
                }
                json.put("devicetype", "pc");
                json.put("deviceos", "windows");
                json.put("sdcode", DeviceUtils.getTempDeviceCode());
                // The millisecond timestamp gives each call its own file name; the read below
                // expects encode to have written that name with a ".jpg" suffix into TEMP_DIR.
                String fileName = "vQcode" + System.currentTimeMillis();
                QRCodeUtil.encode(json.toString(), Utils.TEMP_DIR, fileName, false);
                BufferedImage read = ImageIO.read(new File(Utils.TEMP_DIR + fileName + ".jpg"));
                LabelEditor qcode = (LabelEditor) editArea.getCompByFieldname("qrcode");
                // The image is scaled to the label's current width and height before being set as
                // its icon.
                qcode.setIcon(new ImageIcon(ContactsComUtil.resizeBuff(read, qcode.getWidth(), qcode.getHeight())));
                // The stored path lets the next getQrcode call or clearQrcodeFile delete this
                // file.
                model.setQrcodePath(Utils.TEMP_DIR + fileName + ".jpg");
            } catch (Exception ex) {
                // Any failure in encoding, reading or resizing is only logged, and the label keeps
                // its previous icon.
                OriLog.getLogger("Contacts qrcode").error(ex);
            }
        }
        // Filled whether or not a qrcode field exists, as long as the method gets this far.
        if(editArea.getCompByFieldname("explain") != null) {
            LabelEditor qcode = (LabelEditor) editArea.getCompByFieldname("explain");
            qcode.setValue(adapterUtil.getLocalString("Contacts_Editor_Label_Explain"));
            qcode.setFont(adapterUtil.getGlobalFont("SMALL_FONT"));
            qcode.setAlignmentX(0.5f);
        }
    }
    
    public void clearQrcodeFile() {
        // Deletes the file at the stored path if it exists; the path itself is kept, so a repeat
        // call finds no file and does nothing.
        if(model.getQrcodePath() != null) {
            File file = new File(model.getQrcodePath());
            if (file.exists()) {
                file.delete();
            }
        }
    }
    
    /**
     * A square button drawn as a white background with the groups icon fitted inside it; as an
     * inner class it uses the panel's adapter to load that icon.
     */
    private class GroupsBtn extends JButton {
        
        private BufferedImage image;
        
        public GroupsBtn() {
            image = (BufferedImage) adapterUtil.getLocalImage("/contacts/content/groups.png");
            // 不绘制按钮内容区域
            this.setContentAreaFilled(false);
            // 设置按钮透明
            this.setOpaque(false);
            // 添加鼠标事件监听器
            this.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseEntered(MouseEvent e) {
                    GroupsBtn.this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                }
                @Override
                public void mouseExited(MouseEvent e) {
                    GroupsBtn.this.setCursor(Cursor.getDefaultCursor());
                }
            });
        }
        
        /**
         * 进行自定义的背景绘制
         * 
         * @param g
         */
        @Override
        public void paint(Graphics g) {
            // Overriding paint rather than paintComponent means only this white fill and the
            // fitted image are drawn over the whole bounds, with no border or text.
            Area area = new Area(new Rectangle(0, 0, getWidth(), getHeight()));
            // 用白色填充背景
            OriPainter.fillAreaWithSingleColor(g, area, Color.WHITE);
            // 绘制图片
            OriPainter.drawFitImageEx(g, image, area);
        }
    }
    
    public void refreshGroupsField() {
        if(groupsEditor != null) {
            // Shows the model's current group names; does nothing when the template has no groups
            // field.
            groupsEditor.setValue(model.getGroupNames());
        }
    }
    
    public void refreshGroup(ContactsGroup group) {
        // Does nothing for a contact without an id; for a saved contact it syncs this one group's
        // membership into the model and the groups field.
        if(model.getContact().getId() == null) {
            return;
        }
        for(ContactsGroupRelation relation : group.getGroupRelations()) {
            // 判断是否包含
            if(relation.getContactId().equals(model.getContact().getId())) {
                if(groupsEditor != null) {
                    // 需要先判断是否包含，再修改
                    if(!model.getGroupIds().contains(group.getId())) {
                        model.getGroupIds().add(group.getId());
                    }
                    groupsEditor.setValue(model.getGroupNames());
                }
                return;
            }
        }
        // No matching relation means the contact is not in the group, so its id is removed if
        // present; when groupsEditor is null the model's ids are left untouched in both branches.
        if(groupsEditor != null && model.getGroupIds().contains(group.getId())) {
            model.getGroupIds().remove(group.getId());
            groupsEditor.setValue(model.getGroupNames());
        }
    }
    
    public void readOnly() {
        // The disabled state is what updateType checks later to repeat these hiding and showing
        // steps on a rebuilt form.
        setEnabled(false);
        shareBtn.setVisible(false);
        saveBtn.setVisible(false);
        deleteBtn.setVisible(false);
        ((LabelEditor) editArea.getCompByFieldname("required/sname")).setVisible(false);
        // The QR code and explain fields are shown only in this read-only view, while the three
        // toolbar buttons and the required label are hidden.
        editArea.display("qrcode");
        editArea.display("explain");
        editArea.requestFocus();
    }
    
}
