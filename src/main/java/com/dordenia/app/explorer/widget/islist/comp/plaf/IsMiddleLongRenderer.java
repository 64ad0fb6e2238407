/*
 * Paints one card of an icon table: a translucent rounded panel, an icon with an optional
 * member-count badge, a title wrapped to at most two lines, and update-time and file-size lines.
 * getTableCellRendererComponent copies the cell's data, icon and selection or hover styling into
 * fields, and paintComponent then draws only from those fields, so the two must run in that order
 * for the same cell. calculateCellHeight wraps a title with the same cutString used for painting,
 * so a card grows by one text line plus one inset for each extra title line. For a group cell the
 * badge shows the member count.
 */
package com.dordenia.app.explorer.widget.islist.comp.plaf;

import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.listView.IconTable;
import com.dordenia.framework.widget.basic.listView.IconTableData;
import com.dordenia.framework.widget.basic.listView.IconTableViewModel;
import com.dordenia.framework.widget.basic.listView.IconTablelCellRenderer;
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
 * One instance is reused for every cell, so each non-style field below holds the state of the cell
 * most recently prepared, not of any fixed cell.
 */
public class IsMiddleLongRenderer extends IconTablelCellRenderer {
	private UIAdapterUtil adapter;

	private Insets insets;
	private Color background;
	private Color foreground;
	private Color borderColor;
	private float backgroudAlph;
	private float borderAlph;
	private float textAlph;
	/**
	 * Data map of the shown item; paintComponent reads its keys only when it is a HashMap.
	 */
	private Object content;
	private Font textFont;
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
	private Color functionColor;
	/**
	 * Height of a card whose title fits on one line; calculateCellHeight adds one text line plus
	 * one bottom inset per extra title line.
	 */
	private int defaultRowHeight;
	/**
	 * Height of the cell being painted, read from the view model; it keeps its previous value when
	 * the cell lies outside the table's maximum size.
	 */
	private int curCellHeight;
	/**
	 * Lines of the last wrapped title, overwritten by both getTitleRows and paintComponent.
	 */
	private List<String> strs;
	/**
	 * Greatest number of title lines; cutString ends the last allowed line with "..." when more
	 * text remains.
	 */
	private int rowMax;
	private IconTable iconTable;
	/**
	 * Cached card outline, rebuilt in paintComponent when the cell size differs from its size.
	 */
	private RoundRectangle2D round;
	private Image imag;
	/**
	 * Number of members of a group cell and 0 for other cells; the badge is drawn only when it is
	 * above 0.
	 */
	private int count;
	IconTableData tableData;
	private IconTableViewModel viewModel;
	private Color countColor;

	public IsMiddleLongRenderer() {
		this.setOpaque(false);
		this.initResouse();
	}

	private void initResouse() {
		this.adapter = UIAdapterUtil.getInstance();
		// One spacing value serves as all four insets.
		int inset = this.adapter.getGlobalBaseSize("SPACING");
		this.insets = new Insets(inset, inset, inset, inset);
		this.textFont = this.adapter.getGlobalFont("DESCRIPTION_FONT");
		this.selectBackground = this.adapter.getGlobalColor("BLACK");
		this.selectForeground = this.adapter.getGlobalColor("BLACK");
		this.hoverBackground = this.adapter.getGlobalColor("WHITE");
		this.hoverForeground = this.adapter.getGlobalColor("WHITE");
		this.normalBackground = this.adapter.getGlobalColor("WHITE");
		this.normalForeground = this.adapter.getGlobalColor("BLACK");
		this.hoverBorderColor = this.adapter.getGlobalColor("WHITE");
		this.countColor = this.adapter.getGlobalColor("RED");
		// Alpha values are opacities from 0 to 1, applied through AlphaComposite in
		// paintComponent.
		this.backgroudAlph = 0.06F;
		this.hoverAlph = 0.15F;
		this.selectAlph = 0.15F;
		this.normalAlph = 0.06F;
		this.normalBorderAlph = 0.06F;
		this.selectBorderAlph = 0.25F;
		this.hoverBorderAlph = 0.6F;
		this.normalBorderColor = this.adapter.getGlobalColor("WHITE");
		this.selectBorderColor = this.adapter.getGlobalColor("BLACK");
		this.functionColor = this.adapter.getGlobalColor("BLACK");
		this.count = 0;
		this.border = 1.0F;
		this.defaultRowHeight = this.adapter.getGlobalBaseSize("TABLE_CARD_SMALL_BORDER_HEIGHT");
		this.curCellHeight = this.defaultRowHeight;
		this.rowMax = 2;
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		this.iconTable = (IconTable) table;
		// Count and badge colour are reset on each call because the instance is shared, so a
		// group's badge cannot carry over to the next data cell.
		this.count = 0;
		this.countColor = this.adapter.getGlobalColor("RED");
		this.viewModel = this.iconTable.getViewModel();
		if (!this.iconTable.isOutOfMaxSize(row, column)) {
			this.curCellHeight = this.viewModel.getCellHeightList()
					.get(Integer.valueOf(this.iconTable.getLinearIndex(row, column))).intValue();
		}
		// A null value leaves tableData null, which makes paintComponent draw nothing; the styling
		// fields keep their previous values.
		if (value == null) {
			this.tableData = null;
		} else {
			this.tableData = ((IconTableData) value);
			// A group shows the icon and data of its first member and needs a non-empty sub list;
			// its size becomes the badge count.
			if (this.tableData.getDataType().equals(IconTableData.IconTableDataType.GROUP_SIMPLE)) {
				List<IconTableData> list = this.tableData.getSubList();
				this.count = list.size();
				this.tableData = list.get(0);

				this.imag = this.tableData.getMiddleIcon();

				this.content = this.tableData.getDataMap();

				IsView isv = (IsView) this.tableData.getBusinessData();

				// A serial number present, non-empty and not "0" lays the icon over the group
				// image; only when serialno is absent and a version exists does the version image
				// apply. For example, serialno "0" with a version set matches neither branch and
				// keeps the plain icon.
				if ((isv.getViewfields().get("serialno") != null)
						&& (!isv.getViewfields().get("serialno").equals(""))
						&& (!isv.getViewfields().get("serialno").toString().equals("0"))) {
					this.imag = this
							.createSerImage(UIAdapterUtil.getInstance()
									.getLocalImage("explorer/content/snapshot/group_small.png"), this.imag);
					this.countColor = this.adapter.getGlobalColor("ISLIST_SERIALNO_COUNT_COLOR");
				} else if ((isv.getViewfields().get("serialno") == null)
						&& (isv.getViewfields().get("version") != null)) {
					this.imag = this
							.createVersonImage(UIAdapterUtil.getInstance()
									.getLocalImage("explorer/content/snapshot/version_small.png"), this.imag);
					this.countColor = this.adapter.getGlobalColor("ISLIST_VERSION_COUNT_COLOR");
				}

			} else if (this.tableData.getDataType().equals(IconTableData.IconTableDataType.DATA)) {
				this.imag = this.tableData.getMiddleIcon();

				this.content = this.tableData.getDataMap();
			} else if (this.tableData.getDataType().equals(IconTableData.IconTableDataType.FUNCTION)) {
			}
			// Selection takes priority over hover, and hover styling applies only when both the
			// hover row and column match this cell. Function items set no data fields here, and
			// paintComponent returns before drawing them.
			if (isSelected) {
				this.background = this.selectBackground;
				this.foreground = this.selectForeground;
				this.backgroudAlph = this.selectAlph;
				this.borderAlph = this.selectBorderAlph;
				this.borderColor = this.selectBorderColor;
			} else {
				if ((this.iconTable.getHoverRowIndex() == row) && (this.iconTable.getHoverColumnIndex() == column)) {
					if (value != null) {
						// A hovered function item takes functionColor as its fill but keeps
						// whatever borderColor was set before.
						if (((IconTableData) value).getDataType()
								.equals(IconTableData.IconTableDataType.FUNCTION)) {
							this.background = this.functionColor;
							this.backgroudAlph = this.hoverAlph;
							this.borderAlph = this.hoverBorderAlph;
						} else {
							this.background = this.hoverBackground;
							this.backgroudAlph = this.hoverAlph;
							this.borderAlph = this.hoverBorderAlph;
							this.borderColor = this.hoverBorderColor;
						}
					}
				} else {
					this.backgroudAlph = this.normalAlph;
					this.background = this.normalBackground;
					this.borderAlph = this.normalBorderAlph;
					this.borderColor = this.normalBorderColor;
				}
				// Hovered and normal cells both take normalForeground for their text.
				this.foreground = this.normalForeground;
			}
		}

		return this;
	}

	public void paintComponent(Graphics g) {
		// Nothing is drawn for an empty cell or a function item.
		if (this.tableData == null)
			return;
		if (this.tableData.getDataType().equals(IconTableData.IconTableDataType.FUNCTION)) {
			return;
		}
		Graphics2D g2d = (Graphics2D) g;

		int x = 0;
		int y = 0;
		int width = getWidth();
		// The row margin is taken off the card height so cards in adjacent rows keep a gap.
		int height = this.curCellHeight - this.iconTable.getRowMargin();
		if ((this.round == null) || (Double.compare(this.round.getWidth(), width) != 0)
				|| (Double.compare(this.round.getHeight(), height) != 0)) {
			createRoundRectangle(x, y, width, height);
		}
		Stroke stroke = g2d.getStroke();
		g2d.setStroke(new BasicStroke(this.border));
		g.setColor(this.background);
		Composite composite = g2d.getComposite();
		// Rule 3 is AlphaComposite.SRC_OVER; fill and outline get separate opacities, and the
		// original composite and stroke are restored so later painting by the table is unaffected.
		g2d.setComposite(AlphaComposite.getInstance(3, this.backgroudAlph));
		g2d.fill(this.round);
		g2d.setColor(this.borderColor);
		g2d.setComposite(AlphaComposite.getInstance(3, this.borderAlph));
		g2d.draw(this.round);
		g2d.setComposite(composite);
		g2d.setStroke(stroke);

		g2d.setFont(this.textFont);

		String title = null;
		String updatetime = null;
		String dsize = null;
		// With null content all three strings stay null, and cutString then yields no title lines.
		if (this.content != null) {
			if ((this.content instanceof HashMap)) {
				((HashMap<?, ?>) this.content).get("localtitle");
				// The title comes from getSpecialLocaltitle, which appends serial and version
				// suffixes.
				title = getSpecialLocaltitle(this.tableData);
				Object date = ((HashMap<?, ?>) this.content).get("updatedtime");
				updatetime = objToString(date);
				Object objdsize = ((HashMap<?, ?>) this.content).get("dsize");
				// A missing size shows "1 KB"; otherwise the value's text is parsed as a byte
				// count, and Long.parseLong throws NumberFormatException on non-numeric text.
				if (objdsize == null)
					dsize = "1 KB";
				else
					dsize = OFileTool.longToFileSize(Long.parseLong(objToString(objdsize)));
			} else {
				// Content that is not a HashMap gets placeholder texts.
				title = this.adapter.getLocalString("Pips_No_Title");
				updatetime = "0000/00/00";
				dsize = "1 KB";
			}
		}
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		x = this.insets.left;

		// The icon is centred vertically, then limited to no lower than the top inset and no
		// higher than 2. With height 80, icon 48 and top inset 8, centring gives 16, which is
		// clamped to 8; an icon taller than the card gives a negative y, which becomes 2.
		y = (height - this.imag.getHeight(this)) / 2;

		if (y > this.insets.top)
			y = this.insets.top;
		else if (y <= 2)
			y = 2;
		g2d.drawImage(this.imag, x, y, this);

		// The badge is raised by TABLE_CARD_NUMBER_UP, clamped at 0, and its right edge lies one
		// inset past the icon. With icon width 48, inset 8, badge height 16 and text width 10, x =
		// 48 + 16 - 16 - 10 = 38 and the pill spans 26, ending at 64.
		if (this.count > 0) {
			Font f = this.adapter.getGlobalFont("SMALL_FONT");
			y -= this.adapter.getGlobalBaseSize("TABLE_CARD_NUMBER_UP");
			if (y < 0)
				y = 0;
			int rectheight = this.adapter.getGlobalBaseSize("TABLE_CARD_NUMBER_HEIGHT");
			int countwidth = this.adapter.getStringW(f, this.count + "");
			int countheight = this.adapter.getStringH(f);
			x = this.imag.getWidth(this) + 2 * this.insets.left - rectheight - countwidth;
			g.setColor(this.countColor);
			g.fillRoundRect(x, y, rectheight + countwidth, rectheight, rectheight, rectheight);
			x += rectheight / 2;
			y += (rectheight - countheight) / 2;
			Rectangle rect = new Rectangle(x, y, countwidth, countheight);
			Area area = new Area(rect);
			OriPainter.drawString(g, f, area, this.count + "", Color.WHITE);
		}
		// The text column starts one inset right of the icon and leaves one inset at the right.
		// With width 300, icon 48 and inset 8, it spans x 64 with width 228.
		int rectw = width - this.imag.getWidth(this) - 3 * this.insets.left;
		int recth = this.adapter.getStringH(this.textFont);

		x = this.imag.getWidth(this) + 2 * this.insets.left;
		y = (height - 3 * recth - 2 * this.insets.bottom) / 2;
		Rectangle titleR = new Rectangle(x, y, rectw, recth);
		g2d.setFont(this.textFont);
		FontMetrics fm = g2d.getFontMetrics();

		this.strs = cutString(title, rectw);
		// The title lines plus the two info lines are centred as one block. With height 80, text
		// height 14, bottom inset 8 and two title lines, y = (80 - 4 * 14 - 16) / 2 = 4.
		y = (height - (this.strs.size() + 2) * recth - 2 * this.insets.bottom) / 2;
		for (String str : this.strs) {
			// Empty lines are skipped and do not move y down.
			if ((str != null) && (!str.isEmpty())) {
				titleR = new Rectangle(x, y, rectw, recth);
				OriPainter.drawString(g2d, this.textFont, new Area(titleR), str, this.foreground);
				y = y + this.adapter.getStringH(this.textFont) + this.insets.bottom;
			}
		}
		StringBuilder builder = new StringBuilder(
				this.adapter.getLocalString("ISEditor_IsMiddleLongRendere_Title_UpdateTime"));
		builder.append(updatetime);
		updatetime = OPaintTool.fetchReadStringInArea(builder.toString(), rectw, fm);
		Rectangle updatetimeR = new Rectangle(x, y, rectw, recth);
		OriPainter.drawString(g2d, this.textFont, new Area(updatetimeR), updatetime, this.foreground);

		StringBuilder bsize = new StringBuilder(
				this.adapter.getLocalString("ISEditor_IsMiddleLongRendere_Title_Filesize"));
		bsize.append(dsize);
		dsize = OPaintTool.fetchReadStringInArea(bsize.toString(), rectw, fm);
		// The size line sits one text line plus one inset below the update-time line.
		Rectangle sizeR = new Rectangle(x, y + recth + this.insets.bottom, rectw, recth);
		OriPainter.drawString(g2d, this.textFont, new Area(sizeR), dsize, this.foreground);
	}

	private void createRoundRectangle(int x, int y, int width, int height) {
		// Width and height are reduced by 1 so the 1-pixel outline on the right and bottom edges
		// stays inside the component.
		this.round = new RoundRectangle2D.Double(x, y, width - 1, height - 1,
				this.adapter.getGlobalBaseSize("ROUND_CORNER_SIZE"),
				this.adapter.getGlobalBaseSize("ROUND_CORNER_SIZE"));
	}

	/**
	 * Type 7 is TYPE_4BYTE_ABGR_PRE; the canvas takes the back image's size, and the front image
	 * is drawn over it at the origin, so any part beyond that size is clipped.
	 */
	public static Image createSerImage(Image back, Image fore) {
		BufferedImage bi = new BufferedImage(back.getWidth(null), back.getHeight(null), 7);

		Graphics2D g = bi.createGraphics();

		g.drawImage(back, 0, 0, null);
		g.drawImage(fore, 0, 0, null);
		g.dispose();

		return bi;
	}

	/**
	 * Composes the images the same way as createSerImage.
	 */
	public static Image createVersonImage(Image back, Image fore) {
		BufferedImage bi = new BufferedImage(back.getWidth(null), back.getHeight(null), 7);

		Graphics2D g = bi.createGraphics();

		g.drawImage(back, 0, 0, null);
		g.drawImage(fore, 0, 0, null);
		g.dispose();

		return bi;
	}

	private String dateToString(Date dt, String dateFormatRule) {
		// A null pattern falls back to year/month/day with hours and minutes; a new formatter is
		// built on each call.
		if (dateFormatRule == null) {
			dateFormatRule = "yyyy/MM/dd HH:mm";
		}
		SimpleDateFormat format = new SimpleDateFormat(dateFormatRule);
		return format.format(dt);
	}

	private String objToString(Object obj) {
		// Strings are returned unchanged and Dates are formatted with the default pattern; any
		// other value goes through String.valueOf, and null gives a localized placeholder.
		if (obj != null) {
			if ((obj instanceof String)) {
				return (String) obj;
			}
			if ((obj instanceof Integer)) {
				return String.valueOf(obj);
			}
			if ((obj instanceof Date)) {
				return dateToString((Date) obj, null);
			}
			return String.valueOf(obj);
		}

		return this.adapter.getLocalString("ISEditor_IsMiddleLongRendere_Tip_Null");
	}

	public UIAdapterUtil getAdapter() {
		return this.adapter;
	}

	public void setAdapter(UIAdapterUtil adapter) {
		this.adapter = adapter;
	}

	/**
	 * Returns the renderer's own SPACING-based insets in place of the component's border insets.
	 */
	public Insets getInsets() {
		return this.insets;
	}

	public void setInsets(Insets insets) {
		this.insets = insets;
	}

	/**
	 * Reports the colour chosen for the current cell state, so it changes with each
	 * getTableCellRendererComponent call.
	 */
	public Color getBackground() {
		return this.background;
	}

	public void setBackground(Color background) {
		this.background = background;
	}

	public Color getForeground() {
		return this.foreground;
	}

	public void setForeground(Color foreground) {
		this.foreground = foreground;
	}

	public Color getBorderColor() {
		return this.borderColor;
	}

	public void setBorderColor(Color borderColor) {
		this.borderColor = borderColor;
	}

	public float getBackgroudAlph() {
		return this.backgroudAlph;
	}

	public void setBackgroudAlph(float backgroudAlph) {
		this.backgroudAlph = backgroudAlph;
	}

	public float getBorderAlph() {
		return this.borderAlph;
	}

	public void setBorderAlph(float borderAlph) {
		this.borderAlph = borderAlph;
	}

	public float getTextAlph() {
		return this.textAlph;
	}

	public void setTextAlph(float textAlph) {
		this.textAlph = textAlph;
	}

	public Object getContent() {
		return this.content;
	}

	public void setContent(Object content) {
		this.content = content;
	}

	public Font getTextFont() {
		return this.textFont;
	}

	public void setTextFont(Font textFont) {
		this.textFont = textFont;
	}

	public Color getNormalBackground() {
		return this.normalBackground;
	}

	public void setNormalBackground(Color normalBackground) {
		this.normalBackground = normalBackground;
	}

	public Color getNormalForeground() {
		return this.normalForeground;
	}

	public void setNormalForeground(Color normalForeground) {
		this.normalForeground = normalForeground;
	}

	public Color getSelectBackground() {
		return this.selectBackground;
	}

	public void setSelectBackground(Color selectBackground) {
		this.selectBackground = selectBackground;
	}

	public Color getSelectForeground() {
		return this.selectForeground;
	}

	public void setSelectForeground(Color selectForeground) {
		this.selectForeground = selectForeground;
	}

	public Color getHoverBackground() {
		return this.hoverBackground;
	}

	public void setHoverBackground(Color hoverBackground) {
		this.hoverBackground = hoverBackground;
	}

	public Color getHoverForeground() {
		return this.hoverForeground;
	}

	public void setHoverForeground(Color hoverForeground) {
		this.hoverForeground = hoverForeground;
	}

	public Color getNormalBorderColor() {
		return this.normalBorderColor;
	}

	public void setNormalBorderColor(Color normalBorderColor) {
		this.normalBorderColor = normalBorderColor;
	}

	public Color getHoverBorderColor() {
		return this.hoverBorderColor;
	}

	public void setHoverBorderColor(Color hoverBorderColor) {
		this.hoverBorderColor = hoverBorderColor;
	}

	public Color getSelectBorderColor() {
		return this.selectBorderColor;
	}

	public void setSelectBorderColor(Color selectBorderColor) {
		this.selectBorderColor = selectBorderColor;
	}

	/**
	 * Width of the stroke used for the card outline.
	 */
	public void setBorder(float border) {
		this.border = border;
	}

	public float getSelectBorderAlph() {
		return this.selectBorderAlph;
	}

	public void setSelectBorderAlph(float selectBorderAlph) {
		this.selectBorderAlph = selectBorderAlph;
	}

	public float getHoverBorderAlph() {
		return this.hoverBorderAlph;
	}

	public void setHoverBorderAlph(float hoverBorderAlph) {
		this.hoverBorderAlph = hoverBorderAlph;
	}

	public float getNormalBorderAlph() {
		return this.normalBorderAlph;
	}

	public void setNormalBorderAlph(float normalBorderAlph) {
		this.normalBorderAlph = normalBorderAlph;
	}

	public float getSelectAlph() {
		return this.selectAlph;
	}

	public void setSelectAlph(float selectAlph) {
		this.selectAlph = selectAlph;
	}

	public float getHoverAlph() {
		return this.hoverAlph;
	}

	public void setHoverAlph(float hoverAlph) {
		this.hoverAlph = hoverAlph;
	}

	public float getNormalAlph() {
		return this.normalAlph;
	}

	public void setNormalAlph(float normalAlph) {
		this.normalAlph = normalAlph;
	}

	public Color getFunctionColor() {
		return this.functionColor;
	}

	public void setFunctionColor(Color functionColor) {
		this.functionColor = functionColor;
	}

	/**
	 * A null cell gives height 0. Group cells are measured by the member named by "current", so
	 * that member must exist or getSubData's null result fails on get. With default height 80,
	 * text height 14 and bottom inset 8, a two-line title gives 80 + 14 + 8 = 102, while an empty
	 * title gives 0 rows and 80 - 22 = 58. The call overwrites imag and strs, which are set again
	 * before painting data and group cells.
	 */
	public int calculateCellHeight(Object data) {

		int rowHeight = 0;
		IconTableData tbData = (IconTableData) data;
		if (tbData == null)
			return rowHeight;
		if (tbData.getDataType().equals(IconTableData.IconTableDataType.GROUP_SIMPLE)) {
			tbData = getSubData(tbData);
		}
		String text = (String) tbData.get("localtitle");
		this.imag = tbData.getMiddleIcon();
		int rectw = UIAdapterUtil.getInstance().getGlobalBaseSize("TABLE_CARD_SMALL_BORDER_WIDTH")
				- this.imag.getWidth(this) - 3 * this.insets.left;
		if (this.viewModel != null) {
			// Once a view model is known, the available width comes from the width it stores under
			// key 11 rather than the global card width.
			rectw = this.viewModel.getIconCellWidthMap().get(Integer.valueOf(11)).intValue() - this.imag.getWidth(this)
					- 3 * this.insets.left;
		}
		int rows = getTitleRows(text, rectw);
		if (rows > this.rowMax) {
			rows = this.rowMax;
		}
		rowHeight = this.defaultRowHeight + (rows - 1) * this.adapter.getStringH(this.textFont)
				+ (rows - 1) * this.insets.bottom;
		return rowHeight;
	}

	/**
	 * Returns the first member whose id equals the group's "current" value, or null when none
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

	/**
	 * Also leaves the wrapped lines in strs.
	 */
	private int getTitleRows(String title, int width) {
		this.strs = cutString(title, width);
		return this.strs.size();
	}

	private List<String> cutString(String text, int width) {
		List<String> texts = new ArrayList<>();
		if ((text == null) || (text.isEmpty()))
			return texts;

		// A title that fits is returned as a single line.
		if (this.adapter.getStringW(this.textFont, text) <= width) {
			texts.add(text);
			return texts;
		}
		int lastCut = 0;
		// Grows a line one character at a time until it is too wide, then ends it just before the
		// overflowing character. For example, with rowMax 2 and room for five characters,
		// "abcdefgh" becomes "abcde" and "fgh".
		for (int i = 0; i < text.length(); i++) {
			String line = text.substring(lastCut, i + 1);

			if (this.adapter.getStringW(this.textFont, line) > width) {
				// On the last allowed line, characters are removed until the text plus "..." fits,
				// and wrapping stops.
				if (texts.size() == this.rowMax - 1) {
					i--;
					for (line = text.substring(lastCut, i + 1) + "..."; this.adapter.getStringW(this.textFont,
							line) > width; line = text.substring(lastCut, i + 1) + "...") {
						i--;
					}
					texts.add(line);
					return texts;
				}

				// After i is stepped back, the loop's increment restarts the next line at the
				// character that overflowed.
				i--;
				line = text.substring(lastCut, i + 1);
				lastCut = i + 1;
				texts.add(line);
				// When only one line remains and the rest of the text fits, the rest is taken
				// whole.
				if (texts.size() == this.rowMax - 1) {
					line = text.substring(lastCut, text.length());
					if (this.adapter.getStringW(this.textFont, line) <= width) {
						texts.add(line);
						return texts;
					}
				}
			}
			// At the final character the remaining text becomes the last line.
			if (i != text.length() - 1)
				continue;
			texts.add(line);
		}

		return texts;
	}

	public String getSpecialLocaltitle(IconTableData data) {
		// A missing localtitle starts from an empty string; serial "0" and an empty version add no
		// suffix. For example, title "Plan", serial 3 and version "B" give "Plan_3_B".
		String local = "";
		if (data.get("localtitle") != null)
			local = data.get("localtitle").toString();
		StringBuilder localtitle = new StringBuilder(local);
		IsView isv = (IsView) data.getBusinessData();
		if ((isv.get("serialno") != null) && (!isv.get("serialno").toString().equals("0"))) {
			localtitle.append("_");
			localtitle.append(isv.get("serialno").toString());
		}
		if ((isv.get("version") != null) && (!isv.get("version").equals(""))) {
			localtitle.append("_");
			localtitle.append(isv.get("version").toString());
		}
		return localtitle.toString();
	}

	/** The view model of the icon view the renderer paints for, before it paints a cell. */
	public void setViewModel(IconTableViewModel viewModel) {
		// getTableCellRendererComponent replaces this with the table's own view model on each
		// call.
		this.viewModel = viewModel;
	}
}
