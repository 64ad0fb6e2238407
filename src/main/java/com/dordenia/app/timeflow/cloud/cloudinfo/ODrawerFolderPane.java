/*
 * A scrollable Swing container that stacks collapsible folders, each wrapping an ODrawerItemList,
 * in one vertical column and keeps their check and selection state in step. Folders enter through
 * addFolder, which subscribes this pane to check changes from captioned folders and hands each
 * folder to the controller; the inner FolderPaneLayout then places them top to bottom at their
 * required sizes. Model events flow back in: a selection in one folder clears selection in the
 * others, check changes are folded into one of three pane-wide states and re-broadcast, and
 * emptied folders are dropped. Change listeners are told once no folder remains. The tabs list,
 * not the component children, drives layout and every handler, so each removal updates both.
 */
package com.dordenia.app.timeflow.cloud.cloudinfo;

import com.dordenia.app.timeflow.cloud.cloudinfo.controller.ODrawerFolderPaneCtr;
import com.dordenia.app.timeflow.cloud.cloudinfo.event.CheckEvent;
import com.dordenia.app.timeflow.cloud.cloudinfo.event.CheckListener;
import com.dordenia.app.timeflow.cloud.cloudinfo.event.DetailListener;
import com.dordenia.app.timeflow.cloud.cloudinfo.event.FolderUpdateEvent;
import com.dordenia.app.timeflow.cloud.cloudinfo.event.FolderUpdateListener;
import com.dordenia.app.timeflow.cloud.cloudinfo.event.ReadListener;
import com.dordenia.app.timeflow.cloud.cloudinfo.event.SelectionEvent;
import com.dordenia.app.timeflow.cloud.cloudinfo.event.SelectionListener;
import com.dordenia.app.timeflow.cloud.cloudinfo.model.ODrawerItemListModel;
import com.dordenia.app.timeflow.cloud.cloudinfo.model.OItem;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.Scrollable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ODrawerFolderPane extends JComponent implements Scrollable, FolderUpdateListener, ChangeListener, SelectionListener, CheckListener {

    /**
     * Folders in display order; layout and every handler iterate this list rather than the
     * container's children, so a folder must be dropped from both.
     */
    private ArrayList<OAnimatingFolder> tabs;
    private boolean animated;
    private ODrawerFolderPaneCtr listCtrler;
    private List<String> lists = new ArrayList<String>();

    public List<String> getLists() {
        return lists;
    }

    public void setLists(List<String> lists) {
        this.lists = lists;
    }
    private List<ChangeListener> listChangeListener;
    public List<ReadListener> readList;
    /**
     * Last pane-wide state computed by checkChanged, one of the three constants below.
     */
    private String checkState = CHECK_NOTHING;
    public static final String CHECK_ALL = "checkall";
    public static final String CHECK_NOTHING = "checknothing";
    public static final String CHECK = "check";
    private List<CheckListener> checkListeners;

    /**
     * Collections are created before the layout is installed because the layout reads tabs on
     * every pass.
     */
    public ODrawerFolderPane() {
        tabs = new ArrayList<OAnimatingFolder>();
        readList = new ArrayList<ReadListener>();
        listChangeListener = new ArrayList<ChangeListener>();
        checkListeners = new ArrayList<CheckListener>();

        listCtrler = new ODrawerFolderPaneCtr(this);
        setLayout(new FolderPaneLayout());
        init();
    }

    private void init() {
        setOpaque(false);
        setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    }

    public void addFolder(String title, ODrawerItemList comp) {
        this.addFolder(title, true, comp, true);
    }

    public void addFolder(String title, ODrawerItemList comp, boolean hasCaption) {
        this.addFolder(title, true, comp, hasCaption);
    }

    /**
     * The folder joins both tabs and the child components so layout and painting see it. Only a
     * folder with a caption subscribes this pane to check changes from its caption and from the
     * list inside it, so caption-less folders never report checks here.
     */
    public void addFolder(String title, boolean expanded, ODrawerItemList comp, boolean hasCaption) {
        OAnimatingFolder tab = new OAnimatingFolder(title, expanded, comp, hasCaption);
        tabs.add(tab);
        this.add(tab);
        if (tab.getCaption() != null) {
            tab.getCaption().addCheckListener(this);
            tab.getDrawer().getContent().addCheckListener(this);
        }
        listCtrler.addTab(tab);
    }

    /**
     * After tabs is emptied, the explicit layoutContainer call finds no folders and so sets no
     * bounds.
     */
    public void clearFolders() {
        tabs.clear();
        removeAll();
        validate();
        repaint();
        
        this.getLayout().layoutContainer(this);

    }

    @Override
    public void folderUpdate(FolderUpdateEvent e) {
        OItem source = (OItem) e.getSource();
        if (tabs != null && !tabs.isEmpty()) {
            for (OAnimatingFolder tab : tabs) {
                if (tab.getDrawer().getContent() instanceof ODrawerItemList) {
                    ODrawerItemList p = tab.getDrawer().getContent();
                    List<OItem> items = p.getItems();
                    for (OItem inItem : items) {
                        if (inItem.getID().equals(source.getID())) {
                            tab.getDrawer().updateOffImage();
                            revalidate();
                            return;
                        }
                    }
                }
            }
        }
        revalidate();
    }

    public void forceUpdateImage() {
        if (tabs != null && !tabs.isEmpty()) {
            for (OAnimatingFolder tab : tabs) {
                tab.getDrawer().updateOffImage();
            }
        }
        revalidate();
    }

    public boolean isAnimated() {
        return animated;
    }

    public void setAnimated(boolean on) {
        this.animated = on;
    }

    public ArrayList<OAnimatingFolder> getTabs() {
        return tabs;
    }

    @Override
    public Dimension getPreferredScrollableViewportSize() {
        return getPreferredSize();
    }

    @Override
    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
        return 10;
    }

    @Override
    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
        return 100;
    }

    @Override
    public boolean getScrollableTracksViewportWidth() {
        return false;
    }

    @Override
    public boolean getScrollableTracksViewportHeight() {
        return false;
    }

    @Override
    public void stateChanged(ChangeEvent ce) {
        if (ce.getSource() instanceof ODrawerItemListModel) {
            OAnimatingFolder emptyFolder = null;
            for (OAnimatingFolder folder : tabs) {
                int itemCount = folder.getDrawer().getContent().getModel().getItems().size();
                if (itemCount == 0) {
                    emptyFolder = folder;
                    break;
                }
            }
            tabs.remove(emptyFolder);
            if (emptyFolder != null) {
                this.remove(emptyFolder);
            }
            if (tabs.isEmpty()) {
                fireChangeListener();
            }
            for (OAnimatingFolder tab : tabs) {
                tab.getDrawer().updateOffImage();
            }
            this.revalidate();
            this.repaint();
        }
    }

    /**
     * Notifies each change listener with this pane as source; stateChanged and both removal
     * methods call it when the last folder goes.
     */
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

    @Override
    public void checkChanged(CheckEvent se) {
        boolean flag4checkall = true;
        boolean flag4nocheck = true;
        for (OAnimatingFolder f : tabs) {
            if (f.getCaption() == null || !f.getCaption().getModel().isCheck()) {
                flag4checkall = false;
                List<OItem> list = f.getDrawer().getContent().getModel().getItems();
                for (OItem it : list) {
                    if (it.isCheck()) {
                        flag4nocheck = false;
                    }
                }
            } else {
                flag4nocheck = false;
            }
        }
        String tmpState = null;
        if (flag4nocheck) {
            tmpState = CHECK_NOTHING;
        } else if (flag4checkall) {
            tmpState = CHECK_ALL;
        } else {
            tmpState = CHECK;
        }
        // The state is written into the incoming event, and that same event object is passed on to
        // this pane's listeners.
        se.setCheckState(tmpState);
        checkState = tmpState;
        fireCheckListener(se);

    }

    private void fireCheckListener(CheckEvent se) {
        for (CheckListener l : checkListeners) {
            l.checkChanged(se);
        }
    }

    public void addCheckListener(CheckListener l) {
        checkListeners.add(l);
    }

    public void removeCheckListener(CheckListener l) {
        checkListeners.remove(l);
    }

    /**
     * Stacks folders at the left inset in tabs order, each at its own required size regardless of
     * the container's width; the add and remove hooks do nothing because tabs is read directly.
     */
    class FolderPaneLayout implements LayoutManager {

        private static final int INTER_TAB_PADDING = 0;

        public FolderPaneLayout() {
        }

        public void addLayoutComponent(String name, Component comp) {
            // do nothing
        }

        public void removeLayoutComponent(Component comp) {
            // do nothing
        }

        /**
         * Width is the widest folder and height the sum of heights, plus insets. Example: folders
         * of 200x50 and 180x30 with zero insets give 200x80.
         */
        public Dimension preferredLayoutSize(Container parent) {
            Insets insets = parent.getInsets();
            int w = 0, h = 0;
            for (OAnimatingFolder tab : tabs) {
                Dimension dim = tab.getRequiredDimension();
                if (dim.width > w) {
                    w = dim.width;
                }
                h += dim.height + INTER_TAB_PADDING;  // Last padding doesn't matter
            }
            w += insets.left + insets.right;
            h += insets.top + insets.bottom;
            return new Dimension(w, h);
        }

        public Dimension minimumLayoutSize(Container parent) {
            // A zero minimum lets the parent shrink the pane freely.
            return new Dimension(0, 0);
        }

        public void layoutContainer(Container parent) {
            Insets insets = parent.getInsets();
            int x = insets.left;
            int y = insets.top;
            for (OAnimatingFolder tab : tabs) {
                Dimension dim = tab.getRequiredDimension();
                tab.setBounds(x, y, dim.width, dim.height);
                // Laying the folder out right after setting its bounds places its own children for
                // the new size in the same pass.
                tab.doLayout();
                y += dim.height + INTER_TAB_PADDING;
            }
        }
    }

    @Override
    public void SelectionChanged(SelectionEvent se) {
        ODrawerItemListModel model = (ODrawerItemListModel) se.getSource();
        for (OAnimatingFolder folder : tabs) {
            ODrawerItemListModel folderModel = folder.getDrawer().getContent().getModel();
            if (folderModel != model) {
                folderModel.removeSelection();
            }

        }

        this.revalidate();
        this.repaint();
    }

    /**
     * Removes checked items through an iterator over the list the model returns, then drops any
     * folder whose list is now empty from both tabs and children; the outer iterator's remove
     * keeps the loop valid while tabs shrinks. If nothing remains, change listeners fire and no
     * relayout happens; otherwise each model relays its items and drawer images refresh.
     */
    public void removeCheckItems() {
        Iterator<OAnimatingFolder> ta = tabs.iterator();
        while (ta.hasNext()) {

            OAnimatingFolder folder = ta.next();
            List<OItem> list = folder.getDrawer().getContent().getModel().getItems();
            Iterator<OItem> it = list.iterator();
            while (it.hasNext()) {
                OItem it_item = it.next();
                if (it_item.isCheck()) {
                    it.remove();
                }
            }
            if (list.isEmpty()) {
                ta.remove();
                this.remove(folder);
            }
        }
        if (tabs.isEmpty()) {
            fireChangeListener();
            return;
        }
        for (OAnimatingFolder f : tabs) {
            f.getDrawer().getContent().getModel().reLayoutItems();
        }
        this.forceUpdateImage();
        this.revalidate();
        this.repaint();

    }

    /**
     * Same flow as removeCheckItems but matches item IDs against ids by equals; unlike that method
     * it does not refresh drawer images.
     */
    public void removeItemByIds(List<String> ids) {
        Iterator<OAnimatingFolder> ta = tabs.iterator();
        while (ta.hasNext()) {

            OAnimatingFolder folder = ta.next();
            List<OItem> list = folder.getDrawer().getContent().getModel().getItems();
            Iterator<OItem> it = list.iterator();
            while (it.hasNext()) {
                OItem it_item = it.next();
                if (ids.contains(it_item.getID())) {
                    it.remove();
                }
            }
            if (list.isEmpty()) {
                ta.remove();
                this.remove(folder);
            }
        }
        if (tabs.isEmpty()) {
            fireChangeListener();
            return;
        }
        for (OAnimatingFolder f : tabs) {
            f.getDrawer().getContent().getModel().reLayoutItems();
        }
        this.revalidate();
        this.repaint();
    }

    /**
     * Collects checked items folder by folder in display order, changing nothing.
     */
    public List<OItem> getCheckItems() {
        List<OItem> result = new ArrayList<OItem>();
        Iterator<OAnimatingFolder> ta = tabs.iterator();
        while (ta.hasNext()) {
            List<OItem> list = ta.next().getDrawer().getContent().getItems();
            Iterator<OItem> it = list.iterator();
            while (it.hasNext()) {
                OItem item = it.next();
                if (item.isCheck()) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    /**
     * setCheckAll fires the list's check listeners, which include this pane for captioned folders,
     * before that folder's items are ticked.
     */
    public void checkAll() {

        for (OAnimatingFolder folder : tabs) {
            folder.getDrawer().getContent().setCheckAll(true);
            for (OItem it : folder.getDrawer().getContent().getItems()) {
                it.setCheck(true);
            }
        }
        this.repaint();
    }

    public void checkNothing() {
        for (OAnimatingFolder folder : tabs) {
            folder.getDrawer().getContent().setCheckAll(false);
            for (OItem it : folder.getDrawer().getContent().getItems()) {
                it.setCheck(false);
            }
        }
        this.repaint();
    }

    /**
     * Only folders present now get the listener; folders added later do not.
     */
    public void addDetialListener(DetailListener listener) {
        for (OAnimatingFolder folder : tabs) {
            folder.getDrawer().getContent().addDetailListener(listener);
        }
    }

    public void removeDetialListener(DetailListener listener) {
        for (OAnimatingFolder folder : tabs) {
            folder.getDrawer().getContent().removeDetailListener(listener);
        }
    }
}
