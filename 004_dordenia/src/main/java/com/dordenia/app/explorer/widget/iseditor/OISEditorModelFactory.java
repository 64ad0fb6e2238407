/*
 * Builds the panel model for an editor type. createISEditorModel first copies the known entries of
 * the init map into fields through transferInitdata, then picks a model class by type and passes
 * it the type and the map. Most types also get the work panel width and height read from the map;
 * WHOLE_CREATE, OPEN and BATCH do not. Only the WHOLE_CREATE model also gets the unstructured data
 * and the frame state. Fields keep their values between calls on the same instance, because
 * transferInitdata overwrites a field only when its key holds a non-null value.
 */
package com.dordenia.app.explorer.widget.iseditor;

import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorBatchModel;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorExportModel;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorFreeModel;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorImportModel;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorPanelModel;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorReadOnlyModel;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorShareModel;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorWholeModel;

import java.util.Map;

/**
 * 模块MVC结构中model创建工厂
 */
public class OISEditorModelFactory {
    /**
     * Holds the last model built by this instance. It is returned as is when no branch matches the
     * type, which on a fresh instance is null.
     */
    private OISEditorPanelModel model;
    private String percPath;
    private String isid;
    private String tpid;
    private String fileType;
    private String localtitle;
    private UnstruData unstrucData;
    private OISEditorPanelModel.FrameState frameState;

    /**
     * Both stay 0 until "workwidth" and "workheight" are supplied. A sized model built from a map
     * without them receives 0 by 0, or the sizes left by an earlier call on this instance.
     */
    private int widthWorkPanel;
    private int heightWorkPanel;

    /**
     * 创建不同的MVC结构中controller的不同的Model
     *
     * @param editorType OISEditorFactory.OISEditorType 编辑器类型
     * @param initdata   Map<String,Object> 初始数据
     * @return OISEditorPanelModel 编辑器显示内容的Model
     */
    public OISEditorPanelModel createISEditorModel(OISEditorFactory.OISEditorType editorType, Map<String, Object> initdata) {
        /**将数据转化*/
        transferInitdata(initdata);
        // The fields must already be filled by transferInitdata before this chain runs, since the
        // sized branches read widthWorkPanel and heightWorkPanel.
        if (OISEditorFactory.OISEditorType.WHOLE_CREATE.equals(editorType)) {
            model = new OISEditorWholeModel(editorType, initdata);
            // The setters run only when the map supplied the values, so the whole model otherwise
            // keeps whatever its own constructor set.
            if (unstrucData != null) {
                model.setUnstructData(unstrucData);
            }
            if (frameState != null) {
                model.setFrameState(frameState);
            }
        } else if (OISEditorFactory.OISEditorType.FREE_CREATE.equals(editorType)) {
            // For example, a map with workwidth 800 and workheight 600 gives the free model 800
            // and 600.
            model = new OISEditorFreeModel(editorType, initdata, widthWorkPanel, heightWorkPanel);
        } else if (OISEditorFactory.OISEditorType.READONLY.equals(editorType) || OISEditorFactory.OISEditorType.OPEN_DELETED.equals(editorType)) {
            // READONLY and OPEN_DELETED share one model class, and the type passed in is what
            // separates the two cases inside it.
            model = new OISEditorReadOnlyModel(editorType, initdata, widthWorkPanel, heightWorkPanel);
        } else if (OISEditorFactory.OISEditorType.OPEN.equals(editorType)) {
            // OPEN and BATCH both get the batch model, and neither gets the work panel size.
            model = new OISEditorBatchModel(editorType, initdata);
        } else if (OISEditorFactory.OISEditorType.IMPORT.equals(editorType) || editorType.equals(OISEditorFactory.OISEditorType.LOAD_INFO) || editorType.equals(OISEditorFactory.OISEditorType.IMPORT_INFO) || editorType.equals(OISEditorFactory.OISEditorType.SAVEAS)) {
            // IMPORT, LOAD_INFO, IMPORT_INFO and SAVEAS share the import model, as do MOVE and
            // COPY in the branches below.
            model = new OISEditorImportModel(editorType, initdata, widthWorkPanel, heightWorkPanel);
        } else if (OISEditorFactory.OISEditorType.EXPORT.equals(editorType)) {
            model = new OISEditorExportModel(editorType, initdata, widthWorkPanel, heightWorkPanel);
        } else if (OISEditorFactory.OISEditorType.MOVE.equals(editorType)) {
            model = new OISEditorImportModel(editorType, initdata, widthWorkPanel, heightWorkPanel);
        } else if (OISEditorFactory.OISEditorType.COPY.equals(editorType)) {
            model = new OISEditorImportModel(editorType, initdata, widthWorkPanel, heightWorkPanel);
        } else if (OISEditorFactory.OISEditorType.SHARE.equals(editorType)) {
            model = new OISEditorShareModel(editorType, initdata, widthWorkPanel, heightWorkPanel);
        } else if (OISEditorFactory.OISEditorType.BATCH.equals(editorType)) {
            model = new OISEditorBatchModel(editorType, initdata);
        }
        return model;
    }

    /**
     * Each key is cast to the type its field expects. A value of another type throws
     * ClassCastException: the size keys must hold Integer, so a Long 800 fails while an Integer
     * 800 sets 800. A missing or null key leaves the field unchanged.
     */
    private void transferInitdata(final Map<String, Object> initdata) {
        Object percpath = initdata.get("percpath");
        if (percpath != null) {
            percPath = (String) percpath;
        }

        Object filetype = initdata.get("filetype");
        if (filetype != null) {
            fileType = (String) filetype;
        }

        Object topicname = initdata.get("localtitle");
        if (topicname != null) {
            localtitle = (String) topicname;
        }

        Object widthwork = initdata.get("workwidth");
        if (widthwork != null) {
            widthWorkPanel = (Integer) widthwork;
        }

        Object heightwork = initdata.get("workheight");
        if (heightwork != null) {
            heightWorkPanel = (Integer) heightwork;
        }

        // Of the values read here, only these two are passed on by createISEditorModel, and only
        // in the WHOLE_CREATE branch.
        Object unstrucdata = initdata.get("unstrucdata");
        if (unstrucdata != null) {
            unstrucData = (UnstruData) unstrucdata;
        }

        Object framestate = initdata.get("framestate");
        if (framestate != null) {
            frameState = (OISEditorPanelModel.FrameState) framestate;
        }
    }
}
