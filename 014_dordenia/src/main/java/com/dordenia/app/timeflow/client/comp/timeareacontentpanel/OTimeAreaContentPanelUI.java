/*
 * Paints a horizontally scrolling time-area panel and turns mouse input into view scrolling and
 * node hover and click events. update() takes the model from the component on its first paint and
 * recomputes the shared horizontal offset viewStart. It then draws the nodes shifted by that
 * offset, the current-time line with its shading when the view type is 0, and a red hint near the
 * period start. One Handler object serves as both mouse listener and motion listener. It passes
 * events to ScrollHandler, which turns pixel drags into time shifts clamped to the period, and to
 * CopyNodePanel, a transparent child overlay that redraws the hovered node on top and reports
 * clicks on its icons.
 */
package com.dordenia.app.timeflow.client.comp.timeareacontentpanel;

import com.dordenia.app.timeflow.client.comp.event.MouseEventRef;
import com.dordenia.app.timeflow.client.comp.interfaces.OTimeAreaINode;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OComponent;
import com.dordenia.sysplat.common.tool.date.OriDate;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPanelUI;

public class OTimeAreaContentPanelUI extends BasicPanelUI {

	private OTimeAreaContentPanel comp;
	/**
	 * Cached from the component on the first update() and not read again; procMouseClicked ignores
	 * clicks while it is still null, that is, before the first paint.
	 */
	private OTimeAreaContentPanelModel model;
	private BufferedImage bgImage;
	/**
	 * Horizontal pixel offset of the visible window, recomputed from the model on each paint and
	 * in forceUpdate, shifted by scrollView, and read by CopyNodePanel.paintComponent.
	 */
	private Integer viewStart;
	private UIAdapterUtil adapter;

	/**
	 * Built once by getHandler and used for both listener roles; uninstallUI clears it so a later
	 * install builds a fresh one.
	 */
	private Handler handler;

	private MouseListener mouseListener;
	private MouseMotionListener mouseMotionListener;

	// 滚动条处理器(模型)
	private ScrollHandler scrollHandler;

	// 复制节点处理器
	private CopyNodePanel copyNodePanel;

	/**
	 * Constructing CopyNodePanel adds it to the component as a child at once, so the overlay
	 * exists before installUI runs.
	 */
	public OTimeAreaContentPanelUI(JComponent c) {
		comp = (OTimeAreaContentPanel) c;
		adapter = UIAdapterUtil.getInstance();
		copyNodePanel = new CopyNodePanel(comp);
		scrollHandler = new ScrollHandler(comp);
	}

	public static ComponentUI createUI(JComponent c) {
		return new OTimeAreaContentPanelUI(c);
	}

	@Override
	public void update(Graphics g, JComponent component) {
		if (model == null)
			model = comp.getModel();
		viewStart = model.calcViewStart();
		Graphics2D gtd = (Graphics2D) g;
		// Nodes go down first, then the timeline shading and line over them, then the boundary
		// text on top of everything.
		drawElements(gtd);
		drawTimeDivArea(gtd);
		if (isBoundary()) {
			drawBoundaryTips(gtd);
		}
	}

	// 视图类型为0时，绘制时间分隔区域
	private void drawTimeDivArea(Graphics2D gtd) {
		// calc4Timeline must run with the current width before getTimeLinePos is read, or the line
		// is placed from stale layout.
		if (comp.getViewType() == 0) {
			model.calc4Timeline(comp.getWidth());
			int pos = model.getTimeLinePos();
			Color clr = gtd.getColor();
			// 绘制左边阴影
			GradientPaint maskL = new GradientPaint(pos - 80, 0f,
					new Color(1.0f, 1.0f, 1.0f, 0.01f), pos, 0,
					new Color(0.0f, 0.2f, 0.7f, 0.18f));
			// The left band covers the 80 px just before the line, fading from almost clear white
			// to translucent blue; with pos 300 it fills x 220 to 299.
			gtd.setPaint(maskL);
			gtd.fillRect(pos - 80, 0, 80, comp.getHeight());
			// The right band covers 100 px starting at the line, fading from translucent white to
			// almost clear grey.
			GradientPaint maskR = new GradientPaint(pos, 0f, new Color(1.0f,
					1.0f, 1.0f, 0.20f), pos + 100, 0,
					new Color(0.9f, 0.9f, 0.9f, 0.01f));
			gtd.setPaint(maskR);
			gtd.fillRect(pos, 0, 100, comp.getHeight());
			// Setting the saved color also replaces the gradient paint on the Graphics2D, so the
			// masks do not carry over into later drawing.
			gtd.setColor(clr);
			// 绘制当前时间
			java.awt.Stroke stoke = gtd.getStroke();
			gtd.setStroke(new BasicStroke(2, BasicStroke.CAP_ROUND,
					BasicStroke.JOIN_ROUND));
			java.awt.Paint paint = gtd.getPaint();
			gtd.setPaint(OTimeAreaContentPanelModel.TIMELINE_COLOR);
			gtd.drawLine(pos, 0, pos, comp.getHeight());
			gtd.setPaint(paint);
			gtd.setStroke(stoke);
		}
	}

	// 绘制要绘制的节点
	private void drawElements(Graphics2D gtd) {
		// Nothing is drawn until the model reports data and has a node list.
		if (!model.hasData())
			return;
		if (model.getNodes() == null)
			return;
		// Shifting by -viewStart lets renderers draw in absolute time-area coordinates; the
		// matching translate at the end must still run, or all later drawing stays shifted.
		gtd.translate(-viewStart, 0);
		// 根据ZValue来决定绘制顺序
		List<OTimeAreaINode> subnodes = new ArrayList<OTimeAreaINode>();
		subnodes.addAll(model.getNodes());
		// Sorting by natural order and then reversing paints the nodes in descending order, so the
		// nodes that compare lowest are painted last and appear on top.
		Collections.sort(subnodes);
		Collections.reverse(subnodes);
		// Two passes: drawEx runs for every visible node before any draw call, so whatever drawEx
		// paints lies beneath all node bodies.
		for (OTimeAreaINode node : subnodes) {
			if (node.isVisible()) {
				node.getRender().drawEx(node, gtd, false);
			}
		}

		for (OTimeAreaINode node : subnodes) {
			if (node.isVisible()) {
				node.getRender().draw(node, gtd, false);
			}
		}
		gtd.translate(viewStart, 0);
	}

	// 当前是否处于时间的边界
	private boolean isBoundary() {
		// True when dateDiff between view start and period start, in the unit chosen by the
		// argument 12, is at most 1 in either direction.
		if (Math.abs(OriDate.dateDiff(model.getDtTimeViewStart(),
				model.getDtTimePeriodStart(), 12)) <= 1)
			return true;
		return false;
	}

	// 绘制时间边界提示
	private void drawBoundaryTips(Graphics gtd) {
		gtd.setFont(adapter.getGlobalFont("SMALL_FONT"));
		gtd.setColor(Color.red);
		gtd.drawString(
				adapter.getLocalString("TimeFlow_View_Label_Border"),
				10, comp.getHeight() / 2);
	}

	// ------------------------------------------------------------------------------------
	protected void installListeners() {
		// Both factory methods return the same Handler, so one object gets presses, clicks, moves
		// and drags.
		if ((mouseListener = this.createMouseListener()) != null)
			comp.addMouseListener(mouseListener);
		if ((mouseMotionListener = this.createMouseMotionListener()) != null)
			comp.addMouseMotionListener(mouseMotionListener);
	}

	protected void uninstallListeners() {
		if (mouseListener != null)
			comp.removeMouseListener(mouseListener);
		if (mouseMotionListener != null)
			comp.removeMouseMotionListener(mouseMotionListener);
	}

	/**
	 * Listeners are removed before the handler reference is dropped, so the old Handler receives
	 * no further events.
	 */
	public void uninstallUI(JComponent c) {
		super.uninstallUI(c);
		this.uninstallListeners();
		handler = null;
	}

	public void installUI(JComponent c) {
		super.installUI(c);
		this.installListeners();
	}

	private Handler getHandler() {
		if (handler == null) {
			handler = new Handler();
		}
		return handler;
	}

	public MouseListener createMouseListener() {
		return this.getHandler();
	}

	public MouseMotionListener createMouseMotionListener() {
		return this.getHandler();
	}

	// ------------------------------------------------------------------------------------
	private class Handler extends MouseAdapter {
		/**
		 * Set on every press; any button other than button 1 makes drags do nothing until the next
		 * button-1 press.
		 */
		private boolean isRightPress;

		public void mousePressed(MouseEvent e) {
			// Scrolling is armed on every press, whatever the button.
			scrollHandler.procMousePress(e);
			if (e.getButton() == MouseEvent.BUTTON1)
				isRightPress = false;
			else
				isRightPress = true;
		}

		public void mouseMoved(MouseEvent e) {
			copyNodePanel.procMouseMoved(e);
		}

		public void mouseClicked(MouseEvent e) {
			copyNodePanel.procMouseClicked(e);
		}

		public void mouseDragged(MouseEvent e) {
			if (isRightPress)
				return;
			// The view scrolls first, then the hover overlay is cleared so a floating copy is not
			// left behind at the old position.
			scrollHandler.procMouseDrag(e);
			copyNodePanel.procMouseDrag(e);
		}
	}

	// ------------------------------------------------------------------------------------
	public void forceUpdate() {
		// Recomputes the offset from the model, dropping any change scrollView made.
		viewStart = model.calcViewStart();
		comp.repaint();
	}

	// 滚动视图
	public void scrollView(Double space) {
		// The pixel amount is truncated to int, so 12.7 adds 12; the next update() again
		// recomputes viewStart from the model.
		viewStart = viewStart + space.intValue();
		comp.repaint();
	}

	// 更新当前节点
	public void updateCurrentNode() {
		// After the node list changes, points the hover overlay at the node with the same tf id,
		// or clears it if that id is gone; a hover on any other node type is left as it is.
		if (copyNodePanel != null && copyNodePanel.getNode() != null
				&& copyNodePanel.getNode() instanceof TimeFlowISNode) {
			String id = ((TimeFlowISNode) copyNodePanel.getNode()).getTfId();
			for (OTimeAreaINode _node : model.getNodes()) {
				if (_node instanceof TimeFlowISNode
						&& ((TimeFlowISNode) _node).getTfId().equals(id)) {
					copyNodePanel.setNode(_node);
					return;
				}
			}
			copyNodePanel.setNode(null);
		}
	}

	// ------------------------------------------------------------------------------------
	public class ScrollHandler {

		private OTimeAreaContentPanel panel;
		private Point dragStartPoint;
		private boolean isScroll = false;

		public ScrollHandler(OTimeAreaContentPanel panel) {
			this.panel = panel;
		}

		// 鼠标点击，开始准备滚动
		public void procMousePress(MouseEvent e) {
			// Set on each press and not cleared anywhere in this class.
			isScroll = true;
			dragStartPoint = e.getPoint();
		}

		// 鼠标拖拽，实现视图滚动
		public void procMouseDrag(MouseEvent e) {
			if (!isScroll)
				return;

			// Drags during loading are ignored without moving the start point, so the next handled
			// drag measures from the last handled position.
			if (panel.getModel().isLoadingData())
				return;
			Double dragDelta = 0.0;
			// 从右到左拖动为正数
			dragDelta = -(e.getX() - dragStartPoint.getX());
			// Moving the start point each event makes every call scroll only by the movement since
			// the previous event.
			dragStartPoint = e.getPoint();

			int width = panel.getWidth();
			Long totalMinutes = panel.getModel().getTimeAreaGap();
			// Pixels map to time units in proportion to the panel width: with a gap of 1440 and a
			// width of 720, a 10 px drag gives 20.
			Double minutes = dragDelta * totalMinutes * 1.0 / width;

			// Fixed upper limit for the view end, parsed from a literal on every drag.
			String periodEndTime_ = "2049-01-01 23:59:00";
			Date periodEndTime_temp = OriDate.getDate(periodEndTime_,
					"yyyy-MM-dd HH:mm:ss");
			// 拖拽完成后的时间小于最小时间，则拖拽距离变更
			if (OriDate.dateAdd(panel.getModel().getDtTimeViewStart(),
					12, minutes.intValue()).compareTo(
					panel.getModel().getDtTimePeriodStart()) < 0) {
				// If the shifted view start would fall before the period start, the shift is cut
				// so the view start lands on the period start, and the pixel delta is recomputed
				// to match.
				minutes = OriDate.dateDiff(panel.getModel().getDtTimeViewStart(),
						panel.getModel().getDtTimePeriodStart(), 12) * 1.0;
				dragDelta = minutes * width / totalMinutes;
			}
			// 拖拽完成后的时间大于最大时间，则拖拽距离变更
			if (OriDate.dateAdd(panel.getModel().getDtTimeViewEnd(),
					12, minutes.intValue()).compareTo(
					periodEndTime_temp) > 0) {
				// The same clamp on the other side: the view end may not pass the fixed upper
				// limit.
				minutes = OriDate.dateDiff(panel.getModel().getDtTimeViewEnd(),
						periodEndTime_temp, 12) * 1.0;
				dragDelta = minutes * width / totalMinutes;
			}
			// Shifts below one unit are skipped, and because the start point has already moved,
			// such small movements are not added up.
			if (Math.abs(minutes) >= 1.0) {
				panel.scrollView(dragDelta, minutes);
			}
		}
	}

	// ------------------------------------------------------------------------------------
	// 主视图上用来处理用户交互的面板
	public class CopyNodePanel extends OComponent {
		private OTimeAreaINode node;
		private OTimeAreaContentPanel panel;
		private int scrollPos;
		private int borderSize;
		private UIAdapterUtil adapter;

		public CopyNodePanel(OTimeAreaContentPanel panel) {
			this.panel = panel;
			adapter = UIAdapterUtil.getInstance();
			// Half the global spacing, used as the left offset when painting at coarse
			// granularity.
			borderSize = adapter.getGlobalBaseSize("SPACING") / 2;
			setOpaque(false);
			setBackground(adapter.getGlobalColor("WHITE"));
			setResizable(false);
			setLayout(null);
			setVisible(true);

			// Adding itself to the panel and taking z-order 0 makes the overlay paint above the
			// panel's other children.
			this.panel.add(this);
			getParent().setComponentZOrder(this, 0);
		}

		public OTimeAreaINode getNode() {
			return node;
		}

		/**
		 * Moves the hover flag from the old node to the new one, then repaints and revalidates the
		 * outer component.
		 */
		public void setNode(OTimeAreaINode node) {
			if (this.node != null)
				this.node.setHover(false);
			this.node = node;
			if (this.node != null)
				this.node.setHover(true);
			comp.repaint();
			comp.revalidate();
		}

		// 处理鼠标的移动
		public void procMouseMoved(MouseEvent e) {
			if(panel.getModel().isLoadingData())
				return;
			MouseEventRef type = new MouseEventRef();
			type.setType(MouseEventRef.EventActionType.MOUSEOVER);
			// The overlay is resized to the panel's bounds on every move so it keeps covering the
			// whole area.
			setBounds(panel.getBounds());
			OTimeAreaINode curNode = panel.fakeChooseElement(e.getPoint());
			// 未选中
			if (curNode == null || curNode instanceof TFFestivalNode) {
				// With no node, or a festival node, under the pointer the hover is cleared, and
				// "27" is then sent with the node now null.
				if (node != null)
					setNode(null);
				comp.notifyEvent(type, node, "27");
			} else {
				// The current node is kept while the pointer stays inside its area, even if
				// fakeChooseElement returns another one, so the hover does not jump between
				// overlapping nodes.
				if (node == null || !(node instanceof TimeFlowISNode)
						|| !panel.getModel().isNodeAreaContainsPoint(
								(TimeFlowISNode) node, e.getPoint()))
					setNode(curNode);
				comp.notifyEvent(type, node, "26");
			}
		}

		// 处理鼠标点击
		public void procMouseClicked(MouseEvent e) {
			// Only button-1 clicks on a hovered node count, and only once a paint has set model.
			if (e.getButton() != MouseEvent.BUTTON1)
				return;
			if (node == null)
				return;
			if(model == null)
				return;
			MouseEventRef type = new MouseEventRef();
			type.setType(MouseEventRef.EventActionType.MOUSELEFTCLICK);
			// Hit tests run in order: anchor for type 3, share for the listed categories, delete,
			// then double click; the first match sends its event and returns, and all except
			// anchor also clear the hover.
			if (node instanceof TimeFlowISNode) {
				TimeFlowISNode node_temp = (TimeFlowISNode) node;
				if (node_temp.getTfisType() == 3) {
					Point rectStart = new Point(node.getLocation().x,
							node.getLocation().y);
					if (model.isMarckIconContainsPoint(rectStart,
							(int) node.getWidth(), (int) node.getHeight(),
							e.getPoint())) {
						comp.notifyEvent(type, node, "anchor");
						return;
					}
				}
				// 特定分类的节点才会有分享图标
				if (node_temp.getCategories().contains("[2005]")
						|| (node_temp.getTfisType() == 1 && node_temp
								.getCategories().contains("[2003]"))) {
					Point rectStart = new Point(node.getLocation().x,
							node.getLocation().y);
					if (model.isShareIconContainsPoint(rectStart,
							(int) node.getWidth(), (int) node.getHeight(),
							e.getPoint())) {
						comp.notifyEvent(type, node, "share");
						setNode(null);
						return;
					}
				}

				Point rectStart = new Point(node.getLocation().x,
						node.getLocation().y);
				if (model.isDelIconContainsPoint(rectStart,
						(int) node.getWidth(), (int) node.getHeight(),
						e.getPoint())) {
					comp.notifyEvent(type, node, "delete");
					setNode(null);
					return;
				}
				// A double click sends "open", clears the hover, then sends "27" with the node now
				// null.
				if (e.getClickCount() > 1) {
					type.setType(MouseEventRef.EventActionType.MOUSEDBLCLICK);
					comp.notifyEvent(type, node, "open");
					setNode(null);
					comp.notifyEvent(type, node, "27");
					return;
				}
			}
			// Single clicks outside every icon, and any click on a node that is not a
			// TimeFlowISNode, end here.
			comp.notifyEvent(type, node, "none");
		}

		// 处理鼠标拖动
		public void procMouseDrag(MouseEvent e) {
			setNode(null);
		}

		protected void paintComponent(Graphics g) {
			if (node == null || node.getRender() == null)
				return;
			scrollPos = viewStart;
			// Places the copy at the node's x minus the scroll offset and a fifth of its width: x
			// 500, viewStart 200 and width 100 give 280.
			int translateX = node.getLocation().x - scrollPos - node.getWidth()/5;
			int translateY = node.getLocation().y;
			// At a granularity of 50400 or more the scroll offset is not subtracted; the copy is
			// moved left by borderSize only.
			if (panel.getTimeGranular() >= 50400L){
				translateX = node.getLocation().x - borderSize;
				translateY = node.getLocation().y;
			}
			Graphics2D gtd = (Graphics2D) g;
			gtd.translate(translateX, translateY);
			node.getRender().draw(node, gtd, true);
			// Undoes the translation so the Graphics is left as it was received.
			gtd.translate(-translateX, -translateY);
		}
	}
}
