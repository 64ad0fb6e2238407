/*
 * Paints the time-area content panel and routes mouse input on it. On each paint, update() fetches
 * the model from the panel the first time and recomputes the horizontal offset viewStart. It then
 * draws the nodes through renderers cached per node class, a timeline marker with gradient masks,
 * and a red tip when the view sits at the period start. A single Handler forwards presses, moves,
 * clicks and drags to ScrollHandler and to CopyNodePanel. ScrollHandler turns drag pixels into
 * clamped minutes. CopyNodePanel is an overlay that redraws the hovered node enlarged, owns the
 * popup menus, and turns menu choices and postpone results into notifyEvent calls on the panel.
 */
package com.dordenia.app.timeflow.client.comp.timeview;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.timeflow.client.comp.event.MouseEventRef;
import com.dordenia.app.timeflow.client.comp.interfaces.AbstractTAINodeRender;
import com.dordenia.app.timeflow.client.comp.interfaces.OTimeAreaINode;
import com.dordenia.app.timeflow.client.comp.pane.PostponeFrame;
import com.dordenia.app.timeflow.client.util.TimeFlowServiceUtils;
import com.dordenia.app.timeflow.client.util.TimeFlowUtils;
import com.dordenia.app.timeflow.client.util.VipUtils;
import com.dordenia.app.timeflow.client.view.vo.TFFestivalNode;
import com.dordenia.app.timeflow.client.view.vo.TimeFlowISNode;
import com.dordenia.app.timeflow.constant.TimeFlowConstants;
import com.dordenia.app.timeflow.data.entity.TimeCard;
import com.dordenia.app.timeflow.data.entity.TimeInfo;
import com.dordenia.app.timeflow.iseditor.TfExplorerProcessor;
import com.dordenia.app.timeflow.util.TimeFlowUtil;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OComponent;
import com.dordenia.framework.widget.basic.OMenuItem;
import com.dordenia.framework.widget.basic.OPopupMenu;
import com.dordenia.framework.widget.basic.model.OMenuItemModel;
import com.dordenia.sysplat.common.tool.date.OriDate;

import java.awt.BasicStroke;
import java.awt.Color;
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
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPanelUI;

/**
 * Swing UI delegate for OTimeAreaContentPanel, built through createUI. viewStart is the shared
 * scroll offset: update() writes it, and both drawElements and the overlay's paintComponent read
 * it.
 */
public class OTimeAreaContentPanelUI extends BasicPanelUI {
	private UIAdapterUtil adapter;
	private OTimeAreaContentPanel comp;
	/**
	 * Stays null until the first update() call. forceUpdate, getRender and the drag path read it
	 * directly, so they rely on at least one paint having happened.
	 */
	private OTimeAreaContentPanelModel model;
	private BufferedImage bgImage;
	// 元件窗口的距离
	private int space;
	// view 开始点
	private Integer viewStart;

	/**
	 * Built lazily by getHandler. The same instance serves as both the mouse listener and the
	 * motion listener.
	 */
	private Handler handler;
	private MouseListener mouseListener;
	private MouseMotionListener mouseMotionListener;
	private ScrollHandler scrollHandler;
	/**
	 * Created in the constructor, where it adds itself to the panel as a child.
	 */
	private CopyNodePanel copyNodePanel;

	// ------------------------------ 绘制view
	// --------------------------------------------------------
	private Map<String, AbstractTAINodeRender> renderList;

	// 页面宽度
	int viewWidth;
	// 页面高度,去掉任务栏高度
	int viewHeight;

	/**
	 * Spacing and frame size are read once here. viewHeight is the frame height minus the task bar
	 * height, and renderers receive these values at creation and again on each getRender call.
	 */
	public OTimeAreaContentPanelUI(JComponent c) {
		comp = (OTimeAreaContentPanel) c;
		adapter = UIAdapterUtil.getInstance();
		space = adapter.getGlobalBaseSize("SPACING");
		viewWidth = adapter.getFrameWidth();
		viewHeight = adapter.getFrameHeight() - adapter.getTaskBarHeight();

		copyNodePanel = new CopyNodePanel(comp);
		renderList = new HashMap<String, AbstractTAINodeRender>();

		scrollHandler = new ScrollHandler(comp);
	}

	/**
	 * Swing's factory hook: each component gets its own delegate instance, and the delegate casts
	 * the component to OTimeAreaContentPanel.
	 */
	public static ComponentUI createUI(JComponent c) {
		return new OTimeAreaContentPanelUI(c);
	}

	/**
	 * 根据元件类型获取渲染器.
	 * 
	 * @param anode 渲染节点
	 * @return 渲染器
	 */
	private AbstractTAINodeRender getRender(OTimeAreaINode anode) {
		// Renderers are cached under a fixed key for each node class, so one instance serves every
		// node of that class. On reuse, its time scale and view size are refreshed from the
		// current model and fields, because the granularity can differ between paints.
		if (anode instanceof TimeFlowISNode) {
			AbstractTAINodeRender render = renderList.get("TimeFlowISNode");
			if (render == null) {
				// The model's time granularity is narrowed to int for the renderer's time scale.
				render = new TimeFlowISRenderEx(viewWidth, viewHeight, (int) model.getTimeGranular());
				renderList.put("TimeFlowISNode", render);
			} else {
				// The cast holds because only this branch ever stores an entry under
				// "TimeFlowISNode".
				TimeFlowISRenderEx cardRender = (TimeFlowISRenderEx) render;
				// 更新一下页面宽度和时间尺度
				cardRender.setTimeScale((int) model.getTimeGranular());
				cardRender.setViewWidth(viewWidth);
				cardRender.setViewHeight(viewHeight);
			}
			return render;
		} else if (anode instanceof TFFestivalNode) {
			AbstractTAINodeRender render = renderList.get("TFFestivalNode");
			if (render == null) {
				render = new TFFestivalRender();
				renderList.put("TFFestivalNode", render);
			} else {
				// Festival renderers take only the time scale and the height; their width is never
				// pushed.
				TFFestivalRender festivalRender = (TFFestivalRender) render;
				// 更新时间尺度
				festivalRender.setTimeScale((int) model.getTimeGranular());
				festivalRender.setViewHeight(viewHeight);
			}
			return render;
		} else {
			// Any other node class gets null. paintComponent checks for this, while drawElements
			// assumes every visible node is one of the two classes above.
			return null;
		}
	}

	@Override
	public void update(Graphics g, JComponent component) {
		if (model == null) {
			model = comp.getModel();
		}
		// Nothing is drawn until the model reports it is initialised. viewStart is recomputed on
		// every paint, so a value set by scrollView only lasts until the next repaint.
		if (model.isInit()) {
			viewStart = model.calcViewStart();
		} else {
			return;
		}
		Graphics2D gtd = (Graphics2D) g;

		// Order matters: nodes first, then the translucent timeline masks over them, then the
		// boundary tip on top of everything.
		drawElements(gtd);
		drawTimeDivArea(gtd);
		if (isBoundary()) {
			drawBoundaryTips(gtd);
		}
	}

	/**
	 * 绘制时间分割线.
	 * 
	 * @param gtd 绘制变量
	 */
	private void drawTimeDivArea(Graphics2D gtd) {
		// calc4Timeline must run with the current width before getTimeLinePos is read, since it
		// sets that position.
		model.calc4Timeline(comp.getWidth());
		int pos = model.getTimeLinePos();
		Color clr = gtd.getColor();
		// Left mask: an 80 px band ending at the line that fades from almost clear to a
		// translucent blue. For pos = 500 it covers x 420 to 500, and the right mask covers 500 to
		// 600.
		GradientPaint maskL = new GradientPaint(pos - 80, 0, new Color(1, 1, 1, 0.01f), pos, 0,
				new Color(0, 0.2f, 0.7f, 0.18f));
		gtd.setPaint(maskL);
		gtd.fillRect(pos - 80, 0, 80, comp.getHeight());
		GradientPaint maskR = new GradientPaint(pos, 0, new Color(1, 1, 1, 0.2f), pos + 100, 0,
				new Color(0.9f, 0.9f, 0.9f, 0.01f));
		gtd.setPaint(maskR);
		gtd.fillRect(pos, 0, 100, comp.getHeight());
		// The colour, stroke and paint are each saved and restored, so later painting on this
		// Graphics is unaffected by the masks and the 2 px line.
		gtd.setColor(clr);
		Stroke stoke = gtd.getStroke();
		gtd.setStroke(new BasicStroke(2.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		Paint paint = gtd.getPaint();
		gtd.setPaint(new Color(0, 0, 0, 60));
		// The line is black at alpha 60, running the full panel height at the timeline position.
		gtd.drawLine(pos, 0, pos, comp.getHeight());
		gtd.setPaint(paint);
		gtd.setStroke(stoke);
	}

	/**
	 * 绘制元素.
	 * 
	 * @param gtd 绘制变量
	 */
	private void drawElements(Graphics2D gtd) {
		// With no data nothing is drawn, and no translation is applied.
		if (!model.hasData()) {
			return;
		}
		// Node x positions are on the scrolled timeline. Shifting by -viewStart maps them into
		// panel space: with viewStart 1200, a node at x 1250 lands at 50.
		gtd.translate(-viewStart, 0);
		List<OTimeAreaINode> subnodes = new ArrayList<OTimeAreaINode>();
		if (model.getNodes() == null) {
			return;
		}
		// The nodes are copied into a new list, so the sort and reverse below do not reorder the
		// model's own list.
		subnodes.addAll(model.getNodes());
		// 将元素按由小到大排序
		ResourceUtil.sortByAsc(subnodes);
		// 反转，从大到小渲染
		Collections.reverse(subnodes);
		// There are two passes: drawEx runs for every visible node before any draw call, so all
		// drawEx output lies beneath every node's main rendering.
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

		// The translation is undone so the timeline masks that follow are drawn in plain panel
		// coordinates.
		gtd.translate(viewStart, 0);
	}

	/**
	 * 判断是否是"时光边境"需要进行特殊处理
	 */
	private boolean isBoundary() {
		// Uses the absolute minute difference, so a view start up to one minute before or after
		// the period start both count as the boundary.
		if (Math.abs(OriDate.dateDiff(model.getDtTimeViewStart(), model.getDtTimePeriodStart(),
				Calendar.MINUTE)) <= 1) {
			return true;
		}
		return false;
	}

	private void drawBoundaryTips(Graphics gtd) {
		// The localized tip is drawn at x 10, halfway down the panel, in the small global font.
		gtd.setFont(adapter.getGlobalFont("SMALL_FONT"));
		gtd.setColor(Color.red);
		gtd.drawString(adapter.getLocalString("TimeFlow_View_Label_Border"), 10,
				comp.getHeight() / 2);
	}

	protected void installListeners() {
		// createMouseListener and createMouseMotionListener both return getHandler(), so one
		// Handler object receives both event kinds.
		if ((mouseListener = createMouseListener()) != null) {
			comp.addMouseListener(mouseListener);
		}
		if ((mouseMotionListener = createMouseMotionListener()) != null) {
			comp.addMouseMotionListener(mouseMotionListener);
		}
	}

	/**
	 * Removes only listeners that were actually installed.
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
		uninstallListeners();
		// The handler is cleared after its listeners are removed, so a later installUI builds a
		// fresh Handler.
		handler = null;
	}

	public void installUI(JComponent c) {
		super.installUI(c);
		installListeners();
	}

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
	 * Every event goes to the scroll logic first and then to the overlay, so scrolling sees the
	 * press before the overlay reacts to it.
	 */
	private class Handler extends MouseAdapter {

		private boolean isRightPress;

		@Override
		public void mousePressed(MouseEvent e) {
			// The scroll start point is recorded for every button, while the overlay only acts on
			// left presses.
			scrollHandler.procMousePress(e);
			copyNodePanel.procMousePress(e);
			if (e.getButton() == MouseEvent.BUTTON1) {
				// Any button other than BUTTON1, right or middle, sets the flag that blocks
				// dragging.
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
			// 非左键按下时不能移动视图
			if (isRightPress) {
				return;
			}
			// Both scrolling and clearing the hovered overlay node happen only during a
			// left-button drag.
			scrollHandler.procMouseDrag(e);
			copyNodePanel.procMouseDrag(e);
		}
	}

	/**
	 * 刷新试图.
	 */
	public void forceUpdate() {
		// Recomputes the offset from the model and repaints; this needs model to be set already.
		viewStart = model.calcViewStart();
		comp.repaint();
	}

	/**
	 * scroll界面.
	 * 
	 * @param space
	 */
	public void scrollView(Double space) {
		// Double.intValue truncates toward zero: 12.7 adds 12 and -3.9 adds -3. viewStart must
		// already be set, because it is unboxed here.
		viewStart = viewStart + space.intValue();
		comp.repaint();
	}

	/**
	 * 刷新当前element.
	 */
	public void updateCurrentNode() {
		// Rebinds the overlay to the node with the same tfId in the model's current node list.
		// This only happens when the overlay holds a TimeFlowISNode.
		if (copyNodePanel != null && copyNodePanel.getNode() != null
				&& copyNodePanel.getNode() instanceof TimeFlowISNode) {
			TimeFlowISNode temp = (TimeFlowISNode) copyNodePanel.getNode();
			String id = temp.getTfId();
			for (OTimeAreaINode _node : model.getNodes()) {
				if (_node instanceof TimeFlowISNode) {
					// Nodes are matched by tfId rather than by reference. Each TimeFlowISNode in
					// the list needs a non-null tfId for this comparison.
					if (((TimeFlowISNode) _node).getTfId().equals(id)) {
						copyNodePanel.setNode(_node);
						return;
					}
				}
			}
			// When no node in the list carries the id, the overlay drops its node and clears its
			// hover flag.
			copyNodePanel.setNode(null);
		}
	}

	/**
	 * 全局滚动处理.
	 */
	public class ScrollHandler {

		private OTimeAreaContentPanel panel;
		private Point dragStartPoint;
		private boolean isScroll = false;

		public ScrollHandler(OTimeAreaContentPanel panel) {
			this.panel = panel;
		}

		/**
		 * Every press arms scrolling and resets the reference point, so each drag is measured from
		 * where it began.
		 */
		public void procMousePress(MouseEvent e) {
			isScroll = true;
			dragStartPoint = e.getPoint();
		}

		public void procMouseDrag(MouseEvent e) {
			if (!isScroll) {
				return;
			}
			// While data is loading the drag is ignored, and dragStartPoint is not advanced
			// either.
			if (panel.getModel().isLoadingData()) {
				return;
			}
			Double dragDelta = 0.0;
			// NOTION 这里按照鼠标移动的方向进行向量计算
			dragDelta = -(e.getX() - dragStartPoint.getX());
			// The reference point moves each event, so each call handles only the increment since
			// the previous drag event.
			dragStartPoint = e.getPoint();
			// minutes = delta × timeAreaGap / width. With width 1000 and a gap of 1440, a delta of
			// -40 becomes -57.6 minutes.
			int width = panel.getWidth();
			// 时间轴长度，比如一天共有多少分钟，有多少秒......
			Long totalMinutes = panel.getModel().getTimeAreaGap();
			// 拖动距离对应的时间长度
			Double minutes = dragDelta * totalMinutes * 1.0 / width;
			// 设置一下最晚期用于取出最晚日期内容
			String periodEndTime_ = "2049-01-01 23:59:00";
			// This fixed upper limit is parsed on every drag event.
			Date periodEndTime_temp = OriDate.getDate(periodEndTime_, "yyyy-MM-dd HH:mm:ss");
			// Lower clamp: if the shifted view start (minutes truncated to int) falls before the
			// period start, minutes becomes the dateDiff between them. The pixel delta is then
			// rebuilt with the same ratio: 10 minutes at width 1000 and gap 1440 gives about 6.9
			// px.
			if (OriDate.dateAdd(panel.getModel().getDtTimeViewStart(), Calendar.MINUTE,
					minutes.intValue()).compareTo(panel.getModel().getDtTimePeriodStart()) < 0) {
				minutes = OriDate.dateDiff(panel.getModel().getDtTimeViewStart(),
						panel.getModel().getDtTimePeriodStart(), Calendar.MINUTE) * 1.0;
				dragDelta = minutes * width / totalMinutes;
			}
			// Upper clamp: the same rebuild of minutes and pixels applies when the shifted view
			// end passes the fixed latest end time.
			if (OriDate.dateAdd(panel.getModel().getDtTimeViewEnd(), Calendar.MINUTE,
					minutes.intValue()).compareTo(periodEndTime_temp) > 0) {
				minutes = OriDate.dateDiff(panel.getModel().getDtTimeViewEnd(), periodEndTime_temp,
						Calendar.MINUTE) * 1.0;
				dragDelta = minutes * width / totalMinutes;
			}
			// Shifts under one minute are dropped, and because the start point has already
			// advanced they are lost rather than accumulated. With width 2000 and a gap of 60, one
			// pixel is 0.03 min, so a single event needs about 34 px to scroll.
			if (Math.abs(minutes) >= 1.0) {
				panel.scrollView(dragDelta, minutes);
			}
		}
	}

	/**
	 * 复制元素面板.
	 */
	public class CopyNodePanel extends OComponent implements ActionListener, ChangeListener {

		/**
		 * The hovered node. setNode toggles its hover flag and repaints, while the action handlers
		 * below assign null directly, which skips both.
		 */
		private OTimeAreaINode node;
		private OTimeAreaContentPanel panel;
		/**
		 * A copy of the outer viewStart, taken at each paint.
		 */
		private int scrollPos;
		/**
		 * Half of the global SPACING size, used as the left margin at large time granularities.
		 */
		private int borderSize;
		private UIAdapterUtil adapter;

		/**
		 * popupMenu is the menu currently shown, which popupShowing checks. location is the click
		 * point that opened it, reused to show follow-up copy and delete menus in the same place.
		 */
		private OPopupMenu popupMenu;
		private Point location;

		/**
		 * Each numbered menu field is rebuilt on every request. Its number matches the MENU_
		 * constant of the menu it holds.
		 */
		private OPopupMenu popupMenu1;
		private OPopupMenu popupMenu2;
		private OPopupMenu popupMenu3;
		private OPopupMenu popupMenu4;
		private OPopupMenu popupMenu5;
		private OPopupMenu popupMenu6;
		private OPopupMenu popupMenu7;
		private OPopupMenu popupMenu8;
		private OPopupMenu popupMenu9;

		public CopyNodePanel(OTimeAreaContentPanel panel) {
			this.panel = panel;
			adapter = UIAdapterUtil.getInstance();
			borderSize = adapter.getGlobalBaseSize("SPACING") / 2;

			setOpaque(false);
			setResizable(false);
			setLayout(null);
			setVisible(true);

			// After being added, the overlay is moved to z-order 0, which Swing paints last, so it
			// appears above the panel's other children.
			this.panel.add(this);
			getParent().setComponentZOrder(this, 0);
		}

		public OTimeAreaINode getNode() {
			return node;
		}

		/**
		 * Clears the hover flag on the previous node, sets it on the new one, then repaints and
		 * revalidates the whole panel.
		 */
		public void setNode(OTimeAreaINode node) {
			if (this.node != null) {
				this.node.setHover(false);
			}
			this.node = node;
			if (this.node != null) {
				this.node.setHover(true);
			}
			comp.repaint();
			comp.revalidate();
		}

		/**
		 * 处理鼠标浮动事件.
		 * 
		 * @param e 鼠标事件
		 */
		public void procMouseMoved(MouseEvent e) {
			// While loading, or while a menu is open, the hover is frozen, so it stays on the node
			// the menu belongs to.
			if (panel.getModel().isLoadingData() || popupShowing()) {
				return;
			}
			MouseEventRef type = new MouseEventRef();
			type.setType(MouseEventRef.EventActionType.MOUSEOVER);
			// The overlay is resized to the panel's bounds on every move.
			this.setBounds(panel.getBounds());
			OTimeAreaINode curNode = panel.fakeChooseElement(e.getPoint());
			// 如果鼠标移动到不该显示的master上
			if (curNode == null || curNode instanceof TFFestivalNode) {
				// On empty space or a festival node, the hover is cleared and "27" is sent with
				// the now-null node.
				if (node != null) {
					setNode(null);
				}
				comp.notifyEvent(type, node, "27");
				return;
			}
			// 这里判断是为了处理master上第一个子块
			if (node == null || !panel.getModel().isNodeAreaContainsPoint((TimeFlowISNode) node, e.getPoint())) {
				// The hover only switches when no node is held or the pointer has left the held
				// node's area. While inside that area the held node is kept, even if the hit test
				// returns another node there.
				setNode(curNode);
			}
			// "26" is sent with whatever node is held after the update above.
			comp.notifyEvent(type, node, "26");
		}

		/**
		 * Only reacts to left presses while a node is hovered and the model is loaded.
		 */
		public void procMousePress(MouseEvent e) {
			// 放大view中点击的元素,仅判断左键
			if (e.getButton() != MouseEvent.BUTTON1 || node == null) {
				return;
			}
			if (OTimeAreaContentPanelUI.this.model == null) {
				return;
			}
			MouseEventRef type = new MouseEventRef();
			type.setType(MouseEventRef.EventActionType.MOUSELEFTCLICK);
			// 双击才代表选中了这个元素
			if (node instanceof TimeFlowISNode && e.getClickCount() > 1) {
				// A left press with a click count above one opens the node: "open" is sent, then
				// the node is dropped and "27" is sent with null.
				type.setType(MouseEventRef.EventActionType.MOUSEDBLCLICK);
				comp.notifyEvent(type, node, "open");
				// 要选中了,就不显示了
				node = null;
				comp.notifyEvent(type, node, "27");
			}
		}

		/**
		 * The same preconditions as procMousePress apply: left button, a hovered node and a loaded
		 * model.
		 */
		public void procMouseClicked(MouseEvent e) {
			// 放大view中点击的元素,仅判断左键
			if (e.getButton() != MouseEvent.BUTTON1 || node == null) {
				return;
			}
			if (OTimeAreaContentPanelUI.this.model == null) {
				return;
			}
			MouseEventRef type = new MouseEventRef();
			type.setType(MouseEventRef.EventActionType.MOUSELEFTCLICK);

			if (node instanceof TimeFlowISNode) {
				TimeFlowISNode node_temp = (TimeFlowISNode) node;
				// 点击标记图标时发出事件，外部处理
				if (node_temp.getTfisType() == 3 || node_temp.getTfisType() == 5) {
					// Types 3 and 5 check their mark icon first. On a hit in the model's icon
					// rectangle, the rectangle origin is shifted by the panel's screen position
					// before being sent with "anchor".
					Point rectStart = new Point(node.getLocation().x, node.getLocation().y);
					Rectangle rect = OTimeAreaContentPanelUI.this.model.getMarkIconArea(rectStart,
							node.getWidth(), node.getHeight());
					if (rect != null && rect.contains(e.getPoint())) {

						Point pOnScreen = comp.getLocationOnScreen();
						Point startOnScreen = new Point(rect.getLocation().x + pOnScreen.x,
								rect.y + pOnScreen.y);
						comp.notifyEvent(type, node, "anchor", startOnScreen);
						return;
					} else {
						// Second mark test: if the model's point check succeeds, the mouse's own
						// screen position is sent instead of the icon origin.
						if (OTimeAreaContentPanelUI.this.model.isMarckIconContainsPoint(
								rectStart, node.getWidth(), node.getHeight(), e.getPoint())) {
							comp.notifyEvent(type, node, "anchor", e.getLocationOnScreen());
							return;
						}
					}
				}

				Point rectStart = new Point(node.getLocation().x, node.getLocation().y);
				// 点击更多的时候
				if (OTimeAreaContentPanelUI.this.model.isMoreIconContainsPoint(rectStart,
						node.getWidth(), node.getHeight(), e.getPoint())) {

					// A hit on the "more" icon remembers the click point and shows the menu chosen
					// for this node there.
					location = e.getPoint();
					popupMenu = getPopupMenu(node_temp);
					popupMenu.show(this, e.getPoint().x, e.getPoint().y);
				}
			}

			// Reached after the menu opens as well as on a plain click, so "none" is sent in both
			// cases.
			comp.notifyEvent(type, node, "none");
		}

		public void procMouseDrag(MouseEvent e) {
			// Any left drag clears the hover, so the enlarged copy does not linger while the view
			// scrolls.
			setNode(null);
		}

		private boolean popupShowing() {
			// Before any menu has been built there is nothing showing.
			if (popupMenu != null) {
				return popupMenu.isVisible();
			}
			return false;
		}

		/**
		 * Menu kinds used by createPopupMenu. MENU_REPEAT_DELETE, MENU_REPEAT_COMPLETED_DELETE and
		 * MENU_COPY are only requested from actionPerformed.
		 */
		private static final int MENU_TODO_COMPLETED = 1;
		private static final int MENU_TODO_UNCOMPLETED = 2;
		private static final int MENU_REPORT = 3;
		private static final int MENU_EVENT = 4;
		private static final int MENU_REPEAT_DELETE = 5;
		private static final int MENU_REPEAT_COMPLETED_DELETE = 6;
		private static final int MENU_TODO_TIME = 7;
		private static final int MENU_COMPLETED_TODO_TIME = 8;
		private static final int MENU_COPY = 9;

		private OPopupMenu getPopupMenu(TimeFlowISNode node) {

			// Starts from MENU_EVENT, so type 2, unknown types and nodes outside the expected
			// categories all get the delete-only menu.
			int popupType = MENU_EVENT;
			boolean noTime = false;
			if (node.getTfisType() == 3) {
				// todo事件
				if (TimeFlowUtil.checkTodo(node.getCategories())) {
					// 无时间
					noTime = (node.getStartType() == 2 && node.getEndType() == 2);
					// 根据是否已经完成
					if (node.isCompleted()) {
						popupType = MENU_COMPLETED_TODO_TIME;
					} else {
						popupType = MENU_TODO_TIME;
					}

				} else {
					popupType = MENU_EVENT;
				}
			} else if (node.getTfisType() == 5) {
				// 课程事件
				if (TimeFlowUtil.checkLesson(node.getCategories())) {
					// 根据是否已经完成
					if (node.isCompleted()) {
						// A completed lesson gets the UNCOMPLETED item and an open one gets
						// COMPLETED, so the menu always offers the opposite state.
						popupType = MENU_TODO_UNCOMPLETED;
					} else {
						popupType = MENU_TODO_COMPLETED;
					}
				} else {
					popupType = MENU_EVENT;
				}
			} else if (node.getTfisType() == 1) {

				// 纪念日
				if (TimeFlowUtil.checkMemorialDay(node.getCategories())) {
					// A type 1 node in the memorial category gets share and delete.
					popupType = MENU_REPORT;
				} else {
					popupType = MENU_EVENT;
				}
			} else if (node.getTfisType() == 2) {
				popupType = MENU_EVENT;
			}

			return createPopupMenu(popupType, noTime);
		}

		private OPopupMenu createPopupMenu(int popupType, boolean noTime) {
			OMenuItem menuItem;
			// The base width is 31 × space. With space 8 that is 248 px, while the repeat-delete
			// menus add 160 (408 px) and the copy menu adds 120 (368 px). Height comes from the
			// preferred size once the items are in.
			int width = space * 31;
			switch (popupType) {
				case MENU_REPEAT_DELETE:
					popupMenu5 = new OPopupMenu();
					menuItem = createMenuItem("DELETE_ONE");
					popupMenu5.add(menuItem);
					menuItem = createMenuItem("DELETE_ONEAFTER");
					popupMenu5.add(menuItem);
					menuItem = createMenuItem("DELETE_ALL");
					popupMenu5.add(menuItem);
					popupMenu5.setPopupSize(width + space * 20,
							popupMenu5.getPreferredSize().height);
					return popupMenu5;

				case MENU_REPEAT_COMPLETED_DELETE:
					popupMenu6 = new OPopupMenu();
					menuItem = createMenuItem("DELETE_ONE");
					popupMenu6.add(menuItem);
					menuItem = createMenuItem("DELETE_ONEAFTER");
					popupMenu6.add(menuItem);
					menuItem = createMenuItem("DELETE_ALL");
					popupMenu6.add(menuItem);
					menuItem = createMenuItem("DELETE_COMPLETED");
					popupMenu6.add(menuItem);
					popupMenu6.setPopupSize(width + space * 20,
							popupMenu6.getPreferredSize().height);
					return popupMenu6;
				case MENU_TODO_TIME:
					popupMenu7 = new OPopupMenu();
					menuItem = createMenuItem("COMPLETED");
					popupMenu7.add(menuItem);
					menuItem = createMenuItem("SHARE");
					popupMenu7.add(menuItem);
					if (!noTime) {
						menuItem = createMenuItem("POSTPONE");
						popupMenu7.add(menuItem);
					}
					menuItem = createMenuItem("COPY");
					popupMenu7.add(menuItem);
					menuItem = createMenuItem("DELETE");
					popupMenu7.add(menuItem);

					popupMenu7.setPopupSize(width, popupMenu7.getPreferredSize().height);
					return popupMenu7;
				case MENU_COMPLETED_TODO_TIME:
					popupMenu8 = new OPopupMenu();
					menuItem = createMenuItem("UNCOMPLETED");
					popupMenu8.add(menuItem);
					menuItem = createMenuItem("SHARE");
					popupMenu8.add(menuItem);
					if (!noTime) {
						menuItem = createMenuItem("POSTPONE");
						popupMenu8.add(menuItem);
					}
					menuItem = createMenuItem("COPY");
					popupMenu8.add(menuItem);
					menuItem = createMenuItem("DELETE");
					popupMenu8.add(menuItem);

					popupMenu8.setPopupSize(width, popupMenu8.getPreferredSize().height);
					return popupMenu8;
				case MENU_COPY:
					popupMenu9 = new OPopupMenu();
					menuItem = createMenuItem("COPY_ONE");
					popupMenu9.add(menuItem);
					menuItem = createMenuItem("COPY_ALL");
					popupMenu9.add(menuItem);
					popupMenu9.setPopupSize(width + space * 15,
							popupMenu9.getPreferredSize().height);
					return popupMenu9;
				case MENU_EVENT:
					popupMenu4 = new OPopupMenu();
					menuItem = createMenuItem("DELETE");
					popupMenu4.add(menuItem);
					popupMenu4.setPopupSize(width, popupMenu4.getPreferredSize().height);
					return popupMenu4;
				case MENU_REPORT:
					popupMenu3 = new OPopupMenu();
					menuItem = createMenuItem("SHARE");
					popupMenu3.add(menuItem);
					menuItem = createMenuItem("DELETE");
					popupMenu3.add(menuItem);
					popupMenu3.setPopupSize(width, popupMenu3.getPreferredSize().height);
					return popupMenu3;
				case MENU_TODO_COMPLETED:
					popupMenu1 = new OPopupMenu();
					menuItem = createMenuItem("COMPLETED");
					popupMenu1.add(menuItem);
					menuItem = createMenuItem("SHARE");
					popupMenu1.add(menuItem);
					menuItem = createMenuItem("DELETE");
					popupMenu1.add(menuItem);
					popupMenu1.setPopupSize(width, popupMenu1.getPreferredSize().height);
					return popupMenu1;
				case MENU_TODO_UNCOMPLETED:
					popupMenu2 = new OPopupMenu();
					menuItem = createMenuItem("UNCOMPLETED");
					popupMenu2.add(menuItem);
					menuItem = createMenuItem("SHARE");
					popupMenu2.add(menuItem);
					menuItem = createMenuItem("DELETE");
					popupMenu2.add(menuItem);
					popupMenu2.setPopupSize(width, popupMenu2.getPreferredSize().height);
					return popupMenu2;
				// Any value outside the MENU_ constants yields null.
				default:
					return null;
			}
		}

		/**
		 * Action commands must match the strings tested in actionPerformed. SHARE, COMPLETED,
		 * UNCOMPLETED and DELETE keep their type name, while the others use the lower-case
		 * commands checked there. Unknown types return null, and the callers add the result
		 * without checking it.
		 */
		private OMenuItem createMenuItem(String menuType) {
			OMenuItem menuItem;
			if ("SHARE".equals(menuType)) {
				menuItem = new OMenuItem(adapter.getLocalString("TimeFlow_CardFunc_Share"));
				menuItem.setActionCommand(menuType);
				menuItem.addActionListener(this);
				menuItem.setIcon(new ImageIcon(adapter
						.getLocalImage("timeflow/content/block/func_share.png")));
				((OMenuItemModel) menuItem.getModel()).setHoverIcon(new ImageIcon(adapter
						.getLocalImage("timeflow/content/block/func_share_hover.png")));
				return menuItem;

			} else if ("COMPLETED".equals(menuType)) {
				menuItem = new OMenuItem(adapter.getLocalString("TimeFlow_CardFunc_Completed"));
				menuItem.setActionCommand(menuType);
				menuItem.addActionListener(this);
				menuItem.setIcon(new ImageIcon(adapter
						.getLocalImage("timeflow/content/block/func_completed.png")));
				((OMenuItemModel) menuItem.getModel()).setHoverIcon(new ImageIcon(adapter
						.getLocalImage("timeflow/content/block/func_completed_hover.png")));
				return menuItem;
			} else if ("UNCOMPLETED".equals(menuType)) {
				menuItem = new OMenuItem(adapter.getLocalString("TimeFlow_CardFunc_UnCompleted"));
				menuItem.setActionCommand(menuType);
				menuItem.addActionListener(this);
				menuItem.setIcon(new ImageIcon(adapter
						.getLocalImage("timeflow/content/block/func_uncompleted.png")));
				((OMenuItemModel) menuItem.getModel()).setHoverIcon(new ImageIcon(adapter
						.getLocalImage("timeflow/content/block/func_uncompleted_hover.png")));
				return menuItem;

			} else if ("POSTPONE".equals(menuType)) {
				// The VIP marker is shown for non-VIP users. Access is checked again when the
				// command runs, so the marker only signals the restriction.
				boolean showVip = !VipUtils.isVip();
				menuItem = new OMenuItem(adapter.getLocalString("TimeFlow_CardFunc_Postpone"));
				menuItem.setShowVip(showVip);
				menuItem.setActionCommand("postpone");
				menuItem.addActionListener(this);
				menuItem.setIcon(new ImageIcon(adapter
						.getLocalImage("timeflow/content/block/func_postpone.png")));
				((OMenuItemModel) menuItem.getModel()).setHoverIcon(new ImageIcon(adapter
						.getLocalImage("timeflow/content/block/func_postpone_hover.png")));
				return menuItem;

			} else if ("COPY".equals(menuType)) {
				boolean showVip = !VipUtils.isVip();
				menuItem = new OMenuItem(adapter.getLocalString("TimeFlow_CardFunc_Copy"));
				menuItem.setShowVip(showVip);
				menuItem.setActionCommand("copy");
				menuItem.addActionListener(this);
				menuItem.setIcon(new ImageIcon(adapter
						.getLocalImage("timeflow/content/block/func_copy.png")));
				((OMenuItemModel) menuItem.getModel()).setHoverIcon(new ImageIcon(adapter
						.getLocalImage("timeflow/content/block/func_copy_hover.png")));
				return menuItem;

			} else if ("COPY_ONE".equals(menuType)) {
				// COPY_ONE, COPY_ALL and DELETE_ALL carry no VIP marker, and their handlers
				// perform no access check.
				menuItem = new OMenuItem(adapter.getLocalString("TimeFlow_CardFunc_CopyOne"));
				menuItem.setActionCommand("copyOne");
				menuItem.addActionListener(this);
				((OMenuItemModel) menuItem.getModel()).setHoverIcon(new ImageIcon(adapter
						.getLocalImage("timeflow/content/block/func_copy_hover.png")));
				return menuItem;

			} else if ("COPY_ALL".equals(menuType)) {
				menuItem = new OMenuItem(adapter.getLocalString("TimeFlow_CardFunc_CopyAll"));
				menuItem.setActionCommand("copyAll");
				menuItem.addActionListener(this);
				((OMenuItemModel) menuItem.getModel()).setHoverIcon(new ImageIcon(adapter
						.getLocalImage("timeflow/content/block/func_copy_hover.png")));
				return menuItem;

			} else if ("DELETE".equals(menuType)) {
				menuItem = new OMenuItem(adapter.getLocalString("TimeFlow_CardFunc_Delete"));
				menuItem.setActionCommand(menuType);
				menuItem.addActionListener(this);
				menuItem.setIcon(new ImageIcon(adapter
						.getLocalImage("timeflow/content/block/func_delete.png")));
				((OMenuItemModel) menuItem.getModel()).setHoverIcon(new ImageIcon(adapter
						.getLocalImage("timeflow/content/block/func_delete_hover.png")));
				return menuItem;

			} else if ("DELETE_ONE".equals(menuType)) {
				boolean showVip = !VipUtils.isVip();
				menuItem = new OMenuItem(adapter.getLocalString("TimeFlow_CardFunc_DeleteOne"));
				menuItem.setShowVip(showVip);
				menuItem.setActionCommand("deleteOne");
				menuItem.addActionListener(this);
				((OMenuItemModel) menuItem.getModel()).setHoverIcon(new ImageIcon(adapter
						.getLocalImage("timeflow/content/block/func_delete_hover.png")));
				return menuItem;

			} else if ("DELETE_ONEAFTER".equals(menuType)) {
				boolean showVip = !VipUtils.isVip();
				menuItem = new OMenuItem(adapter.getLocalString("TimeFlow_CardFunc_DeleteOneAfter"));
				menuItem.setShowVip(showVip);
				menuItem.setActionCommand("deleteOneAndAfter");
				menuItem.addActionListener(this);
				((OMenuItemModel) menuItem.getModel()).setHoverIcon(new ImageIcon(adapter
						.getLocalImage("timeflow/content/block/func_delete_hover.png")));
				return menuItem;

			} else if ("DELETE_COMPLETED".equals(menuType)) {
				boolean showVip = !VipUtils.isVip();
				menuItem = new OMenuItem(adapter.getLocalString("TimeFlow_CardFunc_DeleteCompleted"));
				menuItem.setShowVip(showVip);
				menuItem.setActionCommand("deleteCompleted");
				menuItem.addActionListener(this);
				((OMenuItemModel) menuItem.getModel()).setTxtNormalColor(new Color(204, 0, 0));
				((OMenuItemModel) menuItem.getModel()).setHoverIcon(new ImageIcon(adapter
						.getLocalImage("timeflow/content/block/func_delete_hover.png")));
				return menuItem;
			} else if ("DELETE_ALL".equals(menuType)) {
				menuItem = new OMenuItem(adapter.getLocalString("TimeFlow_CardFunc_DeleteAll"));
				menuItem.setActionCommand("deleteAll");
				menuItem.addActionListener(this);
				((OMenuItemModel) menuItem.getModel()).setHoverIcon(new ImageIcon(adapter
						.getLocalImage("timeflow/content/block/func_delete_hover.png")));
				return menuItem;
			} else {
				return null;
			}
		}

		protected void paintComponent(Graphics g) {
			// Nothing is drawn without a node or when its class has no renderer.
			if (node == null || OTimeAreaContentPanelUI.this.getRender(node) == null) {
				return;
			}
			scrollPos = viewStart;
			// The node is moved into panel space and shifted left by a fifth of its width for the
			// enlarged rendering. At x 1250, viewStart 1200 and width 100, translateX is 30.
			int translateX = node.getLocation().x - scrollPos - node.getWidth() / 5;
			int translateY = node.getLocation().y;
			// 大时间尺度下只留出边距
			if (panel.getTimeGranular() >= 50400L) {
				translateX = node.getLocation().x - scrollPos - borderSize;
				translateY = node.getLocation().y;
			}
			Graphics2D gtd = (Graphics2D) g;
			gtd.translate(translateX, translateY);
			OTimeAreaContentPanelUI.this.getRender(node).draw(node, gtd, true);
			// The translation is undone so the rest of this paint is unaffected.
			gtd.translate(-translateX, -translateY);
		}

		/**
		 * Each command notifies the panel with a string key and then clears node directly. The
		 * copy and postpone work runs on the thread pool behind a waiting indicator, which is
		 * hidden after the notification.
		 */
		@Override
		public void actionPerformed(ActionEvent e) {

			String cmd = e.getActionCommand();
			if ("SHARE".equals(cmd)) {
				MouseEventRef type = new MouseEventRef();
				type.setType(MouseEventRef.EventActionType.MOUSELEFTCLICK);
				comp.notifyEvent(type, node, "share");
				// 要选中了,就不显示了
				node = null;
				return;
			}
			if ("COMPLETED".equals(cmd)) {
				MouseEventRef type = new MouseEventRef();
				type.setType(MouseEventRef.EventActionType.MOUSELEFTCLICK);
				comp.notifyEvent(type, node, "completed");
				// 要选中了,就不显示了
				node = null;
				return;
			}
			if ("UNCOMPLETED".equals(cmd)) {
				MouseEventRef type = new MouseEventRef();
				type.setType(MouseEventRef.EventActionType.MOUSELEFTCLICK);
				comp.notifyEvent(type, node, "uncompleted");
				// 要选中了,就不显示了
				node = null;
				return;
			}
			if ("postpone".equals(cmd)) {
				if (node == null || !(node instanceof TimeFlowISNode)) {
					return;
				}
				// Postpone is gated by a VIP function id; without access, the rights view for the
				// same id is shown instead.
				if (VipUtils.hasFuncAccess("002002001")) {
					// Loads every card sharing the node's pipsid, ordered by start time. Single
					// quotes in the id are doubled so it stays inside the quoted literal of the
					// condition.
					TimeFlowISNode tfNode = (TimeFlowISNode) node;

					// 查询tfNode相关的Card
					List<TimeCard> cards = TimeFlowServiceUtils.getTimeCardByCondition("pipsid ='"
							+ String.valueOf(tfNode.getPipsid()).replace("'", "''")
							+ "' order by starttime asc");
					TimeCard relatedCard = null;
					// The matching card is cloned for editing, and the listed original is marked
					// deleted before the list is handed to TimeFlowUtils.hasCard.
					for (final TimeCard card : cards) {
						if (card.getId().equals(tfNode.getTfId())) {
							relatedCard = card.clone();
							card.setDeleted(true);
							break;
						}
					}
					// If no card with the node's tfId is found, no frame opens.
					if (relatedCard != null) {
						boolean create = false;
						InfoSnippet infoSnippet = TfExplorerProcessor.getInfoSnippet(relatedCard
								.getIsid());
						// 非"仅此一次"的重复类型
						if (relatedCard.getCycle().getCycleId() != 1) {
							// 以下代码处理创建一份新的knowledge
							if (TimeFlowUtils.hasCard(cards, TimeFlowConstants.ActionType.One)) {
								// When hasCard reports a One action, the snippet is saved as a
								// copy under the node id taken from the card's infocat path. Its
								// created and updated times both get the same current time, and
								// create tells the frame a new entry was made.
								create = true;
								String nodeId = TimeFlowUtils.getNodeIdByPath(relatedCard
										.getInfocat());
								infoSnippet = TfExplorerProcessor.saveasInfoSnippet(infoSnippet,
										nodeId);
								// 重新设置创建和更新时间
								Date current = new Date();
								infoSnippet.getMainstruct().put("createdtime", current);
								infoSnippet.getMainstruct().put("updatedtime", current);
							}

							// 把start time 和 end time更新一下
							infoSnippet.getMainstruct().put("procstarttime",
									relatedCard.getStart());
							// For repeating cards, the snippet's process start and end are set to
							// this occurrence's times.
							infoSnippet.getMainstruct().put("procendtime",
									relatedCard.getEnd());
						}

						String title = adapter.getLocalString("TimeFlow_CardFunc_Postpone");
						PostponeFrame postponeFrame = new PostponeFrame(title, infoSnippet,
								relatedCard, create);
						// The frame is opened, locked to the panel's parent frame, and then
						// reports back to this overlay through stateChanged.
						postponeFrame.open();
						postponeFrame.lockFrame(FrameUtil.getParentFrame(comp));
						postponeFrame.addChangeListener(this);
					}
				} else {
					VipUtils.lookVipRights("002002001");
				}
				return;
			}
			if ("copy".equals(cmd)) {
				if (node instanceof TimeFlowISNode) {
					if (VipUtils.hasFuncAccess("002002002")) {
						TimeFlowISNode tfNode = (TimeFlowISNode) node;
						if (TimeFlowUtil.checkTodo(tfNode.getCategories())
								&& tfNode.getCycleInfo().getCycleId() != 1) {
							popupMenu.setVisible(false);
							popupMenu = createPopupMenu(MENU_COPY, false);
							popupMenu.show(this, location.x, location.y);
						} else {
							panel.getFrame()
									.showWaiting(
											true,
											adapter.getLocalString("TimeFlow_Editor_Waiting_Tip_Copy"));
							// The notification runs on a pool thread, and the waiting indicator is
							// turned off afterwards from that thread.
							FixedThreadPool.getInstance().execute(new Runnable() {
								@Override
								public void run() {
									MouseEventRef type = new MouseEventRef();
									type.setType(MouseEventRef.EventActionType.MOUSELEFTCLICK);
									comp.notifyEvent(type, node, "copyOne");
									// 要选中了,就不显示了
									node = null;
									panel.getFrame()
											.showWaiting(
													false,
													adapter.getLocalString("TimeFlow_Editor_Waiting_Tip_Copy"));
								}
							});
						}
					} else {
						VipUtils.lookVipRights("002002002");
					}
					return;
				}
			} else if ("copyOne".equals(cmd)) {
				panel.getFrame().showWaiting(true,
						adapter.getLocalString("TimeFlow_Editor_Waiting_Tip_Copy"));
				FixedThreadPool.getInstance().execute(new Runnable() {
					@Override
					public void run() {
						MouseEventRef type = new MouseEventRef();
						type.setType(MouseEventRef.EventActionType.MOUSELEFTCLICK);
						comp.notifyEvent(type, node, "copyOne");
						// 要选中了,就不显示了
						node = null;
						panel.getFrame().showWaiting(
								false,
								adapter.getLocalString("TimeFlow_Editor_Waiting_Tip_Copy"));
					}
				});
				return;
			} else if ("copyAll".equals(cmd)) {
				// Copies every occurrence; there is no access check here.
				panel.getFrame().showWaiting(true,
						adapter.getLocalString("TimeFlow_Editor_Waiting_Tip_Copy"));
				FixedThreadPool.getInstance().execute(new Runnable() {
					@Override
					public void run() {
						MouseEventRef type = new MouseEventRef();
						type.setType(MouseEventRef.EventActionType.MOUSELEFTCLICK);
						comp.notifyEvent(type, node, "copyAll");
						// 要选中了,就不显示了
						node = null;
						panel.getFrame().showWaiting(
								false,
								adapter.getLocalString("TimeFlow_Editor_Waiting_Tip_Copy"));
					}
				});
				return;
			} else if ("DELETE".equals(cmd)) {
				if (!(node instanceof TimeFlowISNode)) {
					return;
				}
				TimeFlowISNode tfNode = (TimeFlowISNode) node;
				if (!TimeFlowUtil.checkTodo(tfNode.getCategories())
						|| tfNode.getCycleInfo().getCycleId() == 1) {
					// 不是Todo的非重复删除事件
					MouseEventRef type = new MouseEventRef();
					type.setType(MouseEventRef.EventActionType.MOUSELEFTCLICK);
					comp.notifyEvent(type, node, "delete");
					// 要选中了,就不显示了
					node = null;
					return;
				}
				popupMenu.setVisible(false);
				// 编辑还没保存时,禁止删除todo
				if (TimeFlowUtils.checkEditing(tfNode)) {
					TimeFlowUtils
							.showAlertFrame(
									adapter.getLocalString("TimeFlow_Warn_Memo_DeleteAlert"),
									FrameUtil.getParentFrame(comp));
				} else {
					if (tfNode.isCompleted()) {
						popupMenu = createPopupMenu(MENU_REPEAT_COMPLETED_DELETE, false);
					} else {
						popupMenu = createPopupMenu(MENU_REPEAT_DELETE, false);
					}
					popupMenu.show(this, location.x, location.y);
				}
			} else if ("deleteOne".equals(cmd)) {
				// vip直接调用
				if (VipUtils.hasFuncAccess("002002004")) {
					MouseEventRef type = new MouseEventRef();
					type.setType(MouseEventRef.EventActionType.MOUSELEFTCLICK);
					comp.notifyEvent(type, node, "deleteOne");
					// 要选中了,就不显示了
					node = null;
				} else {
					VipUtils.lookVipRights("002002004");
				}
				return;
			} else if ("deleteOneAndAfter".equals(cmd)) {
				// vip直接调用
				if (VipUtils.hasFuncAccess("002002004")) {
					MouseEventRef type = new MouseEventRef();
					type.setType(MouseEventRef.EventActionType.MOUSELEFTCLICK);
					comp.notifyEvent(type, node, "deleteOneAndAfter");
					// 要选中了,就不显示了
					node = null;
				} else {
					VipUtils.lookVipRights("002002004");
				}
				return;
			} else if ("deleteCompleted".equals(cmd)) {
				// vip直接调用
				if (VipUtils.hasFuncAccess("002002004")) {
					MouseEventRef type = new MouseEventRef();
					type.setType(MouseEventRef.EventActionType.MOUSELEFTCLICK);
					comp.notifyEvent(type, node, "deleteCompleted");
					// 要选中了,就不显示了
					node = null;
				} else {
					VipUtils.lookVipRights("002002004");
				}
				return;
			} else if ("deleteAll".equals(cmd)) {
				// Deleting every occurrence runs without an access check.
				MouseEventRef type = new MouseEventRef();
				type.setType(MouseEventRef.EventActionType.MOUSELEFTCLICK);
				comp.notifyEvent(type, node, "deleteAll");
				// 要选中了,就不显示了
				node = null;
				return;
			}
		}

		@Override
		public void stateChanged(ChangeEvent e) {
			// Only PostponeFrame sources are handled. Every path wraps the frame's snippet, card
			// and afterTimeLen in a TimeInfo, which is sent instead of the node.
			final Object source = e.getSource();
			if (source instanceof PostponeFrame) {
				PostponeFrame frame = (PostponeFrame) source;
				InfoSnippet info = frame.getInfoSnippet();
				final TimeCard relatedCard = frame.getTimeCard();

				// Repeating cards send "postponeOneCreate" or "postponeOneUpdate", depending on
				// whether a copy was created in actionPerformed. Cards with cycle id 1 send
				// "postpone".
				boolean cycle = relatedCard.getCycle().getCycleId() != 1;
				if (cycle) {
					final TimeInfo timeInfo = new TimeInfo();
					timeInfo.setInfoSnippet(info);
					timeInfo.setRelateCard(relatedCard);
					timeInfo.setAfterTimeLen(relatedCard.getAfterTimeLen());
					if (frame.isCreate()) {
						// If the pre-save check rejects the snippet, nothing is sent and no
						// waiting indicator is shown.
						if (!TfExplorerProcessor.handleInfoSnippetBeforeSave(info)) {
							return;
						}
						panel.getFrame()
								.showWaiting(
										true,
										adapter.getLocalString("TimeFlow_Editor_Waiting_Tip_Postpone"));
						FixedThreadPool.getInstance().execute(new Runnable() {
							@Override
							public void run() {
								MouseEventRef type = new MouseEventRef();
								type.setType(MouseEventRef.EventActionType.MOUSELEFTCLICK);
								comp.notifyEvent(type, timeInfo, "postponeOneCreate");
								// 要选中了,就不显示了
								node = null;
								panel.getFrame()
										.showWaiting(
												false,
												adapter.getLocalString("TimeFlow_Editor_Waiting_Tip_Postpone"));
							}
						});

					} else {
						panel.getFrame()
								.showWaiting(
										true,
										adapter.getLocalString("TimeFlow_Editor_Waiting_Tip_Postpone"));
						FixedThreadPool.getInstance().execute(new Runnable() {
							@Override
							public void run() {
								MouseEventRef type = new MouseEventRef();
								type.setType(MouseEventRef.EventActionType.MOUSELEFTCLICK);
								comp.notifyEvent(type, timeInfo, "postponeOneUpdate");
								// 要选中了,就不显示了
								node = null;
								panel.getFrame()
										.showWaiting(
												false,
												adapter.getLocalString("TimeFlow_Editor_Waiting_Tip_Postpone"));
							}
						});
					}

				} else {
					final TimeInfo timeInfo = new TimeInfo();
					timeInfo.setInfoSnippet(info);
					timeInfo.setRelateCard(relatedCard);
					timeInfo.setAfterTimeLen(relatedCard.getAfterTimeLen());
					panel.getFrame()
							.showWaiting(
									true,
									adapter.getLocalString("TimeFlow_Editor_Waiting_Tip_Postpone"));
					FixedThreadPool.getInstance().execute(new Runnable() {
						@Override
						public void run() {

							MouseEventRef type = new MouseEventRef();
							type.setType(MouseEventRef.EventActionType.MOUSELEFTCLICK);
							comp.notifyEvent(type, timeInfo, "postpone");
							// 要选中了,就不显示了
							node = null;
							panel.getFrame()
									.showWaiting(
											false,
											adapter.getLocalString("TimeFlow_Editor_Waiting_Tip_Postpone"));
						}
					});
				}
			}
		}
	}
}
