/*
 * Renders each IconTable cell as a rounded card for a TimeFlowISNode.
 * getTableCellRendererComponent chooses the selected, hovered or normal colours. It takes the last
 * node of the cell's node array and precomputes the date line, address and person strings into
 * fields. paintComponent then reads those fields to draw the frame, stacked back cards when the
 * array holds more than one node, a dark mask on completed items, the title, the date, the detail
 * rows for the configured apply type, and the function icons. Search highlighting reads key,
 * keyColor and keyBgColor, which callers set through the setters before a repaint.
 */
package com.dordenia.app.timeflow.client.comp.list;

import com.dordenia.app.timeflow.client.cache.TimeFlowCacheManager;
import com.dordenia.app.timeflow.client.comp.list.TimeFlowListConfig.ApplyEnum;
import com.dordenia.app.timeflow.client.comp.list.TimeFlowListConfig.FunctionEnum;
import com.dordenia.app.timeflow.client.comp.timeview.ResourceUtil;
import com.dordenia.app.timeflow.client.util.TimeFlowServiceUtils;
import com.dordenia.app.timeflow.client.view.vo.TimeFlowISNode;
import com.dordenia.app.timeflow.util.ColorTools;
import com.dordenia.app.timeflow.util.ColorTools.ColorIndex;
import com.dordenia.app.timeflow.util.TimeFlowUtil;
import com.dordenia.framework.common.date.ChineseCalendarUtils;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.listView.IconTable;
import com.dordenia.framework.widget.basic.listView.IconTableData;
import com.dordenia.framework.widget.basic.listView.IconTableViewModel;
import com.dordenia.framework.widget.basic.listView.IconTablelCellRenderer;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.sysplat.common.paint.OPaintTool;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;

import org.apache.commons.lang.StringUtils;

/**
 * Every per-cell value is kept in instance fields, so each call to getTableCellRendererComponent
 * overwrites the previous cell's state before painting. The renderer is also a container, because
 * loadRes adds the checkbox label to it.
 */
public class TimeFlowISRender extends IconTablelCellRenderer {
	
	private UIAdapterUtil adapter; 
	private Color background;
	private Color foreground;
	/**
	 * Alpha used to fill the outer frame. It starts at 0.06 and is replaced on every data cell by
	 * the selected, hover or normal alpha.
	 */
	private float backgroudAlph;
	/**
	 * Alpha for the outer frame outline. It is chosen together with borderColor for each cell
	 * state.
	 */
	private float borderAlph;
		
	private BufferedImage identityImage;
	private String title;
	private String dates;
	private String nodeName;
	private String address;

	//超链显示和比较关键字的对象
	private String sharedPerson;
	private String destpersonname;
	private String labelpersonname;
	private String affipersonal;
	private String note;
	

	private Font textFont;
	private Font textBoldFont;

	private Color normalBackground;
	private Color normalForeground;
	private Color selectBackground;
	private Color selectForeground;
	private Color hoverBackground;
	private Color hoverForeground;
	private Color normalBorderColor;
	private Color hoverBorderColor;
	private Color selectBorderColor;
	/**
	 * Stroke width of the outer frame; the inner cards are outlined at half this width.
	 */
	private float border;

	private float selectBorderAlph;
	private float hoverBorderAlph;
	private float normalBorderAlph;
	private float selectAlph;
	private float hoverAlph;
	private float normalAlph;
	private int defaultRowHeight;
	private int curCellHeight;

	private Image functionCellImage;
	private Image functionCellNormalImage;
	private Image functionCellHoverImage;
	private Image functionCellClickImage;

	private Font titleFont;
	private Font titleBoldFont;
	private Color titleFontColor;
	private Color borderColor;
	private BasicStroke borderLine;

	/**
	 * Node array of the current cell. A null value makes paintCard draw nothing. A length above
	 * one adds two offset back cards behind the front card.
	 */
	private TimeFlowISNode[] nodeArr;
	/**
	 * The last element of nodeArr; all text, colours and icons on the card come from it.
	 */
	private TimeFlowISNode node;

	private BufferedImage anchorImage;
	private BufferedImage unAnchorImage;
	private BufferedImage shareImage;
	private BufferedImage deleteImage;
	private BufferedImage talkImage;
	private BufferedImage quickdoImage;
	private BufferedImage moreImage;
	private BufferedImage completedImage;
	private BufferedImage outSideIcon;
	
	private String type;

	private TimeFlowListConfig config;
	/**
	 * Base spacing unit from the adapter. Gaps, margins and the stacked-card offsets are all
	 * multiples or halves of it.
	 */
	private int space;
	private int cardWidth;
	private int cardHeight;
	
	private ImageIcon ck_normal;
	private ImageIcon ck_select;
	/**
	 * Checkbox label drawn as a child component. Its icon follows the selection state and
	 * paintCard places it beside the card.
	 */
	private JLabel ck;

	/**
	 * config must not be null, since the render and paint paths read its apply type, functions and
	 * check flag without a guard.
	 */
	public TimeFlowISRender(TimeFlowListConfig config) {
		this.config = config;
		loadRes();
	}

	/**
	 * Loads every size, font, colour and image once from the adapter, so changes to adapter
	 * resources only take effect in a new renderer.
	 */
	private void loadRes() {
		adapter = UIAdapterUtil.getInstance();
		space = adapter.getGlobalBaseSize("SPACING");
		cardWidth = TimeFlowListUtil.cardWidthSearch;
		cardHeight = TimeFlowListUtil.cardHeight;
		textFont = adapter.getLocalFont("CARD_BODY_FONT");
		textBoldFont = adapter.getLocalFont("CARD_BODY_FONT_BOLD");
		selectBackground = adapter.getLocalColor("TIMEFLOWISLIST_CARD_BG");
		selectForeground = adapter.getGlobalColor("BLACK");
		hoverBackground = adapter.getLocalColor("TIMEFLOWISLIST_CARD_BG");
		hoverForeground = adapter.getGlobalColor("WHITE");
		
		normalBackground = adapter.getGlobalColor("SOFT_BLUE");
		normalForeground = adapter.getGlobalColor("BLACK");
		hoverBorderColor = adapter.getGlobalColor("BLACK");

		// Fixed alpha levels: selection fills more strongly (0.3) than hover (0.15) or normal
		// (0.06), while hover gets the darkest outline (0.6).
		backgroudAlph = 0.06f;
		hoverAlph = 0.15f;
		selectAlph = 0.3f;
		normalAlph =  0.06f;
		normalBorderAlph = 0.1f;
		selectBorderAlph = 0.25f;
		hoverBorderAlph = 0.6f;
		normalBorderColor =  adapter.getGlobalColor("SOFT_BLUE");
		selectBorderColor =  adapter.getGlobalColor("BLACK");

		border = 1.0f;
		defaultRowHeight = TimeFlowListUtil.cellHeight;
		curCellHeight = defaultRowHeight; 
		functionCellImage = functionCellNormalImage;
		moreImage = TimeFlowListUtil.moreImage;
		outSideIcon = ResourceUtil.OUTSIDE_ICON;
		deleteImage = TimeFlowListUtil.deleteImage;
		shareImage = TimeFlowListUtil.shareImage;
		talkImage =  TimeFlowListUtil.talkImage;
		anchorImage = TimeFlowListUtil.markImage;
		quickdoImage = TimeFlowListUtil.quickdoImage;
		completedImage = (BufferedImage) adapter.getLocalImage("/timeflow/content/block/completed.png");
		unAnchorImage = (BufferedImage) adapter.getLocalImage("/timeflow/content/block/func_unmark_hover.png");
		
		
		ck_normal = new ImageIcon(adapter.getLocalImage("/timeflow/content/block/unchecked.png"));//消息里面checkbox勾选小图标
		ck_select = new ImageIcon(adapter.getLocalImage("/timeflow/content/block/checked.png"));
		// The label starts hidden and only becomes visible for data cells when
		// config.isShowCheck() is true.
		ck = new JLabel();
		ck.setOpaque(false);
		ck.setVisible(false);
		add(ck);
	}

	/**
	 * Fills the state fields for one cell and returns this component. Every early return clears
	 * nodeArr and node and hides the checkbox, so paintComponent draws an empty cell rather than
	 * the previous cell's card.
	 */
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		if (table == null || !(table instanceof IconTable)) {
			nodeArr = null;
			node = null;
			ck.setVisible(false);
			return this;
		}
		IconTable iconTable = (IconTable) table;
		IconTableViewModel viewModel = iconTable.getViewModel();
		//当IconTable组件只有一个对象时，fixCellHeightList数组将没有值
		if(!iconTable.isOutOfMaxSize(row ,column)){
			curCellHeight = viewModel.getCellHeightList().get(iconTable.getLinearIndex(row ,column));
		}
		if (value == null) {
			nodeArr = null;
			node = null;
			ck.setVisible(false);
			return this;
		}
		IconTableData tableData = (IconTableData) value;
		ck.setVisible(config.isShowCheck());
		// Only DATA entries become cards; all other data types fall through to the final else and
		// are cleared.
		if (tableData.getDataType().equals(IconTableData.IconTableDataType.DATA)) {
			// With the Syncfail apply type a selected cell never gets the selected look; it is
			// drawn as hovered or normal instead.
			if (isSelected && config.getApplyType() != TimeFlowListConfig.ApplyEnum.Syncfail) {
				background = selectBackground;
				foreground = selectForeground;
				backgroudAlph = this.selectAlph;
				borderAlph = this.selectBorderAlph;
				borderColor = this.selectBorderColor;
				ck.setIcon(ck_select);
			} else {
				if (iconTable.getHoverRowIndex() == row && iconTable.getHoverColumnIndex() == column) {
					if (value != null) {
						this.background = hoverBackground;
						backgroudAlph = this.hoverAlph;
						borderAlph = this.hoverBorderAlph;
						borderColor = this.hoverBorderColor;
					}
				} else {
					backgroudAlph = this.normalAlph;
					background = normalBackground;
					borderAlph = this.normalBorderAlph;
					borderColor = this.normalBorderColor;
				}
				foreground = normalForeground;
				ck.setIcon(ck_normal);
			}
			// The business data must be a TimeFlowISNode array; a null or empty array is treated
			// like an empty cell.
			nodeArr = (TimeFlowISNode[]) tableData.getBusinessData();
			if (nodeArr == null || nodeArr.length < 1) {
				nodeArr = null;
				node = null;
				ck.setVisible(false);
				return this;
			}
			// When several nodes share a cell, the last one is shown on the front card.
			TimeFlowISNode isv = nodeArr[nodeArr.length - 1];
			node = isv;
			colorIndex = getColorIndex(node);
			type = isv.getCategories();
			// initISColor assigns borderColor by node type; a selected or hovered cell keeps the
			// state colour chosen above. It also loads the title fonts used by paintContent.
			Color stateBorderColor = borderColor;
			initISColor(isv);
			if ((isSelected && config.getApplyType() != TimeFlowListConfig.ApplyEnum.Syncfail)
					|| (iconTable.getHoverRowIndex() == row && iconTable.getHoverColumnIndex() == column)) {
				borderColor = stateBorderColor;
			}
			// Reads the node field set just above, so node must be assigned before this call. The
			// categories string must be non-null because getIdentityImage calls contains on it.
			identityImage = getIdentityImage(isv.getCategories());
			// Only the value "1" selects the lunar calendar; null or any other value keeps the
			// solar date.
			String calendartype = isv.getCalendarType();
			boolean calendar = true;//公历
			if(calendartype != null) {
				if(calendartype.equals("1")) {//表示阴历,字符1
					calendar = false;
				}
			}
			SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
			// Type 5 range text. A timed start and end on the same day D at 09:00 and 10:30 give
			// "D 09:00-10:30". When the start is all-day (startType 1) only the date is written,
			// followed by a dash unless the end is all-day too. An all-day end adds nothing after
			// the dash. Start and end dates must be non-null because both are formatted.
			if (isv.getTfisType() == 5) {
				String[] starts = dateTimeFormat.format(isv.getStartDate()).split(" ");
				String[] ends = dateTimeFormat.format(isv.getEndDate()).split(" ");
				StringBuilder builder = new StringBuilder();
				if (isv.getStartType() == 1) {
					builder.append(starts[0]).append(isv.getEndType() == 1 ? "" : "-");// 全天
				} else {
					builder.append(starts[0]).append(" ").append(starts[1]).append("-");
				}
				if (isv.getEndType() == 1) {
				} else {
					// The end date is left out only when it matches the start date and the start
					// has a time.
					if (starts[0].equalsIgnoreCase(ends[0]) && isv.getStartType() == 0) {
						builder.append(ends[1]);
					} else {
						builder.append(ends[0]).append(" ").append(ends[1]);
					}
				}
				dates = builder.toString();
				Calendar cal = Calendar.getInstance();
				cal.setTime(isv.getStartDate());
				// DAY_OF_WEEK runs from 1 (Sunday) to 7, so the resource keys use suffixes 0 to 6,
				// with 0 for Sunday.
				int weekIndex = cal.get(Calendar.DAY_OF_WEEK);
				String weekDay = adapter.getLocalString("TimeFlow_DayOfWeek_" + (weekIndex - 1));
				dates = dates + " " + weekDay;
				String sectionStr = isv.getSection();
				if (sectionStr != null) {
					// The section list is shown as its first and last entries: "3,4,5" becomes
					// "3-5", while "2" or "2,2" stays "2".
					String[] strArr = sectionStr.split(",");
					String section = "";
					if (strArr[0].equals(strArr[strArr.length - 1])) {
						section = strArr[0];
					} else {
						section = strArr[0] + "-" + strArr[strArr.length - 1];
					}
					String text = adapter.getLocalString("TimeFlow_Info_Section");
					text = String.format(text, section);
					dates = dates + " " + text;
				}
			} else if (isv.getTfisType() == 3) {
				String unsetStr = adapter.getLocalString("TimeFlow_Info_Unset");
				String[] starts = dateTimeFormat.format(isv.getStartDate()).split(" ");
				String[] ends = dateTimeFormat.format(isv.getEndDate()).split(" ");
				StringBuilder builder = new StringBuilder();
				if (isv.getStartType() == 2) {
					builder.append(unsetStr).append("-");// 未设置
				} else if (isv.getStartType() == 1) {
					builder.append(starts[0]).append(" ").append(unsetStr).append("-");// 全天
				} else {
					builder.append(starts[0]).append(" ").append(starts[1]).append("-");
				}
				if (isv.getEndType() == 2) {
					builder.append(unsetStr);
				} else if (isv.getEndType() == 1) {
					builder.append(ends[0]).append(" ").append(unsetStr);
				} else {
					if (starts[0].equalsIgnoreCase(ends[0]) && isv.getStartType() == 0) {
						builder.append(ends[1]);
					} else {
						builder.append(ends[0]).append(" ").append(ends[1]);
					}
				}
				dates = builder.toString();
			} else if (isv.getTfisType() == 7) {// 生效保单
				dates = dateTimeFormat.format(isv.getStartDate());
			} else if (isv.getTfisType() == 1) {// 纪念日显示公历或者阴历时间
				if(calendar) {
					dates = dateFormat.format(isv.getStartDate());
				}else {
					dates = ChineseCalendarUtils.solarToLunar(isv.getStartDate());			
				}
			} else if (isv.getTfisType() == 2 || isv.getTfisType() == 6) {// 失效保单
				dates = dateTimeFormat.format(isv.getStartDate());
			} else {
				dates = dateTimeFormat.format(isv.getStartDate());
			}
			address = isv.getAddress();
			// 会客日
			if (isv.getTfisType() == 5) {
				address = isv.getAddress();
				if (address != null && !address.trim().isEmpty() && isv.getLabelPersonName() != null
						&& !isv.getLabelPersonName().trim().isEmpty()) {
					address = address + "，";
				}
				if (isv.getLabelPersonName() != null) {
					address = (address == null ? "" : address) + isv.getLabelPersonName();
				}
			}
			nodeName = isv.getNodeName();
			sharedPerson = isv.getSharedPerson();
			labelpersonname = isv.getLabelpersonname();
			affipersonal = isv.getAffipersonal();
			destpersonname = isv.getDestpersonname();
			note = isv.getNote();
		} else {
			nodeArr = null;
			node = null;
			ck.setVisible(false);
		}
		return this;
	}
	
	//绘制卡片的整体
	private void paintCard(Graphics2D g2d){
		if(nodeArr == null || nodeArr.length < 1){
			return;
		}
		int x = 0;
		int y = 0;
		int gap = space * 2;
		int width = getWidth();
		int realCardWidth = cardWidth;
		int realCardHeight = cardHeight;
		// Stacked cells grow by one space in each direction to make room for the offset back
		// cards.
		if(nodeArr != null && nodeArr.length > 1){
			realCardWidth += space;
			realCardHeight += space;
		}
		int wInterval = 0;
		if(config.isShowCheck()){
			// Centers checkbox, gap and frame as one group. With width 400, card 300, icon 16 and
			// space 4 (gap 8): (400-300-16-24)/2 = 30, so the checkbox sits at x 30 and the frame
			// at 30+8+16 = 54. The checkbox y centers it on the frame, whose center is
			// (realCardHeight + 4*gap)/2.
			wInterval = (width - realCardWidth - ck_normal.getIconWidth() - gap * 3) / 2;
			ck.setBounds(x + wInterval, (realCardHeight + gap * 4 - ck_normal.getIconHeight()) / 2, 
					ck_normal.getIconWidth(), ck_normal.getIconHeight());
			x = wInterval + gap + ck_normal.getIconWidth();
			y = gap;
		}else{
			ck.setVisible(false);
			wInterval = (width - realCardWidth - gap * 2) / 2;
			x = wInterval;
			y = gap;
		}
		RoundRectangle2D round = createRoundRectangle(x, y, realCardWidth + 2*gap, realCardHeight + 2*gap);
		Stroke stroke = g2d.getStroke();
		g2d.setStroke(new BasicStroke(border));
		g2d.setColor(this.background);
		Composite composite = g2d.getComposite();
		// Fills the frame with the state alpha, then outlines it with the border alpha, and
		// restores the caller's composite afterwards.
		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, backgroudAlph));
		g2d.fill(round);
		g2d.setColor(borderColor);
		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, borderAlph));
		g2d.draw(round);
		g2d.setComposite(composite);
		g2d.setStroke(new BasicStroke(this.border / 2f));
		x += gap;
		y += gap;
		Area area = null;
		Area areaA = null;
		Area areaB = null;
		// The back cards are painted first, offset by space and space/2, so the front card drawn
		// next covers them.
		if (nodeArr != null && nodeArr.length > 1) {
			areaA = paintBoderAndShape(g2d, x + space, y + space);
			areaB = paintBoderAndShape(g2d, x + space / 2, y + space / 2);
		}
		area = paintBoderAndShape(g2d, x, y);
		if (node.isCompleted()) {
			// Each back card area has the card in front of it subtracted before masking. This
			// darkens every visible region with the 0.3 black layer exactly once, instead of
			// stacking the mask where the cards overlap.
			if (areaA != null && areaB != null && area != null) {
				areaA.subtract(areaB);
				paintMaskLayer(g2d, areaA);
				areaB.subtract(area);
				paintMaskLayer(g2d, areaB);
				paintMaskLayer(g2d, area);
			} else if (area != null) {
				paintMaskLayer(g2d, area);
			}
		}
		g2d.setStroke(stroke);
		// Translates so that paintContent works in card-local coordinates, then undoes the
		// translation.
		g2d.translate(x, y);
		paintContent(g2d);
		g2d.translate(-x, -y);
	}

	/**
	 * Centers the completed image in the given rectangle; nothing is drawn if the image failed to
	 * load.
	 */
	private void paintCompletedMark(Graphics2D g2d, Rectangle area) {
		if (completedImage != null) {
			int x = area.x + (area.width - completedImage.getWidth()) / 2;
			int y = area.y + (area.height - completedImage.getHeight()) / 2;
			g2d.drawImage(completedImage, x, y, null);
		}
	}

	/**
	 * Lays 30% black over the area, restoring the caller's colour and composite.
	 */
	private void paintMaskLayer(Graphics2D g2d, Area area) {
		Color color = g2d.getColor();
		Composite composite = g2d.getComposite();
		g2d.setColor(Color.BLACK);
		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.3f));
		g2d.fill(area);
		g2d.setComposite(composite);
		g2d.setColor(color);
	}
	
	/**
	 * Paints one card: a body in the node's colour with a thin white outline, then a header band
	 * in the head colour. The header height is cardHeight / number of functions + space; with 80,
	 * 4 and 4 that is 24. The config must list at least one function. The body area is returned so
	 * that paintCard can mask it.
	 */
	private Area paintBoderAndShape(Graphics2D g2d, int x ,int y){
		 Area innerRect = new Area(new RoundRectangle2D.Float(x, y, cardWidth, cardHeight, 9, 9));
		g2d.setColor(colorIndex.getColor());
		g2d.fill(innerRect);
		g2d.setStroke(new BasicStroke(this.border / 2f));
		g2d.setColor(Color.WHITE);
		g2d.draw(innerRect);

		int row = config.getFunctions().length;
		int firstRowH = cardHeight / row + space;
		Area upperRect = new Area(new RoundRectangle2D.Float(x, y, cardWidth, firstRowH, 9, 9));
		g2d.setColor(colorIndex.getHeadColor());
		g2d.fill(upperRect);
		// The completed mark is centered in the body below the header, with one space of margin
		// above and below.
		if (node.isCompleted()) {
			Rectangle completedArea = new Rectangle(x, y + firstRowH + space, cardWidth,
					cardHeight - firstRowH - space * 2);
			paintCompletedMark(g2d, completedArea);
		}
		return innerRect;
	}

	/**
	 * Draws the text in card coordinates. Row 0 is the title row of height firstRowH, and the
	 * remaining height is split evenly into rows of secordRowH. With cardHeight 80, four functions
	 * and space 4 this gives 24 and 56/3 = 18. The config therefore needs at least two functions.
	 * drawRow tracks the next row, and lastTextLen collects text width only on the last row so
	 * that the out-of-domain icon can follow it.
	 */
	private void paintContent(Graphics2D g2d){
		int x = 0;
		int y = 0;
		int row = config.getFunctions().length;
		int drawRow = 1;
		int firstRowH = cardHeight / row + space;
		FunctionEnum[] functions = config.getFunctions();
		int talkNumW = 0;
		// Reserves room for a two-digit message count when a talk icon will be painted.
		if (TimeFlowListUtil.hasFunc(functions, FunctionEnum.Talk) && TimeFlowListUtil.talkEnable(node)) {
			talkNumW = g2d.getFontMetrics().stringWidth("99");
		}
		int tempX = x + space;
		int tempY = y + (firstRowH - identityImage.getHeight()) / 2;
		g2d.drawImage(identityImage, tempX, tempY, this);
		g2d.setFont(titleFont);
		tempX += identityImage.getWidth() + space;
		// Baseline that centers the text vertically: row top + (row height - font height) / 2 +
		// ascent.
		tempY = y + (firstRowH - g2d.getFontMetrics().getHeight()) / 2 + g2d.getFontMetrics().getAscent();
		// 标题长度需要做更多限制
		int maxTextLength = cardWidth - 3 * space - identityImage.getWidth();
		// 待办锚点
		if (row >= 1 && config.getFunctions()[0] != FunctionEnum.None) {
			maxTextLength -= (anchorImage.getWidth() + talkNumW);
		}
		g2d.setColor(titleFontColor);
		// The title is rebuilt on each paint and drawn with the key highlighted, narrowed by the
		// anchor icon and count width when row 0 has a function.
		title = getTitleText(node, g2d);
		paintHighlightText(g2d, title.trim(), null, null, tempX, tempY, maxTextLength, key);
		drawRow++;
		int secordRowH = (cardHeight - firstRowH) / (row - 1);
		g2d.setFont(textFont);
		tempX = x + space;
		tempY = y + firstRowH + (secordRowH - g2d.getFontMetrics().getHeight()) / 2 + g2d.getFontMetrics().getAscent();
		// The date line is drawn without a width limit; only a key in yyyyMMdd form can highlight
		// its leading date.
		paintHighlightDate(g2d, dates.trim(), tempX, tempY, key);
		drawRow++;
		// 标记出域外日程
		boolean isOutSide = false;
		// Marks items whose source is "1" as out-of-domain, except birthday anniversaries (type 1)
		// and vCard insurance items (types 2 and 6).
		if (node.getSource() != null && node.getSource().equals("1")
				&& !(node.getTfisType() == 1 && TimeFlowUtil.isBirthDay(node.getCategories()))
				&& !((node.getTfisType() == 2 || node.getTfisType() == 6) && TimeFlowUtil.isVcard(node.getCategories()))) {
			isOutSide = true;
		}
		int lastTextLen = 0;
		// 特殊处理地址
		if (config.getApplyType() == ApplyEnum.Future) {
			tempY += secordRowH;
			long millisOfDay = 3600 * 24 * 1000;
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			long currTime = calendar.getTimeInMillis();
			calendar.setTime(node.getStartDate());
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			long startTime = calendar.getTimeInMillis();
			long days = (startTime - currTime) / millisOfDay;
			String countDown = String.format(adapter.getLocalString("TimeFlow_Info_CountDown"), days);
			OriPainter.drawString(g2d, countDown, tempX, tempY);
			if (row == drawRow) {
				lastTextLen += g2d.getFontMetrics().stringWidth(countDown);
			}
			drawRow++;
		} else if (config.getApplyType() == ApplyEnum.Search) {
			int searchMaxField = 2;
			if (TimeFlowUtil.isInsurance(node.getCategories())) {
				searchMaxField = 1;
			}
			int searchField = 0;
			int maxContentLength = cardWidth - 3 * space;
			// 第三行数据有功能
			if (row >= 3 && config.getFunctions()[2] != FunctionEnum.None) {
				maxContentLength -= (anchorImage.getWidth() + talkNumW);
			}
			tempY += secordRowH;
			int maxContentLength2 = cardWidth - 3 * space;
			// 第四行数据有功能
			if (row >= 4 && config.getFunctions()[3] != FunctionEnum.None) {
				maxContentLength2 -= (anchorImage.getWidth() + talkNumW);
			}
			int tempY2 = tempY + secordRowH;
			// Categories containing "1256" never show the address. Without a key, insurance items
			// skip it too; with a key, the address is shown only when it contains the key, using a
			// case-sensitive match.
			if (searchField < searchMaxField && address != null && !address.trim().isEmpty()
					&& !node.getCategories().contains("1256")) {
				if (searchField == 1) {
					tempY = tempY2;
					maxContentLength = maxContentLength2;
				}
				String startPre = "";
				String endPos = "";
				if (key == null || key.trim().isEmpty()) {
					// 保单不显示地址
					if (!TimeFlowUtil.isInsurance(node.getCategories())) {
						if (isOutSide && row == drawRow) {
							maxContentLength -= (outSideIcon.getWidth() + space);
						}
						int drawnWidth = paintHighlightText(g2d, address.trim(), startPre, endPos, tempX, tempY, maxContentLength, key);
						searchField++;
						if (row == drawRow) {
							lastTextLen += drawnWidth;
						}
						drawRow++;
					}
				} else if (address.contains(key)) {
					if (isOutSide && row == drawRow) {
						maxContentLength -= (outSideIcon.getWidth() + space);
					}
					int drawnWidth = paintHighlightText(g2d, address.trim(), startPre, endPos, tempX, tempY, maxContentLength, key);
					searchField++;
					if (row == drawRow) {
						lastTextLen += drawnWidth;
					}
					drawRow++;
				}

			}
			// 其他人
			boolean person = false;
			// 备忘，日程，待办的共享人标识的都是同一个字段
			if (searchField < searchMaxField && sharedPerson != null && !sharedPerson.trim().isEmpty()) {
				if (searchField == 1) {
					tempY = tempY2;
					maxContentLength = maxContentLength2;
				}
				// 其他人：共享人
				String sharedPersonStr  = adapter.getLocalString("TimeFlow_Search_SharedPerson");
				OriPainter.drawString(g2d, sharedPersonStr, tempX, tempY);
				int sharedPersonLen = g2d.getFontMetrics().stringWidth(sharedPersonStr);
				if (row == drawRow) {
					lastTextLen += sharedPersonLen;
				}
				int tmpX = tempX + sharedPersonLen;
				maxContentLength -= sharedPersonLen;
				if (isOutSide && row == drawRow) {
					maxContentLength -= (outSideIcon.getWidth() + space);
				}
				int drawnWidth =paintHighlightText(g2d, sharedPerson.trim(), null, null, tmpX, tempY, maxContentLength, key);
				searchField++;
				if (row == drawRow) {
					lastTextLen += drawnWidth;
				}
				drawRow++;
			}
			// 受益人
			if (!person && searchField < searchMaxField && destpersonname != null && (!destpersonname.trim().isEmpty() && key != null && !key.trim().isEmpty() && destpersonname.contains(key))) {
				if (searchField == 1) {
					tempY = tempY2;
					maxContentLength = maxContentLength2;
				} 
				String destPersonStr = "";
				if (TimeFlowUtil.isMemoDay(node.getCategories())) {
					// 备忘：存放地点
					destPersonStr = adapter.getLocalString("TimeFlow_Search_MemoDestPerson");
				} else if (TimeFlowUtil.isInsurance(node.getCategories())) {
					// 被保人
					destPersonStr = adapter.getLocalString("TimeFlow_Search_InsuranceNamed");
				} else {
					// 待办：受益人
					destPersonStr = adapter.getLocalString("TimeFlow_Search_TodoDestPerson");
				}
				OriPainter.drawString(g2d, destPersonStr, tempX, tempY);
				int destPersonLen = g2d.getFontMetrics().stringWidth(destPersonStr);
				int tmpX = tempX + destPersonLen;
				if (row == drawRow) {
					lastTextLen += destPersonLen;
				}
				maxContentLength -= destPersonLen;
				if (isOutSide && row == drawRow) {
					maxContentLength -= (outSideIcon.getWidth() + space);
				}
				int drawnWidth = paintHighlightText(g2d, destpersonname.trim(), null, null, tmpX, tempY, maxContentLength, key);
				searchField++;
				if (row == drawRow) {
					lastTextLen += drawnWidth;
				}
				drawRow++;
				person = true;
			}
			// 相关人：标记人
			if (!person && searchField < searchMaxField && labelpersonname != null && !labelpersonname.trim().isEmpty()) {
				if (searchField == 1) {
					tempY = tempY2;
					maxContentLength = maxContentLength2;
				}
				// 待办：标记人
				String labelPersonStr = adapter.getLocalString("TimeFlow_Search_TodoLabelPerson");
				OriPainter.drawString(g2d, labelPersonStr, tempX, tempY);
				int labelPersonLen = g2d.getFontMetrics().stringWidth(labelPersonStr);
				int tmpX = tempX + labelPersonLen;
				if (row == drawRow) {
					lastTextLen += labelPersonLen;
				}
				maxContentLength -= labelPersonLen;
				if (isOutSide && row == drawRow) {
					maxContentLength -= (outSideIcon.getWidth() + space);
				}
				int drawnWidth =paintHighlightText(g2d, labelpersonname.trim(), null, null, tmpX, tempY, maxContentLength, key);
				searchField++;
				if (row == drawRow) {
					lastTextLen += drawnWidth;
				}
				drawRow++;
				person = true;
			}
			// 相关人：相关人
			if (!person && searchField < searchMaxField && affipersonal != null && !affipersonal.trim().isEmpty()) {
				if (searchField == 1) {
					tempY = tempY2;
					maxContentLength = maxContentLength2;
				}
				String affiPersonStr = "";
				if (TimeFlowUtil.isMemoDay(node.getCategories())) {
					// 备忘 相关人
					affiPersonStr = adapter.getLocalString("TimeFlow_Search_MemoAffiPerson");
				} else  {
					// 待办 相关人
					affiPersonStr = adapter.getLocalString("TimeFlow_Search_TodoAffiPerson");
				} 
				OriPainter.drawString(g2d, affiPersonStr, tempX, tempY);
				int affiPersonLen = g2d.getFontMetrics().stringWidth(affiPersonStr);
				int tmpX = tempX + affiPersonLen;
				if (row == drawRow) {
					lastTextLen += affiPersonLen;
				}
				maxContentLength -= affiPersonLen;
				if (isOutSide && row == drawRow) {
					maxContentLength -= (outSideIcon.getWidth() + space);
				}
				int drawnWidth = paintHighlightText(g2d, affipersonal.trim(), null, null, tmpX, tempY, maxContentLength, key);
				searchField++;
				if (row == drawRow) {
					lastTextLen += drawnWidth;
				}
				drawRow++;
				person = true;
			}
			// 备注：从关键字前八个字符处开始显示
			if (searchField < searchMaxField && note != null && !note.trim().isEmpty()) {
				if (searchField == 1) {
					tempY = tempY2;
					maxContentLength = maxContentLength2;
				}
				// The note is shown whether or not it contains the key. When the key occurs past
				// index 8, the text starts eight characters before it: a key at index 20 shows the
				// note from index 12. A missing key (index -1) shows the whole note.
				int index = 0;
				if (key != null && !key.trim().isEmpty()) {
					index = note.indexOf(key);
				}
				String noteText = note;
				if (index > 8) {
					noteText = note.substring(index - 8);
				}
				if (isOutSide && row == drawRow) {
					maxContentLength -= (outSideIcon.getWidth() + space);
				}
				int drawnWidth = paintHighlightText(g2d, noteText.trim(), null, null, tempX, tempY, maxContentLength, key);
				searchField++;
				if (row == drawRow) {
					lastTextLen += drawnWidth;
				}
				drawRow++;
				person = true;
			}
			
			// 名称
			if (searchField < searchMaxField &&nodeName != null && !nodeName.trim().isEmpty()) {
				if (searchField == 1) {
					tempY = tempY2;
					maxContentLength = maxContentLength2;
				}
				if (key != null && !key.trim().isEmpty() && nodeName.contains(key)) {
					if (isOutSide && row == drawRow) {
						maxContentLength -= (outSideIcon.getWidth() + space);
					}
					int drawnWidth = paintHighlightText(g2d, nodeName.trim(), "【", "】", tempX, tempY, maxContentLength, key, false);
					searchField++;
					if (row == drawRow) {
						lastTextLen += drawnWidth;
					}
					drawRow++;
				}
			}
		} else {
			// All other modes show only the address on row 3, with the same "1256" exclusion.
			if (address != null && !address.trim().equals("") && !node.getCategories().contains("1256")) {
				int maxAddressLength = cardWidth - 3 * space;
				// 第三行数据有功能
				if (row >= 3 && config.getFunctions()[2] != FunctionEnum.None) {
					maxAddressLength -= (anchorImage.getWidth() + talkNumW);
				}
				tempY += secordRowH;
				String startPre = "";
				String endPos = "";

				if (isOutSide && row == drawRow) {
					maxAddressLength -= (outSideIcon.getWidth() + space);
				}
				int drawnWidth = paintHighlightText(g2d, address.trim(), startPre, endPos, tempX, tempY, maxAddressLength, key);
				if (row == drawRow) {
					lastTextLen += drawnWidth;
				}
				drawRow++;
			}
		}

		// The icon goes one space after the last row's text. If nothing was drawn on the last row,
		// lastTextLen is 0 and the icon sits at the left margin. Vertically it is centered in the
		// last row.
		if (isOutSide) {
			int outSideX = tempX + lastTextLen + space;
			int outSideY = cardHeight - secordRowH + (secordRowH - outSideIcon.getHeight()) / 2;
			OriPainter.drawImage(g2d, outSideIcon, outSideX, outSideY);
		}
		
		if (TimeFlowListUtil.hasFunc(functions, FunctionEnum.Talk) && TimeFlowListUtil.talkEnable(node)) {
			// Recomputed with the body font now active, so the icon offsets use the width of "99"
			// in textFont. This can differ from the value used above to narrow the text.
			talkNumW = g2d.getFontMetrics().stringWidth("99"); 
		}
		
		// The position of each function in the config array is also the row its icon is drawn on.
		for (int i = 0; i < functions.length; i++) {
			paintFunction( g2d, functions[i],  i, talkNumW, firstRowH, secordRowH);
		}

	}
	
	/**
	 * Delete and More are always drawn. Anchor, Share, Talk and Quickdo are drawn only when
	 * TimeFlowListUtil allows them for the current node. Any other value draws nothing.
	 */
	private void paintFunction(Graphics2D g2d, FunctionEnum func, int row,int talkNumW, int titleRowH ,int rowH){
		switch (func) {
		case Anchor:
			if (TimeFlowListUtil.anchorEnable(node)) {
				paintAnchor(g2d, row, talkNumW, titleRowH, rowH);
			}
			break;
		case Share:
			if (TimeFlowListUtil.shareEnable(node)) {
				paintShare(g2d, row, talkNumW, titleRowH, rowH);
			}
			break;
		case Talk:
			if (TimeFlowListUtil.talkEnable(node)) {
				paintTalk(g2d, row, talkNumW, titleRowH, rowH);
			}
			break;
		case Delete:
			paintDelete(g2d, row,talkNumW, titleRowH, rowH);
			break;
		case Quickdo:
			if (TimeFlowListUtil.quickdoEnable(node)) {
				paintQuickdo(g2d, row,talkNumW, titleRowH, rowH);
			}
			break;
		case More:
			paintMore(g2d, row,talkNumW, titleRowH, rowH);
			break;
		default:
			break;
		}
	}
	
	/**
	 * In row 0 the icon is right-aligned in the title row. On other rows it is moved left by
	 * talkNumW and centered in its row. With titleRowH 24, rowH 18, row 2 and a 14-pixel icon:
	 * (18-14)/2 + 24 + 18 = 44. The image depends on the node's anchor flag.
	 */
	private void paintAnchor(Graphics2D g2d, int row, int talkNumW, int titleRowH, int rowH) {
		int tempX = 0;
		int tempY = 0;
		if (row == 0) {
			tempX = cardWidth - space - anchorImage.getWidth();
			tempY = (titleRowH - anchorImage.getHeight()) / 2;
		} else {
			tempX = cardWidth - space - anchorImage.getWidth() - talkNumW;
			tempY = (rowH - anchorImage.getHeight()) / 2 + titleRowH + (row - 1) * rowH;
		}
		if (node.isAnchor()) {
			OriPainter.drawImage(g2d, anchorImage, tempX, tempY);
		} else {
			OriPainter.drawImage(g2d, unAnchorImage, tempX, tempY);
		}
	}

	/**
	 * Uses the same placement rule as paintAnchor.
	 */
	private void paintShare(Graphics2D g2d, int row, int talkNumW, int titleRowH, int rowH) {
		int tempX = 0;
		int tempY = 0;
		if (row == 0) {
			tempX = cardWidth - space - shareImage.getWidth();
			tempY = (titleRowH - shareImage.getHeight()) / 2;
		} else {
			tempX = cardWidth - space - shareImage.getWidth() - talkNumW;
			tempY = (rowH - shareImage.getHeight()) / 2 + titleRowH + (row - 1) * rowH;
		}
		OriPainter.drawImage(g2d, shareImage, tempX, tempY);
	}

	private void paintTalk(Graphics2D g2d, int row, int talkNumW, int titleRowH, int rowH) {
		int tempX = 0;
		int tempY = 0;
		// Counts above 99 are shown as "..." so they fit the two-digit width reserved in talkNumW.
		String msgCount = node.getMessageCount() > 99 ? "..." : node.getMessageCount() + "";
		if (row == 0) {
			tempX = cardWidth - space - talkImage.getWidth();
			tempY = (titleRowH - talkImage.getHeight()) / 2;
		} else {
			tempX = cardWidth - space - talkImage.getWidth() - talkNumW;
			tempY = (rowH - talkImage.getHeight()) / 2 + titleRowH + (row - 1) * rowH;
		}
		OriPainter.drawImage(g2d, talkImage, tempX, tempY);
		Font smallFont = adapter.getGlobalFont("DATE_SMALL_FONT");
		g2d.setFont(smallFont);
		g2d.setColor(Color.WHITE);
		// The count is drawn in white, half a space right of the icon and centered on it. The
		// small font stays set until paintComponent restores the caller's font.
		tempX += talkImage.getWidth() + space / 2;
		FontMetrics metris = g2d.getFontMetrics();
		tempY = tempY + talkImage.getHeight() / 2 - metris.getHeight() / 2 + metris.getAscent();
		OriPainter.drawString(g2d, msgCount, tempX, tempY);
	}

	/**
	 * Uses the same placement rule as paintAnchor; it is drawn without a node check.
	 */
	private void paintDelete(Graphics2D g2d, int row, int talkNumW, int titleRowH, int rowH) {
		int tempX = 0;
		int tempY = 0;
		if (row == 0) {
			tempX = cardWidth - space - deleteImage.getWidth();
			tempY = (titleRowH - deleteImage.getHeight()) / 2;
		} else {
			tempX = cardWidth - space - deleteImage.getWidth() - talkNumW;
			tempY = (rowH - deleteImage.getHeight()) / 2 + titleRowH + (row - 1) * rowH;
		}
		OriPainter.drawImage(g2d, deleteImage, tempX, tempY);
	}

	/**
	 * Uses the same placement rule as paintAnchor.
	 */
	private void paintQuickdo(Graphics2D g2d, int row, int talkNumW, int titleRowH, int rowH) {
		int tempX = 0;
		int tempY = 0;
		if (row == 0) {
			tempX = cardWidth - space - quickdoImage.getWidth();
			tempY = (titleRowH - quickdoImage.getHeight()) / 2;
		} else {
			tempX = cardWidth - space - quickdoImage.getWidth() - talkNumW;
			tempY = (rowH - quickdoImage.getHeight()) / 2 + titleRowH + (row - 1) * rowH;
		}
		OriPainter.drawImage(g2d, quickdoImage, tempX, tempY);
	}

	/**
	 * Uses the same placement rule as paintAnchor; it is drawn without a node check.
	 */
	private void paintMore(Graphics2D g2d, int row, int talkNumW, int titleRowH, int rowH) {
		int tempX = 0;
		int tempY = 0;
		if (row == 0) {
			tempX = cardWidth - space - moreImage.getWidth();
			tempY = (titleRowH - moreImage.getHeight()) / 2;
		} else {
			tempX = cardWidth - space - moreImage.getWidth() - talkNumW;
			tempY = (rowH - moreImage.getHeight()) / 2 + titleRowH + (row - 1) * rowH;
		}
		OriPainter.drawImage(g2d, moreImage, tempX, tempY);
	}

	/**
	 * 目前ISList的颜色生效逻辑修改为：只取新偏好类型解析出来的第一个颜色（color1）即可
	 */
	public ColorIndex getColorIndex(TimeFlowISNode node) {
		// Starts from the cached default colour. A non-zero color1 in the node's colour JSON
		// replaces it: {"color1":5} selects index 5, while a 0 or missing color1 keeps the
		// default.
		int selectIndex = TimeFlowCacheManager.getDefaultColor(node);

		JSONObject color = node.getColor();
		if (color != null && color.length() > 0) {
			int uncompletedIndex = color.optInt("color1", 0);
			if (uncompletedIndex != 0) {
				selectIndex = uncompletedIndex;
			}
		}
		return ColorTools.getColorIndex(selectIndex);
	}

	/**
	 * Turns on antialiasing for the whole card and restores the caller's font and colour after
	 * painting.
	 */
	public void paintComponent(Graphics g) {
		Graphics2D g2d = (Graphics2D) g;
		Font font = g2d.getFont();
		Color color = g2d.getColor();
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		paintCard(g2d);
		g2d.setFont(font);
		g2d.setColor(color);
	}

	// 有缩进长度，又有结束文字，比如"【】"
	private int paintHighlightText(Graphics2D g2d, String text, String startPre, String endPos, int x, int y,
			int maxLen, String key) {
		return paintHighlightText(g2d, text, startPre, endPos, x, y, maxLen, key, true);
	}

	/**
	 * Draws an optional prefix, the text and an optional suffix, and returns the total width
	 * drawn, or 0 for blank text. The width limit is reduced by both decorations first. The first
	 * case-insensitive match of the key is split out as prefix, key and rest. Each part is cut to
	 * the width still left, and the key is drawn in titleBoldFont over keyBgColor.
	 */
	private int paintHighlightText(Graphics2D g2d, String text, String startPre, String endPos, int x, int y,
			int maxLen, String key, boolean ellipsis) {
		int ret = 0;
		if (text != null && !text.trim().isEmpty()) {
			Color color = g2d.getColor();
			Font font = g2d.getFont();
			// 得到真实长度
			if (startPre != null && !startPre.trim().isEmpty()) {
				maxLen -= g2d.getFontMetrics().stringWidth(startPre);
			}
			if (endPos != null && !endPos.trim().isEmpty()) {
				maxLen -= g2d.getFontMetrics().stringWidth(endPos);
			}
			int length = maxLen;
			int startIndex = -1;
			int tempX = x;
			if (startPre != null && !startPre.trim().isEmpty()) {
				OriPainter.drawString(g2d, startPre, tempX, y);
				tempX += g2d.getFontMetrics().stringWidth(startPre);
				ret += g2d.getFontMetrics().stringWidth(startPre);
			}
			if (key != null && !key.isEmpty()
					&& ((startIndex = text.toLowerCase().indexOf(key.toLowerCase())) != -1)) {
				int endIndex = startIndex + key.length();
				String firstStr = text.substring(0, startIndex);
				boolean cut = false;
				// If the text before the key already fills the width, its trailing "..." is
				// removed and redrawn in the key style. This signals that the match lies beyond
				// the cut, and the key and the rest are then skipped.
				if (firstStr != null && !firstStr.isEmpty()) {
					int len = g2d.getFontMetrics().stringWidth(firstStr);
					cut = len >= length;
					String sText = OPaintTool.cutTextForWidth(firstStr, length, g2d.getFontMetrics());
					if (cut) {
						sText = sText.substring(0, sText.lastIndexOf("..."));
					}
					OriPainter.drawString(g2d, sText, tempX, y);
					tempX += g2d.getFontMetrics().stringWidth(sText);
					length -= g2d.getFontMetrics().stringWidth(sText);
					ret += g2d.getFontMetrics().stringWidth(sText);
					if (cut) {
						g2d.setFont(titleBoldFont);
						int realLen = g2d.getFontMetrics().stringWidth("...");
						Rectangle rect = new Rectangle(tempX, y - g2d.getFontMetrics().getAscent(), realLen,
								g2d.getFontMetrics().getAscent() + g2d.getFontMetrics().getDescent());
						OriPainter.fillAreaWithSingleColor(g2d, rect, keyBgColor);
						g2d.setColor(keyColor);
						OriPainter.drawString(g2d, "...", tempX, y);
						tempX += g2d.getFontMetrics().stringWidth("...");
						length -= g2d.getFontMetrics().stringWidth("...");
						ret += g2d.getFontMetrics().stringWidth("...");
					}
				}
				if (!cut) {
					String middleStr = text.substring(startIndex, endIndex);
					if (middleStr != null && !middleStr.isEmpty()) {
						g2d.setFont(titleBoldFont);
						int len = g2d.getFontMetrics().stringWidth(middleStr);
						cut = len >= length;
						String sText = OPaintTool.cutTextForWidth(middleStr, length, g2d.getFontMetrics());
						int realLen = g2d.getFontMetrics().stringWidth(sText);
						Rectangle rect = new Rectangle(tempX, y - g2d.getFontMetrics().getAscent(), realLen,
								g2d.getFontMetrics().getAscent() + g2d.getFontMetrics().getDescent());
						OriPainter.fillAreaWithSingleColor(g2d, rect, keyBgColor);
						g2d.setColor(keyColor);
						OriPainter.drawString(g2d, sText, tempX, y);
						tempX += g2d.getFontMetrics().stringWidth(sText);
						ret += g2d.getFontMetrics().stringWidth(sText);
						length -= g2d.getFontMetrics().stringWidth(sText);
					}
				}
				// The rest goes back to the caller's colour and font and uses whatever width
				// remains.
				if (!cut) {
					String lastStr = text.substring(endIndex);
					if (lastStr != null && !lastStr.isEmpty()) {
						g2d.setColor(color);
						g2d.setFont(font);
						String sText = OPaintTool.cutTextForWidth(lastStr, length, g2d.getFontMetrics());
						OriPainter.drawString(g2d, sText, tempX, y);
						tempX += g2d.getFontMetrics().stringWidth(sText);
						ret += g2d.getFontMetrics().stringWidth(sText);
					}
				}
			} else {
				// Search mode always uses an ellipsis; in other modes the ellipsis argument
				// decides.
				boolean needEllipsis = config.getApplyType() == ApplyEnum.Search || ellipsis;
				String sText = OPaintTool.cutTextForWidth(text, maxLen, g2d.getFontMetrics(), needEllipsis);
				OriPainter.drawString(g2d, sText, tempX, y);
				tempX += g2d.getFontMetrics().stringWidth(sText);
				ret += g2d.getFontMetrics().stringWidth(sText);
			}
			if (endPos != null && !endPos.trim().isEmpty()) {
				g2d.setColor(color);
				OriPainter.drawString(g2d, endPos, tempX, y);
				ret += g2d.getFontMetrics().stringWidth(endPos);
			}
			g2d.setColor(color);
			g2d.setFont(font);
		}
		return ret;
	}

	/**
	 * Highlights the leading date when the key parses as yyyyMMdd. The key is reformatted as
	 * yyyy/MM/dd, and if the date text starts with that string, the prefix is drawn bold over
	 * keyBgColor. Otherwise, on a failed parse, or on any exception, the text is drawn plainly.
	 * Lunar date text never starts with this form.
	 */
	private void paintHighlightDate(Graphics2D g2d, String text, int x, int y, String key) {
		Color color = g2d.getColor();
		Font font = g2d.getFont();
		if (text != null && key != null) {
			SimpleDateFormat format1 = new SimpleDateFormat("yyyyMMdd");
			SimpleDateFormat format2 = new SimpleDateFormat("yyyy/MM/dd");
			Date keyDate = null;
			try {
				ParsePosition ppos = new ParsePosition(0);
				keyDate = format1.parse(key, ppos);
				if (keyDate != null && ppos.getIndex() <= format1.format(keyDate).length()) {
					String newKey = format2.format(keyDate);
					int tempX = x;
					if (text.startsWith(newKey)) {
						g2d.setFont(textBoldFont);
						int len = g2d.getFontMetrics().stringWidth(newKey);
						Rectangle rect = new Rectangle(tempX, y - g2d.getFontMetrics().getAscent(), len,
								g2d.getFontMetrics().getAscent() + g2d.getFontMetrics().getDescent());
						OriPainter.fillAreaWithSingleColor(g2d, rect, keyBgColor);
						g2d.setColor(keyColor);
						OriPainter.drawString(g2d, newKey, tempX, y);
						tempX += g2d.getFontMetrics().stringWidth(newKey);
						g2d.setColor(color);
						g2d.setFont(font);
						String lastStr = text.substring(newKey.length());
						OriPainter.drawString(g2d, lastStr, tempX, y);
					} else {
						g2d.setColor(color);
						g2d.setFont(font);
						OriPainter.drawString(g2d, text, x, y);
					}
				} else {
					g2d.setColor(color);
					g2d.setFont(font);
					OriPainter.drawString(g2d, text, x, y);
				}
			} catch (Exception ex) {
				g2d.setColor(color);
				g2d.setFont(font);
				OriPainter.drawString(g2d, text, x, y);
			}
		} else {
			OriPainter.drawString(g2d, text, x, y);
		}
		g2d.setColor(color);
		g2d.setFont(font);
	}

	/**
	 * Every cell gets the fixed height from TimeFlowListUtil, whatever the data.
	 */
	@Override
	public int calculateCellHeight(Object data) {
		return defaultRowHeight;
	}

	/**
	 * Chooses the icon by the first bracketed category code found, in the listed order. For
	 * [2011], items of type 2 or 6 that also carry [1580] get a different icon; this reads the
	 * node field, not the argument. Unmatched categories get the same icon as [2005].
	 */
	private BufferedImage getIdentityImage(String infocat) {
		BufferedImage nodeIdentityIcon;
		if(infocat.contains("[2005]")){  //待办事项 
			nodeIdentityIcon = (BufferedImage) adapter.getLocalImage("/timeflow/content/block/icon_daibanshixiang.png");
		}else if(infocat.contains("[1583]")){
			nodeIdentityIcon = (BufferedImage) adapter.getLocalImage("/timeflow/content/block/icon_lesson.png");
		}else if(infocat.contains("[2015]")){ //通知通告 
			nodeIdentityIcon = (BufferedImage) adapter.getLocalImage("/timeflow/content/block/icon_tongzhitonggao.png");
		}else if(infocat.contains("[2002]")){ //通讯录 
			nodeIdentityIcon = (BufferedImage) adapter.getLocalImage("/timeflow/content/block/icon_tongxunlu.png");
		}else if(infocat.contains("[2003]")){ //备忘日
			nodeIdentityIcon = (BufferedImage) adapter.getLocalImage("/timeflow/content/block/icon_memorial.png");
		}else if( infocat.contains("[2021]")){  //日程计划
			nodeIdentityIcon = (BufferedImage) adapter.getLocalImage("/timeflow/content/block/icon_shijianjihua.png");
		}else if (infocat.contains("[2011]")) {
			nodeIdentityIcon = (BufferedImage) adapter.getLocalImage("/timeflow/content/block/icon_tongxunlu.png");
			if(node != null && (node.getTfisType() == 2 || node.getTfisType() == 6) && infocat.contains("[1580]")){//保单        [1580]增值档案资料
				nodeIdentityIcon = (BufferedImage) adapter.getLocalImage("/timeflow/content/block/icon_renwudanganziliao.png");
			}
		} else if (infocat.contains("[2007]")){  //账户信息
			nodeIdentityIcon = (BufferedImage) adapter.getLocalImage("/timeflow/content/block/icon_zhanghuziliao.png");
		} else{  //都没匹配上的赋上默认值 
			nodeIdentityIcon = (BufferedImage) adapter.getLocalImage("/timeflow/content/block/icon_daibanshixiang.png");
		}
		return nodeIdentityIcon;
	}
	
	/**
	 * Sets borderColor by node type: types 3 and 5 depend on the anchor flag, and unknown types
	 * share the default. It also reloads the title fonts and colour on every call.
	 */
	private void initISColor(TimeFlowISNode tfis) {
		borderLine = new BasicStroke(2f);
		switch (tfis.getTfisType()) {
		case 1: // 纪念日
			borderColor = ResourceUtil.COMMEMORATE_BORDER_COLOR;
			break;
		case 2:
		case 6:
		case 7: // 保单
			borderColor = ResourceUtil.VALID_BORDER_COLOR;
			break;
		case 3: // todo
		case 5: // 会客日
			if (tfis.isAnchor()) {
				borderColor = ResourceUtil.TODO_ANCHOR_BORDER_COLOR;
			} else {
				borderColor = ResourceUtil.TODO_BORDER_COLOR;
			}
			break;
		default:
			borderColor = ResourceUtil.TODO_BORDER_COLOR;
			break;
		}

		titleFont = adapter.getLocalFont("CARD_TITLE_FONT");
		titleBoldFont = adapter.getLocalFont("CARD_TITLE_FONT_BOLD");
		titleFontColor = adapter.getGlobalColor("WHITE");
	}

	/**
	 * Shrinks the size by one pixel so that the right and bottom strokes stay inside the
	 * component. The corner arc comes from the global ROUND_CORNER_SIZE.
	 */
	private RoundRectangle2D createRoundRectangle(int x, int y, int width, int height) {
		RoundRectangle2D round = new RoundRectangle2D.Double(x, y, width - 1, height - 1,
				adapter.getGlobalBaseSize("ROUND_CORNER_SIZE"), adapter.getGlobalBaseSize("ROUND_CORNER_SIZE"));
		return round;
	}

	/**
	 * Search text. A null or empty value turns off highlighting in the text rows and the date row.
	 */
	private String key;
	/**
	 * Colour for highlighted key text.
	 */
	private Color keyColor;
	/**
	 * Background painted behind highlighted key text.
	 */
	private Color keyBgColor;

	/**
	 * @return the key
	 */
	public String getKey() {
		return key;
	}

	/**
	 * @param key
	 *            the key to set
	 */
	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * @return the keyColor
	 */
	public Color getKeyColor() {
		return keyColor;
	}

	/**
	 * @param keyColor
	 *            the keyColor to set
	 */
	public void setKeyColor(Color keyColor) {
		this.keyColor = keyColor;
	}

	/**
	 * @return the keyBgColor
	 */
	public Color getKeyBgColor() {
		return keyBgColor;
	}

	/**
	 * @param keyBgColor
	 *            the keyBgColor to set
	 */
	public void setKeyBgColor(Color keyBgColor) {
		this.keyBgColor = keyBgColor;
	}
	
	/**
	 * Chosen per cell in getTableCellRendererComponent and read by paintBoderAndShape for the
	 * card's body and header colours.
	 */
	private ColorIndex colorIndex;
	/**
	 * 获取标题
	 */
	private String getTitleText(TimeFlowISNode item, Graphics g) {
		String result = item.getTitle();
		if (result == null) {
			result = "";
		}
		String infocat = item.getCategories();
		int dataType = item.getTfisType();
		if (dataType == 3 && TimeFlowUtil.isTodo(infocat)) {
			String shareName = TimeFlowServiceUtils.getSharePersonName(item.getId());
			if (!StringUtils.isEmpty(shareName)) {
				result = shareName + ": " + result;
			}
		} else if (dataType == 1 && (infocat.contains("[2002]") || infocat.contains("[1580]")
				|| infocat.contains("[2011]"))) {
			result = result + adapter.getLocalString("TimeFlow_Birthday_Rename_Suffix");
		} else if (TimeFlowUtil.isInsurance(infocat)) {
			if (dataType == 7) {
				result = UIAdapterUtil.getInstance().getLocalString("TimeFlow_Insurance_Title_Suffix") + result;
			} else if (dataType == 2) {
				result = UIAdapterUtil.getInstance().getLocalString("TimeFlow_Insurance_Valid_EffectTitle_Suffix")
						+ result;
			} else if (dataType == 6) {
				result = UIAdapterUtil.getInstance().getLocalString("TimeFlow_Insurance_Valid_ExpireTitle_Suffix")
						+ result;
			}
		}

		return result;
	}

	/**
	 * Draws a check mark inside the box after insetting it by the stroke width. With width 20,
	 * height 10 and stroke 1, the points are (x+4, y+5), (x+8, y+9) and (x+16, y+1). Only the
	 * antialias hint is restored; the stroke and paint stay changed.
	 */
	private void drawCompletedIcon(Graphics2D g2d, int x, int y, int width, int height, int stroke) {
		x += stroke;
		y += stroke;
		width -= stroke * 2;
		height -= stroke * 2;
		int len = height + height / 2;
		int offset = (width - len) / 2;
		Point p1 = new Point(x + offset, y + height / 2);
		Point p2 = new Point(p1.x + height / 2, y + height);
		Point p3 = new Point(x + width - offset, y);

		Object hint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);

		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setStroke(new BasicStroke(stroke));
		g2d.setPaint(adapter.getLocalColor("TODO_COMPLETED_COLOR"));
		g2d.drawPolyline(new int[] { p1.x, p2.x, p3.x }, new int[] { p1.y, p2.y, p3.y }, 3);

		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, hint);
	}

}
