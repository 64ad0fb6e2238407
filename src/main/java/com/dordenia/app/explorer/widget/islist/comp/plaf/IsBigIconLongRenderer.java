/*
 * Draws each card in a big-icon table and sizes the card's row. getTableCellRendererComponent runs
 * once per cell and stores that cell's state in shared fields: colors, alphas, icon, title content
 * and group count. paintComponent then draws from those fields, so the two calls must come in that
 * order for the same cell. Function cells draw a press/hover/normal button image with a label over
 * it. Other cells draw a translucent rounded card, a centered icon, a title wrapped to at most
 * rowMax lines, and a count badge for groups. calculateCellHeight uses the same wrapping logic so
 * that row heights match the painted text.
 */
package com.dordenia.app.explorer.widget.islist.comp.plaf;

import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.listView.IconTable;
import com.dordenia.framework.widget.basic.listView.IconTableData;
import com.dordenia.framework.widget.basic.listView.IconTableViewModel;
import com.dordenia.framework.widget.basic.listView.IconTablelCellRenderer;
import com.dordenia.sysplat.common.paint.OriPainter;
import com.dordenia.sysplat.common.tool.io.OFileTool;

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
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.swing.JTable;

public class IsBigIconLongRenderer extends IconTablelCellRenderer {

	/**
	 * Uniform SPACING inset on every side. getInsets returns it, the top value clamps the icon
	 * position and the bottom value is the gap between title lines.
	 */
	private UIAdapterUtil adapter;
	private Insets insets;

	// -------------变量-----------------
	private Color background; // 背景色
	private Color foreground; // 文本颜色
	private Color borderColor; // 边框色
	private float backgroudAlph; // 背景alph
	private float borderAlph; // 边框alph
	private float textAlph; // 文字alph
	/**
	 * Raw title value; paintComponent turns it into text according to its runtime type.
	 */
	private Object content; // 文本内容
	private Font textFont; // 字体
	// 系统默认的一些颜色
	private Color normalBackground;
	private Color normalForeground;
	private Color selectBackground;
	private Color selectForeground;
	private Color hoverBackground;
	private Color hoverForeground;
	private Color normalBorderColor;
	private Color hoverBorderColor;
	private Color selectBorderColor;
	// 线宽
	private float border;
	// select、hover 和 normal 的 边框 透明度
	private float selectBorderAlph;
	private float hoverBorderAlph;
	private float normalBorderAlph;

	// select、hover 和 normal 的 背景 透明度
	private float selectAlph;
	private float hoverAlph;
	private float normalAlph;

	private Color functionColor;

	private HashMap<Integer, Integer> rowHeights;

	private int defaultRowHeight;
	/**
	 * Height of the cell being painted, read from the view model; it keeps the previous cell's
	 * value when the cell is out of the table's max size.
	 */
	private int curCellHeight;
	private IconTable iconTable;
	/**
	 * Cached outline, rebuilt only when the painted width or height changes.
	 */
	private RoundRectangle2D round;
	private Image image;
	/**
	 * Number of items in a group cell; zero means no badge is drawn.
	 */
	private int count;
	private IconTableData tableData;
	/**
	 * functionCellImage is whichever of the three button images matches the press/hover state of
	 * the current function cell.
	 */
	private Image functionCellImage, functionCellNormalImage, functionCellHoverImage, functionCellClickImage;
	/**
	 * Last wrapped title; written by both paintComponent and getTitleRows.
	 */
	private List<String> strs;
	/**
	 * Maximum title lines; text beyond them is cut and the last line ends with "...".
	 */
	private int rowMax;

	private IconTableViewModel viewModel;
	private Color countColor;

	public IsBigIconLongRenderer () {

		// Non-opaque so the table shows through the low-alpha card fill.
		setOpaque(false);
		initResouse();
	}

	private void initResouse() {
		adapter = UIAdapterUtil.getInstance();
		int inset = adapter.getGlobalBaseSize("SPACING");
		insets = new Insets(inset, inset, inset, inset);

		textFont = adapter.getGlobalFont("DESCRIPTION_FONT");
		selectBackground = adapter.getGlobalColor("BLACK");
		selectForeground = adapter.getGlobalColor("BLACK");
		hoverBackground = adapter.getGlobalColor("WHITE");
		hoverForeground = adapter.getGlobalColor("WHITE");
		normalBackground = adapter.getGlobalColor("WHITE");
		normalForeground = adapter.getGlobalColor("BLACK");
		hoverBorderColor = adapter.getGlobalColor("WHITE");

		// Hover and select share a 0.15 fill and differ only in border alpha (0.6 against 0.25);
		// normal uses 0.06 for both fill and border.
		backgroudAlph = 0.06F;
		hoverAlph = 0.15F;
		selectAlph = 0.15F;
		normalAlph = 0.06F;

		normalBorderAlph = 0.06F;
		selectBorderAlph = 0.25F;
		hoverBorderAlph = 0.6F;

		normalBorderColor = adapter.getGlobalColor("WHITE");
		selectBorderColor = adapter.getGlobalColor("BLACK");

		functionColor = adapter.getGlobalColor("BLACK");

		countColor = adapter.getGlobalColor("RED");

		count = 0;
		border = 1F;

		// Base card height; its top nine tenths is the icon zone and the title starts below it.
		defaultRowHeight = adapter.getGlobalBaseSize("TABLE_CARD_BIG_BORDER_HEIGHT");
		curCellHeight = defaultRowHeight;
		rowHeights = new HashMap<Integer, Integer>();

		functionCellNormalImage = adapter.getLocalImage("explorer/content/snapshot/addis_normal.png");
		functionCellHoverImage = adapter.getLocalImage("explorer/content/snapshot/addis_hover.png");
		functionCellClickImage = adapter.getLocalImage("explorer/content/snapshot/addis_press.png");

		functionCellImage = functionCellNormalImage;

		rowMax = 3;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {

		iconTable = (IconTable) table;
		// Reset so that a non-group cell does not inherit the previous group's badge.
		count = 0;
		viewModel = iconTable.getViewModel();

		if (!iconTable.isOutOfMaxSize(row, column)) {
			curCellHeight = viewModel.getCellHeightList().get(iconTable.getLinearIndex(row, column));
		}

		// A null value clears tableData, which makes paintComponent draw nothing.
		if (value == null) {
			tableData = null;
		} else {
			tableData = (IconTableData) value;

			// 更新背景色和alph值
			if (tableData.getDataType().equals(IconTableData.IconTableDataType.FUNCTION)) {
				// Function cells only pick a button image, pressed before hovered before normal,
				// and leave the card colors as the previous cell set them.
				if (iconTable.getPressedRowIndex() == row && iconTable.getPressedColumnIndex() == column) {
					functionCellImage = functionCellClickImage;
				} else if (iconTable.getHoverRowIndex() == row && iconTable.getHoverColumnIndex() == column) {
					functionCellImage = functionCellHoverImage;
				} else {
					functionCellImage = functionCellNormalImage;
				}
			} else if (isSelected) {
				background = selectBackground;
				foreground = selectForeground;

				backgroudAlph = selectAlph;
				borderAlph = selectBorderAlph;
				borderColor = selectBorderColor;
			} else {
				// Unselected cells always use the normal text color; only the fill and border
				// depend on hover.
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
			}

			// A group shows its first sub item's icon and plain title, and count is the group
			// size, so the sublist must not be empty.
			if (tableData.getDataType().equals(IconTableData.IconTableDataType.GROUP_SIMPLE)) {
				List<IconTableData> list = tableData.getSubList();
				count = list.size();
				tableData = list.get(0);
				image = tableData.getBigIcon();
				content = tableData.get("localtitle");
				IsView isv = (IsView) tableData.getBusinessData();
				countColor = adapter.getGlobalColor("RED");
				// A serial number that is present, non-empty and not "0" wraps the icon in the
				// group frame. Otherwise, a missing serial number with a version present uses the
				// version frame. Each case also has its own badge color.
				if (isv.getViewfields().get("serialno") != null && !isv.getViewfields().get("serialno").equals("")
						&& !isv.getViewfields().get("serialno").toString().equals("0")) {
					image = createSerImage(
							UIAdapterUtil.getInstance().getLocalImage("explorer/content/snapshot/group.png"), image);
					countColor = adapter.getGlobalColor("ISLIST_SERIALNO_COUNT_COLOR");
				} else if (isv.getViewfields().get("serialno") == null && isv.getViewfields().get("version") != null) {
					image = createVersonImage(
							UIAdapterUtil.getInstance().getLocalImage("explorer/content/snapshot/version.png"), image);
					countColor = adapter.getGlobalColor("ISLIST_VERSION_COUNT_COLOR");
				}
			} else if (tableData.getDataType().equals(IconTableData.IconTableDataType.DATA)) {
				image = tableData.getBigIcon();
				// Data cells show the title with the serial and version suffixes appended.
				content = getSpecialLocaltitle(tableData);
			} else if (tableData.getDataType().equals(IconTableData.IconTableDataType.FUNCTION)) {
				image = functionCellImage;
				content = tableData.get("localtitle");
			}

		}

		return this;
	}

	public void paintComponent(Graphics g) {
		if (tableData == null) {
			return;
		}

		// A String is used as is; a Long or Integer is formatted as a file size; a Date uses the
		// default pattern. Any other type leaves text null.
		String text = null;
		if (content != null) {

			if (content instanceof String) {
				text = (String) content;
			} else if (content instanceof Long) {
				text = OFileTool.longToFileSize((Long) content);
			} else if (content instanceof Date) {
				text = dateToString((Date) content, null);
			} else if (content instanceof Integer) {
				String con = String.valueOf((Integer) content);
				text = OFileTool.longToFileSize(Long.parseLong(con));
			}

		}

		Graphics2D g2d = (Graphics2D) g;

		int x = 0;
		int y = 0;
		int width = this.getWidth();
		// Subtracting the row margin leaves a visible gap between stacked cards.
		int height = curCellHeight - iconTable.getRowMargin(); // 设置高度减去cell之间的横向间距
		if (tableData.getDataType().equals(IconTableData.IconTableDataType.FUNCTION)) {

			// 添加至功能项icon
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			// The icon is centered horizontally and vertically within the icon zone. For example,
			// defaultRowHeight 100 and an image 48 high give y = (90 - 48) / 2 = 21.
			x = (width - image.getWidth(this)) / 2;
			y = (defaultRowHeight * 9 / 10 - image.getHeight(null)) / 2;
			g2d.drawImage(image, x, y, this);
			// 添加文字
			int textH = adapter.getStringH(textFont);
			int textW = adapter.getStringW(textFont, text);
			// The label is centered over the button image instead of below it.
			x += (image.getWidth(null) - textW) / 2;
			y += (image.getHeight(null) - textH) / 2;
			Rectangle rect = new Rectangle(x, y, textW, textH);
			Area area = new Area(rect);
			OriPainter.drawString(g, textFont, area, text, Color.WHITE);

		} else {

			if (round == null
					|| Double.compare(round.getWidth(), width) != 0 || Double.compare(round.getHeight(), height) != 0) {
				createRoundRectangle(x, y, width, height);
			}

			// The stroke and composite are saved so that the icon and text after the card are
			// drawn at full opacity with the original stroke.
			Stroke stroke = g2d.getStroke();
			g2d.setStroke(new BasicStroke(border)); // 设置线宽
			g.setColor(background);
			Composite composite = g2d.getComposite();
			// The fill and the outline each get their own alpha, so the border can be stronger
			// than the fill.
			g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, backgroudAlph));
			g2d.fill(round); // 绘制背景色
			g2d.setColor(borderColor);
			g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, borderAlph));
			g2d.draw(round); // 绘制描边

			g2d.setComposite(composite);

			g2d.setStroke(stroke);

			g2d.setFont(textFont);
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

			// icon
			x = (width - image.getWidth(null)) / 2;
			y = (defaultRowHeight * 9 / 10 - image.getHeight(null)) / 2;
			// Tall icons are held below the top inset rather than starting above it.
			if (y < getInsets().top) {
				y = getInsets().top;
			}
			g2d.drawImage(image, x, y, this);

			// text
			strs = cutString(text, width - 4 * adapter.getGlobalBaseSize("SPACING"));

			// The first baseline sits one text height below the icon zone. Each drawn line moves
			// down by the text height plus the bottom inset, and empty lines take no space.
			y = defaultRowHeight * 9 / 10 + adapter.getStringH(textFont);
			FontMetrics fm = g2d.getFontMetrics();
			g2d.setColor(foreground);
			for (String str : strs) {
				if (str != null && !str.isEmpty()) {
					x = (width - fm.stringWidth(str)) / 2;
					g2d.drawString(str, x, y);
					y = y + adapter.getStringH(textFont) + insets.bottom;
				}
				
			}

			// 添加数量角标
			if (count > 0) {
				Font f = adapter.getGlobalFont("SMALL_FONT");
				y = insets.top - adapter.getGlobalBaseSize("TABLE_CARD_NUMBER_UP");
				int rectheight = adapter.getGlobalBaseSize("TABLE_CARD_NUMBER_HEIGHT");
				int countwidth = adapter.getStringW(f, String.valueOf(count));
				int countheight = adapter.getStringH(f);
				int numRectW = rectheight + countwidth;
				int space = (width - image.getWidth(this)) / 2;
				if (numRectW / 2 > space) {
					x = width - numRectW;
				} else {
					x = space + image.getWidth(this) - numRectW / 2;
				}
				// 绘制角标底色
				g.setColor(countColor);
				g.fillRoundRect(x, y, rectheight + countwidth, rectheight, rectheight, rectheight);
				// 绘制数字
				x += (rectheight) / 2;
				y += (rectheight - countheight) / 2;
				Rectangle rect = new Rectangle(x, y, countwidth, countheight);
				Area area = new Area(rect);
				OriPainter.drawString(g, f, area, String.valueOf(count), Color.WHITE);
			}
		}

	}


	/**
	 * Shrinking by one keeps the right and bottom edges of the outline inside the component.
	 */
	private void createRoundRectangle(int x, int y, int width, int height) {
		round = new RoundRectangle2D.Double(x, y, width - 1, height - 1,
				adapter.getGlobalBaseSize("ROUND_CORNER_SIZE"), adapter.getGlobalBaseSize("ROUND_CORNER_SIZE"));
	}

	/**
	 * A null rule means "yyyy/MM/dd HH:mm"; a new formatter is built on each call.
	 */
	private String dateToString(Date dt, String dateFormatRule) {
		if (dateFormatRule == null) {
			dateFormatRule = "yyyy/MM/dd HH:mm";
		}
		SimpleDateFormat format = new SimpleDateFormat(dateFormatRule);
		return format.format(dt);
	}

	/**
	 * The canvas is the size of back, and fore is centered on it; a fore larger than back gets
	 * negative offsets and is clipped. Premultiplied ABGR keeps transparency.
	 */
	public static Image createSerImage(Image back, Image fore) {

		BufferedImage bi = new BufferedImage(back.getWidth(null), back.getHeight(null),
				BufferedImage.TYPE_4BYTE_ABGR_PRE);
		Graphics2D g = bi.createGraphics();

		g.drawImage(back, 0, 0, null);

		int x = (back.getWidth(null) - fore.getWidth(null)) / 2;
		int y = (back.getHeight(null) - fore.getHeight(null)) / 2;

		g.drawImage(fore, x, y, null);

		g.dispose();

		return bi;
	}

	/**
	 * Same compositing as createSerImage: back sets the canvas size and fore is centered on it.
	 */
	public static Image createVersonImage(Image back, Image fore) {

		BufferedImage bi = new BufferedImage(back.getWidth(null), back.getHeight(null),
				BufferedImage.TYPE_4BYTE_ABGR_PRE);
		Graphics2D g = bi.createGraphics();

		g.drawImage(back, 0, 0, null);

		int x = (back.getWidth(null) - fore.getWidth(null)) / 2;
		int y = (back.getHeight(null) - fore.getHeight(null)) / 2;

		g.drawImage(fore, x, y, null);

		g.dispose();

		return bi;
	}

	/**
	 * 刷新时根据label计算该label的实际行数
	 */
	private int getTitleRows(String title) {
		// Uses the configured card width, not a painted width, so it can run before any cell is
		// laid out; it also overwrites strs.
		int w = adapter.getGlobalBaseSize("TABLE_CARD_BIG_BORDER_WIDTH") - 4 * adapter.getGlobalBaseSize("SPACING");
		strs = cutString(title, w);
		return strs.size();
	}

	/**
	 * 切分字符
	 */
	private List<String> cutString(String text, int width) {
		List<String> texts = new ArrayList<String>();

		if (text == null || text.isEmpty()) {
			return texts;
		}
		// Text that fits on one line skips the loop.
		if (adapter.getStringW(textFont, text) <= width) {
			texts.add(text);
			return texts;
		}
		String line;
		int lastCut = 0;
		for (int i = 0; i < text.length(); i++) {
			line = text.substring(lastCut, (i + 1));
			if (adapter.getStringW(textFont, line) > width) {
				// 最后一行
				if (texts.size() == rowMax - 1) {
					// 回退字符直到加上省略号后放得下
					i--;
					line = text.substring(lastCut, i + 1) + "...";
					while (adapter.getStringW(textFont, line) > width) {
						i--;
						line = text.substring(lastCut, i + 1) + "...";
					}
					texts.add(line);
					break;
				} else {
					// 已经超宽，回退一个字符继续分割
					i--;
					line = text.substring(lastCut, i + 1);
					lastCut = i + 1;
					texts.add(line);

					// 上一行已经要到达最后一行了
					if (texts.size() == rowMax - 1) {
						// 最后一行放不开
						line = text.substring(lastCut, text.length());
						if (adapter.getStringW(textFont, line) > width) {
							// 换到下一行
							continue;
						} else {
							// 最后一行装的下那么直接终结循环
							texts.add(line);
							break;
						}
					}
				}
			}
			// Reaching the last character without an overflow adds the remainder as the final
			// line.
			if (i == text.length() - 1) {
				// 到最后一个字符时加入剩余部分
				texts.add(line);
			}
		}

		return texts;
	}

	// ---------更新资源配置----------

	public UIAdapterUtil getAdapter() {
		return adapter;
	}

	public void setAdapter(UIAdapterUtil adapter) {
		this.adapter = adapter;
	}

	/**
	 * JComponent's getInsets is replaced, so Swing and paintComponent both see the SPACING insets.
	 */
	public Insets getInsets() {
		return insets;
	}

	public void setInsets(Insets insets) {
		this.insets = insets;
	}

	/**
	 * Returns the current cell's card fill rather than the component's own background property.
	 */
	@Override
	public Color getBackground() {
		return background;
	}

	@Override
	public void setBackground(Color background) {
		this.background = background;
	}

	/**
	 * Returns the current cell's text color rather than the component's own foreground property.
	 */
	@Override
	public Color getForeground() {
		return foreground;
	}

	@Override
	public void setForeground(Color foreground) {
		this.foreground = foreground;
	}

	public Color getBorderColor() {
		return borderColor;
	}

	public void setBorderColor(Color borderColor) {
		this.borderColor = borderColor;
	}

	public float getBackgroudAlph() {
		return backgroudAlph;
	}

	public void setBackgroudAlph(float backgroudAlph) {
		this.backgroudAlph = backgroudAlph;
	}

	public float getBorderAlph() {
		return borderAlph;
	}

	public void setBorderAlph(float borderAlph) {
		this.borderAlph = borderAlph;
	}

	public float getTextAlph() {
		return textAlph;
	}

	public void setTextAlph(float textAlph) {
		this.textAlph = textAlph;
	}

	public Object getContent() {
		return content;
	}

	public void setContent(Object content) {
		this.content = content;
	}

	public Font getTextFont() {
		return textFont;
	}

	public void setTextFont(Font textFont) {
		this.textFont = textFont;
	}

	public Color getNormalBackground() {
		return normalBackground;
	}

	public void setNormalBackground(Color normalBackground) {
		this.normalBackground = normalBackground;
	}

	public Color getNormalForeground() {
		return normalForeground;
	}

	public void setNormalForeground(Color normalForeground) {
		this.normalForeground = normalForeground;
	}

	public Color getSelectBackground() {
		return selectBackground;
	}

	public void setSelectBackground(Color selectBackground) {
		this.selectBackground = selectBackground;
	}

	public Color getSelectForeground() {
		return selectForeground;
	}

	public void setSelectForeground(Color selectForeground) {
		this.selectForeground = selectForeground;
	}

	public Color getHoverBackground() {
		return hoverBackground;
	}

	public void setHoverBackground(Color hoverBackground) {
		this.hoverBackground = hoverBackground;
	}

	public Color getHoverForeground() {
		return hoverForeground;
	}

	public void setHoverForeground(Color hoverForeground) {
		this.hoverForeground = hoverForeground;
	}

	public Color getNormalBorderColor() {
		return normalBorderColor;
	}

	public void setNormalBorderColor(Color normalBorderColor) {
		this.normalBorderColor = normalBorderColor;
	}

	public Color getHoverBorderColor() {
		return hoverBorderColor;
	}

	public void setHoverBorderColor(Color hoverBorderColor) {
		this.hoverBorderColor = hoverBorderColor;
	}

	public Color getSelectBorderColor() {
		return selectBorderColor;
	}

	public void setSelectBorderColor(Color selectBorderColor) {
		this.selectBorderColor = selectBorderColor;
	}

	/**
	 * Takes a float, so it overloads rather than overrides JComponent.setBorder(Border); the value
	 * is the outline stroke width.
	 */
	public void setBorder(float border) {
		this.border = border;
	}

	public float getSelectBorderAlph() {
		return selectBorderAlph;
	}

	public void setSelectBorderAlph(float selectBorderAlph) {
		this.selectBorderAlph = selectBorderAlph;
	}

	public float getHoverBorderAlph() {
		return hoverBorderAlph;
	}

	public void setHoverBorderAlph(float hoverBorderAlph) {
		this.hoverBorderAlph = hoverBorderAlph;
	}

	public float getNormalBorderAlph() {
		return normalBorderAlph;
	}

	public void setNormalBorderAlph(float normalBorderAlph) {
		this.normalBorderAlph = normalBorderAlph;
	}

	public float getSelectAlph() {
		return selectAlph;
	}

	public void setSelectAlph(float selectAlph) {
		this.selectAlph = selectAlph;
	}

	public float getHoverAlph() {
		return hoverAlph;
	}

	public void setHoverAlph(float hoverAlph) {
		this.hoverAlph = hoverAlph;
	}

	public float getNormalAlph() {
		return normalAlph;
	}

	public void setNormalAlph(float normalAlph) {
		this.normalAlph = normalAlph;
	}

	/**
	 * Changes both the wrapped line count in paintComponent and the height from
	 * calculateCellHeight.
	 */
	public void setRowMax(int rowMax) {
		this.rowMax = rowMax;
	}

	/**
	 * Height is the icon zone plus one text height per title line plus (rows + 3) bottom insets.
	 * For example, 100, 14, 8 and two rows give 90 + 28 + 40 = 158. Null data gives 0.
	 */
	public int calculateCellHeight(Object data) {
		int rowHeight = 0;

		IconTableData tbData = (IconTableData) data;

		if (tbData == null) {
			return 0;
		}

		if (tbData.getDataType().equals(IconTableData.IconTableDataType.FUNCTION)) {
			rowHeight = functionCellImage.getHeight(null);
		}
		if (tbData.getDataType().equals(IconTableData.IconTableDataType.GROUP_SIMPLE)) {
			// Groups are sized by the sub item whose id equals the "current" field, which must
			// exist.
			tbData = getSubData(tbData);
		}

		String text = getSpecialLocaltitle(tbData);
		int rows = getTitleRows(text);

		if (rows > rowMax) {
			rows = rowMax;
		}
		rowHeight = defaultRowHeight * 9 / 10 + rows * adapter.getStringH(textFont)
				+ (rows + 3) * insets.bottom;

		return rowHeight;
	}

	/**
	 * Linear search that returns the first sub item whose id matches "current", or null.
	 */
	private IconTableData getSubData(IconTableData data) {
		IconTableData subData = null;
		String isid = (String) data.get("current");
		List<IconTableData> list = data.getSubList();
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getId().equals(isid)) {
				subData = list.get(i);
				break;
			}
		}
		return subData;
	}

	/**
	 * Needs a non-null "localtitle" and business data. "_serial" is appended when the serial
	 * number is non-null and not "0", and "_version" when the version is non-null and non-empty.
	 * For example, "Plan" with serial 2 and version "A" gives "Plan_2_A".
	 */
	private String getSpecialLocaltitle(IconTableData data) {
		StringBuilder localtitle = new StringBuilder((String) data.get("localtitle"));
		IsView isv = (IsView) data.getBusinessData();
		if (isv.get("serialno") != null && !isv.get("serialno").toString().equals("0")) {
			localtitle.append("_");
			localtitle.append(isv.get("serialno").toString());
		}
		if (isv.get("version") != null && !isv.get("version").equals("")) {
			localtitle.append("_");
			localtitle.append(isv.get("version").toString());
		}
		return localtitle.toString();
	}

}
