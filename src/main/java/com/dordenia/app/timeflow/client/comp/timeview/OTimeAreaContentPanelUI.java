/*
 * Paints a horizontally scrolling time area of nodes and handles mouse input on it, acting as the
 * Swing UI delegate of one OTimeAreaContentPanel. On each paint it fetches the model if needed and
 * recomputes the view offset. It then draws the visible nodes through renderers cached per node
 * type, shades the current-time line, and shows a red tip when the view has reached the period
 * start. One shared Handler sends presses and drags to ScrollHandler, which turns pixel drags into
 * minute steps clamped to the period. The same Handler sends presses, moves, clicks and drags to
 * CopyNodePanel, a transparent child overlay that tracks the hovered node, redraws it on top and
 * runs its popup-menu commands. Those commands are reported back through the panel's notifyEvent
 * with a command string, some of them on a thread pool.
 */
package com.dordenia.app.timeflow.client.comp.timeview;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.timeflow.client.cache.TimeFlowCacheManager;
import com.dordenia.app.timeflow.client.comp.color.SetColorFrame;
import com.dordenia.app.timeflow.client.comp.event.MouseEventRef;
import com.dordenia.app.timeflow.client.comp.interfaces.AbstractTAINodeRender;
import com.dordenia.app.timeflow.client.comp.interfaces.OTimeAreaINode;
import com.dordenia.app.timeflow.client.comp.pane.PostponeFrame;
import com.dordenia.app.timeflow.client.util.PopupMenuManager;
import com.dordenia.app.timeflow.client.util.TimeFlowServiceUtils;
import com.dordenia.app.timeflow.client.util.TimeFlowUtils;
import com.dordenia.app.timeflow.client.util.VipUtils;
import com.dordenia.app.timeflow.client.view.vo.TFFestivalNode;
import com.dordenia.app.timeflow.client.view.vo.TimeFlowISNode;
import com.dordenia.app.timeflow.constant.TimeFlowConstants;
import com.dordenia.app.timeflow.data.entity.TimeCard;
import com.dordenia.app.timeflow.data.entity.TimeInfo;
import com.dordenia.app.timeflow.iseditor.TfExplorerProcessor;
import com.dordenia.app.timeflow.util.ColorTools;
import com.dordenia.app.timeflow.util.TimeFlowUtil;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OComponent;
import com.dordenia.framework.widget.basic.OPopupMenu;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.sysplat.common.tool.date.OriDate;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPanelUI;
import java.util.Calendar;

/**
 * Each instance is bound to the one panel passed to its constructor; the renderer cache, overlay
 * and scroll handler are created once per instance and kept for its lifetime.
 */
public class OTimeAreaContentPanelUI extends BasicPanelUI {

	private UIAdapterUtil adapter;
	private int space;
	private OTimeAreaContentPanel comp;
	/**
	 * Not set in the constructor: update pulls it from the panel on the first paint, and
	 * forceUpdate, updateCurrentNode and the overlay read it only after that.
	 */
	private OTimeAreaContentPanelModel model;
	private BufferedImage bgImage;
	/**
	 * Horizontal pixel offset of the visible window into the whole time area; painting translates
	 * by its negative so node x coordinates stay in whole-area terms.
	 */
	private Integer viewStart; // 视图开始值
	private Handler handler; // 内部事件处理类实例
	private MouseListener mouseListener;
	private MouseMotionListener mouseMotionListener;
	private ScrollHandler scrollHandler;
	/**
	 * A child component of the panel; it is added to the panel from inside its own constructor.
	 */
	private CopyNodePanel copyNodePanel; // 复制层
	/**
	 * Keyed by node class name; getRender creates each renderer once and refreshes its scale and
	 * view size on later lookups.
	 */
	private Map<String, AbstractTAINodeRender> renderList; // 渲染器
	// 缓存值
	int viewWidth;
	int viewHeight;

	/**
	 * 构造函数
	 *
	 */
	public OTimeAreaContentPanelUI(JComponent c) {
		// The component must be an OTimeAreaContentPanel, otherwise the cast throws
		// ClassCastException.
		comp = (OTimeAreaContentPanel) c;
		adapter = UIAdapterUtil.getInstance();
		space = adapter.getGlobalBaseSize("SPACING");

		viewWidth = adapter.getFrameWidth();
		viewHeight = adapter.getFrameHeight() - adapter.getTaskBarHeight();

		// Creating the overlay here makes it a child of the panel as soon as the UI exists,
		// because its constructor adds itself to the panel.
		copyNodePanel = new CopyNodePanel(comp);
		renderList = new HashMap<String, AbstractTAINodeRender>();
		scrollHandler = new ScrollHandler(comp);
	}

	/**
	 * Swing's factory hook; each component gets its own instance because the delegate holds
	 * per-panel state such as the offset and the hovered node.
	 */
	public static ComponentUI createUI(JComponent c) {
		return new OTimeAreaContentPanelUI(c);
	}

	/**
	 * Returns a cached renderer for the node's type, creating it on first use. On later calls it
	 * pushes the current granularity (cast to int) and view size into the cached one, so a
	 * granularity change takes effect at the next paint. Returns null for any node type other than
	 * the two handled.
	 */
	private AbstractTAINodeRender getRender(OTimeAreaINode node) {
		if (node instanceof TimeFlowISNode) { // ISNode
			AbstractTAINodeRender render = renderList.get("TimeFlowISNode");
			if (render == null) {
				render = new TimeFlowISRenderEx(viewWidth, viewHeight,
						(int) model.getTimeGranular());
				renderList.put("TimeFlowISNode", render);
			} else {
				TimeFlowISRenderEx cardRender = (TimeFlowISRenderEx) render;
				cardRender.setTimeScale((int) model.getTimeGranular());
				cardRender.setViewWidth(viewWidth);
				cardRender.setViewHeight(viewHeight);
			}
			return render;
		} else if (node instanceof TFFestivalNode) { // 节日
			AbstractTAINodeRender render = renderList.get("TFFestivalNode");
			if (render == null) {
				render = new TFFestivalRender(viewHeight, (int) model.getTimeGranular());
				renderList.put("TFFestivalNode", render);
			} else {
				TFFestivalRender festivalRender = (TFFestivalRender) render;
				festivalRender.setTimeScale((int) model.getTimeGranular());
				festivalRender.setViewHeight(viewHeight);
			}
			return render;
		}
		return null;
	}

	/**
	 * Overrides update rather than paint, so ComponentUI's default background fill for opaque
	 * components does not happen here. Drawing order matters: nodes first, then the time-line
	 * shading over them, then the boundary tip last so nothing covers it.
	 */
	public void update(Graphics g, JComponent component) {
		// Nothing is painted until the model reports it is initialised.
		if (model == null) {
			model = comp.getModel();
		}
		if (model.isInit()) {
			// Recomputed from the model on every paint, so any offset set earlier by scrollView or
			// forceUpdate is replaced here before drawing.
			viewStart = model.calcViewStart();
			Graphics2D gtd = (Graphics2D) g;
			drawElements(gtd);
			drawTimeDivArea(gtd);
			if (isBoundary()) {
				drawBoundaryTips(gtd);
			}
		}
	}

	/**
	 * 图示当前时间在屏幕上方的区域
	 *
	 * @param gtd
	 */
	private void drawTimeDivArea(Graphics2D gtd) {
		// The line position is recomputed for the current panel width before it is read, so a
		// resize moves the line at the next paint.
		model.calc4Timeline(comp.getWidth());
		int pos = model.getTimeLinePos();

		Color clr = gtd.getColor();

		// An 80-pixel band left of the line fades from almost clear white to translucent blue at
		// the line, and a 100-pixel band on its right fades from translucent white to almost clear
		// grey. For pos 300, the left band covers x 220 to 299 and the right band x 300 to 399.
		GradientPaint maskL = new GradientPaint(pos - 80, 0f, new Color(1f,
				1f, 1f, 0.01f), pos, 0f, new Color(0f, 0.2f, 0.7f, 0.18f));
		gtd.setPaint(maskL);
		gtd.fillRect(pos - 80, 0, 80, comp.getHeight());

		GradientPaint maskR = new GradientPaint(pos, 0f, new Color(1f, 1f, 1f,
				0.2f), pos + 100, 0f, new Color(0.9f, 0.9f, 0.9f, 0.01f));
		gtd.setPaint(maskR);
		gtd.fillRect(pos, 0, 100, comp.getHeight());

		// Colour, stroke and paint are each restored after drawing, so later drawing on the same
		// Graphics is unaffected.
		gtd.setColor(clr);
		Stroke stoke = gtd.getStroke();
		gtd.setStroke(new BasicStroke(2f, BasicStroke.CAP_ROUND,
				BasicStroke.JOIN_ROUND));
		Paint paint = gtd.getPaint();
		// The line itself is 2 pixels wide, black at alpha 60 of 255.
		gtd.setPaint(new Color(0, 0, 0, 60));
		gtd.drawLine(pos, 0, pos, comp.getHeight());
		gtd.setPaint(paint);
		gtd.setStroke(stoke);
	}

	private void drawElements(Graphics2D gtd) {
		if (!model.hasData()) { // 没有数据时
			return;
		}
		// 数据渲染
		gtd.translate(-viewStart.intValue(), 0);

		List<OTimeAreaINode> subnodes = new ArrayList<OTimeAreaINode>();
		// The translation is undone before this early return as well, so the time-line and
		// boundary drawing that follow still use panel coordinates.
		if (model.getNodes() == null) {
			gtd.translate(viewStart.intValue(), 0);
			return;
		}
		// Copying into a new list lets the sort and reverse leave the model's own list order
		// untouched.
		subnodes.addAll(model.getNodes());
		// Sorted ascending and then reversed, so nodes are drawn in descending order and the node
		// that sorts first is painted last, on top of the others.
		ResourceUtil.sortByAsc(subnodes);
		Collections.reverse(subnodes);

		// Two passes: drawEx for every visible node, then draw for every visible node, so whatever
		// a drawEx call paints can be covered by any node's draw output. The false flag marks
		// main-layer painting; the overlay passes true for its copy of the hovered node.
		for (OTimeAreaINode node : subnodes) {
			if (node.isVisible()) {
				getRender(node).drawEx(node, gtd, false);
			}
		}

		for (OTimeAreaINode node : subnodes) {
			if (node.isVisible()) {
				getRender(node).draw(node, gtd, false);
			}
		}

		// Restores panel coordinates for the shading and tip drawn next.
		gtd.translate(viewStart.intValue(), 0);
	}

	/**
	 * 是否到达时间轴的边界
	 *
	 * @return
	 */
	private boolean isBoundary() {
		// True when the view start is within one minute of the period start. The difference is
		// taken as absolute, so either order counts; a view start one minute past the period start
		// gives 1 and shows the tip.
		if (Math.abs(OriDate.dateDiff(model.getDtTimeViewStart(),
				model.getDtTimePeriodStart(), Calendar.MINUTE)) <= 1) {
			return true;
		}
		return false;
	}

	/**
	 * 绘制到达底线提示
	 *
	 * @param gtd
	 */
	private void drawBoundaryTips(Graphics gtd) {
		// Drawn at x 10, halfway down the panel, in the small global font, with the text taken
		// from the localised resource.
		gtd.setFont(adapter.getGlobalFont("SMALL_FONT"));
		gtd.setColor(Color.red);
		gtd.drawString(adapter.getLocalString("TimeFlow_View_Label_Border"),
				10, comp.getHeight() / 2);
	}

	/**
	 * Installs the mouse listeners.
	 */
	protected void installListeners() {
		// Both fields receive the same Handler instance, so mouse and motion events share its
		// button state.
		if ((mouseListener = createMouseListener()) != null) {
			comp.addMouseListener(mouseListener);
		}
		if ((mouseMotionListener = createMouseMotionListener()) != null) {
			comp.addMouseMotionListener(mouseMotionListener);
		}
	}

	/**
	 * this uninstall listener methods
	 *
	 */
	protected void uninstallListeners() {
		if (mouseListener != null) {
			comp.removeMouseListener(mouseListener);
		}

		if (mouseMotionListener != null) {
			comp.removeMouseMotionListener(mouseMotionListener);
		}
	}

	public void uninstallUI(JComponent c) {
		super.uninstallUI(c);
		// unregister listeners
		uninstallListeners();
		// With the handler cleared, a later installUI builds a fresh Handler through getHandler
		// instead of reusing this one.
		handler = null;

	}

	public void installUI(JComponent c) {
		super.installUI(c);
		installListeners();
	}

	/**
	 * Returns the shared <code>Handler</code>, creating it on first use.
	 */
	private Handler getHandler() {
		if (handler == null) {
			handler = new Handler();
		}
		return handler;
	}

	public MouseListener createMouseListener() {
		return getHandler();
	}

	public MouseMotionListener createMouseMotionListener() {
		return getHandler();
	}

	/**
	 * Mouse handler that forwards events to the scroll handler and the
	 * copy layer.
	 */
	private class Handler extends MouseAdapter {

		/**
		 * Set on every press: false only for button 1 and true for any other button. Drags are
		 * ignored while it is true, so non-left drags neither scroll the view nor clear the
		 * overlay's node.
		 */
		private boolean isRightPress;

		@Override
		public void mousePressed(MouseEvent e) {

			// Every press goes to both receivers: the scroll handler records the drag origin, and
			// the overlay may open a node on a double press.
			scrollHandler.procMousePress(e);
			copyNodePanel.procMousePress(e);
			if (e.getButton() == MouseEvent.BUTTON1) {
				isRightPress = false;
			} else {
				isRightPress = true;
			}
		}

		@Override
		public void mouseMoved(MouseEvent e) {
			copyNodePanel.procMouseMoved(e);
		}

		@Override
		public void mouseClicked(MouseEvent e) {
			copyNodePanel.procMouseClicked(e);
		}

		@Override
		public void mouseDragged(MouseEvent e) {
			if (isRightPress) {
				return;
			}
			scrollHandler.procMouseDrag(e);
			copyNodePanel.procMouseDrag(e);
		}

	}

	/**
	 * Requires that model has already been fetched by an earlier update call.
	 */
	public void forceUpdate() {
		viewStart = model.calcViewStart();
		comp.repaint();
	}

	/**
	 * The parameter shadows the space field. Only the integer part is added: for 12.7 the offset
	 * grows by 12.
	 */
	public void scrollView(Double space) {
		viewStart = viewStart + space.intValue();
		comp.repaint();
	}

	/**
	 * Rebinds the overlay to the model node whose tf id equals that of the node it holds, so the
	 * hover state follows a node object that was replaced in the list. If no node matches, the
	 * overlay is cleared. It acts only when the overlay holds a TimeFlowISNode, and other node
	 * types in the list are skipped.
	 */
	public void updateCurrentNode() {
		if (copyNodePanel != null && copyNodePanel.getNode() != null
				&& copyNodePanel.getNode() instanceof TimeFlowISNode) {
			String id = ((TimeFlowISNode) copyNodePanel.getNode()).getTfId();
			for (OTimeAreaINode _node : model.getNodes()) {
				if (_node instanceof TimeFlowISNode) {
					if (((TimeFlowISNode) _node).getTfId().equals(id)) {
						copyNodePanel.setNode(_node);
						return;
					}
				}
			}
			copyNodePanel.setNode(null);
		}
	}

	/**
	 * 滚动处理器
	 *
	 */
	public class ScrollHandler {
		private OTimeAreaContentPanel panel;
		private Point dragStartPoint; // 滚动开始点
		/**
		 * Becomes true on the first press and stays true, so drag events that arrive before any
		 * press are ignored.
		 */
		private boolean isScroll; // 是否正在滚动

		public ScrollHandler(OTimeAreaContentPanel panel) {
			isScroll = false;
			this.panel = panel;
		}


		/**
		 * 处理鼠标按下
		 *
		 * @param e
		 */
		public void procMousePress(MouseEvent e) {
			isScroll = true;
			dragStartPoint = e.getPoint();
		}


		/**
		 * 处理鼠标拖动
		 *
		 * @param e
		 */
		public void procMouseDrag(MouseEvent e) {
			if (!isScroll) { // 不是滚动事件
				return;
			}
			if (panel.getModel().isLoadingData()) { // 加载数据过程中，不能滚动
				return;
			}
			Double dragDelta = 0d; // 拖动量
			// A drag to the right gives a negative delta, which moves the view toward the period
			// start. The origin is reset on each event, so every call handles only the movement
			// since the previous event.
			dragDelta = -(e.getX() - dragStartPoint.getX());
			dragStartPoint = e.getPoint();
			int width = panel.getWidth();
			Long totalMinutes = panel.getModel().getTimeAreaGap();
			// Pixels become minutes through the share of the panel width. With width 1000 and a
			// gap of 1440, a 50-pixel drag to the left gives 50 * 1440 / 1000 = 72 minutes.
			Double minutes = dragDelta * totalMinutes * 1.0 / width;
			// Fixed upper limit for the view end, parsed again on every drag.
			String periodEndTime = "2049-01-01 23:59:00";
			Date periodEndTime_temp = OriDate
					.getDate(periodEndTime, "yyyy-MM-dd HH:mm:ss");

			// If moving the view start by the truncated minutes would pass the period start, the
			// step is cut to the dateDiff between the two. The pixel delta is then recomputed from
			// those minutes with the same ratio. For example, a 72-minute step back with only 30
			// minutes left becomes a 30-minute step.
			if (OriDate.dateAdd(panel.getModel().getDtTimeViewStart(),
					Calendar.MINUTE, minutes.intValue()).compareTo(
					panel.getModel().getDtTimePeriodStart()) < 0) {
				minutes = OriDate.dateDiff(panel.getModel().getDtTimeViewStart(),
						panel.getModel().getDtTimePeriodStart(), Calendar.MINUTE)
						* 1.0;
				dragDelta = minutes * width / totalMinutes;
			}
			// The same clamp applies to the view end against the fixed upper limit, using the
			// minutes left after the first check.
			if (OriDate.dateAdd(panel.getModel().getDtTimeViewEnd(),
					Calendar.MINUTE, minutes.intValue()).compareTo(
					periodEndTime_temp) > 0) {
				minutes =OriDate.dateDiff(panel.getModel().getDtTimeViewEnd(),
						periodEndTime_temp, Calendar.MINUTE) * 1.0;
				dragDelta = minutes * width / totalMinutes;
			}

			// Steps under one minute are dropped. Because the origin was already moved, those
			// pixels do not add up across later drags.
			if (Math.abs(minutes) >= 1) { // 至少1分钟
				panel.scrollView(dragDelta, minutes);
			}
		}
	}

	/**
	 * 复制/移动节点的层
	 *
	 */
	public class CopyNodePanel extends OComponent implements ActionListener,
			ChangeListener {

		/**
		 * The node under the pointer, or null. setNode keeps its hover flag in step, so this
		 * overlay marks at most one node.
		 */
		private OTimeAreaINode node;
		private OTimeAreaContentPanel panel;
		private int scrollPos;
		/**
		 * Half the global spacing; used as the left shift when the granularity is 50400 or more.
		 */
		private int borderSize;
		private UIAdapterUtil adapter;
		private OPopupMenu popupMenu;
		/**
		 * Pointer position where the more menu was opened; the copy, communication and delete
		 * submenus open at the same spot.
		 */
		private Point location;

		public CopyNodePanel(OTimeAreaContentPanel panel) {
			this.panel = panel;
			adapter = UIAdapterUtil.getInstance();
			borderSize = adapter.getGlobalBaseSize("SPACING") / 2;
			setOpaque(false);
			setResizable(false);
			setLayout(null);
			setVisible(true);
			// Adding itself and moving to z-order 0 places the overlay above the panel's other
			// children, so it is painted last.
			this.panel.add(this);
			getParent().setComponentZOrder(this, 0);
		}


		public OTimeAreaINode getNode() {
			return node;
		}


		/**
		 * Clears the flag on the previous node before marking the new one. It repaints and
		 * revalidates the panel even when the node is unchanged or null.
		 */
		public void setNode(OTimeAreaINode node) {
			if(this.node != null){
				this.node.setHover(false);
			}
			this.node = node;
			if(this.node != null){
				this.node.setHover(true);
			}

			comp.repaint();
			comp.revalidate();
		}


		public void procMouseMoved(MouseEvent e) {
			// While data loads or a popup menu is open, hovering is frozen: the cursor is reset
			// and the held node is kept.
			if (panel.getModel().isLoadingData()) { // 加载数据过程中，不能找元素
				comp.getFrame().getMainPane()
						.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				return;
			}
			if (popupShowing()) {
				comp.getFrame().getMainPane()
						.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				return;
			}
			// The overlay is resized to the panel's bounds on every move so that it spans the
			// whole area.
			this.setBounds(panel.getBounds());

			// 查找包含当前点的元素
			OTimeAreaINode curNode = panel.fakeChooseElement(e.getPoint());
			if (curNode != null && !(curNode instanceof TFFestivalNode)) { // 包含当前点
				// The held node is replaced only once the pointer leaves its area, so among
				// overlapping nodes the one already held stays chosen while the pointer remains
				// inside it.
				if (node == null // 节点没有
						|| (node != null && !panel.getModel()
								.isNodeAreaContainsPoint((TimeFlowISNode) node,
										e.getPoint()))) { // 或者已有的节点范围不包含当前点
					setNode(curNode);
				}
				Point rectStart = new Point(node.getLocation().x,
						node.getLocation().y);
				// Hand cursor over the mark or more icon of the held node, default cursor anywhere
				// else inside it.
				if (panel.getModel().isMarckIconContainsPoint(rectStart,
						node.getWidth(), node.getHeight(), e.getPoint())
						|| panel.getModel().isMoreIconContainsPoint(rectStart,
								node.getWidth(), node.getHeight(), e.getPoint())) {
					comp.getFrame()
							.getMainPane()
							.setCursor(
									Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				} else {
					comp.getFrame()
							.getMainPane()
							.setCursor(
									Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				}
				return;
			}

			// Festival nodes and empty space release the held node.
			if (node != null) {
				setNode(null);
			}

			comp.getFrame()
					.getMainPane()
					.setCursor(
							Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}


		/**
		 * Only a left press on a held node is handled. A single press only builds the event type;
		 * a press with a click count above one sends the open notification.
		 */
		public void procMousePress(MouseEvent e) {
			if (e.getButton() != MouseEvent.BUTTON1 || node == null) {
				return;
			}
			if(model == null){
				return;
			}
			MouseEventRef type = new MouseEventRef();
			type.setType(MouseEventRef.EventActionType.MOUSELEFTCLICK);

			// 双击
			if(node instanceof TimeFlowISNode){
				if (e.getClickCount() > 1) { // 重复点击
					type.setType(MouseEventRef.EventActionType.MOUSEDBLCLICK);
					comp.notifyEvent(type, node, "open");
					// The click event that follows the press then finds node null and returns, so a
					// double-click only opens the node.
					setNode(null);
					comp.getFrame().getMainPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				}
			}

		}


		/**
		 * For a left click on the held node: for types 3 and 5, a hit on the mark icon sends an
		 * anchor notification and returns early. A hit on the more icon opens the more menu. Every
		 * path that does not return early ends with a none notification.
		 */
		public void procMouseClicked(MouseEvent e) {
			if (e.getButton() != MouseEvent.BUTTON1 || node == null) {
				return;
			}
			if(model == null){
				return;
			}
			MouseEventRef type = new MouseEventRef();
			type.setType(MouseEventRef.EventActionType.MOUSELEFTCLICK);

			if(node instanceof TimeFlowISNode){
				TimeFlowISNode node_temp = (TimeFlowISNode)node;
				if(node_temp.getTfisType() == 3 || node_temp.getTfisType() == 5){
					Point rectStart = new Point(node.getLocation().x,
							node.getLocation().y);
					// The first test uses the mark rectangle and passes its top-left in screen
					// coordinates. A rectangle at (40, 10) on a panel at screen (100, 200) gives
					// (140, 210). The second test runs only if the rectangle is null or missed,
					// and passes the pointer's screen position instead.
					Rectangle rect = model.getMarkIconArea(rectStart,
							node.getWidth(), node.getHeight());
					if (rect != null && rect.contains(e.getPoint())) {
						Point pOnScreen = comp.getLocationOnScreen();
						Point startOnScreen = new Point(rect.getLocation().x
								+ pOnScreen.x, rect.y + pOnScreen.y);
						comp.notifyEvent(type, node, "anchor", startOnScreen);
						return;
					}
					if(model.isMarckIconContainsPoint(rectStart, node.getWidth(),
							node.getHeight(), e.getPoint())){
						comp.notifyEvent(type, node, "anchor",
								e.getLocationOnScreen());
						return;
					}
				}

				Point rectStart = new Point(node.getLocation().x,
						node.getLocation().y);
				if(model.isMoreIconContainsPoint(rectStart, node.getWidth(),
						node.getHeight(), e.getPoint())){
					location = e.getPoint();
					// This overlay is passed as the menu's listener, so the chosen item comes back
					// through actionPerformed.
					popupMenu = PopupMenuManager.createMorePopupMenu(node_temp, this, false);
					popupMenu.show(CopyNodePanel.this, e.getPoint().x, e.getPoint().y);
				}

			}
			// Also sent after the more menu opens, because showing the menu does not end this
			// method.
			comp.notifyEvent(type, node, "none");
		}


		/**
		 * Reached only for left-button drags and after the scroll handler, so the overlay drops
		 * its node as soon as a scroll drag starts.
		 */
		public void procMouseDrag(MouseEvent e) {
			setNode(null); // 清除节点，鼠标出现是默认的样式(移动不了)
		}

		/**
		 * False until a menu has been created; after that it reports the visibility of the most
		 * recently created menu.
		 */
		private boolean popupShowing() {
			if (popupMenu != null) {
				return popupMenu.isVisible();
			}
			return false;
		}


		/**
		 * Draws the held node again on the overlay with the highlight flag set, so it appears
		 * above every node painted by the panel UI.
		 */
		protected void paintComponent(Graphics g) {
			if (node == null
					|| getRender(node) == null) {
				return;
			}
			scrollPos = viewStart;
			// Overlay coordinates are panel coordinates, so subtract the view start and shift left
			// by a fifth of the node width. For example, x 500, view start 200 and width 100 give
			// 280. At granularity 50400 or above, the border size is subtracted instead of the fifth.
			int translateX = node.getLocation().x - scrollPos
					- node.getWidth() / 5;
			int translateY = node.getLocation().y;
			if(panel.getTimeGranular() >= 50400){
				translateX = node.getLocation().x - scrollPos - borderSize;
				translateY = node.getLocation().y;
			}

			Graphics2D gtd = (Graphics2D) g;
			gtd.translate(translateX, translateY);

			// The translation is reversed afterwards, so the Graphics is left as it was received.
			getRender(node).draw(node, gtd, true);
			gtd.translate(-translateX, -translateY);
		}


		@Override
		public void actionPerformed(ActionEvent e) {
			String cmd = e.getActionCommand();
			if("share".equals(cmd)){
				MouseEventRef type = new MouseEventRef();
				type.setType(MouseEventRef.EventActionType.MOUSELEFTCLICK);
				comp.notifyEvent(type, node, "share");
				setNode(null);
				return;
			}
			if("completed".equals(cmd)){
				if(!TimeFlowUtils.checkUser(FrameUtil.getParentFrame(comp))){
					return;
				}
				MouseEventRef type = new MouseEventRef();
				type.setType(MouseEventRef.EventActionType.MOUSELEFTCLICK);
				comp.notifyEvent(type, node, "completed");
				setNode(null);
				return;
			}
			if("uncompleted".equals(cmd)){
				if(!TimeFlowUtils.checkUser(FrameUtil.getParentFrame(comp))){
					return;
				}
				MouseEventRef type = new MouseEventRef();
				type.setType(MouseEventRef.EventActionType.MOUSELEFTCLICK);
				comp.notifyEvent(type, node, "uncompleted");
				setNode(null);
				return;
			}

			if("color".equals(cmd)){
				if(!TimeFlowUtils.checkUser(FrameUtil.getParentFrame(comp))){
					return;
				}
				TimeFlowISNode tfNode = (TimeFlowISNode)node;
				ColorTools.ColorIndex[] cIndex = ColorTools.getTodoColors();
				if(TimeFlowUtil.isLesson(tfNode.getCategories())){
					cIndex = ColorTools.getLessonColors();
				}
				List<ColorTools.ColorIndex> colorIndexs = new ArrayList<ColorTools.ColorIndex>(Arrays.asList(cIndex));
				int defaultIndex = TimeFlowCacheManager.getDefaultColor(tfNode);
				int selectIndex = defaultIndex;
				JSONObject color = tfNode.getColor();
				if(color != null && color.length() > 0){
					int uncompletedIndex = color.optInt("color1", 0);
					if(uncompletedIndex != 0){
						selectIndex = uncompletedIndex;
					}
				}
				SetColorFrame colorFrame = new SetColorFrame(tfNode, colorIndexs, defaultIndex, selectIndex);
				colorFrame.open();
				colorFrame.lockFrame(FrameUtil.getParentFrame(comp));
				// Cleared directly rather than through setNode, so the node keeps its hover flag
				// and no repaint is requested here.
				node = null;
				return;
			}

			if("postpone".equals(cmd)){ // 推迟
				if(node != null && node instanceof TimeFlowISNode){ // ISNode
					if (VipUtils.hasFuncAccess("002002001")) {
						TimeFlowISNode tfNode = (TimeFlowISNode)node;
						// Loads every card sharing the node's pipsid, ordered by start time.
						List<TimeCard> cards = TimeFlowServiceUtils.getTimeCardByCondition("pipsid ='"
								+ String.valueOf(tfNode.getPipsid()).replace("'", "''") + "' order by starttime asc");
						TimeCard relatedCard = null;
						// The card whose id matches the node is cloned for the dialog, and the
						// original in the loaded list is flagged deleted before that list is
						// passed to hasCard.
						for(TimeCard card : cards){
							if(card.getId().equals(tfNode.getTfId())){
								relatedCard = card.clone();
								card.setDeleted(true);
								break;
							}
						}
						if(relatedCard != null){
							boolean create = false;
							InfoSnippet infoSnippet = TfExplorerProcessor.getInfoSnippet(relatedCard.getIsid());
							// Cycle id 1 is handled as non-repeating. For other cycles, the
							// snippet's process times are set to this card's start and end. If
							// hasCard also finds a card of action type One, the snippet is first
							// saved as a new copy with fresh created and updated times, and create
							// is set; the dialog reports this back through isCreate.
							if(relatedCard.getCycle().getCycleId() != 1){ // 循环
								if(TimeFlowUtils.hasCard(cards, TimeFlowConstants.ActionType.One)){
									create = true;
									String nodeId = TimeFlowUtils.getNodeIdByPath(relatedCard.getInfocat());
									infoSnippet = TfExplorerProcessor.saveasInfoSnippet(infoSnippet, nodeId, true);
									Date current = new Date();
									infoSnippet.getMainstruct().put("createdtime", current);
									infoSnippet.getMainstruct().put("updatedtime", current);
								}
								infoSnippet.getMainstruct().put("procstarttime", relatedCard.getStart());
								infoSnippet.getMainstruct().put("procendtime", relatedCard.getEnd());
							}
							String title = adapter.getLocalString("TimeFlow_CardFunc_Postpone");
							PostponeFrame postponeFrame = new PostponeFrame(title, infoSnippet, relatedCard, create);
							postponeFrame.open();
							postponeFrame.lockFrame(FrameUtil.getParentFrame(comp));
							// This overlay listens to the dialog, so stateChanged receives its
							// result.
							postponeFrame.addChangeListener(this);
						}
					}else{
						VipUtils.lookVipRights("002002001");
					}
				}
			}else if("copy".equals(cmd)){ // 复制
				if(node instanceof TimeFlowISNode){ // isnode
					if (VipUtils.hasFuncAccess("002002002")) {
						TimeFlowISNode tfNode = (TimeFlowISNode)node;
						if(TimeFlowUtil.isTodo(tfNode.getCategories()) && tfNode.getCycleInfo().getCycleId() != 1){
							popupMenu.setVisible(false);
							popupMenu = PopupMenuManager.createCopyPopupMenu(tfNode, this);
							popupMenu.show(CopyNodePanel.this, location.x, location.y);
						}else{
							panel.getFrame().showWaiting(true, adapter.getLocalString("TimeFlow_Editor_Waiting_Tip_Copy"));

							// The notification and the clearing of the node run on the pool
							// thread, and that thread also hides the waiting indicator.
							FixedThreadPool.getInstance().execute(new Runnable(){

								public void run() {
									MouseEventRef type = new MouseEventRef();
									type.setType(MouseEventRef.EventActionType.MOUSELEFTCLICK);
									comp.notifyEvent(type, tfNode, "copyOne");
									node = null;
									panel.getFrame().showWaiting(false, adapter.getLocalString("TimeFlow_Editor_Waiting_Tip_Copy"));
								}

							});
						}
					}else{
						VipUtils.lookVipRights("002002002");
					}
				}
			}else if("copyOne".equals(cmd)) {
				panel.getFrame().showWaiting(true, adapter.getLocalString("TimeFlow_Editor_Waiting_Tip_Copy"));
				// The node is captured before the task is queued, so the notification targets it
				// even if the field changes before the task runs.
				final OTimeAreaINode target = node;
				FixedThreadPool.getInstance().execute(new Runnable(){
					@Override
					public void run() {
						MouseEventRef type = new MouseEventRef();
						type.setType(MouseEventRef.EventActionType.MOUSELEFTCLICK);
						comp.notifyEvent(type, target, "copyOne");
						node = null;
						panel.getFrame().showWaiting(false, adapter.getLocalString("TimeFlow_Editor_Waiting_Tip_Copy"));
					}
				});
			}else if("copyAll".equals(cmd)) {
				panel.getFrame().showWaiting(true, adapter.getLocalString("TimeFlow_Editor_Waiting_Tip_Copy"));
				final OTimeAreaINode target = node;
				FixedThreadPool.getInstance().execute(new Runnable(){
					@Override
					public void run() {
						MouseEventRef type = new MouseEventRef();
						type.setType(MouseEventRef.EventActionType.MOUSELEFTCLICK);
						comp.notifyEvent(type, target, "copyAll");
						node = null;
						panel.getFrame().showWaiting(false, adapter.getLocalString("TimeFlow_Editor_Waiting_Tip_Copy"));
					}
				});
			}else if("commu".equals(cmd)) {
				if(node instanceof TimeFlowISNode){
					TimeFlowISNode tfNode = (TimeFlowISNode)node;
					// The more menu is hidden before checkUser, so it closes even when the check
					// fails.
					popupMenu.setVisible(false);
					if(!TimeFlowUtils.checkUser(FrameUtil.getParentFrame(comp))){
						return;
					}
					popupMenu = PopupMenuManager.createCommuPopupMenu(
							tfNode, this);
					popupMenu.show(CopyNodePanel.this, location.x, location.y);
				}
			}else if("commu_create".equals(cmd)) {
				// The panel's parent shows a wait cursor until the pool task finishes and restores
				// the default one.
				comp.getParent().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				final OTimeAreaINode target = node;
				FixedThreadPool.getInstance().execute(() -> {
					MouseEventRef type = new MouseEventRef();
					type.setType(MouseEventRef.EventActionType.MOUSELEFTCLICK);
					comp.notifyEvent(type, target, "commu_create");
					node = null;
					comp.getParent().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				});
			}else if("commu_check".equals(cmd)) {
				comp.getParent().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				final OTimeAreaINode target = node;
				FixedThreadPool.getInstance().execute(() -> {
					MouseEventRef type = new MouseEventRef();
					type.setType(MouseEventRef.EventActionType.MOUSELEFTCLICK);
					comp.notifyEvent(type, target, "commu_check");
					node = null;
					comp.getParent().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				});
			}else if("delete".equals(cmd)){ // 删除
				if(node instanceof TimeFlowISNode){ // isnode
					TimeFlowISNode tfNode = (TimeFlowISNode)node;
					if(TimeFlowUtil.isTodo(tfNode.getCategories()) && tfNode.getCycleInfo().getCycleId() != 1){
						popupMenu.setVisible(false);
						if(TimeFlowUtils.checkEditing(tfNode)){ // 正在编辑
							TimeFlowUtils.showAlertFrame(adapter.getLocalString("TimeFlow_Warn_Memo_DeleteAlert"), FrameUtil.getParentFrame(comp));
						}else{
							popupMenu = PopupMenuManager.createDeletePopupMenu(tfNode, this);
							popupMenu.show(CopyNodePanel.this, location.x, location.y);
						}
					}else{
						if(!TimeFlowUtils.checkUser(FrameUtil.getParentFrame(comp))){
							return;
						}
						MouseEventRef type = new MouseEventRef();
						type.setType(MouseEventRef.EventActionType.MOUSELEFTCLICK);
						comp.notifyEvent(type, node, "delete");
						setNode(null);
					}
				}
			}else if("deleteOne".equals(cmd)) {
				// The three scoped deletes share one function access check, whereas deleteAll
				// requires checkUser instead.
				if (VipUtils.hasFuncAccess("002002004")) {
					MouseEventRef type = new MouseEventRef();
					type.setType(MouseEventRef.EventActionType.MOUSELEFTCLICK);
					comp.notifyEvent(type, node, "deleteOne");
					setNode(null);
				}else {
					VipUtils.lookVipRights("002002004");
				}
			}else if("deleteOneAndAfter".equals(cmd)) {
				if (VipUtils.hasFuncAccess("002002004")) {
					MouseEventRef type = new MouseEventRef();
					type.setType(MouseEventRef.EventActionType.MOUSELEFTCLICK);
					comp.notifyEvent(type, node, "deleteOneAndAfter");
					setNode(null);
				}else {
					VipUtils.lookVipRights("002002004");
				}
			}else if("deleteCompleted".equals(cmd)) {
				if (VipUtils.hasFuncAccess("002002004")) {
					MouseEventRef type = new MouseEventRef();
					type.setType(MouseEventRef.EventActionType.MOUSELEFTCLICK);
					comp.notifyEvent(type, node, "deleteCompleted");
					setNode(null);
				}else {
					VipUtils.lookVipRights("002002004");
				}
			}else if("deleteAll".equals(cmd)) {
				if(!TimeFlowUtils.checkUser(FrameUtil.getParentFrame(comp))){
					return;
				}
				MouseEventRef type = new MouseEventRef();
				type.setType(MouseEventRef.EventActionType.MOUSELEFTCLICK);
				comp.notifyEvent(type, node, "deleteAll");
				setNode(null);
			}

		}


		@Override
		public void stateChanged(ChangeEvent e) {
			Object source = e.getSource();
			if(source instanceof PostponeFrame){

				PostponeFrame frame = (PostponeFrame)source;
				InfoSnippet info = frame.getInfoSnippet();
				TimeCard relatedCard = frame.getTimeCard();
				boolean cycle = relatedCard.getCycle().getCycleId() != 1;
				if(cycle){
					TimeInfo timeInfo = new TimeInfo();
					timeInfo.setInfoSnippet(info);
					timeInfo.setRelateCard(relatedCard);
					timeInfo.setAfterTimeLen(relatedCard.getAfterTimeLen());
					if(frame.isCreate()){
						/** 记录分离，生成新的isnode, timecard*/
						if(!TfExplorerProcessor.handleInfoSnippetBeforeSave(info)){
							return;
						}
						panel.getFrame().showWaiting(true, adapter.getLocalString("TimeFlow_Editor_Waiting_Tip_Postpone"));

						FixedThreadPool.getInstance().execute(new Runnable(){

							public void run() {
								MouseEventRef type = new MouseEventRef();
								type.setType(MouseEventRef.EventActionType.MOUSELEFTCLICK);
								comp.notifyEvent(type, timeInfo, "postponeOneCreate");
								node = null;
								panel.getFrame().showWaiting(false, adapter.getLocalString("TimeFlow_Editor_Waiting_Tip_Postpone"));
							}

						});

					}else{
						// 编辑
						panel.getFrame().showWaiting(true, adapter.getLocalString("TimeFlow_Editor_Waiting_Tip_Postpone"));
						FixedThreadPool.getInstance().execute(new Runnable(){

							public void run() {
								MouseEventRef type = new MouseEventRef();
								type.setType(MouseEventRef.EventActionType.MOUSELEFTCLICK);
								comp.notifyEvent(type, timeInfo, "postponeOneUpdate");
								node = null;
								panel.getFrame().showWaiting(false, adapter.getLocalString("TimeFlow_Editor_Waiting_Tip_Postpone"));
							}

						});

					}
				}else{
					// Built outside any task and only read by the pool thread.
					TimeInfo timeInfo = new TimeInfo();
					timeInfo.setInfoSnippet(info);
					timeInfo.setRelateCard(relatedCard);
					timeInfo.setAfterTimeLen(relatedCard.getAfterTimeLen());
					panel.getFrame().showWaiting(true, adapter.getLocalString("TimeFlow_Editor_Waiting_Tip_Postpone"));
					FixedThreadPool.getInstance().execute(new Runnable(){

						public void run() {
							MouseEventRef type = new MouseEventRef();
							type.setType(MouseEventRef.EventActionType.MOUSELEFTCLICK);
							comp.notifyEvent(type, timeInfo, "postpone");
							node = null;
							panel.getFrame().showWaiting(false, adapter.getLocalString("TimeFlow_Editor_Waiting_Tip_Postpone"));
						}

					});
				}
			}
		}

	}
}
