/*
 * Model behind the whole-snippet editor: it loads an info snippet and its perception node, then
 * saves it through OISEditorProcessor on background threads. The constructor reads the snippet,
 * perception path and file type from the init map. startInitFirstThread runs init, which checks
 * the path, creates or loads the snippet and node, copies optional settings from the map, and then
 * fires event 5. startSaveInfoThread and startSaveAsInfoThread create or update the snippet,
 * reload it by its returned id, switch the editor type to OPEN and fire coded events. Inherited
 * fields such as infoSnippet, path, isid and listTempFiles are shared between the caller and these
 * worker threads.
 */
package com.dordenia.app.explorer.widget.iseditor.model;

import com.dordenia.app.explorer.data.constant.RelationType;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.InfoSource;
import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.entity.Relation;
import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorModelChangeEvent;
import com.dordenia.app.explorer.widget.iseditor.util.AttachInfoParser;
import com.dordenia.app.explorer.widget.iseditor.util.LayoutUtil;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.SocialRecordManager;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 信息片段创建界面数据模型
 */
public class OISEditorWholeModel extends OISEditorPanelModel {

    /**
     * Work panel width minus the connect width, recomputed by calculParams and setFrameState.
     */
    private int widthLeft;
    /**
     * Work panel height minus the function panel height, set only by calculParams.
     */
    private int heightCompEditor;
    private int widthToolbarBtn;
    private boolean needClose;
    /**
     * Snippet persisted by SaveAsInfoThread instead of infoSnippet; after a successful save-as,
     * infoSnippet is replaced by the reloaded copy of it.
     */
    private InfoSnippet infoSaveAs;
    private boolean right;
    private boolean send = false;
    private boolean dirty;
    /**
     * Read from the init map key "hasAttach"; the save thread links to the attachment only when
     * this is true and attachInfo is non-null.
     */
    private boolean hasAttach;
    private InfoSnippet attachInfo;
    private OISEditorBusinessEvent eventAfterSave;
    /**
     * Raw relation text from the init map; the save thread maps it through AttachInfoParser and
     * clears it when it contains "[".
     */
    private String relation;
    /**
     * One-shot flag: when true, the next save sets the source ability type to "0" and resets this
     * to false; every other save uses "1".
     */
    private boolean abilitySend = false;
    /**
     * The constructor calls containsKey on this map, so it must be non-null there, although init
     * still checks it for null.
     */
    private Map<String, Object> initdata;

    private InitFirstThread threadInitFirst;
    private UIAdapterUtil adapter;
    private String pathAttach;
    private Map<String, String> mapPercpath;
    private boolean showStruct = true;
    private boolean maxEditor = false;
    private String contactid;
    private String addSocialRecordSourceInfoid;
    private List<String> disableCompKeys;
    private boolean addInitialRecord = false;

    /**
     * The path comes from the snippet's full path list when the map holds an "infosnippet",
     * otherwise from "percpath" if present. With neither, path stays unset and init later fails
     * with returncode -1.
     */
    public OISEditorWholeModel(OISEditorFactory.OISEditorType editorType, Map<String, Object> initData) {
        this.editorType = editorType;
        this.initdata = initData;
        if (this.initdata.containsKey("infosnippet")) {
            infoSnippet = (InfoSnippet) this.initdata.get("infosnippet");
        }
        if(infoSnippet == null) {
            Object objPercPath = this.initdata.get("percpath");
            if (objPercPath != null) {
                path = objPercPath.toString();
            }
        } else {
            // The stored full path list is split on "}" and the life-dimension path is taken from
            // the resulting node paths.
            List<String> parseNodePathList = PercNodeHelper.parseNodePathList(infoSnippet.getFullpathList(), "}");
            path = PercNodeHelper.getLifePath(parseNodePathList);
        }

        Object objFileType = this.initdata.get("filetype");
        if (objFileType != null) {
            fileType = objFileType.toString();

        } else {
            // Without a "filetype" entry the editor defaults to html content.
            fileType = "html";
        }

        adapter = UIAdapterUtil.getInstance();
        // The toolbar button width is the adapter's global minimum width for buttons.
        widthToolbarBtn = adapter.getGlobalBaseSize("BUTTON_OTHER_MIN_WIDTH");
        needClose = false;
        right = true;
        dirty = false;

        log.info("WholeCreateInfo init,percpath:" + path);
    }

    /**
     * widthWorkPanel, heightWorkPanel and heightFuncPanel must already hold the current layout
     * sizes, because both results are plain differences of them.
     */
    public void calculParams() {
        widthLeft = widthWorkPanel - LayoutUtil.getConnectWidth();
        heightCompEditor = heightWorkPanel - heightFuncPanel;
    }

    /**
     * Runs on InitFirstThread. Each failed check sets returncode -1 with a message and returns
     * early, so mapPercpath, switchPath and the frame title stay unset on failure.
     */
    private void init() {
        if (path == null || path.trim().isEmpty()) {
            returncode = -1;
            returnmsg = adapter.getLocalString("ISEditor_WholeModel_Tip_PathNull");
            return;
        }

        if(infoSnippet == null) {
            // A snippet passed in the init map is kept; otherwise a new one is built from the
            // path.
            infoSnippet = OISEditorProcessor.initInfoSnippet(path);
        }

        if (infoSnippet == null) {
            returncode = -1;
            returnmsg = adapter.getLocalString("ISEditor_WholeModel_Tip_InitFailed");
            return;
        }

        // 获取感知维度顶点信息
        percnode = OISEditorProcessor.getPercNode("", path, false, false);
        if (percnode == null) {
            returncode = -1;
            returnmsg = "信息片段保存的感知顶点不存在！";
            return;
        }

        // Keys are the node's display names for the life and info-category dimensions, and values
        // are its paths in each dimension; if both names are equal, the second put replaces the
        // first.
        mapPercpath = new HashMap<>();
        mapPercpath.put(percnode.getInhertitleName(), PercNodeHelper.getLifePath(percnode.getFullPathList()));
        mapPercpath.put(percnode.getInfocatName(), PercNodeHelper.getInfoCatPath(percnode.getFullPathList()));

        isTempLate = infoSnippet.getIstemplate();
        // The snippet's own unstructured data wins over the "unstrucdata" init entry.
        if (infoSnippet.getUnstruData() != null) {
            unstructData = infoSnippet.getUnstruData();
        } else if (initdata != null && initdata.get("unstrucdata") != null) {
            unstructData = (UnstruData) initdata.get("unstrucdata");
        }
        // The file path is recorded in the temp file list.
        if (unstructData != null && unstructData.getPath() != null) {
            getListTempFiles().add(unstructData.getPath());
        }

        if (initdata != null) {
            Object attachObj = initdata.get("hasAttach");
            if (attachObj != null) {
                // A non-Boolean value throws ClassCastException here, which ends the init thread
                // before event 5 is fired.
                hasAttach = (Boolean) attachObj;
            } else {
                hasAttach = false;
            }
            Object attachInfoObj = initdata.get("attachInfo");
            if (attachInfoObj != null) {
                attachInfo = (InfoSnippet) attachInfoObj;
            }
            Object locatitleObj = initdata.get("locatitle");
            if (locatitleObj != null) {
                // The location title goes under a key chosen by the template flag, so templates
                // and ordinary snippets store it differently.
                String topicKey = InfoSnippetHelper.getLocalTitleKey(infoSnippet.getIstemplate());
                infoSnippet.getMainstruct().put(topicKey, locatitleObj);
            }
            Object relationObj = initdata.get("relation");
            if (relationObj != null) {
                relation = (String) relationObj;
            }
            Object socialRecordSourceObj = initdata.get("addSocialRecordSourceInfoid");
            if (socialRecordSourceObj != null) {
                addSocialRecordSourceInfoid = (String) socialRecordSourceObj;
            }
            Object contactidObj = initdata.get("contactid");
            if (contactidObj != null) {
                contactid = (String) contactidObj;
            }
            Object addInitialRecordObj = initdata.get("addInitialRecord");
            if (addInitialRecordObj != null) {
                addInitialRecord = (Boolean) addInitialRecordObj;
            }
            Object disableCompKeysObj = initdata.get("disableCompKeys");
            if (disableCompKeysObj != null) {
                // Unchecked cast; the element types of the list are not verified here.
                disableCompKeys = (List<String>) disableCompKeysObj;
            }

            Object switchObj = initdata.get("switchpath");
            if (switchObj != null) {
                switchPath = switchObj.toString();
            } else {
                // Without "switchpath" the editor switches within the node's life-dimension path.
                switchPath = PercNodeHelper.getLifePath(percnode.getFullPathList());
            }
            Object objSource = initdata.get("source");
            if (objSource != null) {
                infoSnippet.setSource((InfoSource) objSource);
            } else {
                // When the map lacks "source", any source already on a loaded snippet is replaced
                // by an empty InfoSource.
                InfoSource source = new InfoSource();
                infoSnippet.setSource(source);
            }
        } else {
            switchPath = PercNodeHelper.getLifePath(percnode.getFullPathList());
        }

        // The localized title is a format string filled with the perception node's name.
        setFrameTitle(String.format(adapter.getLocalString("ISEditor_WholeModel_Title"), percnode.getName()));

        // Reached only when the path, snippet and node checks all passed.
        returncode = 1;
    }

    /**
     * Listeners learn of completion only through event 5, fired whether init succeeded or not, so
     * they must check returncode.
     */
    public void startInitFirstThread() {
        threadInitFirst = new InitFirstThread();
        threadInitFirst.setName("WholeCreateISInitThread");
        threadInitFirst.start();
    }

    class InitFirstThread extends Thread {
        @Override
        public void run() {
            init();
            // Fired after init returns, on the worker thread, for both success and early failure.
            fireISEditorModelChanged(new ISEditorModelChangeEvent(5, OISEditorWholeModel.this));
        }
    }

    public void startSaveInfoThread() {
        SaveInfoThread createInfo = new SaveInfoThread();
        createInfo.setName("Create InfoSnippet");
        createInfo.start();
    }

    class SaveInfoThread extends Thread {
        @Override
        public void run() {
            log.info("Start WholeCreateInfo Save");
            // Event -1 announces the start of a save before any data is touched.
            fireISEditorModelChanged(new ISEditorModelChangeEvent(-1,
                    OISEditorWholeModel.this));

            // The unstructured data currently on the snippet replaces the model's copy, and its
            // file path is added to the temp file list.
            setUnstructData(infoSnippet.getUnstruData());
            if (infoSnippet.getUnstruData() != null) {
                listTempFiles.add(infoSnippet.getUnstruData().getPath());
            }

            MainStruct mainStruct = infoSnippet.getMainstruct();
            // Every save through this thread marks the main struct with processmark true.
            mainStruct.put("processmark", true);
            // Example: after setAbilitySend(true), this save writes ability type "0" and clears
            // the flag, so the following save writes "1". A newly created source also gets channel
            // "OriExplorer".
            if (abilitySend) {
                if (infoSnippet.getSource() == null) {
                    InfoSource source = new InfoSource();
                    source.setSrcChannel("OriExplorer");
                    source.setAbilityType("0");
                    infoSnippet.setSource(source);
                } else {
                    infoSnippet.getSource().setAbilityType("0");
                }
                abilitySend = false;
            } else {
                if (infoSnippet.getSource() == null) {
                    InfoSource source = new InfoSource();
                    source.setSrcChannel("OriExplorer");
                    source.setAbilityType("1");
                    infoSnippet.setSource(source);
                } else {
                    infoSnippet.getSource().setAbilityType("1");
                }
            }

            // A snippet with no id is created, otherwise it is updated; both calls return the id,
            // and null or empty means the save failed.
            if (StringUtils.isEmpty(infoSnippet.getId())) {
                isid = OISEditorProcessor.createInfoSnippet(infoSnippet);
            } else {
                isid = OISEditorProcessor.updateInfoSnippet(infoSnippet);
            }

            log.info("Completed WholeCreateInfo,isid:" + isid);
            // 保存完成
            if (isid == null || isid.isEmpty()) {
                log.error("CreateInfoSnippet failed");
                // On failure, returncode -1 and event 0 are set and no relations are written.
                setReturncode(-1);
                setReturnmsg(adapter.getLocalString("ISEditor_BatchModel_Tip_SaveError"));
                ISEditorModelChangeEvent eventBlock = new ISEditorModelChangeEvent(0,
                        OISEditorWholeModel.this);
                fireISEditorModelChanged(eventBlock);
                return;
            }

            // The stored snippet is reloaded, so the relation code below reads its server-side id,
            // title, version and serial number.
            infoSnippet = OISEditorProcessor.getInfoSnippet(isid, "", false);

            // 成果关联
            if (hasAttach && attachInfo != null) {
                // Two PRIMARY_SLAVERY relations of grade 1 are saved, one in each direction. The
                // link from the new snippet to the attachment carries vtype 1 and the parsed
                // relationship; the reverse link carries vtype 0 and the relation text.
                Relation rel = new Relation();
                rel.setSrcInfoId(infoSnippet.getId());
                rel.setTgtInfoId(attachInfo.getId());
                rel.setType(RelationType.PRIMARY_SLAVERY);
                rel.setGrade(1);
                // The time period defaults to "1"; an attachment whose "timeperiod" property is
                // "3" gives "3".
                String tpid = "1";
                if (attachInfo.getProperty().get("timeperiod") != null && !attachInfo.getProperty().get("timeperiod").toString().isEmpty()) {
                    tpid = attachInfo.getProperty().get("timeperiod").toString();
                }

                // The relationship is parsed before relation may be cleared, so the parser sees
                // the original text. A value like "[x]" becomes "" for the reverse link and stays
                // cleared in the field.
                String relationShip = AttachInfoParser.getInstance().getRelationShip(relation);
                if (!StringUtils.isEmpty(relation) && relation.contains("[")) {
                    relation = "";
                }

                rel.setRelation(createRelation(attachInfo.getId(), tpid, relationShip, 1, InfoSnippetHelper.getLocalTitleByInfo(attachInfo),
                        InfoSnippetHelper.getVersionByInfo(attachInfo),
                        InfoSnippetHelper.getSerialnoByInfo(attachInfo)).toString());
                OISEditorProcessor.saveRelation(rel);

                Relation relMain = new Relation();
                relMain.setSrcInfoId(attachInfo.getId());
                relMain.setTgtInfoId(infoSnippet.getId());
                relMain.setType(RelationType.PRIMARY_SLAVERY);
                relMain.setGrade(1);
                relMain.setRelation(createRelation(isid, tpid, relation, 0, InfoSnippetHelper.getLocalTitleByInfo(infoSnippet),
                        InfoSnippetHelper.getVersionByInfo(infoSnippet),
                        InfoSnippetHelper.getSerialnoByInfo(infoSnippet)).toString());
                OISEditorProcessor.saveRelation(relMain);
            }

            if (contactid != null && !contactid.isEmpty()) {
                // With addInitialRecord, the new id is written into the contact's
                // "firstsocialrecord" entry and the contact is updated; otherwise a USER_DEFINED
                // relation from the contact to the new snippet is saved.
                if (addInitialRecord) {
                    InfoSnippet contactInfo = OISEditorProcessor.getInfoSnippet(contactid, "", false);
                    MainStruct firstsocialrecord = new MainStruct();
                    firstsocialrecord.put("relInfoid", isid);
                    contactInfo.getMainstruct().put("firstsocialrecord", firstsocialrecord);
                    OISEditorProcessor.updateInfoSnippet(contactInfo);
                } else {
                    Relation rel = new Relation();
                    rel.setSrcInfoId(contactid);
                    rel.setTgtInfoId(infoSnippet.getId());
                    rel.setType(RelationType.USER_DEFINED);
                    OISEditorProcessor.saveRelation(rel);
                }
            }

            if (addSocialRecordSourceInfoid != null && !addSocialRecordSourceInfoid.isEmpty()) {
                // A primary-slavery social record links the new snippet to the given source
                // snippet.
                SocialRecordManager.getInstance().addPrimarySlaveryRelation(isid, addSocialRecordSourceInfoid);
            }

            // The editor now treats the snippet as opened, and event 1 reports a successful save.
            editorType = OISEditorFactory.OISEditorType.OPEN;
            fireISEditorModelChanged(new ISEditorModelChangeEvent(1,
                    OISEditorWholeModel.this));
        }
    }

    /**
     * Returns the third "-"-separated segment, e.g. "a-b-c-d" gives "c"; a null or empty path, or
     * one with fewer than three segments, gives "".
     */
    private String getRelation(String path) {
        if (path == null || path.isEmpty()) {
            return "";
        }
        String[] split = path.split("-");
        if (split.length < 3) {
            return "";
        }
        return split[2];
    }

    /**
     * Builds the JSON payload of a relation. version is left out when it is null or empty, and
     * serialno when it is null. A JSONException is logged and the partly filled object is still
     * returned.
     */
    private JSONObject createRelation(String id, String tpid, String relationship, Integer vtype, String localtitle, String version,
                                      Integer serialno) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("id", id);
            ret.put("timeperiod", tpid);
            ret.put("relationship", relationship);
            ret.put("vtype", vtype);
            ret.put("localtitle", localtitle);
            if (version != null && !version.isEmpty()) {
                ret.put("version", version);
            }
            if (serialno != null) {
                ret.put("serialno", serialno);
            }
        } catch (JSONException ex) {
            log.error(OriLog.logStack(ex));
        }
        return ret;
    }

    /**
     * Starts the save-as worker; infoSaveAs is read on that thread, not here.
     */
    public void startSaveAsInfoThread() {
        SaveAsInfoThread createInfo = new SaveAsInfoThread();
        createInfo.setName("CreateSaveAsInfoSnippet");
        createInfo.start();
    }

    /**
     * infoSaveAs must be set before the thread starts. Event -2 is fired at the start and event 2
     * at the end, or event 0 when the save fails. The ability type is always "1", and a newly created source gets no channel.
     */
    class SaveAsInfoThread extends Thread {
        @Override
        public void run() {
            fireISEditorModelChanged(new ISEditorModelChangeEvent(-2,
                    OISEditorWholeModel.this));

            setUnstructData(infoSaveAs.getUnstruData());
            if (infoSaveAs.getUnstruData() != null) {
                listTempFiles.add(infoSaveAs.getUnstruData().getPath());
            }

            MainStruct mainStruct = infoSaveAs.getMainstruct();
            mainStruct.put("processmark", true);
            if (infoSaveAs.getSource() == null) {
                InfoSource source = new InfoSource();
                source.setAbilityType("1");
                infoSaveAs.setSource(source);
            } else {
                infoSaveAs.getSource().setAbilityType("1");
            }

            if (StringUtils.isEmpty(infoSaveAs.getId())) {
                isid = OISEditorProcessor.createInfoSnippet(infoSaveAs);
            } else {
                isid = OISEditorProcessor.updateInfoSnippet(infoSaveAs);
            }

            if (isid == null || isid.isEmpty()) {
                log.error("SaveAsInfoSnippet failed");
                setReturncode(-1);
                setReturnmsg(adapter.getLocalString("ISEditor_BatchModel_Tip_SaveError"));
                fireISEditorModelChanged(new ISEditorModelChangeEvent(0,
                        OISEditorWholeModel.this));
                return;
            }
            // Success is recorded before the reload, so returncode is 1 even if the reload below
            // returns nothing.
            setReturncode(1);

            // From here on, infoSnippet is the saved-as copy, so later saves act on it.
            infoSnippet = OISEditorProcessor.getInfoSnippet(isid, "", false);

            // 保存完成
            editorType = OISEditorFactory.OISEditorType.OPEN;
            fireISEditorModelChanged(new ISEditorModelChangeEvent(2,
                    OISEditorWholeModel.this));
        }
    }

    @Override
    public void setUnstructFilePath(String unstructFilePath) {
        // Only stores the path; nothing here reads it.
        this.unstructFilePath = unstructFilePath;
    }

    @Override
    public void setEditorType(OISEditorFactory.OISEditorType editorType) {
        super.setEditorType(editorType);
    }

    @Override
    public FrameState getFrameState() {
        return frameState;
    }

    @Override
    public void setFrameState(FrameState frameState) {
        // widthLeft is recomputed from the current widthWorkPanel, so the panel width must be
        // updated before the frame state changes.
        this.frameState = frameState;
        setWidthLeft(widthWorkPanel - LayoutUtil.getConnectWidth());
    }

    /**
     * Resolves a dimension path to a display name. Null or empty input returns null. When percnode
     * is loaded, only the dimension of fullpath matters, not which node it names. Otherwise the
     * node is fetched by the id taken from the path, and a path in neither dimension returns null.
     */
    public String getPercpathFullname(String fullpath) {
        if (fullpath == null || fullpath.isEmpty()) {
            return null;
        }
        if (percnode != null) {
            if (PercNodeHelper.isLifeDimension(fullpath)) {
                return percnode.getInhertitleName();
            } else if (PercNodeHelper.isInfoCatDimension(fullpath)) {
                return percnode.getInfocatName();
            }
        }

        // Fallback used when percnode is not loaded or fullpath is in neither dimension: the node
        // is looked up by the id parsed from the path.
        Percnode percNode = OISEditorProcessor.getPercNode("", PercNodeHelper.getNodeidByPath(fullpath), false, false);
        if (percNode != null) {
            if (PercNodeHelper.isLifeDimension(fullpath)) {
                return percNode.getInhertitleName();
            } else if (PercNodeHelper.isInfoCatDimension(fullpath)) {
                return percNode.getInfocatName();
            }
        }
        return null;
    }

    public Map<String, String> getMapPercpath() {
        return mapPercpath;
    }

    public void setMapPercpath(Map<String, String> mapPercpath) {
        this.mapPercpath = mapPercpath;
    }

    public int getHeightCompEditor() {
        return heightCompEditor;
    }

    public void setHeightCompEditor(int heightCompEditor) {
        this.heightCompEditor = heightCompEditor;
    }

    public int getWidthLeft() {
        return widthLeft;
    }

    public void setWidthLeft(int widthLeft) {
        this.widthLeft = widthLeft;
    }

    public int getWidthToolbarBtn() {
        return widthToolbarBtn;
    }

    public void setWidthToolbarBtn(int widthToolbarBtn) {
        this.widthToolbarBtn = widthToolbarBtn;
    }

    public boolean isNeedClose() {
        return needClose;
    }

    public void setNeedClose(boolean needClose) {
        this.needClose = needClose;
    }

    public InfoSnippet getInfoSaveAs() {
        return infoSaveAs;
    }

    public void setInfoSaveAs(InfoSnippet infoSaveAs) {
        this.infoSaveAs = infoSaveAs;
    }

    public boolean isAbilitySend() {
        // Reading this does not consume the flag; only a save resets it.
        return abilitySend;
    }

    public void setAbilitySend(boolean abilitySend) {
        this.abilitySend = abilitySend;
    }

    public boolean isRight() {
        return right;
    }

    public void setRight(boolean right) {
        this.right = right;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public InfoSnippet getAttachInfo() {
        return attachInfo;
    }

    public boolean hasAttach() {
        // Returns the value read from the init map, whether or not attachInfo is present.
        return hasAttach;
    }

    public boolean isSend() {
        return send;
    }

    public void setSend(boolean send) {
        this.send = send;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public String getPathAttach() {
        return pathAttach;
    }

    public void setPathAttach(String pathAttach) {
        this.pathAttach = pathAttach;
    }

    public boolean isMaxEditor() {
        return maxEditor;
    }

    public void setMaxEditor(boolean maxEditor) {
        this.maxEditor = maxEditor;
    }

    public boolean isShowStruct() {
        return showStruct;
    }

    public void setShowStruct(boolean showStruct) {
        this.showStruct = showStruct;
    }

    public OISEditorBusinessEvent getEventAfterSave() {
        // Only stored and returned by this model.
        return eventAfterSave;
    }

    public void setEventAfterSave(OISEditorBusinessEvent eventAfterSave) {
        this.eventAfterSave = eventAfterSave;
    }

    public List<String> getDisableCompKeys() {
        // Null unless the init map held "disableCompKeys" or the setter was called.
        return disableCompKeys;
    }

    public void setDisableCompKeys(List<String> disableCompKeys) {
        this.disableCompKeys = disableCompKeys;
    }
}
