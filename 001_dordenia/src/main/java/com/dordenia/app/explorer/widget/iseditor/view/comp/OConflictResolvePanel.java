/*
 * Provides the content of a conflict-resolution dialog. Only the resolution types that the model's
 * map marks true are shown, as radio buttons in a fixed order. Picking a button stores the type in
 * the model, shows the rename or version field as needed, and rebuilds the layout. Through doOK or
 * doCancel (driven by "yes"/"no" commands), or the frame hook, the result reaches
 * ConflictResolvedListeners as one event, and the frame is then closed. setFrame must be called
 * before any close path, because doOK, doCancel and the executer hook all dereference frame.
 */
package com.dordenia.app.explorer.widget.iseditor.view.comp;

import com.dordenia.app.explorer.widget.iseditor.event.ConflictResolvedEvent;
import com.dordenia.app.explorer.widget.iseditor.event.ConflictResolvedListener;
import com.dordenia.app.explorer.widget.iseditor.util.ConflictResolutionEx;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.iseditor.view.model.BasicConflictResolveModel;
import com.dordenia.framework.internalframe.OBaseFrameExecuter;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.BasePanel;
import com.dordenia.framework.widget.basic.ORadioButton;
import com.dordenia.framework.widget.basic.OTextField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.ButtonGroup;
import javax.swing.JTextArea;

import net.miginfocom.swing.MigLayout;

/**
 * 冲突解决Panel
 */

public class OConflictResolvePanel extends BasePanel implements ActionListener{
    /**
     * Null until setFrame is called.
     */
    private ONormalFrame frame;

    /**
     * The model supplies the offered types, the per-type data, the tip, the title and the version,
     * and it stores the current selection.
     */
    private BasicConflictResolveModel model;
    private JTextArea tip;
    private ORadioButton btnIgnore;//忽略
    private ORadioButton btnCover;//覆盖
    private ORadioButton btnCopy;//复制
    private ORadioButton btnRename;//重命名
    private ButtonGroup btnGroup;
    private OTextField textfieldRename;

    private ORadioButton btnMergeGroup;//合并成组
    private ORadioButton btnVersion;//按版本管理
    private OTextField textfieldVersion;

    private OBaseFrameExecuter frameExecuter;
    private List<ConflictResolvedListener> listeners;

    private int heightComp;
    private UIAdapterUtil adapter;

    public OConflictResolvePanel(BasicConflictResolveModel model){
        this.model = model;
        listeners = new ArrayList<ConflictResolvedListener>();
        init();
    }

    /**
     * Components must exist and be laid out before the default selection is applied, because the
     * rename button and field are added only if rename is offered.
     */
    private void init(){
        initComponents();
        addComponents();

        // The rename option is the default selection when it is offered. Otherwise the model's
        // default RENAME is cleared, so nothing is selected until the user picks an option.
        if(Boolean.TRUE.equals(model.getMapResolutionType().get(ConflictResolutionEx.ResolutionType.RENAME))){
            btnRename.setSelected(true);
            textfieldRename.setVisible(true);
            model.setSelectedType(ConflictResolutionEx.ResolutionType.RENAME);
        }else{
            model.setSelectedType(null);
        }
    }

    public void initComponents() {
        // Single column, and every option row uses wrap so it gets its own line.
        setLayout(new MigLayout("inset 0","[]","[]"));
        setOpaque(false);

        adapter = UIAdapterUtil.getInstance();
        heightComp = adapter.getGlobalBaseSize("COMP_HEIGHT");

        tip = new JTextArea(model.getConflictTip());
        tip.setLineWrap(true);
        tip.setEditable(false);
        tip.setFont(adapter.getGlobalFont("BODY_FONT"));

        btnIgnore = new ORadioButton(adapter.getLocalString("ISEditor_OConflictResolvePanel_Ignore"));
        btnCover = new ORadioButton(adapter.getLocalString("ISEditor_OConflictResolvePanel_Cover"));
        btnCopy = new ORadioButton(adapter.getLocalString("ISEditor_OConflictResolvePanel_Copy"));
        btnRename = new ORadioButton(adapter.getLocalString("ISEditor_OConflictResolvePanel_Rename"));
        btnMergeGroup = new ORadioButton(adapter.getLocalString("ISEditor_OConflictResolvePanel_MergeGroup"));
        btnVersion = new ORadioButton(adapter.getLocalString("ISEditor_OConflictResolvePanel_MergeVersion"));
        // One group for all six buttons, so at most one option is selected.
        btnGroup = new ButtonGroup();
        btnGroup.add(btnIgnore);
        btnGroup.add(btnCover);
        btnGroup.add(btnCopy);
        btnGroup.add(btnRename);
        btnGroup.add(btnMergeGroup);
        btnGroup.add(btnVersion);

        textfieldRename = new OTextField();
        textfieldRename.setCaption(adapter.getLocalString("ISEditor_OConflictResolvePanel_Caption_Rename"));
        // The rename field starts with the model's short title but stays hidden until rename is
        // selected.
        textfieldRename.setText(model.getSimpleTitle());
        textfieldRename.setVisible(false);
        // Events from both text fields go to actionPerformed, like the buttons.
        textfieldRename.addActionListener(this);

        textfieldVersion = new OTextField();
        textfieldVersion.setCaption(adapter.getLocalString("ISEditor_OConflictResolvePanel_Caption_Version"));
        textfieldVersion.setText(model.getVersion());
        textfieldVersion.setVisible(false);
        textfieldVersion.addActionListener(this);

        btnIgnore.addActionListener(this);
        btnCover.addActionListener(this);
        btnCopy.addActionListener(this);
        btnRename.addActionListener(this);
        btnMergeGroup.addActionListener(this);
        btnVersion.addActionListener(this);

        // The executer is created here so that setFrame can install it on the frame.
        initFrameExecuter();
    }

    private void initFrameExecuter(){
        this.frameExecuter = new OBaseFrameExecuter(){
            @Override
            public void doBeforeClose() {
                // Turns off its own hook and re-enables closing, then reports a cancel (null type
                // and data) before closing the frame itself.
                OConflictResolvePanel.this.frameExecuter.setDoBeforeCloseEnabled(false);
                getFrame().setCloseEnabled(true);
                OConflictResolvePanel.this.fireConflictResolved(new ConflictResolvedEvent(null,null));
                OConflictResolvePanel.this.frame.close();
            }

            @Override
            public void doAfterClose() {

            }
        };
    }

    public void calParameters(){
        // Places the tip two spacing units from the left, at full width and a quarter of the panel
        // height. For example, a height of 200 gives a tip 50 high.
        tip.setBounds(2 * adapter.getGlobalBaseSize("SPACING"),0,getWidth(),getHeight()/4);
    }

    @Override
    public void setBounds(int x, int y, int width, int height) {
        // Recomputes the tip bounds on every resize.
        super.setBounds(x, y, width, height);
        calParameters();
    }

    public void addComponents() {
        // The value 30 serves as both the tip's top gap and the right gap of the option rows.
        int gapright = 30;
        add(tip,"growx,wrap,gapleft 10,gapright 10,gaptop " + gapright + ",h " + heightComp);
        boolean ignore = false;
        boolean copy = false;
        boolean cover = false;
        boolean rename = false;
        boolean group = false;
        boolean versoin = false;

        Map<ConflictResolutionEx.ResolutionType,Boolean> mapResolutionType = model.getMapResolutionType();
        Set<Map.Entry<ConflictResolutionEx.ResolutionType,Boolean>> entrySet = mapResolutionType.entrySet();
        // A type appears only when it is present and mapped to true.
        for(Map.Entry<ConflictResolutionEx.ResolutionType,Boolean> entry : entrySet){
            ConflictResolutionEx.ResolutionType key = entry.getKey();
            Boolean value = entry.getValue();
            if(key.equals(ConflictResolutionEx.ResolutionType.COPY) && value){
                copy = true;
            }else if(key.equals(ConflictResolutionEx.ResolutionType.COVER) && value){
                cover = true;
            }else if(key.equals(ConflictResolutionEx.ResolutionType.MERGE2GROUP) && value){
                group = true;
            }else if(key.equals(ConflictResolutionEx.ResolutionType.VERSION) && value){
                versoin = true;
            }else if(key.equals(ConflictResolutionEx.ResolutionType.RENAME) && value){
                rename = true;
            }else if(key.equals(ConflictResolutionEx.ResolutionType.IGNORE) && value){
                ignore = true;
            }
        }

        // Rows are added in the order ignore, copy, cover, group, version, rename, whatever order
        // the map iterates in.
        if(ignore)
            add(btnIgnore,"growx,wrap,gapleft 10,gaptop 5,gapright " + gapright + ",h " + heightComp);
        if(copy)
            add(btnCopy,"growx,wrap,gapleft 10,gapright " + gapright + ",h " + heightComp);
        if(cover)
            add(btnCover,"growx,wrap,gapleft 10,gaptop 5,gapright " + gapright + ",h " + heightComp);
        if(group)
            add(btnMergeGroup,"growx,gapleft 10,gaptop 5,gapright " + gapright + ",wrap,h " + heightComp);
        if(versoin){
            add(btnVersion,"growx,wrap,gapleft 10,gaptop 5,gapright " + gapright + ",h " + heightComp);
            // The version field is added only once it is visible, that is, after version has been
            // chosen. The rename field is always added with its button and is shown or hidden
            // through visibility.
            if(textfieldVersion.isVisible())
                add(textfieldVersion,"growx,wrap,gapleft 10,gaptop 5,gapright " + gapright + ",h " + heightComp);
        }
        if(rename){
            add(btnRename,"growx,wrap,gapleft 10,gaptop 5,h " + heightComp);
            add(textfieldRename,"growx,wrap,gapleft 10,gapright " + gapright + ",h " + heightComp);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The "yes" and "no" commands are handled before any source check, and other commands fall
        // through to the button matching below.
        String command = e.getActionCommand();

        if(command.equals("yes")){//所有判点确定或重命名输入框点回车
            doOK();
            return;
        }
        if(command.equals("no")){//所有判点取消
            doCancel();
            return;
        }

        if(e.getSource().equals(btnCover)){
            model.setSelectedType(ConflictResolutionEx.ResolutionType.COVER);
            textfieldRename.setVisible(false);
            textfieldVersion.setVisible(false);
        }else if(e.getSource().equals(btnIgnore)){
            model.setSelectedType(ConflictResolutionEx.ResolutionType.IGNORE);
            textfieldRename.setVisible(false);
            textfieldVersion.setVisible(false);
        }else if(e.getSource().equals(btnCopy)){
            model.setSelectedType(ConflictResolutionEx.ResolutionType.COPY);
            textfieldRename.setVisible(false);
            textfieldVersion.setVisible(false);
        }
        else if(e.getSource().equals(btnMergeGroup)){
            model.setSelectedType(ConflictResolutionEx.ResolutionType.MERGE2GROUP);
            textfieldRename.setVisible(false);
            textfieldVersion.setVisible(false);
        }else if(e.getSource().equals(btnVersion)){
            model.setSelectedType(ConflictResolutionEx.ResolutionType.VERSION);
            textfieldVersion.setVisible(true);
            textfieldRename.setVisible(false);
        }else if(e.getSource().equals(btnRename)){
            model.setSelectedType(ConflictResolutionEx.ResolutionType.RENAME);
            textfieldRename.setVisible(true);
            textfieldVersion.setVisible(false);
        }

        // The layout is rebuilt because field visibility changes what addComponents adds. This
        // rebuild also runs for text-field events that are neither "yes" nor "no".
        removeAll();
        addComponents();
        revalidate();
    }

    public void doOK(){
        // mode is null if no option was ever selected. Such a call falls to the last branch and
        // fires an event with a null type and the map's data for null.
        ConflictResolutionEx.ResolutionType mode = model.getSelectedType();
        Object data = model.getMapResolutionData().get(mode);
        if(ConflictResolutionEx.ResolutionType.RENAME.equals(mode)){
            // A blank title shows an alert and returns, leaving the dialog open without firing any
            // event.
            String newtitle = textfieldRename.getText().trim();
            if(newtitle == null || newtitle.isEmpty()){
                OISEditorTool.showAlertFrame(this,adapter.getLocalString("ISEditor_ConflictResolveDialog_Tip_RenameNull"));
                return;
            }
            // The model rejects titles that already exist, and the dialog stays open.
            if(model.checkTitleConflict(newtitle)){
                OISEditorTool.showAlertFrame(this,adapter.getLocalString("ISEditor_ConflictResolveDialog_Tip_RenameExist"));
                return;
            }
            // The rename result is sent under the key "localtitle".
            Map<String,Object> mapdata = new HashMap<String, Object>();
            mapdata.put("localtitle",newtitle);
            fireConflictResolved(new ConflictResolvedEvent(mode,mapdata));
        }else if(ConflictResolutionEx.ResolutionType.COPY.equals(mode)){
            Map<String,Object> mapdata = new HashMap<String, Object>();
            if(data != null){
                // For copy, the model's data for COPY is forwarded as text under the key
                // "localtitle". The map stays empty when there is no data.
                mapdata.put("localtitle",data.toString());
            }
            fireConflictResolved(new ConflictResolvedEvent(mode,mapdata));
        }else if(ConflictResolutionEx.ResolutionType.VERSION.equals(mode)){
            // Validated like the rename title: blank input, or a version the model reports as
            // existing, shows an alert and keeps the dialog open.
            String newversion = textfieldVersion.getText().trim();
            if(newversion == null || newversion.isEmpty()){
                OISEditorTool.showAlertFrame(this,adapter.getLocalString("ISEditor_OISEditorBatchController_Tip_VersionNull"));
                return;
            }
            if(model.checkVersionConflict(newversion)){
                OISEditorTool.showAlertFrame(this,adapter.getLocalString("ISEditor_CreateVersion_ErrTip_Exist"));
                return;
            }
            Map<String,Object> mapdata = new HashMap<String, Object>();
            mapdata.put("version",newversion);
            fireConflictResolved(new ConflictResolvedEvent(mode,mapdata));
        }else if(ConflictResolutionEx.ResolutionType.MERGE2GROUP.equals(mode)){
            Map<String,Object> mapdata = new HashMap<String, Object>();
            if(data != null){
                // The MERGE2GROUP data is cast to a map, and only its "serialno" entry is
                // forwarded.
                Map<String,Object> param = (Map<String,Object>)data;
                mapdata.put("serialno",param.get("serialno"));
            }
            fireConflictResolved(new ConflictResolvedEvent(mode,mapdata));
        }else if(ConflictResolutionEx.ResolutionType.COVER.equals(mode)){
            Map<String,Object> mapdata = new HashMap<String, Object>();
            if(data != null){
                // For cover, the model's data for COVER is forwarded as text under the key
                // "coverid".
                mapdata.put("coverid",data.toString());
            }
            fireConflictResolved(new ConflictResolvedEvent(mode,mapdata));
        }else if(ConflictResolutionEx.ResolutionType.IGNORE.equals(mode)){
            // Ignore passes the model's data through unchanged.
            fireConflictResolved(new ConflictResolvedEvent(mode,data));
        }else{
            fireConflictResolved(new ConflictResolvedEvent(mode,data));
        }

        // Reached only after an event has been fired, because every validation failure returns
        // before this point.
        frameExecuter.setDoBeforeCloseEnabled(false);
        getFrame().setCloseEnabled(true);
        frame.close();
    }

    public  void doCancel(){
        // Same close sequence as the executer hook: disable the hook, allow closing, report a
        // null/null cancel, then close.
        frameExecuter.setDoBeforeCloseEnabled(false);
        getFrame().setCloseEnabled(true);
        fireConflictResolved(new ConflictResolvedEvent(null,null));
        frame.close();
    }

    public void addConflictResolvedListener(ConflictResolvedListener listener){
        listeners.add(listener);
    }

    public void removeConflictResolvedListener(ConflictResolvedListener listener){
        listeners.remove(listener);
    }

    public void fireConflictResolved(ConflictResolvedEvent event){
        // Every listener receives the same event object, in registration order.
        for(ConflictResolvedListener l : listeners)
            l.conflictResolved(event);
    }

    public OBaseFrameExecuter getFrameExecuter(){
        return this.frameExecuter;
    }

    public ONormalFrame getFrame() {
        return frame;
    }

    /**
     * Disables the frame's own close and installs the executer. Each close path re-enables closing
     * immediately before calling close().
     */
    public void setFrame(ONormalFrame frame) {
        this.frame = frame;
        this.frame.setCloseEnabled(false);
        this.frame.setFrameExecuter(frameExecuter);
    }

    public BasicConflictResolveModel getModel(){
        return model;
    }
}
