/*
 * A scrollable container that stacks OAnimatingFolders from top to bottom, giving each folder the
 * width and height that its getRequiredDimension reports. addFolder builds a folder, appends it to
 * tabs (the stacking order), adds it as a child and passes it to the ODrawerFolderPaneCtr. The
 * pane acts on three kinds of notification. A folder update rebuilds the drawer image of the
 * folder that holds the changed item. A list model change removes the first folder whose list has
 * become empty and notifies the pane's change listeners once no folders remain. A selection change
 * clears the selection in every other folder's model, so only one list keeps a selection.
 */
package com.dordenia.framework.desktop.msgcenter;

import com.dordenia.framework.desktop.msgcenter.controller.ODrawerFolderPaneCtr;
import com.dordenia.framework.desktop.msgcenter.event.FolderUpdateEvent;
import com.dordenia.framework.desktop.msgcenter.event.FolderUpdateListener;
import com.dordenia.framework.desktop.msgcenter.event.ReadListener;
import com.dordenia.framework.desktop.msgcenter.event.SelectionEvent;
import com.dordenia.framework.desktop.msgcenter.event.SelectionListener;
import com.dordenia.framework.desktop.msgcenter.model.ODrawerItemListModel;
import com.dordenia.framework.desktop.msgcenter.model.OItem;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.Scrollable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ODrawerFolderPane extends JComponent implements Scrollable, FolderUpdateListener,
        ChangeListener, SelectionListener {

    /**
     * The layout iterates this list and not the child components, so the two have to be changed
     * together.
     */
    private ArrayList<OAnimatingFolder> tabs = new ArrayList<OAnimatingFolder>();

    private boolean animated;

    private ODrawerFolderPaneCtr listCtrler;

    private List<String> lists = new ArrayList<String>();

    private List<ChangeListener> listChangeListener;

    public List<ReadListener> readList = new ArrayList<ReadListener>();

    public List<String> getLists() {
        return lists;
    }

    public void setLists(List<String> lists) {
        this.lists = lists;
    }


    public ODrawerFolderPane() {
        listChangeListener = new ArrayList<ChangeListener>();
        // The controller is given this pane up front, and every later addFolder passes the new
        // folder to it.
        listCtrler = new ODrawerFolderPaneCtr(this);
        setLayout(new FolderPaneLayout());
        init();
    }

    private void init() {
        setOpaque(false);
        setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

    }

    /**
     * Defaults to an expanded folder with a caption.
     */
    public void addFolder(String title, ODrawerItemList comp) {
        addFolder(title, true, comp, true);
    }

    // 提供控制是否显示标题属性
    public void addFolder(String title, ODrawerItemList comp, boolean hasCaption) {
        addFolder(title, true, comp, hasCaption);
    }

    // 多文件夹结构 是否显示标题
    public void addFolder(String title, boolean expanded, ODrawerItemList comp, boolean hasCaption) {
        OAnimatingFolder tab = new OAnimatingFolder(title, expanded, comp, hasCaption);

        tabs.add(tab);

        add(tab);

        listCtrler.addTab(tab);
    }

    /**
     * Empties both the folder list and the children; the direct layoutContainer call then lays out
     * an empty pane at once instead of waiting for a validation pass.
     */
    public void clearFolders() {
        tabs.clear();
        removeAll();
        validate();
        repaint();
        getLayout().layoutContainer(this);
    }

    public void folderUpdate(FolderUpdateEvent e) {
        // The event source is cast to OItem and matched by ID against the items of each folder's
        // list.
        OItem source = (OItem) e.getSource();
        // When there are no folders the search is skipped, but the revalidate at the end still
        // runs.
        if (tabs == null || tabs.isEmpty())
            ;
        else {
            for (OAnimatingFolder tab : tabs) {
                if (tab.getDrawer().getContent() instanceof ODrawerItemList) {
                    ODrawerItemList listPane = tab.getDrawer().getContent();
                    for (OItem inItem : listPane.getItems()) {
                        // The search stops at the first match, so only one folder's drawer image
                        // is rebuilt.
                        if (inItem.getID().equals(source.getID())) {
                            tab.getDrawer().updateOffImage();
                            revalidate();
                            return;
                        }
                    }
                }
            }
        }
        // Reached only when no folder holds the item.
        revalidate();
    }

    public void forceUpdateImage() {
        if (tabs == null || tabs.isEmpty())
            ;
        else {
            for (OAnimatingFolder tab : tabs) {
                tab.getDrawer().updateOffImage();
            }
        }
    }

    public boolean isAnimated() {
        return animated;
    }

    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

    public ArrayList<OAnimatingFolder> getTabs() {
        return tabs;
    }

    public Dimension getPreferredScrollableViewportSize() {
        return getPreferredSize();
    }

    /**
     * Fixed steps of 10 px per unit and 100 px per block, whatever the orientation or direction.
     */
    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
        return 10;
    }

    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
        return 100;
    }

    /**
     * Neither dimension tracks the viewport, so the pane keeps its preferred size and an enclosing
     * scroll pane scrolls once the folders outgrow it.
     */
    public boolean getScrollableTracksViewportWidth() {
        return false;
    }

    public boolean getScrollableTracksViewportHeight() {
        return false;
    }

    /**
     * Events from other sources are ignored; for a model event, each folder's item count is
     * checked.
     */
    public void stateChanged(ChangeEvent ce) {
        if (!(ce.getSource() instanceof ODrawerItemListModel)) {
            return;
        }
        // Only the first empty folder is removed per event; if two lists empty at once, the second
        // goes on the next model event.
        OAnimatingFolder emptyFolder = null;
        for (OAnimatingFolder folder : tabs) {
            int i = (folder.getDrawer().getContent().getModel()).getItemCount();
            if (i == 0) {
                emptyFolder = folder;
                break;
            }
        }

        // If no folder is empty, emptyFolder is null and nothing is removed from the list.
        tabs.remove(emptyFolder);
        if (emptyFolder != null)
            remove(emptyFolder);

        // Fires whenever the list is empty after this event, even if it was already empty before.
        if (tabs.isEmpty()) {
            fireChangeListener();
        }

        // Every remaining drawer's image is rebuilt before relayout.
        for (OAnimatingFolder tab : tabs) {
            tab.getDrawer().updateOffImage();
        }

        revalidate();
        repaint();
    }


    public void fireChangeListener() {
        ChangeEvent ce = new ChangeEvent(this);
        for (ChangeListener cl : listChangeListener) {
            cl.stateChanged(ce);
        }
    }

    public void addChangeListener(ChangeListener cl) {
        listChangeListener.add(cl);
    }

    public void removeChangeListener(ChangeListener cl) {
        listChangeListener.remove(cl);
    }

    class FolderPaneLayout implements LayoutManager {
        private static final int INTER_TAB_PADDING = 0;

        public FolderPaneLayout() {
        }

        public void addLayoutComponent(String name, Component comp) {
        }

        public void removeLayoutComponent(Component comp) {
        }

        /**
         * The width is the widest folder and the height is the sum of all folder heights; for
         * example folders of 300x124 and 280x50 give 300x174 plus the insets.
         */
        public Dimension preferredLayoutSize(Container parent) {
            Insets insets = parent.getInsets();
            int w = 0;
            int h = 0;
            for (OAnimatingFolder tab : tabs) {
                Dimension dim = tab.getRequiredDimension();
                if (dim.width > w) {
                    w = dim.width;
                }
                h += dim.height + INTER_TAB_PADDING;
            }

            w += insets.left + insets.right;
            h += insets.top + insets.bottom;
            return new Dimension(w, h);
        }

        public Dimension minimumLayoutSize(Container parent) {
            // Reports no minimum, so a parent may shrink the pane to nothing.
            return new Dimension(0, 0);
        }

        /**
         * Each folder gets its own required width rather than the pane's width, and folders are
         * placed one after another from the top inset.
         */
        public void layoutContainer(Container parent) {
            // prepare for use...
            Insets insets = parent.getInsets();
            int x = insets.left;
            int y = insets.top;

            // put the pieces together
            for (OAnimatingFolder tab : tabs) {
                Dimension dim = tab.getRequiredDimension();
                tab.setBounds(x, y, dim.width, dim.height);
                // Lays out the folder at once, so its caption and drawer follow the new bounds in
                // this same pass.
                tab.doLayout();
                y += dim.height + INTER_TAB_PADDING;
            }
        }
    }


    /**
     * The event source is taken as the model that gained the selection.
     */
    public void SelectionChanged(SelectionEvent se) {
        ODrawerItemListModel model = (ODrawerItemListModel) se.getSource();
        for (OAnimatingFolder folder : tabs) {
            ODrawerItemListModel folderModel = folder.getDrawer().getContent().getModel();
            // The comparison is by identity, so the source model keeps its selection and every
            // other folder's selection is cleared.
            if (folderModel != model) {
                folderModel.removeSelection();
            }
        }
        revalidate();
        repaint();

    }
}
