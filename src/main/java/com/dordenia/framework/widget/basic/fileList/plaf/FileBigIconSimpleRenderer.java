/*
 * Renders one file entry of a big-icon card table as a rounded, translucent card with an image on
 * top and a wrapped title below, or a centered tip message instead. JTable calls
 * getTableCellRendererComponent first, which copies the cell's data, colors, alphas, image and
 * height into fields; paintComponent then draws only from those fields, so the two calls must stay
 * paired and in that order. cutString wraps text into at most rowMax lines for both painting and
 * calculateCellHeight, which sizes each row from its title. In search state, characters that fall
 * inside a key's match are drawn in keyColor.
 */
package com.dordenia.framework.widget.basic.fileList.plaf;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.listView.IconTable;
import com.dordenia.framework.widget.basic.listView.IconTableData;
import com.dordenia.framework.widget.basic.listView.IconTableViewModel;
import com.dordenia.framework.widget.basic.listView.IconTablelCellRenderer;
import com.dordenia.platform.util.log.OriLog;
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

/**
 * One instance is reused for every cell, so all per-cell state lives in fields that each
 * getTableCellRendererComponent call overwrites.
 */
public class FileBigIconSimpleRenderer extends IconTablelCellRenderer {

	private UIAdapterUtil     adapter;
	private Insets            insets;
	private Color             background, foreground;
	private Color             borderColor;
	private float             backgroudAlph, borderAlph, textAlph;
	/**
	 * Raw value shown under the image; paintComponent turns a String, Long, Integer or Date into
	 * the text line.
	 */
	private Object            content;
	private Font              textFont;

	private Color             normalBackground, normalForeground, selectBackground, selectForeground, hoverBackground,
			hoverForeground;

	private Color             normalBorderColor, hoverBorderColor, selectBorderColor;

	private float             border;

	private float             selectBorderAlph, hoverBorderAlph, normalBorderAlph, selectAlph, hoverAlph, normalAlph;

	private Color             functionColor;

	private HashMap<Integer, Integer> rowHeights;
	/**
	 * curCellHeight is the height of the cell being painted; it keeps the previous cell's value
	 * when the model lookup is skipped or fails.
	 */
	private int               defaultRowHeight, curCellHeight;

	private IconTable         iconTable;
	private RoundRectangle2D  round;

	/**
	 * Image drawn for the current cell: the data's big icon, defaultImage when that is null, or
	 * the function image chosen by press and hover state.
	 */
	private Image             image;

	/**
	 * Drawn as a red number badge only when above zero; reset to zero for every cell.
	 */
	private int               count;
	private IconTableData     tableData;
	private Image             functionCellImage, functionCellNormalImage, functionCellHoverImage, functionCellClickImage;
	/**
	 * Last wrapped lines from cutString; getTitleRows also overwrites it when measuring heights.
	 */
	private List<String>      strs;
	private int               rowMax;                                                                        //换行显示末尾显示...的最大行数
	private IconTableViewModel viewModel;
	private Image             defaultImage;

	private boolean           searchState;                                                                   //文件名称关键字查询模式下，关键字高亮
	private List<String>      keys;
	private Color             keyColor;
	private String            showMsg;
	private Image             showTipIcon;

	/**
	 * Non-opaque, so the area outside the rounded card is left unpainted and the table shows
	 * through.
	 */
	public FileBigIconSimpleRenderer() {
		super();
		setOpaque(false);
		initResouse();
	}

	/**
	 * All sizes, fonts, colors and images come from the shared UIAdapterUtil by key; the alphas
	 * are fixed fractions applied through AlphaComposite when the card is filled and outlined.
	 */
	private void initResouse() {
		this.adapter = UIAdapterUtil.getInstance();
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
		backgroudAlph = 0.06f;
		hoverAlph = 0.15f;
		selectAlph = 0.15f;
		normalAlph = 0.06f;
		normalBorderAlph = 0.06f;
		selectBorderAlph = 0.25f;
		hoverBorderAlph = 0.6f;
		normalBorderColor = adapter.getGlobalColor("WHITE");
		selectBorderColor = adapter.getGlobalColor("BLACK");
		functionColor = adapter.getGlobalColor("BLACK");

		count = 0;
		border = 1f;
		// The image band is 9/10 of this height in both painting and calculateCellHeight, so a
		// change here moves the title of every card.
		defaultRowHeight = adapter.getGlobalBaseSize("TABLE_CARD_BIG_BORDER_HEIGHT");
		curCellHeight = defaultRowHeight;
		rowHeights = new HashMap<Integer, Integer>();

		functionCellNormalImage = adapter.getGlobalImage("basic/filelist/notepad.png");
		functionCellHoverImage = adapter.getGlobalImage("basic/filelist/notepad.png");
		functionCellClickImage = adapter.getGlobalImage("basic/filelist/notepad.png");
		functionCellImage = functionCellNormalImage;

		rowMax = 3;
		keyColor = adapter.getGlobalColor("LOCALFILE_KEY_COLOR");
		defaultImage = adapter.getGlobalImage("basic/filelist/default.png");
		showTipIcon = adapter.getGlobalImage("basic/filelist/infomation.png");
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		// The cast requires the renderer to be installed on an IconTable; any other JTable fails
		// here.
		iconTable = (IconTable) table;
		count = 0;
		showMsg = "";
		viewModel = iconTable.getViewModel();
		if (!iconTable.isOutOfMaxSize(row, column)) {
			try {
				// Heights are stored per linear index of the cell, not per row, because cards in
				// one table row can differ in height.
				curCellHeight = viewModel.getCellHeightList().get(iconTable.getLinearIndex(row, column));
			}
			catch (Exception e) {//当记录缩小时，iconTable视图数量大于新数据数量，值取不到
				OriLog.getLogger(FileBigIconSimpleRenderer.class).error(OriLog.logStack(e));
			}
		}

		if (value == null) {
			this.tableData = null;
		}
		else {
			tableData = (IconTableData) value;

			// A non-null showMsg skips all color and image selection, so the message is painted
			// with whatever foreground the previous cell left.
			if (tableData.get("showMsg") != null) {//优先级高的属性
				this.showMsg = (String) tableData.get("showMsg");
			}

			else {
				this.showMsg = "";
				// Function cells only switch their image between pressed, hovered and normal;
				// pressed wins when the cell is both pressed and hovered.
				if (tableData.getDataType().equals(IconTableData.IconTableDataType.FUNCTION)) {//悬浮效果
					if (iconTable.getPressedRowIndex() == row && iconTable.getPressedColumnIndex() == column) {
						functionCellImage = functionCellClickImage;
					}
					else if (iconTable.getHoverRowIndex() == row
							&& iconTable.getHoverColumnIndex() == column) {
						functionCellImage = functionCellHoverImage;
					}
					else {
						functionCellImage = functionCellNormalImage;
					}
				}
				else {
					// Selection wins over hover; hover and normal both keep normalForeground, so
					// only the fill and border change on hover.
					if (isSelected) {//选中状态
						background = selectBackground;
						foreground = selectForeground;
						backgroudAlph = selectAlph;
						borderAlph = selectBorderAlph;
						borderColor = selectBorderColor;
					}
					else {//悬浮状态
						if (iconTable.getHoverRowIndex() == row && iconTable.getHoverColumnIndex() == column) {
							if (value != null) {
								background = hoverBackground;
								backgroudAlph = hoverAlph;
								borderAlph = hoverBorderAlph;
								borderColor = hoverBorderColor;
							}
						}
						else {//正常状态
							backgroudAlph = normalAlph;
							background = normalBackground;
							borderAlph = normalBorderAlph;
							borderColor = normalBorderColor;
						}
						foreground = normalForeground;
					}
				}
				//设置单元格内显示的图片和文字
				if (tableData.getDataType().equals(IconTableData.IconTableDataType.DATA)) {
					image = tableData.getBigIcon();
					if (image == null) {
						image = defaultImage;
					}
					content = tableData.get("localtitle");
				}
				else if (tableData.getDataType().equals(IconTableData.IconTableDataType.FUNCTION)) {
					image = functionCellImage;
					content = tableData.get("localtitle");
				}
			}
		}
		return this;
	}

	/**
	 * 绘制单元格.
	 */
	@Override
	public void paintComponent(Graphics g) {

		if (tableData == null) {// 如果数据为空，不绘制
			return;
		}

		Graphics2D g2d = (Graphics2D) g;
		// Message mode: the message replaces the card, and the tip icon sits left of the first
		// line.
		if (showMsg != null && !showMsg.isEmpty()) {//做优先级显示，替代内容显示

			int x = 0;
			// Starts a quarter of the height from the top: for a height of 200, y is 100 - 50 =
			// 50.
			int y = getHeight() / 2 - getHeight() / 4;

			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2d.setFont(textFont);
			g2d.setColor(foreground);

			// The wrap width leaves room for the icon and four spacings so that the icon plus text
			// still fit centered.
			this.strs = cutString(showMsg, getWidth() - showTipIcon.getWidth(this) - 4
					* adapter.getGlobalBaseSize("SPACING")); //如果显示多行则进行切割
			for (int i = 0; i < strs.size(); i++) {
				String str = strs.get(i);
				// Each line is centered together with the icon and the 2-pixel gap, which is why
				// the text is drawn at x plus icon width plus 2.
				x = (getWidth() - g2d.getFontMetrics().stringWidth(str) - showTipIcon.getWidth(this) - 2) / 2;
				if (i == 0) {//第一行要加个提示图片
					g2d.drawImage(
							showTipIcon,
							x,
							y - showTipIcon.getHeight(this) / 3 - showTipIcon.getHeight(this) / 2,
							this);
				}

				g2d.drawString(str, x + showTipIcon.getWidth(this) + 2, y);
				y = y + adapter.getStringH(textFont) + insets.bottom;
			}

			return;
		}

		String text = null;
		if (content != null) {
			if (content instanceof String) {
				text = (String) content;
			}
			else if (content instanceof Long) {//文件大小
				text = OFileTool.longToFileSize((Long) content);
			}
			else if (content instanceof Date) {
				text = this.dateToString((Date) content, null);
			}

			else if (content instanceof Integer) {//文件大小
				// Integer sizes are widened and formatted exactly like Long sizes.
				String con = String.valueOf((Integer) content);
				text = OFileTool.longToFileSize(Long.parseLong(con));
			}
		}

		int x = 0, y = 0;
		int width = getWidth();
		// Row margin is removed so the card does not fill the gap between rows.
		int height = curCellHeight - iconTable.getRowMargin();

		if (tableData.getDataType().equals(IconTableData.IconTableDataType.FUNCTION)) {
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			x = (width - image.getWidth(this)) / 2;//水平居中
			// The image is centered vertically in the top band of 9/10 of the default height, not
			// in the actual cell height.
			y = (defaultRowHeight * 9 / 10 - image.getHeight(null)) / 2;
			g2d.drawImage(image, x, y, this);
			int textH = adapter.getStringH(textFont);
			int textW = adapter.getStringW(textFont, text);

			// The label is centered over the image itself and drawn in white inside a rectangle of
			// its measured size.
			x = x + (image.getWidth(null) - textW) / 2;
			y = y + (image.getHeight(null) - textH) / 2;

			Rectangle rect = new Rectangle(x, y, textW, textH);
			Area area = new Area(rect);
			OriPainter.drawString(g, textFont, area, text, Color.WHITE);
		}
		else {
			//绘制边框
			if (round == null || Double.compare(round.getWidth(), width) != 0
					|| Double.compare(round.getHeight(), height) != 0) {
				createRoundRectangle(x, y, width, height);
			}
			// Stroke and composite are saved and restored so the translucency and border width do
			// not leak into image and text drawing.
			Stroke stroke = g2d.getStroke();
			g2d.setStroke(new BasicStroke(border));
			g.setColor(background);
			Composite composite = g2d.getComposite();
			// The fill and the outline use separate alphas, so the border can be stronger than the
			// fill, as in hover at 0.6 against 0.15.
			g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, backgroudAlph));
			g2d.fill(round);
			g2d.setColor(borderColor);
			g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, borderAlph));
			g2d.draw(round);
			g2d.setComposite(composite);
			g2d.setStroke(stroke);

			//绘制图片
			g2d.setFont(textFont);
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

			x = (width - image.getWidth(null)) / 2;//水平居中

			y = (defaultRowHeight * 9 / 10 - image.getHeight(null)) / 2;

			// Keeps a tall image from starting above the top inset when the band is smaller than
			// the image.
			if (y < getInsets().top) {//保持在上边缘以内
				y = getInsets().top;
			}
			g2d.drawImage(image, x, y, this);

			//绘制文字
			this.strs = cutString(text, width - 4 * adapter.getGlobalBaseSize("SPACING")); //如果显示多行则进行切割

			// First baseline sits one text height below the image band; each following line moves
			// down by text height plus the bottom inset.
			y = defaultRowHeight * 9 / 10 + adapter.getStringH(textFont);

			FontMetrics fm = g2d.getFontMetrics();

			int[][] index = null;
			// For each key, only the first occurrence in the full text is recorded, as inclusive
			// start and end character positions, or -1 and -1 when absent.
			if (isSearchState()) {//计算关键字位置，用于高亮
				int size = keys.size();
				index = new int[size][2];
				for (int i = 0; i < size; i++) {//每个关键字在文本中的位置
					String key = keys.get(i);
					int start = text == null ? -1 : text.indexOf(key);
					int end = 0;
					if (start >= 0) {//不等于-1的情况下才设置开始,结束位置
						// Inclusive end: a key of length 3 at position 0 covers positions 0 to 2.
						end = start + key.length() - 1; //结束位置
						index[i][0] = start;
						index[i][1] = end;
					}
					else {
						index[i][0] = -1;
						index[i][1] = -1;
					}
				}
			}

			for (int ind = 0; ind < strs.size(); ind++) {//逐行绘制
				String filename = strs.get(ind);
				g2d.setColor(foreground);
				// Empty lines come from cutString when one character is wider than the width, and
				// are skipped without moving y.
				if (filename == null || filename.isEmpty()) {
					continue;
				}

				if (isSearchState()) {
					// In search mode each character is drawn separately so it can take its own
					// color; the line is still centered on its full width.
					x = (width - fm.stringWidth(filename)) / 2;
					for (int i = 0; i < filename.length(); i++) {

						for (int j = 0; j < index.length; j++) {//每个关键字范围
							int[] is = index[j];
							// Converts the position within the line to a position in the full text
							// by adding the lengths of all earlier lines: for the second line of
							// "abcd" split as "ab" and "cd", character 0 is text position 2.
							int indinText = i;
							for (int k = 0; k < ind; k++) {
								String cutString = strs.get(k);
								indinText = indinText + cutString.length();
							}

							// A key with -1 bounds never matches, because text positions start at
							// 0.
							if ((is[0] < indinText && indinText < is[1]) || is[0] == indinText
									|| is[1] == indinText) {
								g2d.setColor(keyColor);
								break;
							}
							// Resets to the normal color only after every key has been checked
							// without a match.
							if (j == index.length - 1) {//比较到最后一个还未满足条件
								g2d.setColor(foreground);
							}
						}

						g2d.drawString(String.valueOf(filename.charAt(i)), x, y);
						x = x + fm.stringWidth(String.valueOf(filename.charAt(i)));
					}
					y = y + adapter.getStringH(textFont) + insets.bottom;
				}
				else {
					x = (width - fm.stringWidth(filename)) / 2;
					g2d.drawString(filename, x, y);
					y = y + adapter.getStringH(textFont) + insets.bottom;
				}

			}

			if (count > 0) {//数量标识框
				Font f = adapter.getGlobalFont("SMALL_FONT");
				// The badge is lifted above the top inset by the configured offset so it overlaps
				// the card's upper edge.
				y = insets.top - adapter.getGlobalBaseSize("TABLE_CARD_NUMBER_UP");//预留空间
				int rectheight = adapter.getGlobalBaseSize("TABLE_CARD_NUMBER_HEIGHT");
				int countwidth = adapter.getStringW(f, String.valueOf(count));
				int countheight = adapter.getStringH(f);

				// The badge is a pill whose caps are half its height on each side, so its width is
				// the height plus the number's width.
				int numRectW = rectheight + countwidth;
				int space = (width - image.getWidth(this)) / 2;
				// The badge is centered on the image's right edge unless half of it would pass the
				// card edge: with width 120, image 64 and badge 30, space is 28, 15 fits, and x is
				// 28 + 64 - 15 = 77.
				if ((numRectW / 2) > space) {
					x = width - numRectW;
				}
				else {
					x = space + image.getWidth(this) - numRectW / 2;
				}
				g.setColor(adapter.getGlobalColor("RED"));
				g.fillRoundRect(x, y, rectheight + countwidth, rectheight, rectheight, rectheight);
				x = x + rectheight / 2;
				y = y + (rectheight - countheight) / 2;
				Rectangle rect = new Rectangle(x, y, countwidth, countheight);

				Area area = new Area(rect);
				OriPainter.drawString(g, f, area, String.valueOf(count), Color.WHITE);
			}
		}

	}

	private void createRoundRectangle(int x, int y, int width, int height) {
		// One pixel is taken off width and height so the outline stroke stays inside the component
		// bounds.
		round = new RoundRectangle2D.Double(x, y, width - 1,
				height - 1, adapter.getGlobalBaseSize("ROUND_CORNER_SIZE"),
				adapter.getGlobalBaseSize("ROUND_CORNER_SIZE"));
	}

	/**
	 * A null rule falls back to a year/month/day hour:minute pattern.
	 */
	private String dateToString(Date dt, String dateFormatRule) {
		if (dateFormatRule == null) {
			dateFormatRule = "yyyy/MM/dd HH:mm";
		}
		SimpleDateFormat format = new SimpleDateFormat(dateFormatRule);
		return format.format(dt);
	}

	//合并图片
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

	//合并图片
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
	 * Measures against the configured card width, since row heights are computed before any cell
	 * has a real size; as a side effect it replaces strs.
	 */
	private int getTitleRows(String title) {
		int w = adapter.getGlobalBaseSize("TABLE_CARD_BIG_BORDER_WIDTH") - 4
				* adapter.getGlobalBaseSize("SPACING");
		this.strs = cutString(title, w);
		return strs.size();
	}

	//按宽度切分文本为多行，超过最大行数时末行以...结尾
	private List<String> cutString(String text, int width) {
		if (text == null || text.isEmpty()) {
			return new ArrayList<String>();
		}
		List<String> texts = new ArrayList<String>();
		char[] toCharArray = text.toCharArray();
		StringBuilder builder = new StringBuilder();
		int j = 0;
		for (int i = 0; i < toCharArray.length && texts.size() <= rowMax; i++) { //超过最大行，直接跳出循环

			builder.append(toCharArray[i]);
			int stringW = adapter.getStringW(textFont, builder.toString());
			if (stringW > width) {//单元格宽度
				builder.deleteCharAt(builder.length() - 1);
				texts.add(builder.toString());
				builder = new StringBuilder();
				builder.append(toCharArray[i]);
			}

			if (i == toCharArray.length - 1) {
				texts.add(builder.toString());
			}

		}
		//设置省略后的文本
		if (texts.size() > rowMax) {
			String lastString = texts.get(rowMax - 1);
			lastString = lastString.substring(0, lastString.length() - 1) + "...";
			for (int i = texts.size() - 1; i >= rowMax - 1; i--) {
				texts.remove(i);
			}
			texts.add(lastString);
		}
		return texts;
	}

	@Override
	public int calculateCellHeight(Object data) {//计算该单元格的高度
		int rowHeight = 0;
		IconTableData tbData = (IconTableData) data;
		if (tbData == null) {
			return 0;
		}
		if (tbData.getDataType().equals(IconTableData.IconTableDataType.FUNCTION)) {
			// This value is replaced a few lines below, so function cells get the same title-based
			// height as data cells.
			rowHeight = functionCellImage.getHeight(null);
		}
		// Grouped entries are measured by the sub item currently shown, not by the group's own
		// title.
		if (tbData.getDataType().equals(IconTableData.IconTableDataType.GROUP_SIMPLE)) {//如果是分组数据，取当前子数据
			tbData = getSubData(tbData);
		}
		String text = tbData == null ? null : (String) tbData.get("localtitle");
		// A missing title gives zero lines, so the height is the band and the insets alone.
		int rows = getTitleRows(text);//计算该内容需要绘制的行数
		if (rows > rowMax) {
			rows = rowMax;
		}
		rowHeight = defaultRowHeight * 9 / 10 + rows * (adapter.getStringH(textFont) + insets.bottom)
				+ (3 * insets.bottom);
		return rowHeight;
	}

	/**
	 * Returns the sub item whose id equals the group's "current" value, or null when no sub item
	 * matches.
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

	public UIAdapterUtil getAdapter() {
		return adapter;
	}

	public void setAdapter(UIAdapterUtil adapter) {
		this.adapter = adapter;
	}

	@Override
	public Insets getInsets() {
		return insets;
	}

	public void setInsets(Insets insets) {
		this.insets = insets;
	}

	@Override
	public Color getBackground() {
		return background;
	}

	@Override
	public void setBackground(Color background) {
		this.background = background;
	}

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

	public void setRowMax(int rowMax) {
		this.rowMax = rowMax;
	}

	public String getShowMsg() {
		return showMsg;
	}

	public void setShowMsg(String showMsg) {
		this.showMsg = showMsg;
	}

	public boolean isSearchState() {
		return searchState;
	}

	public void setSearchState(boolean searchState) {
		this.searchState = searchState;
	}

	public Color getKeyColor() {
		return keyColor;
	}

	public void setKeyColor(Color keyColor) {
		this.keyColor = keyColor;
	}

	public List<String> getKeys() {
		return keys;
	}

	public void setKeys(List<String> keys) {
		this.keys = keys;
	}

}
