/*
 * Paints a scrolling tile view of date blocks along a vertical time axis, with cards inside each
 * block, and turns mouse input on it into selection, scrolling and action events. paint draws the
 * axis, then asks the model for the blocks visible at the scroll offset and keeps them in
 * viewData; drawing each block header also records that block's check area. Every mouse hit test
 * searches that stored viewData, so hit results match the last paint. mouseMoved sets hoverNode,
 * and popup-menu commands handled by actionPerformed act on that node, re-firing them on the pane
 * and running slow ones on a thread pool behind a waiting mask.
 */
package com.dordenia.app.timeflow.client.comp.tileview;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorCache;
import com.dordenia.app.timeflow.client.cache.TimeFlowCacheManager;
import com.dordenia.app.timeflow.client.comp.color.SetColorFrame;
import com.dordenia.app.timeflow.client.comp.interfaces.OTimeAreaINode;
import com.dordenia.app.timeflow.client.comp.pane.PostponeFrame;
import com.dordenia.app.timeflow.client.comp.tileview.TileViewModel.Block;
import com.dordenia.app.timeflow.client.util.PopupMenuManager;
import com.dordenia.app.timeflow.client.util.TimeFlowServiceUtils;
import com.dordenia.app.timeflow.client.util.TimeFlowUtils;
import com.dordenia.app.timeflow.client.util.VipUtils;
import com.dordenia.app.timeflow.client.view.vo.TFFestivalNode;
import com.dordenia.app.timeflow.client.view.vo.TimeFlowISNode;
import com.dordenia.app.timeflow.client.view.vo.ViewItemRender;
import com.dordenia.app.timeflow.constant.TimeFlowConstants;
import com.dordenia.app.timeflow.data.entity.TimeCard;
import com.dordenia.app.timeflow.data.entity.TimeInfo;
import com.dordenia.app.timeflow.iseditor.TfExplorerProcessor;
import com.dordenia.app.timeflow.util.ColorTools;
import com.dordenia.app.timeflow.util.TimeFlowUtil;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OPopupMenu;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Cursor;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPanelUI;

import org.apache.commons.lang.time.DateUtils;

public class TileViewPaneUI extends BasicPanelUI {
	/**
	 * Shared adapter that supplies spacing, icons, colors and localized strings used by painting
	 * and by the popup commands.
	 */
	private UIAdapterUtil adapter;
	/**
	 * Only the sizes of these two icons are used here: they size the anchor and more hit areas
	 * that getPositionInfoByLocation tests against.
	 */
	private BufferedImage anchorIcon;
	private BufferedImage moreIcon;
	/**
	 * Base spacing unit from the global size table; card, anchor, more and check geometry in both
	 * painting and hit-testing is expressed as multiples of it.
	 */
	private int space;

	private TileViewPane comp;
	/**
	 * Resolved lazily through getTileView and getModel on first use and cached from then on.
	 */
	private TileView view;
	private TileViewModel model;
	/**
	 * One renderer per node kind, keyed by a type name and created on first need by getRender.
	 */
	private Map<String, ViewItemRender> renderList;
	private Handler handler;
	/**
	 * Blocks visible at the last paint, in content coordinates; drawBlocks refills it on each
	 * paint and every hit test searches it, so a hit test before the first paint finds no block
	 * and reports SPACE.
	 */
	private List<Block> viewData;

	// 当前光标经过的TimeFlowISNode
	private TimeFlowISNode hoverNode;
	/**
	 * Menu currently shown from a card; the copy, commu and delete sub-menus replace it, and while
	 * it is visible isPopup makes click, drag, move and wheel handling return early.
	 */
	private OPopupMenu popupMenu;
	/**
	 * Component point where the more menu was opened; sub-menus are shown at the same point so
	 * they appear in place of it.
	 */
	private Point location;

	public TileViewPaneUI(JComponent c) {
		this.comp = (TileViewPane) c;
		// viewData starts empty rather than null, so hit tests can run before any paint.
		this.viewData = new ArrayList<>();
		handler = new Handler();

		// adapter
		adapter = UIAdapterUtil.getInstance();
		space = adapter.getGlobalBaseSize("SPACING");
		anchorIcon = (BufferedImage) adapter
				.getLocalImage("/timeflow/content/block/func_marked_hover.png");
		moreIcon = (BufferedImage) adapter
				.getLocalImage("/timeflow/content/block/func_more.png");

		renderList = new HashMap<>();
	}

	/**
	 * Swing factory hook; each component gets its own instance because the UI keeps per-pane state
	 * such as viewData, hoverNode and the open menu.
	 */
	public static ComponentUI createUI(JComponent c) {
		return new TileViewPaneUI(c);
	}

	public TileView getTileView() {
		if (view == null) {
			view = comp.getTileView();
		}
		return view;
	}

	public TileViewModel getModel() {
		if (model == null) {
			model = getTileView().getModel();
		}
		return model;
	}

	/**
	 * Anchor icon position of the last card hit, in component coordinates with the scroll offset
	 * removed; updated whenever a hit test lands inside a card area and read by the anchor click
	 * to place the animation.
	 */
	private Point anchorPoint = new Point(-1, -1);

	// 根据点击的位置，获取所对应的信息
	private PositionInfo getPositionInfoByLocation(int x, int y, int offset) {
		// Reports the innermost region under a point, from SPACE down to CARD_ANCHOR, CARD_MORE or
		// CARD_CHECK. The caller passes the scroll value as offset, which is added to y so the
		// search runs in the same content coordinates the model gives blocks.
		PositionInfo pInfo = new PositionInfo();
		y += offset;
		Block block = null;

		if (viewData != null && !viewData.isEmpty()) {
			// Blocks are matched by vertical range only; the first block whose range from y up to
			// but excluding y + height holds the point wins.
			for (Block b : viewData) {
				if (b.getY() <= y && b.getY() + b.getHeight() > y) {
					block = b;
					break;
				}
			}
		}

		TimeFlowISNode node = null;
		Position position = Position.SPACE;

		if (block != null) {
			// Point relative to the block origin; block check areas and element locations are both
			// stored in this frame.
			int x1 = x - block.getX();
			int y1 = y - block.getY();

			// The header check area is tested first, so a point there counts as BLOCK_CHECK even
			// when the check icon was not drawn.
			if (block.getCheckArea().contains(new Point(x1, y1))) {
				position = Position.BLOCK_CHECK;
			} else if (!block.isEmpty() && block.getElements() != null) {
				// Only the far edges of each cell are compared, so the first TimeFlowISNode in
				// list order whose cell extends right of and below the point is taken; other node
				// kinds are never returned.
				for (OTimeAreaINode nd : block.getElements()) {
					if (nd instanceof TimeFlowISNode
							&& x1 - nd.getLocation().x < TileViewUtil.cellWidth
							&& y1 - nd.getLocation().y < TileViewUtil.cellHeight) {
						node = (TimeFlowISNode) nd;
						break;
					}
				}

				if (node != null) {
					// Point relative to the cell's top-left corner; every sub-area below is
					// measured in this frame.
					Point p2 = new Point(x1 - node.getLocation().x, y1
							- node.getLocation().y);

					// 勾选区域
					Rectangle checkArea = new Rectangle(space * 2, (TileViewUtil.cellHeight - TileViewUtil.checkNoImg.getHeight()) / 2,
									TileViewUtil.checkNoImg.getWidth(), TileViewUtil.checkNoImg.getHeight());

					// 在区域内，说明在勾选位置点击了
					if (checkArea.contains(p2)) {
						position = Position.CARD_CHECK;
					} else {
						// 卡片区域
						int leftPart = space * 4+ TileViewUtil.checkNoImg.getWidth();
						Rectangle cardArea = new Rectangle(
								leftPart,
								(TileViewUtil.cellHeight - TileViewUtil.cardHeight) / 2,
								TileViewUtil.cardWidth - leftPart,
								TileViewUtil.cardHeight);

						if (cardArea.contains(p2)) {
							position = Position.CARD;

							// 计算标题及内容行高
							int titleH = (TileViewUtil.cardHeight - space * 4) / 4 + space;
							// The title row takes a quarter of the padded card height plus one
							// space, and the other rows share the rest; e.g. space 4, cardHeight
							// 80, row 4 gives titleH = 64 / 4 + 4 = 20 and contentH = (80 - 16 -
							// 20) / 3 = 14 by integer division.
							int contentH = (TileViewUtil.cardHeight - space * 4 - titleH)/ (TileViewUtil.row - 1);

							// 计算出锚点区域
							Rectangle anchorArea = new Rectangle(cardArea.x + cardArea.width - space * 3 - anchorIcon.getWidth(),
											cardArea.y + space * 2 + (titleH - anchorIcon.getHeight()) / 2,
											anchorIcon.getWidth(),
											anchorIcon.getHeight());

							// Recorded before the anchor test, so any hit inside a card refreshes
							// it; adding the cell and block origins and subtracting the offset
							// turns it back into component coordinates.
							anchorPoint.setLocation(
									anchorArea.x + node.getLocation().x + block.getX(),
									anchorArea.y + node.getLocation().y + block.getY() - offset);

							// 在区域内，说明在锚点位置点击了
							if (anchorArea.contains(p2)) {
								position = Position.CARD_ANCHOR;
							} else {
								// 计算出更多按钮区域
								Rectangle moreArea = new Rectangle(cardArea.x + cardArea.width - space * 3 - moreIcon.getWidth(),
												cardArea.y + space * 2 + titleH* (TileViewUtil.row - 2) + contentH + (contentH - moreIcon.getHeight()) / 2,
												moreIcon.getWidth(),
												moreIcon.getHeight());

								// 在区域内，说明在更多位置点击了
								if (moreArea.contains(p2)) {
									position = Position.CARD_MORE;
								}
							}
						} else {
							// Inside the cell but outside the card area, such as the margin above
							// or below the card, counts as plain BLOCK.
							position = Position.BLOCK;
						}
					}
				} else {
					// No card cell lies under the point, so only the block is reported.
					position = Position.BLOCK;
				}
			} else {
				position = Position.BLOCK;
			}
		} else {
			position = Position.SPACE;
		}

		pInfo.setBlock(block);
		pInfo.setNode(node);
		pInfo.setPosition(position);
		return pInfo;
	}

	/**
	 * Listeners are removed while the handler field still refers to the registered instance;
	 * nulling it first would leave them attached.
	 */
	@Override
	public void uninstallUI(JComponent c) {
		super.uninstallUI(c);
		uninstallListeners();
		handler = null;
	}

	@Override
	public void installUI(JComponent c) {
		super.installUI(c);
		installListeners();
	}

	private void installListeners() {
		// One Handler serves as mouse, motion and wheel listener, so hover and drag state is
		// shared across the three event kinds.
		comp.addMouseListener(getHandler());
		comp.addMouseMotionListener(getHandler());
		comp.addMouseWheelListener(getHandler());
	}

	private void uninstallListeners() {
		comp.removeMouseListener(handler);
		comp.removeMouseMotionListener(handler);
		comp.removeMouseWheelListener(handler);
	}

	private Handler getHandler() {
		// Recreated after uninstallUI cleared it, so a later install registers a fresh handler.
		if (handler == null)
			handler = new Handler();

		return handler;
	}

	/**
	 * The axis is drawn on every paint; blocks, and with them viewData and the check areas used by
	 * hit-testing, are produced only once the model reports it is initialized.
	 */
	@Override
	public void paint(Graphics g, JComponent c) {
		Graphics2D g2d = (Graphics2D) g;

		// 画出坐标线
		drawAxis(g2d);

		if (getModel().isInit()) {
			// 画分块
			drawBlocks(g2d, c);
		}
	}

	// 画轴线
	private void drawAxis(Graphics2D g2d) {
		// 保存原先Composite
		Composite composite = g2d.getComposite();

		// 设置半透明Composite,画轴线
		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
				0.8f));

		// 画轴线
		Rectangle axisRect = new Rectangle(TileViewUtil.lineX, 0,
				TileViewUtil.lineWidth, comp.getHeight());

		// The axis spans the full component height at a fixed x, in white at 80% opacity; the
		// previous composite is restored so later drawing is opaque again.
		OriPainter.fillAreaWithSingleColor(g2d, axisRect, Color.WHITE);

		// 恢复Composite
		g2d.setComposite(composite);
	}

	// 画分块
	private void drawBlocks(Graphics2D g2d, JComponent c) {
		// 计算偏移量
		int offset = 0;
		int height = comp.getHeight();

		// The scroll offset is taken only while the scroll bar is visible; otherwise content is
		// drawn from y 0.
		if (comp.getTileView().getVBar().isVisible()) {
			offset = comp.getTileView().getVBar().getValue();
		}

		// viewData is rebuilt from scratch each paint so hit tests match exactly what was drawn.
		viewData.clear();
		// 获取当前的显示数据
		viewData.addAll(getModel().fetchViewData(offset, height));

		Block todayBlock = null;
		int todayBlockIndex = -1;
		Block nextBlock = null;
		Date today = new Date();

		// Finds the first visible block that starts on the current day; the block after it bounds
		// the highlighted stretch of axis.
		for (int i = 0; i < viewData.size(); i++) {
			Block block = viewData.get(i);

			if (DateUtils.isSameDay(today, block.getBlockStart())) {
				todayBlock = block;
				todayBlockIndex = i;
				break;
			}
		}
		if (todayBlockIndex + 1 < viewData.size()) {
			nextBlock = viewData.get(todayBlockIndex + 1);
		}

		Integer pastTimeLine = null;

		// 画出今天的轴线以及历史时间界限
		if (todayBlock != null) {
			int todayAxisW = space;

			int x = TileViewUtil.lineX + (TileViewUtil.lineWidth - todayAxisW) / 2;
			int todayBlockY = todayBlock.getY() - offset;
			// Without a following visible block, the highlight runs to the today block's bottom
			// edge plus half a title height.
			int nextBlockY = nextBlock != null ? nextBlock.getY() - offset : todayBlockY + todayBlock.getHeight();

			// Both ends sit at the middle of a block title; e.g. block y 400, offset 100 and
			// titleHeight 40 give todayY 320, and a next block at 700 gives nextY 620, a 300-pixel
			// highlight.
			int todayY = todayBlockY + TileViewUtil.titleHeight / 2;
			int nextY = nextBlockY + TileViewUtil.titleHeight / 2;

			Rectangle axisRect = new Rectangle(x, todayY, todayAxisW,nextY - todayY);
			OriPainter.fillAreaWithSingleColor(g2d, axisRect,adapter.getLocalColor("CURRENT_HIGHLIGHT_COLOR"));

			// 设置历史时间界限（线）的y坐标
			pastTimeLine = nextY;
		}

		// 画出历史时间界限蒙版
		if (pastTimeLine != null) {
			Color clr = g2d.getColor();

			// A 100-pixel band above the boundary fades from almost clear grey to 20% white, and
			// an 80-pixel bluish band starting one pixel below fades out downward, giving the
			// boundary a soft edge on both sides.
			GradientPaint maskR = new GradientPaint(0, pastTimeLine - 100,
					new Color(0.9f, 0.9f, 0.9f, 0.01f), 0, pastTimeLine,new Color(1f, 1f, 1f, 0.2f));

			g2d.setPaint(maskR);
			g2d.fillRect(0, pastTimeLine - 100, comp.getWidth(), 100);

			pastTimeLine = pastTimeLine + 1;

			GradientPaint maskL = new GradientPaint(0, pastTimeLine,
					new Color(0f, 0.2f, 0.7f, 0.18f), 0, pastTimeLine + 80,
					new Color(1f, 1f, 1f, 0.01f));

			g2d.setPaint(maskL);
			g2d.fillRect(0, pastTimeLine, comp.getWidth(), 80);
			g2d.setColor(clr);

			// 画出时间界限线
			pastTimeLine = pastTimeLine - 1;

			// 保留画笔
			Stroke stoke = g2d.getStroke();
			// Width 2 with round caps and joins (the constants 1 and 1); the boundary is drawn in
			// black at alpha 60 at the original y after the +1 step was undone.
			g2d.setStroke(new BasicStroke(2, 1, 1));

			Paint paint = g2d.getPaint();
			g2d.setPaint(new Color(0, 0, 0, 60));
			g2d.drawLine(0, pastTimeLine, comp.getWidth(), pastTimeLine);

			// 恢复画笔
			g2d.setPaint(paint);
			g2d.setStroke(stoke);
		}

		// 开始画各个分块
		for (Block block : viewData) {
			// 画block头
			drawBlockHead(g2d, block, offset);

			// 画卡片
			drawBlockCards(g2d, block, offset);
		}
	}

	/**
	 * Draws a block header: a marker on the axis, the date title, a dashed leader joining them and
	 * the block check icon; it also stores the block's check area, the only place hit-testing gets
	 * it from.
	 */
	private void drawBlockHead(Graphics2D g2d, Block block, int offset) {
		// 获取坐标
		int x = block.getX();
		int y = block.getY() - offset;

		// The marker is centered horizontally on the axis and vertically in the title row.
		int pointX = TileViewUtil.lineX + (TileViewUtil.lineWidth - TileViewUtil.pointImg.getWidth()) / 2;
		int pointY = y + (TileViewUtil.titleHeight - TileViewUtil.pointImg.getHeight()) / 2;
		// 画点
		OriPainter.drawImage(g2d, TileViewUtil.pointImg, pointX, pointY);

		// 画标题
		String title = TileViewUtil.getDateTitle(block.getBlockStart());
		String today = adapter.getLocalString("TimeFlow_Tile_Label_Today");

		g2d.setFont(TileViewUtil.headTitleFont);

		int dateX = 0;
		int dateY = 0;
		int dateLength = 0;

		// Titles that begin with the localized today label are drawn inside a rounded highlight
		// pill padded by three spaces on each side; dateLength then becomes the pill width so the
		// check icon follows the pill rather than the bare text.
		if (title.startsWith(today)) {
			dateX = x + TileViewUtil.leftWidth + space * 6
					+ TileViewUtil.checkYesImg.getWidth();
			// Baseline that vertically centers one line of the header font in the title row.
			dateY = y
					+ (TileViewUtil.titleHeight - g2d.getFontMetrics()
							.getHeight()) / 2
					+ g2d.getFontMetrics().getAscent();

			dateLength = g2d.getFontMetrics().stringWidth(title);

			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_ON);
			g2d.setColor(adapter.getLocalColor("CURRENT_HIGHLIGHT_COLOR"));

			int roundx = dateX;
			// The pill starts one space above the ascent line and is two spaces plus two pixels
			// taller than the font height.
			int roundy = dateY - g2d.getFontMetrics().getAscent() - space;
			int roundw = dateLength + space * 6;
			int roundh = g2d.getFontMetrics().getHeight() + space * 2 + 2;

			RoundRectangle2D round = new RoundRectangle2D.Double(roundx, roundy,
					roundw, roundh, 15, 15);

			g2d.fill(round);

			g2d.setColor(Color.WHITE);
			OriPainter.drawString(g2d, title, dateX + space * 3, dateY);

			dateLength = roundw;
		} else {
			g2d.setColor(Color.WHITE);

			dateX = x + TileViewUtil.leftWidth + space * 6
					+ TileViewUtil.checkYesImg.getWidth();
			dateY = y
					+ (TileViewUtil.titleHeight - g2d.getFontMetrics()
							.getHeight()) / 2
					+ g2d.getFontMetrics().getAscent();

			OriPainter.drawString(g2d, title, dateX, dateY);

			dateLength = g2d.getFontMetrics().stringWidth(title);
		}

		// 画虚线
		Composite composite = g2d.getComposite();
		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,0.8f));

		Stroke stroke = g2d.getStroke();

		float[] dash1 = { 3f, 3f };
		BasicStroke bs = new BasicStroke(1f, BasicStroke.CAP_BUTT,
				BasicStroke.JOIN_MITER, 10.0f, dash1, 3f);

		g2d.setStroke(bs);
		g2d.setColor(Color.WHITE);

		// The leader runs at the title's mid-height from 3 pixels right of the marker to 3 pixels
		// left of the title, dashed 3 on, 3 off.
		g2d.drawLine(pointX + TileViewUtil.pointImg.getWidth() + 3,
				y + TileViewUtil.titleHeight / 2, dateX - 3, y
						+ TileViewUtil.titleHeight / 2);

		// 恢复画笔
		g2d.setStroke(stroke);
		g2d.setComposite(composite);

		List<OTimeAreaINode> list = block.getElements();

		// hasCheck is set only by card nodes carrying a tfId, and checkAll stays true unless one
		// of those is unpressed; with no such node nothing is drawn, so the initial true never
		// shows.
		boolean hasCheck = false;
		boolean checkAll = true;

		// 更新勾选状态
		for (OTimeAreaINode item : list) {
			if (item instanceof TimeFlowISNode) {
				TimeFlowISNode dItem = (TimeFlowISNode) item;

				if (dItem.getTfId() != null) {
					hasCheck = true;

					if (!dItem.isPressed()) {
						checkAll = false;
					}
				}
			}
		}

		// The check icon follows the title, or the pill, after two spaces.
		int checkX = dateX + dateLength + space * 2;
		int checkY = y + (TileViewUtil.titleHeight - TileViewUtil.checkYesImg.getHeight()) / 2;

		// Stored relative to the block origin, the frame hit-testing uses; it spans from the
		// title's left edge to the check icon's right edge with one font height, and is set
		// whether or not the icon is drawn.
		block.setCheckArea(
				dateX - x,
				dateY - g2d.getFontMetrics().getAscent() - y,
				(checkX + TileViewUtil.checkNoImg.getWidth() - dateX),
				g2d.getFontMetrics().getHeight());

		// 画勾选框
		if (hasCheck && getTileView().isSelection()) {
			if (checkAll) {
				OriPainter.drawImage(g2d, TileViewUtil.checkYesImg, checkX, checkY);
			} else {
				OriPainter.drawImage(g2d, TileViewUtil.checkNoImg, checkX, checkY);
			}
		}
	}

	/**
	 * Draws every element of a block with the renderer for its kind; elements without one are
	 * skipped.
	 */
	private void drawBlockCards(Graphics2D g2d, Block block, int offset) {
		// 获取坐标
		int x = block.getX();
		int y = block.getY() - offset;

		// Vertical inset that centers a card in its cell, the same inset the hit test uses for the
		// card area.
		int diff = (TileViewUtil.cellHeight - TileViewUtil.cardHeight) / 2;

		for (OTimeAreaINode item : block.getElements()) {
			ViewItemRender itemRender = getRender(item);

			if (itemRender != null) {
				int cardX = x + item.getLocation().x;
				int cardY = y + item.getLocation().y + diff;

				// 转移画笔到当前坐标执行操作
				g2d.translate(cardX, cardY);

				// The renderer draws at the translated origin; the hover flag is true only for the
				// node mouseMoved last recorded, and the model's selection flag is passed through.
				itemRender.draw(g2d, item, hoverNode == item, false, getModel().isSelection());

				// 恢复原先画笔坐标
				g2d.translate(-cardX, -cardY);
			}
		}
	}

	/**
	 * Returns one shared renderer per node kind, creating it on first use; any other node type
	 * gets null.
	 */
	private ViewItemRender getRender(OTimeAreaINode item) {
		if (item instanceof TimeFlowISNode) {
			ViewItemRender render = renderList.get("TimeFlowISNode");
			if (render == null) {
				render = new TileCardRender();
				renderList.put("TimeFlowISNode", render);
			}

			return render;
		} else if (item instanceof TFFestivalNode) {
			ViewItemRender render = renderList.get("TFFestivalNode");
			if (render == null) {
				render = new TileFestivalRender();
				renderList.put("TFFestivalNode", render);
			}

			return render;
		}

		return null;
	}

	/**
	 * Regions reported by getPositionInfoByLocation; the CARD_* values are finer regions inside a
	 * card cell.
	 */
	public enum Position {
		// 空白处
		SPACE,
		// 分块上
		BLOCK,
		// 勾选区
		BLOCK_CHECK,
		// 卡片上
		CARD,
		// 锚点
		CARD_ANCHOR,
		// 卡片勾选区
		CARD_CHECK,
		// 更多区
		CARD_MORE,
	}

	// 位置及对应信息
	class PositionInfo {
		/**
		 * Hit-test result: the block and card node found, either of which may be null, and the
		 * region, which is set on every return.
		 */
		Block block;
		TimeFlowISNode node;
		Position position;

		public Block getBlock() {
			return block;
		}

		public TimeFlowISNode getNode() {
			return node;
		}

		public Position getPosition() {
			return position;
		}

		public void setBlock(Block block) {
			this.block = block;
		}

		public void setNode(TimeFlowISNode node) {
			this.node = node;
		}

		public void setPosition(Position position) {
			this.position = position;
		}
	}

	/**
	 * 判断是否有弹出框，如果有，则锁定界面。
	 */
	public boolean isPopup() {
		// 如果存在更多弹出
		if (popupMenu != null && popupMenu.isVisible()) {
			return true;
		}

		return false;
	}

	// 做锚点动画
	public void doAnchorAnimate(TimeFlowISNode node, Point p) {
		// Plays the anchor animation from screen point p only when the node is not already
		// anchored and neither editor cache holds an editor for its id.
		if (!node.isAnchor()
				&& OISEditorCache.getISEditorFromCache(node.getId()) == null
				&& TimeFlowCacheManager.getEditor(node.getId()) == null) {
			// 播放锚点动画
			TimeFlowCacheManager.getMoveAnimate().startAnimate(p,
					TileViewUtil.ANIMATE_ANCHOR);
		}
	}

	/**
	 * Listener for mouse, motion and wheel input, popup-menu commands and PostponeFrame changes;
	 * the command handlers act on hoverNode, which mouseMoved stops changing while a menu is
	 * visible.
	 */
	class Handler extends MouseAdapter implements ActionListener,
			ChangeListener {
		/**
		 * Last pointer position of a left-button drag; cleared on release and on presses with
		 * other buttons, and advanced on each drag step so scrolling follows incremental deltas.
		 */
		private Point dragStartPoint;

		@Override
		public void mouseClicked(MouseEvent e) {
			// 当前有弹出框，锁定界面
			if (isPopup()) {
				return;
			}

			Point p = e.getPoint();
			int count = e.getClickCount();

			// 如果是左键左击事件，则可执行动作
			if ((e.getModifiers() & InputEvent.BUTTON1_MASK) != 0) {
				// 根据点击点的坐标，查找出位置信息
				int offset = getTileView().getVBar().getValue();
				PositionInfo pInfo = getPositionInfoByLocation(p.x, p.y, offset);

				if (null != pInfo.getPosition()) {
					TimeFlowISNode node = pInfo.getNode();

					switch (pInfo.getPosition()) {
					// anchorPoint was refreshed by this same click's hit test, since reaching
					// CARD_ANCHOR means the point lay inside a card area.
					case CARD_ANCHOR:
						// 如果没有用户，则直接退出
						if (!TimeFlowUtils.checkUser(FrameUtil
								.getParentFrame(comp))) {
							return;
						}

						// 打开锚点
						if (node != null) {
							// The component's screen origin plus the stored anchor point gives the
							// animation's screen position.
							Point screenPoint = comp.getLocationOnScreen();

							if (anchorPoint != null) {
								screenPoint.setLocation(anchorPoint.x
										+ screenPoint.x, anchorPoint.y
										+ screenPoint.y);

								doAnchorAnimate(node, screenPoint);
							}

							// The anchor event is fired after the animation check, whether or not
							// the animation played.
							comp.fireActionEvent(new ActionEvent(node,
									ActionEvent.ACTION_PERFORMED, "anchor"));
						}
						break;
					case CARD_MORE:
						// 显示更多弹出框
						if (node != null) {
							// The click point is saved so the copy, commu and delete sub-menus can
							// later open at the same spot.
							TileViewPaneUI.this.location = p;

							// This handler is the menu's listener, so chosen items come back as
							// commands to actionPerformed.
							popupMenu = PopupMenuManager.createMorePopupMenu(
									node, handler, false);
							popupMenu.show(comp, p.x, p.y);

							JPanel mainPane = TimeFlowCacheManager
									.getAppFrame().getMainPane();
							// The cursor is reset because mouseMoved stops updating it while the
							// menu is visible, which would otherwise leave a hand cursor showing.
							mainPane.setCursor(Cursor
									.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
						}
						break;
					case CARD_CHECK:
						// 卡片勾选区域
						if (node != null) {
							if (getModel().isSelection()) {
								// Toggles the node and hands it to the model, only in selection
								// mode.
								node.setPressed(!node.isPressed());
								getModel().setSelectItem(node);
							}
						}
						break;
					case CARD:
						// 执行勾选
						if (node != null && count <= 1) {
							if (getModel().isSelection()) {
								node.setPressed(!node.isPressed());
								getModel().setSelectItem(node);
							}
						}
						break;
					case BLOCK_CHECK:
						// 勾选整个Block
						if (pInfo.getBlock() != null
								&& !pInfo.getBlock().isEmpty()) {
							if (getModel().isSelection()) {
								// 判断是否是全选状态，是则全取消，否则全选
								boolean select = true;

								for (OTimeAreaINode nd : pInfo.getBlock()
										.getElements()) {
									if (nd instanceof TimeFlowISNode
											&& !nd.isPressed()) {
										select = false;
										break;
									}
								}

								for (OTimeAreaINode nd : pInfo.getBlock()
										.getElements()) {
									if (nd instanceof TimeFlowISNode) {
										nd.setPressed(!select);
										getModel()
												.setSelectItem((TimeFlowISNode) nd);
									}
								}
							}
						}
						break;
					default:
						break;
					}

					// 点击完成后，重新绘制
					comp.revalidate();
					comp.repaint();
				}
			}
		}

		/**
		 * Double-click open is handled on press; otherwise the left-button start point is recorded
		 * for drag scrolling.
		 */
		public void mousePressed(MouseEvent e) {
			if ((e.getModifiers() & InputEvent.BUTTON1_MASK) != 0) {
				Point p = e.getPoint();
				int count = e.getClickCount();

				// 根据点击点的坐标，查找出位置信息
				int offset = getTileView().getVBar().getValue();
				PositionInfo pInfo = getPositionInfoByLocation(p.x, p.y, offset);

				if (null != pInfo.getPosition()) {
					TimeFlowISNode node = pInfo.getNode();

					// 双击打开卡片
					if (pInfo.getPosition() == Position.CARD
							&& node != null
							&& count > 1) {
						// Returns without recording a drag start, so the opening double click does
						// not begin a drag.
						comp.fireActionEvent(new ActionEvent(node,
								ActionEvent.ACTION_PERFORMED, "open"));

						// 打开后，重新绘制
						comp.revalidate();
						comp.repaint();
						return;
					}
				}

				dragStartPoint = e.getPoint();
			} else {
				dragStartPoint = null;
			}

		}

		public void mouseReleased(MouseEvent e) {
			dragStartPoint = null;
		}

		public void mouseEntered(MouseEvent e) {
		}

		public void mouseExited(MouseEvent e) {
		}

		/**
		 * The mouse was dragged. If the left button is held, scroll the view
		 * up/down by the drag distance and do nothing otherwise.
		 */
		public void mouseDragged(MouseEvent e) {
			// 当前有弹出框，锁定界面
			if (isPopup()) {
				return;
			}

			if ((e.getModifiers() & InputEvent.BUTTON1_MASK) != 0) {
				if (dragStartPoint != null) {
					// Dragging down by 30 pixels lowers the scroll value by 30, so content follows
					// the pointer; the start point then moves to the current point so the next
					// event scrolls by its own delta.
					int offset = e.getPoint().y - dragStartPoint.y;

					// Without a visible scroll bar the start point is left unchanged and nothing
					// scrolls.
					if (getTileView().getVBar().isVisible()) {
						getTileView()
								.getVBar()
								.setValue(
										getTileView().getVBar().getValue()
												- offset);
						dragStartPoint = e.getPoint();

						getTileView().getVBar().revalidate();
						getTileView().getVBar().repaint();
					}
				}
			}
		}

		/**
		 * The mouse moved. Update the cursor and the hovered card according to
		 * the position under the mouse.
		 */
		public void mouseMoved(MouseEvent e) {
			// 当前有弹出框，锁定界面
			if (isPopup()) {
				return;
			}

			Point p = e.getPoint();

			boolean repaint = false;

			// 根据点击点的坐标，查找出位置信息
			int offset = getTileView().getVBar().getValue();
			PositionInfo pInfo = getPositionInfoByLocation(p.x, p.y, offset);

			if (null != pInfo.getPosition()) {
				Position pos = pInfo.getPosition();
				JPanel mainPane = TimeFlowCacheManager.getAppFrame()
						.getMainPane();

				// The cursor lives on the application's main pane, not this component, and is
				// changed only when it differs, which also decides whether a repaint is needed.
				int cursorType = mainPane.getCursor().getType();

				// Anchor and more always show a hand; check areas show it only in selection mode,
				// matching when clicks on them have an effect.
				if (Position.CARD_ANCHOR.equals(pos)
						|| Position.CARD_MORE.equals(pos)
						|| (getModel().isSelection() && (Position.CARD_CHECK
								.equals(pos) || Position.BLOCK_CHECK
								.equals(pos)))) {
					if (cursorType != Cursor.HAND_CURSOR) {
						mainPane.setCursor(Cursor
								.getPredefinedCursor(Cursor.HAND_CURSOR));
						repaint = true;
					}
				} else {
					if (cursorType != Cursor.DEFAULT_CURSOR) {
						mainPane.setCursor(Cursor
								.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
						repaint = true;
					}
				}

				// Hover covers the card and its anchor and more icons but not its check area;
				// hoverNode is later the target of every popup command.
				if (Position.CARD.equals(pos) || Position.CARD_ANCHOR.equals(pos)
						|| Position.CARD_MORE.equals(pos)) {
					if (hoverNode == null || hoverNode != pInfo.getNode()) {
						hoverNode = pInfo.getNode();
						repaint = true;
					}
				} else {
					if (hoverNode != null) {
						hoverNode = null;
						repaint = true;
					}
				}
			}

			// 如果需要重新绘制
			if (repaint) {
				comp.revalidate();
				comp.repaint();
			}
		}

		// 鼠标滚动
		public void mouseWheelMoved(MouseWheelEvent e) {
			// 当前有弹出框，锁定界面
			if (isPopup()) {
				return;
			}

			// Only a rotation of exactly -1 scrolls up; any other value, including 0, -2 or 3,
			// scrolls down, and always by a single unit increment.
			int orientation = e.getWheelRotation();

			if (getTileView().getVBar().isVisible()) {
				if (orientation == -1) {
					getTileView()
							.getVBar()
							.setValue(
									getTileView().getVBar().getValue()
											- getTileView().getVBar()
													.getUnitIncrement());
				} else {
					getTileView()
							.getVBar()
							.setValue(
									getTileView().getVBar().getValue()
											+ getTileView().getVBar()
													.getUnitIncrement());
				}

				getTileView().getVBar().revalidate();
				getTileView().getVBar().repaint();
			}
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Commands arrive from the popup menus built with this handler; simple ones are
			// re-fired on the pane with hoverNode as source and the same command name.
			String cmd = e.getActionCommand();
			if ("share".equals(cmd)) {
				comp.fireActionEvent(new ActionEvent(hoverNode,
						ActionEvent.ACTION_PERFORMED, "share"));
			} else if ("completed".equals(cmd)) {
				comp.fireActionEvent(new ActionEvent(hoverNode,
						ActionEvent.ACTION_PERFORMED, "completed"));
			} else if ("uncompleted".equals(cmd)) {
				comp.fireActionEvent(new ActionEvent(hoverNode,
						ActionEvent.ACTION_PERFORMED, "uncompleted"));
			} else if ("color".equals(cmd)) {
				// 如果没有用户，则直接退出
				if (!TimeFlowUtils.checkUser(FrameUtil.getParentFrame(comp))) {
					return;
				}

				ColorTools.ColorIndex[] cIndex = ColorTools.getTodoColors();

				if (TimeFlowUtil.isLesson(hoverNode.getCategories())) {
					cIndex = ColorTools.getLessonColors();
				}

				List<ColorTools.ColorIndex> colorIndexs = new ArrayList<>(
						Arrays.asList(cIndex));

				// 获取默认索引
				int defaultIndex = TimeFlowCacheManager
						.getDefaultColor(hoverNode);
				// The preselected color is the stored color1 index when present and non-zero,
				// otherwise the node's default.
				int selectIndex = defaultIndex;

				// 计算未执行时颜色的索引值，未执行时的索引值优先显示。
				JSONObject color = hoverNode.getColor();
				if (color != null && color.length() > 0) {
					int uncompletedIndex = color.optInt("color1", 0);

					if (uncompletedIndex != 0) {
						selectIndex = uncompletedIndex;
					}
				}

				// 打开颜色设置框。
				SetColorFrame colorFrame = new SetColorFrame(hoverNode,
						colorIndexs, defaultIndex, selectIndex);
				colorFrame.open();
				colorFrame.lockFrame(FrameUtil.getParentFrame(comp));
			} else if ("postpone".equals(cmd)) {
				if (hoverNode != null) {
					// Postpone, and several copy and delete commands below, are gated by function
					// access codes; without access the rights view for the same code is shown
					// instead.
					if (VipUtils.hasFuncAccess("002002001")) {

						TimeFlowISNode node = hoverNode;

						// 获取该节点相关联的timecard.
						List<TimeCard> cards = TimeFlowServiceUtils
								.getTimeCardByCondition("pipsid ='"
										+ String.valueOf(node.getPipsid()).replace("'", "''")
										+ "' order by starttime asc");
						// Cards sharing the node's pipsid are loaded oldest first, with quotes in
						// the id doubled so it stays one literal; the card whose id equals the
						// node's tfId is cloned for editing and the listed original is marked
						// deleted.
						TimeCard relatedCard = null;
						for (TimeCard card : cards) {
							if (card.getId().equals(node.getTfId())) {
								relatedCard = card.clone();

								// 标记删除
								card.setDeleted(true);

								break;
							}
						}

						if (relatedCard != null) {
							boolean create = false;
							InfoSnippet infoSnippet = TfExplorerProcessor
									.getInfoSnippet(relatedCard.getIsid());

							// Cards with cycle id 1 keep their snippet untouched; for other cycles
							// the snippet's process start and end are set from the card, and if
							// the list holds a card of the One action type the snippet is first
							// saved as a new one under the node id from the card's infocat path,
							// stamped now, with create set.
							if (relatedCard.getCycle().getCycleId() != 1) {
								// 已存在单次操作的卡片时，另存为新的信息片段
								if (TimeFlowUtils.hasCard(cards,
										TimeFlowConstants.ActionType.One)) {
									String nodeId = TimeFlowUtils
											.getNodeIdByPath(relatedCard
													.getInfocat());
									infoSnippet = TfExplorerProcessor
											.saveasInfoSnippet(infoSnippet,
													nodeId, true);

									// 设置创建时间，更新时间
									Date current = new Date();
									infoSnippet.getMainstruct().put(
											"createdtime", current);
									infoSnippet.getMainstruct().put(
											"updatedtime", current);

									create = true;
								}

								// 设置开始～结束时间
								infoSnippet.getMainstruct().put("procstarttime",
										relatedCard.getStart());
								infoSnippet.getMainstruct().put("procendtime",
										relatedCard.getEnd());
							}

							String title = adapter
									.getLocalString("TimeFlow_CardFunc_Postpone");
							// create tells the frame, and later stateChanged, whether the snippet
							// is new; this handler listens for the frame's change to run the
							// postpone.
							PostponeFrame postponeFrame = new PostponeFrame(
									title, infoSnippet, relatedCard, create);
							postponeFrame.open();
							postponeFrame.lockFrame(FrameUtil
									.getParentFrame(comp));
							postponeFrame.addChangeListener(this);
						}
					} else {
						VipUtils.lookVipRights("002002001");
					}
				}
			} else if ("copy".equals(cmd)) {
				if (VipUtils.hasFuncAccess("002002002")) {
					// 清单 + 非一次性事件
					if (TimeFlowUtil.isTodo(hoverNode.getCategories())
							&& hoverNode.getCycleInfo().getCycleId() != 1) {

						popupMenu.setVisible(false);

						popupMenu = PopupMenuManager.createCopyPopupMenu(
								hoverNode, handler);
						popupMenu.show(comp, location.x, location.y);
					} else {
						// 显示遮罩
						TimeFlowCacheManager
								.getAppFrame()
								.showWaiting(
										true,
										adapter.getLocalString("TimeFlow_Editor_Waiting_Tip_Copy"));

						// hoverNode is captured before the task runs because it can change once
						// the menu closes and the mouse moves; the waiting mask is hidden after
						// the pane's event handlers return on the pool.
						final TimeFlowISNode node = hoverNode;
						FixedThreadPool.getInstance().execute(new Runnable() {
							@Override
							public void run() {
								comp.fireActionEvent(new ActionEvent(node,
										ActionEvent.ACTION_PERFORMED,
										"copyOne"));

								// 隐藏遮罩
								TimeFlowCacheManager
										.getAppFrame()
										.showWaiting(
												false,
												adapter.getLocalString("TimeFlow_Editor_Waiting_Tip_Copy"));
							}
						});
					}
				} else {
					VipUtils.lookVipRights("002002002");
				}
			} else if ("copyOne".equals(cmd)) {
				// 显示遮罩
				TimeFlowCacheManager.getAppFrame().showWaiting(
						true,
						adapter.getLocalString("TimeFlow_Editor_Waiting_Tip_Copy"));

				// Same pattern as copy: capture the node, show the mask, fire copyOne on the pool,
				// then hide the mask.
				final TimeFlowISNode node = hoverNode;
				FixedThreadPool.getInstance().execute(new Runnable() {
					@Override
					public void run() {
						comp.fireActionEvent(new ActionEvent(node,
								ActionEvent.ACTION_PERFORMED, "copyOne"));

						// 隐藏遮罩
						TimeFlowCacheManager
								.getAppFrame()
								.showWaiting(
										false,
										adapter.getLocalString("TimeFlow_Editor_Waiting_Tip_Copy"));
					}
				});

			} else if ("copyAll".equals(cmd)) {
				// 显示遮罩
				TimeFlowCacheManager.getAppFrame().showWaiting(
						true,
						adapter.getLocalString("TimeFlow_Editor_Waiting_Tip_Copy"));

				final TimeFlowISNode node = hoverNode;
				FixedThreadPool.getInstance().execute(new Runnable() {
					@Override
					public void run() {
						comp.fireActionEvent(new ActionEvent(node,
								ActionEvent.ACTION_PERFORMED, "copyAll"));

						// 隐藏遮罩
						TimeFlowCacheManager
								.getAppFrame()
								.showWaiting(
										false,
										adapter.getLocalString("TimeFlow_Editor_Waiting_Tip_Copy"));
					}
				});
			} else if ("commu".equals(cmd)) {
				// The current menu is hidden before the user check, so it closes even when the
				// check fails.
				popupMenu.setVisible(false);

				// 如果没有用户，则直接退出
				if (!TimeFlowUtils.checkUser(FrameUtil.getParentFrame(comp))) {
					return;
				}

				popupMenu = PopupMenuManager.createCommuPopupMenu(hoverNode,
						handler);

				popupMenu.show(comp, location.x, location.y);

			} else if ("commu_create".equals(cmd)) {
				// 重置为忙时的鼠标样式
				comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

				// Busy feedback here is a wait cursor on this component rather than the waiting
				// mask; the task restores the default cursor after firing.
				TimeFlowISNode node = hoverNode;
				FixedThreadPool.getInstance().execute(() -> {

					comp.fireActionEvent(new ActionEvent(node,
							ActionEvent.ACTION_PERFORMED, "commu_create"));

					// 重置为正常时的鼠标样式
					comp.setCursor(Cursor
							.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				});

			} else if ("commu_check".equals(cmd)) {
				// 重置为忙时的鼠标样式
				comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

				TimeFlowISNode node = hoverNode;
				FixedThreadPool.getInstance().execute(() -> {

					comp.fireActionEvent(new ActionEvent(node,
							ActionEvent.ACTION_PERFORMED, "commu_check"));

					// 重置为正常时的鼠标样式
					comp.setCursor(Cursor
							.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				});

			} else if ("delete".equals(cmd)) {
				if (TimeFlowUtil.isTodo(hoverNode.getCategories())) {
					if (hoverNode.getCycleInfo().getCycleId() != 1) {
						popupMenu.setVisible(false);

						// 检查是否正在编辑
						if (TimeFlowUtils.checkEditing(hoverNode)) {
							TimeFlowUtils
									.showAlertFrame(
											adapter.getLocalString("TimeFlow_Warn_Memo_DeleteAlert"),
											FrameUtil.getParentFrame(comp));
							return;
						}

						popupMenu = PopupMenuManager
								.createDeletePopupMenu(hoverNode, handler);

						popupMenu.show(comp, location.x, location.y);
					} else {
						comp.fireActionEvent(new ActionEvent(hoverNode,
								ActionEvent.ACTION_PERFORMED, "delete"));
					}
				} else {
					comp.fireActionEvent(new ActionEvent(hoverNode,
							ActionEvent.ACTION_PERFORMED, "delete"));
				}
			} else if ("deleteOne".equals(cmd)) {
				// deleteOne, deleteOneAndAfter and deleteCompleted share one access code;
				// deleteAll is fired without a check.
				if (VipUtils.hasFuncAccess("002002004")) {
					comp.fireActionEvent(new ActionEvent(hoverNode,
							ActionEvent.ACTION_PERFORMED, "deleteOne"));
				} else {
					VipUtils.lookVipRights("002002004");
				}
			} else if ("deleteOneAndAfter".equals(cmd)) {
				if (VipUtils.hasFuncAccess("002002004")) {
					comp.fireActionEvent(new ActionEvent(hoverNode,
							ActionEvent.ACTION_PERFORMED, "deleteOneAndAfter"));
				} else {
					VipUtils.lookVipRights("002002004");
				}
			} else if ("deleteCompleted".equals(cmd)) {
				if (VipUtils.hasFuncAccess("002002004")) {
					comp.fireActionEvent(new ActionEvent(hoverNode,
							ActionEvent.ACTION_PERFORMED, "deleteCompleted"));
				} else {
					VipUtils.lookVipRights("002002004");
				}
			} else if ("deleteAll".equals(cmd)) {
				comp.fireActionEvent(new ActionEvent(hoverNode,
						ActionEvent.ACTION_PERFORMED, "deleteAll"));
			}
		}

		@Override
		public void stateChanged(ChangeEvent e) {
			// Reached when a PostponeFrame opened by the postpone command reports a change; its
			// snippet and card, plus the card's after-time length, are wrapped in a TimeInfo and
			// fired on the pool behind the postpone waiting mask.
			Object source = e.getSource();

			if (source instanceof PostponeFrame) {
				PostponeFrame frame = (PostponeFrame) source;
				InfoSnippet info = frame.getInfoSnippet();
				TimeCard relatedCard = frame.getTimeCard();

				// Cards with cycle id 1 fire postpone; others fire postponeOneCreate when the
				// frame holds a newly created snippet, else postponeOneUpdate.
				boolean cycle = relatedCard.getCycle().getCycleId() != 1;

				if (cycle) {
					TimeInfo timeInfo = new TimeInfo();
					timeInfo.setInfoSnippet(info);
					timeInfo.setRelateCard(relatedCard);
					timeInfo.setAfterTimeLen(relatedCard.getAfterTimeLen());

					if (frame.isCreate()) {
						// 处理infoSnippetbeforesave
						if (!TfExplorerProcessor
								.handleInfoSnippetBeforeSave(info)) {
							// A new snippet must pass the pre-save handling first; if it fails, no
							// mask is shown and nothing is fired.
							return;
						}

						// 显示遮罩
						TimeFlowCacheManager.getAppFrame().showWaiting(
								true,
								adapter.getLocalString("TimeFlow_Editor_Waiting_Tip_Postpone"));

						FixedThreadPool.getInstance().execute(new Runnable() {
							@Override
							public void run() {
								comp.fireActionEvent(new ActionEvent(timeInfo,
										ActionEvent.ACTION_PERFORMED,
										"postponeOneCreate"));

								// 隐藏遮罩
								TimeFlowCacheManager
										.getAppFrame()
										.showWaiting(
												false,
												adapter.getLocalString("TimeFlow_Editor_Waiting_Tip_Postpone"));
							}
						});
					} else {
						// 显示遮罩
						TimeFlowCacheManager.getAppFrame().showWaiting(
								true,
								adapter.getLocalString("TimeFlow_Editor_Waiting_Tip_Postpone"));

						FixedThreadPool.getInstance().execute(new Runnable() {
							@Override
							public void run() {
								comp.fireActionEvent(new ActionEvent(timeInfo,
										ActionEvent.ACTION_PERFORMED,
										"postponeOneUpdate"));

								// 隐藏遮罩
								TimeFlowCacheManager
										.getAppFrame()
										.showWaiting(
												false,
												adapter.getLocalString("TimeFlow_Editor_Waiting_Tip_Postpone"));
							}
						});
					}
				} else {
					TimeInfo timeInfo = new TimeInfo();
					timeInfo.setInfoSnippet(info);
					timeInfo.setRelateCard(relatedCard);
					timeInfo.setAfterTimeLen(relatedCard.getAfterTimeLen());

					// 显示遮罩
					TimeFlowCacheManager.getAppFrame().showWaiting(
							true,
							adapter.getLocalString("TimeFlow_Editor_Waiting_Tip_Postpone"));

					FixedThreadPool.getInstance().execute(new Runnable() {
						@Override
						public void run() {
							comp.fireActionEvent(new ActionEvent(timeInfo,
									ActionEvent.ACTION_PERFORMED, "postpone"));

							// 隐藏遮罩
							TimeFlowCacheManager
									.getAppFrame()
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
