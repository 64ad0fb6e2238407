/*
 * Paints one card of an icon table as a translucent rounded rectangle holding an icon, an optional
 * count badge, a title wrapped to at most two lines, and two detail lines for update time and file
 * size. One renderer instance serves every cell. getTableCellRendererComponent stores the cell's
 * data, composed icon, colors and alphas in fields, and paintComponent reads them, so each paint
 * must follow that call for the same cell. Group cells get their icon by drawing a chosen child's
 * icon, or an empty-group picture, over the group's own icon. calculateCellHeight predicts a
 * card's height from its title width and caches the result in the cell data.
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

public class IsMiddleSimpleRenderer extends IconTablelCellRenderer {

	private UIAdapterUtil adapter;
	private Insets insets;
	private Color background;
	private Color foreground;
	private Color borderColor;
	/**
	 * backgroudAlph and borderAlph hold the opacities picked for the current cell from the select,
	 * hover or normal values below.
	 */
	private float backgroudAlph;
	private float borderAlph;
	private float textAlph;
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
	/**
	 * Stroke width for the card outline; setBorder(float) changes it.
	 */
	private float border;

	private float selectBorderAlph;
	private float hoverBorderAlph;
	private float normalBorderAlph;

	private float selectAlph;
	private float hoverAlph;
	private float normalAlph;
	private Color functionColor;

	private int defaultRowHeight;
	/**
	 * Height of the cell being painted, read from the view model per cell; the card is drawn this
	 * tall minus the table's row margin.
	 */
	private int curCellHeight;
	private List<String> strs;
	/**
	 * Maximum number of title lines, used alike by wrapping, keyword painting and height
	 * estimation.
	 */
	private int rowMax;
	private IconTable iconTable;
	/**
	 * Card outline built by createRoundRectangle.
	 */
	private RoundRectangle2D round;
	/**
	 * Icon for the current cell; for groups it is a freshly composed image.
	 */
	private Image imag;
	/**
	 * Number of child views of a group cell; reset to 0 for every cell so non-group cells show no
	 * badge.
	 */
	private int count;
	IconTableData tableData;

	private IconTableViewModel viewModel;

	/**
	 * Badge fill for group counts; null suppresses the badge.
	 */
	private Color countColor;
	/**
	 * Search terms to highlight in titles; when null or empty, titles are wrapped without
	 * highlighting.
	 */
	private List<String> keys;
	private Color keyColor;

	/**
	 * Non-opaque, so only the translucent card is painted and the table shows around its rounded
	 * corners.
	 */
	public IsMiddleSimpleRenderer() {
		this.setOpaque(false);
		initResouse();
	}

	/**
	 * Loads insets, font, palette and sizes from the shared UI adapter; the badge color set here
	 * is replaced for serial and version groups.
	 */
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
		countColor = adapter.getGlobalColor("RED");

		backgroudAlph = 0.06f;

		hoverAlph = 0.15f;
		selectAlph = 0.15f;
		normalAlph = 0.06f;

		normalBorderAlph = 0.06f;
		selectBorderAlph = 0.25f;
		hoverBorderAlph = 0.60f;

		normalBorderColor = adapter.getGlobalColor("WHITE");
		selectBorderColor = adapter.getGlobalColor("BLACK");
		functionColor = adapter.getGlobalColor("BLACK");
		count = 0;

		border = 1;
		// A card with one title line is this tall; calculateCellHeight adds to it for a second
		// line.
		defaultRowHeight = adapter.getGlobalBaseSize("TABLE_CARD_SMALL_BORDER_HEIGHT");
		curCellHeight = defaultRowHeight;
		rowMax = 2;
		keyColor = adapter.getGlobalColor("DEEP_ORANGE");
	}

	/**
	 * Records everything paintComponent needs for one cell and returns this shared component. A
	 * null value clears tableData, so nothing is painted.
	 */
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		iconTable = (IconTable) table;
		count = 0;
		viewModel = iconTable.getViewModel();
		// Cells beyond the data keep the previous height; otherwise the height comes from the view
		// model's per-cell list at the cell's linear index.
		if (!iconTable.isOutOfMaxSize(row, column)) {
			curCellHeight = viewModel.getCellHeightList().get(iconTable.getLinearIndex(row, column));
		}
		if (value == null) {
			tableData = null;
		} else {
			tableData = (IconTableData) value;
			if (tableData.getDataType().equals(IconTableData.IconTableDataType.GROUP_SIMPLE)) {
				IsView isView = (IsView) tableData.getBusinessData();
				// The badge shows the number of child views. With none, or for a group that is
				// neither serial nor version, the empty-group picture is overlaid and countColor
				// is nulled so no badge is drawn.
				count = isView.getIsViews().size();
				if (count > 0) {
					if (isView.isSerialGroup()) {
						// Serial groups show the icon of the child with the lowest serial number.
						imag = createSerImage(tableData.getMiddleIcon(), getMinSerilno(tableData).getMiddleIcon());
						countColor = adapter.getGlobalColor("ISLIST_SERIALNO_COUNT_COLOR");
					} else if (isView.isVersionGroup()) {
						// Version groups show the icon of the child with the latest archived or
						// created time.
						imag = createVersonImage(tableData.getMiddleIcon(), getCurVersion(tableData).getMiddleIcon());
						countColor = adapter.getGlobalColor("ISLIST_VERSION_COUNT_COLOR");
					} else {
						imag = createVersonImage(tableData.getMiddleIcon(),
								adapter.getLocalImage("explorer/content/snapshot/group_empty_small.png"));
						countColor = null;
					}
				} else {
					imag = createVersonImage(tableData.getMiddleIcon(),
							adapter.getLocalImage("explorer/content/snapshot/group_empty_small.png"));
					countColor = null;
				}
				content = tableData.getDataMap();
			} else if (tableData.getDataType().equals(IconTableData.IconTableDataType.DATA)) {
				imag = tableData.getMiddleIcon();
				content = tableData.getDataMap();
			} else if (tableData.getDataType().equals(IconTableData.IconTableDataType.FUNCTION)) {

			}
			if (isSelected) {
				background = selectBackground;
				foreground = selectForeground;
				backgroudAlph = selectAlph;
				borderAlph = selectBorderAlph;
				borderColor = selectBorderColor;
			} else {
				// Hover applies only when the hovered row and column both match this cell.
				if (iconTable.getHoverRowIndex() == row && iconTable.getHoverColumnIndex() == column) {
					if (value == null) {

					} else {
						// Hovered function cells are tinted with functionColor; the border color
						// is left unchanged.
						if (((IconTableData) value).getDataType().equals(IconTableData.IconTableDataType.FUNCTION)) {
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
				// Text stays in the normal color for hovered and idle cells; only selection
				// changes it.
				foreground = normalForeground;
			}
		}
		return this;
	}

	/**
	 * Draws the card from the fields set by getTableCellRendererComponent; nothing is drawn for
	 * empty or function cells.
	 */
	@Override
	public void paintComponent(Graphics g) {
		if (tableData == null)
			return;
		if (tableData.getDataType().equals(IconTableData.IconTableDataType.FUNCTION))
			return;
		Graphics2D g2d = (Graphics2D) g;
		int x = 0;
		int y = 0;
		int width = getWidth();
		// The row margin is subtracted so vertically adjacent cards keep a gap.
		int height = curCellHeight - iconTable.getRowMargin();
		if (round == null || !(java.lang.Double.compare(round.getWidth(), width) == 0
				&& java.lang.Double.compare(round.getHeight(), height) == 0)) {
			createRoundRectangle(x, y, width, height);
		}
		Stroke stroke = g2d.getStroke();
		g2d.setStroke(new BasicStroke(border));
		g.setColor(background);
		// Fill and border each use their own alpha composite. The original stroke and composite
		// are restored before the icon and text are drawn, so those paint fully opaque.
		Composite composite = g2d.getComposite();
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
		// Title, update time and size come from the map keys localtitle, updatedtime and dsize; a
		// missing title or time becomes a localized placeholder via objToString.
		if (content != null) {
			if (content instanceof HashMap) {
				Object objtitle = ((HashMap<?, ?>) content).get("localtitle");
				title = objToString(objtitle);
				Object date = ((HashMap<?, ?>) content).get("updatedtime");
				updatetime = objToString(date);

				Object objdsize = ((HashMap<?, ?>) content).get("dsize");
				// A missing size shows as 1 KB, and -1 hides the size line entirely.
				if (objdsize == null) {
					dsize = "1 KB";
				} else if (((Long) objdsize).longValue() == -1) {
					dsize = null;
				} else {
					dsize = OFileTool.longToFileSize(Long.parseLong(objToString(objdsize)));
				}
			} else {
				title = adapter.getLocalString("Pips_No_Title");
				updatetime = "0000/00/00";
				dsize = "1 KB";
			}
		}
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		x = insets.left;
		// The icon is centered vertically but kept no lower than the top inset and at least 2
		// pixels from the top. With a 60-pixel card and a 48-pixel icon, y is 6; with a 100-pixel
		// card it would be 26 and is clamped to the top inset.
		y = (height - imag.getHeight(this)) / 2;
		if (y > insets.top) {
			y = insets.top;
		} else if (y < 2) {
			y = 2;
		}
		g2d.drawImage(imag, x, y, this);
		// The badge is a pill raised above the icon's top, widened to fit the count digits, with
		// its right edge at the icon width plus two left insets; corner arcs equal to its height
		// round both ends.
		if (count > 0 && countColor != null) {
			Font f = adapter.getGlobalFont("SMALL_FONT");
			y -= adapter.getGlobalBaseSize("TABLE_CARD_NUMBER_UP");
			if (y < 0) {
				y = 0;
			}
			int rectheight = adapter.getGlobalBaseSize("TABLE_CARD_NUMBER_HEIGHT");
			int countwidth = adapter.getStringW(f, String.valueOf(count));
			int countheight = adapter.getStringH(f);
			x = imag.getWidth(this) + 2 * insets.left - rectheight - countwidth;
			g.setColor(countColor);
			g.fillRoundRect(x, y, rectheight + countwidth, rectheight, rectheight, rectheight);
			// The count text starts half the pill height in from the left edge and is centered
			// vertically within it.
			x += rectheight / 2;
			y += (rectheight - countheight) / 2;
			Rectangle rect = new Rectangle(x, y, countwidth, countheight);
			Area area = new Area(rect);
			OriPainter.drawString(g, f, area, String.valueOf(count), Color.WHITE);
		}
		// The text column begins after the icon and two insets and loses a third inset on the
		// right.
		int rectw = width - imag.getWidth(this) - 3 * insets.left;
		int recth = adapter.getStringH(textFont);
		x = imag.getWidth(this) + 2 * insets.left;
		Rectangle titleR = new Rectangle(x, y, rectw, recth);
		g2d.setFont(textFont);
		FontMetrics fm = g2d.getFontMetrics();
		strs = cutString(title, rectw);
		// Centers the block of title lines plus the two detail lines, each recth high, with two
		// inset gaps. For example, height 80, two title lines, recth 14 and bottom 4 give y = (80
		// - 56 - 8) / 2 = 8.
		y = (height - (strs.size() + 2) * recth - 2 * insets.bottom) / 2;
		if (keys == null || keys.isEmpty()) {
			for (String str : strs) {
				if (str != null && !str.isEmpty()) {
					titleR = new Rectangle(x, y, rectw, recth);
					OriPainter.drawString(g2d, textFont, new Area(titleR), str, foreground);
					y = y + adapter.getStringH(textFont) + insets.bottom;
				}
			}
		} else {
			// paintRowsWithKeyword draws from a baseline at its origin, so the graphics are moved
			// to the text column and first baseline, then moved back; the returned row count
			// advances y.
			int textY = y + g2d.getFontMetrics().getAscent();
			g2d.translate(x, textY);
			g2d.setColor(foreground);
			int row = paintRowsWithKeyword(title, rectw, rowMax, keys, g2d, keyColor);
			g2d.translate(-x, -textY);
			y += (adapter.getStringH(textFont) + insets.bottom) * row;
		}
		StringBuilder builder = new StringBuilder(adapter.getLocalString("ISEditor_IsMiddleLongRendere_Title_UpdateTime"));
		builder.append(updatetime);
		// Detail lines are prefixed with localized labels and shortened to the column width using
		// the title font's metrics.
		updatetime = OPaintTool.fetchReadStringInArea(builder.toString(), rectw, fm);
		Rectangle updatetimeR = new Rectangle(x, y, rectw, recth);
		OriPainter.drawString(g2d, textFont, new Area(updatetimeR), updatetime, foreground);
		if (dsize != null) {
			StringBuilder bsize = new StringBuilder(adapter.getLocalString("ISEditor_IsMiddleLongRendere_Title_Filesize"));
			bsize.append(dsize);
			dsize = OPaintTool.fetchReadStringInArea(bsize.toString(), rectw, fm);
			// The size line sits one text height and one inset below the update time.
			Rectangle sizeR = new Rectangle(x, y + recth + insets.bottom, rectw, recth);
			OriPainter.drawString(g2d, textFont, new Area(sizeR), dsize, foreground);
		}
	}

	/**
	 * Draws text wrapped to at most rows lines, with the first baseline at y 0. It bolds each
	 * key's first case-insensitive match on a keyColor box and returns the number of lines used,
	 * or 1 for empty text. Each line is built from runs of equally highlighted characters, each
	 * measured with its own font. On the last line a trailing ellipsis marks cut-off text and is
	 * highlighted when any later character is a match.
	 */
	private int paintRowsWithKeyword(String text, int width, int rows, List<String> keys, Graphics2D g2d, Color keyColor) {
		if (text == null || text.isEmpty()) {
			return 1;
		}
		Color normalColor = g2d.getColor();
		Font font = g2d.getFont();
		// lights marks every character covered by a match; text abcDEF with key de marks indexes 3
		// and 4, giving the runs abc, DE (bold and boxed) and F.
		boolean[] lights = new boolean[text.length()];
		if (keys != null && !keys.isEmpty()) {
			for (String key : keys) {
				int keyIndex = text.toLowerCase().indexOf(key.toLowerCase());
				if (keyIndex >= 0) {
					for (int i = 0; i < key.length(); i++) {
						lights[keyIndex + i] = true;
					}
				}
			}
		}
		FontMetrics normalFm = getFontMetrics(font);

		Font lightFont = font.deriveFont(Font.BOLD);
		FontMetrics lightFm = getFontMetrics(font.deriveFont(Font.BOLD));
		int lineW = 0;
		List<String> lineStrs = new ArrayList<String>();
		List<String> lineLightStrs = new ArrayList<String>();
		int cutIndex = 0;
		int row = 0;
		int x = 0;
		int y = 0;
		for (int i = 0; i < text.length(); i++) {
			boolean lineEnd = false;
			// A run ends where the next character's highlight differs, so each drawn piece uses
			// one font.
			boolean lightChange = i < text.length() - 1 && (lights[i] ^ lights[i + 1]);
			String str = text.substring(cutIndex, i + 1);
			int strW = lights[i] ? lightFm.stringWidth(str) : normalFm.stringWidth(str);
			// On the last allowed line, room for "..." is reserved unless this is the final
			// character or the rest of the text fits, so the ellipsis always fits after the cut.
			int moreW = row == rows - 1 && i < text.length() - 1
					&& lineW + restWidth(text, cutIndex, lights, normalFm, lightFm) > width
							? normalFm.stringWidth("...") : 0;
			// When the growing run overflows, characters are given back one by one until it fits.
			// If none fit, the line ends empty and i is left one before cutIndex, so the loop
			// retries that character on the next line.
			while (lineW + strW > width - moreW) {
				if (--i + 1 == cutIndex) {
					lineEnd = true;
					str = null;
					break;
				}
				str = text.substring(cutIndex, i + 1);
				strW = lights[i] ? lightFm.stringWidth(str) : normalFm.stringWidth(str);
				if (lineW + strW <= width - moreW) {
					lineEnd = true;
					break;
				}
			}
			if (!lineEnd && i == text.length() - 1) {
				lineEnd = true;
			}
			// A finished run is committed, its width added to lineW and cutIndex moved past it.
			if ((lineEnd || !lineEnd && lightChange) && str != null) {
				lineStrs.add(str);
				if (lights[i]) {
					lineLightStrs.add(str);
				}
				lineW += strW;
				cutIndex = i + 1;
			}
			if (lineEnd) {
				// The ellipsis is drawn only on the last allowed line, when text remains and the
				// ellipsis fits after the line.
				boolean showMore = row == rows - 1 && i != text.length() - 1 && lineW + moreW <= width;
				int lineX = x;
				int lineY = y;
				for (String lineStr : lineStrs) {
					// A run counts as highlighted if an equal string is in lineLightStrs; the
					// entry is removed once drawn.
					boolean light = lineLightStrs.contains(lineStr);
					int lineStrW = light ? lightFm.stringWidth(lineStr) : normalFm.stringWidth(lineStr);
					if (light) {
						lineLightStrs.remove(lineStr);
						g2d.setColor(keyColor);
						// The box spans the bold font's full height around the baseline.
						g2d.fillRect(lineX, y - lightFm.getAscent(), lineStrW, lightFm.getHeight());
						g2d.setColor(normalColor);
					}
					g2d.setFont(light ? lightFont : font);
					OriPainter.drawString(g2d, lineStr, lineX, lineY);
					lineX += lineStrW;
				}
				if (showMore) {
					boolean light = false;
					for (int j = i + 1; j < lights.length; j++) {
						light = lights[j];
						if (light) {
							break;
						}
					}
					int lineStrW = light ? lightFm.stringWidth("...") : normalFm.stringWidth("...");
					if (light) {
						g2d.setColor(keyColor);
						g2d.fillRect(lineX, y - lightFm.getAscent(), lineStrW, lightFm.getHeight());
						g2d.setColor(normalColor);
					}
					g2d.setFont(light ? lightFont : font);
					OriPainter.drawString(g2d, "...", lineX, lineY);
				}
				lineStrs.clear();
				lineLightStrs.clear();
				lineW = 0;
				// Lines advance by the plain font's height; the loop stops once rows lines are
				// drawn.
				y += normalFm.getHeight();
				row++;
			}
			if (row == rows) {
				break;
			}
		}
		// Restores the caller's font, which the run painting changed.
		g2d.setFont(font);
		return row;
	}

	/**
	 * Width of text from index from to the end, each highlighted or plain run measured with its own
	 * metrics.
	 */
	private int restWidth(String text, int from, boolean[] lights, FontMetrics normalFm, FontMetrics lightFm) {
		int w = 0;
		int start = from;
		for (int j = from; j < text.length(); j++) {
			// For example, summing from 0 over abcDEF with DE marked adds the widths of abc, DE in
			// bold and F.
			if (j == text.length() - 1 || lights[j] != lights[j + 1]) {
				String run = text.substring(start, j + 1);
				w += lights[j] ? lightFm.stringWidth(run) : normalFm.stringWidth(run);
				start = j + 1;
			}
		}
		return w;
	}

	/**
	 * Width and height are reduced by one so the one-pixel outline stays inside the component;
	 * both corner arcs use the global corner size.
	 */
	private void createRoundRectangle(int x, int y, int width, int height) {
		round = new RoundRectangle2D.Double(x, y, width - 1, height - 1,
				adapter.getGlobalBaseSize("ROUND_CORNER_SIZE"), adapter.getGlobalBaseSize("ROUND_CORNER_SIZE"));
	}

	/**
	 * Draws fore over back at the origin into a new premultiplied-alpha image sized like back, so
	 * any part of fore beyond back is cut off. back's size must already be known, since both
	 * dimensions are read with no image observer.
	 */
	public static Image createSerImage(Image back, Image fore) {
		BufferedImage bi = new BufferedImage(back.getWidth(null), back.getHeight(null),
				BufferedImage.TYPE_4BYTE_ABGR_PRE);

		Graphics2D g = bi.createGraphics();

		g.drawImage(back, 0, 0, null);

		g.drawImage(fore, 0, 0, null);

		g.dispose();

		return bi;
	}

	/**
	 * Builds the same composite as createSerImage.
	 */
	public static Image createVersonImage(Image back, Image fore) {
		BufferedImage bi = new BufferedImage(back.getWidth(null), back.getHeight(null),
				BufferedImage.TYPE_4BYTE_ABGR_PRE);

		Graphics2D g = bi.createGraphics();

		g.drawImage(back, 0, 0, null);

		g.drawImage(fore, 0, 0, null);

		g.dispose();

		return bi;
	}

	/**
	 * A null pattern falls back to year/month/day hours:minutes; a new formatter is made on each
	 * call.
	 */
	private String dateToString(Date dt, String dateFormatRule) {
		if (dateFormatRule == null) {
			dateFormatRule = "yyyy/MM/dd HH:mm";
		}
		SimpleDateFormat format = new SimpleDateFormat(dateFormatRule);
		return format.format(dt);
	}

	/**
	 * Null becomes a localized placeholder and dates use the default pattern; everything else goes
	 * through String.valueOf.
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
			return adapter.getLocalString("ISEditor_IsMiddleLongRendere_Tip_Null");
		}
	}

	public UIAdapterUtil getAdapter() {
		return adapter;
	}

	public void setAdapter(UIAdapterUtil adapter) {
		this.adapter = adapter;
	}

	/**
	 * Overrides the component's insets with the card padding used to place the icon and text.
	 */
	public Insets getInsets() {
		return insets;
	}

	public void setInsets(Insets insets) {
		this.insets = insets;
	}

	/**
	 * These replace the component's own background and foreground accessors and hold the card
	 * colors for the current cell.
	 */
	public Color getBackground() {
		return background;
	}

	public void setBackground(Color background) {
		this.background = background;
	}

	public Color getForeground() {
		return foreground;
	}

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
	 * Sets the outline stroke width; this is unrelated to the Swing Border setter.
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

	public Color getFunctionColor() {
		return functionColor;
	}

	public void setFunctionColor(Color functionColor) {
		this.functionColor = functionColor;
	}

	/**
	 * A null or empty list switches titles back to plain wrapping.
	 */
	public void setKeys(List<String> keys) {
		this.keys = keys;
	}

	public void setKeyColor(Color keyColor) {
		this.keyColor = keyColor;
	}

	/**
	 * Returns a card height for one cell, or 0 for null, from how many lines its title needs at
	 * the cell's text width, clamped to 1..rowMax. The width comes from the global small card
	 * width, or from the view model's width map entry 11 once a cell has been rendered. The result
	 * is cached in the data under rowheight_middle plus that width. For example, a 250-pixel title
	 * in a 100-pixel column needs 3 lines, capped to 2, giving defaultRowHeight plus one text
	 * height and one bottom inset. This also replaces imag with this cell's icon.
	 */
	public int calculateCellHeight(Object data) {
		IconTableData tbData = (IconTableData) data;
		if (tbData == null) {
			return 0;
		}
		String text = (String) tbData.get("localtitle");
		imag = tbData.getMiddleIcon();
		int titleW = UIAdapterUtil.getInstance().getGlobalBaseSize("TABLE_CARD_SMALL_BORDER_WIDTH")
				- imag.getWidth(this) - 3 * insets.left;
		if (viewModel != null) {
			titleW = viewModel.getIconCellWidthMap().get(11) - imag.getWidth(this) - 3 * insets.left;
		}
		Object get = tbData.get("rowheight_middle" + titleW);
		if (get != null) {
			return (int) get;
		}
		int stringW = adapter.getStringW(textFont, text);
		int rows = stringW / titleW + (stringW % titleW > 0 ? 1 : 0);
		if (rows == 0) {
			rows = rows + 1;
		}
		if (rows > rowMax) {
			rows = rowMax;
		}
		int rowHeight = defaultRowHeight + (rows - 1) * adapter.getStringH(textFont) + (rows - 1) * insets.bottom;
		tbData.put("rowheight_middle" + titleW, rowHeight);
		return rowHeight;
	}

	/**
	 * Splits text into at most rowMax lines that each fit width in textFont, the last ending in
	 * ... when text is cut; null or empty text gives no lines.
	 */
	private List<String> cutString(String text, int width) {
		List<String> texts = new ArrayList<String>();
		if (text == null || text.isEmpty()) {
			return texts;
		}
		if (adapter.getStringW(textFont, text) <= width) {
			texts.add(text);
			return texts;
		}
		String line;
		int lastCut = 0;
		for (int i = 0; i < text.length(); i++) {
			line = text.substring(lastCut, i + 1);
			if (adapter.getStringW(textFont, line) > width) {
				// On the last allowed line, characters are dropped until the text plus ... fits.
				if (texts.size() == rowMax - 1) {
					i--;
					line = text.substring(lastCut, i + 1) + "...";
					while (adapter.getStringW(textFont, line) > width) {
						i--;
						line = text.substring(lastCut, i + 1) + "...";
					}
					texts.add(line);
					return texts;
				} else {
					// Otherwise the line closes before the overflowing character, which then
					// starts the next line; if the remainder fits as the final line, it is taken
					// whole.
					i--;
					line = text.substring(lastCut, i + 1);
					lastCut = i + 1;
					texts.add(line);
					if (texts.size() == rowMax - 1) {
						line = text.substring(lastCut, text.length());
						if (adapter.getStringW(textFont, line) <= width) {
							texts.add(line);
							return texts;
						}
					}
				}
			}
			// The text ended without overflow, so the current piece is the final line.
			if (i == text.length() - 1) {
				texts.add(line);
			}
		}
		return texts;
	}

	/**
	 * Returns the child whose serialno field, parsed as an int, is lowest; among ties the last
	 * such child wins because of <=. The sublist must hold at least one child.
	 */
	private IconTableData getMinSerilno(IconTableData tableData) {
		List<IconTableData> list = tableData.getSubList();
		IconTableData minData = null;
		if (minData == null) {
			minData = list.get(0);
		}
		IsView minView = (IsView) minData.getBusinessData();
		int serilno = Integer.parseInt(minView.getViewfields().get("serialno").toString());
		for (IconTableData child : list) {
			IsView isv = (IsView) child.getBusinessData();
			int isvSerilno = Integer.parseInt(isv.getViewfields().get("serialno").toString());
			if (isvSerilno <= serilno) {
				serilno = isvSerilno;
				minData = child;
			}
		}
		return minData;
	}

	/**
	 * Returns the child with the latest archivedtime, falling back to createdtime when that is
	 * absent; the first of equal latest dates wins, and an empty sublist gives null.
	 */
	private IconTableData getCurVersion(IconTableData tableData) {
		List<IconTableData> list = tableData.getSubList();
		Date date = null;
		IconTableData curVersion = null;
		for (IconTableData child : list) {
			IsView isv = (IsView) child.getBusinessData();
			Object obj = isv.get("archivedtime");
			if (obj == null) {
				obj = isv.get("createdtime");
			}
			Date curDate = (Date) obj;
			if (date == null) {
				date = curDate;
				curVersion = child;
			}
			if (curDate.after(date)) {
				date = curDate;
				curVersion = child;
			}
		}
		return curVersion;
	}

}
