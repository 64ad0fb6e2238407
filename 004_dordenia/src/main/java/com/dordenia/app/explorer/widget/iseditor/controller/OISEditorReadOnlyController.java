/*
 * Controller for a read-only info-snippet panel that handles its events: opening attached files
 * read-only, showing the property, usage or trace "more" frame, folding and maximising panes, and
 * moving through the group list. Opened editors and more frames are kept in OISEditorCache, keyed
 * by file path or by "<isid> more", so a repeated request brings back the cached component instead
 * of building a new one. Group navigation starts from the current list selection and can skip
 * items that have no data size, a size of "0", or a format not in a given list. Stepping past
 * either end wraps to the opposite end. The volatile udataLoadSuc flag, set from outside, blocks
 * previous and next requests while it is false.
 */
package com.dordenia.app.explorer.widget.iseditor.controller;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.Property;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.widget.iseditor.OISEditor;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory;
import com.dordenia.app.explorer.widget.iseditor.event.CustomChangeEvent;
import com.dordenia.app.explorer.widget.iseditor.event.CustomChangeListener;
import com.dordenia.app.explorer.widget.iseditor.event.HorizontalFolderEvent;
import com.dordenia.app.explorer.widget.iseditor.event.HorizontalFolderListener;
import com.dordenia.app.explorer.widget.iseditor.frame.OISEditorMoreFrame;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorReadOnlyModel;
import com.dordenia.app.explorer.widget.iseditor.model.OISTabMoreModel;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorCache;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.iseditor.view.OISEditorReadOnlyPanel;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OISTabMorePanel;
import com.dordenia.app.explorer.widget.mainstruct.comp.IUnstruEditor;
import com.dordenia.app.explorer.widget.mainstruct.event.MaxEditorEvent;
import com.dordenia.app.explorer.widget.mainstruct.event.MaxEditorListener;
import com.dordenia.app.explorer.widget.mainstruct.event.UnstruEditorEvent;
import com.dordenia.app.explorer.widget.mainstruct.event.UnstruEditorListener;
import com.dordenia.app.explorer.widget.mainstruct.event.VerticalFolderEvent;
import com.dordenia.app.explorer.widget.mainstruct.event.VerticalFolderListener;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.widget.basic.element.ISViewItem;
import com.dordenia.framework.widget.basic.event.ISGroupSelectionEvent;
import com.dordenia.framework.widget.basic.event.ISGroupSelectionListener;
import com.dordenia.framework.widget.util.FileHelper;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class OISEditorReadOnlyController
        implements ActionListener, CustomChangeListener, HorizontalFolderListener, VerticalFolderListener,
        MaxEditorListener, ISGroupSelectionListener, UnstruEditorListener {
    private Logger log = OriLog.getLogger(OISEditorReadOnlyController.class);
    /**
     * 使用的Page
     */
    private OISEditorReadOnlyPanel page;
    /**
     * 使用的Model
     */
    private OISEditorReadOnlyModel model;
    /**
     * 更多窗口
     */
    private ONormalFrame moreFrame;
    /**
     * 非构造化数据是否加载成功
     */
    private volatile boolean udataLoadSuc = true;

    public OISEditorReadOnlyModel getModel() {
        return model;
    }

    public void setModel(OISEditorReadOnlyModel model) {
        this.model = model;
    }

    public OISEditorReadOnlyPanel getPage() {
        return page;
    }

    public void setPage(OISEditorReadOnlyPanel page) {
        this.page = page;
    }

    public void customStateChanged(CustomChangeEvent event) {
        String changeType = event.getChangeType();
        // Events without a change type are ignored, and only "openfile" is acted on.
        if (changeType == null || changeType.isEmpty()) {
            return;
        }
        Map<String, Object> data = event.getData();
        if (changeType.equals("openfile")) {
            // The data map must contain a filepath entry. Its extension decides the file type, and
            // an extension with no known type shows an alert and stops here.
            String filepath = data.get("filepath").toString();
            String extensionName = OFileTool.getExtensionName(filepath);
            String fileType = FileHelper.getFileTypeByName(extensionName);
            if (fileType == null) {
                OISEditorTool.showAlertFrame(page, "暂不支持该格式文件的打开！");
                return;
            }
            File fileOpen = new File(filepath);
            OBaseFrame parentFrame;
            OBaseFrame lockFrame;
            //缓存
            JComponent compFromCache = OISEditorCache.getCompFromCache(filepath);
            if (compFromCache == null) {
                Map<String, Object> initdata = new HashMap<String, Object>();
                initdata.put("filetype", fileType);
                initdata.put("filepath", filepath);
                initdata.put("containerTitle", fileOpen.getName() + " (只读)");
                OISEditorFactory editorFactory = new OISEditorFactory();
                OISEditor editor = editorFactory.createOISEditor(OISEditorFactory.OISEditorType.READONLY, initdata);
                // If the factory returns no editor, nothing is opened, closed or cached.
                if (editor != null) {
                    parentFrame = OISEditorTool.getParentFrame(page);
                    // Any frame returned by the parent's getAntiSelectFrame is closed before the
                    // editor opens; the cached branch below does the same.
                    lockFrame = parentFrame.getAntiSelectFrame();
                    if (lockFrame != null) {
                        lockFrame.close();
                    }
                    // The new editor is cached after it opens, under the same path key checked
                    // above.
                    editor.open(2);
                    //缓存资源
                    OISEditorCache.putCompToCache(filepath, editor);
                }
            } else {
                parentFrame = OISEditorTool.getParentFrame(page);
                lockFrame = parentFrame.getAntiSelectFrame();
                if (lockFrame != null) {
                    lockFrame.close();
                }
                OISEditor editor = (OISEditor) compFromCache;
                editor.active();
            }
        }
    }

    public void hironzontalFolded(HorizontalFolderEvent e) {
        // The fold side is always stored, but the max-editor button is refreshed only when the
        // event came from a component other than this page.
        model.setRight(e.isRight());
        if (!e.getSource().equals(page)) {
            page.setMaxEditorButtonState();
        }
    }

    /**
     * Each of PROP, USAGE and TRACE shows a wait cursor on the source component while the more
     * frame is built or refreshed. Setting the cursor to null then restores the inherited cursor.
     * Other commands are ignored.
     */
    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        JComponent comp = null;
        if (e.getSource() instanceof JComponent) {
            comp = (JComponent) e.getSource();
        }
        // 属性
        if (command.equals("PROP")) {
            comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            showMoreTabFrame(OISTabMoreModel.MoreTabCode.PROP);
            comp.setCursor(null);
        }
        // 使用
        else if (command.equals("USAGE")) {
            comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            showMoreTabFrame(OISTabMoreModel.MoreTabCode.USAGE);
            comp.setCursor(null);
        }
        // 追溯
        else if (command.equals("TRACE")) {
            comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            showMoreTabFrame(OISTabMoreModel.MoreTabCode.TRACE);
            comp.setCursor(null);
        }

    }

    /**
     * 显示更多窗口
     */
    public void showMoreTabFrame(OISTabMoreModel.MoreTabCode code) {
        // There is one more frame per snippet id, cached under a key built from it; for example,
        // isid "A1" gives "A1 more".
        final String frameId = String.format("%s more", model.getIsid());
        JComponent compFromCache = OISEditorCache.getCompFromCache(frameId);
        if (compFromCache != null) {
            try {
                ONormalFrame cacheFrame = (ONormalFrame) compFromCache;
                // For a cached frame, the first OISTabMorePanel in its work pane switches to the
                // requested tab, and the frame is then raised and selected.
                Component[] components = cacheFrame.getWorkpane().getComponents();
                for (int i = 0; i < components.length; i++) {
                    if (components[i] instanceof OISTabMorePanel) {
                        OISTabMorePanel workpane = (OISTabMorePanel) components[i];
                        workpane.showItemByCode(code);
                        break;
                    }
                }
                cacheFrame.toFront();
                cacheFrame.setSelected(true);
                return;
            } catch (PropertyVetoException e) {
                log.error(OriLog.logStack(e));
            }
        }
        // Closing through the default close action removes the frame from the cache, so the next
        // request builds a fresh one.
        moreFrame = new OISEditorMoreFrame() {
            @Override
            public void doDefaultCloseAction() {
                super.doDefaultCloseAction();
                // 移除缓存更多窗口
                OISEditorCache.removeCompFromCache(frameId);
            }
        };
        //set panel
        OISTabMorePanel morePanel = new OISTabMorePanel(code, model.getInfoSnippet(),
                page, model.getPercnode());
        moreFrame.setWorkPane(morePanel);
        // The frame title follows the tab that was asked for.
        morePanel.chengeParentFrameTitle(code);
        //set the frame owner properties
        ONormalFrame parentFrame = OISEditorTool.getParentFrame(page);
        // Owner, frame class and icon are copied from the internal frame that hosts the page.
        moreFrame.setFrameOwner(parentFrame);
        moreFrame.setFrameClass(parentFrame.getFrameClass());
        moreFrame.setFrameIcon(parentFrame.getFrameIcon());
        //cache more frame
        OISEditorCache.putCompToCache(frameId, moreFrame);
        //open more frame
        moreFrame.open();
    }

    public void verticalFolded(VerticalFolderEvent e) {
        boolean up = e.isUp();
        // Three sources are told apart. The page's own vertical folder toggles the group list
        // between minimised (folded up) and normal. The page itself only records whether the
        // structure is shown. Any other source also records that and refreshes the max-editor
        // button.
        if (e.getSource().equals(page.getVerticalFolder())) {
            model.setDown(!up);
            if (model.isDown() == false) {
                page.minISGroupList();
            } else {
                page.resetISGroupList();
            }
        } else if (e.getSource().equals(page)) {
            model.setShowStruct(up);
        } else {
            model.setShowStruct(up);
            page.setMaxEditorButtonState();
        }
    }

    public void iSGroupSelected(ISGroupSelectionEvent selectEvent) {
        ISViewItem item = selectEvent.getItem();
        switchGroupItem(item);
    }

    /**
     * 切换
     */
    public void switchGroupItem(ISViewItem item) {
        // Items with no object, snippets with no id, and the snippet that is already current are
        // ignored. Otherwise only the model's isid changes, and any reaction to that is left to
        // the model.
        if (item == null || item.getObject() == null) {
            return;
        }
        String id = ((InfoSnippet) item.getObject()).getId();
        if (id == null || id.equals(model.getIsid())) {
            return;
        }
        model.setIsid(id);
    }

    /**
     * 根据当前游标,选取下一个或上一个项
     * 如果dformat不为空,则跳过不可读的项
     */
    public ISViewItem getGroupISViewItem(int curIndex, boolean isNext, List<String> dformat) {
        // curIndex is moved one step before anything is read, so callers pass -1 to start at the
        // first item and size to start at the last. Example: with 4 items, curIndex 3 and isNext
        // true, the index becomes 4, which equals size, so the result is null.
        List<ISViewItem> items = page.getGroupListPane().getModel().getItems();
        int size = items.size();
        if (isNext) {
            if ((++curIndex) == size) {
                return null;
            }
            // Without dformat, the adjacent item is returned as is. With dformat, the scan keeps
            // going in the same direction until an item has a data format, a dsize that is present
            // and not "0", and a file type listed in dformat.
            if (dformat == null) {
                return items.get(curIndex);
            } else {
                ISViewItem item = null;
                InfoSnippet info = null;
                for (int i = curIndex; i < size; i++) {
                    item = items.get(i);
                    info = (InfoSnippet) item.getObject();
                    String format = InfoSnippetHelper.getDFormatByInfo(info);
                    if (format != null) {
                        Property view = info.getProperty();
                        if (view.get("dsize") != null && !view.get("dsize").toString().equals("0") && dformat
                                .contains(OISEditorTool.getFileTypeByName(format))) {
                            return item;
                        }
                    }
                }
            }
        } else {
            // Going backwards, index 0 becomes -1 and gives null, as does an incoming -2 or lower.
            if ((--curIndex) < 0) {
                return null;
            }
            if (dformat == null) {
                return items.get(curIndex);
            } else {
                ISViewItem item = null;
                InfoSnippet info = null;
                for (int i = curIndex; i >= 0; i--) {
                    item = items.get(i);
                    info = (InfoSnippet) item.getObject();
                    String format = InfoSnippetHelper.getDFormatByInfo(info);
                    if (format != null) {
                        Property view = info.getProperty();
                        if (view.get("dsize") != null && !view.get("dsize").toString().equals("0") && dformat
                                .contains(OISEditorTool.getFileTypeByName(format))) {
                            return item;
                        }
                    }
                }
            }
        }
        // Also reached when a filtered scan runs off the list without finding a match.
        return null;
    }

    /**
     * 根据当前所选,选取下一个或上一个项
     */
    public ISViewItem getNextGroupIsView(boolean isNext, List<String> dformat) {
        List<ISViewItem> items = page.getGroupListPane().getModel().getItems();
        int size = items.size();
        ISViewItem curSelItem = page.getGroupListPane().getCurSelItem();
        // indexOf gives -1 when nothing is selected or the selection is not in the list. In that
        // case "next" starts at index 0 and "previous" returns null.
        int curIndex = items.indexOf(curSelItem);
        return getGroupISViewItem(curIndex, isNext, dformat);
    }

    public void selectFirstGroupIsView(List<String> dformat) {
        // Passing -1 makes the forward search begin at index 0.
        ISViewItem groupISViewItem = getGroupISViewItem(-1, true, dformat);
        if (groupISViewItem == null) {
            return;
        }
        ISViewItem curSelItem = page.getGroupListPane().getCurSelItem();
        // If the first matching item is already selected, there is nothing to wrap to, so the
        // unstructured editor is asked to go "next" in full screen instead.
        if (groupISViewItem.equals(curSelItem)) {
            page.notifyUdataEditorFullScreen("next");
            return;
        }
        // The model is marked as driven by the unstructured data editor before the list selection
        // changes and the isid is switched.
        model.setByUDataEditor(true);
        page.getGroupListPane().selectItem(groupISViewItem);
        switchGroupItem(groupISViewItem);
    }

    public void selectLastGroupIsView(List<String> dformat) {
        List<ISViewItem> items = page.getGroupListPane().getModel().getItems();
        int size = items.size();
        // Passing size makes the backward search begin at the last index, size - 1.
        ISViewItem groupISViewItem = getGroupISViewItem(size, false, dformat);
        if (groupISViewItem == null) {
            return;
        }
        ISViewItem curSelItem = page.getGroupListPane().getCurSelItem();
        if (groupISViewItem.equals(curSelItem)) {
            page.notifyUdataEditorFullScreen("prev");
            return;
        }
        model.setByUDataEditor(true);
        page.getGroupListPane().selectItem(groupISViewItem);
        switchGroupItem(groupISViewItem);
    }

    /**
     * 当非构造化数据加载完毕时候通知
     */
    public void loadUnstruDataCompleted(final UnstruEditorEvent uee) {
        // The event source is mapped back to its snippet id through the page's editor map, and
        // editors missing from that map are ignored.
        final String isid = (String) page.getMapUnstrucEditor().get((JComponent) uee.getSource());
        if (isid == null) {
            return;
        }
        // 0: 加载成功, 2: 上一项, 3: 下一项
        if (0 == uee.getLoadState()) {
            // A successful load is passed to the page on the event thread, with the source cast to
            // IUnstruEditor.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    page.loadUnstrucEditorSuccess(isid, (IUnstruEditor) uee.getSource());
                }
            });
        } else if (2 == uee.getLoadState()) {
            // Previous (2) and next (3) requests are dropped and logged while udataLoadSuc is
            // false. Any other load state is ignored altogether.
            if (!udataLoadSuc) {
                log.info("UnstructDataEditor is loading , return event " + uee.getLoadState() + this.toString());
                return;
            }
            // 如果组视图显示
            if (model.isNeedShowGroup()) {
                ISViewItem nextIsView = getNextGroupIsView(false, model.getImageTypeList());
                if (nextIsView == null) {
                    // 则构造化选中最后
                    selectLastGroupIsView(model.getImageTypeList());
                } else {
                    model.setByUDataEditor(true);
                    page.getGroupListPane().selectItem(nextIsView);
                    switchGroupItem(nextIsView);
                }
            } else {
                model.setByUDataEditor(true);
                page.notifyUdataEditorFullScreen("prev");
            }
        } else if (3 == uee.getLoadState()) {
            if (!udataLoadSuc) {
                log.info("UnstructDataEditor is loading , return event " + uee.getLoadState() + this.toString());
                return;
            }
            // 已选择下一页
            if (model.isNeedShowGroup()) {
                ISViewItem nextIsView = getNextGroupIsView(true, model.getImageTypeList());
                if (nextIsView == null) {
                    // 则构造化选中第一项
                    selectFirstGroupIsView(model.getImageTypeList());
                } else {
                    model.setByUDataEditor(true);
                    page.getGroupListPane().selectItem(nextIsView);
                    switchGroupItem(nextIsView);
                }
            } else {
                model.setByUDataEditor(true);
                page.notifyUdataEditorFullScreen("next");
            }
        }
    }

    /**
     * 当前UnstrucEditor最大化不最大化
     */
    public void maxEditorChanged(MaxEditorEvent e) {
        // Maximising hides the structured part and restoring shows it again, so the model's
        // show-struct flag always changes together with the page layout.
        model.setMaxEditor(e.isMax());
        if (e.isMax()) {
            model.setShowStruct(false);
            page.maxUnstrucEditor(true);
        } else {
            model.setShowStruct(true);
            page.maxUnstrucEditor(false);
        }
    }

    public boolean isUdataLoadSuc() {
        return udataLoadSuc;
    }

    public void setUdataLoadSuc(boolean udataLoadSuc) {
        this.udataLoadSuc = udataLoadSuc;
    }


}
