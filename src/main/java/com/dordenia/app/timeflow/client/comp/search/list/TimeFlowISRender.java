/*
 * Renders each IconTable cell of the search list as a card for a TimeFlowISNode. The card has a
 * checkbox label on the left and a translucent rounded frame whose fill and border alpha follow
 * the selection and hover state. Inside it sit a colored card with an icon and title row, a date
 * row, optional address and shared-person rows and, for functionType 4 with sharing enabled, a
 * message-count badge. Because one renderer instance is reused for every cell,
 * getTableCellRendererComponent must run first and store the cell's state in fields that
 * paintComponent then reads. Search-term highlighting uses key, keyColor and keyBgColor, which
 * callers set through the setters at the end.
 */
package com.dordenia.app.timeflow.client.comp.search.list;

import com.dordenia.app.timeflow.client.comp.timeareacontentpanel.TimeFlowISNode;
import com.dordenia.app.timeflow.client.util.TimeFlowUtils;
import com.dordenia.framework.common.date.ChineseCalendarUtils;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.listView.IconTable;
import com.dordenia.framework.widget.basic.listView.IconTableData;
import com.dordenia.framework.widget.basic.listView.IconTableViewModel;
import com.dordenia.framework.widget.basic.listView.IconTablelCellRenderer;
import com.dordenia.sysplat.common.paint.OPaintTool;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;

public class TimeFlowISRender extends IconTablelCellRenderer {
	/**
	 * The fields down to ck hold both fixed resources loaded once in loadRes and per-cell state
	 * overwritten on every getTableCellRendererComponent call.
	 */
	private UIAdapterUtil adapter;// UI资源适配工具
	private Color background;
	private Color foreground;
	private float backgroudAlph;
	private float borderAlph;
	private BufferedImage identityImage;
	private String title;
	private String dates;
	private String address;
	private String sharedPerson;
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
	private float border;
	private float selectBorderAlph;
	private float hoverBorderAlph;
	private float normalBorderAlph;
	private float selectAlph;
	private float hoverAlph;
	private float normalAlph;
	private int defaultRowHeight;
	private int curCellHeight;
	private IconTable iconTable;
	private RoundRectangle2D round;
	private IconTableData tableData;
	private java.awt.Image functionCellImage;
	private java.awt.Image functionCellNormalImage;
	private java.awt.Image functionCellHoverImage;
	private java.awt.Image functionCellClickImage;
	private Font titleFont;
	private Font titleBoldFont;
	private Color titleFontColor;
	private Color bgColor;
	private Color bgColorEnd;
	private Color borderColor;
	private BasicStroke borderLine;
	private int titleGap;// 视图标题与图标的间隙
	private IconTableViewModel viewModel;
	private TimeFlowISNode tfis;
	private BufferedImage anchorImage;// 截止点图标
	private BufferedImage unAnchorImage;// 非截止点图标
	private BufferedImage shareImage;
	private BufferedImage deleteImage;

	private String type;
	private int functionType;
	private int space;// 间隔
	private int cardWidth; // 卡片
	private int cardHeight;
	private ImageIcon ck_normal;
	private ImageIcon ck_select;
	private JLabel ck;

	/**
	 * functionType is only read in paintComponent, where the value 4 (with sharing enabled) turns
	 * on the message-count badge.
	 */
	public TimeFlowISRender(int functionType) {
		this.functionType = functionType;
		loadRes();
	}

	/**
	 * Loads sizes, fonts, colors and icons from the UIAdapterUtil singleton once. The alpha pairs
	 * (fill/border) are fixed here: normal 0.06/0.10, hover 0.15/0.60, selected 0.30/0.25.
	 */
	private void loadRes() {
		adapter = UIAdapterUtil.getInstance();
		space = adapter.getGlobalBaseSize("SPACING");
		cardWidth = TimeFlowISListUtil.cardWidthSearch;
		cardHeight = adapter.getLocalBaseSize("TF_LIST_CARD_HEIGHT");

		textFont = adapter.getGlobalFont("SMALL_FONT");
		textBoldFont = adapter.getGlobalFont("SMALL_FONT_BOLD");
		selectBackground = adapter.getLocalColor("TIMEFLOWISLIST_CARD_BG");
		selectForeground = adapter.getGlobalColor("BLACK");
		hoverBackground = adapter.getLocalColor("TIMEFLOWISLIST_CARD_BG");
		hoverForeground = adapter.getGlobalColor("WHITE");
		normalBackground = adapter.getGlobalColor("SOFT_BLUE");
		normalForeground = adapter.getGlobalColor("BLACK");
		// 边框
		hoverBorderColor = adapter.getGlobalColor("BLACK");
		backgroudAlph = 0.06f;
		hoverAlph = 0.15f;
		selectAlph = 0.30f;
		normalAlph = 0.06f;
		normalBorderAlph = 0.10f;
		selectBorderAlph = 0.25f;
		hoverBorderAlph = 0.60f;
		normalBorderColor = adapter.getGlobalColor("SOFT_BLUE");
		selectBorderColor = adapter.getGlobalColor("BLACK");
		border = 1f;
		// calculateCellHeight returns this same value for every row.
		defaultRowHeight = TimeFlowISListUtil.cellHeight;
		curCellHeight = this.defaultRowHeight;
		functionCellImage = functionCellNormalImage;
		deleteImage = TimeFlowISListUtil.deleteImage;
		shareImage = TimeFlowISListUtil.shareImage;
		anchorImage = TimeFlowISListUtil.markImage;
		unAnchorImage = (BufferedImage) adapter.getLocalImage("/timeflow/content/block/unmark.png");

		ck_normal = new ImageIcon(adapter.getLocalImage("/timeflow/content/block/unchecked.png"));
		ck_select = new ImageIcon(adapter.getLocalImage("/timeflow/content/block/checked.png"));
		// The checkbox label is a child of the renderer, so Swing paints it over the card after
		// paintComponent. It stays hidden until a non-function data cell is rendered, and
		// paintComponent repositions it on each paint.
		ck = new JLabel();
		ck.setOpaque(false);
		ck.setVisible(false);
		add(ck);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		iconTable = (IconTable) table;
		viewModel = iconTable.getViewModel();
		// The per-cell height is read from the view model only when the cell's linear index is in
		// range; otherwise curCellHeight keeps the previous cell's value.
		if (!iconTable.isOutOfMaxSize(row, column)) {
			curCellHeight = viewModel.getCellHeightList().get(iconTable.getLinearIndex(row, column));
		}

		if (value == null) {
			// Clearing tableData makes paintComponent draw nothing, so empty grid slots stay
			// blank.
			tableData = null;
			ck.setVisible(false);
		} else {
			tableData = (IconTableData) value;
			if (tableData.getDataType().equals(IconTableData.IconTableDataType.FUNCTION)) {
				ck.setVisible(false);
				// The pressed state is checked before hover, so a cell that is both pressed and
				// hovered shows the click image.
				if (iconTable.getPressedRowIndex() == row && iconTable.getPressedColumnIndex() == column) {
					functionCellImage = functionCellClickImage;
				} else if (iconTable.getHoverRowIndex() == row && iconTable.getHoverColumnIndex() == column) {
					functionCellImage = functionCellHoverImage;
				} else {
					functionCellImage = functionCellNormalImage;
				}
			} else {
				ck.setVisible(true);
				// Selection takes precedence over hover. Only the selected branch switches the
				// foreground, while hover and normal both fall through to normalForeground below.
				if (isSelected) {
					background = selectBackground;
					foreground = selectForeground;
					backgroudAlph = selectAlph;
					borderAlph = selectBorderAlph;
					borderColor = selectBorderColor;
					ck.setIcon(ck_select);
				} else {
					if (iconTable.getHoverRowIndex() == row && iconTable.getHoverColumnIndex() == column) {
						if (value != null) {
							background = hoverBackground;
							backgroudAlph = hoverAlph;
							borderAlph = hoverBorderAlph;
							borderColor = hoverBorderColor;
						}
					} else {
						backgroudAlph = normalAlph;
						background = normalBackground;
						borderAlph = normalBorderAlph;
						borderColor = normalBorderColor;
					}
					foreground = normalForeground;
					ck.setIcon(ck_normal);
				}
			}
			// Group cells only refresh tfis, taken from the first sub item, so the sub list must
			// not be empty. The text fields stay as the last data cell left them.
			if (tableData.getDataType().equals(IconTableData.IconTableDataType.GROUP_SIMPLE)) {
				java.util.List<IconTableData> list = tableData.getSubList();
				IconTableData itableData = list.get(0);
				TimeFlowISNode isv = (TimeFlowISNode) itableData.getBusinessData();
				tfis = isv;
			} else if (tableData.getDataType().equals(IconTableData.IconTableDataType.DATA)) {
				TimeFlowISNode isv = (TimeFlowISNode) tableData.getBusinessData();
				// tfis must be assigned before getIdentityImage runs, because the [2011] case
				// there reads tfis.getTfisType().
				tfis = isv;
				type = isv.getCategories();
				// initISColor runs after the state branch above, so for data cells its borderColor
				// replaces the selection or hover border color.
				initISColor(isv);
				identityImage = getIdentityImage(isv.getCategories());
				title = TimeFlowUtils.getTimeFlowISTitle(isv.getCategories(), isv.getTitle(), isv.getTfisType());
				String calendartype = isv.getCalendarType();
				// The calendar type counts as solar unless it is exactly "1", so a null type also
				// gives the solar format.
				boolean calendar = true;
				if (calendartype != null && calendartype.equals("1")) {
					calendar = false;
				}
				// New formatters are made on each call, since SimpleDateFormat instances are not
				// thread-safe.
				SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
				/**
				 * 日程
				 */
				if (isv.getTfisType() == 3) {

					// Splitting the formatted value on the space gives [date, time]. When both
					// ends fall on the same day, the date is written once followed by "start-end"
					// times; otherwise both full date-times are joined by "-".
					String[] starts = dateTimeFormat.format(isv.getStartDate()).split(" ");
					String[] ends = dateTimeFormat.format(isv.getEndDate()).split(" ");
					StringBuilder builder = new StringBuilder();
					if (starts[0].equalsIgnoreCase(ends[0])) {
						dates = builder.append(starts[0]).append(" ").append(starts[1]).append("-").append(ends[1]).toString();
					} else {
						dates = builder.append(starts[0]).append(" ").append(starts[1]).append("-").append(ends[0]).append(" ").append(ends[1]).toString();
					}
				}
				/**
				 * 纪念日
				 */
				else if (isv.getTfisType() == 1) {
					if (calendar) {
						dates = dateFormat.format(isv.getStartDate());
					} else {
						// The non-solar calendar type shows the start date converted by
						// ChineseCalendarUtils.solarToLunar instead of the yyyy/MM/dd form.
						dates = ChineseCalendarUtils.solarToLunar(isv.getStartDate());
					}
				}
				/**
				 * 任务
				 */
				else if (isv.getTfisType() == 2) {
					// Type 2 and every other type show only the start date-time; the end date is
					// ignored.
					dates = dateTimeFormat.format(isv.getStartDate());
				}
				else {
					dates = dateTimeFormat.format(isv.getStartDate());
				}
				address = isv.getAddress();
				sharedPerson  =  isv.getSharedPerson();
			} else if (tableData.getDataType().equals(IconTableData.IconTableDataType.FUNCTION)) {
				// Function cells only refresh the title; colors, dates and the icon are not
				// touched.
				TimeFlowISNode isv = (TimeFlowISNode) tableData.getBusinessData();
				title = isv.getTitle();
			}
		}
		// The renderer returns itself, so the fields set above are exactly what the following
		// paintComponent call draws.
		return this;
	}

	@Override
	public void paintComponent(Graphics g) {

		// Nothing is painted for empty slots, and the checkbox was already hidden for them.
		if (tableData == null)
			return;

		Graphics2D g2d = (Graphics2D) g;
		// The incoming font and color are saved so they can be restored at the end, leaving the
		// shared Graphics as it was found.
		Font font = g2d.getFont();
		Color color = g2d.getColor();
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// check圆圈
		int x = 0;
		int y = 0;
		int width = this.getWidth();
		int height = this.getHeight();

		// The checkbox is vertically centered at x = 2*space, using the icon width for both sides.
		// The card then starts after the icon plus 4*space; for example, a 16px icon with space 4
		// puts the checkbox at x=8 and the card at x=32.
		ck.setBounds(x + space * 2, (height - ck_normal.getIconWidth()) / 2, ck_normal.getIconWidth(), ck_normal.getIconWidth());
		x = ck_normal.getIconWidth() + space * 4;
		width = this.getWidth() - x;

		int gap = this.space * 2;

		// The inner card width removes the left offset and a gap on each side. For example,
		// cardWidth 400, space 4 (gap 8) and x 32 give 400-16-32 = 352, so the outer frame is 368
		// wide.
		int realCardWidth = cardWidth - 2 * gap - x;
		int realCardHeight = cardHeight - 2 * gap;

		// The frame is rebuilt whenever its size differs from cardWidth by cardHeight.
		if (this.round == null || Double.compare(round.getWidth(), cardWidth) != 0 || Double.compare(round.getHeight(), cardHeight) != 0) {
			this.createRoundRectangle(x, y, realCardWidth + 2 * gap, realCardHeight + 2 * gap);
		}

		Stroke stroke = g2d.getStroke();
		g2d.setStroke(new BasicStroke(this.border));
		g.setColor(background);
		Composite composite = g2d.getComposite();
		// The frame is filled with the state's background alpha and outlined with the state's
		// border alpha. The composite is then restored so the inner card below is drawn opaque.
		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, backgroudAlph));
		g2d.fill(this.round);
		// border
		g2d.setColor(borderColor);
		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, borderAlph));
		g2d.draw(this.round);
		g2d.setComposite(composite);
		g2d.setStroke(stroke);

		g2d.setFont(textFont);

		// The inner card is inset by gap on the left and top inside the frame.
		x = x + gap;
		y = y + gap;
		
		// 矩形部分
		Area nodeInnerRectangle = new Area(new RoundRectangle2D.Float(x, y, realCardWidth, realCardHeight, 9, 9));
		g2d.setColor(this.bgColor);
		g2d.fill(nodeInnerRectangle);

		/**
		 * 第一行
		 */
		int firstRowH = realCardHeight / 4 + space;
		Area nodeUpperRectangle = new Area(new RoundRectangle2D.Float(x, y, realCardWidth, firstRowH, 9, 9));
		g2d.setColor(this.bgColorEnd);
		g2d.fill(nodeUpperRectangle);
		int tempX = x + space;
		int tempY = y + (firstRowH - identityImage.getHeight()) / 2;
		g2d.drawImage(identityImage, tempX, tempY, this);

		g2d.setFont(this.titleFont);
		tempX = tempX + identityImage.getWidth() + space;
		// The baseline centers the font's line box in the header band and then adds the ascent,
		// because drawString positions text by its baseline.
		tempY = y + (firstRowH - g2d.getFontMetrics().getHeight()) / 2 + g2d.getFontMetrics().getAscent();
		// The title width limit leaves room for the icon, the left padding and a right margin.
		int maxTextLength = realCardWidth - 3 * space - identityImage.getWidth();
		g2d.setColor(titleFontColor);
		paintHighlightText(g2d, title.trim(), tempX, tempY, maxTextLength, key);

		/**
		 * 第二行
		 */
		int secordRowH = (realCardHeight - firstRowH) / 3;
		g2d.setFont(this.textFont);
		tempX = x + space;
		tempY = y + firstRowH + (secordRowH - g2d.getFontMetrics().getHeight()) / 2 + g2d.getFontMetrics().getAscent();
		// The date row always uses textFont, whatever font the title drawing left set, because it
		// is set just above.
		paintHighlightDate(g2d, dates.trim(), tempX, tempY,key);
		/**
		 * 第三行
		 */
		if ((address != null) && (!address.trim().equals("")) && (!this.tfis.getCategories().contains("1256"))) {
			int maxAddressLength = realCardWidth - 3 * space;
			tempY = tempY + secordRowH;
			paintHighlightText(g2d, address.trim(), tempX, tempY, maxAddressLength, key);// 第三行地址信息
		}
		// Counts above 99 are shown as "...", and wordWidth reserves the width of "99" plus half a
		// space for the badge text.
		String msgCount = tfis.getMessageCount() > 99 ? "..." : tfis.getMessageCount() + "";

		int wordWidth = g2d.getFontMetrics().stringWidth("99") + space / 2;

		/**
		 * 第四行
		 */
		if ((sharedPerson != null) && (!sharedPerson.trim().equals(""))) {

			// The shared-person width leaves room for the badge icon and count, and the label
			// width is subtracted once the label is measured.
			int maxSharedPersonLength = realCardWidth - 3 * space - wordWidth - TimeFlowISListUtil.talkImage.getWidth() - space / 2;
			tempY = tempY + secordRowH;
			String sharedPersonStr  =  adapter.getLocalString("TimeFlow_Search_SharedPerson");
			OriPainter.drawString(g2d, sharedPersonStr, tempX, tempY);// 第四行文字信息
			int sharedPersonLen = g2d.getFontMetrics().stringWidth(sharedPersonStr);
			int tmpX  =  tempX + sharedPersonLen ;
			maxSharedPersonLength -= sharedPersonLen;
			paintHighlightText(g2d, sharedPerson.trim(), tmpX, tempY, maxSharedPersonLength, key); 
		}

		/**
		 * 第五行
		 */
		if (TimeFlowISListUtil.shareEnable(tfis) && functionType == 4) {
			Font smallFont = this.adapter.getGlobalFont("DATE_SMALL_FONT");
			g2d.setFont(smallFont);
			g2d.setColor(Color.WHITE);

			tempX = x + realCardWidth - TimeFlowISListUtil.talkImage.getWidth() - wordWidth - space / 2;
			tempY = y + firstRowH + 2 * secordRowH + (secordRowH - TimeFlowISListUtil.talkImage.getHeight()) / 2;
			OriPainter.drawImage(g2d, TimeFlowISListUtil.talkImage, tempX, tempY);// 信息图标

			int strX = tempX + TimeFlowISListUtil.talkImage.getWidth() + space / 2;
			int strY = y + firstRowH + 2 * secordRowH + (secordRowH - g2d.getFontMetrics().getHeight()) / 2 + g2d.getFontMetrics().getAscent();
			OriPainter.drawString(g2d, msgCount, strX, strY);// 信息条数
		}

		g2d.setFont(font);
		g2d.setColor(color);
	}

	/**
	 * Draws text clipped to maxLen pixels and highlights the first case-insensitive match of key
	 * in three parts: the plain prefix, the bold match on keyBgColor, then the plain remainder in
	 * the width left. For example, text "Alpha meeting" with key "MEET" gives startIndex 6, so
	 * "Alpha " is plain, "meet" is highlighted and "ing" is plain.
	 */
	private void paintHighlightText(Graphics2D g2d, String text, int x, int y, int maxLen, String key) {
		if (text == null || text.trim().equals("")) {
			return;
		}
		Color color = g2d.getColor();
		Font font = g2d.getFont();
		int length = maxLen;

		// 高亮显示
		int startIndex = -1;
		int tempX = x;
		if (key != null && !key.isEmpty() && (startIndex = text.toLowerCase().indexOf(key.toLowerCase())) != -1) {// 高亮显示优先级较高
			int endIndex = startIndex + key.length();
			String firstStr = text.substring(0, startIndex);
			boolean cut = false;
			if (firstStr != null && !firstStr.isEmpty()) {
				int len = g2d.getFontMetrics().stringWidth(firstStr);
				// If the prefix alone fills the width, its trailing "..." is cut off and redrawn
				// highlighted, showing that a match exists beyond the visible part. This requires
				// the fitted string to contain "..." whenever cut is true.
				cut = len >= length;
				String sText = OPaintTool.fetchReadStringInArea(firstStr, length, g2d.getFontMetrics());
				// 被截断时去掉末尾的省略号，改为高亮绘制
				if (cut) {
					sText = sText.substring(0, sText.lastIndexOf("..."));
				}
				OriPainter.drawString(g2d, sText, tempX, y);
				tempX += g2d.getFontMetrics().stringWidth(sText);
				length -= g2d.getFontMetrics().stringWidth(sText);
				if (cut) {
					g2d.setFont(this.titleBoldFont);
					int realLen = g2d.getFontMetrics().stringWidth("...");
					Rectangle rect = new Rectangle(tempX, y - g2d.getFontMetrics().getAscent(), realLen, g2d.getFontMetrics().getAscent() + g2d.getFontMetrics().getDescent());
					OriPainter.fillAreaWithSingleColor(g2d, rect, keyBgColor);
					g2d.setColor(keyColor);
					OriPainter.drawString(g2d, "...", tempX, y);
					tempX += g2d.getFontMetrics().stringWidth("...");
					length -= g2d.getFontMetrics().stringWidth("...");
				}
			}
			// Each later part is drawn only if nothing before it was cut, and it is fitted into
			// the width that remains after the earlier parts.
			if (!cut) {
				String middleStr = text.substring(startIndex, endIndex);
				if (middleStr != null && !middleStr.isEmpty()) {
					g2d.setFont(this.titleBoldFont);
					int len = g2d.getFontMetrics().stringWidth(middleStr);
					cut = len >= length;
					String sText = OPaintTool.fetchReadStringInArea(middleStr, length, g2d.getFontMetrics());
					int realLen = g2d.getFontMetrics().stringWidth(sText);
					Rectangle rect = new Rectangle(tempX, y - g2d.getFontMetrics().getAscent(), realLen, g2d.getFontMetrics().getAscent() + g2d.getFontMetrics().getDescent());
					OriPainter.fillAreaWithSingleColor(g2d, rect, keyBgColor);
					g2d.setColor(keyColor);
					OriPainter.drawString(g2d, sText, tempX, y);
					tempX += g2d.getFontMetrics().stringWidth(sText);
					length -= g2d.getFontMetrics().stringWidth(sText);

				}
			}
			if (!cut) {
				String lastStr = text.substring(endIndex);
				if (lastStr != null && !lastStr.isEmpty()) {
					g2d.setColor(color);
					g2d.setFont(font);
					String sText = OPaintTool.fetchReadStringInArea(lastStr, length, g2d.getFontMetrics());
					OriPainter.drawString(g2d, sText, tempX, y);
				}
			}
		} else {
			// Without a key or a match, the text is just fitted to maxLen in the current font and
			// color.
			String sText = OPaintTool.fetchReadStringInArea(text, maxLen, g2d.getFontMetrics());
			OriPainter.drawString(g2d, sText, x, y);

		}

		// 绘制完成后恢复原来颜色和字体
		g2d.setColor(color);
		g2d.setFont(font);
	}

	/**
	 * Highlights the date prefix of a row when key parses as a yyyyMMdd date. The key is
	 * reformatted to yyyy/MM/dd and compared against the start of text; every failure path draws
	 * the text plain.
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
				// Parsing with a ParsePosition returns null on failure instead of throwing, which
				// is what the null check below handles.
				keyDate = format1.parse(key, ppos);
				// The parse must not have consumed more characters than the reformatted date has
				// before the key is accepted.
				if (keyDate != null && ppos.getIndex() <= format1.format(keyDate).length()) {
					String newKey = format2.format(keyDate);
					int tempX = x;
					if (text.startsWith(newKey)) {
						g2d.setFont(this.textBoldFont);
						int len = g2d.getFontMetrics().stringWidth(newKey);
						Rectangle rect = new Rectangle(tempX, y - g2d.getFontMetrics().getAscent(), len, g2d.getFontMetrics().getAscent() + g2d.getFontMetrics().getDescent());
						OriPainter.fillAreaWithSingleColor(g2d, rect, keyBgColor);
						g2d.setColor(keyColor);
						OriPainter.drawString(g2d, newKey, tempX, y);
						tempX += g2d.getFontMetrics().stringWidth(newKey);
						// 恢复
						g2d.setColor(color);
						g2d.setFont(font);
						// Only the matching prefix is bold and highlighted; the rest of the date
						// row is drawn in the restored font and color.
						String lastStr = text.substring(newKey.length());
						OriPainter.drawString(g2d, lastStr, tempX, y);
					}  else {
						// 恢复
						g2d.setColor(color);
						g2d.setFont(font);
						OriPainter.drawString(g2d, text, x, y);
					}
				}  else {
					// 恢复
					g2d.setColor(color);
					g2d.setFont(font);
					OriPainter.drawString(g2d, text, x, y);
				}
			} catch (Exception ex) {
				// 恢复
				g2d.setColor(color);
				g2d.setFont(font);
				OriPainter.drawString(g2d, text, x, y);
			}
		} else {
			OriPainter.drawString(g2d, text, x, y);
		}
		// 恢复
		g2d.setColor(color);
		g2d.setFont(font);
	}

	/**
	 * The data argument is ignored, so every row has the fixed default height.
	 */
	@Override
	public int calculateCellHeight(Object data) {
		return defaultRowHeight;
	}

	/**
	 * The categories string is checked for bracketed codes in a fixed order and the first match
	 * wins; unknown categories get the same icon as [2005]. infocat must not be null.
	 */
	private BufferedImage getIdentityImage(String infocat) {
		BufferedImage nodeIdentityIcon = null;

		// 代办事项
		if (infocat.contains("[2005]")) {
			nodeIdentityIcon = (BufferedImage) adapter.getLocalImage("/timeflow/content/block/daibanshixiang.png");
		}
		// 通知通告
		else if (infocat.contains("[2015]")) {
			nodeIdentityIcon = (BufferedImage) adapter.getLocalImage("/timeflow/content/block/tongzhitonggao.png");
		}
		// 居名名片
		else if (infocat.contains("[2002]")) {
			nodeIdentityIcon = (BufferedImage) adapter.getLocalImage("/timeflow/content/block/tongxunlu.png");
		}

		// 纪念日
		else if (infocat.contains("[2003]")) {
			nodeIdentityIcon = (BufferedImage) adapter.getLocalImage("/timeflow/content/block/memorial.png");
		}
		// 日程
		else if (infocat.contains("[2021]")) {
			nodeIdentityIcon = (BufferedImage) adapter.getLocalImage("/timeflow/content/block/shijianjihua.png");
		}
		// 任务档案资料
		else if (infocat.contains("[2011]")) { // 名片
			nodeIdentityIcon = (BufferedImage) adapter.getLocalImage("/timeflow/content/block/tongxunlu.png");

			// The [2011] icon is replaced only when the current tfis has type 2 and the categories
			// also contain [1580], which relies on tfis already being set for this cell.
			if (tfis != null && tfis.getTfisType() == 2) {
				if (infocat.contains("[1580]")) {
					nodeIdentityIcon = (BufferedImage) adapter.getLocalImage("/timeflow/content/block/renwudanganziliao.png");
				}
			}
		}
		// 账簿与资料
		else if (infocat.contains("[2007]")) {
			nodeIdentityIcon = (BufferedImage) adapter.getLocalImage("/timeflow/content/block/zhanghuziliao.png");
		} else {// default
			nodeIdentityIcon = (BufferedImage) adapter.getLocalImage("/timeflow/content/block/daibanshixiang.png");
		}
		return nodeIdentityIcon;
	}

	/**
	 * Sets the inner card fill (bgColor), the header band (bgColorEnd) and the border color from
	 * the node type, with anchor nodes and, for type 3, the source "1" getting their own shades.
	 * Types outside 1 to 4 keep the previous cell's colors.
	 */
	private void initISColor(TimeFlowISNode tfis) {
		borderLine = new BasicStroke(2.0f);
		switch (tfis.getTfisType()) {
		case 1:
			bgColor = new Color(246, 171, 51);
			bgColorEnd = new Color(211, 115, 30);
			borderColor = new Color(206, 234, 246);
			break;
		case 2:
			bgColor = new Color(240, 128, 128);
			bgColorEnd = new Color(201, 54, 54);
			borderColor = new Color(255, 255, 146);
			break;
		case 3:
			if (tfis.isAnchor()) {
				bgColor = new Color(57, 174, 160);
				bgColorEnd = new Color(54, 132, 110);
				borderColor = new Color(206, 234, 246);
			} else {
				bgColor = new Color(40, 168, 194);
				if (tfis.getSource() != null && tfis.getSource().equals("1")) {
					bgColorEnd = new Color(40, 224, 207);
				} else {
					bgColorEnd = new Color(29, 127, 160);
				}
				borderColor = new Color(255, 255, 255);
			}
			break;
		case 4:
			if (tfis.isAnchor()) {
				bgColor = new Color(69, 142, 120);
				bgColorEnd = new Color(54, 132, 110);
				borderColor = new Color(206, 234, 246);

			} else {
				bgColor = new Color(38, 189, 119);
				bgColorEnd = new Color(7, 179, 100);
				borderColor = new Color(255, 255, 255);
			}
			break;
		default:
			break;
		}
		// The title fonts and color are reloaded from the adapter on every data cell, not only at
		// construction.
		titleFont = this.adapter.getGlobalFont("SMALL_FONT");
		titleBoldFont = this.adapter.getGlobalFont("SMALL_FONT_BOLD");
		titleFontColor = adapter.getGlobalColor("WHITE");
	}

	/**
	 * Width and height are reduced by 1 so the stroked outline stays inside the component; the
	 * corner arc size comes from the global ROUND_CORNER_SIZE.
	 */
	private void createRoundRectangle(int x, int y, int width, int height) {
		this.round = new RoundRectangle2D.Double(x, y, width - 1, height - 1, adapter.getGlobalBaseSize("ROUND_CORNER_SIZE"), adapter.getGlobalBaseSize("ROUND_CORNER_SIZE"));
	}

	/**
	 * A null or empty key turns off highlighting in paintHighlightText; paintHighlightDate draws
	 * plain for a null key, and for a non-null key that does not parse as a date.
	 */
	private String key;
	private Color keyColor;
	private Color keyBgColor;

	public String getKey() {
		return key;
	}

	/**
	 * The new key takes effect the next time the table repaints its cells, since it is only read
	 * during painting.
	 */
	public void setKey(String key) {
		this.key = key;
	}

	public Color getKeyColor() {
		return keyColor;
	}

	/**
	 * keyColor is the text color used for the highlighted match and for the highlighted ellipsis.
	 */
	public void setKeyColor(Color keyColor) {
		this.keyColor = keyColor;
	}

	public Color getKeyBgColor() {
		return keyBgColor;
	}

	/**
	 * keyBgColor fills the rectangle behind the highlighted text, sized from the match width and
	 * the font's ascent plus descent.
	 */
	public void setKeyBgColor(Color keyBgColor) {
		this.keyBgColor = keyBgColor;
	}

}
