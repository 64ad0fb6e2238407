/*
 * Shows a waiting pane and, on a background thread, creates one or more new serial-number info
 * snippets, then appends their views to the given list and closes. The constructor reads its
 * inputs from a map keyed by the public constants and picks the base item id; CreateSerialnoThread
 * then takes one of three paths: import loaded views, create one entry from the base item or a
 * serial group, or create one entry per file path. After the work it calls close() and then the
 * doAfterClose() hook, where a subclass can read getIsViews() and getNewIsids().
 */
package com.dordenia.app.explorer.widget.iseditor.view.comp;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.data.entity.SerialGroup;
import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorConstant;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OWaiting;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CreateSerialnoFrame extends ONormalFrame {

    /**
     * Keys of the data map passed to the constructor; a missing or empty value leaves the matching
     * field at its default.
     */
    public static final String LOADED_ISVIEWS = "loadedIsviews";
    public static final String ISVIEWS = "isviews";
    public static final String FILETYPE = "filetype";
    public static final String FILEPATHS = "filepaths";
    public static final String LOADIS = "loadis";
    public static final String GROUP_ID = "sergroupid";
    public static final String SELECTED_ISVIEW = "selectedIsview";

    private OWaiting waiting;
    private List<IsView> isViews;
    private List<IsView> listLoadIsviews;
    /**
     * Id of the item new serial entries are derived from: the selected view if given, else the
     * view with the highest serialno, else the first view, else null.
     */
    private String isid;
    private String filetype;
    private String serGroupId;
    private List<String> filepaths;
    /**
     * Ids of created items that resolved to a view, in creation order, so they line up with the
     * views appended to isViews.
     */
    private List<String> newIsids;
    private boolean loadis;
    private IsView selectedIsview;

    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

    @SuppressWarnings("unchecked")
    public CreateSerialnoFrame(Map<String, Object> data) {
        super("", "OISEditor", false, null);
        setSize(adapter.getLocalBaseSize("DIALOG_NEWLABEL_WIDTH"), adapter.getLocalBaseSize("DIALOG_NEWLABEL_HEIGHT"));
        setFrameIcon(OISEditorConstant.ICON_OISEDITOR);
        setIconifiable(false);
        setMaximizable(false);
        setTitle(adapter.getLocalString("ISEditor_CreateSerialno_Title"));

        // The map's list itself is kept, not copied, so views appended by the thread also appear
        // in the caller's list.
        if (data.get(ISVIEWS) != null) {
            this.isViews = (List<IsView>) data.get(ISVIEWS);
            if (this.isViews.size() > 0) {
                // Example: serialnos 2, 5, 5 pick the third view; if no view has a serialno, the
                // first view is used.
                IsView isView = this.getMaxSerialno(this.isViews);
                if (isView == null) {
                    isView = this.isViews.get(0);
                }
                this.isid = isView.getId();
            }
        } else {
            this.isViews = new ArrayList<>();
        }
        // An explicitly selected view overrides the isid picked above.
        Object objSelectIsview = data.get(SELECTED_ISVIEW);
        if (objSelectIsview != null && !objSelectIsview.toString().isEmpty()) {
            this.selectedIsview = (IsView) objSelectIsview;
            this.isid = this.selectedIsview.getId();
        }

        Object objFiletype = data.get(FILETYPE);
        if (objFiletype != null && !objFiletype.toString().isEmpty()) {
            this.filetype = objFiletype.toString();
        }

        Object objGroupid = data.get(GROUP_ID);
        if (objGroupid != null && !objGroupid.toString().isEmpty()) {
            this.serGroupId = objGroupid.toString();
        }

        // Only an ArrayList or a non-empty String is taken as paths; any other type leaves the
        // list empty, which sends the thread down the no-file branch.
        this.filepaths = new ArrayList<>();
        Object objFilepath = data.get(FILEPATHS);
        if (objFilepath != null) {
            if (objFilepath instanceof ArrayList) {
                List<String> paramFilepaths = (ArrayList<String>) objFilepath;
                this.filepaths.addAll(paramFilepaths);
            } else if (objFilepath instanceof String) {
                if (!objFilepath.toString().isEmpty()) {
                    this.filepaths.add(objFilepath.toString());
                }
            }

        }

        Object objLoadis = data.get(LOADIS);
        // A non-empty value must be a Boolean, or the cast throws; absent or empty means false.
        if (objLoadis != null && !objLoadis.toString().isEmpty()) {
            this.loadis = (Boolean) objLoadis;
        } else {
            this.loadis = false;
        }

        Object objLoadedIsviews = data.get(LOADED_ISVIEWS);
        if (objLoadedIsviews != null && !objLoadedIsviews.toString().isEmpty()) {
            this.listLoadIsviews = (List<IsView>) objLoadedIsviews;
        }
        this.newIsids = new ArrayList<>();

        // The thread starts only after every field is set, because it reads them all without
        // further checks.
        waiting = new OWaiting(adapter.getLocalString("ISEditor_CreateSerialno_Tip_Waiting"));
        this.setWorkPane(waiting);
        CreateSerialnoThread t = new CreateSerialnoThread();
        t.setName("CreateSerialnoThread");
        t.start();
    }

    class CreateSerialnoThread extends Thread {
        public void run() {
            log.info("Start CreateSerialnoThread");

            List<IsView> listViewsByIds = new ArrayList<>();
            String newIsid = "";// 将接受返回的新建的isid
            // Import mode: each loaded view is merged into the base item, and only ids that
            // resolve to a view are kept.
            if (loadis) {
                if (listLoadIsviews != null && !listLoadIsviews.isEmpty()) {
                    for (int i = 0; i < listLoadIsviews.size(); i++) {
                        newIsid = OISEditorProcessor.loadSerialnoInfo(isid, listLoadIsviews.get(i).getId());
                        if (newIsid != null && !newIsid.isEmpty()) {
                            List<IsView> isnew = OISEditorProcessor.getListViewsByIds(newIsid, "");
                            if (isnew != null && isnew.size() > 0) {
                                newIsids.add(newIsid);
                                listViewsByIds.add(isnew.get(0));
                            }
                        }
                    }
                }

            } else {
                if (filepaths.isEmpty()) {
                    // With no base item but a serial group, a fresh snippet is built from the
                    // group's node, titled with the group name and numbered 1.
                    if (isid == null && serGroupId != null) {
                        List<String> listTemp = new ArrayList<String>();
                        SerialGroup serialGroup = OISEditorProcessor.getSerialGroup(serGroupId);
                        InfoSnippet initInfoSnippet = OISEditorProcessor.initInfoSnippet(serialGroup
                                .getNodeid());
                        // The title is stored under a key that depends on whether the snippet is a
                        // template.
                        String localTitleKey = InfoSnippetHelper.getLocalTitleKey((initInfoSnippet
                                .getIstemplate()));
                        initInfoSnippet.getMainstruct().put(localTitleKey, serialGroup.getGroupName());
                        initInfoSnippet.setSerialGroupId(serGroupId);
                        initInfoSnippet.getMainstruct().put("serialno", 1);
                        // A default unstructured file of the requested type is attached, and its
                        // path is recorded so it can be removed after upload.
                        if (filetype != null && !filetype.isEmpty()) {
                            UnstruData unstruData = OISEditorTool.createDefaultUnstruData(
                                    initInfoSnippet, filetype);
                            initInfoSnippet.setUnstruData(unstruData);
                            if (unstruData.getPath() != null) {
                                listTemp.add(unstruData.getPath());
                            }
                        }
                        newIsid = OISEditorProcessor.createInfoSnippet(initInfoSnippet);

                        List<IsView> isnew = OISEditorProcessor.getListViewsByIds(newIsid, "");
                        if (isnew != null && isnew.size() > 0) {
                            listViewsByIds.add(isnew.get(0));
                            newIsids.add(newIsid);
                        }

                        // The default file is deleted only after createInfoSnippet has run, since
                        // creation needs it on disk.
                        if (!listTemp.isEmpty()) {
                            for (int i = 0; i < listTemp.size(); i++) {
                                OFileTool.deleteFile(listTemp.get(i));
                            }
                        }
                    } else {
                        // Without file paths, one entry is created from the base item using only
                        // the file type.
                        newIsid = OISEditorProcessor.createSerialnoInfo(isid, filetype, null);
                        List<IsView> isnew = OISEditorProcessor.getListViewsByIds(newIsid, "");
                        if (isnew != null && isnew.size() > 0) {
                            listViewsByIds.add(isnew.get(0));
                            newIsids.add(newIsid);
                        }
                    }
                } else {
                    // Each path yields its own entry from the same base item, with no file type.
                    for (int i = 0; i < filepaths.size(); i++) {
                        newIsid = OISEditorProcessor.createSerialnoInfo(isid, null,
                                filepaths.get(i));
                        List<IsView> isnew = OISEditorProcessor.getListViewsByIds(newIsid, "");
                        if (isnew != null && isnew.size() > 0) {
                            listViewsByIds.add(isnew.get(0));
                            newIsids.add(newIsid);
                        }
                    }
                }
            }

            // New views are appended once, after all creation, so the list only changes when the
            // work is finished.
            if (listViewsByIds != null && listViewsByIds.size() > 0) {
                isViews.addAll(listViewsByIds);
            }

            // close() runs before doAfterClose(), so the hook sees the final isViews and newIsids;
            // the log shows only the last id returned.
            close();
            doAfterClose();
            log.info("Completed CreateSerialno,isid:" + newIsid);
        }
    }

    /**
     * Scans every view's serialno as an integer string, skipping nulls; >= lets a later view win
     * ties, and since ser starts at 0, views with only negative numbers give null.
     */
    private IsView getMaxSerialno(List<IsView> isViews) {
        int ser = 0;
        IsView isv = null;
        for (IsView is : isViews) {
            Object objser = is.get("serialno");
            if (objser == null) {
                continue;
            }
            int parseInt = Integer.parseInt(objser.toString());
            if (parseInt >= ser) {
                ser = parseInt;
                isv = is;
            }
        }
        return isv;

    }

    public List<IsView> getIsViews() {

        return isViews;
    }

    public List<String> getNewIsids() {
        return newIsids;
    }

    /**
     * Empty hook called on the worker thread after closing; subclasses override it to consume the
     * results.
     */
    public void doAfterClose() {

    }
}
