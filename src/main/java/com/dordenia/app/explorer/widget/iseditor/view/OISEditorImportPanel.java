/*
 * Edits one item of a multi-item import, save-as, copy or move of info snippets. A layered pane
 * switches between a waiting view, an error label and an editor view as the model reports
 * progress. The constructor registers with the model and starts its init thread, and
 * fireISEditorModelChanged replays each numbered change type on the event dispatch thread. Change
 * 12 runs init, which either asks the model to resolve the file or calls loadInfosnippetView to
 * build or rebuild the MainContentPanel, fill it and the annotation pane, and label the buttons.
 * All buttons report to one controller, and getValue_2 turns the edited fields back into an
 * InfoSnippet.
 */
package com.dordenia.app.explorer.widget.iseditor.view;

import com.dordenia.app.explorer.data.constant.InfoType;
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
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Inherits layeredPane, waitingPanel, adapter, parentModel and the wait-view helpers from
 * OISEditorPanel. This class only decides which view sits in layeredPane and what the editor
 * shows.
 */
public class OISEditorImportPanel extends OISEditorPanel implements ISEditorModelChangeListener {
    /**
     * Same object as the inherited parentModel, cast once in the constructor; a parentModel of any
     * other type makes that cast throw ClassCastException.
     */
    private OISEditorImportModel model;
    /**
     * Single listener for every button in this panel, so the action command set on each button is
     * what tells them apart.
     */
    private OISEditorImportController controller = new OISEditorImportController();

    /**
     * Editor view: file-name label, main content panel, annotation pane and bottom button row, all
     * placed with absolute bounds because the layout is null.
     */
    private JPanel panelWork;
    /**
     * Transparent host that holds waitingPanel and btnCancelWait together while a resolve or save
     * is running.
     */
    private JPanel panelWait;

    /** 添加的文件名称的标签 */
    private JLabel labelFileName;

    /**
     * Caption placed directly left of the annotation pane, as wide as the four-character label
     * width and right-aligned within it.
     */
    private JLabel labelAnno;

    /**
     * Created from the current snippet in createIsEditorPane and then kept for later items;
     * loadInfosnippetView clears and refills its tags instead of replacing it.
     */
    private AnnoViewProxy annoViewProxy;

    /**
     * Stays null until the first loadInfosnippetView call; that null check decides between
     * building the whole editor view and reusing the existing one.
     */
    private MainContentPanel comstructEditor;

    /** 全部取消按钮 */
    private OButtonEx btnCancelAll;

    /**
     * Its text switches between Next and the final action's label in loadInfosnippetView;
     * startSave disables it while a save is running.
     */
    private OButtonEx btnNextOrSave;

    private OButtonEx btnCancel;

    /**
     * Cancel button of the waiting view; it shares panelWait with waitingPanel and its action
     * command changes with the kind of wait.
     */
    private OButtonEx btnCancelWait;

    /**
     * Label covering the whole work area; it shows model.getReturnmsg() when initialisation
     * returns a non-positive code.
     */
    private JLabel error;

    private JLabel labelProcess;

    /** 是否打开资料管理器复选框 */
    private OCheckBox checkboxOpenApp;

    /**
     * Placed and added to the editor view only when model.isShowContinueButton() is true.
     */
    private OButtonEx btnContinue;

    /**
     * Whether the current main content layout was built with version fields; loadInfosnippetView
     * compares it with the next snippet to decide if the layout must be rebuilt.
     */
    private boolean showVersion;

    /**
     * 生成一个OISEditorImportPanel对象。
     *
     * @param model
     */
    public OISEditorImportPanel(OISEditorPanelModel model) {
        super(model);
        // If parentModel is not an OISEditorImportModel, this cast throws ClassCastException.
        this.model = (OISEditorImportModel) parentModel;
        // The controller receives both panel and model before the listener is registered, so it is
        // ready before any change event can arrive.
        controller.setPage(this);
        controller.setModel(this.model);
        // Registration comes before startInitThread, so the events reported during initialisation
        // reach this panel.
        this.model.addISEditorModelChangeListener(this);
        /** 未显示版本信息 */
        this.showVersion = false;
        // Only starts the model's initialisation; the components are built when the model later
        // reports change type 12.
        this.model.startInitThread();
    }

    /**
     * 打开此frame后的初始化组件，加载显示数据
     */
    private void init() {
        // Order matters: calParameters does nothing unless initComponents has already created
        // panelWork, and it sizes waitingPanel and btnCancelWait for the wait views.
        this.initComponents();
        this.calParameters();
        this.addComponents();
        // A positive return code continues to the editor or to file resolution. Zero or a negative
        // code replaces everything in the layered pane with the error label.
        if (model.getReturncode() > 0) {
            // With no snippet yet, the model is asked to resolve the file first, because
            // loadInfosnippetView dereferences the snippet and cannot run without one.
            if (model.getInfoSnippet() == null) {
                model.startResolveIsFileThread();
            } else {
                /** 显示编辑器 */
                loadInfosnippetView();
            }
        } else {
            // Clearing first leaves the pane empty, so showErrorPane's first-child test always
            // ends in adding the error label.
            layeredPane.removeAll();
            error.setText(model.getReturnmsg());
            showErrorPane();
        }
    }

    /**
     * 初始化本组件的所有子组件。
     */
    public void initComponents() {
        // Components are created here but placed later: the wait parts in calParameters and the
        // editor parts in createIsEditorPane.
        panelWork = new JPanel();
        panelWork.setLayout(null);
        panelWork.setOpaque(true);
        panelWork.setBackground(adapter.getGlobalColor("SOFT_BLUE"));

        panelWait = new JPanel();
        panelWait.setLayout(null);
        panelWait.setOpaque(false);

        error = new JLabel();
        error.setHorizontalAlignment(SwingConstants.CENTER);
        error.setFont(UIAdapterUtil.getInstance().getGlobalFont("SUBJECT_FONT"));

        btnCancelAll = new OButtonEx(adapter.getLocalString("ISEditor_Button_AllCancel"),
                OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        btnCancelAll.setActionCommand("CANCEL_ALL_IMPORT");
        btnCancelAll.addActionListener(controller);

        btnCancel = new OButtonEx(adapter.getGlobalString("Global_Button_Cancel"), OButtonExModel.ButtonLevel.FUNCTION,
                OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        btnCancel.setActionCommand("CANCEL_IMPORT");
        btnCancel.addActionListener(controller);
        btnNextOrSave = new OButtonEx(adapter.getLocalString("ISEditor_Button_Next"),
                OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        btnNextOrSave.setActionCommand("NEXTORSAVE_IMPORT");
        btnNextOrSave.addActionListener(controller);

        btnCancelWait = new OButtonEx(adapter.getGlobalString("Global_Button_Cancel"),
                OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        // No action command yet: the change handlers set CANCEL_SAVE, CANCEL_RESOLVE or
        // CANCEL_SEQUENCESAVE each time a wait view is prepared.
        btnCancelWait.addActionListener(controller);

        labelProcess = new JLabel();

        // Hidden until loadInfosnippetView reaches the last item of a batch; it occupies the same
        // spot as btnCancelAll.
        checkboxOpenApp = new OCheckBox(adapter.getLocalString("ISEditor_Import_Tip_OpenPips"));
        checkboxOpenApp.setFont(UIAdapterUtil.getInstance().getGlobalFont("DESCRIPTION_FONT"));
        checkboxOpenApp.setVisible(false);

        btnContinue = new OButtonEx(adapter.getLocalString("Pips_Import_Button_Continue"),
                OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        btnContinue.setActionCommand("CONTINUE");
        btnContinue.addActionListener(controller);
    }

    /**
     * Builds every part of the editor view. It is called from loadInfosnippetView only while
     * comstructEditor is null, and it needs model.getInfoSnippet() to be non-null.
     */
    private void createIsEditorPane() {
        Font bodyFont = adapter.getGlobalFont("DESCRIPTION_FONT");
        labelFileName = new JLabel();
        // getInhertitleName is shown when there is no switch path or the switch path is a life
        // dimension; any other switch path shows getInfocatName.
        if (model.getSwitchPath() != null && !model.getSwitchPath().isEmpty()) {
            boolean lifeDimension = PercNodeHelper.isLifeDimension(model.getSwitchPath());
            if (lifeDimension) {
                labelFileName.setText(model.getPercnode().getInhertitleName());
            } else {
                labelFileName.setText(model.getPercnode().getInfocatName());
            }
        } else {
            labelFileName.setText(model.getPercnode().getInhertitleName());
        }
        labelFileName.setFont(bodyFont);
        labelFileName.setVerticalAlignment(SwingConstants.CENTER);

        labelAnno = new JLabel(adapter.getLocalString("Pips_Label_Anno"), SwingConstants.RIGHT);
        labelAnno.setFont(adapter.getGlobalFont("DESCRIPTION_FONT"));

        // 重新设置批注
        annoViewProxy = new AnnoViewProxy(model.getInfoSnippet(), this, false);
        // 设置批注是否可编辑
        boolean enableAnnotation = InfoSnippetHelper.isEnableAnnotation(model.getInfoSnippet().getIstemplate());
        annoViewProxy.getAnnoPane().setEditableAll(enableAnnotation);
        // The scan target is the unstructured data path for .is files and the current path
        // otherwise, or an empty string when neither is available.
        annoViewProxy.getController().setScannedFilepath(getScanFilePath());

        /**
         * 设置参数，构造主panel;
         */
        Map<String, Object> params = OISEditorParamEngine.createMainStructParams();
        // The param engine returns nested maps keyed pips, layout and scenario, which are filled
        // in place; loadInfosnippetView fills the same keys when it re-creates the layout.
        Map pipsParams = (Map) params.get("pips");
        pipsParams.put("istemplate", model.getInfoSnippet().getIstemplate());
        pipsParams.put("infosnippet", model.getInfoSnippet());
        Map layoutParams = (Map) params.get("layout");
        layoutParams.put("name", model.getInfoSnippet().getIstemplate().getId());
        /** 版本信息模板 */
        showVersion = false;// 未显示版本信息
        // Only GROUP_VERSION snippets get the version fields. The flag is kept in the field so
        // that a later item of the other kind triggers a rebuild.
        if (model.getInfoSnippet().getInfoType() == InfoType.GROUP_VERSION) {
            showVersion = true;// 显示版本信息
        }
        layoutParams.put("showVersion", showVersion);
        layoutParams.put("needUnstruc", false);
        layoutParams.put("topicKey", InfoSnippetHelper.getLocalTitleKey(model.getInfoSnippet().getIstemplate()));
        Map scenarioParams = (Map) params.get("scenario");
        // MainContentPanel is always told it runs as an IMPORT editor, whatever the model's own
        // editor type is.
        scenarioParams.put("editorType", OISEditorFactory.OISEditorType.IMPORT.toString());
        comstructEditor = new MainContentPanel(params);

        // Vertical budget: the bottom strip takes 4 spaces plus a button height, and 2 more spaces
        // are reserved. With space 5, 30-pixel buttons, a 600-pixel work panel and a 40-pixel
        // function panel, bottomH = 50 and heightWork = 600 - 40 - 50 - 10 = 500.
        int bottomH = 4 * model.getSpace() + btnCancel.getDefaultSize().height;
        int heightWork = model.getHeightWorkPanel() - model.getHeightFuncPanel() - bottomH - 2 * model.getSpace();
        int labelW = adapter.getLocalBaseSize("ISEDITOR_FOUR_WORD_WIDTH");
        int stringH = adapter.getStringH(labelFileName.getFont());
        // The label is centred vertically in the first row of component height and inset by 6
        // spaces on each side.
        labelFileName.setBounds(6 * model.getSpace(), (model.getHeightComp() - stringH) / 2,
                model.getWidthWorkPanel() - 12 * model.getSpace(), model.getHeightComp());
        // Integer 7/10 and 3/10 split: a heightWork of 500 gives an editor 350 high and an
        // annotation pane 150 high directly below it. Truncation can leave a pixel or two unused
        // when heightWork is not divisible by 10.
        comstructEditor.setBounds(0, model.getHeightFuncPanel(), model.getWidthWorkPanel(), heightWork * 7 / 10);
        labelAnno.setBounds(0, comstructEditor.getY() + comstructEditor.getHeight(), labelW, model.getHeightComp());
        annoViewProxy
                .getAnnoPane()
                .setBounds(labelW, comstructEditor.getY() + comstructEditor.getHeight(),
                        model.getWidthWorkPanel() - labelW - model.getSpace() * 2, heightWork * 3 / 10);
        // The button row starts 2 spaces below the annotation pane, with btnCancelAll at the left
        // edge.
        btnCancelAll.setBounds(model.getSpace() * 2, annoViewProxy.getAnnoPane().getY()
                + annoViewProxy.getAnnoPane().getHeight() + 2 * model.getSpace(), btnCancelAll.getDefaultSize().width,
                btnCancelAll.getDefaultSize().height);
        /** 显示【继续】按钮 */
        if (model.isShowContinueButton()) {
            int widthBtn;
            widthBtn = adapter.getButtonW(OButtonExModel.ButtonLevel.FUNCTION.toString(), btnContinue.getBtnFont(),
                    btnContinue.getText());

            // Continue sits 2 spaces right of btnCancelAll. Its width is measured from its own
            // text instead of taken from the default size.
            btnContinue.setBounds(btnCancelAll.getBounds().x + btnCancelAll.getBounds().width + model.getSpace() * 2,
                    btnCancelAll.getBounds().y, widthBtn, btnCancelAll.getDefaultSize().height);
        }
        // Next/save is right-aligned just left of Cancel. With equal default widths w, Next starts
        // at width - 2w - 4 spaces and Cancel at width - w - 2 spaces, which leaves a 2-space gap
        // between them.
        btnNextOrSave.setBounds(model.getWidthWorkPanel() - 2 * btnNextOrSave.getDefaultSize().width - 4
                * model.getSpace(), annoViewProxy.getAnnoPane().getY() + annoViewProxy.getAnnoPane().getHeight() + 2
                * model.getSpace(), btnNextOrSave.getDefaultSize().width, btnNextOrSave.getDefaultSize().height);
        btnCancel.setBounds(model.getWidthWorkPanel() - btnCancel.getDefaultSize().width - 2 * model.getSpace(),
                annoViewProxy.getAnnoPane().getY() + annoViewProxy.getAnnoPane().getHeight() + 2 * model.getSpace(),
                btnCancel.getDefaultSize().width, btnCancel.getDefaultSize().height);

        // Same position as btnCancelAll; loadInfosnippetView shows the checkbox only in branches
        // that also hide btnCancelAll.
        checkboxOpenApp.setBounds(model.getSpace() * 2, annoViewProxy.getAnnoPane().getY()
                + annoViewProxy.getAnnoPane().getHeight() + 2 * model.getSpace(), checkboxOpenApp
                .getDefaultDimension().width, checkboxOpenApp.getDefaultDimension().height);
    }

    /**
     * Sizes the parts shared by the wait and error views. Called before initComponents, it returns
     * without doing anything because panelWork is still null.
     */
    public void calParameters() {
        if (panelWork == null) {
            return;
        }
        try {
            panelWork.setBounds(0, 0, model.getWidthWorkPanel(), model.getHeightWorkPanel());
            panelWait.setBounds(0, 0, model.getWidthWorkPanel(), model.getHeightWorkPanel());
            // waitingPanel leaves a strip at the bottom equal to the cancel button's height plus 6
            // spaces. For example, a 600-pixel panel, a 30-pixel button and space 5 give a
            // waitingPanel 540 high and put the button at y 550, 2 spaces from the right edge.
            waitingPanel
                    .setBounds(
                            0,
                            0,
                            model.getWidthWorkPanel(),
                            model.getHeightWorkPanel() - btnCancelWait.getDefaultSize().height - 6
                                    * model.getSpace());
            btnCancelWait.setBounds(waitingPanel.getWidth() - btnCancelWait.getDefaultSize().width - 2
                    * model.getSpace(), waitingPanel.getHeight() + 2 * model.getSpace(), btnCancelWait
                    .getDefaultSize().width, btnCancelWait.getDefaultSize().height);
            error.setBounds(0, 0, model.getWidthWorkPanel(), model.getHeightWorkPanel());
        } catch (Exception e) {
            // 主要进行界面的错误处理，不影响后台数据使用
        }
    }

    /**
     * Only makes layeredPane visible; its children are chosen later by the show methods.
     */
    public void addComponents() {
        layeredPane.setVisible(true);
    }

    /**
     * While model.isStart() reports true, the close is refused with an alert and nothing is
     * deleted; otherwise doClose runs.
     */
    public void doBeforeClosed() {
        if (model.isStart()) {
            OISEditorTool.showAlertFrame(this, adapter.getLocalString("ISEditor_Tip_CanNotCancleWaiting"));
            return;
        }
        doClose();
    }

    public void doClose() {
        // Deferred to the event queue: the model's temporary files are deleted first, then
        // ISEDITOR_CLOSE is fired to the panel's listeners.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                /** 删除model中存储的临时文件 */
                model.deleteTempFile();
                OISEditorImportPanel.this.fireISEditorChanged(new ISEditorEvent(ISEditorEvent.ISEDITOR_CLOSE, null));
            }
        });
    }

    /** 显示导入等待检测画面 */
    public void showImportWaitingPane() {
        // Removes everything, including panelWork, so showEditorPane must rebuild the editor view
        // after a wait.
        layeredPane.removeAll();
        waitingPanel.setVisible(true);
        panelWait.add(waitingPanel);
        panelWait.add(btnCancelWait);
        layeredPane.add(panelWait, JLayeredPane.POPUP_LAYER);

    }

    private void showErrorPane() {
        // Rebuilds only when the error label is not already the first child, so repeated calls do
        // not re-add it.
        if (layeredPane.getComponentCount() == 0 || !layeredPane.getComponents()[0].equals(error)) {
            layeredPane.removeAll();
            layeredPane.add(error, JLayeredPane.POPUP_LAYER);
        }
    }

    public void showEditorPane() {
        // Does nothing when panelWork is already the first child, so loadInfosnippetView can call
        // this for every item.
        if (layeredPane.getComponentCount() == 0 || !layeredPane.getComponents()[0].equals(panelWork)) {

            // A first child of waitingPanel is kept, so that waiting view stays below the editor.
            // Any other first child, such as panelWait or the error label, causes everything to be
            // removed.
            if (layeredPane.getComponentCount() > 0 && !layeredPane.getComponents()[0].equals(waitingPanel)) {
                layeredPane.removeAll();
            }
            // Swing's add first detaches a component from its current parent, so repeated rebuilds
            // leave panelWork with a single copy of each child.
            panelWork.add(labelFileName);
            panelWork.add(comstructEditor);
            panelWork.add(labelAnno);
            panelWork.add(annoViewProxy.getAnnoPane());
            panelWork.add(btnCancelAll);

            if (model.isShowContinueButton()) {
                panelWork.add(btnContinue);
            }
            panelWork.add(btnNextOrSave);
            panelWork.add(btnCancel);
            panelWork.add(checkboxOpenApp);
            // Layer 500 is above JLayeredPane's POPUP_LAYER (300) and DRAG_LAYER (400), so the
            // editor view covers anything added on those layers.
            layeredPane.add(panelWork, new Integer(500));
        }
    }

    /**
     * Records the open-explorer checkbox in the model, then builds the snippet to save from the
     * editor's current result and the annotation pane's tags.
     */
    public InfoSnippet getValue_2() {
        model.setOpenExplorer(checkboxOpenApp.isSelected());
        /** [1].参数构造 **/
        Map<String, Object> result = comstructEditor.getResult();
        // 进行封装，创建Map,作为infosnippet的参数
        Map<String, Object> data = new HashMap<>();
        // content holds the field values and annotation holds the converted tag list; the transfer
        // receives both in this one map.
        data.put("content", result);
        // Tags are read from the annotation pane before the snippet's own annotation list is
        // cleared below, so that clearing loses nothing that is being saved.
        data.put("annotation", OISEditorTool.transAnnoList(annoViewProxy.getAnnoPane().getTags()));

        /** [2]. 获取非结构化空间数据 */
        UnstruData udata = model.getInfoSnippet().getUnstruData();
        /** [3]. 清空原有批注数据 */
        model.getInfoSnippet().getAnnotations().clear();
        /** [4]. 创建新的信息模板数据 */
        InfoSnippet info = OISEditorTool.tranferISData(comstructEditor, model.getInfoSnippet(),
                model.getInfoSnippet().getIstemplate(), data);

        // udata was read before the annotations were cleared and the transfer ran. Setting it here
        // makes the result carry that same unstructured data whatever the transfer builds.
        info.setUnstruData(udata);
        return info;
    }

    /** 设置主题 */
    public void setTopic() {

        // 获取当前主题
        String topicKey = InfoSnippetHelper.getLocalTitleKey(model.getInfoSnippet().getIstemplate());
        // Needs a non-null current path. The name is the part after the last backslash; with no
        // backslash, lastIndexOf gives -1 and the whole path is used. For example,
        // C:\docs\report.pdf yields report.pdf, which is passed to getFileNameNoEx, while paths
        // using forward slashes are not split.
        String filePath = model.getCurpath();
        String topic = OFileTool.getFileNameNoEx(filePath.substring(filePath.lastIndexOf("\\") + 1, filePath.length()));
        CommonEditor commonEditor = OISEditorTool.getCompByFieldname(comstructEditor, topicKey);
        // Only a text-field topic is filled, and other editor kinds are left unchanged. Selecting
        // all lets typing replace the suggested topic.
        if (commonEditor instanceof TextFieldEditor) {
            commonEditor.setValue(topic);
            TextFieldEditor textfield = (TextFieldEditor) commonEditor;
            textfield.selectAll();
        }
    }

    /**
     * 获取当前主题
     * 
     * @return
     */
    public String getCurTopic() {
        // Looks up the topic field by the template's localised title key. It returns an empty
        // string, never null, when the field has no value.
        String topicKey = InfoSnippetHelper.getLocalTitleKey(model.getInfoSnippet().getIstemplate());
        Object compValueByDName = OISEditorTool.getCompValueByDName(comstructEditor, topicKey);
        if (compValueByDName != null) {
            return compValueByDName.toString();
        }
        return "";
    }

    /**
     * 获取当前版本号
     * 
     * @return
     */
    public String getCurVersion() {
        String topicKey = "version";
        // Same lookup as getCurTopic with the fixed field name version; it returns an empty string
        // when no value is found.
        Object compValueByDName = OISEditorTool.getCompValueByDName(comstructEditor, topicKey);
        if (compValueByDName != null) {
            return compValueByDName.toString();
        }
        return "";
    }

    public MainContentPanel getMainContentPanel() {
        return comstructEditor;
    }

    public JPanel getPanelWork() {
        return this.panelWork;
    }

    /**
     * 根据当前的状态获取扫描的文件路径，将被设置到自动扫描控制器的文件路径中以待后续的自动扫描批注处理。如果是is文件，则返回其非结构化数据的文件路径。
     * 如果路径为空或找不到非结构化数据的路径，则返回空串
     * 
     * @return
     */
    private String getScanFilePath() {
        // For a .is file the scan target is the unstructured data's path; the extension is
        // lowercased first, so a.IS counts. Any other extension scans the current path itself. A
        // missing snippet, missing unstructured data or an empty path gives an empty string, never
        // null.
        String path = model.getCurpath();
        if (path != null && !path.isEmpty()) {
            String format = OFileTool.getExtensionName(path).toLowerCase();// 获取格式
            if (format.equals("is")) {
                if (model.getInfoSnippet() != null && model.getInfoSnippet().getUnstruData() != null) {
                    String temppath = model.getInfoSnippet().getUnstruData().getPath();
                    if (temppath != null && !temppath.isEmpty()) {
                        return temppath;
                    } else {
                        return "";
                    }
                } else {
                    return "";
                }
            } else {
                return path;
            }
        } else {
            return "";
        }

    }

    /**
     * 判断是否可以自动扫描批注。
     * 
     * @return
     */
    public boolean canAutoScanAnno() {
        // Follows the same choice of target as getScanFilePath, but checks a format instead of
        // returning a path. For .is files the unstructured data's own format is checked; otherwise
        // the current file's lowercased extension is used. For example, report.PDF checks pdf, and
        // a .is snippet whose unstructured path is empty returns false without calling
        // checkCanAutoScan.
        String path = model.getCurpath();
        if (path != null && !path.isEmpty()) {
            String format = OFileTool.getExtensionName(path).toLowerCase();// 获取格式
            if (format.equals("is")) {
                if (model.getInfoSnippet() != null && model.getInfoSnippet().getUnstruData() != null) {
                    path = model.getInfoSnippet().getUnstruData().getPath();
                    if (path == null || path.isEmpty()) {
                        return false;
                    }
                    format = model.getInfoSnippet().getUnstruData().getFormat();
                } else {
                    return false;
                }
            }
            return OISEditorTool.checkCanAutoScan(format);
        } else {
            return false;
        }
    }

    public void startSave() {
        // The waiting view's tip is model.getReturnmsg(), the same message that change type 15
        // prepares.
        waitingPanel.getModel().setTips(model.getReturnmsg());
        waitingPanel.repaint();
        this.showWaitingPane();
        // 对当前是否正在保存的状态进行判读，避免出现重复操作的情况
        if (btnNextOrSave != null && btnNextOrSave.isVisible()) {
            // Only buttons visible at this moment are disabled, and stopSave re-enables under the
            // same visibility test.
            btnNextOrSave.setEnabled(false);
            btnNextOrSave.repaint();
        }
        if (btnContinue != null && btnContinue.isVisible()) {
            btnContinue.setEnabled(false);
            btnContinue.repaint();
        }

    }

    /**
     * Counterpart of startSave. loadInfosnippetView also calls it at the end, so each newly loaded
     * item starts with the wait view closed and its buttons enabled.
     */
    public void stopSave() {
        this.closeWaitingPane();
        // 对当前是否正在保存的状态进行判读，重新开启当前的状态，避免当误操作退出时导致无法使用界面
        if (btnNextOrSave != null && btnNextOrSave.isVisible()) {
            btnNextOrSave.setEnabled(true);
        }
        if (btnContinue != null && btnContinue.isVisible()) {
            btnContinue.setEnabled(true);
        }

    }

    public AnnoViewProxy getAnnoViewProxy() {
        return this.annoViewProxy;
    }

    /**
     * Shows the current snippet: it builds the editor on first use, or else rebuilds the main
     * layout only when the version flag changes. It then maps data, annotations, label and
     * buttons. It runs from init or on change type -5 and needs model.getInfoSnippet() to be
     * non-null.
     */
    private void loadInfosnippetView() {
        /** 依赖于结构化数据的信息模板 */
        /** 信息模板是否设置版本信息 */
        if (comstructEditor == null) {
            createIsEditorPane();
        } else {
            // showVersion still holds the previous item's layout state here. A GROUP_VERSION
            // snippet after a plain one, or the reverse, makes the two differ and forces
            // reCreateMaincontentPanel with freshly built params.
            boolean showVersionCur = false;// 当前布局是否显示版本信息
            if (model.getInfoSnippet().getInfoType() == InfoType.GROUP_VERSION) {// 是否需要版本信息
                showVersionCur = true;// 显示版本信息
            }
            if (showVersion != showVersionCur) {// 版本信息的显示状态改变时重新构造布局
                showVersion = showVersionCur;// 设置新的布局状态
                /**
                 * 设置参数，构造主panel;
                 */
                Map<String, Object> params = OISEditorParamEngine.createMainStructParams();
                Map pipsParams = (Map) params.get("pips");
                pipsParams.put("istemplate", model.getInfoSnippet().getIstemplate());
                pipsParams.put("infosnippet", model.getInfoSnippet());
                Map layoutParams = (Map) params.get("layout");
                layoutParams.put("name", model.getInfoSnippet().getIstemplate().getId());
                /** 版本信息模板 */
                layoutParams.put("showVersion", showVersion);
                layoutParams.put("needUnstruc", false);
                layoutParams.put("topicKey", InfoSnippetHelper.getLocalTitleKey(model.getInfoSnippet().getIstemplate()));
                Map scenarioParams = (Map) params.get("scenario");
                scenarioParams.put("editorType", OISEditorFactory.OISEditorType.IMPORT.toString());
                comstructEditor.reCreateMaincontentPanel(params);
            }
        }

        /** 数据映射 */
        // 组件map
        HashMap<String, JComponent> compMap = comstructEditor.getParser().getCompMap();// 组件
        // Component and table-cell maps are read after any rebuild, so they match the fields now
        // on screen.
        HashMap<String, Td> tdMap = comstructEditor.getConverter().getTdMap();

        // 获取mainstructure数据
        Map<String, Object> mainStructMap = OISEditorTool.createMainStructMap(model.getInfoSnippet(), compMap, tdMap);

        // 加载显示数据
        comstructEditor.setResult(mainStructMap);
        // 更改生命期日期
        if (comstructEditor.getCompByFieldname("procstarttime") != null
                && comstructEditor.getCompByFieldname("cycle_type,cycle_endtime,cycle_unit,cycle_frequency") != null) {
            // 获取流程开始时间
            Object startValue = comstructEditor.getCompByFieldname("procstarttime").getValue();
            // This runs only when both the process start field and the combined cycle field exist;
            // the cast assumes the combined field is a CycleEditEditor.
            CycleEditEditor editor = (CycleEditEditor) comstructEditor
                    .getCompByFieldname("cycle_type,cycle_endtime,cycle_unit,cycle_frequency");
            CycleDatetime deadline = editor.getCycleDeadlineComp();
            // A start value that is not a Date leaves the cycle editor and its deadline untouched.
            if (startValue instanceof Date) {
                Date start = (java.util.Date) startValue;
                editor.setStartTime(start);
                deadline.getModel().setStartDate(start);
                /** 设置次日为默认截止日 **/
                Calendar cal = Calendar.getInstance();
                cal.setTime(start);
                // Calendar.getInstance is lenient by default, so adding one to the day of month
                // rolls over: a start of 31 January gives a default deadline of 1 February.
                cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) + 1);
                deadline.setDefaultDate(cal.getTime());
            }
        }

        // 批注标签数据映射
        annoViewProxy.getAnnoPane().removeAllTag();
        // The pane is reset before refilling, with scanning stopped and dirty state cleared, so
        // the previous item's tags and edits do not carry over.
        annoViewProxy.getAnnoPane().stopScan();
        annoViewProxy.getAnnoPane().clearDirty();
        annoViewProxy.getAnnoPane().setEditableAll(true);
        /** 信息模板中是否包含批注 */
        if (InfoSnippetHelper.isEnableAnnotation(model.getInfoSnippet().getIstemplate())) {
            // Tags come from the snippet's stored annotations. Auto scan is enabled only when
            // canAutoScanAnno accepts the scan target's format.
            List<AnnoTag> tags = OISEditorTool.createAnnoMap(model.getInfoSnippet());
            annoViewProxy.getAnnoPane().addTags(tags);
            annoViewProxy.getAnnoPane().stopScan();
            annoViewProxy.getAnnoPane().setEditableAll(true);
            annoViewProxy.getAnnoPane().setEnableAutoScan(this.canAutoScanAnno());
        } else {
            // Templates without annotation support get an empty annotation pane that cannot be
            // edited.
            annoViewProxy.getAnnoPane().setEditableAll(false);
        }
        // Set again for each item because the scan target depends on the current path and snippet.
        annoViewProxy.getController().setScannedFilepath(getScanFilePath());

        // Same naming rule as createIsEditorPane, repeated so that later items update the label.
        if (model.getSwitchPath() != null && !model.getSwitchPath().isEmpty()) {
            // 节点是否为题名面
            boolean lifeDimension = PercNodeHelper.isLifeDimension(model.getSwitchPath());
            if (lifeDimension) {
                labelFileName.setText(model.getPercnode().getInhertitleName());
            } else {
                labelFileName.setText(model.getPercnode().getInfocatName());
            }
        } else {
            labelFileName.setText(model.getPercnode().getInhertitleName());
        }

        // For each listed editor type, the last item hides Continue and Cancel All, shows the
        // checkbox if the model allows it and labels the main button with the final action.
        // Earlier items show both buttons and the Next label. Editor types without a case leave
        // the buttons as they were.
        switch (model.getEditorType()) {
            case IMPORT:
                // IMPORT treats an empty path list as the last item; the final label then depends
                // on model.isAddGroupInfo().
                if (model.getPathlist().isEmpty()) {
                    btnContinue.setVisible(false);
                    btnCancelAll.setVisible(false);
                    checkboxOpenApp.setVisible(model.isShowOpenExplorer());
                    if (model.isAddGroupInfo()) {
                        btnNextOrSave.setText(adapter.getLocalString("OISEditor_Button_Add_GroupInfo"));
                    } else {
                        btnNextOrSave.setText(adapter.getLocalString("Pips_Button_Import"));
                    }
                } else {
                    btnContinue.setVisible(true);
                    btnCancelAll.setVisible(true);
                    btnNextOrSave.setText(adapter.getLocalString("ISEditor_Button_Next"));
                }
                break;
            case IMPORT_INFO:
                // IMPORT_INFO and SAVEAS compare the index with the list size. With 3 entries,
                // index 2 gives 2 <= 2 and the final label, while index 1 gives Next.
                if (model.getIsListParam().size() - 1 <= model.getInfoIndex()) {
                    btnCancelAll.setVisible(false);
                    btnContinue.setVisible(false);
                    checkboxOpenApp.setVisible(model.isShowOpenExplorer());
                    btnNextOrSave.setText(adapter.getLocalString("Pips_Button_Import"));
                } else {
                    btnContinue.setVisible(true);
                    btnCancelAll.setVisible(true);
                    btnNextOrSave.setText(adapter.getLocalString("ISEditor_Button_Next"));
                }
                break;
            case SAVEAS:
                if (model.getIsListParam().size() - 1 <= model.getInfoIndex()) {
                    btnCancelAll.setVisible(false);
                    btnContinue.setVisible(false);
                    checkboxOpenApp.setVisible(model.isShowOpenExplorer());
                    btnNextOrSave.setText(adapter.getLocalString("OISEditor_Button_Saveas"));
                } else {
                    btnContinue.setVisible(true);
                    btnCancelAll.setVisible(true);
                    btnNextOrSave.setText(adapter.getLocalString("ISEditor_Button_Next"));
                }
                break;
            case LOAD_INFO:
                // LOAD_INFO, COPY and MOVE treat an empty load list as the last item.
                if (model.getListLoadIs().isEmpty()) {
                    btnCancelAll.setVisible(false);
                    btnContinue.setVisible(false);
                    checkboxOpenApp.setVisible(model.isShowOpenExplorer());
                    btnNextOrSave.setText(adapter.getLocalString("OISEditor_Button_Add_GroupInfo"));
                } else {
                    btnContinue.setVisible(true);
                    btnCancelAll.setVisible(true);
                    btnNextOrSave.setText(adapter.getLocalString("ISEditor_Button_Next"));
                }
                break;
            case COPY:
                if (model.getListLoadIs().isEmpty()) {
                    btnCancelAll.setVisible(false);
                    btnContinue.setVisible(false);
                    checkboxOpenApp.setVisible(model.isShowOpenExplorer());
                    btnNextOrSave.setText(adapter.getLocalString("Pips_Operation_Copy"));
                } else {
                    btnContinue.setVisible(true);
                    btnCancelAll.setVisible(true);
                    btnNextOrSave.setText(adapter.getLocalString("ISEditor_Button_Next"));
                }
                break;
            case MOVE:
                if (model.getListLoadIs().isEmpty()) {
                    btnCancelAll.setVisible(false);
                    btnContinue.setVisible(false);
                    checkboxOpenApp.setVisible(model.isShowOpenExplorer());
                    btnNextOrSave.setText(adapter.getLocalString("Pips_Operation_Move"));
                } else {
                    btnContinue.setVisible(true);
                    btnCancelAll.setVisible(true);
                    btnNextOrSave.setText(adapter.getLocalString("ISEditor_Button_Next"));
                }

                break;
        }
        // showEditorPane skips its work when the editor view is already showing. stopSave then
        // closes any wait view and re-enables the buttons that startSave disabled.
        showEditorPane();
        stopSave();
    }

    /**
     * Dispatches on the model's numeric change type; unlisted types are ignored. Every branch
     * defers its work with invokeLater, so Swing components change only on the event dispatch
     * thread, whichever thread fires the event.
     */
    public void fireISEditorModelChanged(final ISEditorModelChangeEvent event) {
        // Captured as final for the deferred runnables. Only change type 15 reads it, calling
        // toString, so that event needs non-null data.
        final Object data = event.getData();
        if (event.getChangeType() == -12) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    OISEditorImportPanel.this.showWaitingPane();
                    fireISEditorChanged(new ISEditorEvent(4, null));
                }
            });

        } else if (event.getChangeType() == 12) {

            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    // 启动界面初始化
                    OISEditorImportPanel.this.init();
                    // init runs first and the waiting view is closed only afterwards, inside the
                    // same deferred step.
                    OISEditorImportPanel.this.closeWaitingPane();
                    fireISEditorChanged(new ISEditorEvent(4, null));
                }

            });

        } else if (event.getChangeType() == -5) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    loadInfosnippetView();
                }
            });
        } else if (event.getChangeType() == -1) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    // Saving one snippet: the frame title switches to the alert string and the
                    // cancel button is set to CANCEL_SAVE.
                    model.setFrameTitle(OISEditorImportPanel.this.adapter.getGlobalString("Global_Title_Alert"));
                    fireISEditorChanged(new ISEditorEvent(4, null));

                    OISEditorImportPanel.this.btnCancelWait.setActionCommand("CANCEL_SAVE");
                    // Cancelling is disabled when the model's list holds exactly one snippet.
                    if (model.getIsList().size() == 1) {
                        OISEditorImportPanel.this.btnCancelWait.setEnabled(false);
                    }
                    // The snippet title is cut to fit the width left after 30 spaces and the tip
                    // template. For example, an 800-pixel panel, space 5 and a 120-pixel template
                    // leave 800 - 150 - 120 = 530 pixels for the title.
                    String showmsg = OPaintTool.fetchReadStringInArea(
                            InfoSnippetHelper.getLocalTitleByInfo(model.getInfoSnippet()), model.getWidthWorkPanel()
                                    - model.getSpace() * 30
                                    - adapter.getStringW(OISEditorImportPanel.this.waitingPanel.getFont(),
                                            adapter.getLocalString("ISEditor_BatchModel_Tip_Saving")),
                            OISEditorImportPanel.this.waitingPanel.getFontMetrics(OISEditorImportPanel.this.waitingPanel
                                    .getModel().getFontTip()));

                    // The fitted title fills the template's format placeholder through
                    // String.format.
                    OISEditorImportPanel.this.waitingPanel.getModel().setTips(
                            String.format(adapter.getLocalString("ISEditor_BatchModel_Tip_Saving"), showmsg));
                    OISEditorImportPanel.this.waitingPanel.repaint();
                    showImportWaitingPane();
                }
            });
        } else if (event.getChangeType() == -9) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    // Like -1, but the tip is model.getReturnmsg() unchanged, without fitting, and
                    // the cancel button's enabled state is not touched.
                    model.setFrameTitle(OISEditorImportPanel.this.adapter.getGlobalString("Global_Title_Alert"));
                    fireISEditorChanged(new ISEditorEvent(4, null));

                    OISEditorImportPanel.this.btnCancelWait.setActionCommand("CANCEL_SAVE");

                    OISEditorImportPanel.this.waitingPanel.getModel().setTips(model.getReturnmsg());
                    OISEditorImportPanel.this.waitingPanel.repaint();
                    showImportWaitingPane();
                }
            });
        } else if (event.getChangeType() == 15) {
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    model.setFrameTitle(OISEditorImportPanel.this.adapter.getGlobalString("Global_Title_Alert"));
                    fireISEditorChanged(new ISEditorEvent(4, null));
                    // The event data's text is the group name shown in the tip.
                    String groupname = data.toString();
                    String tipmsg = "";
                    // The tip template follows the operation: copying, moving, or saving for every
                    // other editor type.
                    switch (model.getEditorType()) {
                        case COPY:
                            tipmsg = adapter.getLocalString("ISEditor_BatchModel_Tip_Copying");
                            break;
                        case MOVE:
                            tipmsg = adapter.getLocalString("ISEditor_Tip_Moving");
                            break;
                        default:
                            tipmsg = adapter.getLocalString("ISEditor_BatchModel_Tip_Saving");
                            break;

                    }
                    String showmsg = OPaintTool.fetchReadStringInArea(groupname, model.getWidthWorkPanel()
                            - model.getSpace() * 30
                            - adapter.getStringW(waitingPanel.getFont(), tipmsg),
                            waitingPanel.getFontMetrics(OISEditorImportPanel.this.waitingPanel.getModel().getFontTip()));
                    // The formatted tip is stored as the model's return message instead of being
                    // set on waitingPanel; it is the message that startSave shows.
                    model.setReturnmsg(String.format(tipmsg, showmsg));
                    showWaitingPane();
                }

            });
        } else if (event.getChangeType() == -10) {
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    // Both -10 and 10 lock the cancel button and show the model's message. 10 also
                    // stops annotation scanning, closes the editor and, when listIsid is
                    // non-empty, sends it as an explorer update.
                    OISEditorImportPanel.this.btnCancelWait.setEnabled(false);
                    OISEditorImportPanel.this.waitingPanel.getModel().setTips(OISEditorImportPanel.this.model.getReturnmsg());
                    OISEditorImportPanel.this.waitingPanel.repaint();
                }

            });
        } else if (event.getChangeType() == 10) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    OISEditorImportPanel.this.btnCancelWait.setEnabled(false);
                    OISEditorImportPanel.this.waitingPanel.getModel().setTips(OISEditorImportPanel.this.model.getReturnmsg());
                    OISEditorImportPanel.this.waitingPanel.repaint();
                    if (OISEditorImportPanel.this.annoViewProxy != null) {
                        OISEditorImportPanel.this.annoViewProxy.getAnnoPane().stopScan();
                    }
                    fireISEditorChanged(new ISEditorEvent(ISEditorEvent.ISEDITOR_CLOSE, null));

                    if (!OISEditorImportPanel.this.model.getListIsid().isEmpty()) {
                        fireISEditorChanged(new ISEditorEvent(ISEditorEvent.EXPLORER_UPDATE,
                                OISEditorImportPanel.this.model.getListIsid()));
                    }
                }
            });
        } else if (event.getChangeType() == 0) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    // Group conflicts go straight to the group dialog. Otherwise stopSave runs
                    // first, so the wait view is closed and the buttons are re-enabled before the
                    // continue-save conflict dialog appears.
                    if (model.isCheckGroup()) {
                        controller.showConflictFrame4Group(model.getConflict());
                    } else {
                        stopSave();
                        controller.showISConflictFrame4ContinueSave(model.getConflict());
                    }

                }

            });
        } else if (event.getChangeType() == 7) {
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    // Resolving a file: cancel becomes CANCEL_RESOLVE, and the tip shows the
                    // current path fitted with the same width rule as -1.
                    OISEditorImportPanel.this.btnCancelWait.setActionCommand("CANCEL_RESOLVE");

                    String showmsg = OPaintTool.fetchReadStringInArea(model.getCurpath(), model.getWidthWorkPanel()
                            - model.getSpace() * 30
                            - adapter.getStringW(OISEditorImportPanel.this.waitingPanel.getFont(),
                                    adapter.getLocalString("ISEditor_Import_Tip_Analyticing")),
                            waitingPanel.getFontMetrics(OISEditorImportPanel.this.waitingPanel.getModel().getFontTip()));
                    OISEditorImportPanel.this.waitingPanel.getModel().setTips(
                            String.format(adapter.getLocalString("ISEditor_Import_Tip_Analyticing"), showmsg));
                    OISEditorImportPanel.this.waitingPanel.repaint();
                    showImportWaitingPane();
                }
            });
        } else if (event.getChangeType() == 6) {
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    model.setFrameTitle(OISEditorImportPanel.this.adapter.getGlobalString("Global_Title_Alert"));
                    fireISEditorChanged(new ISEditorEvent(4, null));

                    // Sequence save: cancel becomes CANCEL_SEQUENCESAVE, and the tip fits
                    // model.getReturnmsg() into the saving template.
                    OISEditorImportPanel.this.btnCancelWait.setActionCommand("CANCEL_SEQUENCESAVE");
                    String showmsg = OPaintTool.fetchReadStringInArea(model.getReturnmsg(), model.getWidthWorkPanel()
                            - model.getSpace() * 30
                            - adapter.getStringW(OISEditorImportPanel.this.waitingPanel.getFont(),
                                    adapter.getLocalString("ISEditor_BatchModel_Tip_Saving")),
                            waitingPanel.getFontMetrics(OISEditorImportPanel.this.waitingPanel.getModel().getFontTip()));

                    OISEditorImportPanel.this.waitingPanel.getModel().setTips(
                            String.format(adapter.getLocalString("ISEditor_BatchModel_Tip_Saving"), showmsg));
                    OISEditorImportPanel.this.waitingPanel.repaint();
                    showImportWaitingPane();
                }
            });
        } else if (event.getChangeType() == 14) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    fireISEditorChanged(new ISEditorEvent(ISEditorEvent.ISEDITOR_CLOSE, null));
                }
            });
        } else if (event.getChangeType() == 1) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    // Import finished: scanning stops, and the parent frame and its lock frame are
                    // fetched before ISEDITOR_CLOSE fires. The listeners below keep using those
                    // captured references.
                    if (annoViewProxy != null) {
                        annoViewProxy.getAnnoPane().stopScan();
                    }
                    ONormalFrame parentFrame = OISEditorTool.getParentFrame(OISEditorImportPanel.this);
                    // 锁定此panel之上的控件
                    final OBaseFrame lockFrame = parentFrame.getLockFrame();

                    fireISEditorChanged(new ISEditorEvent(ISEditorEvent.ISEDITOR_CLOSE, null));
                    // Error files trigger a warning with their count, and its No button is
                    // relabelled to open the list of failed paths.
                    if (model.getListErrorFilepath() != null && !model.getListErrorFilepath().isEmpty()) {
                        // 错误文件提示消息框
                        StringBuilder filepaths = new StringBuilder();
                        for (int i = 0; i < model.getListErrorFilepath().size(); i++) {
                            filepaths.append(model.getListErrorFilepath().get(i));
                        }
                        final OConfirmFrame alertFrame = new OConfirmFrame(
                                adapter.getGlobalString("Global_Title_Alert"), parentFrame.getFrameClass(),
                                String.format(adapter.getLocalString("ToolImportMainFrame_Tip_SaveErr_Num"), model
                                        .getListErrorFilepath().size()), OConfirmFrame.ConfirmType.WARN, new boolean[] {
                                        false, true, true });
                        alertFrame.setFrameIcon(parentFrame.getFrameIcon());

                        alertFrame.getBtnNo().setText(
                                adapter.getLocalString("ToolImportMainFrame_Button_SaveErr_Look"));
                        alertFrame.getBtnNo().addActionListener(new ActionListener() {

                            public void actionPerformed(ActionEvent e) {
                                // 关闭此frame
                                alertFrame.close();

                                String errorMsg = "";
                                // A fileerror entry anywhere in the error types selects the
                                // file-error wording for the whole list.
                                if (model.getListErrorType().contains("fileerror")) {
                                    errorMsg = adapter
                                            .getLocalString("ToolImportMainFrame_Tip_SaveErr_LabelContent_FileErr");
                                } else {
                                    errorMsg = adapter.getLocalString("ToolImportMainFrame_Tip_SaveErr_LabelContent");
                                }
                                FileImportErrorFrame errorframe = new FileImportErrorFrame(
                                        adapter.getGlobalString("Global_Title_Alert"), alertFrame.getFrameClass(),
                                        model.getListErrorFilepath(), errorMsg);
                                // 设置此frame在资料管理器的哪个界面进行显示
                                errorframe.setShowInWindow(alertFrame.isShowInWindow());
                                errorframe.open();
                                // When a lock frame exists, the error frame is locked to the same
                                // frame as the warning.
                                if (lockFrame != null) {
                                    // 锁定parentFrame
                                    errorframe.lockFrame(lockFrame);
                                }

                            }
                        });

                        alertFrame.getBtnClose().setText(adapter.getGlobalString("Global_Button_Close"));
                        // Window display is only switched on to match the parent frame, never off.
                        if (parentFrame.isShowInWindow()) {
                            alertFrame.setShowInWindow(true);
                        }
                        alertFrame.open();
                        if (lockFrame != null) {
                            // 锁定parentFrame
                            alertFrame.lockFrame(lockFrame);
                        }
                    }
                    // getValue_2 records the checkbox with model.setOpenExplorer; when the model
                    // reports the flag set, event 5 carries the model's perc path.
                    if (model.isOpenExplorer()) {
                        fireISEditorChanged(new ISEditorEvent(5, model
                                .getPercpath()));

                        // A main window whose state has the Frame.ICONIFIED bit set is restored to
                        // normal before the explorer opens.
                        if ((OBaseDesktopFrame.frame.getExtendedState() & JFrame.ICONIFIED) != 0) {
                            // 恢复正常show
                            OBaseDesktopFrame.frame.setExtendedState(JFrame.NORMAL);
                        }
                    }
                    /** 导入后刷新树 */
                    fireISEditorChanged(new ISEditorEvent(ISEditorEvent.EXPLORER_UPDATE, model
                            .getListIsid()));

                }
            });

        }

    }
}
