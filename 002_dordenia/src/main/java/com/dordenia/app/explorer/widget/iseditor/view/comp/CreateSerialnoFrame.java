/*
 * Creates new serial-number entries for an item set and appends the resulting views to the
 * caller's list. The constructor reads its options from the map, picks the view with the highest
 * serialno as the base id, shows a waiting pane and starts CreateSerialnoThread. That thread takes
 * one of three paths: it loads from each already loaded view, creates one entry from the file type
 * when no paths were given, or creates one entry per path. It then appends the views it found,
 * closes the frame and calls doAfterClose.
 */
package com.dordenia.app.explorer.widget.iseditor.view.comp;

import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorConstant;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OWaiting;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CreateSerialnoFrame extends ONormalFrame {

    /**
     * Keys read from the constructor's map. LOADIS selects loading over creating, and FILEPATHS
     * may hold an ArrayList or a single non-empty String.
     */
    public static final String LOADED_ISVIEWS = "loadedIsviews";
    public static final String ISVIEWS = "isviews";
    public static final String FILETYPE = "filetype";
    public static final String FILEPATHS = "filepaths";
    public static final String LOADIS = "loadis";

    private OWaiting waiting;

    private String isid;
    private String filetype;
    private List<String> filepaths;

    /**
     * Same list object the caller put under ISVIEWS; the thread appends new views to it, so the
     * caller sees them through its own reference or through getIsViews.
     */
    private List<IsView> isViews;
    private List<IsView> listLoadIsviews;

    private UIAdapterUtil adapter;
    private boolean loadis;

    @SuppressWarnings("unchecked")
    public CreateSerialnoFrame(Map<String, Object> data) {
        super("", "OISEditor", false, null);
        setSize(700, 300);
        this.setFrameIcon(OISEditorConstant.ICON_OISEDITOR);
        this.setIconifiable(false);
        this.setMaximizable(false);
        adapter = UIAdapterUtil.getInstance();
        this.setTitle(adapter.getLocalString("ISEditor_CreateSerialno_Title"));

        this.isViews = (List<IsView>) data.get(ISVIEWS);
        // Falls back to the first view when no view carries a usable serialno, so the map must
        // hold at least one view.
        IsView isView = getMaxSerialno(isViews);
        if (isView == null) {
            isView = isViews.get(0);
        }
        this.isid = isView.getId();

        Object objFiletype = data.get(FILETYPE);
        if (objFiletype != null && !objFiletype.toString().isEmpty()) {
            filetype = objFiletype.toString();
        }

        // Always non-null, so the thread can test isEmpty without a null check; any other type
        // under FILEPATHS leaves it empty.
        filepaths = new ArrayList<String>();

        Object objFilepath = data.get(FILEPATHS);
        if (objFilepath != null) {
            if (objFilepath instanceof ArrayList) {
                List<String> paramFilepaths = (ArrayList<String>)objFilepath;
                filepaths.addAll(paramFilepaths);
            } else if (objFilepath instanceof String && !objFilepath.toString().isEmpty()) {
                filepaths.add(objFilepath.toString());
            }
        }

        Object objLoadis = data.get(LOADIS);
        if (objLoadis != null && !objLoadis.toString().isEmpty()) {
            loadis = (boolean)objLoadis;
        } else {
            loadis = false;
        }

        Object objLoadedIsviews = data.get(LOADED_ISVIEWS);
        if (objLoadedIsviews != null && !objLoadedIsviews.toString().isEmpty()) {
            this.listLoadIsviews = (List<IsView>)objLoadedIsviews;
        }

        waiting = new OWaiting(adapter.getLocalString("ISEditor_CreateSerialno_Tip_Waiting"));
        this.setWorkPane(waiting);

        // Work starts at the end of the constructor, after every field the thread reads has been
        // set.
        CreateSerialnoThread t = new CreateSerialnoThread();
        t.setName("CreateSerialnoThread");
        t.start();
    }

    class CreateSerialnoThread extends Thread {
        @Override
        public void run() {
            log.info("Start CreateSerialnoThread");

            List<IsView> listViewsByIds = new ArrayList<IsView>();

            // Only the id from the last create or load call is kept, and that is the id the
            // completion log shows.
            String newIsid = "";

            if (loadis) {
                if (listLoadIsviews != null && !listLoadIsviews.isEmpty()) {
                    for (int i = 0; i < listLoadIsviews.size(); i++) {

                        newIsid = OISEditorProcessor.loadSerialnoInfo(isid,listLoadIsviews.get(i).getId());

                        List<IsView> isnew = OISEditorProcessor.getListViewsByIds(newIsid, "");

                        // Only the first view returned for each new id is kept; an id that
                        // resolves to nothing adds no entry.
                        if (isnew != null && isnew.size() > 0) {
                            listViewsByIds.add(isnew.get(0));
                        }
                    }
                }
            } else {
                if (filepaths.isEmpty()) {
                    // With no paths, a single entry is created from filetype, which stays null if
                    // the map had none.
                    newIsid = OISEditorProcessor.createSerialnoInfo(isid, filetype, null);

                    List<IsView> isnew = OISEditorProcessor.getListViewsByIds(newIsid, "");

                    if (isnew != null && isnew.size() > 0) {
                        listViewsByIds.add(isnew.get(0));
                    }
                } else {
                    for (int i = 0; i < filepaths.size(); i++) {

                        newIsid = OISEditorProcessor.createSerialnoInfo(isid, null, filepaths.get(i));

                        List<IsView> isnew = OISEditorProcessor.getListViewsByIds(newIsid, "");

                        if (isnew != null && isnew.size() > 0) {
                            listViewsByIds.add(isnew.get(0));
                        }
                    }
                }
            }

            if (listViewsByIds != null && listViewsByIds.size() > 0) {
                isViews.addAll(listViewsByIds);
            }

            // close runs before doAfterClose, so the hook sees the final isViews list.
            close();
            doAfterClose();
            log.info("Completed CreateSerialno,isid:" + newIsid);
        }
    }

    /**
     * Returns the view with the largest serialno, and ties go to the later view because of >=.
     * Example: serialnos 2, 5, 5 pick the third view. Views without a serialno are skipped, and
     * because ser starts at 0, a list with only negative values returns null.
     */
    private IsView getMaxSerialno(List<IsView> isViews) {
        int ser = 0;
        IsView isv = null;
        for (IsView is : isViews) {
            Object objser = is.get("serialno");
            if (objser == null)
                continue;
            int parseInt = Integer.parseInt(objser.toString());
            if (parseInt >= ser) {
                ser = parseInt;
                isv = is;
            }
        }
        return isv;
    }

    @SuppressWarnings("unchecked")
    public List<IsView> getIsViews() {
        return isViews;
    }



    /**
     * Empty hook that runs on the worker thread after close; override it to act on the created
     * views.
     */
    public void doAfterClose() {}
}
