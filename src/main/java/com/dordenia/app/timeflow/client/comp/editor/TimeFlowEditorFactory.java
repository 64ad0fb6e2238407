/*
 * Static entry points that open or reuse TimeFlowEditor frames. Reuse goes through
 * TimeFlowCacheManager, keyed by a card's isid. A new editor is built as model, then panel, then
 * setWorkPane. It is titled, cached when it came from a card, opened, and owned by the main
 * TimeFlowView that getMainFrame finds. Process and memorial editors differ only in what happens
 * to a cached editor. Read-only editors are always new and never cached.
 */
package com.dordenia.app.timeflow.client.comp.editor;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.timeflow.client.cache.TimeFlowCacheManager;
import com.dordenia.app.timeflow.client.view.TimeFlowView;
import com.dordenia.app.timeflow.data.entity.TimeCard;
import com.dordenia.app.timeflow.util.TimeFlowUtil;
import com.dordenia.framework.internalframe.FrameManager;
import com.dordenia.framework.internalframe.OAppFrame;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.util.List;

public class TimeFlowEditorFactory {

    public static final String PROCESS = "process";
    public static final String MEMORIAL = "memorial";
    public static final String VALID = "valid";

    /**
     * 创建待办编辑窗口
     *
     * @param nodeId  根据节点id创建!
     */
    public static TimeFlowEditor newProcessEditor(String nodeId) {
        // A null card makes the shared method build the model from nodeId.
        return newProcessEditor(null, nodeId);
    }

    /**
     * 创建待办编辑窗口
     *
     * @param tfi 待办实例对象，如果传入NULL则表示创建新的。
     */
    public static TimeFlowEditor newProcessEditor(TimeCard tfi) {
        return newProcessEditor(tfi, null);
    }


    private static TimeFlowEditor newProcessEditor(TimeCard tfi, String nodeId) {
        TimeFlowEditor curEditor = null;
        if (tfi != null) {
            curEditor = TimeFlowCacheManager.getEditor(tfi.getIsid());
            if (curEditor != null) {
                if (TimeFlowUtil.isTodo(tfi.getInfocat())) {
                    curEditor.refleshData(tfi);
                } else {
                    curEditor.active();
                }
            }
        }

        if (curEditor == null) {
            curEditor = new TimeFlowEditor();
            TimeFlowEditorModel model = null;
            if (tfi != null) {
                model = new TimeFlowEditorModel(tfi);
            } else {
                model = new TimeFlowEditorModel(nodeId);
            }
            TimeFlowEditorPanel panel = new TimeFlowEditorPanel(model);
            curEditor.setWorkPane(panel);
            String title = model.getInfoSnippet().getLocaltitle();
            // An untitled model gets the localized TimeFlow_View_Toolbar_New text, a space, and
            // the current type's node name.
            if (title == null || title.isEmpty()) {
                curEditor
                        .setTitle(UIAdapterUtil.getInstance()
                                .getLocalString("TimeFlow_View_Toolbar_New")
                                + " " + model.getCurrentType().getNode().getNodeName());
            } else {
                curEditor.setTitle(title);
            }
            // Editors built from a nodeId are not cached here; TimeFlowEditor.stateChanged caches
            // them once the snippet has an id.
            if (tfi != null) {
                TimeFlowCacheManager.setEditor(tfi.getIsid(), curEditor);
            }
            curEditor.open();
            TimeFlowView mf = getMainFrame();
            if (mf != null) {
                // The owner is set only when a main frame is found, after the editor has opened.
                curEditor.setFrameOwner(mf);
            }
        } else {
            curEditor.active();
        }

        return curEditor;
    }

    public static TimeFlowEditor newValidEditor(TimeCard tfis, String code, String format) {
        return null;
    }

    public static TimeFlowEditor getEditor(String isid) {
        // Null or blank ids return null without consulting the cache.
        if (isid == null || isid.trim().isEmpty())
            return null;

        return TimeFlowCacheManager.getEditor(isid);
    }

    /**
     * 创建备忘录编辑窗口
     *
     * @param nodeId 节点Id
     */
    public static TimeFlowEditor newMemorialEditor(String nodeId) {
        return newMemorialEditor(null, nodeId);
    }

    /**
     * 创建备忘录编辑窗口
     *
     * @param tfi 备忘对象，如果传入NULL则表示创建新的。
     */
    public static TimeFlowEditor newMemorialEditor(TimeCard tfi, String nodeId) {
        // Unlike newProcessEditor, a cached editor is only activated and never refreshed with the
        // passed card.
        TimeFlowEditor curEditor = null;
        if (tfi != null) {
            curEditor = TimeFlowCacheManager.getEditor(tfi.getIsid());
        }
        if (curEditor == null) {
            curEditor = new TimeFlowEditor();
            TimeFlowEditorModel model = null;
            if (tfi != null) {
                model = new TimeFlowEditorModel(tfi);
            } else {
                model = new TimeFlowEditorModel(nodeId);
            }

            TimeFlowEditorPanel panel = new TimeFlowEditorPanel(model);
            curEditor.setWorkPane(panel);
            String title = model.getInfoSnippet().getLocaltitle();
            if (title == null || title.isEmpty()) {
                curEditor
                        .setTitle(UIAdapterUtil.getInstance()
                                .getLocalString("TimeFlow_View_Toolbar_New")
                                + " " + model.getCurrentType().getNode().getNodeName());
            } else {
                curEditor.setTitle(title);
            }
            if (tfi != null) {
                TimeFlowCacheManager.setEditor(tfi.getIsid(), curEditor);
            }
            curEditor.open();
            TimeFlowView mf = getMainFrame();
            if (mf != null) {
                curEditor.setFrameOwner(mf);
            }
        } else {
            curEditor.active();
        }

        return curEditor;
    }

    public static TimeFlowView getMainFrame() {
        // Frames are looked up by the global TimeFlow topic title, and the first OAppFrame among
        // them is cast to TimeFlowView. It returns null when none match, and throws
        // ClassCastException if the matching OAppFrame is not a TimeFlowView.
        List<OBaseFrame> iList = FrameManager.getInstance().queryFrameByTitle(
                UIAdapterUtil.getInstance().getGlobalString(
                        "Global_Topic_TimeFlow"));
        TimeFlowView mainFrame = null;
        for (int i = 0; i < iList.size(); i++) {
            if (iList.get(i) instanceof OAppFrame) {
                mainFrame = (TimeFlowView) iList.get(i);
                break;
            }
        }
        return mainFrame;
    }

    public static TimeFlowEditor newReadOnlyEditor(InfoSnippet infoData,
                                                   boolean isReadOnly) {

        // Each call builds a fresh, non-iconifiable editor that is never stored in
        // TimeFlowCacheManager, so repeated calls open separate frames.
        TimeFlowEditor curEditor = new TimeFlowEditor();
        curEditor.setIconifiable(false);
        curEditor.setReadOnly(isReadOnly);

        TimeFlowEditorModel model = new TimeFlowEditorModel(infoData,
                isReadOnly);
        TimeFlowEditorPanel panel = new TimeFlowEditorPanel(model);
        curEditor.setWorkPane(panel);
        // The title is read from the mainstruct map's "localtitle" entry, so a non-String value
        // there fails the cast. When it is empty, the node name alone is used, without the "new"
        // prefix.
        String title = (String) model.getInfoSnippet().getMainstruct().get("localtitle");
        if (title == null || title.isEmpty()) {
            curEditor.setTitle(model.getCurrentType().getNode().getNodeName());
        } else {
            curEditor.setTitle(title);
        }
        curEditor.open();
        TimeFlowView mf = TimeFlowEditorFactory.getMainFrame();
        if (mf != null)
            curEditor.setFrameOwner(mf);

        return curEditor;
    }
}
