/*
 * Carries the settings of one export as a plain mutable bean: table ID, view path, target file
 * path, a type flag, and the selection given both as ID strings and as IsView objects. Setters
 * store references as given, with no checks or copies.
 */
package com.dordenia.app.explorer.percept.shortcut.model;

import com.dordenia.app.explorer.data.entity.IsView;

import java.util.List;

public class ExportModel {
    //tableid
    private String tpid;

    private String percPath;
    private String filePath;

    private boolean exAsISType;

    /**
     * The two selection lists are independent fields, and nothing here keeps them the same length
     * or in step.
     */
    private List<String> selectedIsids;
    private List<IsView> selectedInfors;

    public String getPercPath() {
        return percPath;
    }

    public void setPercPath(String percPath) {
        this.percPath = percPath;
    }

    public List<String> getSelectedIsids() {
        return selectedIsids;
    }

    public void setSelectedIsids(List<String> selectedIsids) {
        this.selectedIsids = selectedIsids;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public List<IsView> getSelectedInfors() {
        return selectedInfors;
    }

    public void setSelectedInfors(List<IsView> selectedInfors) {
        this.selectedInfors = selectedInfors;
    }

    public String getTpid() {
        return tpid;
    }

    public void setTpid(String tpid) {
        this.tpid = tpid;
    }

    public boolean isExAsISType() {
        return exAsISType;
    }

    public void setExAsISType(boolean exAsISType) {
        this.exAsISType = exAsISType;
    }
}
