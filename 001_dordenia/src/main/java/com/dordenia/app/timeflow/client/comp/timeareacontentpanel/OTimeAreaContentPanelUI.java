/*
 * Paints and drives a horizontally scrollable time-flow panel and turns mouse input on it into
 * node events. On each paint, update draws layers in a fixed order: background, the visible nodes
 * shifted by viewStart, the drag guide line, the time line, an edge warning and a loading mask.
 * The mouse handlers hit-test through the model and keep a "current node" that stays selected
 * while the pointer is still inside it. They report each result through comp.notifyEvent. Delete
 * requests go through a confirm dialog, then run on a worker thread behind a waiting indicator.
 */
package com.dordenia.app.timeflow.client.comp.timeareacontentpanel;

import com.dordenia.app.explorer.widget.iseditor.util.OISEditorCache;
import com.dordenia.app.timeflow.client.comp.event.MouseEventRef;
import com.dordenia.app.timeflow.client.comp.interfaces.OTimeAreaINode;
import com.dordenia.app.timeflow.cychnl.share.ShareController;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OWaiting;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.sysplat.common.paint.OriPainter;
import com.dordenia.sysplat.common.tool.date.OriDate;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Stack;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPanelUI;

import org.apache.log4j.Logger;

public class OTimeAreaContentPanelUI extends BasicPanelUI {

	private static Logger logger = Logger.getLogger(OTimeAreaContentPanelUI.class);

	private OTimeAreaContentPanel comp;
	private OTimeAreaContentPanelModel model;
	private OTimeAreaINode mCurrentNode;
	private Thread thread;
	private Stack eleStack;
	private volatile int countUpPress;

	private BufferedImage bgImage;

	/**
	 * Boxed, so update, drawInnerElements, getAminationTFNodes and scrollView unbox it. It must be
	 * set through setViewStart or forceUpdate before the panel paints data.
	 */
	private Integer viewStart;// horizontal offset of the drawn content

	private Boolean dragging = Boolean.valueOf(false);

	private UIAdapterUtil adapter = null;

	public static ComponentUI createUI(JComponent c) {
		return new OTimeAreaContentPanelUI(c);
	}

	/**
	 * The component must be an OTimeAreaContentPanel, or the cast throws ClassCastException. The
	 * background image is loaded once here and reused on every paint.
	 */
	public OTimeAreaContentPanelUI(JComponent c) {
		this.comp = ((OTimeAreaContentPanel) c);
		adapter = UIAdapterUtil.getInstance();
		bgImage = (BufferedImage) adapter
				.getLocalImage("/timeflow/background/background.png");
	}

	public Integer getViewStart() {
		return this.viewStart;
	}

	/**
	 * Overrides update without calling super, so the default opaque background fill and paint are
	 * skipped and this method draws everything. The model is fetched lazily on the first paint
	 * with a positive size. Until then every mouse handler returns early because model is null.
	 */
	@Override
	public void update(Graphics g, JComponent component) {
		if ((this.comp.getWidth() <= 0) || (this.comp.getHeight() <= 0))
			return;

		if (this.model == null) {
			this.model = comp.getModel();
		}
		Graphics2D gtd = (Graphics2D) g;
		// 绘制背景
		drawBackground(gtd);
		// 时间块的绘制
		if (model.hasData()) {
			// Shifts into content coordinates, so with viewStart 300 a node at x=350 appears at
			// x=50. The translate after the draw restores panel coordinates for the later layers.
			gtd.translate(-viewStart, 0);
			drawInnerElements(gtd);
			gtd.translate(viewStart, 0);
		}
		drawDragLine(gtd);
		// 时间线的绘制
		drawTimeDivArea(gtd);
		if (isBorder())
			drawTips(gtd);
		// Drawn last so the loading overlay covers every other layer.
		drawMaskLayer(gtd);
	}

	/**
	 * Only view type 1 draws the stretched image, and it also tells the model not to draw the time
	 * line.
	 */
	private void drawBackground(Graphics gtd) {
		if (comp.getViewType() == 1) {
			gtd.drawImage(bgImage, 0, 0, comp.getWidth(), comp.getHeight(),
					null);
			model.setNeedDrawTimeLine(false);

		}
	}

	/**
	 * The red label sits at x=10, halfway down the panel. update draws it only when isBorder is
	 * true.
	 */
	private void drawTips(Graphics gtd) {

		gtd.setFont(adapter.getGlobalFont("SMALL_FONT"));
		gtd.setColor(Color.red);
		gtd.drawString(adapter.getLocalString("TimeFlow_View_Label_Border"),
				10, this.comp.getHeight() / 2);

	}

	/**
	 * Only view type 0 draws this layer. The model computes the line position from the panel
	 * width. The line gets an 80px gradient band on its left and a 100px band on its right. It is
	 * then drawn 2px wide with round caps and joins. Color, stroke and paint are restored so later
	 * layers are unaffected.
	 */
	private void drawTimeDivArea(Graphics2D gtd) {

		if (comp.getViewType() == 0) {

			model.calc4Timeline(this.comp.getWidth());
			int pos = this.model.getTimeLinePos();
			Color clr = gtd.getColor();

			GradientPaint maskL = new GradientPaint(pos - 80, 0.0F, new Color(
					1.0F, 1.0F, 1.0F, 0.01F), pos, 0.0F, new Color(0.0F, 0.2F,
					0.7F, 0.18F));

			gtd.setPaint(maskL);
			gtd.fillRect(pos - 80, 0, 80, this.comp.getHeight());

			GradientPaint maskR = new GradientPaint(pos, 0.0F, new Color(1.0F,
					1.0F, 1.0F, 0.2F), pos + 100, 0.0F, new Color(0.9F, 0.9F,
					0.9F, 0.01F));
			gtd.setPaint(maskR);
			gtd.fillRect(pos, 0, 100, this.comp.getHeight());

			gtd.setColor(clr);
			Stroke stoke = gtd.getStroke();
			gtd.setStroke(new BasicStroke(2.0F, 1, 1));
			Paint paint = gtd.getPaint();
			gtd.setPaint(OTimeAreaContentPanelModel.TIMELINE_COLOR);
			gtd.drawLine(pos, 0, pos, this.comp.getHeight());
			gtd.setPaint(paint);
			gtd.setStroke(stoke);

		}

	}

	private void drawMaskLayer(Graphics2D gtd) {

		if (this.model.isLoadingData()) {
			Color clr = gtd.getColor();
			gtd.setColor(OTimeAreaContentPanelModel.DISABLE_BACKGROUND_COLOR);
			gtd.fillRect(0, 0, this.comp.getWidth(), this.comp.getHeight());
			gtd.setColor(clr);
		}

	}

	/**
	 * Works in panel coordinates, since update has already undone the translate.
	 */
	private void drawDragLine(Graphics2D gtd) {

		OTAINDraggableWrapper dragger = comp.getDragger();
		if (dragger.isVisible()) {
			Point pt = dragger.getLocation();
			Stroke stroke = gtd.getStroke();
			Color clr = gtd.getColor();
			gtd.setStroke(OTimeAreaContentPanelModel.TIP_LINE_STOKE);
			gtd.setColor(adapter.getGlobalColor("WHITE"));
			FontMetrics metrics = gtd.getFontMetrics();

			// Default anchor: one fifth of the dragger width (width 100 gives x+20) at its top
			// edge. Priorities "0", "1" and "2" replace it with block-size values, chosen by
			// whether the time granularity is at least 50400.
			int offsetX = (int) dragger.getSize().getWidth() / 5;
			int offsetY = 0;
			if ("0".equals(dragger.getNode().getPriority())) {
				if (comp.getTimeGranular() >= 50400) {
					offsetX = adapter
							.getLocalBaseSize("TF_LAYOUT_HIGH_BLOCK_CIRCLE_WIDTH") / 2;
					offsetY = adapter
							.getLocalBaseSize("TF_LAYOUT_HIGH_BLOCK_CIRCLE_WIDTH");
				} else {
					offsetY = adapter
							.getLocalBlockParams("TIMEFLOW.HIGH_BLOCK_SIZE").height;
				}
			}
			if ("1".equals(dragger.getNode().getPriority())) {
				if (comp.getTimeGranular() >= 50400) {
					offsetX = adapter
							.getLocalBaseSize("TF_LAYOUT_MIDDLE_BLOCK_CIRCLE_WIDTH") / 2;
					offsetY = adapter
							.getLocalBaseSize("TF_LAYOUT_MIDDLE_BLOCK_CIRCLE_WIDTH");
				} else {
					offsetY = adapter
							.getLocalBlockParams("TIMEFLOW.MIDDLE_BLOCK_SIZE").height;
				}
			}
			if ("2".equals(dragger.getNode().getPriority())) {
				if (comp.getTimeGranular() >= 50400) {
					offsetX = adapter
							.getLocalBaseSize("TF_LAYOUT_LOW_BLOCK_CIRCLE_WIDTH") / 2;
					offsetY = adapter
							.getLocalBaseSize("TF_LAYOUT_LOW_BLOCK_CIRCLE_WIDTH");
				} else {
					offsetY = adapter
							.getLocalBlockParams("TIMEFLOW.LOW_BLOCK_SIZE").height;
				}
			}
			// The line runs down to 20px below the top of the time-axis strip, which is the panel
			// height minus the axis height.
			gtd.drawLine(pt.x + offsetX, pt.y + offsetY, pt.x + offsetX,
					this.comp
							.getHeight()
							- adapter
									.getLocalBlockParams("TIMEFLOW.TIME_AXIS").height
							+ 20);
			// Painting also pushes the time under the guide line into the dragger, so the
			// dragger's date follows each repaint.
			Date dt = this.model.calcTime(pt.x + offsetX, this.comp.getWidth());
			dragger.setDtInProcess(dt);

			Font font = gtd.getFont();
			gtd.setColor(adapter.getGlobalColor("BLACK"));
			gtd.setFont(adapter.getGlobalFont("SMALL_FONT"));
			String sDate = OriDate.formatDate(dt, "yyyy-MM-dd HH:mm");
			// The metrics were read before the switch to SMALL_FONT, so the label's lift above the
			// point is half the previous font's height.
			OriPainter.drawString(gtd, sDate, pt.x, -metrics
					.getHeight() / 2
					+ pt.y);
			gtd.setFont(font);
			gtd.setColor(clr);
			gtd.setStroke(stroke);
		}

	}

	/**
	 * Works on a copy of the model's nodes, so sorting never reorders the model's list. The list
	 * is sorted by natural order and then reversed, so the node that sorts first is drawn last and
	 * ends up on top. If sorting throws, the error is logged and the nodes are drawn in the order
	 * the copy holds. Invisible nodes are skipped.
	 */
	@SuppressWarnings("unchecked")
	private void drawInnerElements(Graphics2D gtd) {
		Integer start = Integer.valueOf(this.viewStart.intValue()
				- this.model.getMaxNodeSize().intValue());
		Integer end = Integer.valueOf(this.viewStart.intValue()
				+ this.comp.getWidth());

		// 绘制所有子节点(按排序的倒序)
		List<OTimeAreaINode> subnodes = new ArrayList<OTimeAreaINode>();
		if (this.model.getNodes() == null) {
			return;
		}
		subnodes.addAll(this.model.getNodes());
		try {
			Collections.sort(subnodes);
			Collections.reverse(subnodes);
		} catch (Exception e) {
			logger.error("drawInnerElements has exception : " + e.getMessage());
		}
		for (OTimeAreaINode node : subnodes) {
			if (node.isVisible()) {
				node.getRender().draw(node, gtd, false);
			}
		}
	}

	/**
	 * The window starts maxNodeSize before viewStart, so nodes that begin left of the view but
	 * reach into it are included. For example, viewStart 200, maxNodeSize 50 and width 800 give
	 * the range 150 to 1000.
	 */
	@SuppressWarnings("unchecked")
	public List<OTimeAreaINode> getAminationTFNodes(){
		Integer start = Integer.valueOf(this.viewStart.intValue()
				- this.model.getMaxNodeSize().intValue());
		Integer end = Integer.valueOf(this.viewStart.intValue()
				+ this.comp.getWidth());

		List<OTimeAreaINode> subnodes = this.model.getSubElements(start, end);
		return subnodes;
	}
	
	/**
	 * A press on empty space sends no event. If the press still lands inside the current node's
	 * area, that node is kept even when the hit test finds another one.
	 */
	public void procMousePressed(MouseEvent e) {
		if ((this.model == null))
			return;

		MouseEventRef type = new MouseEventRef();
		type.setType(MouseEventRef.EventActionType.MOUSEPRESSED);

		OTimeAreaINode node = this.model.fakeChooseElement(e.getPoint());
		if (node == null)
			return;
		if (mCurrentNode == null)
			mCurrentNode = node;
		else {
			if (this.model.isNodeAreaContainsPoint((TimeFlowISNode) mCurrentNode, e.getPoint())) {
				
			} else
				mCurrentNode = node;
		}
		comp.notifyEvent(type, mCurrentNode);
	}

	/**
	 * Unlike the other handlers, moving over empty space clears the current node and still
	 * notifies, passing null as the node.
	 */
	public void procMouseMoved(MouseEvent e) {
		if ((this.model == null))
			return;

		MouseEventRef type = new MouseEventRef();
		type.setType(MouseEventRef.EventActionType.MOUSEOVER);

		OTimeAreaINode node = this.model.fakeChooseElement(e.getPoint());

		if (node == null) {
			mCurrentNode = null;
		} else if (mCurrentNode == null)
			mCurrentNode = node;
		else {
			if (this.model.isNodeAreaContainsPoint((TimeFlowISNode) mCurrentNode, e.getPoint())) {
			} else
				mCurrentNode = node;
		}
		comp.notifyEvent(type, mCurrentNode);
	}

	/**
	 * Sends two notifications. The first carries a MouseEventRef whose type was never set. The
	 * second carries the press point: double type for a left double-click, right-click type for
	 * button 3, otherwise the still unset type.
	 */
	public void procMouseReleased(MouseEvent e) {
		if ((this.model == null))
			return;

		MouseEventRef type = new MouseEventRef();

		OTimeAreaINode node = this.model.fakeChooseElement(e.getPoint());
		if (node == null)
			return;
		if (mCurrentNode == null)
			mCurrentNode = node;
		else {
			if (this.model.isNodeAreaContainsPoint((TimeFlowISNode) mCurrentNode, e.getPoint())) {
			} else
				mCurrentNode = node;
		}
		comp.notifyEvent(type, mCurrentNode);
		if (e.getButton() == MouseEvent.BUTTON3) {
			// 鼠标右键
			type.setType(MouseEventRef.EventActionType.MOUSERIGHTCLICK);
		} else if (e.getButton() == MouseEvent.BUTTON1
				&& e.getClickCount() == 2) {
			// 鼠标左键双击
			type.setType(MouseEventRef.EventActionType.MOUSEDBLCLICK);
			comp.notifyEvent(type, mCurrentNode, e.getPoint());
			return;
		}
		comp.notifyEvent(type, mCurrentNode, e.getPoint());
	}

	/**
	 * A left click on a TimeFlowISNode checks its icons in this order. First the mark icon (type 3
	 * only), then the share icon (types 1 and 3), then the delete icon.
	 */
	public void procMouseClicked(MouseEvent e) {
		if ((this.model == null))
			return;

		MouseEventRef type = new MouseEventRef();

		OTimeAreaINode node = this.model.fakeChooseElement(e.getPoint());
		if (node == null)
			return;
		if (mCurrentNode == null)
			mCurrentNode = node;
		else {
			if (this.model.isNodeAreaContainsPoint((TimeFlowISNode) mCurrentNode, e.getPoint())) {
			} else
				mCurrentNode = node;
		}
		comp.notifyEvent(type, mCurrentNode);
		if (e.getButton() == MouseEvent.BUTTON3) {
			// 鼠标右键
			type.setType(MouseEventRef.EventActionType.MOUSERIGHTCLICK);
		} else if (e.getButton() == MouseEvent.BUTTON1) {
			type.setType(MouseEventRef.EventActionType.MOUSELEFTCLICK);

			// 点击备忘录编辑按钮
			if (mCurrentNode instanceof TimeFlowISNode) {
				TimeFlowISNode node_temp = (TimeFlowISNode) mCurrentNode;// 取到该时间卡片
				if (node_temp.getTfisType() == 3) {
					Point rectStart = new Point(mCurrentNode.getLocation().x,
							mCurrentNode.getLocation().y);// 取到左上角点
					if (model.isMarckIconContainsPoint(rectStart,
							mCurrentNode.getWidth(), e.getPoint())) {// 点击图标区域
						boolean openid = false;
						String id = mCurrentNode.getId();
						// A cached editor entry for this node id blocks the mark action and shows
						// a warning instead.
						Object obj = OISEditorCache.iseditorCache.get(id);
						if(obj!=null){
							openid = true;
						}
						if (!openid) {
							boolean isClickMarked = true;
							// This overload passes true to mark that the mark icon, not the card
							// body, was clicked.
							comp.notifyEvent(type, mCurrentNode, isClickMarked);
						} else {
							noSupportAlert(adapter
									.getLocalString("TimeFlow_Warn_Memo_MarckIconAlert"));
						}

						return;
					}
				}
				if (node_temp.getTfisType() == 3
						|| node_temp.getTfisType() == 1) {
					Point rectStart = new Point(mCurrentNode.getLocation().x,
							mCurrentNode.getLocation().y);// 取到左上角点
					// The share branch does not return. After starting the share, control goes on
					// to the delete-icon check and the final notification.
					if (model.isShareIconContainsPoint(rectStart,
							mCurrentNode.getWidth(), mCurrentNode.getHeight(),
							e.getPoint())) {// 点击图标区域
						// 发送共享的requst
						ShareController shareController = new ShareController();
						shareController.getModel().setTimecardId(
								node_temp.getId());

						shareController.setLockingFrame(comp.getFrame());
						shareController.startShare();
					}
				}
				Point rectStart = new Point(mCurrentNode.getLocation().x,
						mCurrentNode.getLocation().y);// 取到左上角点
				if (model.isDelIconContainsPoint(rectStart,
						mCurrentNode.getWidth(), mCurrentNode.getHeight(),
						e.getPoint())) {// 点击图标区域
					// 弹出删除提示框
					boolean openid = false;
					String id = mCurrentNode.getId();
					// Deleting is refused with a warning while an editor entry for the node is
					// cached.
					Object obj = OISEditorCache.iseditorCache.get(id);
					if(obj!=null){
						openid = true;
					}
					if (!openid) {
						String flag = "del";
						delete(type, mCurrentNode, flag);
					} else {
						noSupportAlert(adapter
								.getLocalString("TimeFlow_Warn_Memo_DeleteAlert"));
					}

					return;
				}
			}

		}
		comp.notifyEvent(type, mCurrentNode, e.getPoint());
	}

	/**
	 * Nothing is deleted here. Only the dialog's OK button leads to deleteInfo, after the dialog's
	 * own OK handling runs.
	 */
	public void delete(MouseEventRef type, OTimeAreaINode delNode, String flag) {// 删除按钮提示框
		OConfirmFrame alert = new OConfirmFrame(
				adapter.getLocalString("TimeFlow_Warn_Topic_DeleteWarn"),
				"TimeFlowFrame", adapter
						.getLocalString("TimeFlow_Warn_Memo_DeleteContent"),
				OConfirmFrame.ConfirmType.CONFIRM, new boolean[] { true, true, false }) {
			@Override
			public void btnOkClick() {
				super.btnOkClick();

				// 删除实现
				OTimeAreaContentPanelUI.this.deleteInfo(type, delNode, flag);
			}
		};
		alert.open();
		// Locks the panel's frame while the dialog is open.
		alert.lockFrame(this.comp.getFrame());
	}

	public void noSupportAlert(String alterMessage) {// 点击不支持提示
		OAlertFrame alert = new OAlertFrame(
				adapter.getLocalString("TimeFlow_Warn_Topic_DeleteWarn"),
				"TimeFlowFrame", alterMessage, OConfirmFrame.ConfirmType.WARN);
		alert.open();

		alert.lockFrame(this.comp.getFrame());
	}

	/**
	 * The delete notification runs on a new thread, so the caller returns at once. The waiting
	 * indicator is hidden on that thread once notifyEvent returns.
	 */
	private void deleteInfo(final MouseEventRef type,
			final OTimeAreaINode delNode, final String flag) {// 删除
		final OWaiting waiting = new OWaiting(
				adapter.getLocalString("TimeFlow_View_Label_Tip"));
		waiting.setVisible(true);
		Thread thread = new Thread() {
			@Override
			public void run() {
				comp.notifyEvent(type, delNode, flag);
				waiting.setVisible(false);
			}
		};
		thread.setName("delteInfo");
		thread.start();
	}

	public void setViewStart(int start) {
		this.viewStart = start;
	}

	/**
	 * Requires the model, which update sets on the first paint.
	 */
	public void forceUpdate() {
		this.viewStart = this.model.calcViewStart();
		comp.repaint();
	}

	/**
	 * intValue truncates toward zero, so 12.7 scrolls 12px and -3.9 scrolls -3px. A positive value
	 * moves the content left.
	 */
	public void scrollView(Double space) {

		this.viewStart += space.intValue();
		comp.repaint();
	}

	/**
	 * True when OriDate.dateDiff, called with argument 12, gives an absolute difference of at most
	 * 1 between the model's view start and period start, in either order.
	 */
	private boolean isBorder() {

		if (Math.abs(OriDate.dateDiff(this.model.getDtTimeViewStart(),
				this.model.getDtTimePeriodStart(), 12)) <= 1)
			return true;
		return false;
	}

}
