/*
 * Handles the local file picker's toolbar and search actions, all against the one window it was
 * built with. Toolbar buttons go back, forward, up or home. The view button cycles the list's
 * display mode and its icon, and drop-down arrows open the view or sort menu. A search click runs
 * the data loader on a background thread. The search controls are locked and the loader is given
 * the thread before it starts, so a second click while it runs is ignored.
 */
package com.dordenia.framework.widget.basic.controller;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.ODropDownButton;
import com.dordenia.framework.widget.basic.OLocalSelectFilesWindow;
import com.dordenia.framework.widget.basic.OToolBarButton;
import com.dordenia.framework.widget.basic.data.DataSource;
import com.dordenia.framework.widget.basic.data.FileItem;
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
import java.util.List;

import javax.swing.JComponent;
import javax.swing.filechooser.FileSystemView;

public class LocalWindowButtonControl implements ActionListener, SearchFieldMouseListener {

    private OLocalSelectFilesWindow frame;

    public LocalWindowButtonControl(OLocalSelectFilesWindow frame) {
        this.frame = frame;
    }

    public void actionPerformed(ActionEvent e) {
        String desPath = "";
        // Toolbar buttons are matched first, so they never reach the view-switch or arrow
        // branches, whatever their command.
        if (e.getSource() instanceof OToolBarButton) {
            OToolBarButton btn = (OToolBarButton) e.getSource();
            if (btn.getActionCommand().equals("back")) {
                frame.doBack();
            } else if (btn.getActionCommand().equals("forward")) {
                frame.doForward();
            } else if (btn.getActionCommand().equals("higher")) {
                frame.doHigher();
            } else if (btn.getActionCommand().equals("home")) {
                // Home builds a system-sourced FileItem from the platform home directory so the
                // window can open it like any tree item.
                desPath = FileSystemView.getFileSystemView().getHomeDirectory().getAbsolutePath();
                FileItem item = new FileItem();
                item.setPath(desPath);
                item.setSource(DataSource.System);
                frame.changeFilePath(desPath, item);
            }
        } else if (e.getActionCommand().equals("VIEW_SWITCH")) {
            // 实现视图在大图标、小图标、列表之间轮流切换的功能
            int viewType = frame.getTablePane().getCurrentViewType();
            Image icon = null;
            // Cycles big icons to middle icons, then to table, then back to big icons, showing the
            // small, list and big icon in turn; any other view type changes nothing.
            if (viewType == IListView.ListView_icon_big) {
                frame.getTablePane().getModel().setCurrentViewType(IListView.ListView_icon_middle);
                icon = UIAdapterUtil.getInstance().getGlobalImage("/basic/widget/smallicon.png");
            } else if (viewType == IListView.ListView_icon_middle) {
                frame.getTablePane().getModel().setCurrentViewType(IListView.ListView_table);
                icon = UIAdapterUtil.getInstance().getGlobalImage("/basic/widget/listicon.png");
            } else if (viewType == IListView.ListView_table) {
                frame.getTablePane().getModel().setCurrentViewType(IListView.ListView_icon_big);
                icon = UIAdapterUtil.getInstance().getGlobalImage("/basic/widget/bigicon.png");
            }

            if (icon != null) {
                frame.getViewButton().setButtonIcon(icon);
                frame.getViewButton().setButtonIconDisabled(icon);
                frame.getViewButton().repaint();
            }
        } else if (e.getActionCommand().equals("arrow")) {
            JComponent com = (JComponent) e.getSource();
            // The menu opens just below the button's left edge. The event's command is "arrow",
            // while the button's own command picks the view-type or sort menu.
            Point p = new Point(0, com.getHeight());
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
        // Final so the search thread below can read it.
        final  List<String> keys = frame.getQueryCondition();
        if(keys.isEmpty()){
            return;
        }
        // Only one search runs at a time: a live registered thread turns this click into a no-op.
        if(frame.getDataLoader().getSearchThread() != null && frame.getDataLoader().getSearchThread().isAlive()){
            return;
        }
        frame.getQueryField().setEditable(false);
        frame.getQueryField().getModel().setEnable(false);
        // Each table and icon view's table is disabled before the search starts.
        for (int i = 0; i < frame.getTablePane().getViewList().size(); i++) {
            IListView view = frame.getTablePane().getViewList().get(i);
            if (view instanceof TableView) {
                TableView tableView = (TableView) view;
                tableView.getTable().setEnabled(false);
            } else if (view instanceof IconView) {
                IconView iconView = (IconView) view;
                iconView.getTable().setEnabled(false);
            }
        }
        Thread searchThread = new Thread() {
            @Override
            public void run() {
                try {
                    frame.getDataLoader().loadPage(keys,null);
                } catch (Exception e) {
                	// A "PhoneFileLoadFailed" message shows the file alert and reinitialises the
                	// window; any other failure shows the search-failed alert, and both are
                	// logged.
                	if (e.getMessage() != null && e.getMessage().equals("PhoneFileLoadFailed")) {
                		frame.showAlertFrame(UIAdapterUtil.getInstance().getGlobalString("Widget_FileList_FileAlert"));
                		frame.reInit();
                    } else {
                    	frame.showAlertFrame(UIAdapterUtil.getInstance().getGlobalString(
                                "Widget_FileList_SearchFailedAlert"));
                    }
                    OriLog.getLogger(LocalWindowButtonControl.class).info("SearchThread Exception");
                    OriLog.getLogger(LocalWindowButtonControl.class).error(OriLog.logStack(e));
                }
                // Runs after success or a caught failure, restoring the normal cursor and the
                // editable query field.
                frame.getTablePane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                frame.getQueryField().setEditable(true);
                frame.getQueryField().getModel().setEnable(true);
            }
        };
        searchThread.setName("LocalWindow searchThread");
        frame.getViewButton().setEnabled(false);
        frame.getPathCombox().setUI(frame.getSearchUI());
        frame.getPathCombox().setOpaque(false);
        frame.getPathCombox().revalidate();
        frame.getPathCombox().repaint();

        // The old selection and typed name are dropped and the stop flag is reset before the
        // thread starts.
        frame.getSelectedFiles().clear();
        frame.getFileTextField().setText("");
        frame.getDataLoader().setStopSearch(false);
        // The thread is registered before start so the alive check above sees it on the next
        // click.
        frame.getDataLoader().setSearchThread(searchThread);
        frame.getTablePane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // The table is emptied and the last view type restored before the thread starts.
        frame.cleanTableData(true);
        frame.getTablePane().changeView(frame.getLastViewType());
        searchThread.start();
    }

}
