/*
 * Connects the tool-import main frame view with its model: it handles the ok, cancel and changerow
 * commands, perc node selection, explorer state events and file drag-and-drop. On "ok" it checks
 * the view and the "ispercnodeupdating" property, records path usage on a background thread, and
 * then opens either a choose-import-way frame (more than one file) or the import editor directly.
 * The import editor gets an init map of perc path, absolute file paths, sequence flag, explorer
 * flag and source. Listeners on the editor's view and model toggle the "istoolimportstartsave" and
 * "istoolimportsaving" properties, clear the list and show a success alert, or drop the imported
 * files from the table. Drag events move a tip icon; drops add files to the manager's main frame.
 */
package com.dordenia.app.explorer.widget.toolimport.controller;

import com.dordenia.app.explorer.data.entity.InfoSource;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.event.ExplorerEvent;
import com.dordenia.app.explorer.event.ExplorerListener;
import com.dordenia.app.explorer.widget.iseditor.OISEditor;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorEvent;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorListener;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorModelChangeEvent;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorModelChangeListener;
import com.dordenia.app.explorer.widget.iseditor.frame.ChooseImportWayFrame;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorImportModel;
import com.dordenia.app.explorer.widget.iseditor.util.ExplorerCache;
import com.dordenia.app.explorer.widget.toolimport.ToolImportMainFrame;
import com.dordenia.app.explorer.widget.toolimport.ToolImportManager;
import com.dordenia.app.explorer.widget.toolimport.ToolImportUtil;
import com.dordenia.app.explorer.widget.toolimport.model.PercnodeSelectEvent;
import com.dordenia.app.explorer.widget.toolimport.model.PercnodeSelectListener;
import com.dordenia.app.explorer.widget.toolimport.model.ToolImportMainFrameModel;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class ToolImportMainFrameController implements ActionListener, PercnodeSelectListener, ExplorerListener, DropTargetListener {

    /**
     * One shared logger for all controller instances.
     */
    private static Logger logger = OriLog.getLogger(ToolImportMainFrameController.class.getName());
    private ToolImportMainFrame view;
    private ToolImportMainFrameModel model;

    /**
     * Holds the view and model it drives; both are expected to be non-null, since every handler
     * dereferences them.
     */
    public ToolImportMainFrameController(ToolImportMainFrame view, ToolImportMainFrameModel model) {
        this.view = view;
        this.model = model;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Commands are told apart by their action command string; other strings are ignored.
        String cmd = e.getActionCommand();
        if (cmd.equals("ok")) {

            // When view.getValue() returns false, the import does not start.
            if (!view.getValue()) {
                return;
            }
            /* check the percnode is updating */
            Object property = DordeniaSystem.getInstance().getProperty("ispercnodeupdating");
            // A missing property (null) counts as not updating; otherwise the Boolean is unboxed.
            if(property != null && (boolean)property == true){
                ToolImportUtil.showToolAlertFrame(String.format(UIAdapterUtil.getInstance().getLocalString("ToolImportMainFrame_Tip_ImportErr"),
                        UIAdapterUtil.getInstance().getLocalString("ToolImportMainFrame_Tip_ImportErr_PercnodeUpdating")),
                        OConfirmFrame.ConfirmType.WARN);
                return;
            }
            // Path usage is updated before the import frame opens, on its own thread.
            updatePercpath();
            // Two or more files open the choose-way frame; one (or zero) goes straight to import
            // without serial numbering.
            if (model.getListFile().size() > 1) { // if file is multiple, then show choose import way frame.
                showChooseImportWayFrame();
            } else {// else show import frame directly.
                showImportISFrame(false);
            }
        } else if (cmd.equals("cancel")) {

            // The file list is cleared before the view closes.
            view.clearFileList();
            view.close();

        } else if (cmd.equals("changerow")) {
            view.setButtonState();
        }
    }

    private void updatePercpath() {
        // A new thread is started per OK click, so the cache update does not run on the caller's
        // thread; it reads the model's perc node when it runs, not at click time.
        Thread thread = new Thread() {
            @Override
            public void run() {
                ExplorerCache.getInstance().updateByOKclick(PercNodeHelper.getLifePath(model.getPercnode().getFullPathList()));
            }
        };
        thread.setName("UpdatePercPathUsageThread");
        thread.start();
    }

    private List<String> getListFilePath(List<File> listFile) {
        // Never returns null; a null or empty input gives an empty list.
        List<String> ret = new ArrayList<>();
        if (listFile == null || listFile.isEmpty()) {
            return ret;
        }

        for (int i = 0; i < listFile.size(); i++) {
            ret.add(listFile.get(i).getAbsolutePath());
        }
        return ret;
    }

    private void showChooseImportWayFrame() {

        // Whether the serial-number option is offered depends on the selected perc node's
        // istemplate value.
        final boolean enableSerialno = InfoSnippetHelper.isEnableSerialno(model.getPercnode().getIstemplate());
        // Overriding close means every way of closing the frame resets "istoolimportstartsave" to
        // false.
        final ChooseImportWayFrame chooseImportWayFrame = new ChooseImportWayFrame(enableSerialno) {
            @Override
            public void close() {
                super.close();
                DordeniaSystem.getInstance().putProperty("istoolimportstartsave", false);
            }
        };
        chooseImportWayFrame.setTitle(model.getAdapter().getLocalString("ISEditor_FrameTitle_ChooseImportWay"));
        chooseImportWayFrame.setFrameIcon(new ImageIcon(model.getAdapter().getLocalImage("/explorer/logo/pips.png")));
        chooseImportWayFrame.setIconifiable(false);
        // Yes is hidden, No is relabelled as the import button, and Close is relabelled as Cancel.
        chooseImportWayFrame.getBtnYes().setVisible(false);
        chooseImportWayFrame.getBtnNo().setText(model.getAdapter().getLocalString("ToolImportMainFrame_Button_Import"));
        chooseImportWayFrame.getBtnClose().setText(model.getAdapter().getGlobalString("Global_Button_Cancel"));
        chooseImportWayFrame.getBtnNo().addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // The selection is read before close(), because close resets the save flag and
                // showImportISFrame then sets it back to true.
                boolean selectedSerialno = chooseImportWayFrame.isSelectedSerialno();
                chooseImportWayFrame.close();
                showImportISFrame(selectedSerialno);
            }
        });
        chooseImportWayFrame.setShowInWindow(true);
        chooseImportWayFrame.open();
        chooseImportWayFrame.lockFrame(view);
        // Set after the frame opens and locks the view; the overridden close sets it back to
        // false.
        DordeniaSystem.getInstance().putProperty("istoolimportstartsave", true);
    }

    private void showImportISFrame(boolean serialnoIm) {

        final OISEditorFactory factory = new OISEditorFactory();
        Map<String, Object> initdata = new HashMap<>();
        initdata.put("percpath", PercNodeHelper.getLifePath(model.getPercnode().getFullPathList()));
        initdata.put("filepath", getListFilePath(model.getListFile()));
        // The user's serial-number choice travels to the editor as "sequenceimport".
        initdata.put("sequenceimport", serialnoIm);
        initdata.put("openExplorerApp", Boolean.TRUE);
        InfoSource source = new InfoSource();
        source.setSrcType(1);
        initdata.put("source", source);
        OISEditor isditor = factory.createOISEditor(OISEditorFactory.OISEditorType.IMPORT, initdata);
        factory.getOISEditorView().addISEditorListener(new ISEditorListener() {

            @Override
            public void fireISEditorChanged(ISEditorEvent editorEvent) {
                // Event type 3 resets both save flags. Type 0 clears the list and shows the
                // success alert only when there are no error paths and isOpenExplorer is false.
                if (editorEvent.getType() == 3) {
                    DordeniaSystem.getInstance().putProperty("istoolimportstartsave", false);
                    DordeniaSystem.getInstance().putProperty("istoolimportsaving", false);
                } else if (editorEvent.getType() == 0) {
                    view.clearFileList();
                    OISEditorImportModel importmodel = (OISEditorImportModel) factory.getOISEditorView().getParentModel();
                    List<String> listErrorFilepath = importmodel.getListErrorFilepath();
                    if ((listErrorFilepath == null || listErrorFilepath.isEmpty()) && !importmodel.isOpenExplorer()) {
                        ToolImportUtil.showToolAlertFrame(UIAdapterUtil.getInstance().getLocalString("ToolImportMainFrame_Tip_SaveSuccess"),
                                OConfirmFrame.ConfirmType.OK);
                    }
                }
            }
        });
        factory.getOISEditorView().getParentModel().addISEditorModelChangeListener(new ISEditorModelChangeListener() {

            @Override
            public void fireISEditorModelChanged(ISEditorModelChangeEvent modelChangeEvent) {
                // Change types -1 and 6 mark saving as in progress; type 10 prunes the table using
                // the error paths.
                if (modelChangeEvent.getChangeType() == -1) {
                    DordeniaSystem.getInstance().putProperty("istoolimportsaving", true);
                } else if (modelChangeEvent.getChangeType() == 6) {
                    //修改状态，判断为保存状态
                    DordeniaSystem.getInstance().putProperty("istoolimportsaving", true);
                } else if (modelChangeEvent.getChangeType() == 10) {
                    OISEditorImportModel importmodel = (OISEditorImportModel) factory.getOISEditorView().getParentModel();
                    List<String> listErrorFilepath = importmodel.getListErrorFilepath();
                    if (listErrorFilepath != null && !listErrorFilepath.isEmpty()) {
                        handleFileList(listErrorFilepath);
                    }
                }
            }
        });
        isditor.setShowInWindow(true);
        isditor.open();
        isditor.lockFrame(view);
        // Same flag as in showChooseImportWayFrame; the type 3 editor event clears it.
        DordeniaSystem.getInstance().putProperty("istoolimportstartsave", true);
    }

    /**
     * Removes the rows of files whose absolute path is not in the error list, so only failed files
     * remain; for files a, b, c with errors [b], rows a and c are removed.
     */
    private void handleFileList(List<String> listErrorFilepath) {

        List<File> listFile = model.getListFile();
        List<File> delFile = new ArrayList<>();
        for (int i = 0; i < listFile.size(); i++) {

            if (!listErrorFilepath.contains(listFile.get(i).getAbsolutePath())) {
                delFile.add(listFile.get(i));
            }

        }
        // When every file failed, there is nothing to remove.
        if (delFile.isEmpty()) {
            return;
        }
        // Rows are removed only after the scan over the model's list has finished, so the removal
        // does not run while that list is being iterated.
        for (int i = 0; i < delFile.size(); i++) {

            view.getFileTablePane().removeRow(delFile.get(i));
        }
    }

    @Override
    public void percnodeSelected(PercnodeSelectEvent event) {
        Percnode value = event.getValue();
        // A null selection is ignored, so the previous perc node stays in the model and view.
        if (value == null) {
            return;
        }
        model.setPercnode(value);
        view.setSelectPercnode(value);
    }

    @Override
    public void explorerStateChanged(ExplorerEvent e) {

        // change project state,then refresh percnode list
        if (e.getEventType() == 3 || e.getEventType() == 5
                || e.getEventType() == 4 || e.getEventType() == 6) {
            view.refreshPercnodeList();
        }
    }

    @Override
    public void dragEnter(DropTargetDragEvent dtde) {
    }

    @Override
    public void dragOver(DropTargetDragEvent dtde) {
        // Both points are captured now and used later on the event thread via invokeLater.
        final Point locationOffset = dtde.getLocation();
        final Point location = view.getOwnerWindow().getLocation();
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // The icon sits at the window origin plus the drag point plus (18, 69); a drag at
                // (100,50) in a window at (300,200) puts it at (418,319).
                view.getTipIcon().setLocation(
                        location.x + locationOffset.x + 18,
                        location.y + locationOffset.y + 69);
                if (!view.getTipIcon().isVisible()) {
                    view.getTipIcon().setVisible(true);
                }
            }
        });
    }

    @Override
    public void dropActionChanged(DropTargetDragEvent dtde) {
    }

    @Override
    public void dragExit(DropTargetEvent dte) {
        // The tip icon is hidden when the drag leaves the target.
        if (view.getTipIcon().isVisible()) {
            view.getTipIcon().setVisible(false);
        }
    }

    @Override
    public void drop(DropTargetDropEvent dtde) {
        // The tip icon is hidden whether or not the drop succeeds.
        if (view.getTipIcon().isVisible()) {
            view.getTipIcon().setVisible(false);
        }
        try {
            if (dtde.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                dtde.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
                List<File> files = (List) dtde.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
                // A null or empty file list completes the drop as a success without adding
                // anything.
                if (files == null || files.isEmpty()) {
                    dtde.dropComplete(true);
                    return;
                }
                // Files go to the manager's current main frame rather than through this
                // controller's view reference.
                ToolImportManager.getInstance().getMainframe().addFiles(files);
                dtde.dropComplete(true);
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            // Any failure in reading or adding the files marks the drop as failed after logging.
            dtde.dropComplete(false);
        }
    }
}
