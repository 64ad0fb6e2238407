/*
 * Holds the state of one opened info snippet. This covers its entity references and identifiers,
 * the dirty flags for structured and unstructured data, the load states, the save and send flags,
 * and the editor window title. Almost every member is a plain getter or setter. setInfo is the
 * exception: it stores the snippet, marks it as the active one, and rebuilds the title from the
 * snippet's local title, serial number and version.
 */
package com.dordenia.app.explorer.widget.iseditor.model;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;

/**
 * 打开的信息片信息
 */
public class InfoData {

    private boolean isCurActiveAndCurInfo;//是否当前在显示的信息片
    private boolean dirtyStrucData;//结构化数据是否脏
    private boolean dirtyUnstrucData;//非结构化数据是否脏

    /**
     * Names stages of the unstructured data lifecycle. Nothing here enforces an order between
     * them, because the setter accepts any value.
     */
    public enum UnstrucDataState{
        NULL,
        LOADING,
        LOADED,
        INITING,
        INITED
    }

    /**
     * Relation data only moves through the states its callers set; the constructor starts it at
     * NULL.
     */
    public enum RelationDataState{
        NULL,
        LOADING,
        LOADED,
    }

    /***
     * 文件表具信息
     */
    private Percnode percnode;//表格
    private InfoSnippet info;//信息片
    /**
     * Kept apart from info, and setInfo does not fill it in, so callers must set it themselves.
     */
    private String isid;//信息片标识
    private String tpid;//信息片模板标识

    /***
     * 界面数据
     */
    private String switchPath;//信息片切换的路径
    /**
     * Starts as Java null rather than UnstrucDataState.NULL, because the constructor does not
     * assign it.
     */
    private UnstrucDataState stateUnstrucData;//非结构化数据状态

    private String frameTitle;//Iseditor标题
    private RelationDataState stateRelationData;

    /***
     * 信息片编辑保存的数据
     */
    private boolean init=false;//是否初始化完成
    private boolean canSave=true;//是否能保存
    private boolean savelock=false;//信息片的保存锁
    private boolean saveAuto=false;//是否自动保存

    private boolean abilitySend;//是否能发送

    /**
     * savelock and abilitySend are set to false, which matches their defaults. The relation state
     * is set to the NULL constant.
     */
    public InfoData(){
        savelock=false;
        abilitySend=false;
        stateRelationData=RelationDataState.NULL;

    }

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
     * info must be non-null, since its serial number is read right away. Any title given earlier
     * through setFrameTitle is overwritten.
     */
    public void setInfo(InfoSnippet info) {
        this.info = info;
        this.isCurActiveAndCurInfo=true;

        // 设置标题
        frameTitle= InfoSnippetHelper.getLocalTitleByInfo(info);
        Integer serialnoByInfo = info.getSerialNo();
        // The null check must come before the comparison with 0, which unboxes the value. With
        // title "Report", serial 3 and version "2", the result is "Report_3_V2". With serial 0 and
        // an empty version it stays "Report".
        if (null != serialnoByInfo && 0 !=serialnoByInfo) {
            frameTitle=frameTitle + "_"+String.valueOf(serialnoByInfo);
        }
        String versionByInfo = InfoSnippetHelper.getVersionByInfo(info);
        // The version is appended with the prefix "_V" only when it is non-null and non-empty.
        if (null != versionByInfo && !versionByInfo.isEmpty()) {
            frameTitle= frameTitle +"_V"+versionByInfo;
        }
    }

    public boolean isCurActiveAndCurInfo() {
        return isCurActiveAndCurInfo;
    }

    public void setCurActiveAndCurInfo(boolean isCurActiveAndCurInfo) {
        this.isCurActiveAndCurInfo = isCurActiveAndCurInfo;
    }

    public String getIsid() {
        return isid;
    }

    public void setIsid(String isid) {
        this.isid = isid;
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

    /**
     * Null until setInfo or setFrameTitle has been called.
     */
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

    public boolean isSavelock() {
        return savelock;
    }

    public void setSavelock(boolean savelock) {
        this.savelock = savelock;
    }

    public boolean isSaveAuto() {
        return saveAuto;
    }

    public void setSaveAuto(boolean saveAuto) {
        this.saveAuto = saveAuto;
    }

    public boolean isAbilitySend() {
        return abilitySend;
    }

    public void setAbilitySend(boolean abilitySend) {
        this.abilitySend = abilitySend;
    }

    public RelationDataState getStateRelationData() {
        return stateRelationData;
    }

    public void setStateRelationData(RelationDataState stateRelationData) {
        this.stateRelationData = stateRelationData;
    }
}
