/*
 * Handles user actions on a read-only editor panel. An "openfile" change event opens the file, and
 * the PROP, USAGE and TRACE commands show a "more information" frame. Folder and maximize events
 * are copied into the model. Opened editors and more frames are kept in OISEditorCache, keyed by
 * file path or by the isid plus " more", so a repeated request brings back the cached component
 * instead of building another. The page and model must be set through the setters before events
 * arrive, because the handlers read both.
 */
package com.dordenia.app.explorer.widget.iseditor.controller;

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
import com.dordenia.app.explorer.widget.mainstruct.event.MaxEditorEvent;
import com.dordenia.app.explorer.widget.mainstruct.event.MaxEditorListener;
import com.dordenia.app.explorer.widget.mainstruct.event.VerticalFolderEvent;
import com.dordenia.app.explorer.widget.mainstruct.event.VerticalFolderListener;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.ONormalFrame;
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
import java.util.Map;

import javax.swing.JComponent;

import org.apache.log4j.Logger;

public class OISEditorReadOnlyController implements ActionListener,
        CustomChangeListener, HorizontalFolderListener, VerticalFolderListener, MaxEditorListener {
    /**
     * Used only to record a PropertyVetoException thrown while selecting a cached more frame.
     */
    private Logger log = OriLog.getLogger(OISEditorReadOnlyController.class);

    private OISEditorReadOnlyPanel page;
    private OISEditorReadOnlyModel model;

    /**
     * Holds the more frame built most recently and is overwritten on each new build; lookups go
     * through the cache, not this field.
     */
    private ONormalFrame moreFrame;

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

    @Override
    public void customStateChanged(CustomChangeEvent event) {
        // Only the "openfile" change type is handled; null, empty or other types do nothing, and
        // the event data must then hold a "filepath" entry.
        String changeType = event.getChangeType();
        if (changeType != null && !changeType.isEmpty()) {
            Map<String, Object> data = event.getData();
            if (changeType.equals("openfile")) { // 只读文件打开
                String filepath = data.get("filepath").toString();
                String extensionName = OFileTool.getExtensionName(filepath);
                String fileType = FileHelper.getFileTypeByName(extensionName);
                // FileHelper maps the extension to a file type; an unknown type shows an alert and
                // nothing is opened or cached.
                if (fileType == null) {
                    OISEditorTool.showAlertFrame(this.page, "暂不支持该格式文件的打开！");
                    return;
                }
                /**
                 * 判定文件已经打开
                 */
                File fileOpen = new File(filepath);
                // The cache key is the path string exactly as given, so two different spellings of
                // one file count as separate entries.
                JComponent compFromCache = OISEditorCache
                        .getCompFromCache(filepath);
                if (compFromCache == null) {
                    Map<String, Object> initdata = new HashMap<>();
                    initdata.put("filetype", fileType);
                    initdata.put("filepath", filepath);
                    // The frame title is the file's own name followed by the read-only marker,
                    // e.g. "a.txt (只读)".
                    initdata.put("containerTitle", fileOpen.getName() + " (只读)");
                    OISEditorFactory editorFactory = new OISEditorFactory();
                    OISEditor editor = editorFactory.createOISEditor(
                            OISEditorFactory.OISEditorType.READONLY, initdata);
                    // When the factory returns null, no frame is closed and nothing is cached.
                    if (editor != null) {
                        OBaseFrame parentFrame = OISEditorTool
                                .getParentFrame(page);
                        // In both branches the parent frame's anti-select frame, if any, is closed
                        // before the editor is opened or activated.
                        OBaseFrame lockFrame = parentFrame.getAntiSelectFrame();
                        if (lockFrame != null) {
                            lockFrame.close();
                        }
                        editor.open(2);
                        // Caching happens right after opening, so the next "openfile" for the same
                        // path takes the else branch and only activates.
                        OISEditorCache.putCompToCache(filepath, editor);
                    }
                } else {
                    OBaseFrame parentFrame = OISEditorTool
                            .getParentFrame(page);
                    OBaseFrame lockFrame = parentFrame.getAntiSelectFrame();
                    if (lockFrame != null) {
                        lockFrame.close();
                    }
                    // Only OISEditor instances are put under file-path keys here, which is what
                    // makes this cast hold.
                    OISEditor editor = (OISEditor) compFromCache;
                    editor.active();
                }
            }
        }
    }

    @Override
    public void hironzontalFolded(HorizontalFolderEvent e) {
        // The side always goes into the model, but the page's maximize button is refreshed only
        // when the event came from some source other than this page.
        this.model.setRight(e.isRight());
        if (!e.getSource().equals(this.page)) {
            this.page.setMaxEditorButtonState();
        }

    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Each of the three commands shows a wait cursor on the source component while
        // showMoreTabFrame runs synchronously, then sets the cursor back to null; other commands
        // are ignored.
        String command = e.getActionCommand();
        JComponent comp = null;
        if (e.getSource() instanceof JComponent) {
            comp = (JComponent) e.getSource();
        }
        if (command.equals("PROP")) { // 显示属性頁面
            comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            this.showMoreTabFrame(OISTabMoreModel.MoreTabCode.PROP);
            comp.setCursor(null);
        } else if (command.equals("USAGE")) { // 显示使用頁面
            comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            this.showMoreTabFrame(OISTabMoreModel.MoreTabCode.USAGE);
            comp.setCursor(null);
        } else if (command.equals("TRACE")) { // 显示追踪目标页面
            comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            this.showMoreTabFrame(OISTabMoreModel.MoreTabCode.TRACE);
            comp.setCursor(null);
        }
    }

    /**
     * 显示更多信息页面的界面，此方法会判断是否已经打开此视图
     */
    public void showMoreTabFrame(OISTabMoreModel.MoreTabCode code) {
        // The cache key is built from the model's isid, e.g. isid "A1" gives "A1 more", so each
        // isid has at most one cached more frame.
        final String frameId = String.format("%s more", this.model.getIsid());
        JComponent compFromCache = OISEditorCache.getCompFromCache(frameId);
        // A cached frame has its first OISTabMorePanel switched to the requested tab and is
        // brought to the front and selected. If setSelected is vetoed, the error is logged and a
        // new frame is built, replacing the cache entry.
        if (compFromCache != null) { // 视图已经打开，显示出视图
            // 切换到对应的页面
            try {
                ONormalFrame cacheFrame = (ONormalFrame) compFromCache;
                Component[] components = cacheFrame.getWorkpane()
                        .getComponents();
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
            } catch (PropertyVetoException ex) {
                log.error(OriLog.logStack(ex));
            }
        }
        // Closing the frame removes its cache entry, so the next request builds a fresh frame;
        // frameId is final so this override can capture it.
        this.moreFrame = new OISEditorMoreFrame() {
            @Override
            public void doDefaultCloseAction() {
                super.doDefaultCloseAction();
                // 从缓存中移除此视图
                OISEditorCache.removeCompFromCache(frameId);
            }
        };

        // The tab panel is built from the model's info snippet and percnode, and the requested
        // code picks the tab and the frame title.
        OISTabMorePanel morePanel = new OISTabMorePanel(code,
                this.model.getInfoSnippet(), this.page,
                this.model.getPercnode());
        this.moreFrame.setWorkPane(morePanel);
        morePanel.chengeParentFrameTitle(code);
        ONormalFrame parentFrame = OISEditorTool.getParentFrame(this.page);
        this.moreFrame.setFrameOwner(parentFrame);
        // The frame is cached before open so that a request arriving during opening finds it.
        OISEditorCache.putCompToCache(frameId, this.moreFrame);
        this.moreFrame.open();
    }

    @Override
    public void verticalFolded(VerticalFolderEvent e) {
        // showStruct always follows the up flag; as with horizontal folds, only events from
        // another source also refresh the maximize button.
        boolean up = e.isUp();
        if (e.getSource().equals(this.page)) {
            this.model.setShowStruct(up);
        } else {
            this.model.setShowStruct(up);
            this.page.setMaxEditorButtonState();
        }
    }

    @Override
    public void maxEditorChanged(MaxEditorEvent e) {
        // Maximizing hides the structure part and restoring shows it again, whatever showStruct
        // held before.
        this.model.setMaxEditor(e.isMax());
        if (e.isMax()) {
            this.model.setShowStruct(false);
            this.page.maxUnstrucEditor(true);
        } else {
            this.model.setShowStruct(true);
            this.page.maxUnstrucEditor(false);
        }
    }
}
