/*
 * Builds and drives a contact editing panel: a toolbar of save, delete and share buttons above a
 * scrolling form built from the model's template path. The constructor creates the controller
 * first, then the toolbar, then the form. requireEditArea fills option lists, labels and listeners
 * for each field the template defines, and refreshData then loads values from either the entity
 * map or the edited map. The model is shared state: the panel reads types, the template code,
 * group ids and a values cache from it, and writes group ids, the change flag and editor
 * key-values back. updateType rebuilds the whole form from the model's current template path,
 * keeping edited values, while the refresh methods update single fields in place.
 */
package com.dordenia.app.contacts.main.edit;

import com.dordenia.app.contacts.common.ContactsComUtil;
import com.dordenia.app.contacts.data.entity.ContactsGroup;
import com.dordenia.app.contacts.data.entity.ContactsGroupRelation;
import com.dordenia.app.contacts.data.entity.ContactsProperty;
import com.dordenia.app.contacts.data.entity.ContactsType;
import com.dordenia.app.contacts.selector.ContactsSelector;
import com.dordenia.app.explorer.data.sys.DatadictItem;
import com.dordenia.app.explorer.widget.basic.contact.SelectorCallBack;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.mainstruct.MainContentPanel;
import com.dordenia.app.explorer.widget.mainstruct.TabelPanelFactory;
import com.dordenia.app.explorer.widget.mainstruct.comp.CheckBoxEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.ComboBoxEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.LabelEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.OInitialRecordEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.OMultipleEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.TextFieldEditor;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OImagePanel;
import com.dordenia.framework.widget.basic.OScrollBar;
import com.dordenia.framework.widget.basic.OToolBarButton;
import com.dordenia.platform.json.JSONObject;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang.StringUtils;

public class ContactsEditorPanel extends JPanel {

    /**
     * Source of all field data and the place where group ids, the change flag and the editor
     * key-values are written back.
     */
    private ContactsEditorModel model;
    /**
     * Created with this panel and registered as the listener for the toolbar buttons, the type
     * combo box and the first social record editor.
     */
    private ContactsEditorController controller;

    /**
     * deleteBtn and shareBtn stay null when the model has an init vcard, so every use of them is
     * null-checked; saveBtn is always created.
     */
    private OToolBarButton saveBtn, deleteBtn, shareBtn;
    private UIAdapterUtil adapterUtil;
    /**
     * Global spacing unit; it feeds toolbar insets and the gap between toolbar buttons.
     */
    private int space;

    /**
     * Replaced by updateType, so any code holding an earlier reference sees a form that is no
     * longer shown.
     */
    private MainContentPanel editArea;
    private OImagePanel btnArea;
    /**
     * Kept as a field so showmore and updateType can reset its viewport after the form changes.
     */
    private JScrollPane scrollPane;
    // 联系人组
    private TextFieldEditor groupsEditor;

    /**
     * The controller must exist and space must be set before createComps runs, because the buttons
     * register the controller and the layouts read space.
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
        // One full-width column; the toolbar row takes its natural height, with no gap before the
        // form row, which grows into the rest of the panel.
        setLayout(new MigLayout("insets " + 0, "[100%]", "[]" + 0 + "[grow]"));

        btnArea = new OImagePanel((BufferedImage) adapterUtil.getLocalImage("contacts/toolbar/bg.jpg"), OImagePanel.DisplayMode.STRETCH);
        btnArea.setOpaque(false);

        // Buttons share cell 0 0 and align right, so they line up from the right edge in the order
        // they are added.
        btnArea.setLayout(new MigLayout("insets " + space / 2, "[100%, right]", ""));

        Image[] images;

        saveBtn = new OToolBarButton();
        // Three icons per button: the first two use the same enabled image and the third is the
        // disabled image.
        images = new Image[3];
        images[0] = adapterUtil.getLocalImage("contacts/toolbar/save_enabled.png");
        images[1] = adapterUtil.getLocalImage("contacts/toolbar/save_enabled.png");
        images[2] = adapterUtil.getLocalImage("contacts/toolbar/save_disabled.png");
        saveBtn.setButtonIcons(images);
        saveBtn.setText(adapterUtil.getLocalString("Contacts_Action_Save"));
        saveBtn.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
        saveBtn.setTextColor(adapterUtil.getGlobalColor("SYSTEM_BLUE"));
        saveBtn.setActionCommand("SAVE");
        saveBtn.addActionListener(controller);
        btnArea.add(saveBtn, "cell 0 0, gapright " + (space * 2) + ", h " + adapterUtil.getGlobalBaseSize("COMP_HEIGHT") + "!");

        // Delete and share are offered only when the editor was not opened from an init vcard.
        if (model.getInitVcard() == null) {
            deleteBtn = new OToolBarButton();
            images = new Image[3];
            images[0] = adapterUtil.getLocalImage("contacts/toolbar/delete_enabled.png");
            images[1] = adapterUtil.getLocalImage("contacts/toolbar/delete_enabled.png");
            images[2] = adapterUtil.getLocalImage("contacts/toolbar/delete_disabled.png");
            deleteBtn.setButtonIcons(images);
            deleteBtn.setText(adapterUtil.getLocalString("Contacts_Toolbar_Delete"));
            deleteBtn.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
            deleteBtn.setTextColor(adapterUtil.getGlobalColor("SYSTEM_BLUE"));
            deleteBtn.setActionCommand("DELETE");
            deleteBtn.addActionListener(controller);
            btnArea.add(deleteBtn, "cell 0 0, gapright " + (space * 2) + ", h " + adapterUtil.getGlobalBaseSize("COMP_HEIGHT") + "!");

            shareBtn = new OToolBarButton();
            images = new Image[3];
            images[0] = adapterUtil.getLocalImage("/contacts/toolbar/share_enabled.png");
            images[1] = adapterUtil.getLocalImage("/contacts/toolbar/share_enabled.png");
            images[2] = adapterUtil.getLocalImage("/contacts/toolbar/share_disabled.png");
            shareBtn.setButtonIcons(images);
            shareBtn.setText(adapterUtil.getLocalString("Contacts_Toolbar_Share"));
            shareBtn.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
            shareBtn.setTextColor(adapterUtil.getGlobalColor("SYSTEM_BLUE"));
            shareBtn.setActionCommand("SHARE");
            shareBtn.addActionListener(controller);
            btnArea.add(shareBtn, "cell 0 0, h " + adapterUtil.getGlobalBaseSize("COMP_HEIGHT") + "!");
        }

        add(btnArea, "span, growx");

        editArea = TabelPanelFactory.createPanel(model.getTplPath());
        // requireEditArea must run before refreshData: it sets option lists and listeners, and
        // refreshData then fills the input values. refreshData also calls updateToolBar, which
        // needs the buttons above.
        requireEditArea();
        refreshData(true);
        scrollPane = new JScrollPane(editArea);
        scrollPane.setBorder(null);
        scrollPane.setOpaque(true);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        OScrollBar scrollBar = new OScrollBar(SwingConstants.VERTICAL, adapterUtil.getGlobalColor("SYSTEM_BLUE"));
        scrollPane.setVerticalScrollBar(scrollBar);

        add(scrollPane, "span, grow");
        // Focus is requested later on the event thread so the name field can take it once the
        // panel is shown; it is skipped when save is disabled.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                if (saveBtn.isEnabled())
                    ((JComponent) editArea.getCompByFieldname("name")).requestFocus();
            }
        });
    }

    /**
     * Has no effect when the share button was not created.
     */
    public void setCanShare(boolean can) {
        if (shareBtn != null) shareBtn.setEnabled(can);
    }

    public void setCanDelete(boolean can) {
        if (deleteBtn != null) deleteBtn.setEnabled(can);
    }

    /**
     * Walks every field name the template defines and prepares it before any values are loaded.
     * Checks use contains rather than equals for several patterns, so one name can match more than
     * one branch; for example "required/sname" gets a localized label from the /sname branch and
     * the red small font from the required branch. The collected option maps are pushed into the
     * form in one setResult call.
     */
    private void requireEditArea() {
        Set<String> keySet = editArea.getConverter().getTdMap().keySet();
        Map<String, Object> initdata = new HashMap<>();

        for (String name : keySet) {
            if (name.contains("/sname")) {
                // The label key comes from the field name with "/sname" removed, so "phone/sname"
                // reads the string "Contacts_Editor_Label_phone".
                initdata.put(name, adapterUtil.getLocalString("Contacts_Editor_Label_" + name.replaceAll("/sname", "")));
            }

            if (name.contains("info")) {
                LabelEditor labelEditor = (LabelEditor) editArea.getCompByFieldname(name);
                // Fields whose names contain "info" are left-aligned and get a one-pixel bottom
                // border.
                labelEditor.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, adapterUtil.getGlobalColor("DEEP_BLUE")));
                labelEditor.setHorizontalAlignment(SwingConstants.LEFT);
            }

            if (name.equals("gender")) {
                Map<String, Object> value = new HashMap<>();
                List<String> options = new ArrayList<>();
                options.add(adapterUtil.getLocalString("Contacts_Editor_Label_man"));
                options.add(adapterUtil.getLocalString("Contacts_Editor_Label_woman"));
                value.put("option", options);
                initdata.put(name, value);
            }

            if (name.contains("required")) {
                LabelEditor labelEditor = (LabelEditor) editArea.getCompByFieldname(name);
                labelEditor.setHorizontalAlignment(SwingConstants.LEFT);
                labelEditor.setForeground(adapterUtil.getGlobalColor("RED"));
                labelEditor.setFont(adapterUtil.getGlobalFont("SMALL_FONT"));
            }

            // The type combo lists the model's type names in model order. With an init vcard the
            // type is fixed, so the combo is disabled; otherwise the controller hears selection
            // changes.
            if (name.equals("type")) {
                Map<String, Object> value = new HashMap<>();
                List<String> options = new ArrayList<>();
                List<ContactsType> types = model.getTypes();
                for (ContactsType contactsType : types) {
                    options.add(contactsType.getName());
                }
                value.put("option", options);
                initdata.put(name, value);

                ComboBoxEditor typeBoxEditor = (ComboBoxEditor) editArea.getCompByFieldname(name);
                if (model.getInitVcard() != null) {
                    typeBoxEditor.setEnabled(false);
                } else {
                    typeBoxEditor.addItemListener(controller);
                }
            }

            //初始化社交经历的选框
            if (name.equals("firstsocialrecord")) {
                // The editor needs the contact id, so model.getContact() must be non-null whenever
                // the template has this field.
                OInitialRecordEditor initEditor = (OInitialRecordEditor) editArea.getCompByFieldname(name);
                initEditor.setContactId(model.getContact().getId());
                initEditor.addActionListener(controller);
            }
            if (name.equals("importance")) {
                // Builds parallel value and code lists led by an empty entry, skipping items whose
                // value is "abandon". A repeated value keeps only its latest code and moves to the
                // end: values A(1), B(2), A(3) give options "", B, A with codes "", 2, 3.
                List<DatadictItem> items = OISEditorProcessor.lookDatadicts("important_degree").getDictItems();
                ArrayList<String> optVals = new ArrayList<>();
                ArrayList<String> optCodes = new ArrayList<>();
                optVals.add("");
                optCodes.add("");
                for (int i = 0; i < items.size(); i++) {
                    if (!items.get(i).getValue().equals("abandon")) {
                        if (!optVals.contains(items.get(i).getValue())) {
                            optVals.add(items.get(i).getValue());
                            optCodes.add(items.get(i).getCode());
                        } else {
                            int index = optVals.indexOf(items.get(i).getValue());
                            optVals.remove(index);
                            optCodes.remove(index);
                            optVals.add(items.get(i).getValue());
                            optCodes.add(items.get(i).getCode());
                        }
                    }
                }
                HashMap<String, Object> values = new HashMap<>();
                values.put("option", optVals);
                values.put("optioncode", optCodes);
                initdata.put(name, values);
            }
            if (name.equals("maritalstatus")) {
                // Same value and code list rules as the importance field, built from the
                // marital_status dictionary.
                List<DatadictItem> items = OISEditorProcessor.lookDatadicts("marital_status").getDictItems();
                ArrayList<String> optVals = new ArrayList<>();
                ArrayList<String> optCodes = new ArrayList<>();
                optVals.add("");
                optCodes.add("");
                for (int i = 0; i < items.size(); i++) {
                    if (!items.get(i).getValue().equals("abandon")) {
                        if (!optVals.contains(items.get(i).getValue())) {
                            optVals.add(items.get(i).getValue());
                            optCodes.add(items.get(i).getCode());
                        } else {
                            int index = optVals.indexOf(items.get(i).getValue());
                            optVals.remove(index);
                            optCodes.remove(index);
                            optVals.add(items.get(i).getValue());
                            optCodes.add(items.get(i).getCode());
                        }
                    }
                }
                HashMap<String, Object> values = new HashMap<>();
                values.put("option", optVals);
                values.put("optioncode", optCodes);
                initdata.put(name, values);
            }
            if (name.equals("childstatus")) {
                // Same value and code list rules as the importance field, built from the
                // child_status dictionary.
                List<DatadictItem> items = OISEditorProcessor.lookDatadicts("child_status").getDictItems();
                ArrayList<String> optVals = new ArrayList<>();
                ArrayList<String> optCodes = new ArrayList<>();
                optVals.add("");
                optCodes.add("");
                for (int i = 0; i < items.size(); i++) {
                    if (!items.get(i).getValue().equals("abandon")) {
                        if (!optVals.contains(items.get(i).getValue())) {
                            optVals.add(items.get(i).getValue());
                            optCodes.add(items.get(i).getCode());
                        } else {
                            int index = optVals.indexOf(items.get(i).getValue());
                            optVals.remove(index);
                            optCodes.remove(index);
                            optVals.add(items.get(i).getValue());
                            optCodes.add(items.get(i).getCode());
                        }
                    }
                }
                HashMap<String, Object> values = new HashMap<>();
                values.put("option", optVals);
                values.put("optioncode", optCodes);
                initdata.put(name, values);
            }

            // canKeys sets which phone kinds the editor offers. Mobile is always first; templates
            // 03 and 03init add home; any other template adds work, and 01, 01init, 04 and 04init
            // also add home. So 01 gives mobile, work, home and 03 gives mobile, home.
            if (name.equals("phone")) {
                OMultipleEditor multipleEditor = (OMultipleEditor) editArea.getCompByFieldname(name);
                multipleEditor.setInputType(OMultipleEditor.InputType.PHONE);
                multipleEditor.getModel().setColorBg(adapterUtil.getGlobalColor("SOFT_BLUE"));
                Map<String, Object> kvs = new HashMap<>();
                List<String> canKeys = new ArrayList<>();
                canKeys.add(ContactsEditorUtil.getProShowType(ContactsProperty.PHONE_MOBILE));
                if (model.getTemplate().equals("03") || model.getTemplate().equals("03init"))
                    canKeys.add(ContactsEditorUtil.getProShowType(ContactsProperty.PHONE_HOME));
                else {
                    canKeys.add(ContactsEditorUtil.getProShowType(ContactsProperty.PHONE_WORK));
                    if (model.getTemplate().equals("01") || model.getTemplate().equals("01init")
                            || model.getTemplate().equals("04") || model.getTemplate().equals("04init"))
                        canKeys.add(ContactsEditorUtil.getProShowType(ContactsProperty.PHONE_HOME));
                }
                kvs.put("canKeys", canKeys);
                // lazyLabel and lazyCaption are extra localized texts given only to the phone
                // editor.
                kvs.put("lazyLabel", adapterUtil.getLocalString("Contacts_Editor_Label_cydowid"));
                kvs.put("lazyCaption", adapterUtil.getLocalString("Contacts_Editor_Caption_cydowid"));
                initdata.put(name, kvs);
            }
            if (name.equals("email")) {
                // Work email is always offered; templates 01, 01init, 04 and 04init also offer
                // personal email.
                OMultipleEditor multipleEditor = (OMultipleEditor) editArea.getCompByFieldname(name);
                multipleEditor.getModel().setColorBg(adapterUtil.getGlobalColor("SOFT_BLUE"));
                Map<String, Object> kvs = new HashMap<>();
                List<String> canKeys = new ArrayList<>();
                canKeys.add(ContactsEditorUtil.getProShowType(ContactsProperty.EMAIL_WORK));
                if (model.getTemplate().equals("01") || model.getTemplate().equals("01init")
                        || model.getTemplate().equals("04") || model.getTemplate().equals("04init"))
                    canKeys.add(ContactsEditorUtil.getProShowType(ContactsProperty.EMAIL_PERSONAL));
                kvs.put("canKeys", canKeys);
                initdata.put(name, kvs);
            }
            if (name.equals("address")) {
                // Templates 03 and 03init offer only a home address; others offer work, and 01,
                // 01init, 04 and 04init add home after it.
                OMultipleEditor multipleEditor = (OMultipleEditor) editArea.getCompByFieldname(name);
                multipleEditor.getModel().setColorBg(adapterUtil.getGlobalColor("SOFT_BLUE"));
                Map<String, Object> kvs = new HashMap<>();
                List<String> canKeys = new ArrayList<>();
                if (model.getTemplate().equals("03") || model.getTemplate().equals("03init"))
                    canKeys.add(ContactsEditorUtil.getProShowType(ContactsProperty.ADDRESS_HOME));
                else {
                    canKeys.add(ContactsEditorUtil.getProShowType(ContactsProperty.ADDRESS_WORK));
                    if (model.getTemplate().equals("01") || model.getTemplate().equals("01init")
                            || model.getTemplate().equals("04") || model.getTemplate().equals("04init"))
                        canKeys.add(ContactsEditorUtil.getProShowType(ContactsProperty.ADDRESS_HOME));
                }

                kvs.put("canKeys", canKeys);
                initdata.put(name, kvs);
            }

            if (name.equals("fax")) {
                OMultipleEditor multipleEditor = (OMultipleEditor) editArea.getCompByFieldname(name);
                multipleEditor.getModel().setColorBg(adapterUtil.getGlobalColor("SOFT_BLUE"));
                Map<String, Object> kvs = new HashMap<>();
                List<String> canKeys = new ArrayList<>();
                // Fax offers a single kind, so the list has one entry in every template.
                canKeys.add(ContactsEditorUtil.getProShowType(ContactsProperty.FAX_DEFAULT));
                kvs.put("canKeys", canKeys);
                initdata.put(name, kvs);
            }

            if (name.equals("defaultflag")) {
                // The listener stops the box from being cleared by a click: every release sets it
                // selected again.
                CheckBoxEditor flagEditor = (CheckBoxEditor) editArea.getCompByFieldname(name);
                flagEditor.addMouseListener(new MouseAdapter() {
                    // Set once, on the first press, to the box's state before any click.
                    private Boolean selected;

                    @Override
                    public void mousePressed(MouseEvent e) {
                        if (selected == null) selected = flagEditor.isSelected();
                    }

                    @Override
                    public void mouseReleased(MouseEvent e) {
                        flagEditor.setSelected(true);
                        // When the box was already selected at the first press, the forced
                        // re-selection leaves no change to report, so the dirty mark is cleared.
                        if (selected)
                            flagEditor.clearDirty();
                    }
                });

                Map<String, Object> value = new HashMap<>();
                value.put("option", adapterUtil.getLocalString("Contacts_Editor_Label_defaultflag"));
                initdata.put(name, value);
            }

            if (name.equals("groups")) {
                // The groups field is read-only text; clicking it or its button opens a group
                // selector, and the selection is the only way the value changes.
                groupsEditor = (TextFieldEditor) editArea.getCompByFieldname(name);
                groupsEditor.setEditable(false);
                groupsEditor.addMouseListener(new MouseAdapter() {
                    @Override
                    public void mouseClicked(MouseEvent e) {
                        // A copy of the ids is passed, so the selector does not hold the model's
                        // own list.
                        List<String> groupIds = new ArrayList<>(model.getGroupIds());
                        ContactsSelector contactsSelector = new ContactsSelector(3, groupIds);
                        contactsSelector.setSelectorCallBack(new SelectorCallBack() {
                            @Override
                            public void getSelectedData(OBaseFrame source, Object data) {
                                if (data instanceof List) {
                                    List<String> ids = (List<String>) data;
                                    // The model's list is cleared and refilled in place rather
                                    // than replaced, so other holders of that list see the new
                                    // selection.
                                    model.getGroupIds().clear();
                                    model.getGroupIds().addAll(ids);
                                    String groupNames = model.getGroupNames();
                                    // The field is updated and the data flagged as changed only
                                    // when the resulting names differ from the text shown, so
                                    // reselecting the same groups marks nothing as changed.
                                    if (!groupsEditor.getText().equals(groupNames)) {
                                        groupsEditor.setValue(groupNames);
                                        model.setDataChange(true);
                                    }
                                }
                            }
                        });
                        contactsSelector.open();
                        // The selector locks the frame that holds this panel while it is open.
                        contactsSelector.lockFrame(FrameUtil.getParentFrame(ContactsEditorPanel.this));
                    }
                });

                // The button repeats the click-to-select behaviour of the field itself.
                GroupsBtn groupsBtn = new GroupsBtn();
                groupsBtn.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        List<String> groupIds = new ArrayList<>(model.getGroupIds());
                        ContactsSelector contactsSelector = new ContactsSelector(3, groupIds);
                        contactsSelector.setSelectorCallBack(new SelectorCallBack() {
                            @Override
                            public void getSelectedData(OBaseFrame source, Object data) {
                                if (data instanceof List) {
                                    List<String> ids = (List<String>) data;
                                    model.getGroupIds().clear();
                                    model.getGroupIds().addAll(ids);
                                    String groupNames = model.getGroupNames();
                                    if (!groupsEditor.getText().equals(groupNames)) {
                                        groupsEditor.setValue(groupNames);
                                        model.setDataChange(true);
                                    }
                                }
                            }
                        });
                        contactsSelector.open();
                        contactsSelector.lockFrame(FrameUtil.getParentFrame(ContactsEditorPanel.this));
                    }
                });

                groupsEditor.add(groupsBtn);
                // The custom layout ignores every child except GroupsBtn and places it as a square
                // at the field's right edge.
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
                        for (Component component : components) {
                            if (component instanceof GroupsBtn) {
                                Rectangle rect = groupsEditor.getBounds();
                                // The side is the field height minus the spacing, inset by half
                                // the spacing: with height 30, spacing 6 and width 200, the button
                                // is 24 by 24 at x 173, y 3.
                                int size = rect.height - groupsEditor.getModel().getSpace();
                                int x = rect.width - size - groupsEditor.getModel().getSpace() / 2;
                                int y = groupsEditor.getModel().getSpace() / 2;
                                component.setBounds(x, y, size, size);
                            }
                        }
                    }
                });

                // A disabled field cannot be clicked, so the selector cannot be opened.
                if (model.isDisableGroup())
                    groupsEditor.setEnabled(false);
            }

            if (name.contains("showmore")) {
                LabelEditor showmore = (LabelEditor) editArea.getCompByFieldname(name);
                showmore.setForeground(adapterUtil.getGlobalColor("SYSTEM_BLUE"));
                showmore.addMouseListener(new MouseAdapter() {
                    @Override
                    public void mouseClicked(MouseEvent e) {
                        // Clicking a showmore label shows every cell whose ignore attribute is the
                        // string "true" and hides all showmore cells, so the extra fields appear
                        // and the link goes away.
                        HashMap<String, Td> tdMap = editArea.getConverter().getTdMap();

                        for (Map.Entry<String, Td> entry : tdMap.entrySet()) {
                            if (entry.getValue().getIgnore() != null && entry.getValue().getIgnore().equals("true")) {
                                editArea.display(entry.getKey(), true);
                            }
                            if (entry.getKey().contains("showmore")) {
                                editArea.display(entry.getKey(), false);
                            }
                        }

                        // Setting the same view again makes the scroll pane lay out the larger
                        // form.
                        scrollPane.setViewportView(editArea);
                        editArea.requestFocus();
                    }

                    @Override
                    public void mouseEntered(MouseEvent e) {
                        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                    }

                    @Override
                    public void mouseExited(MouseEvent e) {
                        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                    }
                });
            }
        }
        // Option lists go in first, then the form's resulting map is stored in the model as the
        // editor key-values.
        editArea.setResult(initdata);
        model.setEditorKvs(editArea.getResult());
    }

    /**
     * Loads field values from the entity map when fromEntity is true, otherwise from the map of
     * edited values, wrapping each in the structure its editor expects. Option-list fields are
     * rebuilt with the value under "input" and end with continue. Phone, email and address, when
     * the model has a contact or an init vcard, take their entries from the model's values cache.
     * Every other key falls through to the address check and is passed on unchanged.
     */
    public void refreshData(boolean fromEntity) {
        Map<String, Object> toEdit = new HashMap<>();
        Map<String, Object> kvs = new HashMap<>();
        if (fromEntity) {
            kvs = model.getEntityKvs();
        } else {
            kvs = model.getEditedKvs();
        }
        for (Map.Entry<String, Object> entry : kvs.entrySet()) {
            if (entry.getKey().equals("defaultflag")) {
                // The checkbox needs its option label again beside the stored value, or its
                // caption would be lost.
                Map<String, Object> value = new HashMap<>();
                value.put("option", adapterUtil.getLocalString("Contacts_Editor_Label_defaultflag"));
                value.put("input", entry.getValue());
                toEdit.put(entry.getKey(), value);
                continue;
            }

            if (entry.getKey().equals("gender")) {
                Map<String, Object> value = new HashMap<>();
                List<String> options = new ArrayList<>();
                options.add(adapterUtil.getLocalString("Contacts_Editor_Label_man"));
                options.add(adapterUtil.getLocalString("Contacts_Editor_Label_woman"));
                value.put("option", options);
                value.put("input", entry.getValue());
                toEdit.put(entry.getKey(), value);
                continue;
            }

            // The type options are rebuilt from the model each time, so the list matches getTypes
            // even when the entity holds a different name.
            if (entry.getKey().equals("type")) {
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

            //初始化社交经历的选框
            if (entry.getKey().equals("firstsocialrecord")) {
                // This branch has no continue; it only sets the contact id and the raw value is
                // then stored by the address check below.
                OInitialRecordEditor initEditor = (OInitialRecordEditor) editArea.getCompByFieldname(entry.getKey());
                initEditor.setContactId(model.getContact().getId());
            }

            if (entry.getKey().equals("importance")) {
                // Option lists follow the same rules as in requireEditArea, with the stored value
                // added under "input".
                List<DatadictItem> items = OISEditorProcessor.lookDatadicts("important_degree").getDictItems();
                ArrayList<String> optVals = new ArrayList<>();
                ArrayList<String> optCodes = new ArrayList<>();
                optVals.add("");
                optCodes.add("");
                for (int i = 0; i < items.size(); i++) {
                    if (!items.get(i).getValue().equals("abandon")) {
                        if (!optVals.contains(items.get(i).getValue())) {
                            optVals.add(items.get(i).getValue());
                            optCodes.add(items.get(i).getCode());
                        } else {
                            int index = optVals.indexOf(items.get(i).getValue());
                            optVals.remove(index);
                            optCodes.remove(index);
                            optVals.add(items.get(i).getValue());
                            optCodes.add(items.get(i).getCode());
                        }
                    }
                }
                HashMap<String, Object> values = new HashMap<>();
                values.put("option", optVals);
                values.put("optioncode", optCodes);
                values.put("input", entry.getValue());
                toEdit.put(entry.getKey(), values);
                continue;
            }
            if (entry.getKey().equals("maritalstatus")) {
                // Same list rules as importance, using the marital_status dictionary.
                List<DatadictItem> items = OISEditorProcessor.lookDatadicts("marital_status").getDictItems();
                ArrayList<String> optVals = new ArrayList<>();
                ArrayList<String> optCodes = new ArrayList<>();
                optVals.add("");
                optCodes.add("");
                for (int i = 0; i < items.size(); i++) {
                    if (!items.get(i).getValue().equals("abandon")) {
                        if (!optVals.contains(items.get(i).getValue())) {
                            optVals.add(items.get(i).getValue());
                            optCodes.add(items.get(i).getCode());
                        } else {
                            int index = optVals.indexOf(items.get(i).getValue());
                            optVals.remove(index);
                            optCodes.remove(index);
                            optVals.add(items.get(i).getValue());
                            optCodes.add(items.get(i).getCode());
                        }
                    }
                }
                HashMap<String, Object> values = new HashMap<>();
                values.put("option", optVals);
                values.put("optioncode", optCodes);
                values.put("input", entry.getValue());
                toEdit.put(entry.getKey(), values);
                continue;
            }
            if (entry.getKey().equals("childstatus")) {
                // Same list rules as importance, using the child_status dictionary.
                List<DatadictItem> items = OISEditorProcessor.lookDatadicts("child_status").getDictItems();
                ArrayList<String> optVals = new ArrayList<>();
                ArrayList<String> optCodes = new ArrayList<>();
                optVals.add("");
                optCodes.add("");
                for (int i = 0; i < items.size(); i++) {
                    if (!items.get(i).getValue().equals("abandon")) {
                        if (!optVals.contains(items.get(i).getValue())) {
                            optVals.add(items.get(i).getValue());
                            optCodes.add(items.get(i).getCode());
                        } else {
                            int index = optVals.indexOf(items.get(i).getValue());
                            optVals.remove(index);
                            optCodes.remove(index);
                            optVals.add(items.get(i).getValue());
                            optCodes.add(items.get(i).getCode());
                        }
                    }
                }
                HashMap<String, Object> values = new HashMap<>();
                values.put("option", optVals);
                values.put("optioncode", optCodes);
                values.put("input", entry.getValue());
                toEdit.put(entry.getKey(), values);
                continue;
            }

            //处理cydowId
            if (model.getContact() == null && model.getInitVcard() == null || !entry.getKey().equals("phone")) {
            } else {
                // Reached only when the key is phone and the model has a contact or an init vcard,
                // since && binds tighter than ||. Templates 03 and 03init get mobile and home, 04
                // and 04init get mobile, work and home, and others get mobile and work.
                Map<String, Object> value = (Map<String, Object>) entry.getValue();
                List<String> canKeys = new ArrayList<>();
                canKeys.add(ContactsEditorUtil.getProShowType(ContactsProperty.PHONE_MOBILE));
                if (model.getTemplate().equals("03") || model.getTemplate().equals("03init"))
                    canKeys.add(ContactsEditorUtil.getProShowType(ContactsProperty.PHONE_HOME));
                else {
                    canKeys.add(ContactsEditorUtil.getProShowType(ContactsProperty.PHONE_WORK));
                    if (model.getTemplate().equals("04") || model.getTemplate().equals("04init"))
                        canKeys.add(ContactsEditorUtil.getProShowType(ContactsProperty.PHONE_HOME));
                }
                List<Map<String, String>> values = new ArrayList<>();
                // Entries matching a phone kind, or keyed "cydowid", are moved from the cache into
                // this field; removing them leaves the cache with only entries no field has taken.
                // Cache entries must all have a non-null "key".
                for (Iterator<Map<String, String>> iterator = model.getValuesCache().iterator(); iterator.hasNext(); ) {
                    Map<String, String> next = iterator.next();
                    if (canKeys.contains(next.get("key")) || next.get("key").equals("cydowid")) {
                        values.add(next);
                        iterator.remove();
                    }
                }
                value.put("values", values);
                value.put("canKeys", canKeys);
                toEdit.put(entry.getKey(), value);
                continue;
            }

            //处理email
            if (model.getContact() == null && model.getInitVcard() == null || !entry.getKey().equals("email")) {
            } else {
                // Reached only for email when a contact or init vcard exists; work email always,
                // personal email too for templates 04 and 04init. Matching cache entries are moved
                // out as for phone.
                Map<String, Object> value = (Map<String, Object>) entry.getValue();
                List<String> canKeys = new ArrayList<>();
                canKeys.add(ContactsEditorUtil.getProShowType(ContactsProperty.EMAIL_WORK));
                if (model.getTemplate().equals("04") || model.getTemplate().equals("04init"))
                    canKeys.add(ContactsEditorUtil.getProShowType(ContactsProperty.EMAIL_PERSONAL));
                List<Map<String, String>> values = new ArrayList<>();
                for (Iterator<Map<String, String>> iterator = model.getValuesCache().iterator(); iterator.hasNext(); ) {
                    Map<String, String> next = iterator.next();
                    if (canKeys.contains(next.get("key"))) {
                        values.add(next);
                        iterator.remove();
                    }
                }
                value.put("values", values);
                value.put("canKeys", canKeys);
                toEdit.put(entry.getKey(), value);
                continue;
            }

            //处理address
            if (model.getContact() == null && model.getInitVcard() == null || !entry.getKey().equals("address")) {
                // This branch collects every key not handled above, including phone and email when
                // the model has neither a contact nor an init vcard.
                toEdit.put(entry.getKey(), entry.getValue());
            } else {
                // Template 03 and 03init take home addresses only, others work, with home added
                // for 04 and 04init. Matching cache entries move out of the cache, and entries
                // from an init vcard are rewritten first.
                Map<String, Object> value = (Map<String, Object>) entry.getValue();
                List<String> canKeys = new ArrayList<>();
                if (model.getTemplate().equals("03") || model.getTemplate().equals("03init"))
                    canKeys.add(ContactsEditorUtil.getProShowType(ContactsProperty.ADDRESS_HOME));
                else {
                    canKeys.add(ContactsEditorUtil.getProShowType(ContactsProperty.ADDRESS_WORK));
                    if (model.getTemplate().equals("04") || model.getTemplate().equals("04init"))
                        canKeys.add(ContactsEditorUtil.getProShowType(ContactsProperty.ADDRESS_HOME));
                }
                List<Map<String, String>> values = new ArrayList<>();
                for (Iterator<Map<String, String>> iterator = model.getValuesCache().iterator(); iterator.hasNext(); ) {
                    Map<String, String> next = iterator.next();
                    if (canKeys.contains(next.get("key"))) {
                        if (model.getInitVcard() != null) {
                            handleInitVcardAddress(next);//处理一下vcard初始地址
                        }
                        values.add(next);
                        iterator.remove();
                    }
                }
                value.put("values", values);
                value.put("canKeys", canKeys);
                toEdit.put(entry.getKey(), value);
            }
        }
        editArea.setResult(toEdit);
        updateToolBar();
    }

    public void updateToolBar() {
        // Delete is enabled when the contact or the vcard already has an id, meaning there is a
        // stored record to delete.
        if ((model.getContact() != null && model.getContact().getId() != null)
                || model.getVcard() != null && model.getVcard().getId() != null) {
            setCanDelete(true);
        } else {
            setCanDelete(false);
        }
    }

    /**
     * Builds a new form for the model's current template path. When the panel is disabled the
     * read-only changes are applied to the new form too. refreshData(false) then reloads from the
     * edited values, so user input made before the switch carries over.
     */
    public void updateType() {
        editArea = TabelPanelFactory.createPanel(model.getTplPath());
        // Mirrors readOnly for the rebuilt form, since the new components do not inherit those
        // changes.
        if (!isEnabled()) {
            ((LabelEditor) editArea.getCompByFieldname("required/sname")).setVisible(false);
            editArea.display("qrcode");
            editArea.display("explain");
            editArea.requestFocus();
        }
        scrollPane.setViewportView(editArea);
        requireEditArea();
        refreshData(false);
        revalidate();
        repaint();
        editArea.requestFocus();
    }

    public void refreshTypes() {
        // Rebuilds the type options from the model while keeping the combo's current value as the
        // selection.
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
     * Changes each JSON value of the address entry in place into display text: name and address
     * joined by a full-width comma, only the one that is non-empty, or an empty string when both
     * are empty. For example {"name":"Office","address":"5 Main St"} becomes "Office，5 Main St". A
     * value that fails to parse is left unchanged.
     */
    private void handleInitVcardAddress(Map<String, String> next) {
        for (Map.Entry<String, String> entry : next.entrySet()) {
            String value = entry.getValue();
            if (ContactsComUtil.isJSONType(value)) {
                try {
                    JSONObject json = new JSONObject(value);
                    String name = json.optString("name");
                    String address = json.optString("address");
                    String newValue = "";
                    if (!StringUtils.isEmpty(name) && !StringUtils.isEmpty(address)) {
                        newValue = name + "，" + address;
                    } else if (!StringUtils.isEmpty(name)) {
                        newValue = name;
                    } else if (!StringUtils.isEmpty(address)) {
                        newValue = address;
                    }
                    entry.setValue(newValue);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Small square button painted as a white fill with the groups image fitted over it; it is
     * placed inside the groups field by that field's custom layout.
     */
    private class GroupsBtn extends JButton {
        private BufferedImage image;

        public GroupsBtn() {
            image = (BufferedImage) adapterUtil.getLocalImage("/contacts/content/groups.png");
            setContentAreaFilled(false);
            setOpaque(false);
            addMouseListener(new MouseAdapter() {
                @Override
                public void mouseEntered(MouseEvent e) {
                    setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                }

                @Override
                public void mouseExited(MouseEvent e) {
                    setCursor(Cursor.getDefaultCursor());
                }
            });
        }

        @Override
        public void paint(Graphics g) {
            // The whole button area is filled first, so nothing from the default button painting
            // shows under the image.
            Area area = new Area(new Rectangle(0, 0, getWidth(), getHeight()));
            OriPainter.fillAreaWithSingleColor(g, area, Color.WHITE);
            OriPainter.drawFitImageEx(g, image, area);
        }
    }

    /**
     * Reloads the group names from the model; nothing happens when the template has no groups
     * field.
     */
    public void refreshGroupsField() {
        if (groupsEditor != null) {
            groupsEditor.setValue(model.getGroupNames());
        }
    }

    /**
     * Keeps the shown groups in step with one group that has changed. When one of its relations
     * names this contact, the group id is added if missing and the text refreshed. Otherwise the
     * id is removed if present. An unsaved contact, whose id is null, is ignored.
     */
    public void refreshGroup(ContactsGroup group) {
        if (model.getContact().getId() == null) return;

        List<ContactsGroupRelation> groupRelations = group.getGroupRelations();
        for (ContactsGroupRelation relation : groupRelations) {
            if (relation.getContactId().equals(model.getContact().getId())) {
                if (groupsEditor != null) {
                    if (!model.getGroupIds().contains(group.getId()))
                        model.getGroupIds().add(group.getId());
                    groupsEditor.setValue(model.getGroupNames());
                }
                // Returning here skips the removal below, once a relation for this contact is
                // found.
                return;
            }
        }

        if (groupsEditor != null) {
            if (model.getGroupIds().contains(group.getId())) {
                model.getGroupIds().remove(group.getId());
                groupsEditor.setValue(model.getGroupNames());
            }
        }
    }

    /**
     * Disables the panel and hides every toolbar button. The same form changes are repeated by
     * updateType when it rebuilds a disabled panel.
     */
    public void readOnly() {
        setEnabled(false);
        if (shareBtn != null)
            shareBtn.setVisible(false);
        saveBtn.setVisible(false);
        if (deleteBtn != null)
            deleteBtn.setVisible(false);
        ((LabelEditor) editArea.getCompByFieldname("required/sname")).setVisible(false);
        editArea.display("qrcode");
        editArea.display("explain");
        editArea.requestFocus();
    }
}
