/*
 * Opens editor windows of each OISEditorType and then handles the events their panels send back.
 * createOISEditor first trims the requested ids for OPEN and BATCH so that ids already open in a
 * cached window only bring that window forward. It then builds the container, model and view
 * through three singleton factories and wires them together in init. It also records each id
 * against the new container in the shared OISEditorCache. fireISEditorChanged later rebuilds,
 * retitles, closes or re-registers that same window, depending on the event type.
 */
package com.dordenia.app.explorer.widget.iseditor;

import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorEvent;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorListener;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorPanelModel;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorCache;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.view.OISEditorPanel;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

import org.apache.log4j.Logger;

/**
 * <p>
 * Description:ISEditor创建简单工厂类<br />
 */

@SuppressWarnings("unchecked")
public class OISEditorFactory implements ISEditorListener {
    private Logger log = OriLog.getLogger(getClass());

    /**
     * Each constant selects a branch in the container, model and view factories. OPEN and BATCH
     * are the only types that go through the id filtering and cache registration in this class.
     */
    public static enum OISEditorType { FREE_CREATE, WHOLE_CREATE, READONLY, OPEN, IMPORT, IMPORT_SEQUENCE,
        MOVE, COPY, EXPORT, SHARE, BATCH, };

    /**
     * These three fields hold the single window this instance built. Each createOISEditor call
     * overwrites them, and fireISEditorChanged acts on whatever they hold, so one instance serves
     * one window at a time.
     */
    private OISEditor viewContainer;

    private OISEditorPanel view;

    private OISEditorPanelModel model;

    /**
     * For OPEN or BATCH this returns null when every requested id already has a cached window.
     * Those windows are activated instead of being reopened. initdata is changed in place: "isid"
     * is rewritten as the filtered comma list, and "showisid" may be added.
     */
    public OISEditor createOISEditor(OISEditorType editorType, Map<String, Object> initdata) {
        if (editorType.equals(OISEditorType.OPEN) || editorType.equals(OISEditorType.BATCH)) {
            StringBuilder paramIds = new StringBuilder();
            // "isid" may be a comma-separated String or an ArrayList of such Strings. Any other
            // type, or a missing key, leaves paramIds empty, so the method returns null below.
            Object isidobj = initdata.get("isid");
            if (isidobj != null) {
                if (isidobj instanceof String) {
                    String isids = (String) isidobj;
                    String[] arrayIds = isids.split(",");
                    if (arrayIds != null && arrayIds.length > 0) {
                        int lenth = arrayIds.length;
                        for (int i = 0; i < lenth; i++) {
                            // An id that is already cached reuses its existing window, and only
                            // ids that are not cached are passed on.
                            JComponent compFromCache = OISEditorCache.iseditorCache.get(arrayIds[i]);
                            if (compFromCache != null) {
                                OISEditor editor = (OISEditor) compFromCache;
                                editor.active();
                            }
                            else {
                                paramIds.append(arrayIds[i]);
                                // The String branch adds a comma only when the id is not the last
                                // one. For "a,b,c" with b cached, this gives "a," and then "c", so
                                // the result is "a,c". For "a,b" with b cached, it gives "a,", and
                                // the trailing comma is stripped below.
                                if (i != lenth - 1) {
                                    paramIds.append(",");
                                }
                            }
                        }
                    }
                }
                else if (isidobj instanceof ArrayList) {
                    // Each list element is cast to String and split on commas. Every uncached id
                    // is followed by a comma, which leaves a trailing comma for the check below to
                    // remove.
                    ArrayList listIds = (ArrayList) isidobj;
                    for (int j = 0; j < listIds.size(); j++) {
                        String isids = (String) listIds.get(j);
                        String[] arrayIds = isids.split(",");
                        if (arrayIds != null && arrayIds.length > 0) {
                            int lenth = arrayIds.length;
                            for (int i = 0; i < lenth; i++) {
                                JComponent compFromCache = OISEditorCache.iseditorCache.get(arrayIds[i]);
                                if (compFromCache != null) {
                                    OISEditor editor = (OISEditor) compFromCache;
                                    editor.active();
                                }
                                else {
                                    paramIds.append(arrayIds[i]);
                                    paramIds.append(",");
                                }
                            }
                        }
                    }
                }
            }
            // An empty result means either that nothing was requested or that everything requested
            // is already open, so no new window is built.
            if (paramIds.toString().isEmpty()) {
                return null;
            }
            if (paramIds.toString().endsWith(",")) {
                paramIds.deleteCharAt(paramIds.length() - 1);
            }
            // 只有1个id时检查其关联的历史版本id与发布版本id
            String[] ids = paramIds.toString().split(",");
            // Version expansion only happens when exactly one id is left. It looks up that id's
            // IsView by infoid, escaping single quotes in the id.
            if (ids.length == 1) {
                initdata.put("showisid", ids[0]);
                List<IsView> isviews =
                        OISEditorProcessor.lookISLists("infoid='" + DataStoreUtil.sqlEscapeSingleQuote(ids[0]) + "'", "", 0, 0);
                if (isviews != null && !isviews.isEmpty()) {
                    IsView isview = isviews.get(0);
                    // 添加信息呈现历史版本列表
                    if (isview.getViewfields().containsKey("serialno")
                            && !isview.get("serialno").toString().equals("0")) {
                        // When serialno is present and is not "0", the single id may be replaced
                        // by the whole history list.
                        addSerialno(isview, paramIds);
                    }
                    // 添加信息呈现发布版本列表
                    if (isview.getViewfields().containsKey("version")
                            && !isview.get("version").toString().isEmpty()) {
                        // This runs after addSerialno, so if both lookups return more than one
                        // row, the version list replaces the history list.
                        addVersion(isview, paramIds);
                    }
                }
            }
            // After addSerialno or addVersion, the string may end with a comma. The split below
            // drops the trailing empty piece, so it does not matter there.
            initdata.put("isid", paramIds.toString());
        }
        // The model must exist before the view, because the view is built from it. init needs all
        // three pieces in place.
        viewContainer = OISEditorViewContainerFactory.getInstance().createISEditorContainer(editorType);
        model = OISEditorModelFactory.getInstance().createISEditorModel(editorType, initdata);
        view = OISEditorViewFactory.getInstance().createOISEditorView(editorType, model);
        init();
        // Every id in the final list, and every id in the model's own list that is not yet cached,
        // is mapped to this container. This is what lets later calls find and activate the window.
        if (editorType.equals(OISEditorType.OPEN) || editorType.equals(OISEditorType.BATCH)) {
            Object isidobj = initdata.get("isid");
            if (isidobj != null) {
                String isids = (String) isidobj;
                String[] arrayIds = isids.split(",");
                if (arrayIds != null && arrayIds.length > 0) {
                    int lenth = arrayIds.length;
                    for (int i = 0; i < lenth; i++) {
                        OISEditorCache.iseditorCache.put(arrayIds[i], viewContainer);
                    }
                }
            }
            List<String> listIsid = model.getListIsid();
            for (int i = 0; i < listIsid.size(); i++) {
                if (!OISEditorCache.iseditorCache.containsKey(listIsid.get(i))) {
                    OISEditorCache.iseditorCache.put(listIsid.get(i), viewContainer);
                }
            }
        }
        return viewContainer;
    }

    /**
     * The container gets the view both as its view and as its work pane. This factory is added as
     * a listener on the view, which routes the view's events to fireISEditorChanged. The title
     * comes from the view's parent model.
     */
    private void init() {
        // 设置工作面板
        viewContainer.setView(view);
        view.addISEditorListener(this);
        viewContainer.setWorkPane(view);
        viewContainer.revalidate();
        viewContainer.repaint();
        viewContainer.setTitle(view.getParentModel().getFrameTitle());
    }

    // 添加信息呈现历史版本列表
    private void addSerialno(IsView isview, StringBuilder paramIds) {
        // The query selects rows whose nodeidlist contains "[nodeid]", that have the same
        // localtitle, and whose deleteflag is 0, ordered by serialno.
        String sql =
                "nodeidlist like '%[" + isview.get("nodeid").toString() + "]%' and localtitle='"
                        + DataStoreUtil.sqlEscapeSingleQuote(isview.get("localtitle").toString())
                        + "' and deleteflag=0 order by serialno asc";
        List<IsView> lookISLists = OISEditorProcessor.lookISLists(sql, "", 0, 0);
        // A single row is only the current record itself, so paramIds is cleared and rebuilt only
        // when there are at least two rows.
        if (lookISLists != null && lookISLists.size() > 1) {
            paramIds.delete(0, paramIds.length());
            for (int i = 0; i < lookISLists.size(); i++) {
                String id = lookISLists.get(i).getId();
                // Wrapping the list in commas makes the match exact. For "12,3," the text ",12,3,"
                // contains ",3," but not ",1,". Ids that already have a cached window are also
                // left out.
                if (!("," + paramIds.toString()).contains("," + id + ",")
                        && !OISEditorCache.iseditorCache.containsKey(id)) {
                    paramIds.append(id);
                    paramIds.append(",");
                }
            }
        }
    }

    // 添加信息呈现发布版本列表
    private void addVersion(IsView isview, StringBuilder paramIds) {
        // This is the same query as addSerialno, but ordered by createdate, so the rebuilt list
        // follows creation order.
        String sql =
                "nodeidlist like '%[" + isview.get("nodeid").toString() + "]%' and localtitle='"
                        + DataStoreUtil.sqlEscapeSingleQuote(isview.get("localtitle").toString())
                        + "' and deleteflag=0 order by createdate asc";
        List<IsView> lookISLists = OISEditorProcessor.lookISLists(sql, "", 0, 0);
        if (lookISLists != null && lookISLists.size() > 1) {
            paramIds.delete(0, paramIds.length());
            for (int i = 0; i < lookISLists.size(); i++) {
                String id = lookISLists.get(i).getId();
                if (!("," + paramIds.toString()).contains("," + id + ",")
                        && !OISEditorCache.iseditorCache.containsKey(id)) {
                    paramIds.append(id);
                    paramIds.append(",");
                }
            }
        }
    }

    /**
     * Event type numbers are dispatched here. Types 2 and 6 rebuild the view, 3 closes the window,
     * 4 refreshes the title, -7 and 7 disable and enable the close button, -1 registers ids, and 5
     * notifies the explorer application.
     */
    public void fireISEditorChanged(ISEditorEvent editorEvent) {
        Object data = editorEvent.getData();
        // A model carried in the event replaces the current one, so every branch below works on
        // the newest model.
        if (data != null && data instanceof OISEditorPanelModel) {
            model = (OISEditorPanelModel) data;
        }
        // Type 5 passes data.toString() as the percpath. Only a FREE_CREATE model also asks the
        // explorer to start and receive the window.
        if (editorEvent.getType() == 5) {
            if (model.getEditorType().equals(OISEditorType.FREE_CREATE)) {
                notifyExplorerApp(data.toString(), true);
            }
            else {
                notifyExplorerApp(data.toString(), false);
            }
        }
        else if (editorEvent.getType() == 2) {
            log.info("execute ISEditorEvent.ISEDITOR_CHANGE");
            // The change branch first maps the model's current isid to this container, so later
            // opens of that id find the window.
            if (this.model.getIsid() != null) {
                OISEditorCache.iseditorCache.put(this.model.getIsid(), this.viewContainer);
            }
            OISEditorType editortype = this.model.getEditorType();
            // The new view gets the old view's listeners, except factory instances. This factory
            // is added back by init below, so it is registered once.
            List<ISEditorListener> editorListeners = this.view.getEditorListeners();
            this.view = OISEditorViewFactory.getInstance().createOISEditorView(editortype, model);
            if (editorListeners != null && !editorListeners.isEmpty()) {
                for (ISEditorListener listener : editorListeners) {
                    if (listener instanceof OISEditorFactory) {
                        view.removeISEditorListener(listener);
                    }
                    else {
                        view.addISEditorListener(listener);
                    }
                }
            }
            // The old work pane content is removed before init installs the new view.
            this.viewContainer.getWorkpane().removeAll();
            this.init();
            this.viewContainer.setTitle(model.getFrameTitle());
            this.viewContainer.revalidate();
            log.info("fire ISEditorEvent.EXPLORER_SWITCH when ISEditorEvent.ISEDITOR_CHANGE");
            // The new view then fires type 1 with the model's switch path. The log lines call this
            // the explorer switch.
            this.view.fireISEditorChanged(new ISEditorEvent(1, model
                    .getSwitchPath()));
            log.info("completed ISEditorEvent.ISEDITOR_CHANGE");
        }
        else if (editorEvent.getType() == 6) {
            log.info("execute ISEditorEvent.ISEDITOR_SWITCHIS");
            // This branch is the same rebuild as type 2, except that it does not map the isid in
            // the cache.
            OISEditorType editortype = this.model.getEditorType();
            List<ISEditorListener> editorListeners = this.view.getEditorListeners();
            this.view = OISEditorViewFactory.getInstance().createOISEditorView(editortype, model);
            if (editorListeners != null && !editorListeners.isEmpty()) {
                for (ISEditorListener listener : editorListeners) {
                    if (listener instanceof OISEditorFactory) {
                        view.removeISEditorListener(listener);
                    }
                    else {
                        view.addISEditorListener(listener);
                    }
                }
            }
            this.viewContainer.getWorkpane().removeAll();
            this.init();
            this.viewContainer.setTitle(model.getFrameTitle());
            this.viewContainer.revalidate();
            log.info("fire ISEditorEvent.EXPLORER_SWITCH when ISEditorEvent.ISEDITOR_SWITCHIS");
            this.view.fireISEditorChanged(new ISEditorEvent(1, model
                    .getSwitchPath()));
            log.info("completed ISEditorEvent.ISEDITOR_SWITCHIS");
        }
        else if (editorEvent.getType() == 3) {
            // Cache entries are dropped before the frame closes, so that the ids can be opened
            // again. For OPEN and BATCH, both the id list and the single isid are removed.
            log.info("Close OISEditor,EditorType:" + model.getEditorType());
            if (model.getEditorType().equals(OISEditorType.OPEN)
                    || model.getEditorType().equals(OISEditorType.BATCH)) { // 多编辑区
                List<String> listIsid = model.getListIsid();
                if (listIsid != null) {
                    for (int i = 0; i < listIsid.size(); i++) {
                        OISEditorCache.iseditorCache.remove(listIsid.get(i));
                    }
                }
                OISEditorCache.iseditorCache.remove(model.getIsid());
            }
            if (model.getEditorType().equals(OISEditorType.READONLY)) { // 只读编辑区
                String unstructFilePath = model.getUnstructFilePath();
                // A read-only window is cached under its unstructured file path instead of under
                // ids.
                OISEditorCache.removeCompFromCache(unstructFilePath);
            }
            if (viewContainer == null) {
                return;
            }
            // Closing is enabled and the frame's before-close step is switched off, and only then
            // is close() called. Afterwards the container manager removes this container.
            viewContainer.setCloseEnabled(true);
            viewContainer.getFrameExecuter().setDoBeforeCloseEnabled(false);
            viewContainer.getFrameExecuter().getFrame().close();
            OISEditorContainerManager.getInstance().removeContainer(model.getEditorType(),
                    viewContainer);
            log.info("Close OISEditor Completed");
        }
        else if (editorEvent.getType() == 4) {
            viewContainer.setTitle(model.getFrameTitle());
        }
        else if (editorEvent.getType() == -7) {
            viewContainer.setCloseButtonEnabled(false);
        }
        else if (editorEvent.getType() == 7) {
            viewContainer.setCloseButtonEnabled(true);
        }
        else if (editorEvent.getType() == -1) {
            // A String registers one id, and a List registers each of its ids, all against this
            // container. Any other data is ignored.
            if (data == null) {
                return;
            }
            if (data instanceof String) { // 单个isid
                String isid = (String) data;
                OISEditorCache.iseditorCache.put(isid, viewContainer);
            }
            else if (data instanceof List) { // 多个isid
                List<String> isids = (List<String>) data;
                for (int i = 0; i < isids.size(); i++) {
                    OISEditorCache.iseditorCache.put(isids.get(i), viewContainer);
                }
            }
        }
    }

    // 通知资源管理器应用
    private void notifyExplorerApp(String percpath, boolean withAction) {
        // The message always carries percpath. With withAction, it also carries the lower-cased
        // FREE_CREATE name as actiontype and this window under data. In that case the OriExplorer
        // application is started before the action runs.
        HashMap<String, Object> msg = new HashMap<String, Object>();
        msg.put("percpath", percpath);
        if (withAction) {
            msg.put("actiontype", OISEditorType.FREE_CREATE.toString().toLowerCase());
            HashMap<String, Object> data = new HashMap<String, Object>();
            data.put("window", viewContainer);
            msg.put("data", data);
            OAppManager.getInstance().execApplication("OriExplorer",
                    new Object[] { false });
        }
        log.info("execAction:OriExplorer perceptAction " + percpath);
        // perceptAction is executed on OriExplorer in both cases with the same message map.
        OAppManager.getInstance().execAction("OriExplorer", "perceptAction",
                new Object[] { msg }, true);
    }

    /**
     * The three references are cleared when the object is finalized. Any Throwable is logged, not
     * rethrown.
     */
    @Override
    protected void finalize() {
        try {
            super.finalize();
            viewContainer = null;
            view = null;
            model = null;
        }
        catch (Throwable ex) {
            OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
        }
    }

    /**
     * This returns the current view, which is replaced whenever a type 2 or type 6 event is
     * handled.
     */
    public OISEditorPanel getOISEditorView() {
        return view;
    }

}
