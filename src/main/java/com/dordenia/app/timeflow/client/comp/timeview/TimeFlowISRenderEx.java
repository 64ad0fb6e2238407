/*
 * Paints one instant timeline node onto a Graphics2D, either as a rounded card with a pointer
 * triangle or as a small circle, depending on whether timeScale is at or below 10080. draw paints
 * the node body and drawEx paints the guide lines under it. Both store the node in mNode, resolve
 * its colour index, shift the graphics origin to the node location unless relative drawing is
 * requested, and call init. init rebuilds every geometry list, picks sizes, colours and icons in
 * setNodeSize, and then computes frame, content and bottom-line positions. These lists and mNode
 * are instance fields shared by all painting methods, so one renderer serves one node at a time,
 * and each painting method reads the geometry only after init has run in the same call.
 */
package com.dordenia.app.timeflow.client.comp.timeview;

import com.dordenia.app.timeflow.client.cache.TimeFlowCacheManager;
import com.dordenia.app.timeflow.client.comp.interfaces.AbstractTAINodeRender;
import com.dordenia.app.timeflow.client.comp.interfaces.OTimeAreaINode;
import com.dordenia.app.timeflow.client.comp.timescale.TimeGranularity;
import com.dordenia.app.timeflow.client.util.TimeFlowServiceUtils;
import com.dordenia.app.timeflow.client.util.TimeFlowUtils;
import com.dordenia.app.timeflow.client.view.vo.TimeFlowISNode;
import com.dordenia.app.timeflow.util.ColorTools;
import com.dordenia.app.timeflow.util.TimeFlowUtil;
import com.dordenia.framework.common.date.ChineseCalendarUtils;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.paint.OPaintTool;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.RadialGradientPaint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 一次绘制所有节点的瞬时节点绘制类
 *
 */
public class TimeFlowISRenderEx extends AbstractTAINodeRender {
	/**
	 * Only the stack of an InterruptedException caught in draw is written here.
	 */
	private static Logger logger = Logger.getLogger(TimeFlowISRenderEx.class);

	private int paddingLeft;// 左边距
	private int paddingRight;// 右边距
	private int nodeWidth;// 节点宽度
	private int nodeHeight;// 节点高度
	private int arcWidth;// 圆角半径
	private Font titleFont;// 标题字体
	private Color titleFontColor;// 标题字体颜色
	private Font timeFont;// 时间地点字体
	private Color timeFontColor;// 时间字体颜色
	private int triangleHeight;// 三角形高度
	private int triangleWidth;// 三角形宽度
	private int circleWidth;// 圆宽度
	/**
	 * Set only in the circle branch of setNodeSize (timeScale above 10080); it is the size of the
	 * circle, its halo and its mask shape.
	 */
	private int outerDiameter;// 圆直径
	/**
	 * Chosen per tfisType in setNodeSize; it is the colour of the priority stripe and the span
	 * bars drawn under nodes.
	 */
	private Color bgColor;
	private Color bgColorEnd;
	private Color borderColor;// 边框颜色
	private BasicStroke borderLine;// 边框线条样式
	private int titleGap;// 标题距离
	/**
	 * init replaces every one of these lists for each node, so no geometry from an earlier node
	 * survives. The frame and content lists get at most one entry, and the bottom-line lists get
	 * one or two.
	 */
	private transient List<Area> nodeFrameAreas;// 节点的边框区块集合
	private transient List<Area> nodeInnerAreas;// 节点内部区块集合
	private transient List<Area> nodeUpperAreas;// 节点内容区上半区块集合
	private transient List<Area> nodeDownAreas;// 节点内容区下半区块集合
	private transient List<Area> nodeTriangleAreas;// 三角形区块集合
	private transient List<Area> nodeCircleAreas;// 节点内部圆区块集合
	private transient List<String> nodeTitleContent;// 节点标题内容集合
	/**
	 * Copied from the node in init before setNodeSize runs, because the identity icon is chosen by
	 * searching this string.
	 */
	private String categories;
	private transient List<Point> nodeTitlePosition;// 节点标题位置坐标集合
	private transient List<String> nodeAddressContent;// 节点地点内容集合
	private transient List<Point> nodeAddressPosition;// 节点地点位置坐标集合
	private transient List<Point> nodeOutSidePosition;// 节点废单子位置坐标集合
	private transient List<Point> nodeMarkIconPosition;// 节点提醒图标位置坐标集合
	private transient List<Point> nodeMoreIconPosition;// 节点更多图标位置坐标集合
	private transient List<Point> nodeDatePosition;// 节点时间位置坐标集合
	private transient List<Point> nodeBottomPositionStart;// 节点底部线条位置坐标集合开始
	private transient List<Point> nodeBottomPositionEnd;// 节点底部线条位置坐标集合结束
	private BufferedImage nodeMoreIcon;// 更多图标
	private BufferedImage outSideIcon;// 废单子图标
	private BufferedImage completedImage;
	private BufferedImage nodeIdentityIcon;// 身份图标
	private transient List<Point> nodeIdentityIconPosition;// 节点身份图标位置坐标集合
	private BufferedImage nodeMarkIcon;// 提醒开启图标
	private BufferedImage nodeMarkRemoveIcon;// 提醒关闭图标
	/**
	 * Rebuilt on every calculateFrameAreas call in card mode.
	 */
	private Polygon triangle;// 三角形
	/**
	 * Used as the end y of the vertical guide line, so that line runs to the bottom of the view.
	 */
	private int viewHeight;// 视图高度
	/**
	 * Used as the fallback end x when a bottom point lies left of zero, and as the length of the
	 * long horizontal anchor lines.
	 */
	private int viewWidth;
	/**
	 * Compared against 10080 and 312480 throughout. At or below 10080 the card layout is used;
	 * above it the circle layout. Between the two values the circle also shows a title.
	 */
	private int timeScale;// 时间尺度
	/**
	 * Reset to viewHeight each time a bottom position is calculated.
	 */
	private int markCoordinateY = 0;// 所有图钉连接线的y坐标
	// 是否是相对绘制，使用图片导出和打印功能时，使用相对的绘制，即：以左上角(0，0)为一开始的绘制对齐点
	private boolean isRelativeDraw = false;
	/**
	 * Multiplies every size in setNodeSize. While it differs from 1.0, drawContentArea stops
	 * before the mark and more icons.
	 */
	private float animationScale = 1.0f;
	/**
	 * Supplies the spacing size, the completed image and the localized strings used here.
	 */
	private UIAdapterUtil adapter;

	// 全量时的共享者名
	private String titleShareName;
	// 当前绘制的卡片
	private TimeFlowISNode mNode;
	// 当前卡 颜色信息
	private ColorTools.ColorIndex colorIndex;

	/**
	 * viewWidth, viewHeight and timeScale stay 0 here. A timeScale of 0 selects the card layout
	 * until setTimeScale is called.
	 */
	public TimeFlowISRenderEx() {
		loadRes();
	}
	/**
	 * Stores the view size and scale before loading resources, so the first draw already uses
	 * them.
	 */
	public TimeFlowISRenderEx(int viewWidth,int viewHeight,int timeScale){
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
		this.timeScale = timeScale;
		loadRes();
	}
	/**
	 * Runs once per instance. space is read here and used for halo and badge sizes. If
	 * completedImage comes back null, paintCompletedMark draws nothing.
	 */
	private void loadRes(){
		adapter = UIAdapterUtil.getInstance();
		space = adapter.getGlobalBaseSize("SPACING");
		completedImage = (BufferedImage)adapter.getLocalImage("/timeflow/content/block/completed.png");
	}
	//根据卡片信息，从缓存中查找对应的颜色索引
	public ColorTools.ColorIndex getColorIndex(TimeFlowISNode node){
		// Starts from the cache default for this node. A non-zero "color1" in the node's JSON
		// overrides it: {"color1":4} gives index 4, while an absent or 0 value keeps the default.
		int selectIndex = TimeFlowCacheManager.getDefaultColor(node); //默认颜色

		JSONObject color = node.getColor();
		if(color!=null&&color.length()>0){
			int uncompletedIndex = color.optInt("color1",0);
			if(uncompletedIndex!=0){
				selectIndex = uncompletedIndex;
			}
		}
		return ColorTools.getColorIndex(selectIndex);
	}

	@Override
	public void draw(OTimeAreaINode node, Graphics2D g, boolean isRelativeDraw) {
		// The cast throws ClassCastException if the caller passes any other node type.
		mNode = (TimeFlowISNode) node;
		// 设置全量时的共享人称呼
		if (mNode.getTfisType() == 3
				&& TimeFlowUtil.isTodo(mNode.getCategories())) {
			titleShareName = TimeFlowServiceUtils.getSharePersonName(mNode
					.getId());
		}

		colorIndex = getColorIndex(mNode);
		Point pt = node.getLocation();
		// Stored before init because the frame, content and bottom-line calculations read this
		// field to choose their alignment.
		this.isRelativeDraw = isRelativeDraw;
		if (!isRelativeDraw) {
			// Geometry is built around x = 0 at the node anchor, so translating here places it at
			// the node's location. The translation is undone after painting so that later nodes
			// start from the same origin.
			g.translate(pt.x, pt.y);
		}
		try {
			// 1.先画节点区域
			beginDraw(mNode, g);
		} catch (InterruptedException ex) {
			// The exception is only logged, so control still reaches the reverse translation
			// below.
			logger.error(OriLog.logStack(ex));
		}
		if (!isRelativeDraw) {
			g.translate(-pt.x, -pt.y);
		}
	}

	@Override
	public void drawEx(OTimeAreaINode node, Graphics2D g, boolean isRelativeDraw) {
		// Same setup as draw but without refreshing titleShareName. It then computes geometry only
		// to paint the lines under the node.
		mNode = (TimeFlowISNode) node;
		colorIndex = getColorIndex(mNode);
		Point pt = node.getLocation();
		this.isRelativeDraw = isRelativeDraw;
		if (!isRelativeDraw) {
			g.translate(pt.x, pt.y);
		}
		// 计算节点区域后画底部的线
		init(g, (TimeFlowISNode) node);
		drawLine(g);
		if (!isRelativeDraw) {
			g.translate(-pt.x, -pt.y);
		}
	}

	/**
	 * The order matters. The frame is filled first, the completion mask darkens only the frame
	 * shapes, and the content is painted last so text and icons are not dimmed.
	 */
	private void beginDraw(TimeFlowISNode node, Graphics2D g)
			throws InterruptedException {
		init(g, node);
		List<Shape> shapes = drawNodeFrame(g);

		// The mask is applied only to completed nodes, and only to the shapes drawNodeFrame
		// actually filled.
		if (node.isCompleted() && shapes != null && !shapes.isEmpty()) {
			for (Shape shape : shapes) {
				paintMaskLayer(g, shape);
			}
		}

		drawContentArea(g);
	}

	/**
	 * Every list is recreated, and then sizes are set before geometry is calculated, because each
	 * position is derived from nodeWidth, nodeHeight and the icon sizes.
	 */
	private void init(Graphics2D g, TimeFlowISNode node) {
		nodeFrameAreas = new ArrayList<Area>();
		nodeInnerAreas = new ArrayList<Area>(); // 内部
		nodeUpperAreas = new ArrayList<Area>(); // 上面
		nodeDownAreas = new ArrayList<Area>(); // 下面
		nodeTriangleAreas = new ArrayList<Area>();
		nodeCircleAreas = new ArrayList<Area>();
		nodeTitleContent = new ArrayList<String>();
		nodeTitlePosition = new ArrayList<Point>();
		nodeDatePosition = new ArrayList<Point>();
		nodeMarkIconPosition = new ArrayList<Point>();
		nodeMoreIconPosition = new ArrayList<Point>();
		nodeIdentityIconPosition = new ArrayList<Point>();
		nodeAddressContent = new ArrayList<String>();
		nodeAddressPosition = new ArrayList<Point>();
		nodeOutSidePosition = new ArrayList<Point>();
		// Must come before setNodeSize, which calls categories.contains to pick the identity icon.
		categories = node.getCategories();
		nodeBottomPositionStart = new ArrayList<Point>();
		nodeBottomPositionEnd = new ArrayList<Point>();
		// Also resizes the node itself through node.setSize.
		setNodeSize(node);
		calculateNodeSize(node, g);
	}

	// 计算节点框数据
	private void calculateNodeSize(TimeFlowISNode node, Graphics2D g) {
		// 边框
		calculateFrameAreas(0);
		// 内容位置
		calculateContentPosition(g, node, 0);
		// 节点下方线条的位置，有两个位置时计算两条
		if (node.getLocations().size() >= 2) {
			// For a node with two or more locations, the gap between the first two x values
			// becomes the offset of the second bottom line. For locations at x 100 and 340, stepX
			// is 240, and bottom points are added at offsets 0 and 240. Any later locations are
			// ignored.
			int stepX = node.getLocations().get(1).x
					- node.getLocations().get(0).x;
			for (int i = 0; i < 2; i++) {
				calculateBottomPositon(node, stepX * i);
			}
		} else {
			// A single location gives one bottom point at offset 0.
			calculateBottomPositon(node, 0);
		}
	}

	/**
	 * Returns the shapes that were filled, so beginDraw can lay the completion mask over exactly
	 * those shapes.
	 */
	private List<Shape> drawNodeFrame(Graphics2D gtd) {
		List<Shape> shapes = new ArrayList<Shape>();
		gtd.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);

		/**
		 * 判断所有卡片是否在当前日期中
		 */
		Date currentDate = new Date();
		// Builds the period that contains now at the current scale. A card whose start date falls
		// in it gets a halo even when it is not hovered.
		Calendar cal = Calendar.getInstance();
		cal.setTime(currentDate);
		Date start = null;
		Date end = null;
		// Hour window: at 14:37 the period runs from 14:00 up to but not including 15:00.
		if (timeScale <= TimeGranularity.DAY.getValue()) { // 一天
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			start = cal.getTime();
			cal.add(Calendar.HOUR_OF_DAY, 1);
			end = cal.getTime();
		} else if (timeScale <= TimeGranularity.MONTH.getValue()) { // 一月
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			start = cal.getTime();
			cal.add(Calendar.DATE, 1);
			end = cal.getTime();
		} else if (timeScale <= TimeGranularity.YEAR.getValue()) { // 一年
			cal.set(Calendar.DATE, 1);
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			start = cal.getTime();
			cal.add(Calendar.MONTH, 1);
			end = cal.getTime();
		}
		boolean bCurrentData = false;
		Date cardDate = mNode.getStartDate();
		// 若在当前日期中，加边框
		if (start != null && end != null && cardDate != null && !cardDate.before(start)
				&& cardDate.before(end)) {
			bCurrentData = true;
		}

		// The halo extends 5 px beyond the card on every side, with a corner arc of 12.
		int boldPx = 5;
		if (timeScale <= 10080) { // 一周以内
			// When the node is neither hovered nor pressed, only cards in the current period get a
			// halo.
			if (!mNode.isHover() && !mNode.isPressed()) {
				// 还未悬浮或者点击时画边框
				if (bCurrentData) { // 当前日期中的卡片外围画轮廓
					if (!nodeFrameAreas.isEmpty()) {
						gtd.setStroke(borderLine);
						gtd.setColor(borderColor);
						RoundRectangle2D roundedRectangle = new RoundRectangle2D.Float(
								nodeFrameAreas.get(0).getBounds().x - boldPx,
								nodeFrameAreas.get(0).getBounds().y - boldPx,
								nodeWidth + boldPx * 2, nodeHeight + boldPx * 2,
								12, 12);
						// The halo is filled solid. The frame filled later covers its centre,
						// leaving a 5 px ring of borderColor.
						gtd.fill(roundedRectangle);
					}
				}
			} else {
				// Hovered or pressed cards always get a halo plus a soft white glow around it.
				if (!nodeFrameAreas.isEmpty()) {
					// 当鼠标悬浮或者点击时画外面的大框
					gtd.setStroke(borderLine);
					gtd.setColor(borderColor);
					RoundRectangle2D roundedRectangle = new RoundRectangle2D.Float(
							nodeFrameAreas.get(0).getBounds().x - boldPx,
							nodeFrameAreas.get(0).getBounds().y - boldPx,
							nodeWidth + boldPx * 2, nodeHeight + boldPx * 2,
							12, 12);
					gtd.fill(roundedRectangle);
					// 渐变轮廓
					drawGradientRectBorder(gtd, roundedRectangle.getBounds(), true);
					// The second call lays the same translucent gradient over the first, so the
					// glow is stronger than a single pass.
					drawGradientRectBorder(gtd, roundedRectangle.getBounds(), true);

					// A 5 px stripe is drawn for tfisType 3 or 5 with priority "1". It runs from
					// the first to the last bottom point, 2 px lower. A start x below 0 becomes 0
					// and an end x below 0 becomes viewWidth; for example, a start at -30 draws
					// from 2.
					if ((mNode.getTfisType() == 3 || mNode.getTfisType() == 5)
							&& mNode.getPriority().equals("1")) {
						gtd.setStroke(new BasicStroke(5f));
						gtd.setColor(bgColor);
						int _startX = nodeBottomPositionStart.get(0).x >= 0 ? nodeBottomPositionStart
								.get(0).x : 0;
						int _endX = nodeBottomPositionStart.get(
								nodeBottomPositionStart.size() - 1).x >= 0 ? nodeBottomPositionStart
								.get(nodeBottomPositionStart.size() - 1).x
								: viewWidth;
						gtd.drawLine(_startX + 2, nodeBottomPositionStart
								.get(0).y + 2, _endX + 2,
								nodeBottomPositionStart.get(0).y + 2);
					}
				}
			}
			// The frame area is the rounded card joined with the triangle. Filling it in
			// borderColor and adding it to shapes lets the mask cover the whole card.
			if (nodeFrameAreas.size() > 0) {
				gtd.setColor(borderColor);
				gtd.fill(nodeFrameAreas.get(0));
				shapes.add(nodeFrameAreas.get(0));
			}

			// The inner rectangle is inset by the border size, so a ring of borderColor stays
			// visible around it.
			if (nodeInnerAreas.size() > 0) {
				gtd.setColor(colorIndex.getColor());
				gtd.fill(nodeInnerAreas.get(0));
			}

			if (nodeUpperAreas.size() > 0) {
				gtd.setColor(colorIndex.getHeadColor());
				gtd.fill(nodeUpperAreas.get(0));
				// The unread dot is centred near the top-right corner of the frame. For bounds at
				// x 0 and width 200 with space 8, its centre is at x 200, y 0.
				if (mNode.isUnread()) {
					gtd.setColor(Color.RED);
					Rectangle rect = nodeFrameAreas.get(0).getBounds();
					int x = rect.x + rect.width + space / 2 - 4;
					int y = rect.y - space / 2 + 4;
					OriPainter.fillCircleWithSingleColor(gtd, new Point(x, y),
							space, Color.RED);
				}
			}
			if (mNode.isCompleted()) {
				// The completed image is centred in the lower half of the card.
				Rectangle rect = nodeDownAreas.get(0).getBounds();
				paintCompletedMark(gtd, rect);
			}

			if (nodeTriangleAreas.size() > 0) { // 增加三角形
				// Refills the triangle with the body colour, so the pointer matches the card body
				// instead of the border filled with the frame.
				gtd.setColor(colorIndex.getColor());
				gtd.fill(nodeTriangleAreas.get(0));
			}
		} else { // 大于一周
			if (!mNode.isHover() && !mNode.isPressed()) {
				// 还未悬浮或者点击时画边框
				if (bCurrentData) { // 当前天(月)则画轮廓
					// Circle mode: the halo is an oval 5 px larger on each side than the circle.
					if (!nodeCircleAreas.isEmpty()) {
						gtd.setStroke(borderLine);
						gtd.setColor(borderColor);
						gtd.fillOval(nodeCircleAreas.get(0).getBounds().x
										- boldPx,
								nodeCircleAreas.get(0).getBounds().y - boldPx,
								outerDiameter + boldPx * 2, outerDiameter
										+ boldPx * 2);
						// 用于完成遮罩的形状
						Shape circleShape = new Ellipse2D.Double(
								nodeCircleAreas.get(0).getBounds().x,
								nodeCircleAreas.get(0).getBounds().y,
								outerDiameter, outerDiameter);
						// The plain circle is recorded so the completion mask covers it.
						shapes.add(circleShape);
					}
				}
			} else {
				if (!nodeCircleAreas.isEmpty()) {
					// 当鼠标悬浮或者点击时画边框
					gtd.setStroke(borderLine);
					gtd.setColor(borderColor);
					gtd.fillOval(
							nodeCircleAreas.get(0).getBounds().x - boldPx,
							nodeCircleAreas.get(0).getBounds().y - boldPx,
							outerDiameter + boldPx * 2, outerDiameter + boldPx
									* 2);

					// In this scale range a hovered circle also shows its title. When not hovered,
					// drawContentArea draws the title instead.
					if (timeScale > 10080 && timeScale <= 312480) { // 该尺度范围内多绘制标题
						Font tmpFont = gtd.getFont();
						Color tmpColor = gtd.getColor();
						gtd.setColor(ResourceUtil.TITLE_FONT_COLOR);
						gtd.setFont(ResourceUtil.TITLE_FONT_BOLD);
						if (!nodeTitleContent.isEmpty()) {
							String title = nodeTitleContent.get(0).trim();
							// 如果是待办，则前边添加共享人姓名：
							if (TimeFlowUtil.isTodo(mNode.getCategories())) {
								title = TimeFlowUtils.getShowTodoTitle(titleShareName,title,gtd,true,true);
							}
							title = getSubString(title,
									gtd.getFontMetrics(titleFont),
									ResourceUtil.CARD_WIDTH * 2);
							gtd.drawString(title, nodeTitlePosition.get(0).x,
									nodeTitlePosition.get(0).y);
						}
						// Restores the font and colour, so the following border code is not
						// affected by the title style.
						gtd.setFont(tmpFont);
						gtd.setColor(tmpColor);
					}

					// 加一层渐变边框
					drawGradientCircleBorder(
							gtd,
							nodeCircleAreas.get(0).getBounds().x - boldPx,
							nodeCircleAreas.get(0).getBounds().y - boldPx,
							outerDiameter + boldPx * 2, outerDiameter + boldPx
									* 2);
					drawGradientCircleBorder(
							gtd,
							nodeCircleAreas.get(0).getBounds().x - boldPx,
							nodeCircleAreas.get(0).getBounds().y - boldPx,
							outerDiameter + boldPx * 2, outerDiameter + boldPx
									* 2);

					Shape circleShape = new Ellipse2D.Double(nodeCircleAreas
							.get(0).getBounds().x, nodeCircleAreas.get(0)
							.getBounds().y, outerDiameter, outerDiameter);
					shapes.add(circleShape);

					// Stripe under the circle for tfisType 3 or 5, in the node colour. It is
					// skipped for future anchor nodes, which drawLine handles.
					if ((mNode.getTfisType() == 3 || mNode.getTfisType() == 5)
							&& mNode.getNodeDisplayType() != OTimeAreaINode.NodeDisplayType.FUTURE_ANCHOR_NODE ) {
						gtd.setStroke(new BasicStroke(5f));
						gtd.setColor(colorIndex.getColor());
						int _startX = nodeBottomPositionStart.get(0).x >= 0 ? nodeBottomPositionStart
								.get(0).x : 0;
						int _endX = nodeBottomPositionStart.get(
								nodeBottomPositionStart.size() - 1).x >= 0 ? nodeBottomPositionStart
								.get(nodeBottomPositionStart.size() - 1).x
								: viewWidth;
						gtd.drawLine(_startX + 2, nodeBottomPositionStart
								.get(0).y + 2, _endX + 2,
								nodeBottomPositionStart.get(0).y + 2);
					}
				}
			}

			// A full circle in borderColor is drawn first, and the gradient circle inset by 1 px
			// leaves a 1 px outline.
			if (!nodeCircleAreas.isEmpty()) {
				gtd.setColor(borderColor);
				gtd.setStroke(borderLine);
				gtd.fillOval(nodeCircleAreas.get(0).getBounds().x, nodeCircleAreas
						.get(0).getBounds().y, outerDiameter, outerDiameter);

				// The gradient runs from y 0 to half the diameter. Because the circle's top is at
				// y 0 after translation, the upper half shades from the top colour to the bottom
				// colour, and the lower half stays the bottom colour.
				GradientPaint mask = new GradientPaint(0, 0,
						colorIndex.getGradientColorTop(), 0, outerDiameter/2,
						colorIndex.getGradientColorBottom());
				gtd.setPaint(mask);

				gtd.fillOval(nodeCircleAreas.get(0).getBounds().x + 1,
						nodeCircleAreas.get(0).getBounds().y + 1,
						outerDiameter - 2, outerDiameter - 2);

				// 用于完成遮罩的形状
				Shape circleShape = new Ellipse2D.Double(nodeCircleAreas
						.get(0).getBounds().x, nodeCircleAreas.get(0)
						.getBounds().y, outerDiameter, outerDiameter);
				shapes.add(circleShape);

			}
		}

		return shapes;
	}

	// 绘制一定渐变的边框
	private void drawGradientRectBorder(Graphics2D g2d, Rectangle rect,
			boolean roundArc) {
		// The caller's paint is saved here and restored at the end, so the glow does not change
		// later fills.
		Paint paint = g2d.getPaint();

		// rect1 is the outer edge of the glow, 2*space beyond rect on each side. With space 8 the
		// glow band is 16 px wide.
		Rectangle rect1 = new Rectangle(rect.x - space * 2, rect.y - space * 2,
				rect.width + space * 4, rect.height + space * 4);
		Rectangle rect2 = new Rectangle(rect.x, rect.y, rect.width, rect.height);
		// 渐变的颜色
		Color white = new Color(255, 255, 255, 0x4c);
		Color color = new Color(255, 255, 255, 0);
		float[] dist = { 0.0f, 1.0f };
		Color[] colorArr = { white, color };

		// 绘制上面一层的渐变色
		Point2D s1 = new Point2D.Float(rect2.x, rect2.y);
		Point2D e1 = new Point2D.Float(rect2.x, rect1.y);
		GradientPaint paint1 = new GradientPaint(s1, white, e1, color);
		g2d.setPaint(paint1);
		Rectangle r = new Rectangle(rect2.x, rect1.y, rect2.width,
				(rect1.height - rect2.height) / 2);
		g2d.fill(r);

		// 绘制右上角的渐变轮廓
		Point2D s2 = new Point2D.Float(rect2.x + rect2.width, rect2.y);
		// Each corner uses a radial gradient centred on that corner of rect, with a radius equal
		// to the band width, so the corners fade evenly.
		RadialGradientPaint paint2 = new RadialGradientPaint(s2, rect2.x
				- rect1.x, dist, colorArr);
		g2d.setPaint(paint2);
		r = new Rectangle(rect2.x + rect2.width, rect1.y, rect1.x + rect1.width
				- (rect2.x + rect2.width), rect2.y - rect1.y);
		g2d.fill(r);

		// Fills the square just inside the corner with the same translucent white. This covers the
		// part of the rounded halo's bounding box that the arc leaves uncovered.
		if (roundArc) {
			g2d.setPaint(paint);
			g2d.setPaint(white);
			g2d.fill(new Rectangle(r.x - r.width, r.y + r.height, r.width,
					r.height));
		}

		// 绘制右边一侧的渐变轮廓
		Point2D s3 = new Point2D.Float(rect2.x + rect2.width, rect2.y);
		Point2D e3 = new Point2D.Float(rect1.x + rect1.width, rect2.y);
		GradientPaint paint3 = new GradientPaint(s3, white, e3, color);
		g2d.setPaint(paint3);
		r = new Rectangle(rect2.x + rect2.width, rect2.y, rect1.x + rect1.width
				- (rect2.x + rect2.width), rect2.height);
		g2d.fill(r);

		// 绘制右下角的渐变色
		Point2D s4 = new Point2D.Float(rect2.x + rect2.width, rect2.y
				+ rect2.height);
		RadialGradientPaint paint4 = new RadialGradientPaint(s4, rect2.x
				- rect1.x, dist, colorArr);
		g2d.setPaint(paint4);
		r = new Rectangle(rect2.x + rect2.width, rect2.y + rect2.height,
				rect1.x + rect1.width - (rect2.x + rect2.width), rect1.y
						+ rect1.height - (rect2.y + rect2.height));
		g2d.fill(r);

		if (roundArc) {
			g2d.setPaint(paint);
			g2d.setPaint(white);
			g2d.fill(new Rectangle(r.x - r.width, r.y - r.height, r.width,
					r.height));
		}

		// 绘制下面一层的渐变色
		Point2D s5 = new Point2D.Float(rect2.x, rect2.y + rect2.height);
		Point2D e5 = new Point2D.Float(rect2.x, rect1.y + rect1.height);
		GradientPaint paint5 = new GradientPaint(s5, white, e5, color);
		g2d.setPaint(paint5);
		r = new Rectangle(rect2.x, rect2.y + rect2.height, rect2.width,
				rect1.y + rect1.height - (rect2.y + rect2.height));
		g2d.fill(r);

		// 绘制左下角的渐变色
		Point2D s6 = new Point2D.Float(rect2.x, rect2.y + rect2.height);
		RadialGradientPaint paint6 = new RadialGradientPaint(s6, rect2.x
				- rect1.x, dist, colorArr);
		g2d.setPaint(paint6);
		r = new Rectangle(rect1.x, rect2.y + rect2.height, rect2.x - rect1.x,
				rect1.y + rect1.height - (rect2.y + rect2.height));
		g2d.fill(r);

		if (roundArc) {
			g2d.setPaint(paint);
			g2d.setPaint(white);
			g2d.fill(new Rectangle(r.x + r.width, r.y - r.height, r.width,
					r.height));
		}

		// 绘制左边一侧的渐变色
		Point2D s7 = new Point2D.Float(rect2.x, rect2.y);
		Point2D e7 = new Point2D.Float(rect1.x, rect2.y);
		GradientPaint paint7 = new GradientPaint(s7, white, e7, color);
		g2d.setPaint(paint7);
		r = new Rectangle(rect1.x, rect2.y, rect2.x - rect1.x, rect2.height);
		g2d.fill(r);

		// 绘制左上角的渐变色
		Point2D s8 = new Point2D.Float(rect2.x, rect2.y);
		RadialGradientPaint paint8 = new RadialGradientPaint(s8, rect2.x
				- rect1.x, dist, colorArr);
		g2d.setPaint(paint8);
		r = new Rectangle(rect1.x, rect1.y, rect2.x - rect1.x, rect2.y
				- rect1.y);
		g2d.fill(r);

		if (roundArc) {
			g2d.setPaint(paint);
			g2d.setPaint(white);
			g2d.fill(new Rectangle(r.x + r.width, r.y + r.height, r.width,
					r.height));
		}

		g2d.setPaint(paint);
	}

	// 绘制一定渐变的边框 (圆形)
	private void drawGradientCircleBorder(Graphics2D g2d, int x, int y,
			int width, int height) {
		// The paint is saved and restored around the fill, as in the rectangle version.
		Paint paint = g2d.getPaint();
		// 渐变的颜色
		Color white = new Color(255, 255, 255, 0x99);
		Color color = new Color(255, 255, 255, 0);
		// The colour is solid until 30% of the radius and fully transparent from 60%. With width
		// 30 and space 8 the radius is 38, so the fade runs from about 11 to 23 px. The oval
		// filled has a radius of 23, so its edge is already clear.
		float[] dist = { 0.3f, 0.6F };
		Color[] colorArr = { white, color };

		// 绘制圆形的渐变轮廓
		Point2D s2 = new Point2D.Float(x + width / 2, y + height / 2);
		RadialGradientPaint paint1 = new RadialGradientPaint(s2, width + space,
				dist, colorArr);
		g2d.setPaint(paint1);

		g2d.fillOval(x - space, y - space, width + space * 2, height + space
				* 2);
		g2d.setPaint(paint);
	}

	private void paintCompletedMark(Graphics2D g2d, Rectangle area) {
		if (completedImage != null) {
			// Centres the image in the area. For a 180×60 area and a 40×40 image, the offsets are
			// 70 and 10. A larger image gives negative offsets and spills over the edges.
			int x = area.x + ((area.width - completedImage.getWidth()) / 2);
			int y = area.y + ((area.height - completedImage.getHeight()) / 2);
			g2d.drawImage(completedImage, x, y, null);
		}
	}

	/**
	 * Darkens the shape with black at 30% opacity, then restores the previous composite and colour
	 * so later painting is opaque again.
	 */
	private void paintMaskLayer(Graphics2D g2d, Shape shape) {
		Color color = g2d.getColor();
		Composite composite = g2d.getComposite();
		g2d.setColor(Color.BLACK);
		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
				0.30f));
		g2d.fill(shape);
		g2d.setComposite(composite);
		g2d.setColor(color);
	}

	// 计算节点边框各个区域的位置
	private void calculateFrameAreas(int setpX) {
		if (timeScale <= 10080) { // 一周以内
			// Moves the card left by a fifth of its width, so the triangle tip at baseX +
			// nodeWidth/5 falls exactly on setpX. With nodeWidth 200 the card starts at -40 and
			// the tip is at 0. Relative drawing starts the card at setpX instead.
			int baseX = setpX - nodeWidth / 5;
			if (isRelativeDraw) {
				baseX = setpX; // 导出PDF或者打印时设置为0作为绘制对齐点
			}
			int baseY = 0;

			int borderSize = ResourceUtil.CARD_BORDER_SIZE;
			int[] trianglePointX = new int[3];
			int[] trianglePointY = new int[3];

			// 三角形三点坐标：下方顶点以及卡片底边上的两点
			trianglePointX[0] = baseX + nodeWidth / 5;
			// The tip lies triangleHeight below the card. The two base points sit one pixel inside
			// the bottom edge, so the union with the card rectangle is a single shape.
			trianglePointY[0] = baseY + nodeHeight + triangleHeight - 1;
			trianglePointX[1] = baseX + nodeWidth / 5 - triangleWidth / 2;
			trianglePointY[1] = baseY + nodeHeight - 1;
			trianglePointX[2] = baseX + nodeWidth / 5 + triangleWidth / 2;
			trianglePointY[2] = baseY + nodeHeight - 1;
			triangle = new Polygon(trianglePointX, trianglePointY,
					trianglePointX.length);
			Area nodeTriangleArea = new Area(triangle);
			nodeTriangleAreas.add(nodeTriangleArea);

			// 边框x,y坐标
			Area nodeOuterRectangle = new Area(new RoundRectangle2D.Float(baseX,
					baseY, nodeWidth, nodeHeight, arcWidth, arcWidth));
			// The frame is the union of the rounded card and the triangle, so one fill paints
			// both.
			Area nodeArea = new Area();
			nodeArea.add(nodeOuterRectangle);
			nodeArea.add(nodeTriangleArea);
			nodeFrameAreas.add(nodeArea);

			// The inner area is inset by borderSize on every side, and its corner arc shrinks by
			// the same amount.
			Area nodeInnerRectangle = new Area(new RoundRectangle2D.Float(baseX
					+ borderSize, baseY + borderSize, nodeWidth - 2 * borderSize,
					nodeHeight - 2 * borderSize, arcWidth - borderSize,
					arcWidth - borderSize));
			nodeInnerAreas.add(nodeInnerRectangle);

			// The upper area is a third of the card height plus two border widths. With a height
			// of 90 and a border of 1 it is 32 px tall, starting at y 1.
			Area nodeUpperRectangle = new Area(new RoundRectangle2D.Float(baseX
					+ borderSize, baseY + borderSize, nodeWidth - 2 * borderSize,
					nodeHeight / 3 + 2 * borderSize, arcWidth - borderSize,
					arcWidth - borderSize));
			nodeUpperAreas.add(nodeUpperRectangle);

			// The lower area starts at 3*border + height/3 and is 2*height/3 - 4*border tall. For
			// a height of 90 and a border of 1 it covers y 31 to 87.
			Area nodeDownRectangle = new Area(new RoundRectangle2D.Float(baseX
					+ borderSize, baseY + 3 * borderSize + nodeHeight / 3,
					nodeWidth - 2 * borderSize, (nodeHeight * 2) / 3 - 4
					* borderSize, arcWidth - borderSize, arcWidth - borderSize));
			nodeDownAreas.add(nodeDownRectangle);
		} else { // 大于一周
			// Centres the circle horizontally on setpX. Relative drawing puts its left edge at
			// setpX.
			int baseX = 0 + setpX - outerDiameter / 2;
			if (isRelativeDraw) {
				baseX = setpX; // 导出PDF或者打印时设置为0作为绘制对齐点
			}
			int baseY = 0;
			Rectangle circleRec = new Rectangle(baseX, baseY, outerDiameter,
					outerDiameter);
			// Only the bounds of this area are read later, for the circle position.
			nodeCircleAreas.add(new Area(circleRec));
		}
	}

	// 计算节点内容的位置
	private void calculateContentPosition(Graphics2D gtd, TimeFlowISNode node,
			int stepX) {
		// Every position here comes from the areas that calculateFrameAreas has just built, so
		// that method must run first.
		int baseX;
		int baseY;
		/**
		 * 部分位置坐标从上到下，从左到右，这样在绘制的时候就可以使用位置集合中的最后一个坐标点， 也就是下面重新赋值的变量位置坐标点
		 */
		if (timeScale <= 10080) { // 一周之间的卡片布置
			baseX = nodeInnerAreas.get(0).getBounds().x;
			baseY = nodeInnerAreas.get(0).getBounds().y;

			int nodeIdentityX = baseX;
			int nodeIdentityY = baseY;

			int upperHeight = nodeUpperAreas.get(0).getBounds().height;

			// 身份图标
			if (nodeIdentityIcon.getHeight() < upperHeight) {
				int padding = (upperHeight - nodeIdentityIcon.getHeight()) / 2;
				nodeIdentityX = nodeIdentityX + padding;
				nodeIdentityY = nodeIdentityY + padding;
			}
			nodeIdentityIconPosition.add(new Point(nodeIdentityX,
					nodeIdentityY));
			// 标题位置和身份图标在上面部分的Y坐标相同
			Font tmpFont = gtd.getFont();
			gtd.setFont(titleFont);
			int titleX = nodeIdentityX + nodeIdentityIcon.getWidth();
			// titleY is a text baseline: ascent plus half the space left over in the header.
			int titleY = baseY + gtd.getFontMetrics().getAscent();// 实际绘制将计算该字体的Y坐标
			if (gtd.getFontMetrics().getHeight() < upperHeight) {
				int padding = (upperHeight - gtd.getFontMetrics().getHeight()) / 2;
				titleY = titleY + padding;
			}
			// 标题内容
			String nodeTitle = TimeFlowUtils.getTimeFlowISTitle(node.getId(),
					node.getCategories(), node.getTitle(), node.getTfisType());
			nodeTitleContent.add(nodeTitle);
			nodeTitlePosition.add(new Point(titleX, titleY));
			gtd.setFont(timeFont);
			// 时间位置
			int timeX = baseX + paddingLeft;
			// The height below the header is split into two equal rows for the time and the
			// address. Inner height 88 minus header 32 gives rows of 28.
			int rowHeight = (nodeInnerAreas.get(0).getBounds().height - nodeUpperAreas
					.get(0).getBounds().height) / 2;
			int padding = 0;
			if (gtd.getFontMetrics().getHeight() < rowHeight) {
				padding = (rowHeight - gtd.getFontMetrics().getHeight()) / 2;
			}
			// The time baseline sits below the header, centred in the first row.
			int timeY = baseY + nodeUpperAreas.get(0).getBounds().height
					+ padding + gtd.getFontMetrics().getAscent();
			nodeDatePosition.add(new Point(timeX, timeY));
			// 地点位置
			int addressX = nodeDatePosition.get(0).x;
			// The address baseline is exactly one row below the time baseline.
			int addressY = nodeDatePosition.get(0).y
					+ rowHeight;
			nodeAddressContent.add(node.getAddress());
			nodeAddressPosition.add(new Point(addressX, addressY));
			// The font set temporarily for measuring is restored, so the caller's graphics state
			// is unchanged.
			gtd.setFont(tmpFont);
			// 标记图标位置
			if (node.getTfisType() == 3 || node.getTfisType() == 5) {
				int remindIconX = baseX
						+ (nodeWidth - nodeMarkIcon.getWidth() - paddingRight);
				int remindIconY = baseY;
				if (nodeMarkIcon.getHeight() < upperHeight) {
					padding = (upperHeight - nodeMarkIcon.getHeight()) / 2;
					remindIconY = remindIconY + padding;
				}
				nodeMarkIconPosition.add(new Point(remindIconX, remindIconY));
			}
			// 计算更多图标位置
			int nodeMoreX = baseX
					+ (nodeWidth - nodeMoreIcon.getWidth() - paddingRight);
			int nodeMoreY = baseY + upperHeight + rowHeight;
			if (nodeMoreIcon.getHeight() < rowHeight) {
				padding = (rowHeight - nodeMoreIcon.getHeight()) / 2;
				nodeMoreY = nodeMoreY + padding;
			}
			nodeMoreIconPosition.add(new Point(nodeMoreX, nodeMoreY));
		} else { // 大于一周的卡片布置
			// In circle mode the title begins titleGap to the right of the circle and is centred
			// on the circle's height.
			baseX = stepX - outerDiameter / 2;
			if (isRelativeDraw) {
				baseX = stepX; // 导出PDF或者打印时设置为0作为绘制对齐点
			}

			// 标题位置
			Font tmpFont = gtd.getFont();
			gtd.setFont(titleFont);
			baseY = 0;
			int titleX = baseX + outerDiameter + titleGap;
			int titleY = baseY + gtd.getFontMetrics().getAscent();
			if (gtd.getFontMetrics().getHeight() < outerDiameter) {
				int padding = (outerDiameter - gtd.getFontMetrics().getHeight()) / 2;
				titleY = titleY + padding;
			}
			// 标题内容
			String nodeTitle = TimeFlowUtils.getTimeFlowISTitle(node.getId(),
					node.getCategories(), node.getTitle(), node.getTfisType());
			nodeTitleContent.add(nodeTitle);
			nodeTitlePosition.add(new Point(titleX, titleY));
			gtd.setFont(tmpFont);
		}
	}

	// 绘制节点内容
	private void drawContentArea(Graphics2D gtd) {
		// Card content is painted in this order: identity icon, title, time line, address,
		// out-side icon, then the mark and more icons.
		if (timeScale <= 10080) { // 一周以内
			// 1:绘制身份图标
			BufferedImage identity_Icon;
			identity_Icon = nodeIdentityIcon;
			if (!nodeIdentityIconPosition.isEmpty()) {
				gtd.drawImage(identity_Icon,
						nodeIdentityIconPosition.get(0).x,
						nodeIdentityIconPosition.get(0).y,
						identity_Icon.getWidth(), identity_Icon.getHeight(), null);
			}
			int maxTextLength = 0;
			gtd.setFont(titleFont);
			gtd.setColor(titleFontColor);
			if (!nodeTitleContent.isEmpty()) {
				// 多一个标记图标占用宽度考虑
				if (nodeMarkIcon != null) {
					// Space left for the title after padding and icons. With nodeMarkIcon present,
					// its full width plus half the identity icon width is reserved.
					maxTextLength = nodeWidth - paddingLeft - paddingRight
							- nodeMarkIcon.getWidth()
							- nodeIdentityIcon.getWidth() / 2;

				} else {
					maxTextLength = nodeWidth - paddingLeft - paddingRight
							- nodeIdentityIcon.getWidth();
				}

				String title = nodeTitleContent.get(0).trim();
				// 如果是待办，则前边添加共享人姓名：
				if (TimeFlowUtil.isTodo(mNode.getCategories())) {
					title = TimeFlowUtils.getShowTodoTitle(titleShareName,title,gtd,false,false);
				}
				// A further ResourceUtil.SPACE is removed before cutting the title to fit.
				title = getSubString(title, gtd.getFontMetrics(titleFont),
						maxTextLength - ResourceUtil.SPACE);
				gtd.drawString(title, nodeTitlePosition.get(0).x,
						nodeTitlePosition.get(0).y);
			}

			// 3:绘制时间
			gtd.setFont(timeFont);
			gtd.setColor(timeFontColor);
			// The localized placeholder shown wherever a start or end time is not set.
			String unsetStr = adapter.getLocalString("TimeFlow_Info_Unset");
			String strPeriod = "";

			// For tfisType 5, a start or end type of 1 shows only month and day. Otherwise start
			// and end times are shown, such as "03/05 09:00-10:30".
			if (mNode.getTfisType() == 5) {// 日程拼起时间包含天数
				if (mNode.getStartType() == 1 || mNode.getEndType() == 1) {// 未设置时间不显示时分
					strPeriod += monthDayformat.format(mNode.getStartDate());
				} else {
					strPeriod += notYearformat.format(mNode.getStartDate())
							+ "-" + hourMinuteFormat.format(mNode.getEndDate());
				}
				// 设置了节次
				String sectionStr = mNode.getSection();
				if (sectionStr != null) {
					// A comma list of sections is shown as its first and last items: "3,4,5" gives
					// "3-5", and "2" or "2,2" gives "2". The result is inserted into the localized
					// section pattern.
					String[] strArr = sectionStr.split(",");
					String section = "";
					if (strArr[0].equals(strArr[strArr.length - 1])) {
						section = strArr[0];
					} else {
						section = strArr[0] + "-" + strArr[strArr.length - 1];
					}
					String text = adapter.getLocalString("TimeFlow_Info_Section");
					text = String.format(text, section);
					strPeriod += " " + text;
				}
			} else if (mNode.getTfisType() == 7) { // 保险
				if (mNode.getStartDate() != null) {
					strPeriod += allFormat.format(mNode.getStartDate());
				}
			} else if (mNode.getTfisType() == 3) { // 待办
				// 开始时间未设置做个容错判断
				if (mNode.getStartType() == 2) {
					strPeriod += unsetStr + " - ";
				} else if (mNode.getStartType() == 1) {
					strPeriod += monthDayformat.format(mNode.getStartDate())
							+ " " + unsetStr + " - ";
				} else {
					strPeriod += notYearformat.format(mNode.getStartDate())
							+ " - ";
				}
				// 结束时间未设置则容错
				if (mNode.getEndType() == 2) {
					strPeriod += unsetStr;
				} else if (mNode.getEndType() == 1) {
					strPeriod += monthDayformat.format(mNode.getEndDate()) + " "
							+ unsetStr;
				} else {
					strPeriod += notYearformat.format(mNode.getEndDate());
				}
			} else if (mNode.getTfisType() == 1) { // 纪念日不用精确到时分
				// A calendar type of "1" shows the start date converted to the lunar calendar.
				// Otherwise only the date is shown, with no time.
				if (mNode.getCalendarType() != null
						&& mNode.getCalendarType().trim().equals("1")) {
					// 是否为农历显示
					strPeriod += ChineseCalendarUtils.solarToLunar(mNode
							.getStartDate());
				} else {
					if (mNode.getStartDate() != null) {
						strPeriod += notTimeFormat.format(mNode.getStartDate());
					}
				}
			} else if (mNode.getTfisType() == 2 || mNode.getTfisType() == 6) { // 通讯录|财务记录
				if (mNode.getStartDate() != null) {
					strPeriod += allFormat.format(mNode.getStartDate());
				}
			} else {
				if (mNode.getCalendarType() != null
						&& mNode.getCalendarType().trim().equals("1")) {
					// 是否为农历显示
					strPeriod += ChineseCalendarUtils.solarToLunar(mNode
							.getStartDate());
				} else {
					if (mNode.getStartDate() != null) {
						strPeriod += allFormat.format(mNode.getStartDate());
					}
				}
			}

			// 截断过长的日程时间字符串
			if (mNode.getTfisType() == 5) {
				maxTextLength = nodeWidth - paddingLeft - paddingRight;
				strPeriod = getSubString(strPeriod,
						gtd.getFontMetrics(timeFont), maxTextLength);
			}
			gtd.drawString(strPeriod, nodeDatePosition.get(0).x,
					nodeDatePosition.get(0).y);

			// The out-side icon is shown when source is "1", except for tfisType 1 birthday nodes
			// and tfisType 2 or 6 vcard nodes.
			boolean isOutSide = false;
			int outSideX = nodeAddressPosition.get(0).x;
			int outSizeY = nodeAddressPosition.get(0).y;
			if (mNode.getSource() != null
					&& mNode.getSource().equals("1")
					&& !((mNode.getTfisType() == 1 && TimeFlowUtil
							.isBirthDay(mNode.getCategories())) || ((mNode
							.getTfisType() == 2 || mNode.getTfisType() == 6) && TimeFlowUtil
							.isVcard(mNode.getCategories())))) { // 废单子
				isOutSide = true;
				// Moves the icon's y from the address baseline to the middle of the text line,
				// minus half the icon height. Ascent 12, line height 16 and icon height 14 give a
				// y 11 px above the baseline.
				int halfHeight = gtd.getFontMetrics(timeFont).getHeight() / 2;
				outSizeY = outSizeY - gtd.getFontMetrics(timeFont).getAscent()
						+ halfHeight - outSideIcon.getHeight() / 2;
			}
			// 2:绘制地点，限制在一行中
			if (mNode.getNodeName() != null) {
				String address;
				String address_temp = mNode.getNodeName().trim();

				gtd.setFont(timeFont);
				gtd.setColor(timeFontColor);
				// Width for the address after the more icon, the padding and one SPACE. An
				// out-side icon takes its own width plus two more SPACEs.
				maxTextLength = nodeWidth - nodeMoreIcon.getWidth()
						- paddingLeft - paddingRight - ResourceUtil.SPACE;
				if (isOutSide) {
					maxTextLength = maxTextLength - outSideIcon.getWidth()
							- ResourceUtil.SPACE * 2;
				}
				// Schedules show the address and the labelled person instead of the node name,
				// joined by a full-width comma only when both are non-blank.
				if (mNode.getTfisType() == 5) { // 日程
					address_temp = mNode.getAddress();
					// 如果地址及联系人名称均存在，中间需要使用逗号分割
					if (address_temp != null && !address_temp.trim().isEmpty()
							&& mNode.getLabelPersonName() != null
							&& !mNode.getLabelPersonName().trim().isEmpty()) {
						address_temp = address_temp + "，";
					}
					if (address_temp == null) {
						address_temp = "";
					}
					if (mNode.getLabelPersonName() != null) {
						address_temp = address_temp + mNode.getLabelPersonName();
					}
					address = getSubString(address_temp,
							gtd.getFontMetrics(timeFont), maxTextLength);
				} else {// 其他
					// Reserves the width of the brackets added afterward. getFontMetrics()
					// measures in timeFont, which was set above.
					maxTextLength = maxTextLength
							- gtd.getFontMetrics().stringWidth("【】");
					address = getSubString2(address_temp,
							gtd.getFontMetrics(timeFont), maxTextLength);
					if (address != null && !address.trim().isEmpty()) {
						address = "【" + address + "】";
					}
				}
				gtd.drawString(address, nodeAddressPosition.get(0).x,
						nodeAddressPosition.get(0).y);

				// The out-side icon follows the address text directly. When nodeName is null, the
				// icon starts at the address x.
				outSideX += gtd.getFontMetrics(timeFont).stringWidth(address);
			}
			if (isOutSide) {
				OriPainter.drawImage(gtd, outSideIcon, outSideX, outSizeY);
			}
			// While animating at any scale other than 1.0, painting stops here, so the mark and
			// more icons are not shown.
			if (animationScale != 1.0f) {
				return;
			}

			// 5:绘制提醒图标
			if (mNode.getTfisType() == 3 || mNode.getTfisType() == 5) {
				// Anchored nodes show the mark-on icon and other nodes the mark-off icon. Both use
				// the position computed only for tfisType 3 or 5.
				if (mNode.isAnchor()) {
					BufferedImage _Icon;
					_Icon = nodeMarkIcon;
					if (!nodeMarkIconPosition.isEmpty()) {
						gtd.drawImage(_Icon, nodeMarkIconPosition.get(0).x,
								nodeMarkIconPosition.get(0).y,
								_Icon.getWidth(), _Icon.getHeight(), null);
					}
				} else {
					if (!nodeMarkIconPosition.isEmpty()) {
						gtd.drawImage(nodeMarkRemoveIcon,
								nodeMarkIconPosition.get(0).x,
								nodeMarkIconPosition.get(0).y,
								nodeMarkRemoveIcon.getWidth(),
								nodeMarkRemoveIcon.getHeight(), null);
					}
				}
			}

			// 6:绘制更多图标
			BufferedImage more_Icon;
			more_Icon = nodeMoreIcon;
			if (!nodeMoreIconPosition.isEmpty()) {
				gtd.drawImage(more_Icon, nodeMoreIconPosition.get(0).x,
						nodeMoreIconPosition.get(0).y, more_Icon.getWidth(),
						more_Icon.getHeight(), null);
			}
		} else if (timeScale > 10080 && timeScale <= 312480 && !mNode.isHover()
				&& !mNode.isPressed()) {
			// 设置字体信息
			gtd.setFont(titleFont);
			gtd.setColor(titleFontColor);
			if (!nodeTitleContent.isEmpty()) {
				String title = nodeTitleContent.get(0).trim();
				// 如果是待办，则前边添加共享人姓名：
				if (TimeFlowUtil.isTodo(mNode.getCategories())) {
					title = TimeFlowUtils.getShowTodoTitle(titleShareName,title,gtd,true,true);
				}
				// Here nodeWidth is a third of the card width, so long titles are cut short.
				title = getSubString(title, gtd.getFontMetrics(titleFont),
						nodeWidth);
				gtd.drawString(title.trim(), nodeTitlePosition.get(0).x,
						nodeTitlePosition.get(0).y);
			}
		}
	}

	/***
	 * 按照指定的宽度截取字符串
	 * 
	 * @param body
	 *            待截取的字符串
	 * @param fmt
	 *            字体度量
	 * @param length
	 *            指定宽度
	 * @return 截取后的字符串
	 */
	private String getSubString2(String body, FontMetrics fmt, int length) {
		// null and empty input are returned unchanged. The text goes to OPaintTool only when its
		// measured width exceeds length.
		if (body == null || body.isEmpty()) {
			return body;
		}
		String subStr = body;

		// 取得字符串宽度
		int titleWidth = fmt.stringWidth(body);
		if (titleWidth > length) {
			subStr = OPaintTool.cutTextForWidth(body, length, fmt, false);
		}
		return subStr;
	}

	/**
	 * Same as getSubString2, but it uses the three-argument cutTextForWidth.
	 */
	private String getSubString(String body, FontMetrics fmt, int length) {
		if (body == null || body.isEmpty()) {
			return body;
		}
		String subStr = body;

		// 取得字符串宽度
		int titleWidth = fmt.stringWidth(body);
		if (titleWidth > length) {
			subStr = OPaintTool.cutTextForWidth(body, length, fmt);
		}
		return subStr;
	}

	// 画节点下面的线
	private void drawLine(Graphics2D gtd) {
		// A dashed stroke, 4 px on and 2 px off, 2 px wide, in a fixed green.
		float arr[] = { 4.0F, 2.0F }; // 虚线的长度和虚线间的间隔
		Stroke lineStroke = new BasicStroke(2.0F, BasicStroke.CAP_BUTT,
				BasicStroke.JOIN_BEVEL, 1.0F, arr, 0.0F);
		gtd.setStroke(lineStroke);// 设置画笔属性
		gtd.setColor(new Color(7,179,100));// 设置画笔颜色
		if (mNode.getNodeDisplayType() == OTimeAreaINode.NodeDisplayType.FUTURE_ANCHOR_NODE ) {// 以后锁定卡片
			for (int i = 0; i < nodeBottomPositionStart.size(); i++) {
				gtd.drawLine(nodeBottomPositionStart.get(i).x,
						nodeBottomPositionStart.get(i).y,
						nodeBottomPositionStart.get(i).x,
						nodeBottomPositionStart.get(i).y + 30);
				gtd.drawLine(nodeBottomPositionStart.get(i).x,
						nodeBottomPositionStart.get(i).y + 30,
						nodeBottomPositionStart.get(i).x + viewWidth,
						nodeBottomPositionStart.get(i).y + 30);
			}
		}else if(mNode.getNodeDisplayType().equals(OTimeAreaINode.NodeDisplayType.PAST_ANCHOR_NODE)
				&& mNode.getPriority().equals("2")) {// 以前锁定卡片
			for (int i = 0; i < nodeBottomPositionStart.size(); i++) {
				gtd.drawLine(nodeBottomPositionStart.get(i).x,
						nodeBottomPositionStart.get(i).y,
						nodeBottomPositionStart.get(i).x,
						nodeBottomPositionStart.get(i).y + 30);
				gtd.drawLine(nodeBottomPositionStart.get(i).x,
						nodeBottomPositionStart.get(i).y + 30,
						nodeBottomPositionStart.get(i).x - viewWidth,
						nodeBottomPositionStart.get(i).y + 30); 
			}
		} else {

			// Other nodes get a vertical line from the bottom point down to viewHeight, but not in
			// relative (export or print) drawing.
			if (!isRelativeDraw) {
				if (!nodeBottomPositionStart.isEmpty()) {
					gtd.drawLine(nodeBottomPositionStart.get(0).x,
							nodeBottomPositionStart.get(0).y,
							nodeBottomPositionEnd.get(0).x,
							nodeBottomPositionEnd.get(0).y);

					// 颜色使用背景色
					if (mNode.getTfisType() == 3) {
						gtd.setStroke(new BasicStroke(2f));
						gtd.setColor(bgColor);
						int _endX = nodeBottomPositionStart.get(
								nodeBottomPositionStart.size() - 1).x >= 0 ? nodeBottomPositionStart
								.get(nodeBottomPositionStart.size() - 1).x
								: viewWidth;
						gtd.drawLine(_endX + 2, nodeBottomPositionStart.get(0).y + 2, _endX + 2,
								nodeBottomPositionStart.get(0).y + 10); 
					}
				}
			}
			// A span bar needs two bottom points, so single-location nodes stop here.
			if (nodeBottomPositionStart.size() < 2) {
				return;
			}

			// A 3 px bar in bgColor joins the first and last bottom points 2 px below them, using
			// the same clamping to 0 and viewWidth.
			gtd.setStroke(new BasicStroke(3f));
			gtd.setColor(bgColor);
			int _startX = nodeBottomPositionStart.get(0).x >= 0 ? nodeBottomPositionStart
					.get(0).x : 0;
			int _endX = nodeBottomPositionStart.get(
					nodeBottomPositionStart.size() - 1).x >= 0 ? nodeBottomPositionStart
					.get(nodeBottomPositionStart.size() - 1).x : viewWidth;
			gtd.drawLine(_startX + 2, nodeBottomPositionStart.get(0).y + 2,
					_endX + 2, nodeBottomPositionStart.get(0).y + 2); 
		}
	}

	// 计算一段时间的线
	private void calculateBottomPositon(OTimeAreaINode node, int setpX) {
		// Every call resets the line end to the view height.
		markCoordinateY = viewHeight;
		// Uses the same offset as the card frame, so lineStartX lands back on setpX, which is the
		// triangle tip. For a circle in relative mode it lands on the circle's centre.
		int baseX = setpX - nodeWidth / 5;
		if (isRelativeDraw) {
			baseX = setpX;
		}
		int baseY = 0;
		// 开始点坐标
		int lineStartX = baseX + nodeWidth / 5;
		if (isRelativeDraw && timeScale > 10080) {
			lineStartX = baseX + outerDiameter / 2;
		}
		// The card line starts at the triangle tip. The circle line starts at the bottom of the
		// circle.
		int lineStartY = baseY + nodeHeight + triangleHeight;
		if (timeScale > 10080) {
			lineStartY = baseY + outerDiameter;
		}
		int lineEndX = lineStartX;
		int lineEndY = markCoordinateY;

		nodeBottomPositionStart.add(new Point(lineStartX, lineStartY));
		nodeBottomPositionEnd.add(new Point(lineEndX, lineEndY));
	}

	/**
	 * Filled in loadRes from the adapter's "SPACING" size. It sets the glow width, the badge size
	 * and the badge offset.
	 */
	private int space;
	/**
	 * Each formatter belongs to this instance and uses the default locale and time zone.
	 */
	private SimpleDateFormat allFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
	private SimpleDateFormat notYearformat = new SimpleDateFormat("MM/dd HH:mm");
	private SimpleDateFormat hourMinuteFormat = new SimpleDateFormat("HH:mm");
	private SimpleDateFormat notTimeFormat = new SimpleDateFormat("yyyy/MM/dd");
	private SimpleDateFormat monthDayformat = new SimpleDateFormat("MM/dd");
	/***
	 * 设置节点各个绘图属性
	 * 
	 * @param node
	 */
	private void setNodeSize(TimeFlowISNode node) {
		// 边框颜色和背景颜色
		borderLine = new BasicStroke(2F);

		// Background and border colours are chosen by tfisType. Types 3 and 5 also depend on
		// whether the node is anchored.
		switch (node.getTfisType()) {
		case 1:
			bgColor = ResourceUtil.COMMEMORATE_BG_COLOR;
			bgColorEnd = ResourceUtil.COMMEMORATE_TITLE_COLOR;
			borderColor = ResourceUtil.TODO_BORDER_COLOR;
			break;
		case 2:
		case 6:
		case 7:// 保险记录
			bgColor = ResourceUtil.VALID_BG_COLOR;
			bgColorEnd = ResourceUtil.VALID_TITLE_COLOR;
			borderColor = ResourceUtil.TODO_BORDER_COLOR;
			break;
		case 3:
		case 5:
			if (node.isAnchor() == true) {
				bgColor = ResourceUtil.TODO_ANCHOR_BG_COLOR;
				bgColorEnd = ResourceUtil.TODO_ANCHOR_TITLE_COLOR;
				borderColor = ResourceUtil.TODO_BORDER_COLOR;
			} else {
				bgColor = ResourceUtil.TODO_BG_COLOR;
				borderColor = ResourceUtil.TODO_BORDER_COLOR;
			}
			break;

		default:
			bgColor = ResourceUtil.TODO_BG_COLOR;
			bgColorEnd = ResourceUtil.TODO_TITLE_COLOR;
			borderColor = ResourceUtil.TODO_BORDER_COLOR;
			break;
		}
		// Card sizes are scaled and truncated to int. A scale of 0.5 turns 151 into 75.
		if (timeScale <= 10080) { // 一周以内
			nodeWidth = (int) (animationScale * ResourceUtil.CARD_WIDTH);
			nodeHeight = (int) (animationScale * ResourceUtil.CARD_HEIGHT);
			arcWidth = (int) (animationScale * ResourceUtil.CARD_ARC_SIZE);
			triangleWidth = (int) (animationScale * ResourceUtil.CARD_TRIANGLE_WIDTH);
			triangleHeight = (int) (animationScale * ResourceUtil.CARD_TRIANGLE_HEIGHT);
			titleFont = ResourceUtil.TITLE_FONT;
			titleFontColor = ResourceUtil.TITLE_FONT_COLOR;
			timeFont = ResourceUtil.BODY_FONT;
			timeFontColor = ResourceUtil.BODY_FONT_COLOR;
			paddingLeft = (int) (animationScale * ResourceUtil.PADDINGLEFT);
			paddingRight = (int) (animationScale * ResourceUtil.PADDINGRIGHT);
			nodeMoreIcon = ResourceUtil.MORE_ICON;
			outSideIcon = ResourceUtil.OUTSIDE_ICON;
			nodeMarkIcon = ResourceUtil.ANCHOR_ON_ICON;
			nodeMarkRemoveIcon = ResourceUtil.ANCHOR_OFF_ICON;
			// The first matching category marker wins, so a string with both "[2005]" and "[2002]"
			// gets the "[2005]" icon. With no marker matched, the "[2005]" icon is used.
			if (categories.contains("[2005]")) {// 待办事宜
				nodeIdentityIcon = ResourceUtil.DAI_BAN_SHI_YI_ID_ICON;
			} else if (categories.contains("[1583]")) {
				nodeIdentityIcon = ResourceUtil.LESSON_ID_ICON;
			} else if (categories.contains("[2015]")) {// 通知、通告
				nodeIdentityIcon = ResourceUtil.TONG_ZHI_TONG_GAO_ID_ICON;
			} else if (categories.contains("[2002]")) {// 通讯录
				nodeIdentityIcon = ResourceUtil.TONG_XUN_LU_ID_ICON;
			} else if (categories.contains("[2021]")) {// 事件计划
				nodeIdentityIcon = ResourceUtil.SHI_JIAN_JI_HUA_ID_ICON;
			} else if (categories.contains("[2003]")) {// 备忘杂记
				nodeIdentityIcon = ResourceUtil.BEI_WANG_ZA_JI_ID_ICON;
			} else if (categories.contains("[2011]")) {// 人物档案资料
				// Uses the same icon as "[2002]", unless the node is tfisType 2 or 6 and also
				// carries "[1580]". mNode is read here, and it is the same node in draw and drawEx
				// because it is assigned before init.
				nodeIdentityIcon = ResourceUtil.TONG_XUN_LU_ID_ICON;
				// 满足条件时显示为人物档案资料图标
				if (mNode != null
						&& (mNode.getTfisType() == 2 || mNode.getTfisType() == 6)
						&& categories.contains("[1580]")) {
					nodeIdentityIcon = ResourceUtil.REN_WU_DANG_AN_ZI_LIAO_ID_ICON;
				}
			} else if (TimeFlowUtil.isInsurance(categories)) {// 保险记录
				// For insurance categories the icon is set only for tfisType 7, 2 or 6. Any other
				// type keeps the icon from the previous call.
				if (node.getTfisType() == 7) {
					nodeIdentityIcon = ResourceUtil.ZHANG_HU_ZI_LIAO_ID_ICON;
				} else if (mNode.getTfisType() == 2 || mNode.getTfisType() == 6) {
					nodeIdentityIcon = ResourceUtil.ZHANG_HU_ZI_LIAO_ID_ICON;
				}
			} else if (categories.contains("[2007]")) {// 财务记录
				nodeIdentityIcon = ResourceUtil.ZHANG_HU_ZI_LIAO_ID_ICON;
			} else {
				nodeIdentityIcon = ResourceUtil.DAI_BAN_SHI_YI_ID_ICON;
			}
		} else { // 大于一周
			// In circle mode nodeWidth is a third of the scaled card width. It limits the title
			// width, while the circle size comes from outerDiameter.
			nodeWidth = (int) (animationScale * ResourceUtil.CARD_WIDTH) / 3;
			nodeHeight = (int) (animationScale * ResourceUtil.CARD_HEIGHT);
			titleFont = ResourceUtil.BODY_FONT;

			switch (node.getTfisType()) { // 大于一周时的分类颜色
			case 1:
				titleFontColor = ResourceUtil.LARGE_SCALE_COMMEMORATE_TITLE_FONT_COLOR;
				break;
			case 2:// 通讯录
			case 6:// 财务记录
				titleFontColor = ResourceUtil.LARGE_SCALE_VALID_TITLE_FONT_COLOR;
				break;
			case 3:
				if (node.getNodeDisplayType().equals(
						OTimeAreaINode.NodeDisplayType.PAST_ANCHOR_NODE)) { // 锁定待办
					titleFontColor = ResourceUtil.LARGE_SCALE_TODO_ANCHOR_TITLE_FONT_COLOR;
				} else {
					titleFontColor = ResourceUtil.LARGE_SCALE_TODO_TITLE_FONT_COLOR;
				}
				break;
			case 5: // 日程
				if (node.getNodeDisplayType().equals(
						OTimeAreaINode.NodeDisplayType.PAST_ANCHOR_NODE)) { // 锁定待办
					titleFontColor = ResourceUtil.LARGE_SCALE_TODO_ANCHOR_TITLE_FONT_COLOR;
				} else {
					titleFontColor = ResourceUtil.LARGE_SCALE_TODO_TITLE_FONT_COLOR;
				}
				break;
			case 7:// 保险
				titleFontColor = ResourceUtil.LARGE_SCALE_DEFAULT_TITLE_FONT_COLOR;
				break;
			default: // 默认
				titleFontColor = ResourceUtil.LARGE_SCALE_DEFAULT_TITLE_FONT_COLOR;
				break;
			}
			// Circle diameter and title gap are scaled like the card sizes.
			outerDiameter = (int) (animationScale * ResourceUtil.LARGE_SCALE_CIRCLE_DIAMETER);
			titleGap = (int) (animationScale * ResourceUtil.TITLEGAP);
		}
		// Reports the computed size back to the node.
		node.setSize(nodeWidth, nodeHeight);
	}

	@Override
	public void setAnimationScale(float animationScale) {
		// Takes effect at the next init, because the sizes are computed only in setNodeSize.
		this.animationScale = animationScale;
	}

	// 画勾勾（未使用）
	private void drawCompletedIcon(Graphics2D g2d, int x, int y, int width,
			int height, int stroke) {
		// Draws a tick inside the box inset by the stroke width. For a box at 0,0, 30×20 with
		// stroke 2, the points are (3,10), (11,18) and (27,2).
		x = x + stroke;
		y = y + stroke;
		width = width - stroke * 2;
		height = height - stroke * 2;
		int len = height + height / 2;
		int offset = (width - len) / 2;
		Point p1 = new Point(x + offset, y + height / 2);
		Point p2 = new Point(p1.x + height / 2, y + height);
		Point p3 = new Point(x + width - offset, y);
		// Only the antialiasing hint is saved and restored. The stroke and paint set below stay on
		// the graphics.
		Object hint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setStroke(new BasicStroke(stroke));
		g2d.setPaint(adapter.getLocalColor("TODO_COMPLETED_COLOR"));
		g2d.drawPolyline(new int[] { p1.x, p2.x, p3.x }, new int[] { p1.y,
				p2.y, p3.y }, 3);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, hint);
	}

	/**
	 * @param viewHeight
	 *            the viewHeight to set
	 */
	public void setViewHeight(int viewHeight) {
		// Read by calculateBottomPositon, so a new value applies from the next draw or drawEx.
		this.viewHeight = viewHeight;
	}

	public void setViewWidth(int viewWidth) {
		// Read when clamping negative line ends and when sizing the anchor lines.
		this.viewWidth = viewWidth;
	}

	public void setTimeScale(int timeScale) {
		// Changes the layout branch at the next init. Both draw and drawEx rerun init, so they
		// pick up the new scale.
		this.timeScale = timeScale;
	}
}
