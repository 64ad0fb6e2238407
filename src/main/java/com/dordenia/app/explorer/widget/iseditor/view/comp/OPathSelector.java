/*
 * Implements a breadcrumb-style Swing panel that shows a node path of up to four segments, each
 * followed by an arrow, and opens a popup listing a segment's filtered children or, when flag is
 * set, a list of recently used paths. Setup resolves the path into a map of nodes keyed by
 * zero-based level, builds the display names, and computes one-based hotspot rectangles for
 * hit-testing. Mouse events look up the level under the pointer in those hotspots, change arrow
 * icons in the shared model, and fill and show the matching popup. Each popup pane gets a manager
 * object that receives its mouse events and is given this panel. The history of recent paths is
 * saved per app key, holds at most ten entries, and keeps the newest last.
 */
package com.dordenia.app.explorer.widget.iseditor.view.comp;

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
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

public class OPathSelector extends JPanel implements MouseListener,
		MouseMotionListener {
	/**
	 * Key returned by getUIClassID for look-and-feel delegate lookup.
	 */
	private static final String uiClassID = "OPathSelectorUI";
	private OPathSelectorModel model;
	private OPathPopupMenu pop;
	private OPathPopupMenu collectionPop;
	private OScrollBar scrollBar;
	private JScrollPane jsPane;
	private OPathSelectorPane selectorPane;
	private OPathSelectorCollectPane collectPane;
	/**
	 * When true, the fourth arrow acts as the history button; collectPane and collectionPop are
	 * created only in that case, so the methods that use them need it set.
	 */
	private boolean flag;
	/**
	 * Root path set by initShowPath when the path is deeper than one level, and passed to
	 * loadHistoryNodes when the history arrow is clicked.
	 */
	private String app;
	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();
	/**
	 * Listeners are called in order by notifyListeners; filters must all accept a child path for
	 * it to be listed, and are also passed to history loading.
	 */
	private List<OPathSelectorListener> listeners = new ArrayList<OPathSelectorListener>();
	private List<OPathSelectorFilter> filters = new ArrayList<OPathSelectorFilter>();

	public OPathSelector(String path, int level, boolean flag) {
		init(path, level, flag);
	}

	/**
	 ** 初始化参数
	 * */
	private void init(String path, int level, boolean flag) {
		// Returns before any field is set when no node exists for the path, so the component is
		// left without a model or panes.
		if (nodeIsNull(path))
			return;
		this.flag = flag;
		model = new OPathSelectorModel();
		model.setLevel(level);
		this.setPreferredSize(new Dimension(800, model.getHeight()));
		pop = new OPathPopupMenu();
		selectorPane = new OPathSelectorPane();
		setPath(path);
		loadNodes(path);
		PercNodeHelper.getPathLevel(path);
		// Arrows must exist before setShowPah and initShowPath, because reLoadArrowAreas reads
		// each arrow's icon size to place the hotspots.
		model.initArrows(4);
		setShowPah();
		// Runs after setShowPah and replaces its display names with the split full name; both
		// recompute the hotspots.
		initShowPath();
		jsPane = new JScrollPane(selectorPane);
		jsPane.setOpaque(true);
		jsPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		scrollBar = new OScrollBar(OScrollBar.VERTICAL);
		jsPane.setVerticalScrollBar(scrollBar);
		jsPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		jsPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		jsPane.setBackground(adapter.getGlobalColor("WHITE"));
		getPop().add(jsPane);
		pop.setOpaque(true);
		Border border = BorderFactory.createEmptyBorder(1, 0, 1, 0);
		pop.setBorder(border);
		this.pop.setBackground(adapter.getGlobalColor("TEXTBORDER_DISABLED_DEEP_GRAY"));
		this.addMouseListener(this);
		this.addMouseMotionListener(this);
		// The selection pane's manager receives this panel so that its clicks can act on the
		// selector.
		OPathSelectorPaneManager manager = new OPathSelectorPaneManager(this, selectorPane);
		this.selectorPane.addMouseListener(manager);
		this.selectorPane.addMouseMotionListener(manager);
		// Builds the history popup only in history mode; its scroll pane never shows a horizontal
		// bar.
		if (flag) {
			this.collectionPop = new OPathPopupMenu();
			collectPane = new OPathSelectorCollectPane();
			JScrollPane collectJsPane = new JScrollPane(collectPane);
			collectJsPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
			collectJsPane.setOpaque(false);
			OScrollBar collectBar = new OScrollBar(OScrollBar.HORIZONTAL);
			collectJsPane.setHorizontalScrollBar(collectBar);
			collectJsPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
			collectJsPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			collectionPop.add(collectJsPane);
			OPathSelectorCollectPaneManager collectManager = new OPathSelectorCollectPaneManager(this, collectPane);
			this.collectPane.addMouseListener(collectManager);
			this.collectPane.addMouseMotionListener(collectManager);
		}
		setBackground(model.getBackgroundcolor());
		setOpaque(false);
	}

	/***
	 * 初始化历史记录节点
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

	/**
	 * @return the model
	 */
	public OPathSelectorModel getModel() {
		return model;
	}

	/**
	 * @param model
	 *            the model to set
	 */
	public void setModel(OPathSelectorModel model) {
		this.model = model;
	}

	/**
	 * @return the collectionPop
	 */
	public JPopupMenu getCollectionPop() {
		return collectionPop;
	}

	/**
	 * @param collectionPop
	 *            the collectionPop to set
	 */
	public void setCollectionPop(OPathPopupMenu collectionPop) {
		this.collectionPop = collectionPop;
	}

	/**
	 * @return the collectPane
	 */
	public OPathSelectorCollectPane getCollectPane() {
		return collectPane;
	}

	/**
	 * @param collectPane
	 *            the collectPane to set
	 */
	public void setCollectPane(OPathSelectorCollectPane collectPane) {
		this.collectPane = collectPane;
	}

	/**
	 * @return the listeners
	 */
	public List<OPathSelectorListener> getListeners() {
		return listeners;
	}

	/**
	 * @param listeners
	 *            the listeners to set
	 */
	public void setListeners(List<OPathSelectorListener> listeners) {
		this.listeners = listeners;
	}

	/**
	 * 获取鼠标下的区域的级别, 0 表示不在任何区域
	 */
	private int getLevel(MouseEvent e) {
		// With both components null the point is returned unchanged, so it stays in this panel's
		// coordinates, the same space the hotspot rectangles use.
		Point p = SwingUtilities.convertPoint(null, e.getPoint(), null);
		// Walks keys 1..n, relying on reLoadArrowAreas having stored consecutive keys from 1; with
		// three segments it checks 1, 2 and 3.
		for (int i = 1; i < model.getHotspots().keySet().size() + 1; i++) {
			Rectangle rect = model.getHotspots().get(i);
			if (rect == null)
				continue;
			if (rect.contains(p)) {
				// Hand cursor for the history arrow in history mode, or for a path level at or
				// below the model's minimum level; in any other case the cursor is left as it was.
				if (i == 4 && flag)
					setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				else if (i < 4 && i > model.getLevel() - 1)
					setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				return i;
			}
		}
		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		// Zero means the pointer is outside every hotspot.
		return 0;
	}

	public void showPop(int level) {
		selectorPane.repaint();
		Arrow key = model.getArrows().get(level);
		int margin = model.getArrowMargin();
		// The popup's left edge sits just right of the arrow, shifted left by the list pane's
		// margin; e.g. arrow x 120, width 10, margin 4, pane margin 6 gives x = 128.
		int x = (int) (model.getArrowAreas().get(key).x + model.getArrowAreas().get(key).getWidth() + margin);
		x -= selectorPane.getModel().getMargin_x();
		// Showing the popup 5 px above the bottom makes it overlap the panel slightly.
		int y = getHeight() - 5;
		pop.show(this, x, y);
		pop.setVisible(true);
	}

	public void showCollectPane() {
		List<OInnerObject> list = collectPane.getModel().getCollections();
		// With no history entries the popup is not shown.
		if (list == null || list.isEmpty())
			return;
		// Height is entry count times item height, e.g. 3 × 24 = 72, with the panel's width.
		Dimension dimension = new Dimension(getWidth(), list.size() * collectPane.getModel().getItemHeight());
		collectPane.setSize(dimension);
		collectPane.setPreferredSize(dimension);
		collectionPop.show(this, 0, getHeight());
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		int level = getLevel(e);
		// Ignores clicks outside the hotspots and on the group segment (hotspot 5), and below it,
		// clicks on levels above the model's minimum level.
		if (level == 0 || level > 4)
			return;
		if (level < model.getLevel())
			return;
		// Clears the clicked state of every arrow before a popup opens.
		updateClickArrow(-1);
		repaint();
		if (level != 4) {
			// Order matters: the list is filled, the pane is resized to it, the scroll pane reads
			// that size, and only then is the popup shown.
			loadSelectData(level);
			selectorPane.updateSize();
			updateJsPane();
			showPop(level);
		} else if (flag) {
			loadHistoryNodes(app);
			showCollectPane();
			collectPane.repaint();
		}
	}

	public void addListeners(OPathSelectorListener listener) {
		this.listeners.add(listener);
	}

	public void removeListeners(OPathSelectorListener listener) {
		this.listeners.remove(listener);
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
		// Leaving the panel clears click state and restores the default icons; rollover flags are
		// left as set.
		unArrows();
		repaint();
	}

	@Override
	public void mouseDragged(MouseEvent e) {
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		int level = getLevel(e);
		// Only levels at or below the minimum level get a rollover; -1 matches no arrow and so
		// resets them all.
		if (level >= model.getLevel())
			updateMoveArrow(level);
		else
			updateMoveArrow(-1);
		repaint();
	}

	/**
	 * Covers arrows 1–4 only. A clicked arrow keeps its icon. Without history mode the fourth
	 * arrow's icon is left untouched.
	 */
	public void updateMoveArrow(int level) {
		int size = 4;
		for (int i = 1; i < size + 1; i++) {
			Arrow arrow = model.getArrows().get(i);
			if (i == level) {
				if (!arrow.isClick()) {
					arrow.setRollover(true);
					if (i == size && flag)
						arrow.setIcon(model.getMouseOnHistoryArrow());
					else if (i < size)
						arrow.setIcon(model.getMouseInArrowIcon());
				}
			} else {
				if (!arrow.isClick()) {
					arrow.setRollover(false);
					if (i == size && flag)
						arrow.setIcon(model.getHistoryArrow());
					else if (i < size)
						arrow.setIcon(model.getDefaultArrowIcon());
				}
			}
			model.getArrows().put(i, arrow);
		}
	}

	/**
	 * Toggles the arrow at level and resets all others; -1 resets every arrow. The fourth arrow
	 * always gets history icons here, whatever the value of flag.
	 */
	public void updateClickArrow(int level) {
		int size = 4;
		for (int i = 1; i < size + 1; i++) {
			Arrow arrow = model.getArrows().get(i);
			if (i == level) {
				if (arrow.isClick()) {
					arrow.setClick(false);
					if (i == size)
						arrow.setIcon(model.getHistoryArrow());
					else
						arrow.setIcon(model.getDefaultArrowIcon());
				} else {
					arrow.setClick(true);
					if (i == size)
						arrow.setIcon(model.getClickHistoryArrow());
					else
						arrow.setIcon(model.getMouseClickArrowIcon());
				}
			} else {
				arrow.setClick(false);
				if (i == size)
					arrow.setIcon(model.getHistoryArrow());
				else
					arrow.setIcon(model.getDefaultArrowIcon());
			}
			model.getArrows().put(i, arrow);
		}
	}

	public void unArrows() {
		int size = 4;
		for (int i = 1; i < size + 1; i++) {
			Arrow arrow = model.getArrows().get(i);
			if (i == size) {
				arrow.setClick(false);
				arrow.setIcon(model.getHistoryArrow());
			} else {
				arrow.setClick(false);
				arrow.setIcon(model.getDefaultArrowIcon());
			}
			model.getArrows().put(i, arrow);
		}
	}

	/**
	 * @return the pop
	 */
	public JPopupMenu getPop() {
		return pop;
	}

	/**
	 * 设置历史记录组件的大小
	 */
	public void setCollectPaneSize() {
		// Unlike showCollectPane, this adds the shadow to the height, e.g. 3 × 24 + (2 + 4) = 78.
		if (collectPane.getModel().getCollections() == null || collectPane.getModel().getCollections().isEmpty())
			return;
		int size = collectPane.getModel().getCollections().size();
		int itemHeight = collectPane.getModel().getItemHeight();
		int shadowHeight = collectPane.getModel().getShadowInstance() + collectPane.getModel().getShadowSize();
		int height = size * itemHeight + shadowHeight;
		collectPane.setSize(new Dimension(getWidth(), height));
		collectPane.setPreferredSize(new Dimension(getWidth(), height));
	}

	public void setPath(String path) {
		// A null path keeps the previous one.
		if (path != null)
			model.setPath(path);
	}

	public void setShowPah() {
		// Runs only when a level-0 node exists, and reads keys 0..size-1 of mapNodes as Percnode,
		// so every key in that range must hold one.
		if (model.getMapNodes().get(0) != null) {
			List<String> showPaths = new ArrayList<String>();
			Map<Integer, Object> map = model.getMapNodes();
			for (int i = 0; i < model.getMapNodes().size(); i++) {
				Percnode node = (Percnode) map.get(i);
				String str = node.getDispName();
				showPaths.add(str);
			}
			model.setShowPathes(showPaths);
		}
		reLoadArrowAreas();
	}

	public void initShowPath() {
		// The full name is split into display segments; it is set by loadNode only for level-4
		// paths of the two dimension kinds it checks.
		String path = model.getFullname();
		List<String> showPaths = PercNodeHelper.splitToList(path);
		model.setShowPathes(showPaths);
		// For single-level paths app keeps its previous value.
		if (PercNodeHelper.getPathLevel(model.getPath()) > 1) {
			app = PercNodeHelper.getRootPath(model.getPath());
		}
		reLoadArrowAreas();
	}

	public void reLoadArrowAreas() {
		// Rebuilds the hotspots for every displayed segment; the arrows map must hold an entry for
		// each segment index plus one.
		model.getHotspots().clear();
		int x = model.getMargin_x();
		int arrowMargin = model.getArrowMargin();
		int size = model.getShowPathes().size();
		for (int i = 0; i < size; i++) {
			String str = model.getShowPathes().get(i);
			// Centers the icon vertically: panel height 30 with a 10 px icon gives y = 10.
			int y = (model.getHeight() - model.getArrows().get(i + 1).getIcon().getHeight(this)) / 2;
			int w = adapter.getStringW(model.getFont(), str);
			// x becomes the left edge of arrow i+1. With margin 5, arrowMargin 4, text widths 30
			// and 40 and 8 px arrows, arrow 1 is at 39 and arrow 2 at 39 + 8 + 8 + 40 = 95.
			if (i == 0)
				x += w + arrowMargin;
			else
				x += 2 * arrowMargin + model.getArrows().get(i).getIcon().getWidth(this) + w;
			int arrowWidth = model.getArrows().get(i + 1).getIcon().getWidth(this);
			int arrowHeight = model.getArrows().get(i + 1).getIcon().getHeight(this);
			Rectangle rect = new Rectangle(x, y, arrowWidth, arrowHeight);
			model.getArrowAreas().put(model.getArrows().get(i + 1), rect);
			// Each hotspot covers the arrow plus a span to its left equal to the text width, over
			// the full panel height; in the example above they are x 9, width 38 and x 55, width
			// 48.
			Rectangle hotrect = new Rectangle(x - w, 0, arrowWidth + w, model.getHeight());
			model.getHotspots().put(i + 1, hotrect);
		}
	}

	/**
	 * 加载筛选面板数据
	 * 
	 * @param level
	 */
	public void loadSelectData(int level) {
		Map<Integer, Object> nodes = model.getMapNodes();
		String path = model.getPath();
		// level is one-based: the node under key level-1 is the segment whose children are listed,
		// and the path cut to that level is the parent for each child path.
		path = PercNodeHelper.cutPathByLevel(path, level);
		int i = level - 1;
		Percnode node = (Percnode) nodes.get(i);
		List<Percnode> children = node.getChildren();
		List<OInnerObject> objs = new ArrayList<OInnerObject>();
		int count = 1;
		String childpath = "";
		String childname = "";
		for (Percnode child : children) {
			childpath = PercNodeHelper.getChildPath(child, path);
			childname = child.getDispName();
			if (isFilter(childpath)) {
				OInnerObject obj = new OInnerObject(PercNodeHelper.getSimpleName(childname), i + 1);
				obj.setPath(childpath);
				objs.add(obj);
				// Only the first child that passes the filters is marked as rollover, so the list
				// opens with its first entry highlighted.
				if (count == 1)
					obj.setRollover(true);
				count++;
			}
		}
		if (children.isEmpty()) {
			if (i == 2) {
			}
		}
		// Replaces the list pane's entries. With no children, or with all of them filtered out,
		// the list becomes empty.
		selectorPane.getModel().setNodes(objs);
	}

	/**
	 * 判断过滤器过滤 return true 默认加载
	 */
	public boolean isFilter(String path) {
		boolean flag = true;
		// With no filters every path passes.
		if (filters.isEmpty())
			return flag;
		for (OPathSelectorFilter filter : filters) {
			// Stops at the first filter that rejects the path; a path passes only if every filter
			// accepts it.
			flag = filter.filterData(path);
			if (flag == false)
				return flag;
		}
		return flag;
	}

	public void loadNodes(String path) {
		if (path != null)
			loadNode(path);
	}

	public void loadNode(String path) {
		if (path != null) {
			// Every recursive call clears the map, but the puts happen after the recursion
			// returns, so the root is stored first and each deeper node after it; for a level-3
			// path this gives keys 0, 1, 2.
			model.getMapNodes().clear();
			int level = PercNodeHelper.getPathLevel(path);
			int i = level - 1;
			String tpid = DordeniaSystem.getInstance().getCurTimeperiodId();
			String nodeid = PercNodeHelper.getNodeidByPath(path);
			Percnode node = OISEditorProcessor.getPercNode(tpid, nodeid, false, false);
			if (node == null)
				return;
			if (level == 4) {
				// The full name is set only here and only for these two dimension kinds; otherwise
				// it is left unchanged.
				if (PercNodeHelper.isLifeDimension(path))
					model.setFullname(node.getInhertitleName()); // full name from inherit name
				else if (PercNodeHelper.isInfoCatDimension(path))
					model.setFullname(node.getInfocatName()); // full name from infocat name
			}
			if (level > 1) {
				String parentpath = PercNodeHelper.getParentPath(path);
				loadNode(parentpath);
			}
			model.getMapNodes().put(i, node);
		}
	}

	/**
	 * for notify event listeners when the path selected
	 */
	public void notifyListeners() {
		model.getShowPathes();
		String path = model.getPath();
		// The event carries this panel, the current path and the full name, which may be null.
		OPathSelectorEvent event = new OPathSelectorEvent(this, path, model.getFullname());
		for (OPathSelectorListener listener : listeners)
			listener.pathSelected(event);
	}

	// 增加历史记录, 重复记录会移到末尾
	public void addHistoryRecord(String app, String historyPath) {
		// Stored list: an existing entry is moved to the end; otherwise, when ten entries are
		// already stored, the oldest at index 0 is dropped first, so the list never grows past
		// ten.
		List<String> records = OPathHistoryUtil.readRecordsToFile(app + "_pathSelector");
		boolean con = false;
		if (records.contains(historyPath)) {
			records.remove(historyPath);
			con = true;
		} else if (records.size() >= 10) {
			records.remove(0);
		}
		records.add(historyPath.toString());
		OPathHistoryUtil.writeRecordsToFile(records, app + "_pathSelector");
		if (flag) {
			OPathSelectorCollectPaneModel cmodel = collectPane.getModel();
			List<String> historyPathes = cmodel.getHistoryPathes();
			List<String> newPathes = new ArrayList<String>();
			newPathes.addAll(historyPathes);
			// The loop walks the original list and removes from the copy, so removal does not
			// disturb the iteration.
			if (historyPathes.size() >= 1) {
				for (String str : historyPathes) {
					if (str.equals(historyPath))
						newPathes.remove(str);
				}
			}
			if (newPathes.size() >= 10)
				newPathes.remove(0);
			newPathes.add(historyPath);
			cmodel.setHistoryPathes(newPathes);

			// Display entries are matched by this converted name, not by the raw path, when
			// duplicates are removed.
			String showName = historyPath.replace("-", "\\");
			OInnerObject obj = new OInnerObject(showName, 0);
			List<OInnerObject> objs = cmodel.getCollections();
			List<OInnerObject> newobjs = new ArrayList<OInnerObject>();
			newobjs.addAll(objs);
			if (objs.size() >= 1) {
				for (OInnerObject o : objs) {
					if (o.getName().equals(showName))
						newobjs.remove(o);
				}
			}
			// The same cap of ten is applied to the display entries, again dropping the oldest
			// first.
			if (newobjs.size() >= 10)
				newobjs.remove(0);
			newobjs.add(obj);
			cmodel.setCollections(newobjs);
		}
	}

	@Override
	public void setSize(int width, int height) {
		super.setSize(width, height);
		// 重新给model中的width height赋值
		model.setHeight(height);
		model.setWidth(width);
		reLoadArrowAreas();
	}

	/**
	 * 设置筛选面板大小
	 */
	public void updateJsPane() {
		// Up to ten entries, the scroll pane takes the list pane's full size; beyond that its
		// height is capped at ten item heights, e.g. 15 entries at 24 px give 240, and a 1 px
		// right border is added.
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

	/**
	 * @return the app
	 */
	public String getApp() {
		return app;
	}

	/**
	 * @param app
	 *            the app to set
	 */
	public void setApp(String app) {
		this.app = app;
	}

	public void changeSelector(String path) {
		if (nodeIsNull(path))
			return;
		// Leaving group mode first removes the group name stored under key 4 of mapNodes, before
		// the nodes are reloaded and read as Percnode.
		backFromGroup();
		setPath(path);
		// Reset so a name from the previous path is not kept when the new path is not a level-4
		// path of a named dimension.
		model.setFullname(null);
		loadNodes(path);
		setShowPah();
		initShowPath();
		repaint();
	}

	// 判断节点是不是为空
	public boolean nodeIsNull(String path) {
		// Looks the node up in the current time period; paths with no node are rejected by the
		// constructor and by changeSelector.
		String tpid = DordeniaSystem.getInstance().getCurTimeperiodId();
		String nodeid = PercNodeHelper.getNodeidByPath(path);
		Percnode node = OISEditorProcessor.getPercNode(tpid, nodeid, false, false);
		if (node == null)
			return true;
		else
			return false;
	}

	public void addFilter(OPathSelectorFilter filter) {
		this.filters.add(filter);
	}

	public void removeFilter(OPathSelectorFilter filter) {
		this.filters.remove(filter);
	}

	public List<OPathSelectorFilter> getFilters() {
		return filters;
	}

    /**
     * Shows an open group as a fifth path segment after the node path (at most four segments).
     * Does nothing while a group is shown.
     */
    public void goIntoGroup(String groupid, String groupname) {
        // While in group mode, key 4 of mapNodes holds the group name String rather than a
        // Percnode, and hotspot 5 exists but clicks on it are ignored.
        if (model.isShowGroup()) {
            return;
        }
        model.setShowGroup(true);
        for (int i = model.getShowPathes().size() - 1; i > 3; i--) {
            model.getShowPathes().remove(i);
        }
        model.getShowPathes().add(groupname);
        model.setGroupid(groupid);
        model.getMapNodes().put(4, groupname);
        // Five arrows are needed before recomputing areas, since the fifth segment reads arrow 5's
        // icon.
        model.initArrows(5);
        this.reLoadArrowAreas();
        this.repaint();
    }

    /**
     * Undoes goIntoGroup. Does nothing while no group is shown.
     */
    public void backFromGroup() {
        if (!model.isShowGroup()) {
            return;
        }
        model.setShowGroup(false);
        // Trims the display names back to four and removes the group entry before returning to
        // four arrows and recomputing the hotspots.
        for (int i = model.getShowPathes().size() - 1; i > 3; i--) {
            model.getShowPathes().remove(i);
        }
        model.getMapNodes().remove(4);
        model.initArrows(4);
        this.reLoadArrowAreas();
        this.repaint();
    }
}
