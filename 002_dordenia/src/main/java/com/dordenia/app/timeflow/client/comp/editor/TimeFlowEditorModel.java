/*
 * Holds the editing state for one InfoSnippet. init picks a list of TimeFlowType candidates from
 * the snippet's full path, then uses the first candidate whose node id appears in that path as
 * both the current and the initial type. The editor can later swap currentType. isChangeType
 * compares it with the initial type, and getTplPath builds the layout file location from it. Field
 * values collect in allFields, which init creates empty.
 */
package com.dordenia.app.timeflow.client.comp.editor;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.timeflow.common.TimeFlowType;
import com.dordenia.app.timeflow.service.module.TimeFlowTypeManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TimeFlowEditorModel {
    private InfoSnippet infoSnippet;
    private TimeFlowType currentType;
    private TimeFlowType initType;
    private List<TimeFlowType> types;
    private Map<String,Object> currentFields;
    private Map<String,Object> allFields;
    private String filePath;
    private boolean readOnly;


    public TimeFlowEditorModel(InfoSnippet infosnippet, boolean isReadOnly) {
        readOnly = isReadOnly;
        init(infosnippet);
    }

    /**
     * An existing snippet is loaded when isid is non-empty; otherwise one is created from nodeId.
     * If both are null or empty, init gets null and the model stays empty. readOnly stays false on
     * this path, so the editable type list is fetched.
     */
    public TimeFlowEditorModel(String isid, String nodeId) {
        InfoSnippet is = null;
        if (isid!=null&&!isid.isEmpty()){
            is = OISEditorProcessor.getInfoSnippet(isid,"",true);
        }else if (nodeId!=null&&!nodeId.isEmpty()){
            is = OISEditorProcessor.initInfoSnippet(nodeId);
        }
        init(is);
    }

    /**
     * On null this returns at once, leaving infoSnippet, allFields and types null.
     */
    private void init(InfoSnippet infosnippet){
        if (infosnippet == null){
            return;
        }
        this.infoSnippet = infosnippet;
        this.allFields = new HashMap<>();
        String fullpathList = infosnippet.getFullpathList();

        // Matching is plain substring containment, so this branch wins when the path holds both
        // codes, and readOnly only changes the last flag passed to the type manager. If neither
        // code appears, types stays null and no current type is set.
        if (fullpathList!=null&&fullpathList.contains("2005")) { //为待办事宜
            if (readOnly) {
                types = TimeFlowTypeManager.getInstance().getToDoTypes(true, false, true);
            }else {
                types = TimeFlowTypeManager.getInstance().getToDoTypes(true, false, false);
            }
        }else if (fullpathList!=null&&fullpathList.contains("2003")){ //为纪念日
            if (readOnly){
                types = TimeFlowTypeManager.getInstance().getCommemorateTypes(true, false,true);
            }else {
                types = TimeFlowTypeManager.getInstance().getCommemorateTypes(true, false,false);
            }
        }

        if (types!=null) {
            // The list order settles ties: the first type whose node id is a substring of the path
            // is chosen.
            for (TimeFlowType type:types) {
                if (fullpathList!=null&&fullpathList.contains(type.getNodeId())){
                    currentType = type;
                    initType = type;
                    break;
                }
            }
        }
    }

    public String getTplPath() {
        // For example, a template named x gives layout/timeflow/x.xml.
        return String.format("layout/timeflow/%s.xml",currentType.getTemplate());
    }

    public Map<String, Object> getAllFields() {
        return allFields;
    }

    /**
     * Entries are merged into the existing map, and later values overwrite earlier ones under the
     * same key. allFields exists only after init ran with a non-null snippet.
     */
    public void setAllFields(Map<String, Object> map) {
        for (Map.Entry<String,Object> entry:map.entrySet()){
            if (entry.getKey().contains("/sname")){//跳过字段为标题时候

            }else {
                allFields.put(entry.getKey(),entry.getValue());
            }
        }
    }

    public TimeFlowType getCurrentType() {
        return currentType;
    }

    public void setCurrentType(TimeFlowType type) {
        this.currentType = type;
    }

    public InfoSnippet getInfoSnippet() {
        return infoSnippet;
    }

    /**
     * The type matching runs again against the new snippet's path before it is stored. If nothing
     * matches, the previous current and initial types are kept.
     */
    public void setInfoSnippet(InfoSnippet infoSnippet) {
        if (types!=null) {
            for (TimeFlowType type:types) {
                if (infoSnippet.getFullpathList()!=null&&infoSnippet.getFullpathList().contains(type.getNodeId())){
                    currentType = type;
                    initType = type;
                    break;
                }
            }
        }
        this.infoSnippet = infoSnippet;
    }

    public List<TimeFlowType> getTypes() {
        return types;
    }

    public void setTypes(List<TimeFlowType> types) {
        this.types = types;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public TimeFlowType getInitType() {
        return initType;
    }

    public Map<String, Object> getCurrentFields() {
        return currentFields;
    }

    public void setCurrentFields(Map<String, Object> currentFields) {
        this.currentFields = currentFields;
    }

    public boolean getReadOnly() {
        return readOnly;
    }

    /**
     * Types are compared by node id, so two distinct objects with the same id count as unchanged.
     * Both initType and currentType must be set.
     */
    public boolean isChangeType() {
        if (initType.getNodeId().equals(currentType.getNodeId())){
            return false;
        }else {
            return true;
        }
    }
}
