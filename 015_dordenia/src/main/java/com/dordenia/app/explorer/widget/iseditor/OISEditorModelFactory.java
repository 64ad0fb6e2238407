/*
 * Builds the panel model for an editor type from the initdata map. One shared instance first
 * copies the known keys into its own fields. It then chooses the model class by type and passes on
 * the fields that the chosen constructor needs. OPEN and BATCH both get an OISEditorBatchModel.
 */
package com.dordenia.app.explorer.widget.iseditor;

import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorBatchModel;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorCopyModel;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorExportModel;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorFreeModel;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorImportModel;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorMoveModel;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorPanelModel;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorReadOnlyModel;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorShareModel;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorWholeModel;

import java.util.Map;

/**
 * <p>
 * Description:ISEditor Model创建简单工厂类<br />
 */

@SuppressWarnings("unchecked")
public class OISEditorModelFactory {
    /**
     * This is created lazily by getInstance. All callers share it, together with the fields below.
     */
    private static OISEditorModelFactory editorFactory;
    /**
     * This holds the model most recently returned.
     */
    private OISEditorPanelModel model;
    // 不良信息名称，表示呈现初文件生成于该路径
    private String percPath;
    // 信息id，在做移动、复制时需要
    private String isid;
    private String tpid;
    // 不良信息扩展名
    private String fileType;
    // 不良信息全名(就是人们当前看到的该不良信息名)//摘要、贴纸，不是文件名称
    private String localtitle;
    // 工作面板宽度
    private int widthWorkPanel;
    // 工作面板高度
    private int heightWorkPanel;
    // 应用框架状态信息
    private OISEditorPanelModel.FrameState frameState;
    // 不良信息数据
    private UnstruData unstrucData;

    private OISEditorModelFactory() {
    }

    public static OISEditorModelFactory getInstance() {
        if (editorFactory == null) {
            editorFactory = new OISEditorModelFactory();
        }
        return editorFactory;
    }

    /**
     * transferInitdata runs first, so the width, height, path, id and title passed to the
     * constructors come from this initdata or from an earlier call. The map itself is also passed
     * through to each constructor.
     */
    public OISEditorPanelModel createISEditorModel(OISEditorFactory.OISEditorType editorType,
                                                   Map<String, Object> initdata) {
        transferInitdata(initdata);
        if (OISEditorFactory.OISEditorType.WHOLE_CREATE.equals(editorType)) {
            model = new OISEditorWholeModel(editorType, initdata);
            // WHOLE_CREATE is the only branch that applies unstructured data and frame state, and
            // it does so only when those fields are set.
            if (unstrucData != null) {
                model.setUnstructData(unstrucData);
            }
            if (frameState != null) {
                model.setFrameState(frameState);
            }
        } else if (OISEditorFactory.OISEditorType.FREE_CREATE.equals(editorType)) {
            model = new OISEditorFreeModel(editorType, initdata, widthWorkPanel, heightWorkPanel);
        } else if (OISEditorFactory.OISEditorType.READONLY.equals(editorType)) {
            model = new OISEditorReadOnlyModel(editorType, initdata, widthWorkPanel,
                    heightWorkPanel);
        } else if (OISEditorFactory.OISEditorType.OPEN.equals(editorType)) {
            model = new OISEditorBatchModel(editorType, initdata);
        } else if (OISEditorFactory.OISEditorType.IMPORT.equals(editorType)) {
            model = new OISEditorImportModel(editorType, initdata, widthWorkPanel, heightWorkPanel);
        } else if (OISEditorFactory.OISEditorType.EXPORT.equals(editorType)) {
            model = new OISEditorExportModel(editorType, initdata, widthWorkPanel, heightWorkPanel);
        } else if (OISEditorFactory.OISEditorType.MOVE.equals(editorType)) {
            // MOVE takes percPath, isid and localtitle. COPY below takes isid and percPath, in
            // that order.
            model = new OISEditorMoveModel(editorType, initdata, percPath, isid, localtitle,
                    widthWorkPanel, heightWorkPanel);
        } else if (OISEditorFactory.OISEditorType.COPY.equals(editorType)) {
            model = new OISEditorCopyModel(editorType, initdata, isid, percPath, widthWorkPanel,
                    heightWorkPanel);
        } else if (OISEditorFactory.OISEditorType.SHARE.equals(editorType)) {
            model = new OISEditorShareModel(editorType, initdata, widthWorkPanel, heightWorkPanel);
        } else if (OISEditorFactory.OISEditorType.BATCH.equals(editorType)) {
            model = new OISEditorBatchModel(editorType, initdata);
        }
        return model;
    }

    /**
     * Only keys that are present overwrite a field. A key that is missing leaves the value from an
     * earlier call on this shared instance, or the default null or 0.
     */
    private void transferInitdata(Map<String, Object> initdata) {
        // 不良信息导入生成位置
        Object percpath = initdata.get("percpath");
        if (percpath != null) {
            // The String keys are percpath, filetype, localtitle and isid. workwidth and
            // workheight must be Integer, unstrucdata must be UnstruData, and framestate must be
            // FrameState. Any other type makes the cast throw ClassCastException.
            percPath = (String) percpath;
        }
        // 不良信息扩展名
        Object filetype = initdata.get("filetype");
        if (filetype != null) {
            fileType = (String) filetype;
        }
        // 不良信息名称或本地全名
        Object topicname = initdata.get("localtitle");
        if (topicname != null) {
            localtitle = (String) topicname;
        }
        // 信息id
        Object infoid = initdata.get("isid");
        if (infoid != null) {
            isid = (String) infoid;
        }
        // 不良信息工作面板宽度
        Object widthwork = initdata.get("workwidth");
        if (widthwork != null) {
            widthWorkPanel = (Integer) widthwork;
        }
        // 不良信息工作面板高度
        Object heightwork = initdata.get("workheight");
        if (heightwork != null) {
            heightWorkPanel = (Integer) heightwork;
        }
        // 数据封装
        Object unstrucdata = initdata.get("unstrucdata");
        if (unstrucdata != null) {
            unstrucData = (UnstruData) unstrucdata;
        }
        // 应用框架状态信息
        Object framestate = initdata.get("framestate");
        if (framestate != null) {
            frameState = (OISEditorPanelModel.FrameState) framestate;
        }
    }
}
