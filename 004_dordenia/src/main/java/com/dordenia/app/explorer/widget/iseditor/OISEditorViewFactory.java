/*
 * Creates the view panel for an editor type and hands the given model straight to the panel
 * constructor. Panel classes are grouped by type exactly as OISEditorModelFactory groups its model
 * classes, so each panel receives the model family built for the same type. A single lazily
 * created instance serves all callers.
 */
package com.dordenia.app.explorer.widget.iseditor;

import com.dordenia.app.explorer.widget.iseditor.model.OISEditorPanelModel;
import com.dordenia.app.explorer.widget.iseditor.view.OISEditorBatchPanel;
import com.dordenia.app.explorer.widget.iseditor.view.OISEditorExportPanel;
import com.dordenia.app.explorer.widget.iseditor.view.OISEditorFreePanel;
import com.dordenia.app.explorer.widget.iseditor.view.OISEditorImportPanel;
import com.dordenia.app.explorer.widget.iseditor.view.OISEditorPanel;
import com.dordenia.app.explorer.widget.iseditor.view.OISEditorReadOnlyPanel;
import com.dordenia.app.explorer.widget.iseditor.view.OISEditorSharePanel;
import com.dordenia.app.explorer.widget.iseditor.view.OISEditorWholePanel;

/***
 * 模块MVC结构中view创建工厂
 * */
public class OISEditorViewFactory {

    /**
     * Private, so instances come only from getInstance.
     */
    private OISEditorViewFactory() {

    }

    /*************************************
     * 单例模式
     ************************************/
    private static OISEditorViewFactory instance;

    public static OISEditorViewFactory getInstance() {
        // The instance is created on the first call and reused after that.
        if (instance == null) {
            instance = new OISEditorViewFactory();
        }
        return instance;
    }

    /**
     * 依据不同类型的过程化信息编辑器定义，创建不同的ViewPanel
     *
     * @param editorType OISEditorFactory.OISEditorType 编辑器类型
     * @param model      OISEditorPanelModel 视图显示的模型
     * @return OISEditorPanel 视图显示区域
     */
    public OISEditorPanel createOISEditorView(OISEditorFactory.OISEditorType editorType, OISEditorPanelModel model) {

        // Stays null when no branch matches, so a type that is not listed yields a null panel.
        OISEditorPanel oiseditorPanel = null;
        if (OISEditorFactory.OISEditorType.WHOLE_CREATE.equals(editorType)) {
            oiseditorPanel = new OISEditorWholePanel(model);
        } else if (OISEditorFactory.OISEditorType.FREE_CREATE.equals(editorType)) {
            oiseditorPanel = new OISEditorFreePanel(model);
        } else if (OISEditorFactory.OISEditorType.READONLY.equals(editorType) || OISEditorFactory.OISEditorType.OPEN_DELETED.equals(editorType)) {
            oiseditorPanel = new OISEditorReadOnlyPanel(model);
        } else if (OISEditorFactory.OISEditorType.OPEN.equals(editorType) || OISEditorFactory.OISEditorType.BATCH.equals(editorType)) {
            oiseditorPanel = new OISEditorBatchPanel(model);
        } else if (OISEditorFactory.OISEditorType.IMPORT.equals(editorType) || editorType.equals(OISEditorFactory.OISEditorType.LOAD_INFO) || editorType.equals(OISEditorFactory.OISEditorType.IMPORT_INFO) || editorType.equals(OISEditorFactory.OISEditorType.SAVEAS)) {
            // The import panel serves six types: these four plus MOVE and COPY below.
            oiseditorPanel = new OISEditorImportPanel(model);
        } else if (OISEditorFactory.OISEditorType.EXPORT.equals(editorType)) {
            oiseditorPanel = new OISEditorExportPanel(model);
        } else if (OISEditorFactory.OISEditorType.MOVE.equals(editorType)) {
            oiseditorPanel = new OISEditorImportPanel(model);
        } else if (OISEditorFactory.OISEditorType.COPY.equals(editorType)) {
            oiseditorPanel = new OISEditorImportPanel(model);
        } else if (OISEditorFactory.OISEditorType.SHARE.equals(editorType)) {
            oiseditorPanel = new OISEditorSharePanel(model);
        }
        return oiseditorPanel;
    }
}
