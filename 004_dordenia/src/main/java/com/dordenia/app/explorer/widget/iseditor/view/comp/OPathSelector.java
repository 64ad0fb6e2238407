/*
 * Shows a node path as a row of text segments separated by clickable arrows. Clicking an arrow
 * opens a popup listing the children of the segment before it, or the group views of a level-four
 * node while group mode is on. When history is enabled, a further arrow opens a popup of recently
 * chosen paths. The constructor resolves the path into a chain of nodes keyed by zero-based level,
 * builds the display names, and computes each arrow's paint rectangle and its wider hotspot; mouse
 * moves and clicks are then mapped to a one-based arrow index through those hotspots. Arrow state
 * lives in the shared model and is rewritten for every arrow on each update, while registered
 * filters decide which entries appear and listeners receive the selected path, full name and group
 * id.
 */
package com.dordenia.app.explorer.widget.iseditor.view.comp;

import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.widget.iseditor.controller.OPathSelectorCollectPaneManager;
import com.dordenia.app.explorer.widget.iseditor.controller.OPathSelectorPaneManager;
import com.dordenia.app.explorer.widget.iseditor.event.OPathSelectorEvent;
import com.dordenia.app.explorer.widget.iseditor.event.OPathSelectorListener;
import com.dordenia.app.explorer.widget.iseditor.filter.OPathSelectorFilter;
import com.dordenia.app.explorer.widget.iseditor.model.OPathSelectorCollectPaneModel;
import com.dordenia.app.explorer.widget.iseditor.model.OPathSelectorModel;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OPathHistoryUtil;
import com.dordenia.app.explorer.widget.iseditor.view.plaf.OPathSelectorUI;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OScrollBar;

import java.awt.Adjustable;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

/**
 * Acts as its own mouse listener for the arrow row, while separate managers handle the mouse
 * inside the two popup panes.
 */
public class OPathSelector extends JPanel implements MouseListener, MouseMotionListener {

    /**
     * Returned by getUIClassID so the look-and-feel lookup resolves the delegate registered under
     * this key.
     */
    private static final String uiClassID = "OPathSelectorUI";
    private OPathSelectorModel model;

    /**
     * Popup holding the scrollable list of child nodes or group views shown under a clicked arrow.
     */
    private OPathPopupMenu pop;
    /**
     * Created only when history display is enabled; otherwise it stays null.
     */
    private OPathPopupMenu collectionPop;
    private OScrollBar scrollBar;
    private JScrollPane jsPane;
    private OPathSelectorPane selectorPane;
    /**
     * Like collectionPop, this exists only when the constructor received flag true, so every
     * method that touches it needs that.
     */
    private OPathSelectorCollectPane collectPane;
    private boolean flag = false;//是否显示历史路径

    /**
     * Root path of the current path, set by initShowPath only when the path has more than one
     * level; used as the key for loading history.
     */
    private String app;

    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

    /**
     * Notified in insertion order by notifyListeners; the getter hands out this same list, not a
     * copy.
     */
    private List<OPathSelectorListener> listeners = new ArrayList<>();
    /**
     * Each filter can veto an entry; see isFilter.
     */
    private List<OPathSelectorFilter> filters = new ArrayList<>();

    /**
     * level is stored in the model as the lowest arrow index that reacts to hover and clicks; flag
     * enables the history arrow and its popup.
     */
    public OPathSelector(String path, int level, boolean flag) {
        init(path, level, flag);
    }

    private void init(String path, int level, boolean flag) {
        // If no node exists for the path in the current time period, construction stops here and
        // the model, popups and panes stay null.
        if (this.nodeIsNull(path)) {
            return;
        }
        this.flag = flag;
        model = new OPathSelectorModel();
        model.setLevel(level);
        this.setPreferredSize(new Dimension(800, model.getHeight()));
        pop = new OPathPopupMenu();
        selectorPane = new OPathSelectorPane();
        // Order matters: the path must be in the model before loadNodes fills the node map, and
        // the two display steps below read that map and the full name set while loading.
        this.setPath(path);
        this.loadNodes(path);
        PercNodeHelper.getPathLevel(path);
        // Starts with four arrows; goIntoGroup switches to five and backFromGroup back to four.
        model.initArrows(4);
        // initShowPath runs right after and replaces the display list built here with the split
        // full name, recomputing the arrow areas again.
        this.setShowPah();
        this.initShowPath();
        // Vertical scrolling only; updateJsPane later caps the visible height at ten items.
        jsPane = new JScrollPane(selectorPane);
        jsPane.setOpaque(true);
        jsPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        scrollBar = new OScrollBar(Adjustable.VERTICAL);
        jsPane.setVerticalScrollBar(scrollBar);
        jsPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        jsPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        jsPane.setBackground(adapter.getGlobalColor("WHITE"));

        this.getPop().add(jsPane);
        pop.setOpaque(true);
        Border border = BorderFactory.createEmptyBorder(1, 0, 1, 0);
        pop.setBorder(border);
        pop.setBackground(adapter.getGlobalColor("TEXTBORDER_DISABLED_DEEP_GRAY"));
        // Registering on itself routes arrow hover, exit and clicks to mouseMoved, mouseExited and
        // mouseClicked below.
        this.addMouseListener(this);
        this.addMouseMotionListener(this);

        // Mouse handling inside the popup list is delegated to a manager that gets a reference
        // back to this selector.
        OPathSelectorPaneManager manager = new OPathSelectorPaneManager(this, selectorPane);
        //安装mouselistener
        selectorPane.addMouseListener(manager);
        selectorPane.addMouseMotionListener(manager);

        // The history popup, its pane and its mouse manager are built only when history is
        // enabled.
        if (flag) {
            collectionPop = new OPathPopupMenu();
            collectPane = new OPathSelectorCollectPane();
            JScrollPane js2 = new JScrollPane(collectPane);
            js2.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
            js2.setOpaque(false);
            OScrollBar hbar = new OScrollBar(Adjustable.HORIZONTAL);
            js2.setHorizontalScrollBar(hbar);
            js2.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
            js2.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            collectionPop.add(js2);
            OPathSelectorCollectPaneManager collectPaneManager = new OPathSelectorCollectPaneManager(this, collectPane);
            collectPane.addMouseListener(collectPaneManager);
            collectPane.addMouseMotionListener(collectPaneManager);
        }

        this.setBackground(model.getBackgroundcolor());
        this.setOpaque(false);

    }

    /**
     * Requires the history pane, so only valid when constructed with flag true; the current path,
     * level and filters are passed so the pane can build its list.
     */
    public void loadHistoryNodes(String app) {
        collectPane.loadHistoryNodes(app, model.getPath(), model.getLevel(), filters);
    }

    public void setUI(OPathSelectorUI ui) {
        super.setUI(ui);
    }

    @Override
    public OPathSelectorUI getUI() {
        return (OPathSelectorUI) ui;
    }

    @Override
    public String getUIClassID() {
        return uiClassID;
    }

    public OPathSelectorModel getModel() {
        return model;
    }

    public void setModel(OPathSelectorModel model) {
        this.model = model;
    }

    public JPopupMenu getCollectionPop() {
        return collectionPop;
    }

    public void setCollectionPop(OPathPopupMenu collectionPop) {
        this.collectionPop = collectionPop;
    }


    public OPathSelectorCollectPane getCollectPane() {
        return collectPane;
    }

    public void setCollectPane(OPathSelectorCollectPane collectPane) {
        this.collectPane = collectPane;
    }

    public List<OPathSelectorListener> getListeners() {
        return listeners;
    }

    public void setListeners(List<OPathSelectorListener> listeners) {
        this.listeners = listeners;
    }

    /**
     * Maps the mouse point to a one-based arrow index by testing hotspots in key order, returning
     * 0 when none contains it, and sets the cursor as a side effect. With both components null,
     * convertPoint leaves the point in this panel's coordinates.
     */
    private int getLevel(MouseEvent e) {

        Point p = SwingUtilities.convertPoint(null, e.getPoint(), null);

        // Keys are expected to run from 1 up to the map size; a missing key is skipped by the null
        // check below.
        for (int i = 1; i < model.getHotspots().keySet().size() + 1; i++) {
            Rectangle rect = model.getHotspots().get(i);
            if (rect == null) continue;
            if (rect.contains(p)) {

                //可点击的箭头显示手形光标
                if ((i == 4 && this.flag) || (i == 5 && this.flag && model.isShowGroup())) {
                    this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                } else if (i < 4 && (i > (model.getLevel() - 1))) {
                    this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                }

                return i;
            }
        }
        this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        return 0;
    }

    /**
     * Anchors the popup just right of the arrow: x is the arrow's right edge plus the arrow
     * margin, shifted left by the list pane's own margin; y sits 5 pixels above the bottom.
     * Example: an arrow at x 120 and 8 wide, margin 4, pane margin 6 gives x 126.
     */
    public void showPop(int level) {
        // Repaints the list first so it shows the nodes just loaded by loadSelectData.
        selectorPane.repaint();
        //鼠标点击箭头后对应的popmenu显示的位置
        Arrow arrow = model.getArrows().get(level);
        int margin = model.getArrowMargin();
        int x = (int) (model.getArrowAreas().get(arrow).x
                + model.getArrowAreas().get(arrow).getWidth() + margin);
        x = x - selectorPane.getModel().getMargin_x();
        int y = this.getHeight() - 5;
        pop.show(this, x, y);
        pop.setVisible(true);
    }

    /**
     * Sizes the history pane to the selector's width and one row per entry, then opens it directly
     * under the panel; nothing opens when there are no entries. Requires the history pane to
     * exist.
     */
    public void showCollectPane() {

        List<OInnerObject> list = collectPane.getModel().getCollections();
        if (list == null || list.isEmpty()) return;
        Dimension dimension = new Dimension(this.getWidth(), list.size() * collectPane.getModel().getItemHeight());
        collectPane.setSize(dimension);
        collectPane.setPreferredSize(dimension);
        //历史路径弹窗显示的位置
        collectionPop.show(this, 0, this.getHeight());
    }

    /**
     * Clicks outside any hotspot or below the configured level are ignored. Arrows 1 to 3, and
     * arrow 4 in group mode, open the child or group list; any other accepted arrow (4 without
     * group mode, 5 with it) opens history when enabled.
     */
    @Override//判断点击了哪个箭头
    public void mouseClicked(MouseEvent e) {
        int level = this.getLevel(e);
        if (level != 0 && level >= model.getLevel()) {
            this.updateClickArrow(level);
            this.repaint();
            Arrow arrow = model.getArrows().get(level);
            // updateClickArrow has just toggled the state, so a second click on an open arrow ends
            // here and nothing reopens.
            if (!arrow.isClick()) {
                return;
            }

            if (level == 4 && model.isShowGroup() || level < 4) {
                // In group mode with hidden head segments, the arrow right after the hidden level
                // leaves the group: the group id is cleared and listeners are told, and no list
                // opens.
                if(model.isShowGroup() && model.isHideHeadPath() && level == model.getHideHeadPathLevel() +1){
                    model.setGroupid(null);
                    this.notifyListeners();
                }else {
                    // Order: load the entries, let the list pane size itself from them, fit the
                    // scroll pane to that size, then show the popup.
                    loadSelectData(level);
                    selectorPane.updateSize();
                    updateJsPane();
                    this.showPop(level);
                }

            } else if (flag) {
                this.loadHistoryNodes(app);
                this.showCollectPane();
                collectPane.repaint();
            }
        }
    }

    public void addListeners(OPathSelectorListener listener) {
        listeners.add(listener);
    }

    public void removeListeners(OPathSelectorListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void mousePressed(MouseEvent e) {
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
        // Leaving the panel resets every arrow to unclicked and not hovered.
        this.unArrows();
        this.repaint();
    }

    @Override
    public void mouseDragged(MouseEvent e) {
    }

    @Override
    //绘制鼠标移过的效果于箭头
    public void mouseMoved(MouseEvent e) {
        // Indices below the configured level, including 0 for no hit, pass -1 so that no arrow
        // keeps its hover state.
        int level = getLevel(e);
        if (level < model.getLevel()) {
            this.updateMoveArrow(-1);
        } else updateMoveArrow(level);
        this.repaint();
    }

    /**
     * Sets hover on the given one-based arrow and clears it on every other, skipping clicked
     * arrows so their icon stays. The last arrow takes the history icons only when history is on;
     * without it, that arrow's icon is left unchanged.
     */
    public void updateMoveArrow(int level) {
        int size = model.getShowPathes().size();
        for (int i = 1; i < size + 1; i++) {
            Arrow arrow = model.getArrows().get(i);
            if (i == level) {
                if (!arrow.isClick()) {
                    arrow.setRollover(true);
                    if (i == size && flag) arrow.setIcon(model.getMouseOnHistoryArrow());
                    else if (i < size) arrow.setIcon(model.getMouseInArrowIcon());
                }
            } else {
                if (!arrow.isClick()) {
                    arrow.setRollover(false);
                    if (i == size && flag) arrow.setIcon(model.getHistoryArrow());
                    else if (i < size) arrow.setIcon(model.getDefaultArrowIcon());
                }
            }
            model.getArrows().put(i, arrow);
        }
    }

    /**
     * Toggles the clicked state of the given arrow and unclicks all others, so at most one arrow
     * stays clicked afterwards. The last arrow always gets history icons here, whatever flag is.
     */
    public void updateClickArrow(int level) {
        int size = model.getShowPathes().size();
        for (int i = 1; i < size + 1; i++) {
            Arrow arrow = model.getArrows().get(i);
            if (i == level) {
                if (arrow.isClick()) {
                    arrow.setClick(false);
                    if (i == size) arrow.setIcon(model.getHistoryArrow());
                    else arrow.setIcon(model.getDefaultArrowIcon());

                } else {
                    arrow.setClick(true);
                    if (i == size) arrow.setIcon(model.getClickHistoryArrow());
                    else arrow.setIcon(model.getMouseClickArrowIcon());
                }
            } else {
                arrow.setClick(false);
                if (i == size) arrow.setIcon(model.getHistoryArrow());
                else arrow.setIcon(model.getDefaultArrowIcon());
            }
            model.getArrows().put(i, arrow);
        }
    }

    /**
     * Clears click and hover on every displayed arrow and restores the default icons, with the
     * history icon on the last one.
     */
    public void unArrows() {
        int size = model.getShowPathes().size();
        for (int i = 1; i < size + 1; i++) {
            Arrow arrow = model.getArrows().get(i);
            arrow.setClick(false);
            arrow.setRollover(false);
            if (i == size) {
                arrow.setIcon(model.getHistoryArrow());
            } else {
                arrow.setIcon(model.getDefaultArrowIcon());
            }
            model.getArrows().put(i, arrow);
        }
    }

    public JPopupMenu getPop() {
        return pop;
    }

    /**
     * Sizes the pane the way showCollectPane does but adds the shadow height: 3 entries of 24
     * pixels plus shadow offset 2 and shadow size 4 give 78. Returns early when there are no
     * entries and requires the history pane.
     */
    public void setCollectPaneSize() {
        if (collectPane.getModel().getCollections() == null || collectPane.getModel().getCollections().isEmpty()) {
            return;
        }
        int size = collectPane.getModel().getCollections().size();
        int itemHeight = collectPane.getModel().getItemHeight();
        int shadowHeight = collectPane.getModel().getShadowInstance() + collectPane.getModel().getShadowSize();
        int height = size * itemHeight + shadowHeight;
        collectPane.setSize(new Dimension(getWidth(), height));
        collectPane.setPreferredSize(new Dimension(getWidth(), height));
    }

    /**
     * A null path leaves the model's path unchanged.
     */
    public void setPath(String path) {
        if (path != null) {
            model.setPath(path);
        }
    }

    /**
     * Builds display names from the node map, keys 0 upward, only when key 0 is present. A group
     * name stored by goIntoGroup is a String and is used as it is; every other entry is cast to
     * Percnode. Arrow areas are recomputed even when the map is empty.
     */
    public void setShowPah() {
        if (model.getMapNodes().get(0) != null) {
            List<String> showPach = new ArrayList<>();
            Map<Integer, Object> map = model.getMapNodes();
            for (int i = 0; i < model.getMapNodes().size(); i++) {
                String str = null;
                //分组路径为String
                if (map.get(i) instanceof String) {
                    str = (String) map.get(i);
                    showPach.add(str);
                } else {
                    //其他内容路径为Percnode类
                    str = ((Percnode) map.get(i)).getDispName();
                    showPach.add(str);
                }
            }
            model.setShowPathes(showPach);
        }
        this.reLoadArrowAreas();
    }

    /**
     * Replaces the display list with the split full name; for a path of more than one level, the
     * root path also becomes the value of app.
     */
    public void initShowPath() {
        String path = model.getFullname();
        List<String> showPaths = PercNodeHelper.splitToList(path);
        model.setShowPathes(showPaths);
        if (PercNodeHelper.getPathLevel(model.getPath()) > 1)
            app = PercNodeHelper.getRootPath(model.getPath());
        this.reLoadArrowAreas();
    }

    //重新计算每个箭头坐标
    public void reLoadArrowAreas() {
        // x is the left edge of arrow i+1, which follows segment i. The first arrow sits at margin
        // plus text width plus arrow margin, and each later one moves right by two arrow margins,
        // the previous icon width and its own text width. Example: margin 10, arrow margin 4,
        // icons 8 wide, texts 30 and 40 put arrow 1 at 44 (hotspot from 14, width 38) and arrow 2
        // at 100 (hotspot from 60, width 48).
        int x = model.getMargin_x();
        int arrowMargin = model.getArrowMargin();
        int size = model.getShowPathes().size();
        for (int i = 0; i < size; i++) {
            String str = model.getShowPathes().get(i);
            int y = 0;
            int w = adapter.getStringW(model.getFont(), str);
            // In group mode with a hidden head, segments before the hidden level get zero-size
            // areas and do not move x, and the segment at that level is measured with the fixed
            // hideHeadPathArrowW instead of its text.
            if (model.isShowGroup() && model.isHideHeadPath()) {
                if (i < model.getHideHeadPathLevel()) {
                    Rectangle rect = new Rectangle(x, y, 0, 0);
                    model.getArrowAreas().put(model.getArrows().get(i + 1), rect);
                    Rectangle hotrect = new Rectangle(x - w, 0, 0, 0);
                    model.getHotspots().put(i + 1, hotrect);
                    continue;
                } else if (i == model.getHideHeadPathLevel()) {
                    w = model.getHideHeadPathArrowW();
                }
            }

            if (i == 0) {
                x = x + w + arrowMargin;
            } else {
                if(model.isShowGroup() && model.isHideHeadPath()){
                    if(i != model.getHideHeadPathLevel()){
                        // The segment after the hidden level advances by hideHeadPathArrowW in
                        // place of the previous icon width; the hidden-level segment itself does
                        // not advance x unless it is the first.
                        if(i == model.getHideHeadPathLevel() + 1){
                            x = x + 2 * arrowMargin + model.getHideHeadPathArrowW() + w;
                        }else {
                            x = x + 2 * arrowMargin + model.getArrows().get(i).getIcon().getWidth(this) + w;
                        }
                    }
                }else {
                    x = x + 2 * arrowMargin + model.getArrows().get(i).getIcon().getWidth(this) + w;
                }

            }
            // An arrow must exist at index i+1, so initArrows must have created at least as many
            // arrows as there are display names.
            int arrowWidth = model.getArrows().get(i + 1).getIcon().getWidth(this);
            model.getArrows().get(i + 1).getIcon().getHeight(this);
            Rectangle rect = new Rectangle(x, y, arrowWidth, model.getHeight());
            model.getArrowAreas().put(model.getArrows().get(i + 1), rect);
            // The hotspot also covers the segment text to the left of the arrow, so hovering or
            // clicking the label counts as the arrow.
            Rectangle hotrect = new Rectangle(x - w, 0, arrowWidth + w, model.getHeight());
            model.getHotspots().put(i + 1, hotrect);
        }
    }

    /**
     * Fills the list pane for the clicked arrow from the node of the segment before it, stored at
     * level-1 in the node map. Only entries the filters accept are added, and the first one is
     * marked hovered so the list opens with a highlight.
     */
    public void loadSelectData(int level) {
        Map<Integer, Object> nodes = model.getMapNodes();
        String path = model.getPath();

        //选中了第几个箭头，就根据path获得其子级的“目录”
        path = PercNodeHelper.cutPathByLevel(path, level);

        int i = level - 1;
        Percnode node = (Percnode) nodes.get(i);
        List<OInnerObject> onodes = new ArrayList<OInnerObject>();
        int count = 1;
        // Level 4 in group mode lists the node's group views: the name comes from their localtitle
        // field, the filter is checked against the view id, and the entry's path holds that id
        // instead of a node path.
        if (level == 4 && model.isShowGroup()) {
            List<IsView> lists = OISEditorProcessor.getGroupIsViewsInNode(node.getId());
            for (IsView il : lists) {
                String groupname = il.get("localtitle").toString();
                if (isFilter(il.getId())) {
                    OInnerObject obj = new OInnerObject(groupname, level);
                    obj.setPath(il.getId());     //设置分组的IsView Id
                    onodes.add(obj);
                    if (count == 1) {
                        obj.setRollover(true);
                    }
                    count++;
                }
            }
            selectorPane.getModel().setNodes(onodes);
            return;
        }

        // Otherwise each child's path is derived from the cut path; filters see the full child
        // path, while the entry shows only its simple name and carries the clicked arrow's level.
        List<Percnode> children = node.getChildren();
        String childpath = "";
        String childname = "";
        for (Percnode child : children) {
            childpath = PercNodeHelper.getChildPath(child, path);
            childname = child.getDispName();
            if (isFilter(childpath)) {
                String dispName = PercNodeHelper.getSimpleName(childname);
                OInnerObject obj = new OInnerObject(dispName, i + 1);
                obj.setPath(childpath);
                onodes.add(obj);
                if (count == 1) {
                    obj.setRollover(true);
                }
                count++;
            }
        }
        selectorPane.getModel().setNodes(onodes);
    }

    /**
     * Returns true when no filter is registered or every filter accepts the path; the loop stops
     * at the first rejection.
     */
    public boolean isFilter(String path) {
        boolean flag = true;
        if (!filters.isEmpty()) {
            for (OPathSelectorFilter filter : filters) {
                flag = filter.filterData(path);
                if (!flag) break;
            }
        }
        return flag;
    }

    public void loadNodes(String path) {
        if (path != null) {
            this.loadNode(path);
        }
    }

    /**
     * Rebuilds the node map from the path up to the root. Each call clears the map, recurses into
     * the parent and only then stores its own node at level-1, so for a level-3 path keys 0, 1 and
     * 2 end up filled from the root down. If a lookup finds nothing, that call returns after
     * clearing, so no ancestor above it is stored.
     */
    public void loadNode(String path) {
        if (path != null) {
            model.getMapNodes().clear();
            int level = PercNodeHelper.getPathLevel(path);
            int i = level - 1;
            String tpid = DordeniaSystem.getInstance().getCurTimeperiodId();
            String nodeid = PercNodeHelper.getNodeidByPath(path);
            Percnode node = OISEditorProcessor.getPercNode(tpid, nodeid, false, false);
            if (node == null) {
                return;
            }
            // The full name is set only for a level-4 path that isLifeDimension or
            // isInfoCatDimension accepts; for any other path the model keeps its previous full
            // name.
            if (level == 4) {
                if (PercNodeHelper.isLifeDimension(path)) {
                    model.setFullname(node.getInhertitleName());
                } else if (PercNodeHelper.isInfoCatDimension(path)) {
                    model.setFullname(node.getInfocatName());
                }
            }

            if (level > 1) {
                String parentpath = PercNodeHelper.getParentPath(path);
                this.loadNode(parentpath);
            }
            model.getMapNodes().put(i, node);

        }
    }

    /**
     * Builds one event from the model's path, full name, group flag and group id, and hands it to
     * every listener in registration order.
     */
    public void notifyListeners() {
        model.getShowPathes();
        String path = model.getPath();
        OPathSelectorEvent event = new OPathSelectorEvent(OPathSelector.this, path, model.getFullname());

        event.setIsGroup(model.isShowGroup());
        event.setGroupid(model.getGroupid());
        //跟新改变面板信息
        for (OPathSelectorListener listener : listeners) {
            listener.pathSelected(event);
        }
    }

    /**
     * Keeps at most ten paths per app in the stored records, most recent last. A path already
     * present is moved to the end; otherwise the oldest is dropped once ten are stored. Example:
     * with ten stored and a new path, the first is removed and the new one appended, leaving ten.
     */
    public void addHistoryRecord(String app, String historyPath) {
        List<String> records = OPathHistoryUtil.readRecordsToFile(app + "_pathSelector");
        boolean removed = false;
        if (records.contains(historyPath)) {
            records.remove(historyPath);
            removed = true;
        } else if (records.size() >= 10) records.remove(0);
        records.add(historyPath.toString());
        OPathHistoryUtil.writeRecordsToFile(records, app + "_pathSelector");
        // The in-memory lists follow the same rule but trim the oldest whenever ten or more remain
        // after a duplicate is removed.
        if (flag) {
            OPathSelectorCollectPaneModel cmodel = collectPane.getModel();
            List<String> historyPathes = cmodel.getHistoryPathes();
            List<String> newPathes = new ArrayList<>();
            newPathes.addAll(historyPathes);
            if (historyPathes.size() >= 1) {
                for (String str : historyPathes) {
                    if (str.equals(historyPath)) {
                        newPathes.remove(str);
                    }
                }
            }
            if (newPathes.size() >= 10) newPathes.remove(0);
            newPathes.add(historyPath);
            cmodel.setHistoryPathes(newPathes);

            // Display names use a backslash where the stored path has a hyphen, and duplicates in
            // the shown list are matched on that display name.
            String showName = historyPath.replace("-", "\\");
            OInnerObject obj = new OInnerObject(showName, 0);
            List<OInnerObject> objs = cmodel.getCollections();
            List<OInnerObject> newobjs = new ArrayList<OInnerObject>();
            newobjs.addAll(objs);
            if (objs.size() >= 1) {
                for (OInnerObject o : objs) {
                    if (o.getName().equals(showName)) {
                        newobjs.remove(o);
                    }
                }
            }
            if (newobjs.size() >= 10) newobjs.remove(0);
            newobjs.add(obj);
            cmodel.setCollections(newobjs);

        }
    }

    @Override//修改大小时重新计算箭头区域
    public void setSize(int width, int height) {
        super.setSize(width, height);
        //修改model中的大小变量
        model.setHeight(height);
        model.setWidth(width);

        this.reLoadArrowAreas();
    }

    /**
     * With up to ten entries, the scroll pane takes the list pane's full size with no border.
     * Beyond ten, its height is capped at ten item heights with a thin border, and the vertical
     * scrollbar shows the rest. This relies on the list pane having been sized first.
     */
    public void updateJsPane() {
        if (selectorPane.getModel().getNodes().size() <= 10) {
            jsPane.setPreferredSize(new Dimension(selectorPane.getWidth(), selectorPane.getHeight()));
            jsPane.setSize(new Dimension(selectorPane.getWidth(), selectorPane.getHeight()));
            Border border = BorderFactory.createEmptyBorder(0, 0, 0, 0);
            pop.setBorder(border);
        } else {
            int height = adapter.getLocalBaseSize("OPATHSELECTOR_MENUITEM_HEIGHT") * 10;
            jsPane.setPreferredSize(new Dimension(selectorPane.getWidth(), height));
            Border border = BorderFactory.createEmptyBorder(1, 0, 1, 1);
            pop.setBorder(border);
        }
    }

    public String getApp() {
        return app;
    }

    public void setApp(String app) {
        this.app = app;
    }

    /**
     * Repeats the constructor's loading steps for a new path, ignoring a path with no node, while
     * keeping the current arrows, popups and listeners.
     */
    public void changeSelector(String path) {
        if (this.nodeIsNull(path)) {
            return;
        }
        this.setPath(path);
        this.loadNodes(path);
        this.setShowPah();
        this.initShowPath();
        this.repaint();
    }

    /**
     * Enters group mode once, and repeated calls do nothing. Display names are cut back to the
     * first four, the group name becomes the fifth entry and key 4 of the node map, and a fifth
     * arrow is created before the areas are recomputed.
     */
    public void goIntoGroup(String groupid, String groupname) {
        if (model.isShowGroup()) {
            return;
        }
        model.setShowGroup(true);
        if (model.getShowPathes().size() > 4) {
            // Removing from the end backwards keeps the remaining indexes valid while trimming.
            for (int i = model.getShowPathes().size() - 1; i > 3; i--) {
                model.getShowPathes().remove(i);
            }
        }
        model.getShowPathes().add(groupname);

        model.setGroupid(groupid);
        model.getMapNodes().put(4, groupname);
        model.initArrows(5);
        this.reLoadArrowAreas();
        this.repaint();
    }

    /**
     * Undoes goIntoGroup: trims to four names, drops key 4 from the node map and returns to four
     * arrows.
     */
    public void backFromGroup() {
        if (!model.isShowGroup()) {
            return;
        }
        model.setShowGroup(false);
        if (model.getShowPathes().size() > 4) {
            for (int i = model.getShowPathes().size() - 1; i > 3; i--) {
                model.getShowPathes().remove(i);
            }
        }

        model.getMapNodes().remove(4);
        model.initArrows(4);
        this.reLoadArrowAreas();
        this.repaint();
    }

    /**
     * True when no node exists for the path in the current time period; init and changeSelector
     * use it to reject a path before changing anything.
     */
    public boolean nodeIsNull(String path) {
        String tpid = DordeniaSystem.getInstance().getCurTimeperiodId();
        String nodeid = PercNodeHelper.getNodeidByPath(path);
        Percnode node = OISEditorProcessor.getPercNode(tpid, nodeid, false, false);
        if (node == null) {
            return true;
        }
        return false;
    }
    public void addFilter(OPathSelectorFilter filter){
        filters.add(filter);
    }
    public void removeFilter(OPathSelectorFilter filter){
        filters.remove(filter);
    }

    public List<OPathSelectorFilter> getFilters() {
        return filters;
    }

}
