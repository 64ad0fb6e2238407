/*
 * Paints each cell of an icon table as a rounded card showing a file's icon, a title wrapped to at
 * most rowMax lines, its modification time and its size, or instead a centred tip icon with a
 * message. The table calls getTableCellRendererComponent first, which stores the cell's data,
 * height and state colours in fields; paintComponent then reads those fields, so this single
 * renderer instance carries state from one cell to the next. calculateCellHeight wraps the title
 * with the same cutString routine used for painting, so the row height matches the number of title
 * lines drawn. In search mode, title characters inside a key's first match are drawn in the key
 * colour.
 */
package com.dordenia.framework.widget.basic.fileList.plaf;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.listView.IListView;
import com.dordenia.framework.widget.basic.listView.IconTable;
import com.dordenia.framework.widget.basic.listView.IconTableData;
import com.dordenia.framework.widget.basic.listView.IconTableData.IconTableDataType;
import com.dordenia.framework.widget.basic.listView.IconTableViewModel;
import com.dordenia.framework.widget.basic.listView.IconTablelCellRenderer;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.paint.OPaintTool;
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
 * 文件卡片列表TableCellRender
 */
public class FileMiddleSimpleRenderer extends IconTablelCellRenderer {

	/**
	 * UI适配工具
	 */
	private UIAdapterUtil adapter;

	/**
	 * Uniform padding from the global SPACING size; left is the gap before the icon and between
	 * icon and text, bottom is the gap between text lines.
	 */
	private Insets insets;

	/**
	 * Together with foreground, borderColor and the two alphas below, this is the state chosen for
	 * the cell being rendered; each render call may overwrite it and paintComponent reads it.
	 */
	private Color background;

	private Color foreground;

	private Color borderColor;

	private float backgroudAlph;

	private float borderAlph;

	private float textAlph;

	private Object content;

	private Font textFont;

	/**
	 * The normal, select and hover colours and alphas are palettes that get copied into the
	 * current state fields according to selection and hover.
	 */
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

	/**
	 * 功能项悬停时的背景色
	 */
	private Color functionColor;

	/**
	 * 单元格高度
	 */
	private int defaultRowHeight;

	/**
	 * Height of the cell being painted; if the view model lookup fails or the cell is beyond the
	 * table's max size, the previous cell's value is kept.
	 */
	private int curCellHeight;

	/**
	 * 标题换行后各行的字符串列表
	 */
	private List<String> strs;

	/**
	 * 单元格最大行数
	 */
	private int rowMax;

	/**
	 * Table from the last render call, read again in paintComponent for its row margin.
	 */
	private IconTable iconTable;

	/**
	 * Cached card outline, rebuilt only when the painted width or height changes.
	 */
	private RoundRectangle2D round;

	/**
	 * Icon of the current cell, falling back to defaultImage; calculateCellHeight sets it as well.
	 */
	private Image imag;

	/**
	 * Badge number; reset to 0 on every render call and drawn only when above zero.
	 */
	private int count;

	IconTableData tableData;

	private IconTableViewModel viewModel;

	private Image defaultImage;

	/**
	 * When true, paintComponent colours characters that match entries of keys, so keys must then
	 * be set.
	 */
	private boolean searchState;

	private List<String> keys;

	/**
	 * 搜索关键的颜色
	 */
	private Color keyColor;

	/**
	 * 单元格中显示的提示消息
	 */
	private String showMsg;

	private Image showTipIcon;

	public FileMiddleSimpleRenderer() {
		// Not opaque, so only the rounded card is painted and the table shows through around it.
		this.setOpaque(false);
		initResouse();
	}

	/**
	 * Loads fonts, colours, images and sizes from the global UI adapter; paintComponent and
	 * cutString use these fields without null checks, so this runs in the constructor.
	 */
	private void initResouse() {
		adapter = UIAdapterUtil.getInstance();
		int inset = adapter.getGlobalBaseSize("SPACING");
		insets = new Insets(inset, inset, inset, inset);

		textFont = adapter.getGlobalFont("DESCRIPTION_FONT");

		// 选中背景和前景色
		selectBackground = this.adapter.getGlobalColor("BLACK");
		selectForeground = this.adapter.getGlobalColor("BLACK");
		// 鼠标经过背景色
		hoverBackground = this.adapter.getGlobalColor("WHITE");
		hoverForeground = this.adapter.getGlobalColor("WHITE");
		// 正常状态
		normalBackground = this.adapter.getGlobalColor("WHITE");
		normalForeground = this.adapter.getGlobalColor("BLACK");

		hoverBorderColor = this.adapter.getGlobalColor("WHITE");

		// Alphas are AlphaComposite factors in [0,1]: fills use 0.06 normally and 0.15 on hover or
		// selection, borders use 0.06, 0.25 when selected and 0.6 on hover.
		backgroudAlph = 0.06f;
		hoverAlph = 0.15f;
		selectAlph = 0.15f;
		normalAlph = 0.06f;

		normalBorderAlph = 0.06f;
		selectBorderAlph = 0.25f;
		hoverBorderAlph = 0.6f;

		normalBorderColor = this.adapter.getGlobalColor("WHITE");
		selectBorderColor = this.adapter.getGlobalColor("BLACK");

		functionColor = this.adapter.getGlobalColor("BLACK");

		count = 0;

		border = 1.0f;

		defaultRowHeight = this.adapter.getGlobalBaseSize("TABLE_CARD_SMALL_BORDER_HEIGHT");
		curCellHeight = defaultRowHeight;
		// Caps title lines both when wrapping for paint and when computing the row height.
		rowMax = 2;

		defaultImage = this.adapter.getGlobalImage("basic/filelist/default.png");

		keyColor = this.adapter.getGlobalColor("LOCALFILE_KEY_COLOR");

		showTipIcon = adapter.getGlobalImage("basic/filelist/infomation.png");
	}

	/**
	 * Records what paintComponent needs for one cell and returns this same component. Message
	 * cells skip colour selection; otherwise selected cells take the select palette, the hovered
	 * cell the hover palette, and others the normal palette.
	 */
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		iconTable = (IconTable) table;
		count = 0;
		showMsg = "";
		viewModel = iconTable.getViewModel();
		// Cell height is taken from the view model's list at the cell's linear index; any
		// exception is only logged.
		if (!iconTable.isOutOfMaxSize(row, column)) {
			try {
				curCellHeight = (int) viewModel.getCellHeightList().get(iconTable.getLinearIndex(row, column));
			} catch (Exception e) {
				OriLog.getLogger(FileMiddleSimpleRenderer.class).error(OriLog.logStack(e));
			}

		}
		if (value == null) {
			tableData = null;
		} else {
			tableData = (IconTableData) value;

			// A non-null showMsg entry makes this a message cell, painted as tip icon and text
			// only.
			if (tableData.get("showMsg") != null) {
				showMsg = (String) tableData.get("showMsg");
			} else {
				showMsg = "";
				// Only DATA cells load an icon and the data map; FUNCTION cells are never painted
				// past the early return in paintComponent.
				if (tableData.getDataType().equals(IconTableDataType.DATA)) {
					imag = tableData.getMiddleIcon();
					if (imag == null) {
						imag = defaultImage;
					}
					content = tableData.getDataMap();
				} else if (tableData.getDataType().equals(IconTableDataType.FUNCTION)) {
				}
				if (isSelected) {
					background = selectBackground;
					foreground = selectForeground;
					backgroudAlph = selectAlph;
					borderAlph = selectBorderAlph;
					borderColor = selectBorderColor;
				} else {
					// Hover matches the table's exact hover row and column; a hovered FUNCTION
					// cell takes functionColor as background but keeps whatever borderColor was
					// set before.
					if (iconTable.getHoverRowIndex() == row && iconTable.getHoverColumnIndex() == column) {
						if (value != null) {
							if (((IconTableData) value).getDataType().equals(IconTableDataType.FUNCTION)) {
								background = functionColor;
								backgroudAlph = hoverAlph;
								borderAlph = hoverBorderAlph;
							} else {
								background = hoverBackground;
								backgroudAlph = hoverAlph;
								borderAlph = hoverBorderAlph;
								borderColor = hoverBorderColor;
							}
						}
					} else {
						backgroudAlph = normalAlph;
						background = normalBackground;
						borderAlph = normalBorderAlph;
						borderColor = normalBorderColor;
					}
					// Unselected cells use the normal foreground whether hovered or not.
					foreground = normalForeground;
				}
			}
		}
		return this;
	}

	/**
	 * Draws the card fill and border, then icon, optional badge, title lines and the two info
	 * lines, all positioned from the fields set by the last render call.
	 */
	@Override
	public void paintComponent(Graphics g) {
		if (tableData == null) {
			return;
		}

		if (tableData.getDataType().equals(IconTableDataType.FUNCTION)) {
			return;
		}

		Graphics2D g2d = (Graphics2D) g;

		if (showMsg != null && !showMsg.isEmpty()) {
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

			g2d.setFont(textFont);

			g2d.setColor(foreground);

			// Icon, a 2 px gap and the text are centred as one group: width 200, text 100 and icon
			// 16 give icon x = (200-100-16-2)/2 = 41 and text x = 59; the text baseline sits at
			// half height.
			g2d.drawImage(showTipIcon, (this.getWidth() - g2d.getFontMetrics().stringWidth(showMsg) - showTipIcon.getWidth(this) - 2) / 2, this.getHeight() / 2 - showTipIcon.getHeight(this) / 3 - showTipIcon.getHeight(this) / 2, this);

			g2d.drawString(showMsg, (this.getWidth() - g2d.getFontMetrics().stringWidth(showMsg) - showTipIcon.getWidth(this) - 2) / 2 + showTipIcon.getWidth(this) + 2, this.getHeight() / 2);

			return;
		}

		// The row margin is excluded so cards in neighbouring rows do not touch.
		int x = 0, y = 0, width = getWidth(), height = curCellHeight - iconTable.getRowMargin();

		if (round == null || (Double.compare(round.getWidth(), width) != 0) || (Double.compare(round.getHeight(), height) != 0)) {
			createRoundRectangle(x, y, width, height);
		}
		// Stroke and composite are saved and restored so the text below is drawn opaque and the
		// caller's Graphics keeps its state.
		Stroke stroke = g2d.getStroke();
		g2d.setStroke(new BasicStroke(border));

		g.setColor(background);
		Composite composite = g2d.getComposite();
		// 绘制填充背景
		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, backgroudAlph));
		g2d.fill(round);

		g2d.setColor(borderColor);
		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, borderAlph));
		g2d.draw(round);

		g2d.setComposite(composite);

		g2d.setStroke(stroke);

		g2d.setFont(textFont);

		String title = null;
		String updatetime = null;
		String dsize = null;
		// A HashMap supplies localtitle, updatedtime and dsize; any other non-null content gets a
		// localized no-title text, a zero date and 1 KB.
		if (content != null) {
			if (content instanceof HashMap) {
				Object objtitle = ((HashMap) content).get("localtitle");
				title = objToString(objtitle);
				Object date = ((HashMap) content).get("updatedtime");
				updatetime = objToString(date);
				Object objdsize = ((HashMap) content).get("dsize");
				if (objdsize == null) {
					dsize = "1 KB";
				} else {
					// dsize is parsed as a byte count, so a value that is not a plain long makes
					// Long.parseLong throw NumberFormatException.
					dsize = OFileTool.longToFileSize(Long.parseLong(objToString(objdsize)));
				}
			} else {
				title = UIAdapterUtil.getInstance().getGlobalString("Widget_FileName_Notitle");
				updatetime = "0000/00/00";
				dsize = "1 KB";
			}
		}
		// 绘制图形
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		x = insets.left;
		// Icon is centred vertically, then clamped between 2 and insets.top: height 80, icon 48,
		// inset 8 gives (80-48)/2 = 16, clamped to 8.
		y = (height - imag.getHeight(this)) / 2;
		if (y > insets.top) {
			y = insets.top;
		} else if (y < 2) {
			y = 2;
		}
		g2d.drawImage(imag, x, y, this);

		// 绘制数量角标
		if (count > 0) {
			Font f = adapter.getGlobalFont("SMALL_FONT");
			y = y - adapter.getGlobalBaseSize("TABLE_CARD_NUMBER_UP");
			if (y < 0) {
				y = 0;
			}
			int rectheight = adapter.getGlobalBaseSize("TABLE_CARD_NUMBER_HEIGHT");
			int countwidth = adapter.getStringW(f, String.valueOf(count));
			int countheight = adapter.getStringH(f);
			// The red pill's right edge lines up with the start of the text column, and it is
			// raised by TABLE_CARD_NUMBER_UP but not above 0.
			x = imag.getWidth(this) + 2 * insets.left - rectheight - countwidth;
			g.setColor(adapter.getGlobalColor("RED"));
			g.fillRoundRect(x, y, rectheight + countwidth, rectheight, rectheight, rectheight);
			x = x + rectheight / 2;
			y = y + (rectheight - countheight) / 2;
			Rectangle rect = new Rectangle(x, y, countwidth, countheight);
			Area area = new Area(rect);
			OriPainter.drawString(g, f, area, String.valueOf(count), Color.WHITE);
		}

		// 绘制标题
		int rectw = width - imag.getWidth(this) - 3 * insets.left;
		int recth = adapter.getStringH(textFont);
		x = imag.getWidth(this) + 2 * insets.left;
		y = (height - 3 * recth - 2 * insets.bottom) / 2;
		Rectangle titleR = new Rectangle(x, y, rectw, recth);
		g2d.setFont(textFont);
		FontMetrics fm = g2d.getFontMetrics();
		strs = cutString(title, rectw);
		// Centres the title lines plus the two info lines: height 80, line height 16, bottom inset
		// 8 and two title lines give (80-4*16-16)/2 = 0.
		y = (height - (strs.size() + 2) * recth - 2 * insets.bottom) / 2;

		int[][] index = null;
		// For each key, stores the inclusive start and end of its first occurrence in the full
		// title, or -1 and -1 if absent: key "port" in "report" gives 2 and 5.
		if (isSearchState()) {
			int size = getKeys().size();
			index = new int[size][2];
			for (int i = 0; i < size; i++) {
				String key = getKeys().get(i);
				int start = title.indexOf(key);
				int end = 0;
				if (start >= 0) {
					end = start + key.length() - 1;
					index[i][0] = start;
					index[i][1] = end;
				} else {
					index[i][0] = -1;
					index[i][1] = -1;
				}
			}
		}

		for (int ind = 0; ind < strs.size(); ind++) {
			String filename = strs.get(ind);
			g2d.setColor(foreground);
			if (filename != null && !filename.isEmpty()) {
				if (isSearchState()) {
					// Search mode draws one character at a time so each can take its own colour,
					// advancing x by that character's width.
					x = imag.getWidth(this) + 2 * insets.left;
					for (int i = 0; i < filename.length(); i++) {
						for (int j = 0; j < index.length; j++) {
							int[] is = index[j];
							int indinText = i;
							// Converts the position in this line to a position in the full title
							// by adding the lengths of the earlier lines.
							for (int k = 0; k < ind; k++) {
								String cutString = strs.get(k);
								indinText = indinText + cutString.length();
							}
							// Inclusive range test, so both the first and the last matched
							// character are highlighted.
							if ((is[0] < indinText && indinText < is[1]) || is[0] == indinText || is[1] == indinText) {
								g2d.setColor(getKeyColor());
								break;
							} else {
								if (j == index.length - 1) {
									g2d.setColor(foreground);
								}
							}
						}
						titleR = new Rectangle(x, y, fm.stringWidth(String.valueOf(filename.charAt(i))), recth);
						OriPainter.drawString(g2d, textFont, new Area(titleR), String.valueOf(filename.charAt(i)), g2d.getColor());
						x += fm.stringWidth(String.valueOf(filename.charAt(i)));
					}
					y = y + adapter.getStringH(textFont) + insets.bottom;
				} else {
					titleR = new Rectangle(x, y, rectw, recth);
					OriPainter.drawString(g2d, textFont, new Area(titleR), filename, foreground);
					y = y + adapter.getStringH(textFont) + insets.bottom;
				}
			}
		}
		// 绘制文件修改时间
		x = imag.getWidth(this) + 2 * insets.left;
		// Label and value are cut by fetchReadStringInArea to fit the text column width.
		StringBuilder builder = new StringBuilder(UIAdapterUtil.getInstance().getGlobalString("Widget_File_ModificationTime"));
		builder.append(updatetime);
		updatetime = OPaintTool.fetchReadStringInArea(builder.toString(), rectw, fm);
		Rectangle updatetimeR = new Rectangle(x, y, rectw, recth);
		OriPainter.drawString(g2d, textFont, new Area(updatetimeR), updatetime, foreground);
		// 绘制文件大小
		StringBuilder bsize = new StringBuilder(UIAdapterUtil.getInstance().getGlobalString("Widget_File_Size"));
		bsize.append(dsize);
		dsize = OPaintTool.fetchReadStringInArea(bsize.toString(), rectw, fm);
		// Size line sits one text height plus the bottom inset below the time line.
		Rectangle sizeR = new Rectangle(x, y + recth + insets.bottom, rectw, recth);
		OriPainter.drawString(g2d, textFont, new Area(sizeR), dsize, foreground);

	}

	private void createRoundRectangle(int x, int y, int width, int height) {
		// Width and height are reduced by 1 so the 1 px border stroke stays inside the component
		// bounds.
		round = new RoundRectangle2D.Double(x, y, width - 1, height - 1, adapter.getGlobalBaseSize("ROUND_CORNER_SIZE"), adapter.getGlobalBaseSize("ROUND_CORNER_SIZE"));
	}

	/**
	 * Draws fore over back at the origin into a new premultiplied ABGR image the size of back, so
	 * parts of fore beyond it are clipped; back must be loaded, since an unknown width of -1 makes
	 * BufferedImage throw IllegalArgumentException.
	 */
	public static Image createSerImage(Image back, Image fore) {
		BufferedImage bi = new BufferedImage(back.getWidth(null), back.getHeight(null), BufferedImage.TYPE_4BYTE_ABGR_PRE);
		Graphics2D g = bi.createGraphics();
		g.drawImage(back, 0, 0, null);
		g.drawImage(fore, 0, 0, null);
		g.dispose();
		return bi;
	}

	/**
	 * Composes the same way as createSerImage.
	 */
	public static Image createVersonImage(Image back, Image fore) {
		BufferedImage bi = new BufferedImage(back.getWidth(null), back.getHeight(null), BufferedImage.TYPE_4BYTE_ABGR_PRE);
		Graphics2D g = bi.createGraphics();
		g.drawImage(back, 0, 0, null);
		g.drawImage(fore, 0, 0, null);
		g.dispose();
		return bi;
	}

	/**
	 * A null pattern falls back to yyyy/MM/dd HH:mm; a new SimpleDateFormat is built per call.
	 */
	private String dateToString(Date dt, String dateFormatRule) {
		if (dateFormatRule == null) {
			dateFormatRule = "yyyy/MM/dd HH:mm";
		}
		SimpleDateFormat format = new SimpleDateFormat(dateFormatRule);
		return format.format(dt);
	}

	/**
	 * Strings pass through, Dates use the default date pattern, other objects use String.valueOf,
	 * and null becomes the localized Widget_File_IsNULL text.
	 */
	private String objToString(Object obj) {
		if (obj != null) {
			if (obj instanceof String) {
				return (String) obj;
			} else if (obj instanceof Integer) {
				return String.valueOf(obj);
			} else if (obj instanceof Date) {
				return dateToString((Date) obj, null);
			} else {
				return String.valueOf(obj);
			}
		} else {
			return UIAdapterUtil.getInstance().getGlobalString("Widget_File_IsNULL");
		}
	}

	public UIAdapterUtil getAdapter() {
		return adapter;
	}

	public void setAdapter(UIAdapterUtil adapter) {
		this.adapter = adapter;
	}

	/**
	 * Returns the shared insets object itself, so changes a caller makes to it alter this
	 * renderer's layout.
	 */
	@Override
	public Insets getInsets() {
		return insets;
	}

	public void setInsets(Insets insets) {
		this.insets = insets;
	}

	/**
	 * Background and foreground live in the fields used for painting, not in the component's own
	 * properties, and the next non-message render call may replace them.
	 */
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

	public Color getFunctionColor() {
		return functionColor;
	}

	public void setFunctionColor(Color functionColor) {
		this.functionColor = functionColor;
	}

	public String getShowMsg() {
		return showMsg;
	}

	public void setShowMsg(String showMsg) {
		this.showMsg = showMsg;
	}

	/**
	 * Returns 0 for null data; otherwise the title row count, clamped to 1..rowMax, sets the
	 * height. Also sets imag and strs as side effects.
	 */
	@Override
	public int calculateCellHeight(Object data) {
		if (data == null) {
			return 0;
		}
		int rowHeight = 0;
		IconTableData tbData = (IconTableData) data;
		// A GROUP_SIMPLE entry is measured by its sub item whose id equals the current entry, if
		// one is found.
		if (tbData.getDataType().equals(IconTableDataType.GROUP_SIMPLE)) {
			IconTableData subData = getSubData(tbData);
			if (subData != null) {
				tbData = subData;
			}
		}
		String text = (String) tbData.get("localtitle");
		imag = tbData.getMiddleIcon();
		if (imag == null) {
			imag = defaultImage;
		}
		int rectw = 0;
		try {
			// Text width starts from the configured card width and is replaced by the view model's
			// middle icon cell width once a render call has supplied a view model; failures are
			// logged and leave the last width computed.
			rectw = UIAdapterUtil.getInstance().getGlobalBaseSize("TABLE_CARD_SMALL_BORDER_WIDTH") - imag.getWidth(this) - 3 * insets.left;
			if (viewModel != null) {
				rectw = viewModel.getIconCellWidthMap().get(IListView.ListView_icon_middle) - imag.getWidth(this) - 3 * insets.left;
			}
		} catch (Exception e) {
			OriLog.getLogger(FileMiddleSimpleRenderer.class).error(OriLog.logStack(e));
		}
		int rows = getTitleRows(text, rectw);
		if (rows > rowMax) {
			rows = rowMax;
		} else if (rows < 1) {
			rows = 1;
		}
		// Each extra line adds one text height and one bottom inset: default 72, text 16, inset 8
		// and two rows give 72 + 16 + 8 = 96.
		rowHeight = defaultRowHeight + (rows - 1) * adapter.getStringH(textFont) + (rows - 1) * insets.bottom;
		return rowHeight;
	}

	/**
	 * Returns the sub item whose id equals the data's current value, or null if none matches.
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
	 * 计算文本占用的行数，用于修改单元格的行高
	 * 
	 * @param title
	 *            文本内容
	 * @param width
	 *            文本显示的宽度
	 * @return 行数
	 */
	private int getTitleRows(String title, int width) {
		strs = cutString(title, width);
		return strs.size();
	}

	/**
	 * Greedy wrap by measured width: a character that pushes a line past width starts the next
	 * line. A null or empty text gives an empty list.
	 */
	private List<String> cutString(String text, int width) {
		if (text != null && !text.isEmpty()) {
			List<String> texts = new ArrayList<String>();
			char[] toCharArray = text.toCharArray();
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < toCharArray.length;) {
				// Collecting stops once more than rowMax lines exist, enough to know the title
				// must be shortened.
				if (texts.size() <= rowMax) {
					builder.append(toCharArray[i]);
					if (adapter.getStringW(textFont, builder.toString()) > width) {
						builder.deleteCharAt(builder.length() - 1);
						texts.add(builder.toString());
						builder = new StringBuilder();
						builder.append(toCharArray[i]);
					}
					if (i == toCharArray.length - 1) {
						texts.add(builder.toString());
					}
					i++;
				} else {
					break;
				}
			}
			// With rowMax 2 and lines A, B, C, line B loses its last character and gets "...", and
			// the result is A and the shortened B, so exactly rowMax lines remain.
			if (texts.size() > rowMax) {
				String lastString = texts.get(rowMax - 1);
				lastString = lastString.substring(0, lastString.length() - 1) + "...";
				for (int i = texts.size() - 1; i >= rowMax - 1; i--) {
					texts.remove(i);
				}
				texts.add(lastString);
			}
			return texts;
		} else {
			return new ArrayList<String>();
		}
	}

	public boolean isSearchState() {
		return searchState;
	}

	public void setSearchState(boolean searchState) {
		this.searchState = searchState;
	}

	public List<String> getKeys() {
		return keys;
	}

	public void setKeys(List<String> keys) {
		this.keys = keys;
	}

	public Color getKeyColor() {
		return keyColor;
	}

}
