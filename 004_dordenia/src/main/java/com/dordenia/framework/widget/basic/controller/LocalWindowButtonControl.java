/*
 * Routes the local file window's toolbar and search-field events into calls on the
 * OLocalSelectFilesWindow given at construction. The actions are back, forward, higher and home
 * navigation, cycling the view type along with the matching button icon, the view and sort
 * drop-down menus, and a background search. Apart from that frame reference the class keeps no
 * state, so all state lives in the frame. A search locks the query field and the list views, and
 * registers its thread with the frame's data loader so that clicks during loading are ignored. The
 * thread unlocks the query field once loading ends or fails.
 */
package com.dordenia.framework.widget.basic.controller;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.ODropDownButton;
import com.dordenia.framework.widget.basic.OLocalSelectFilesWindow;
import com.dordenia.framework.widget.basic.OToolBarButton;
import com.dordenia.framework.widget.basic.data.DataSource;
import com.dordenia.framework.widget.basic.data.FileItem;
import com.dordenia.framework.widget.basic.data.FileItemUtil;
import com.dordenia.framework.widget.basic.event.SearchFieldMouseEvent;
import com.dordenia.framework.widget.basic.event.SearchFieldMouseListener;
import com.dordenia.framework.widget.basic.listView.IListView;
import com.dordenia.framework.widget.basic.listView.IconView;
import com.dordenia.framework.widget.basic.listView.TableView;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Date;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.filechooser.FileSystemView;

/**
 * 按钮响应事件
 */
public class LocalWindowButtonControl implements ActionListener, SearchFieldMouseListener {

    /**
     * Window whose widgets, data loader and navigation methods every handler drives.
     */
    private OLocalSelectFilesWindow frame;

    public LocalWindowButtonControl(OLocalSelectFilesWindow frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Only the home branch assigns this path, and it is passed along with the FileItem built
        // for the home directory.
        String desPath = "";
        // Toolbar buttons are dispatched by action command. An OToolBarButton with any other
        // command does nothing and never reaches the VIEW_SWITCH or arrow checks, because those
        // are else-if branches.
        if (e.getSource() instanceof OToolBarButton) {
            OToolBarButton btn = (OToolBarButton) e.getSource();
            if (btn.getActionCommand().equals("back")) {
                frame.doBack();
            } else if (btn.getActionCommand().equals("forward")) {
                frame.doForward();
            } else if (btn.getActionCommand().equals("higher")) {
                frame.doHigher();
            } else if (btn.getActionCommand().equals("home")) {
                // Home builds a full FileItem for the user's home directory with name, icons,
                // size, time and description, marks it as a System source, and hands the item to
                // changeFilePath together with its absolute path.
                File f = FileSystemView.getFileSystemView().getHomeDirectory();
                desPath = f.getAbsolutePath();
                FileItem item = new FileItem();
                item.setPath(f.getAbsolutePath());
                item.setFile(f);
                item.setExtension(FileItemUtil.getFileExtension(f.getPath()));
                item.setName(FileSystemView.getFileSystemView().getSystemDisplayName(f));
                item.setIsFile(f.isFile());
                item.setIcons(FileItemUtil.getFileAllIcon(item));
                item.setSize(f.length());
                item.setModifyTime(new Date(f.lastModified()));
                item.setDescription(FileSystemView.getFileSystemView()
                        .getSystemTypeDescription(f));
                item.setSource(DataSource.System);
                frame.changeFilePath(desPath, item);
            }
        } else if (e.getActionCommand().equals("VIEW_SWITCH")) {//changeView
            int viewType = frame.getTablePane().getCurrentViewType();
            Image icon = null;
            // View types cycle 12 to 11 to 0 and back to 12, each step with its own icon. For
            // example, current type 11 becomes 0 and the button shows listicon.png. Any other
            // current type leaves the model unchanged and icon null, so the button is not touched.
            if (viewType == 12) {
                frame.getTablePane().getModel().setCurrentViewType(11);
                icon = UIAdapterUtil.getInstance()
                        .getGlobalImage("/basic/widget/smallicon.png");
            } else if (viewType == 11) {
                frame.getTablePane().getModel().setCurrentViewType(0);
                icon = UIAdapterUtil.getInstance()
                        .getGlobalImage("/basic/widget/listicon.png");
            } else if (viewType == 0) {
                frame.getTablePane().getModel().setCurrentViewType(12);
                icon = UIAdapterUtil.getInstance()
                        .getGlobalImage("/basic/widget/bigicon.png");
            }
            if (icon != null) {
                // The same image is set for the enabled and disabled states, so the button still
                // shows the current view icon when the search disables it.
                frame.getViewButton().setButtonIcon(icon);
                frame.getViewButton().setButtonIconDisabled(icon);
                frame.getViewButton().repaint();
            }
        } else if (e.getActionCommand().equals("arrow")) {
            // The arrow event must come from an ODropDownButton. The menu opens at (0, height),
            // which is the button's lower-left corner. The button's own command picks the menu:
            // VIEW_SWITCH opens the view-type menu and any other command opens the sort menu.
            JComponent com1 = (JComponent) e.getSource();
            Point p = new Point(0, com1.getHeight());
            ODropDownButton bu = (ODropDownButton) e.getSource();
            if (bu.getActionCommand().equals("VIEW_SWITCH")) {
                frame.getTablePane().getViewTypePopupMenu().show(bu, p.x, p.y);
            } else {
                frame.getTablePane().getSortPopupMenu().show(bu, p.x, p.y);
            }
        }
    }

    @Override
    public void mouseClickSearch(SearchFieldMouseEvent e) {
        // With no query condition there is nothing to search, so the method returns before
        // touching any widget.
        final List<String> keys = frame.getQueryCondition();
        if (keys.isEmpty()) {
            return;
        }
        // A live thread already registered at step 154 means a search is running, so a repeated
        // click is ignored instead of starting a second loader.
        if (frame.getDataLoader().getSearchThread() != null && frame.getDataLoader().getSearchThread().isAlive()) {
            return;
        }
        // Query input and the view tables are disabled before loading starts. Only TableView and
        // IconView entries are disabled; other IListView types are left as they are.
        frame.getQueryField().setEditable(false);
        frame.getQueryField().getModel().setEnable(false);
        for (int i = 0; i < frame.getTablePane().getViewList().size(); i++) {
            IListView view = (IListView) frame.getTablePane().getViewList().get(i);
            if (view instanceof TableView) {
                TableView tableView = (TableView) view;
                tableView.getTable().setEnabled(false);
            } else if (view instanceof IconView) {
                IconView iconView = (IconView) view;
                iconView.getTable().setEnabled(false);
            }
        }
        // Loads with the keys captured above. A "PhoneFileLoadFailed" message shows the file alert
        // and reinitialises the frame, and any other exception shows the search-failed alert; both
        // cases are logged. In every case the cursor and the query field are restored afterwards.
        Thread thread = new Thread() {
            public void run() {
                try {
                    frame.getDataLoader().loadPage(keys, null);
                } catch (Exception e) {
                    if (e.getMessage() != null && e.getMessage().equals("PhoneFileLoadFailed")) {
                        frame.showAlertFrame(UIAdapterUtil.getInstance()
                                .getGlobalString("Widget_FileList_FileAlert"));
                        frame.reInit();
                    } else {
                        frame.showAlertFrame(UIAdapterUtil.getInstance()
                                .getGlobalString("Widget_FileList_SearchFailedAlert"));
                    }
                    OriLog.getLogger(LocalWindowButtonControl.class).info("SearchThread Exception");
                    OriLog.getLogger(LocalWindowButtonControl.class).error(OriLog.logStack(e));
                }
                frame.getTablePane().setCursor(
                        Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                frame.getQueryField().setEditable(true);
                frame.getQueryField().getModel().setEnable(true);
            }
        };
        // Everything below runs before start: the view button is disabled, the path box switches
        // to the search UI, selection and filename text are cleared, and the stop flag is reset.
        // The thread is registered first so the guard above can see it.
        thread.setName("LocalWindow searchThread");
        frame.getViewButton().setEnabled(false);
        frame.getPathCombox().setUI(frame.getSearchUI());
        frame.getPathCombox().setOpaque(false);
        frame.getPathCombox().revalidate();
        frame.getPathCombox().repaint();
        frame.getSelectedFiles().clear();
        frame.getFileTextField().setText("");
        frame.getDataLoader().setStopSearch(false);
        frame.getDataLoader().setSearchThread(thread);
        frame.getTablePane().setCursor(
                Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // The table is emptied and the last view type restored before thread.start(), so results
        // added by loadPage are not wiped afterwards.
        frame.cleanTableData(true);
        frame.getTablePane().changeView(frame.getLastViewType());
        thread.start();
    }

}
