/*
 * Builds the Swing contact editor: a toolbar with save and share buttons sits above a scrollable
 * form built from the template path that ContactsEditorModel supplies. Button actions and item
 * changes on the type combo box go to a ContactsEditorController created with this panel. After
 * the form is built, requireEditArea styles fields and seeds labels and option lists, and
 * refreshData then fills values from the model and regenerates the QR code image. updateType
 * repeats the same sequence on a new form, so both paths call requireEditArea before refreshData.
 */
package com.dordenia.app.contacts.view.editor;

import com.dordenia.app.contacts.data.entity.ContactsType;
import com.dordenia.app.contacts.util.ContactsComUtil;
import com.dordenia.app.explorer.widget.mainstruct.MainContentPanel;
import com.dordenia.app.explorer.widget.mainstruct.TabelPanelFactory;
import com.dordenia.app.explorer.widget.mainstruct.comp.ComboBoxEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.LabelEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.TextFieldEditor;
import com.dordenia.framework.utils.QRCodeUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.version.VersionManager;
import com.dordenia.framework.widget.basic.OJImagePane;
import com.dordenia.framework.widget.basic.OScrollBar;
import com.dordenia.framework.widget.basic.OToolBarButton;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.Utils;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

public class ContactsEditorPanel extends JPanel {

    /**
     * Supplies the template path, the contact types, entity and edited key/value maps, the vcard
     * and the last QR file name.
     */
    private ContactsEditorModel model;
    private ContactsEditorController controller;

    private OToolBarButton saveBtn;
    private OToolBarButton shareBtn;

    private UIAdapterUtil adapterUtil;
    /**
     * Base spacing read once in the constructor; half of it is the toolbar inset and double it is
     * the gap after the save button.
     */
    private int space;
    /**
     * Replaced by updateType, so callers should fetch it through getEditArea rather than keep a
     * reference.
     */
    private MainContentPanel editArea;
    private JScrollPane scrollPane;

    public ContactsEditorPanel(ContactsEditorModel model) {
        this.model = model;
        // The controller is created before createComps because the buttons and the type combo box
        // register it as their listener there.
        controller = new ContactsEditorController(this);
        adapterUtil = UIAdapterUtil.getInstance();
        space = adapterUtil.getGlobalBaseSize("SPACING");

        createComps();
    }

    private void createComps() {
        setBackground(adapterUtil.getGlobalColor("SOFT_BLUE"));
        // One full-width column with two rows and no gap between them: the toolbar row at natural
        // height, then a row that grows to take the rest of the height.
        setLayout(new MigLayout("insets 0", "[100%]", "[]0[grow]"));

        OJImagePane btnArea = new OJImagePane(adapterUtil.getLocalImage("contacts/toolbar/bg.jpg"), "Scaled");
        btnArea.setOpaque(false);
        btnArea.setLayout(new MigLayout("insets " + (space / 2), "[100%, right]", ""));
        saveBtn = new OToolBarButton();
        Image[] images = new Image[3];
        images[0] = adapterUtil.getLocalImage("contacts/toolbar/save_enabled.png");
        images[1] = adapterUtil.getLocalImage("contacts/toolbar/save_disabled.png");
        images[2] = adapterUtil.getLocalImage("contacts/toolbar/save_enabled.png");
        saveBtn.setButtonIcons(images);
        saveBtn.setText(adapterUtil.getLocalString("Contacts_Action_Save"));
        saveBtn.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
        saveBtn.setTextColor(adapterUtil.getGlobalColor("SYSTEM_BLUE"));
        saveBtn.setActionCommand("SAVE");
        saveBtn.addActionListener(controller);
        // Both buttons share cell 0 0 of a right-aligned column, so they sit side by side at the
        // right edge; the trailing "!" fixes their height to COMP_HEIGHT.
        btnArea.add(saveBtn, "cell 0 0, gapright " + space * 2 + ", h " + adapterUtil.getGlobalBaseSize("COMP_HEIGHT") + "!");

        shareBtn = new OToolBarButton();
        images = new Image[3];
        images[0] = adapterUtil.getLocalImage("/contacts/toolbar/share.png");
        images[1] = adapterUtil.getLocalImage("/contacts/toolbar/share.png");
        images[2] = adapterUtil.getLocalImage("/contacts/toolbar/share.png");
        shareBtn.setButtonIcons(images);
        shareBtn.setText(adapterUtil.getLocalString("Contacts_Toolbar_Share"));
        shareBtn.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
        shareBtn.setTextColor(adapterUtil.getGlobalColor("SYSTEM_BLUE"));
        shareBtn.setActionCommand("SHARE");
        shareBtn.addActionListener(controller);
        btnArea.add(shareBtn, "cell 0 0, h " + adapterUtil.getGlobalBaseSize("COMP_HEIGHT") + "!");
        add(btnArea, "span, growx");

        // The form's fields come entirely from the template at model.getTplPath(); the field names
        // it defines drive every branch in requireEditArea.
        editArea = TabelPanelFactory.createPanel(model.getTplPath());
        requireEditArea();
        // Runs before the form is wrapped in the scroll pane, so the first QR code is generated
        // while the form is not yet displayed.
        refreshData(true);

        scrollPane = new JScrollPane(editArea);
        scrollPane.setBorder(null);
        scrollPane.setOpaque(true);
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        // Horizontal scrolling is turned off, so the form is laid out to the viewport width and
        // only scrolls vertically.
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        OScrollBar scrollBar = new OScrollBar(1, adapterUtil.getGlobalColor("SYSTEM_BLUE"));
        scrollPane.setVerticalScrollBar(scrollBar);
        add(scrollPane, "span, grow");
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void requireEditArea() {
        Set<String> keySet = editArea.getConverter().getTdMap().keySet();
        Map<String, Object> initdata = new HashMap<>();
        for (String name : keySet) {
            if (name.contains("/sname")) {
                // The label key is built from the field name without its suffix: "phone/sname"
                // looks up "Contacts_Editor_Label_phone".
                initdata.put(name, adapterUtil.getLocalString("Contacts_Editor_Label_" + name.replaceAll("/sname", "")));
            }
            if (name.contains("info")) {
                LabelEditor labelEditor = (LabelEditor) editArea.getCompByFieldname(name);
                labelEditor.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, adapterUtil.getGlobalColor("DEEP_BLUE")));
                labelEditor.setHorizontalAlignment(SwingConstants.LEFT);
            }
            if (name.equals("gender")) {
                Map<String, Object> value = new HashMap<>();
                List<String> options = new ArrayList<>();
                // Woman comes first and man second; refreshData builds the same list in the same
                // order, so both option lists match.
                options.add(adapterUtil.getLocalString("Contacts_Editor_Label_woman"));
                options.add(adapterUtil.getLocalString("Contacts_Editor_Label_man"));
                value.put("option", options);
                initdata.put(name, value);
            }
            if (name.contains("required")) {
                LabelEditor labelEditor = (LabelEditor) editArea.getCompByFieldname(name);
                labelEditor.setHorizontalAlignment(SwingConstants.LEFT);
                labelEditor.setForeground(adapterUtil.getGlobalColor("RED"));
                labelEditor.setFont(adapterUtil.getGlobalFont("SMALL_FONT"));
            }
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
                // Selecting another type notifies the controller, which can lead to updateType
                // rebuilding the form for that type.
                typeBoxEditor.addItemListener(controller);
            }
            // The contact id stays editable only on templates that also offer a type field;
            // otherwise both the component and its model are locked.
            if (name.equals("cydowid") && !keySet.contains("type")) {
                TextFieldEditor textFieldEditor = (TextFieldEditor) editArea.getCompByFieldname(name);
                textFieldEditor.setEditable(false);
                textFieldEditor.getModel().setCanEdited(false);
            }
        }
        editArea.setResult(initdata);
        // The model keeps what the form reports after seeding, not initdata itself, so it reflects
        // the form's full key set.
        model.setEditorKvs(editArea.getResult());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void refreshData(boolean fromEntity) {
        Map<String, Object> toEdit = new HashMap<>();
        Map<String, Object> kvs = new HashMap<>();
        if (fromEntity) {
            kvs = model.getEntityKvs();
        } else {
            kvs = model.getEditedKvs();
        }
        for (Map.Entry<String, Object> entry : kvs.entrySet()) {
            // Combo fields need their option list sent again with the selected value under
            // "input", since setResult receives a fresh map each time.
            if (entry.getKey().equals("gender")) {
                Map<String, Object> value = new HashMap<>();
                List<String> options = new ArrayList<>();
                options.add(adapterUtil.getLocalString("Contacts_Editor_Label_woman"));
                options.add(adapterUtil.getLocalString("Contacts_Editor_Label_man"));
                value.put("option", options);
                value.put("input", entry.getValue());
                toEdit.put(entry.getKey(), value);
            } else if (entry.getKey().equals("type")) {
                Map<String, Object> value = new HashMap<>();
                List<String> options = new ArrayList<>();
                List<ContactsType> types = model.getTypes();
                for (ContactsType contactsType : types) {
                    options.add(contactsType.getName());
                }
                value.put("option", options);
                value.put("input", entry.getValue());
                toEdit.put(entry.getKey(), value);
            } else {
                toEdit.put(entry.getKey(), entry.getValue());
            }
        }
        editArea.setResult(toEdit);
        // Each refresh regenerates the QR code, so a changed id or name is shown right away.
        getQrcode();
    }

    /**
     * Rebuilds the form for the template now returned by the model, swaps it into the existing
     * scroll pane and refills it from edited values; revalidate and repaint are needed because the
     * viewport's component changed.
     */
    public void updateType() {
        editArea = TabelPanelFactory.createPanel(model.getTplPath());
        scrollPane.setViewportView(editArea);
        requireEditArea();
        refreshData(false);
        revalidate();
        repaint();
        editArea.requestFocus();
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
     * Does nothing unless the vcard has a non-empty id and dordeniaId and the template has a qrcode
     * field. Any exception while encoding or reading is caught, and the label keeps its previous
     * icon.
     */
    public void getQrcode() {
        if (model.getVcard() == null || model.getVcard().getId() == null || model.getVcard().getId().isEmpty() || model.getVcard().getDordeniaId() == null || model.getVcard().getDordeniaId().isEmpty()) {
            return;
        }
        if (editArea.getCompByFieldname("qrcode") != null) {
            try {
                // The previous image file is deleted before a new one is written, so at most one
                // file per editor is left in the temp folder.
                clearQrcodeFile();

                JSONObject json = new JSONObject();
                String dordeniaId = model.getVcard().getDordeniaId();
                String name = model.getVcard().getName();
                json.put("id", model.getVcard().getId());
                json.put("cydowid", dordeniaId);
                json.put("name", name);
                // The payload carries the contact's id, cydowid and name plus fixed card and
                // device descriptors and the app version.
                json.put("cardtype", 2);
                json.put("devicetype", "pc");
                json.put("deviceos", "windows");
                json.put("version", VersionManager.getInstance().getVersion());

                // The millisecond timestamp gives each generation a distinct name, so the file
                // being read is never the one just deleted.
                String fileName = "vQcode" + System.currentTimeMillis();
                QRCodeUtil.encode(json.toString(), Utils.TEMP_DIR, fileName, false);
                // Reads the encoder's output by adding ".jpg" to the bare file name passed to
                // encode.
                BufferedImage read = ImageIO.read(new File(Utils.TEMP_DIR + fileName + ".jpg"));
                LabelEditor qcode = (LabelEditor) editArea.getCompByFieldname("qrcode");
                // The image is scaled to the label's current size.
                qcode.setIcon(new ImageIcon(ContactsComUtil.resizeBuff(read, qcode.getWidth(), qcode.getHeight())));
                // Only the bare name is stored; clearQrcodeFile rebuilds the full path from
                // TEMP_DIR and ".jpg".
                model.setQrcodePath(fileName);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Does nothing when no QR code has been generated yet or the file is already gone.
     */
    public void clearQrcodeFile() {
        if (model.getQrcodePath() != null) {
            File file = new File(Utils.TEMP_DIR + model.getQrcodePath() + ".jpg");
            if (file.exists()) {
                file.delete();
            }
        }
    }
}
