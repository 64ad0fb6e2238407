/*
 * Keeps the select-files window in step with what is selected in its table pane. When called,
 * updateSelectedInfoSinippetIDs turns the current selection into the window's info-id list and a "
 * , "-joined title string held in `name`. The click, key-release and selection listeners call it,
 * then copy `name` into the file text field and enable or disable the OK button from the first
 * selected item's "dformat" type and the return-node mode. Pane-change events re-attach this
 * object to the selection model of whichever view is now shown.
 */
package com.dordenia.app.explorer.widget.iseditor.controller;

import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OPipsSelectFilesWindow;
import com.dordenia.app.explorer.widget.islist.OIsListPane;
import com.dordenia.app.explorer.widget.islist.event.IsListPaneModelEvent;
import com.dordenia.app.explorer.widget.islist.event.IsListPaneModelListener;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.element.FileType;
import com.dordenia.framework.widget.basic.event.IsListViewEvent;
import com.dordenia.framework.widget.basic.event.IsListViewListener;
import com.dordenia.framework.widget.basic.listView.IListView;
import com.dordenia.framework.widget.basic.listView.IconView;
import com.dordenia.framework.widget.basic.listView.TableView;

import java.awt.Image;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class OTableControl implements IsListViewListener,
        IsListPaneModelListener, KeyListener, ListSelectionListener {
    private OIsListPane tablePane;
    private OPipsSelectFilesWindow window;
    /**
     * Joined titles of the current selection, rebuilt only by updateSelectedInfoSinippetIDs;
     * handlers that skip that call write the previous value into the text field.
     */
    private String name;

    public OTableControl(OPipsSelectFilesWindow window) {
        this.window = window;
        tablePane = window.getTablePane();
    }

    /**
     * Expands each selected group into its member ids, but only the first member is keyed to the
     * group's "localtitle", so a group adds one title to the text, not one per member.
     */
    public void updateSelectedInfoSinippetIDs(OIsListPane table) {
        List<IsView> lists = table.getSelectedIsViews();
        List<String> curIds = new ArrayList<String>();
        Map<String, Object> nameCache = new HashMap<>();
        for (IsView isView : lists) {
            if (isView.isGroup()) {
                for (int i = 0; i < isView.getIsViews().size(); i++) {
                    IsView groupInfo = (IsView) isView.getIsViews().get(i);
                    curIds.add(groupInfo.getId());
                    if (i == 0) {
                        nameCache.put(groupInfo.getId(), isView.get("localtitle"));
                    }
                }
            } else {
                curIds.add(isView.getId());
                nameCache.put(isView.getId(), isView.get("localtitle"));
            }
        }
        StringBuilder builder = new StringBuilder();
        // Keep-sort mode preserves the stored order: ids no longer selected are dropped and new
        // ones are appended. For example, stored [a,b,c] with current [c,d,a] becomes [a,c] and
        // then [a,c,d]. Otherwise the list is replaced in the current selection order.
        if (window.isKeepSelectedSort()) {
            for (Iterator<String> it = window.getInforIDs().iterator(); it
                    .hasNext(); ) {
                String infoId = it.next();
                if (!curIds.contains(infoId)) {
                    it.remove();
                }
            }
            for (String curId : curIds) {
                if (!window.getInforIDs().contains(curId)) {
                    window.getInforIDs().add(curId);
                }
            }
        } else {
            window.getInforIDs().clear();
            window.getInforIDs().addAll(curIds);
        }
        // Ids with no cached title, such as group members after the first, add nothing. A
        // separator is appended only after a title.
        for (int i = 0; i < window.getInforIDs().size(); i++) {
            Object title = nameCache.get(window.getInforIDs().get(i));
            if (title != null) {
                builder.append(title.toString());
                if (i < window.getInforIDs().size() - 1) {
                    builder.append(" , ");
                }
            }
        }
        // A separator follows each title that is not at the last index, so at most one " , " can
        // trail. For example, ids [g1,g2] from a group titled T give "T , ", which is trimmed to
        // "T".
        if (builder.toString().endsWith(" , ")) {
            int size = builder.length();
            builder.delete(size - 3, size);
        }
        name = builder.toString();
    }

    public void isListViewClicked(IsListViewEvent event) {
        List<IsView> items = tablePane.getSelectedIsViews();
        // With nothing selected, the update still runs. Current ids are empty, so the stored ids
        // are cleared in both modes and `name` becomes empty.
        if (items == null || items.isEmpty()) {
            updateSelectedInfoSinippetIDs(tablePane);
            if (!window.isReturnIsNode()) {
                window.getFileTextField().setText(name);
            }
            if (window.getInforIDs().isEmpty() && !window.isReturnIsNode()) {
                window.getBtnOK().setEnabled(false);
            }
            return;
        }
        window.getPath();
        // Only the first selected item's format decides the OK state, even for a multi-selection.
        String type = (String) items.get(0).get("dformat");
        FileType fileType = new FileType(type);
        if (event.getEventID() == 0 || event.getEventID() == 2) {// type is number 0 or 2
            if (!window.isReturnIsNode()) {
                // In file mode a per-node type disables OK and skips the update, so the text field
                // keeps the previous `name`.
                if (fileType != null && fileType.getFileType() != null && fileType.isPerNode()) {
                    window.getBtnOK().setEnabled(false);
                } else {
                    window.getBtnOK().setEnabled(true);

                    updateSelectedInfoSinippetIDs(tablePane);
                }
            } else {
                // In return-node mode, the selection counts only while the window reports a leaf.
                if (window.isLeaf()) {
                    window.getBtnOK().setEnabled(true);
                    updateSelectedInfoSinippetIDs(tablePane);
                } else {
                    window.getBtnOK().setEnabled(false);
                }
            }
            if (!window.isReturnIsNode()) {
                window.getFileTextField().setText(name);
            }
        } else if (event.getEventID() == 3) {
            // An empty selection has already returned above, so OK is enabled in both branches
            // here.
            if (window.isReturnIsNode()) {
                window.getBtnOK().setEnabled(true);
            } else {
                if (items.size() > 0) {
                    window.getBtnOK().setEnabled(true);
                } else {
                    window.getBtnOK().setEnabled(false);
                }
            }
            window.setPipsName(null);
            if (fileType != null && fileType.getFileType() != null
                    && fileType.isPerNode()) {
            }
        }
    }

    public void isListPaneChanged(IsListPaneModelEvent event) {
        if (event.getEventID() == 3) {
            int type = tablePane.getCurrentViewType();
            Image icon = null;
            // Picks the switch-button icon that matches the current view type: 0 pairs with the
            // list image, 12 with the big-icon image and 11 with the small-icon image. Any other
            // type leaves the icon as it is.
            if (type == 0) {
                icon = UIAdapterUtil.getInstance().getGlobalImage(
                        "/basic/widget/listicon.png");
            } else if (type == 12) {
                icon = UIAdapterUtil.getInstance().getGlobalImage(
                        "/basic/widget/bigicon.png");
            } else if (type == 11) {
                icon = UIAdapterUtil.getInstance().getGlobalImage(
                        "/basic/widget/smallicon.png");
            }
            if (icon != null) {
                window.getViewSw().setButtonIcon(icon);
                window.getViewSw().repaint();
            }
            IListView currentView = window.getTablePane().getCurrentView();
            // Removing before adding keeps this listener registered once on the new view's table,
            // even when the event repeats.
            if (currentView instanceof TableView) {
                ((TableView) currentView).getTable().getSelectionModel().removeListSelectionListener(this);
                ((TableView) currentView).getTable().getSelectionModel().addListSelectionListener(this);
            } else if (currentView instanceof IconView) {
                ((IconView) currentView).getTable().getSelectionModel().removeListSelectionListener(this);
                ((IconView) currentView).getTable().getSelectionModel().addListSelectionListener(this);
            }
        }

    }

    public void keyTyped(KeyEvent e) {
    }

    public void keyPressed(KeyEvent e) {
    }

    /**
     * Repeats the click handling for event ids 0 and 2, so moving the selection with the keyboard
     * updates OK and the text in the same way.
     */
    public void keyReleased(KeyEvent e) {
        List<IsView> items = tablePane.getSelectedIsViews();
        if (items == null || items.isEmpty()) {
            return;
        }
        window.getPath();
        String type = (String) items.get(0).get("dformat");
        FileType fileType = new FileType(type);
        if (!window.isReturnIsNode()) {
            if (fileType != null && fileType.getFileType() != null && fileType.isPerNode()) {
                window.getBtnOK().setEnabled(false);
            } else {
                window.getBtnOK().setEnabled(true);

                updateSelectedInfoSinippetIDs(tablePane);
            }
        } else {
            if (window.isLeaf()) {
                window.getBtnOK().setEnabled(true);
                updateSelectedInfoSinippetIDs(tablePane);
            } else {
                window.getBtnOK().setEnabled(false);
            }
        }
        if (!window.isReturnIsNode()) {
            window.getFileTextField().setText(name);
        }
    }

    public void valueChanged(ListSelectionEvent e) {
        // Only in keep-sort mode and while the selection is still adjusting: ids not yet stored
        // are appended, so earlier picks stay ahead of later ones. Deselected ids are pruned by
        // the next updateSelectedInfoSinippetIDs call.
        if (window.isKeepSelectedSort()) {
            if (e.getValueIsAdjusting()) {
                List<IsView> lists = tablePane.getSelectedIsViews();
                for (IsView isView : lists) {
                    if (!window.getInforIDs().contains(isView.getId())) {
                        window.getInforIDs().add(isView.getId());
                    }
                }
            }
        }
    }
}
