/*
 * Lays out one record editor. At the top is a toolbar strip whose save, delete and share buttons
 * send action commands to a RecordEditorController; below it is a scrollable form built from the
 * model's XML template by TabelPanelFactory. The form is filled in two passes: first with values
 * OISEditorTool derives from the InfoSnippet plus the required and passed-days texts, then with
 * localized field labels. refreshData then sets the title and delete button by whether the snippet
 * is new. For an existing first record it also reveals template fields marked ignore and loads the
 * initial vcard editor, whose save events write back into the model.
 */
package com.dordenia.app.contacts.record.edit;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorParamEngine;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.mainstruct.MainContentPanel;
import com.dordenia.app.explorer.widget.mainstruct.TabelPanelFactory;
import com.dordenia.app.explorer.widget.mainstruct.comp.LabelEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.OInitVcardEditor;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OImagePanel;
import com.dordenia.framework.widget.basic.OScrollBar;
import com.dordenia.framework.widget.basic.OToolBarButton;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tablelayout.model.Td;
import com.dordenia.sysplat.common.tool.date.OriDate;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang.StringUtils;

public class RecordEditorPanel extends JPanel{

    private RecordEditorModel model;

    private RecordEditorController controller;

    private OToolBarButton saveBtn;

    private OToolBarButton deleteBtn;

    private OToolBarButton shareBtn;

    private UIAdapterUtil adapterUtil;

    /**
     * Base spacing unit from the global SPACING size; toolbar insets use half of it and the gaps
     * between buttons use twice it.
     */
    private int space;

    private MainContentPanel editArea;

    private OImagePanel btnArea;
    private JScrollPane scrollPane;

    private RecordEditor editor;

    /**
     * The controller is created before createComps, because every button and the attachment card
     * register it as their listener.
     */
    public RecordEditorPanel(RecordEditor editor, RecordEditorModel model) {
        this.editor = editor;
        this.model = model;
        this.controller = new RecordEditorController(editor,this, this.model);
        adapterUtil = UIAdapterUtil.getInstance();
        this.space = adapterUtil.getGlobalBaseSize("SPACING");

        createComps();
    }

    private void createComps() {
        this.setBackground(adapterUtil.getGlobalColor("SOFT_BLUE"));

        // One full-width column and two rows with no gap between them: the toolbar keeps its
        // natural height and the form row grows into the rest.
        this.setLayout(new MigLayout("insets 0", "[100%]", "[]0[grow]"));

        btnArea = new OImagePanel((BufferedImage)adapterUtil.getLocalImage("contacts/toolbar/bg.jpg"), OImagePanel.DisplayMode.STRETCH);
        btnArea.setOpaque(false);
        // With a SPACING of 10, for example, the strip gets insets of 5, and the right-aligned
        // column packs the buttons against the right edge.
        btnArea.setLayout(new MigLayout("insets " + space / 2, "[100%, right]", ""));

        saveBtn = new OToolBarButton();
        // Three icon slots: the first two take the same enabled image and the third the disabled
        // one, and delete and share repeat this pattern.
        Image[] images = new Image[3];
        images[0] = adapterUtil.getLocalImage("contacts/toolbar/save_enabled.png");
        images[1] = adapterUtil.getLocalImage("contacts/toolbar/save_enabled.png");
        images[2] = adapterUtil.getLocalImage("contacts/toolbar/save_disabled.png");
        saveBtn.setButtonIcons(images);
        saveBtn.setText(adapterUtil.getLocalString("Contacts_Action_Save"));
        saveBtn.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
        saveBtn.setTextColor(adapterUtil.getGlobalColor("SYSTEM_BLUE"));
        // The controller tells the buttons apart only by the command strings SAVE, DELETE and
        // SHARE.
        saveBtn.setActionCommand("SAVE");
        saveBtn.addActionListener(this.controller);
        // All three buttons share cell 0 0 so they sit in one row. The trailing ! fixes their
        // height at COMP_HEIGHT, and only the last button has no right gap.
        btnArea.add(saveBtn, "cell 0 0, gapright " + space * 2 + ", h " + adapterUtil.getGlobalBaseSize("COMP_HEIGHT") + "!");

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
        deleteBtn.addActionListener(this.controller);
        btnArea.add(deleteBtn, "cell 0 0, gapright " + space * 2 + ", h " + adapterUtil.getGlobalBaseSize("COMP_HEIGHT") + "!");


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
        shareBtn.addActionListener(this.controller);
        btnArea.add(shareBtn, "cell 0 0, h " + adapterUtil.getGlobalBaseSize("COMP_HEIGHT") + "!");


        this.add(btnArea, "span, growx");

        InfoSnippet info = model.getInfo();
        // pips hands the form builder the snippet itself and its template flag.
        Map<String,Object> params = OISEditorParamEngine.createMainStructParams();
        Map pipsParams = (Map)params.get("pips");
        pipsParams.put("istemplate",info.getIstemplate());
        pipsParams.put("infosnippet",info);

        Map listenerParams = (Map)params.get("listener");


        // The attachment card reports both action and property-change events to the controller
        ArrayList<Map<String,Object>> unstrudataList = new ArrayList<>();

        Map<String,Object> listItem = new HashMap<>();
        listItem.put("eventType","actionPerformed");
        listItem.put("listener",controller);
        unstrudataList.add(listItem);

        listItem = new HashMap<>();
        listItem.put("eventType","propertyChange");
        listItem.put("listener",controller);
        unstrudataList.add(listItem);

        listenerParams.put("unstrudata_card",unstrudataList);

        // The template is parsed here, and its component and cell maps let createMainStructMap
        // turn the snippet's mainstruct into per-field values.
        editArea = TabelPanelFactory.createPanel(this.model.getTplPath(), params);
        HashMap<String, JComponent> compMap = editArea.getParser().getCompMap();

        HashMap<String, Td> tdMap = editArea.getConverter().getTdMap();

        Map<String, Object> createMainStructMap = OISEditorTool.createMainStructMap(info, compMap, tdMap);

        createMainStructMap.put("required",adapterUtil.getLocalString("Contacts_Editor_Label_required"));

        // The passed-days hint applies only to a first record that already exists, and it needs
        // eventtime to be a Date in the loaded mainstruct. For example, an eventtime three
        // calendar days ago gives days = 3, which is formatted into the localized template; a time
        // today or later leaves the hint empty.
        if(model.isFirstRecord() && !this.model.isCreate()) {
            Date date = (Date) info.getMainstruct().get("eventtime");
            String showDate = "";
            Date now = new Date();
            if (date.before(now)) {
                int days = OriDate.dateDiffByPureDay(date, now);
                if (days > 0) {
                    showDate += String.format(adapterUtil.getLocalString("Contacts_Record_Tip_InitialPassedDays"), days);
                }
            }
            createMainStructMap.put("passdays", showDate);
        }else {
            createMainStructMap.put("passdays", "");
        }


        // The attachment card always gets infoid and filename. An existing record also gets format
        // and size from its stored unstructured data. When no such data is stored, format imglist
        // with size 0 is added only if that is the mainstruct's format.
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("infoid",info.getId());
            jsonData.put("filename",model.getInfo().getLocaltitle());
            if(!this.model.isCreate()) {
                UnstruData unstruData = OISEditorProcessor.getUnstruData(info.getId());
                if (unstruData != null) {
                    jsonData.put("fileformat", info.getMainstruct().get("dformat"));
                    jsonData.put("filesize", unstruData.getSize());
                } else {
                    String dformat = (String) info.getMainstruct().get("dformat");
                    if(!StringUtils.isEmpty(dformat) && "imglist".equals(dformat)) {
                        jsonData.put("fileformat", dformat);
                        jsonData.put("filesize",0);

                    }
                }
            }
            createMainStructMap.put("unstrudata_card",jsonData);
        } catch (JSONException ex) {
            OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
            createMainStructMap.put("unstrudata_card",jsonData);
        }

        editArea.setResult(createMainStructMap);

        // Labels and label styling are applied in a second pass, after the values are set.
        requireEditArea();

        scrollPane = new JScrollPane(editArea);
        scrollPane.setBorder(null);
        scrollPane.setOpaque(true);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        // Horizontal scrolling is never offered, so the form has to fit the editor's width.
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        OScrollBar scrollBar = new OScrollBar(JScrollBar.VERTICAL, (adapterUtil.getGlobalColor("SYSTEM_BLUE")));
        scrollPane.setVerticalScrollBar(scrollBar);

        add(scrollPane, "span, grow");


        // Must come after editArea is built, since the toolbar update and the vcard handling read
        // form components.
        this.refreshData();

        // Focus on the title field is deferred to a later event-thread turn and happens only while
        // saving is enabled.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                if (RecordEditorPanel.this.saveBtn.isEnabled()) {
                    JComponent comp = (JComponent) editArea.getCompByFieldname("localtitle");
                    comp.requestFocus();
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
     * Builds a label text for every template cell whose name contains /sname. The attachment
     * card's label is a fixed literal, and each other label is a localized string keyed by the
     * field name; a key localtitle/sname, for example, would look up
     * Contacts_Record_Label_localtitle. The required hint is styled red, and the passed-days label
     * is hidden outside first-record mode.
     */
    private void requireEditArea() {
        Set<String> keySet = editArea.getConverter().getTdMap().keySet();
        Map<String, Object> initdata = new HashMap<String, Object>();
        for (String name : keySet) {
            if(name.equals("unstrudata_card/sname")){
                initdata.put(name,"图片文件：");
            }else if (name.contains("/sname")) {
                initdata.put(name, this.adapterUtil.getLocalString("Contacts_Record_Label_" + name.replaceAll("/sname", "")));
            }
            if (name.equals("initvcard")) {
                int i = 2;
            }
        }
        LabelEditor labelEditor = (LabelEditor)editArea.getCompByFieldname("required");
        labelEditor.setHorizontalAlignment(SwingConstants.LEFT);
        labelEditor.setForeground(adapterUtil.getGlobalColor("RED"));
        labelEditor.setFont(adapterUtil.getGlobalFont("SMALL_FONT"));


        LabelEditor passdaysEditor = (LabelEditor)editArea.getCompByFieldname("passdays");
        passdaysEditor.setHorizontalAlignment(SwingConstants.LEFT);
        passdaysEditor.setFont(adapterUtil.getGlobalFont("SMALL_FONT"));
        if(!model.isFirstRecord()){
            passdaysEditor.setVisible(false);
        }
        editArea.setResult(initdata);
    }

    /**
     * A snippet with an id is an existing record: it can be deleted and the window shows its
     * title. A new one cannot be deleted and gets one of two fixed titles, chosen by first-record
     * mode. In first-record mode the protagonist field is disabled, so the person cannot be
     * changed.
     */
    public void updateToolBar() {
        if (!this.model.isCreate()) {
            setCanDelete(true);
            editor.setTitle(this.model.getInfo().getLocaltitle());
        } else {
            setCanDelete(false);
            if (this.model.isFirstRecord()) {
                editor.setTitle(adapterUtil.getLocalString("Contacts_Record_Title_NewFirstRecord"));
            } else {
                editor.setTitle(adapterUtil.getLocalString("Contacts_Record_Title_NewRecord"));
            }
        }

        if(model.isFirstRecord()){
            JComponent comp = (JComponent) editArea.getCompByFieldname("protagonist");
            comp.setEnabled(false);
        }
    }

    /**
     * Vcard handling runs only for an existing first record whose initial vcard data is found;
     * otherwise only the toolbar and title are refreshed.
     */
    public void refreshData() {
        this.updateToolBar();

        if (this.model.isFirstRecord() && !model.isCreate()) {
            Map initVcardMap = model.getInitVcardMap();
            if (initVcardMap != null) {
                boolean doDisplay = false;
                HashMap<String, Td> tdMap = editArea.getConverter().getTdMap();
                // Show the fields the template hides by default
                for (Map.Entry<String, Td> entry : tdMap.entrySet()) {
                    if (entry.getValue().getIgnore() != null && entry.getValue().getIgnore().equals("true")) {
                        editArea.display(entry.getKey(), true);
                        doDisplay = true;
                    }
                }

                // The vcard editor is wired and filled only when at least one hidden field was
                // revealed.
                if (doDisplay) {
                    OInitVcardEditor initVcardComp = (OInitVcardEditor) editArea.getCompByFieldname("initvcard");
                    initVcardComp.addActionListener(new ActionListener() {

                        @Override
                        public void actionPerformed(ActionEvent e) {
                            // Save events carry the edited vcard map as the event source, and the
                            // model copies it so that later getInitVcardMap calls return the edit.
                            if ("save".equals(e.getActionCommand()) && e.getSource() != null && e.getSource() instanceof HashMap) {
                                model.setInitVcardMap((HashMap) e.getSource());
                            }
                        }
                    });

                    initVcardComp.setValue(initVcardMap);
                }
            }
        }
    }

    /**
     * Makes the panel view-only: disables it, hides all three buttons and the label under
     * required/sname, then moves focus to the form.
     */
    public void readOnly() {
        this.setEnabled(false);
        this.shareBtn.setVisible(false);
        this.saveBtn.setVisible(false);
        this.deleteBtn.setVisible(false);


        LabelEditor labelEditor = (LabelEditor)editArea.getCompByFieldname("required/sname");
        labelEditor.setVisible(false);

        editArea.requestFocus();
    }

    public RecordEditorModel getModel() {
        return model;
    }

    public RecordEditorController getController() {
        return controller;
    }

    public RecordEditor getEditor() {
        return editor;
    }

    public void setEditor(RecordEditor editor) {
        this.editor = editor;
    }

    public MainContentPanel getEditArea() {
        return editArea;
    }

    public void close(){
        this.editArea.destory();
    }
}
