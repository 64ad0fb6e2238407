/*
 * Holds the editor state for one info snippet: the snippet and its node, dirty flags for
 * structured and unstructured data, the load state, the frame title, and init and save flags. It
 * is a plain holder with no checks, except that setInfo also marks the snippet as current and
 * rebuilds the frame title from it.
 */
package com.dordenia.app.explorer.widget.iseditor.model;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;

public class InfoData {
    /**
     * Separate flags let structured and unstructured changes be tracked apart.
     */
    private boolean dirtyStrucData;
    private boolean dirtyUnstrucData;
    private Percnode percnode;
    private InfoSnippet info;
    private boolean isCurActiveAndCurInfo;
    private String isid;
    /**
     * Starts as Java null, not the NULL constant, until a setter is called.
     */
    private UnstrucDataState stateUnstrucData;
    private String switchPath;
    private String tpid;
    private String frameTitle;

    public boolean isDirtyStrucData() {
        return dirtyStrucData;
    }

    public void setDirtyStrucData(boolean dirtyStrucData) {
        this.dirtyStrucData = dirtyStrucData;
    }

    public boolean isDirtyUnstrucData() {
        return dirtyUnstrucData;
    }

    public void setDirtyUnstrucData(boolean dirtyUnstrucData) {
        this.dirtyUnstrucData = dirtyUnstrucData;
    }

    public Percnode getPercnode() {
        return percnode;
    }

    public void setPercnode(Percnode percnode) {
        this.percnode = percnode;
    }

    public InfoSnippet getInfo() {
        return info;
    }

    /**
     * Replacing the snippet resets the title, so a title set earlier through setFrameTitle is
     * lost.
     */
    public void setInfo(InfoSnippet info) {
        this.info = info;
        isCurActiveAndCurInfo = true;
        //设置缺省的frame标题
        frameTitle = InfoSnippetHelper.getLocalTitleByInfo(info);
        // Example: title "Plan", serial number 3 and version "2" give "Plan_3_V2"; serial 0 or
        // null and an empty or null version add nothing.
        Integer serialnoByInfo = InfoSnippetHelper.getSerialnoByInfo(info);
        if(serialnoByInfo != null && serialnoByInfo!=0){
            frameTitle = frameTitle + "_"+ String.valueOf(serialnoByInfo);
        }

        String versionByInfo = InfoSnippetHelper.getVersionByInfo(info);
        if(versionByInfo!=null &&!versionByInfo.isEmpty()){
            frameTitle= frameTitle+ "_V"+ versionByInfo;
        }
    }

    public boolean isCurActiveAndCurInfo() {
        return isCurActiveAndCurInfo;
    }

    public void setCurActiveAndCurInfo(boolean curActiveAndCurInfo) {
        isCurActiveAndCurInfo = curActiveAndCurInfo;
    }

    public String getIsid() {
        return isid;
    }

    public void setIsid(String isid) {
        this.isid = isid;
    }

    public enum UnstrucDataState{
        /**
         * 空
         */
        NULL,
        /**
         * 加载中
         */
        LOADING,
        /**
         * 加载完成
         */
        LOADED,
        /**
         * 初始化中
         */
        INITING,
        /**
         * 初始化完成
         */
        INITED;
    }

    public UnstrucDataState getStateUnstrucData() {
        return stateUnstrucData;
    }

    public void setStateUnstrucData(UnstrucDataState stateUnstrucData) {
        this.stateUnstrucData = stateUnstrucData;
    }

    public String getSwitchPath() {
        return switchPath;
    }

    public void setSwitchPath(String switchPath) {
        this.switchPath = switchPath;
    }

    public String getTpid() {
        return tpid;
    }

    public void setTpid(String tpid) {
        this.tpid = tpid;
    }

    public String getFrameTitle() {
        return frameTitle;
    }

    public void setFrameTitle(String frameTitle) {
        this.frameTitle = frameTitle;
    }

    public boolean isInit() {
        return init;
    }

    public void setInit(boolean init) {
        this.init = init;
    }

    public boolean isCanSave() {
        return canSave;
    }

    public void setCanSave(boolean canSave) {
        this.canSave = canSave;
    }

    /**
     * Starts false and changes only through setInit.
     */
    private boolean init = false;

    /**
     * Saving is allowed until setCanSave(false) is called.
     */
    private boolean canSave = true;
}
