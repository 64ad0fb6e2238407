/*
 * Builds the panel model for an editor type. createISEditorModel first copies the known keys of
 * the init map into fields, then picks a model class by type and passes it the whole map, plus the
 * panel width and height for most classes. Those fields persist across calls on the same instance,
 * so a key missing from a later map keeps the value from an earlier call. A type that matches no
 * branch leaves the model field unchanged, so the method returns the previous call's model, or
 * null on a fresh factory.
 */
package com.dordenia.app.explorer.widget.iseditor;

import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory.OISEditorType;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorBatchModel;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorCommuInfoModel;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorExportModel;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorFreeModel;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorImportModel;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorPanelModel;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorReadOnlyModel;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorShareModel;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorWholeModel;

import java.util.Map;

/** 
 * @ClassName: OISEditorModelFactory 
 * @Description: ISEditor模型工厂类,根据不同业务类型创建不同的模型类
 */
public class OISEditorModelFactory {

    /**
     * Last model built; returned as-is when the type matches no branch, so it is shared between
     * calls.
     */
    private OISEditorPanelModel model;
    
    /**
     * Set by transferInitdata only when the map holds a non-null value; otherwise the value from
     * an earlier call, or null, remains.
     */
    private String percPath;
    private String fileType;
    private String localtitle;
    private String tpid;
    private String isid;
    
    /**
     * Stays 0 until some map supplies workwidth/workheight; passed to every model except the
     * whole-create and batch ones.
     */
    private int widthWorkPanel;
    private int heightWorkPanel;
    
    /**
     * Optional extras read from the map but applied only to the whole-create model.
     */
    private UnstruData unstrucData;
    private OISEditorPanelModel.FrameState frameState;
    
    public OISEditorPanelModel createISEditorModel(OISEditorType editorType, Map<String, Object> initdata) {
        //转义初始化数据
        this.transferInitdata(initdata);
        
        // The fields used below were just refreshed from initdata. A null editorType passes the
        // left-hand equals checks but throws NullPointerException at
        // editorType.equals(OPEN_AND_COMMU).
        if (OISEditorType.WHOLE_CREATE.equals(editorType)) {
            model = new OISEditorWholeModel(editorType, initdata);
            // Applied only when some map has supplied a value, so the model's own default stays
            // otherwise.
            if (unstrucData != null) {
                model.setUnstructData(unstrucData);
            }
            if (frameState != null) {
                model.setFrameState(frameState);
            }
        } else if (OISEditorType.FREE_CREATE.equals(editorType)) {
            model = new OISEditorFreeModel(editorType, initdata, widthWorkPanel, heightWorkPanel);
        } else if (OISEditorType.READONLY.equals(editorType) || OISEditorType.OPEN_DELETED.equals(editorType)) {
            // Read-only and open-deleted share one model class and differ only by the type passed
            // in.
            model = new OISEditorReadOnlyModel(editorType, initdata, widthWorkPanel, heightWorkPanel);
        } else if (OISEditorType.OPEN_COMMUINFO.equals(editorType)) {
            model = new OISEditorCommuInfoModel(editorType, initdata, widthWorkPanel, heightWorkPanel);
        } else if (OISEditorType.OPEN.equals(editorType)
        		|| editorType.equals(OISEditorType.OPEN_AND_COMMU)) {
            // Batch model gets no panel size; BATCH below builds the same class.
            model = new OISEditorBatchModel(editorType, initdata);
        } else if (OISEditorType.IMPORT.equals(editorType)
                || editorType.equals(OISEditorType.LOAD_INFO)
                || editorType.equals(OISEditorType.IMPORT_INFO)
                || editorType.equals(OISEditorType.SAVEAS)) {
            // The same class also serves MOVE and COPY below, so editorType is the only thing
            // telling these six types apart here.
            model = new OISEditorImportModel(editorType, initdata, widthWorkPanel, heightWorkPanel);
        } else if (OISEditorType.EXPORT.equals(editorType)) {
            model = new OISEditorExportModel(editorType, initdata, widthWorkPanel, heightWorkPanel);
        } else if (OISEditorType.MOVE.equals(editorType)) {
            model = new OISEditorImportModel(editorType, initdata, widthWorkPanel, heightWorkPanel);
        } else if (OISEditorType.COPY.equals(editorType)) {
        	model = new OISEditorImportModel(editorType, initdata, widthWorkPanel, heightWorkPanel);
        } else if (OISEditorType.SHARE.equals(editorType)) {
        	model = new OISEditorShareModel(editorType, initdata, widthWorkPanel, heightWorkPanel);
        } else if (OISEditorType.BATCH.equals(editorType)) {
        	model = new OISEditorBatchModel(editorType, initdata);
        }
        
        return model;
    }
    
    /**
     * @Title: transferInitdata
     * @Description: 转义初始化数据
     * @param initdata
     * @return: void
     */
    private void transferInitdata(Map<String, Object> initdata) {
        // A null initdata throws NullPointerException here; each value must already be of the type
        // it is cast to.
        Object percpath = initdata.get("percpath");
        if (percpath != null) {
            this.percPath = (String) percpath;
        }
        Object filetype = initdata.get("filetype");
        if (filetype != null) {
            this.fileType = (String) filetype;
        }
        Object topicname = initdata.get("localtitle");
        if (topicname != null) {
            this.localtitle = (String) topicname;
        }
        Object widthwork = initdata.get("workwidth");
        if (widthwork != null) {
            // Cast then unboxed to int, so a stored Long or String such as "800" throws
            // ClassCastException instead of being converted.
            this.widthWorkPanel = (Integer) widthwork;
        }
        Object heightwork = initdata.get("workheight");
        if (heightwork != null) {
            this.heightWorkPanel = (Integer) heightwork;
        }
        Object unstrucdata = initdata.get("unstrucdata");
        if (unstrucdata != null) {
            this.unstrucData = (UnstruData) unstrucdata;
        }
        Object framestate = initdata.get("framestate");
        if (framestate != null) {
            // Cast to the model's nested FrameState type; any other value type throws
            // ClassCastException.
            this.frameState = (OISEditorPanelModel.FrameState) framestate;
        }
    }
}
