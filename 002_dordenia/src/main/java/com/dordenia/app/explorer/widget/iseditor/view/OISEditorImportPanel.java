/*
 * Shows a file-import window in which one info snippet parsed from a file is displayed for editing
 * and then saved, one file at a time or as a batch. The constructor wires the controller to this
 * panel and the model, registers the panel as the model's change listener and starts the model's
 * init thread; the panel builds no Swing components until that thread reports back. Background
 * work reports progress through fireISEditorModelChanged with a numeric change type, and each
 * handler is moved onto the Swing event thread. Each handler then switches the layered pane
 * between the error label, the waiting panel with its cancel button, and the work panel with the
 * editor. The model is the shared state: current path, snippet, return code and message, batch
 * lists and indexes.
 */
package com.dordenia.app.explorer.widget.iseditor.view;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.widget.basic.CycleDatetime;
import com.dordenia.app.explorer.widget.basic.model.AnnoTag;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory;
import com.dordenia.app.explorer.widget.iseditor.controller.OISEditorImportController;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorEvent;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorModelChangeEvent;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorModelChangeListener;
import com.dordenia.app.explorer.widget.iseditor.frame.FileImportErrorFrame;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorImportModel;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorPanelModel;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorParamEngine;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.mainstruct.MainContentPanel;
import com.dordenia.app.explorer.widget.mainstruct.comp.CommonEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.CycleEditEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.TextFieldEditor;
import com.dordenia.framework.desktop.base.view.OBaseDesktopFrame;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OCheckBox;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.sysplat.common.paint.OPaintTool;
import com.dordenia.sysplat.common.tablelayout.model.Td;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Description: This class is just for show the input-window of import-file proc
 *              事实导入窗口
 */
public class OISEditorImportPanel extends OISEditorPanel
            implements ISEditorModelChangeListener {

    /**model */
    private OISEditorImportModel                                          model         = (OISEditorImportModel) this.parentModel;

    /**controller*/
    private OISEditorImportController                                     controller    = new OISEditorImportController();

    /**work pane*/
    private JPanel                                                        panelWork;
    /** 进度UI*/
    private JPanel                                                        panelWait;

    /** std filename*/
    private JLabel                                                        labelFileName;

    /** std annotation title*/
    private JLabel                                                        labelAnno;

    /**录入*/
    private AnnoViewProxy                                                 annoViewProxy;

    /**结构化*/
    private MainContentPanel comstructEditor;

    /**全部取消*/
    private OButtonEx                                                     btnCancelAll;
    /** 下一步或保存*/
    private OButtonEx                                                     btnNextOrSave;
    /** 取消*/
    private OButtonEx                                                     btnCancel;
    /** 取消保存|识别*/
    private OButtonEx                                                     btnCancelWait;

    /** error*/
    private JLabel                                                        error;

    /**补充*/
    private JLabel labelProcess;

    /**打开目录选项*/
    private OCheckBox                                                     checkboxOpenApp;
    
    /**继续按钮*/
    private OButtonEx                                               btnContinue;

    /** Title:OISEditorImportPanel
     * @param model
     */
    public OISEditorImportPanel(OISEditorPanelModel model) {
        // The model field initializer runs right after this call returns, so it casts whatever
        // parentModel the superclass constructor left behind; a model that is not an
        // OISEditorImportModel fails with ClassCastException while the panel is being constructed.
        super(model);

        // The controller receives the page and the model before the init thread starts, so button
        // actions and conflict handling have both available as soon as the thread reports back.
        this.controller.setPage(this);
        this.controller.setModel(this.model);

        // Registration comes before startInitThread, so a change event that the thread sends early
        // still reaches fireISEditorModelChanged.
        this.model.addISEditorModelChangeListener(this);

        // No components exist yet at this point; init runs later, on the event thread, when change
        // type 12 arrives.
        this.model.startInitThread();
    }

    /** Title:init
     * Description: init the page 
     */
    private void init() {

        // The order matters: initComponents creates panelWork, panelWait and the buttons, and
        // calParameters sizes them; calParameters returns without doing anything while panelWork
        // is still null.
        this.initComponents();
        this.calParameters();
        this.addComponents();

        // A positive return code leads on to the editor; zero or a negative code shows the model's
        // return message in place of the editor. A snippet that has not been parsed yet is handed
        // to a background resolve thread, while one that already exists is shown right away.
        if(this.model.getReturncode() > 0) {
            if(this.model.getInfoSnippet() == null) {
                this.model.startResolveIsFileThread();
            }
            else {
                this.loadInfosnippetView();
            }
        }
        else {

            // Clearing the pane first means showErrorPane finds it empty and adds the error label
            // as its only child.
            this.layeredPane.removeAll();
            this.error.setText(this.model.getReturnmsg());
            this.showErrorPane();
        }
    }

    /**
     * name:initComponents
     * @param:void
     * @return:void
     */
    @Override
    public void initComponents() {

        // A null layout is used, so every child must get explicit bounds, which calParameters and
        // createIsEditorPane provide.
        this.panelWork = new JPanel();
        this.panelWork.setLayout(null);
        this.panelWork.setOpaque(true);
        this.panelWork.setBackground(this.adapter.getGlobalColor("SOFT_BLUE"));

        this.panelWait = new JPanel();
        this.panelWait.setLayout(null);
        this.panelWait.setOpaque(false);

        this.error = new JLabel();
        this.error.setHorizontalAlignment(SwingConstants.CENTER);
        this.error.setFont(UIAdapterUtil.getInstance().getGlobalFont("SUBJECT_FONT"));

        // Each button's action command is what the shared controller dispatches on; the command
        // strings must match the ones the controller expects.
        this.btnCancelAll = new OButtonEx(this.adapter.getLocalString("ISEditor_Button_AllCancel"),
                    OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        this.btnCancelAll
                    .setActionCommand("CANCEL_ALL_IMPORT");
        this.btnCancelAll.addActionListener(this.controller);

        this.btnCancel = new OButtonEx(this.adapter.getGlobalString("Global_Button_Cancel"),
                    OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        this.btnCancel.setActionCommand("CANCEL_IMPORT");
        this.btnCancel.addActionListener(this.controller);

        this.btnNextOrSave = new OButtonEx(this.adapter.getLocalString("ISEditor_Button_Next"),
                    OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        this.btnNextOrSave
                    .setActionCommand("NEXTORSAVE_IMPORT");
        this.btnNextOrSave.addActionListener(this.controller);

        this.btnCancelWait = new OButtonEx(this.adapter.getGlobalString("Global_Button_Cancel"),
                    OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        // btnCancelWait is given no command here; the change handlers set it for each phase to
        // CANCEL_SAVE, CANCEL_RESOLVE or CANCEL_SEQUENCESAVE before the waiting pane is shown.
        this.btnCancelWait.addActionListener(this.controller);
        
        this.labelProcess = new JLabel();

        this.checkboxOpenApp = new OCheckBox(this.adapter.getLocalString("ISEditor_Import_Tip_OpenPips"));
        this.checkboxOpenApp.setFont(UIAdapterUtil.getInstance().getGlobalFont("DESCRIPTION_FONT"));
        // The checkbox stays hidden until loadInfosnippetView finds that the current item is the
        // last one to import.
        this.checkboxOpenApp.setVisible(false);
        
        // btnContinue exists only in this mode; the other methods check it for null or repeat the
        // same isShowContinueButton test before using it.
        if(this.model.isShowContinueButton()) {
            this.btnContinue = new OButtonEx(this.adapter.getLocalString("Pips_Import_Button_Continue"),
                        OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
            this.btnContinue.setActionCommand("CONTINUE");
            this.btnContinue.addActionListener(this.controller);
        }
    }

    /** Title:createIsEditorPane
     * Description: init std file and its comps
     */
    private void createIsEditorPane() {
        // Runs once, on the first loadInfosnippetView, and needs a non-null snippet with a
        // template, because the snippet's template is read without a null check.
        Font bodyFont = this.adapter.getGlobalFont("DESCRIPTION_FONT");
        // std file
        this.labelFileName = new JLabel();
        // Label text is chosen as follows: a non-empty switch path that is a life dimension gives
        // the inherited title name, a non-empty switch path that is not gives the info category
        // name, and an empty or null switch path gives the inherited title name.
        if(this.model.getSwitchPath() != null && !this.model.getSwitchPath().isEmpty()) {

            boolean lifeDimension = PercNodeHelper.isLifeDimension(this.model.getSwitchPath());
            if(lifeDimension) {
                this.labelFileName.setText(this.model.getPercnode().getInhertitleName());
            }

            else {
                this.labelFileName.setText(this.model.getPercnode().getInfocatName());
            }
        }
        else {
            this.labelFileName.setText(this.model.getPercnode().getInhertitleName());
        }

        this.labelFileName.setFont(bodyFont);
        this.labelFileName.setVerticalAlignment(SwingConstants.CENTER);

        // annotation area
        this.labelAnno = new JLabel(this.adapter.getLocalString("Pips_Label_Anno"), SwingConstants.RIGHT);
        this.labelAnno.setFont(this.adapter.getGlobalFont("DESCRIPTION_FONT"));
        // The annotation pane is editable only when the snippet's template enables annotation, and
        // its scan path comes from getScanFilePath.
        this.annoViewProxy = new AnnoViewProxy(this.model.getInfoSnippet(), this,false);
        boolean enableAnnotation = InfoSnippetHelper.isEnableAnnotation(this.model.getInfoSnippet()
                    .getIstemplate());
        this.annoViewProxy.getAnnoPane().setEditableAll(enableAnnotation);
        this.annoViewProxy.getController().setScannedFilepath(getScanFilePath());
        // main strucure comp
        Map<String, Object> params = OISEditorParamEngine.createMainStructParams();

        // createMainStructParams is expected to return nested maps under the keys pips, layout and
        // scenario; a missing key would make these raw-map puts throw NullPointerException.
        Map pipsParams = (Map) params.get("pips");
        pipsParams.put("istemplate", this.model.getInfoSnippet().getIstemplate());
        pipsParams.put("infosnippet", this.model.getInfoSnippet());

        Map layoutParams = (Map) params.get("layout");
        // The layout is named after the template id and shown without version or unstructured
        // sections, and the topic field key lets setTopic and getCurTopic find the title field
        // later.
        layoutParams.put("name", this.model.getInfoSnippet().getIstemplate().getId());
        layoutParams.put("showVersion", false);
        layoutParams.put("needUnstruc", false);
        layoutParams.put("topicKey",InfoSnippetHelper.getLocalTitleKey(this.model.getInfoSnippet()
                    .getIstemplate()));
        
        Map scenarioParams = (Map) params.get("scenario");
        scenarioParams.put("editorType", OISEditorFactory.OISEditorType.IMPORT.toString());
        
        // The editor is built from the filled parameter map and marked with the IMPORT editor type
        // through the scenario parameters.
        this.comstructEditor = new MainContentPanel(params);

        // location

        int bottomH = 4 * this.model.getSpace() + this.btnCancel.getDefaultSize().height;
        // The working height is the panel height minus the function panel, minus the bottom button
        // strip (4 spaces plus a button height), minus 2 more spaces. For example, with a height
        // of 600, a function panel of 40, a space of 5 and a button height of 30: bottomH = 50 and
        // heightWork = 600 - 40 - 50 - 10 = 500. That gives 350 for the editor and 150 for the
        // annotation pane. Integer division can leave a pixel unused, since 501 splits into 350
        // and 150.
        int heightWork = this.model.getHeightWorkPanel() - this.model.getHeightFuncPanel() - bottomH - 2
                    * this.model.getSpace();

        int labelW = this.adapter.getLocalBaseSize("ISEDITOR_FOUR_WORD_WIDTH");
        int stringH = this.adapter.getStringH(this.labelFileName.getFont());

        // The file name label is inset 6 spaces on each side, and its y offset is (heightComp -
        // stringH) / 2.
        this.labelFileName.setBounds(6 * this.model.getSpace(), (this.model.getHeightComp() - stringH) / 2,
                    this.model.getWidthWorkPanel() - 12 * this.model.getSpace(), this.model.getHeightComp());

        // The editor starts directly below the function panel and spans the full width.
        this.comstructEditor.setBounds(0, this.model.getHeightFuncPanel(), this.model.getWidthWorkPanel(),
                    heightWork * 7 / 10);

        // The annotation label and pane sit directly under the editor. The label takes a four-word
        // width, and the pane fills the rest less a 2-space right margin.
        this.labelAnno.setBounds(0, this.comstructEditor.getY() + this.comstructEditor.getHeight(), labelW,
                    this.model.getHeightComp());

        this.annoViewProxy.getAnnoPane().setBounds(labelW,
                    this.comstructEditor.getY() + this.comstructEditor.getHeight(),
                    this.model.getWidthWorkPanel() - labelW - this.model.getSpace() * 2, heightWork * 3 / 10);

        // The bottom button row starts 2 spaces below the annotation pane, with btnCancelAll at
        // the left edge.
        this.btnCancelAll.setBounds(this.model.getSpace() * 2, this.annoViewProxy.getAnnoPane().getY()
                    + this.annoViewProxy.getAnnoPane().getHeight() + 2 * this.model.getSpace(),
                    this.btnCancelAll.getDefaultSize().width, this.btnCancelAll.getDefaultSize().height);
        
        // btnContinue sits 2 spaces to the right of btnCancelAll on the same row. Its width is
        // measured from its own text rather than taken from the default size.
        if(this.model.isShowContinueButton()) {
            int widthBtn = this.adapter.getButtonW(OButtonExModel.ButtonLevel.FUNCTION.toString(), 
                        this.btnContinue.getBtnFont(), this.btnContinue.getText());
            this.btnContinue.setBounds(this.btnCancelAll.getBounds().x + this.btnCancelAll.getBounds().width + this.model.getSpace()*2, 
                        this.btnCancelAll.getBounds().y, widthBtn, 
                                    this.btnCancelAll.getDefaultSize().height);
        }
        
        // Both buttons are right-aligned. With a width of 800, a button width of 80 and a space of
        // 5, btnNextOrSave spans 620 to 700 and btnCancel spans 710 to 790, leaving a 2-space gap,
        // provided both default widths are equal.
        this.btnNextOrSave.setBounds(this.model.getWidthWorkPanel() - 2
                    * this.btnNextOrSave.getDefaultSize().width - 4 * this.model.getSpace(),
                    this.annoViewProxy.getAnnoPane().getY() + this.annoViewProxy.getAnnoPane().getHeight()
                                + 2 * this.model.getSpace(), this.btnNextOrSave.getDefaultSize().width,
                    this.btnNextOrSave.getDefaultSize().height);
        this.btnCancel.setBounds(
                    this.model.getWidthWorkPanel() - this.btnCancel.getDefaultSize().width
                                - 2 * this.model.getSpace(),
                    this.annoViewProxy.getAnnoPane().getY() + this.annoViewProxy.getAnnoPane().getHeight()
                                + 2 * this.model.getSpace(), this.btnCancel.getDefaultSize().width,
                    this.btnCancel.getDefaultSize().height);

        // The checkbox has the same position as btnCancelAll; loadInfosnippetView hides
        // btnCancelAll in every branch that can make the checkbox visible.
        this.checkboxOpenApp
                    .setBounds(this.model.getSpace()*2, this.annoViewProxy.getAnnoPane().getY()
                                + this.annoViewProxy.getAnnoPane().getHeight() + 2 * this.model.getSpace(),
                                this.checkboxOpenApp.getDefaultDimension().width, 
                                this.checkboxOpenApp.getDefaultDimension().height);
        
        
    }

    @Override
    public void calParameters() {

        // Returns without effect until initComponents has created panelWork.
        if(this.panelWork == null) {
            return;
        }
        this.panelWork.setBounds(0, 0, this.model.getWidthWorkPanel(), this.model.getHeightWorkPanel());
        this.panelWait.setBounds(0, 0, this.model.getWidthWorkPanel(), this.model.getHeightWorkPanel());
        // The waiting panel leaves room at the bottom for its cancel button. With a height of 600,
        // a button height of 30 and a space of 5, it is 540 high, and the button sits at y = 550,
        // 2 spaces in from the right edge.
        this.waitingPanel.setBounds(0, 0, this.model.getWidthWorkPanel(), this.model.getHeightWorkPanel()
                    - this.btnCancelWait.getDefaultSize().height - 6 * this.model.getSpace());
        this.btnCancelWait.setBounds(this.waitingPanel.getWidth()
                    - this.btnCancelWait.getDefaultSize().width - 2 * this.model.getSpace(),
                    this.waitingPanel.getHeight() + 2 * this.model.getSpace(),
                    this.btnCancelWait.getDefaultSize().width, this.btnCancelWait.getDefaultSize().height);
        // The error label covers the whole work area, and its text is centered horizontally.
        this.error.setBounds(0, 0, this.model.getWidthWorkPanel(), this.model.getHeightWorkPanel());

    }

    @Override
    public void addComponents() {
        // The pane is only made visible here; what it holds is set later by showErrorPane,
        // showImportWaitingPane or showEditorPane.
        this.layeredPane.setVisible(true);

    }

    @Override
    public void doBeforeClosed() {
        // While the model reports a running task, the close request is refused with an alert and
        // nothing is deleted.
        if(this.model.isStart()) {

            OISEditorTool.showAlertFrame(this,
                        this.adapter.getLocalString("ISEditor_Tip_CanNotCancleWaiting"));
            return;
        }
        this.doClose();
    }

    /** Title:doClose
     * Description: delete file | close working comp
     */
    public void doClose() {

        // The temporary file is deleted and event type 3 fired on the event thread; change types
        // 10 and 1 fire the same event type 3 once their work ends.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {

                OISEditorImportPanel.this.model.deleteTempFile();
                
                fireISEditorChanged(new ISEditorEvent(3, null));
            }

        });

    }

    /** Title:showImportWaitingPane
     * Description: show waiting process
     */
    public void showImportWaitingPane() {

        // panelWait is rebuilt on each call. Container.add moves a component that already has a
        // parent, so repeated calls do not add duplicates.
        this.layeredPane.removeAll();
        this.waitingPanel.setVisible(true);
        this.panelWait.add(this.waitingPanel);
        this.panelWait.add(this.btnCancelWait);
        this.layeredPane.add(this.panelWait, JLayeredPane.POPUP_LAYER);
    }

    /** Title:showErrorPane
     */
    private void showErrorPane() {

        // The error label replaces the current contents only when it is not already the first
        // child, so repeated calls leave the pane as it is.
        if(this.layeredPane.getComponentCount() == 0
                    || !this.layeredPane.getComponents()[0].equals(this.error)) {

            this.layeredPane.removeAll();
            this.layeredPane.add(this.error, JLayeredPane.POPUP_LAYER);
        }
    }

    /** Title:showEditorPane
     */
    private void showEditorPane() {

        // The work panel is rebuilt only when it is not already the first child of the layered
        // pane.
        if(this.layeredPane.getComponentCount() == 0

        || !this.layeredPane.getComponents()[0].equals(this.panelWork)) {

            // An existing waitingPanel child is kept; anything else is removed. panelWork then
            // goes in at layer 500, above POPUP_LAYER (300), so it covers whatever stays
            // underneath.
            if(this.layeredPane.getComponentCount() > 0
                        && !this.layeredPane.getComponents()[0].equals(this.waitingPanel)) {
                this.layeredPane.removeAll();
            }
            this.panelWork.add(this.labelFileName);
            this.panelWork.add(this.comstructEditor);
            this.panelWork.add(this.labelAnno);
            this.panelWork.add(this.annoViewProxy.getAnnoPane());
            this.panelWork.add(this.btnCancelAll);
            
            // btnContinue is added only in the mode that created it, which avoids adding a null
            // component.
            if(this.model.isShowContinueButton()) {
                this.panelWork.add(this.btnContinue);
            }
            
            this.panelWork.add(this.btnNextOrSave);
            this.panelWork.add(this.btnCancel);
            this.panelWork.add(this.checkboxOpenApp);
            this.layeredPane.add(this.panelWork, Integer.valueOf(500));
        }
    }

    /** Title:getValue_2
     * Description: get all data
     * @return
     */
    public InfoSnippet getValue_2() {

    	// The checkbox state is stored on the model so that the change type 1 handler can later
    	// decide, through isOpenExplorer, whether to fire the open-explorer event.
    	model.setOpenExplorer(checkboxOpenApp.isSelected());
    	
        // The payload holds the editor values under content and the annotation tags, converted by
        // transAnnoList, under annotation.
        Map<String, Object> result = this.comstructEditor.getResult();

        Map<String, Object> data = new HashMap<String, Object>();

        data.put("content", result);

        data.put("annotation",
                    OISEditorTool.transAnnoList(this.annoViewProxy.getAnnoPane().getTags()));
        
        // keep the original unstructured data, it is set back after the transfer
        UnstruData udata = this.model.getInfoSnippet().getUnstruData();
        // The model's own snippet loses its annotation list in place before the transfer, so the
        // annotations come only from the annotation entry in data. The list stays cleared even if
        // the transfer fails.
        this.model.getInfoSnippet().getAnnotations().clear();
        
        InfoSnippet info = OISEditorTool.tranferISData(this.comstructEditor, 
                    this.model.getInfoSnippet(),this.model.getInfoSnippet().getIstemplate(), data);
        
        // The saved UnstruData is put back on the returned snippet, whatever the transfer did to
        // that field.
        info.setUnstruData(udata);
        
        return info;
    }

    /**setTopic*/
    public void setTopic() {

        // The topic is the file name without its folder and extension. For example,
        // C:\docs\report.pdf becomes report.pdf and then report. Only backslash separators are
        // cut; when there is none, lastIndexOf returns -1 and the whole path is used.
        String topicKey = InfoSnippetHelper.getLocalTitleKey(this.model.getInfoSnippet().getIstemplate());
        String filePath = this.model.getCurpath();
        String topic = OFileTool.getFileNameNoEx(
                    filePath.substring(filePath.lastIndexOf("\\") + 1, filePath.length()));

        CommonEditor commonEditor = OISEditorTool.getCompByFieldname(this.comstructEditor, topicKey);
        // The value is set only when the topic field is a TextFieldEditor, and its text is
        // selected so the user can type over it.
        if(commonEditor instanceof TextFieldEditor) {
            commonEditor.setValue(topic);

            TextFieldEditor textfield = (TextFieldEditor) commonEditor;
            textfield.selectAll();
        }
    }

    /**getCurTopic*/
    public String getCurTopic() {

        // Returns the text of the topic field, or an empty string when the field has no value.
        String topicKey = InfoSnippetHelper.getLocalTitleKey(this.model.getInfoSnippet().getIstemplate());
        Object compValueByDName = OISEditorTool.getCompValueByDName(this.comstructEditor, topicKey);
        if(compValueByDName != null) {
            return compValueByDName.toString();
        }
        else {
            return "";
        }
    }

    /**getMainContentPanel*/
    public MainContentPanel getMainContentPanel() {
        return this.comstructEditor;
    }

    /**getPanelWork*/
    public JPanel getPanelWork() {
        return this.panelWork;
    }

    /**
     * Title:getScanFilePath
     * @return path of the file to scan for annotations, or an empty string
     */
    private String getScanFilePath() {

        // A path with a non-is extension is returned as it is. An .is file is replaced by the path
        // of its snippet's unstructured data, and the result is an empty string when that data or
        // its path is missing.
        String path = this.model.getCurpath();
        if(path == null || path.isEmpty()) {
            return "";
        }

        String format = OFileTool.getExtensionName(path).toLowerCase();

        if(format.equals("is")) {
            if(this.model.getInfoSnippet() != null && this.model.getInfoSnippet().getUnstruData() != null) {
                String temppath = this.model.getInfoSnippet().getUnstruData().getPath();
                if(temppath != null && !temppath.isEmpty()) {
                    return temppath;
                }
                else {
                    return "";
                }
            }
            else {
                return "";
            }
        }
        else {
            return path;
        }
    }

    /**
     * Title:canAutoScanAnno
     * @return true if the attaches file can be auto-scan
     */
    public boolean canAutoScanAnno() {
        // Uses the same fallback as getScanFilePath, but the format comes from the UnstruData for
        // .is files. For example, data.is whose unstructured data is a PDF is judged by that PDF's
        // format, not by is.
        String path = this.model.getCurpath();
        if(path == null || path.isEmpty()) {
            return false;
        }

        String format = OFileTool.getExtensionName(path).toLowerCase();

        if(format.equals("is")) {
            if(this.model.getInfoSnippet() == null || this.model.getInfoSnippet().getUnstruData() == null) {
                return false;
            }
            else {
                path = this.model.getInfoSnippet().getUnstruData().getPath();
                if(path == null || path.isEmpty()) {
                    return false;
                }

                format = this.model.getInfoSnippet().getUnstruData().getFormat();
            }
        }
        
        // Whether the format supports automatic annotation scanning is decided by
        // OISEditorTool.checkCanAutoScan.
        return OISEditorTool.checkCanAutoScan(format);
    }

    /**
     * name:startSave
     * @param:
     * @return: void
     */
    public void startSave() {

        // Only visible buttons are disabled, and each is repainted at once so the disabled state
        // shows before the save work starts.
        if(this.btnNextOrSave != null && this.btnNextOrSave.isVisible()) {
            this.btnNextOrSave.setEnabled(false);
            this.btnNextOrSave.repaint();
        }
        
        if(this.btnContinue != null && this.btnContinue.isVisible()) {
            this.btnContinue.setEnabled(false);
            this.btnContinue.repaint();
        }
    }

    /**
     * name:stopSave
     * @param:
     * @return: void
     */
    public void stopSave() {

        // Re-enables the same visible buttons; buttons that are hidden keep whatever state they
        // had.
        if(this.btnNextOrSave != null && this.btnNextOrSave.isVisible()) {
            this.btnNextOrSave.setEnabled(true);
        }
        
        if(this.btnContinue != null && this.btnContinue.isVisible()) {
            this.btnContinue.setEnabled(true);
        }
    }

    /**
     * name:getAnnoViewProxy
     * @param:
     * @return: AnnoViewProxy
     */
    public AnnoViewProxy getAnnoViewProxy() {
        return this.annoViewProxy;
    }

    /** Title:loadInfosnippetView
     */
    private void loadInfosnippetView() {

        // The editor is built only once; later calls for the next file in a batch reuse it and
        // only refill its values and buttons.
        if(this.comstructEditor == null) {
            // first show
            createIsEditorPane();
        }

        // The parser's component map and the converter's cell map let createMainStructMap place
        // each snippet value onto its matching component before setResult fills the editor.
        HashMap<String, JComponent> compMap = this.comstructEditor.getParser().getCompMap();
        HashMap<String, Td> tdMap = this.comstructEditor.getConverter().getTdMap();

        Map<String, Object> mainStructMap = OISEditorTool.createMainStructMap(this.model.getInfoSnippet(),
                    compMap, tdMap);
        this.comstructEditor.setResult(mainStructMap);
        // 应用设置cycle_startdate的最小值
        if(this.comstructEditor.getCompByFieldname("procstarttime") != null
                    && this.comstructEditor
                                .getCompByFieldname("cycle_type,cycle_endtime,cycle_unit,cycle_frequency") != null) {
            Object startValue = this.comstructEditor.getCompByFieldname("procstarttime")
                        .getValue();
            CycleEditEditor editor = (CycleEditEditor) this.comstructEditor.getCompByFieldname(
                        "cycle_type,cycle_endtime,cycle_unit,cycle_frequency");
            CycleDatetime deadline=editor.getCycleDeadlineComp();
            // A start Date becomes the cycle start and the deadline's start date, and the default
            // deadline is one day later. Calendar is lenient by default, so a start of January 31
            // gives February 1.
            if(startValue instanceof Date) {
                Date start = (Date) startValue;
                editor.setStartTime(start);
                deadline.getModel().setStartDate(start);
                Calendar cal=Calendar.getInstance();
                cal.setTime(start);
                cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH)+1);
                deadline.setDefaultDate(cal.getTime());
            }
        }
        //标注需重置
        this.annoViewProxy.getAnnoPane().removeAllTag();
        this.annoViewProxy.getAnnoPane().stopScan();
        this.annoViewProxy.getAnnoPane().clearDirty();
        this.annoViewProxy.getAnnoPane().setEditableAll(true);
        // Only templates that enable annotation get tags and auto-scan; any other template leaves
        // the pane read-only.
        if(InfoSnippetHelper.isEnableAnnotation(this.model.getInfoSnippet().getIstemplate())) {
            List<AnnoTag> tags = OISEditorTool.createAnnoMap(this.model.getInfoSnippet());
            this.annoViewProxy.getAnnoPane().addTags(tags);
            this.annoViewProxy.getAnnoPane().stopScan();
            this.annoViewProxy.getAnnoPane().setEditableAll(true);
            this.annoViewProxy.getAnnoPane().setEnableAutoScan(this.canAutoScanAnno());//set scanable
        }else {
            this.annoViewProxy.getAnnoPane().setEditableAll(false);//设置不可编辑
        }
        // The scan path is set again on each load because the current path and snippet change from
        // file to file.
        this.annoViewProxy.getController().setScannedFilepath(getScanFilePath());//set scanfilepath

        // The label is reset on every load with the same rule as createIsEditorPane, since the
        // label object is created only once.
        if(this.model.getSwitchPath() != null && !this.model.getSwitchPath().isEmpty()) {
            boolean lifeDimension = PercNodeHelper.isLifeDimension(this.model.getSwitchPath());
            if(lifeDimension) {
                this.labelFileName.setText(this.model.getPercnode().getInhertitleName());
            }

            else {
                this.labelFileName.setText(this.model.getPercnode().getInfocatName());
            }
        }
        else {
            this.labelFileName.setText(this.model.getPercnode().getInhertitleName());
        }

        // In info-import mode, the current item is the last one when size - 1 <= infoIndex. With 3
        // items, index 2 hides cancel-all and continue, may show the checkbox and labels the
        // button Import; index 0 keeps the Next label.
        if(this.model.isInfoImport()) {
            if(this.model.getIsListParam().size() - 1 <= this.model.getInfoIndex()) {
                this.btnCancelAll.setVisible(false);
                // This branch hides the continue button when btnContinue has been created.
                if(this.btnContinue != null) {
                    this.btnContinue.setVisible(false);
                }
                this.checkboxOpenApp.setVisible(this.model.isShowOpenExplorer());
                this.btnNextOrSave.setText(this.adapter.getLocalString("Pips_Button_Import"));
            }
            else {
                this.btnCancelAll.setVisible(true);
                this.btnNextOrSave.setText(this.adapter.getLocalString("ISEditor_Button_Next"));
            }
        }
        else if(this.model.isSequence()) {
            this.btnCancelAll.setVisible(false);
            this.checkboxOpenApp.setVisible(this.model.isShowOpenExplorer());
            this.btnNextOrSave.setText(this.adapter.getLocalString("Pips_Button_Import"));

        }
        else {
            // Otherwise an empty pathlist means no file follows the current one, so the current
            // one is the last to import.
            if(this.model.getPathlist().isEmpty()) {
                this.btnCancelAll.setVisible(false);
                this.checkboxOpenApp.setVisible(this.model.isShowOpenExplorer());
                this.btnNextOrSave.setText(this.adapter.getLocalString("Pips_Button_Import"));
            }
            else {
                this.btnCancelAll.setVisible(true);
                this.btnNextOrSave.setText(this.adapter.getLocalString("ISEditor_Button_Next"));
            }
        }

        // The editor is shown, and stopSave then re-enables the buttons that startSave may have
        // disabled for an earlier item.
        this.showEditorPane();
        this.stopSave();
    }

    /**
     * May be called from model threads, so each handled change type wraps its UI work in
     * invokeLater; types other than -12, 12, -5, -1, -10, 10, 0, 7, 6 and 1 are ignored.
     */
    @Override
    public void fireISEditorModelChanged(ISEditorModelChangeEvent event) {


        // wait the creating-resource process
        if(event.getChangeType() == -12) {

            // Change type -12 shows the inherited waiting pane and then fires event type 4.
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {

                    OISEditorImportPanel.this.showWaitingPane();
                    fireISEditorChanged(new ISEditorEvent(4, null));
                }

            });
        }
        else if(event.getChangeType() == 12) {

            // Change type 12 builds the UI through init first, then closes the waiting pane and
            // fires event type 4.
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {

                    OISEditorImportPanel.this.init();
                    OISEditorImportPanel.this.closeWaitingPane();
                    fireISEditorChanged(new ISEditorEvent(4, null));
                }

            });
        }
        else if(event.getChangeType() == -5) {

            // Change type -5 fills the editor from the model's current snippet, building the
            // editor first if needed.
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {

                    OISEditorImportPanel.this.loadInfosnippetView();
                }

            });
        }
        else if(event.getChangeType() == -1) {
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    // Change type -1 starts the saving phase: the frame title becomes the alert
                    // title and event type 4 is fired.
                    OISEditorImportPanel.this.model.setFrameTitle(OISEditorImportPanel.this.adapter
                                .getGlobalString("Global_Title_Alert"));

                    fireISEditorChanged(new ISEditorEvent(4, null));

                    OISEditorImportPanel.this.btnCancelWait
                                .setActionCommand("CANCEL_SAVE");
                    
                    // With exactly one item in the model's list, the saving phase cannot be
                    // cancelled, so the cancel button is disabled.
                    if(OISEditorImportPanel.this.model.getIsList().size() == 1) {
                        OISEditorImportPanel.this.btnCancelWait.setEnabled(false);
                    }

                    // The snippet title is fitted into the work width minus 30 spaces minus the
                    // width of the saving tip. With a width of 800, a space of 5 and a tip width
                    // of 200, 450 pixels are passed, measured with the tip font's metrics.
                    String showmsg = OPaintTool
                                .fetchReadStringInArea(
                                            InfoSnippetHelper.getLocalTitleByInfo(OISEditorImportPanel.this.model
                                                        .getInfoSnippet()),
                                            OISEditorImportPanel.this.model.getWidthWorkPanel()
                                                        - OISEditorImportPanel.this.model.getSpace() * 30
                                                        - OISEditorImportPanel.this.adapter.getStringW(
                                                                    OISEditorImportPanel.this.waitingPanel
                                                                                .getFont(),
                                                                    OISEditorImportPanel.this.adapter
                                                                                .getLocalString("ISEditor_BatchModel_Tip_Saving")), 
                                            OISEditorImportPanel.this.waitingPanel.getFontMetrics(OISEditorImportPanel.this.waitingPanel
                                                        .getModel().getFontTip()));
                    
                    // The fitted title fills the placeholder of the localized saving tip through
                    // String.format; then the waiting pane replaces the editor.
                    OISEditorImportPanel.this.waitingPanel.getModel().setTips(String.format(OISEditorImportPanel.this.adapter.getLocalString("ISEditor_BatchModel_Tip_Saving"),showmsg));
                    OISEditorImportPanel.this.waitingPanel.repaint();
                    OISEditorImportPanel.this.showImportWaitingPane();
                }

            });
        }
        else if(event.getChangeType() == -10) {

            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {

                    // Change type -10 disables cancelling and shows the model's return message;
                    // unlike type 10, it fires no event and leaves annotation scanning alone.
                    OISEditorImportPanel.this.btnCancelWait.setEnabled(false);
                    OISEditorImportPanel.this.waitingPanel.getModel()
                                .setTips(OISEditorImportPanel.this.model.getReturnmsg());
                    OISEditorImportPanel.this.waitingPanel.repaint();
                }

            });
        }
        else if(event.getChangeType() == 10) {

            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {

                    // Change type 10 also shows the return message, and it stops annotation
                    // scanning before firing event type 3.
                    OISEditorImportPanel.this.btnCancelWait.setEnabled(false);
                    OISEditorImportPanel.this.waitingPanel.getModel()
                                .setTips(OISEditorImportPanel.this.model.getReturnmsg());
                    OISEditorImportPanel.this.waitingPanel.repaint();
                    
                    if(OISEditorImportPanel.this.annoViewProxy != null) {
                        OISEditorImportPanel.this.annoViewProxy.getAnnoPane().stopScan();
                    }
                    
                    fireISEditorChanged(new ISEditorEvent(3, null));
                }

            });
        }
        else if(event.getChangeType() == 0) {

            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    // Change type 0 re-enables the save buttons first, so the user can act again
                    // after the controller's conflict frame is shown for the model's conflict.
                    OISEditorImportPanel.this.stopSave();
                    OISEditorImportPanel.this.controller
                                .showISConflictFrame4ContinueSave(OISEditorImportPanel.this.model.getConflict());
                }

            });
        }
        else if(event.getChangeType() == 7) {

            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {

                    // Change type 7 is the resolve phase: cancelling now sends CANCEL_RESOLVE, and
                    // the tip shows the current file path fitted in the same way as the saving
                    // title.
                    OISEditorImportPanel.this.btnCancelWait
                                .setActionCommand("CANCEL_RESOLVE");

                    String showmsg = OPaintTool
                                .fetchReadStringInArea(OISEditorImportPanel.this.model.getCurpath(),
                                            OISEditorImportPanel.this.model.getWidthWorkPanel()
                                                        - OISEditorImportPanel.this.model.getSpace() * 30
                                                        - OISEditorImportPanel.this.adapter.getStringW(
                                                                    OISEditorImportPanel.this.waitingPanel
                                                                                .getFont(),
                                                                    OISEditorImportPanel.this.adapter
                                                                                .getLocalString("ISEditor_Import_Tip_Analyticing")), 
                                            OISEditorImportPanel.this.waitingPanel.getFontMetrics(OISEditorImportPanel.this.waitingPanel
                                                        .getModel().getFontTip()));
                    
                    OISEditorImportPanel.this.waitingPanel.getModel().setTips(String.format(OISEditorImportPanel.this.adapter.getLocalString("ISEditor_Import_Tip_Analyticing"),showmsg));
                    OISEditorImportPanel.this.waitingPanel.repaint();
                    OISEditorImportPanel.this.showImportWaitingPane();
                }

            });
        }
        else if(event.getChangeType() == 6) {

            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    OISEditorImportPanel.this.model.setFrameTitle(OISEditorImportPanel.this.adapter
                                .getGlobalString("Global_Title_Alert"));

                    fireISEditorChanged(new ISEditorEvent(4, null));

                    // Change type 6 is sequence saving: cancelling sends CANCEL_SEQUENCESAVE, and
                    // the tip shows the model's return message fitted into the available width.
                    OISEditorImportPanel.this.btnCancelWait.setActionCommand(
                                "CANCEL_SEQUENCESAVE");

                    String showmsg = OPaintTool
                                .fetchReadStringInArea(OISEditorImportPanel.this.model.getReturnmsg(),
                                            OISEditorImportPanel.this.model.getWidthWorkPanel()
                                                        - OISEditorImportPanel.this.model.getSpace() * 30
                                                        - OISEditorImportPanel.this.adapter.getStringW(
                                                                    OISEditorImportPanel.this.waitingPanel
                                                                                .getFont(),
                                                                    OISEditorImportPanel.this.adapter
                                                                                .getLocalString("ISEditor_BatchModel_Tip_Saving")), 
                                            OISEditorImportPanel.this.waitingPanel.getFontMetrics(OISEditorImportPanel.this.waitingPanel
                                                        .getModel().getFontTip()));
                    
                    OISEditorImportPanel.this.waitingPanel.getModel().setTips(String.format(OISEditorImportPanel.this.adapter.getLocalString("ISEditor_BatchModel_Tip_Saving"),showmsg));
                    OISEditorImportPanel.this.waitingPanel.repaint();
                    OISEditorImportPanel.this.showImportWaitingPane();
                }
            });
        }
        else if(event.getChangeType() == 1) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    // Change type 1 finishes the import. The parent frame and its lock frame are
                    // looked up before event type 3 is fired, and the dialogs below use those
                    // captured references.
                    if(OISEditorImportPanel.this.annoViewProxy != null) {
                        OISEditorImportPanel.this.annoViewProxy.getAnnoPane().stopScan();
                    }
                    
                    ONormalFrame parentFrame = OISEditorTool.getParentFrame(OISEditorImportPanel.this);
                    OBaseFrame lockFrame = parentFrame.getLockFrame();
                    fireISEditorChanged(new ISEditorEvent(3, null));
                    
                    if(OISEditorImportPanel.this.model.getListErrorFilepath() != null
                            && !OISEditorImportPanel.this.model.getListErrorFilepath().isEmpty()) {
                        StringBuilder filepaths = new StringBuilder();
                        for(int i = 0; i < OISEditorImportPanel.this.model.getListErrorFilepath().size(); i++) {
                            filepaths.append(OISEditorImportPanel.this.model.getListErrorFilepath().get(i));
                        }
                        // The warning shows only the count of failed paths. Its No button is
                        // relabeled to open FileImportErrorFrame, which lists those paths.
                        final OConfirmFrame alertFrame = new OConfirmFrame(OISEditorImportPanel.this.adapter
                                .getGlobalString("Global_Title_Alert"), parentFrame.getFrameClass(), String
                                .format(OISEditorImportPanel.this.adapter.getLocalString(
                                                        "ToolImportMainFrame_Tip_SaveErr_Num"), OISEditorImportPanel.this.model
                                                        .getListErrorFilepath().size()),
                                                        OConfirmFrame.ConfirmType.WARN, new boolean[] { false, true, true });
                        alertFrame.setFrameIcon(parentFrame.getFrameIcon());
                        alertFrame.getBtnNo().setText(OISEditorImportPanel.this.adapter
                                .getLocalString("ToolImportMainFrame_Button_SaveErr_Look"));
                        alertFrame.getBtnNo().addActionListener(new ActionListener() {
                            @Override
                            public void actionPerformed(ActionEvent e) {
                                alertFrame.close();

                                String errorMsg = "";
                                // The detail text depends on whether any recorded error type is
                                // fileerror.
                                if(OISEditorImportPanel.this.model.getListErrorType().contains("fileerror")) {
                                    errorMsg = OISEditorImportPanel.this.adapter
                                            .getLocalString("ToolImportMainFrame_Tip_SaveErr_LabelContent_FileErr");
                                }
                                else {
                                    errorMsg = OISEditorImportPanel.this.adapter
                                            .getLocalString("ToolImportMainFrame_Tip_SaveErr_LabelContent");
                                }

                                FileImportErrorFrame errorframe = new FileImportErrorFrame(
                                        OISEditorImportPanel.this.adapter.getGlobalString("Global_Title_Alert"), alertFrame.getFrameClass(),
                                        OISEditorImportPanel.this.model.getListErrorFilepath(), errorMsg);
                                // The error frame takes the alert's window mode and, when one
                                // exists, the parent's lock frame.
                                errorframe.setShowInWindow(alertFrame.isShowInWindow());
                                errorframe.open();
                                if (lockFrame != null) errorframe.lockFrame(lockFrame);
                            }
                        });
                        alertFrame.getBtnClose().setText(
                                OISEditorImportPanel.this.adapter.getGlobalString("Global_Button_Close"));
                        // The alert opens in its own window when the parent frame does, and is
                        // locked to the parent's lock frame if there is one.
                        if (parentFrame.isShowInWindow()) alertFrame.setShowInWindow(true);
                        alertFrame.open();
                        if (lockFrame != null) alertFrame.lockFrame(lockFrame);
                    }
                    // When the user asked to open the target, event type 5 carries the model's
                    // percpath, and the main desktop frame is restored if its ICONIFIED bit is
                    // set.
                    if (OISEditorImportPanel.this.model.isOpenExplorer()) {

                        fireISEditorChanged(new ISEditorEvent(5,
                                    OISEditorImportPanel.this.model.getPercpath()));

                        if((OBaseDesktopFrame.frame.getExtendedState() & Frame.ICONIFIED) != 0) {
                            OBaseDesktopFrame.frame.setExtendedState(Frame.NORMAL);
                        }
                    }

                    // Event type 0 with the model's list of ids is fired last, after any error
                    // dialog has been opened and whether or not the open-explorer step ran.
                    fireISEditorChanged(new ISEditorEvent(0, OISEditorImportPanel.this.model
                            .getListIsid()));
                }
                });
            }

        }

    }
