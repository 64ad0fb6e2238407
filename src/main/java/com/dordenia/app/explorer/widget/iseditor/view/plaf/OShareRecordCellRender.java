/*
 * Paints one cell of a share-record table: column 0 shows a formatted time, column 1 stacks
 * labelled lines (recipient, channel, format, and optional event, process and organization), and
 * other columns get only the striped background. JTable calls getTableCellRendererComponent first,
 * which stores the table, record, row, column and stripe colour in fields. paintComponent then
 * reads those fields and draws each line through drawLine, which wraps text and returns the next
 * baseline. Last, it resizes the row to fit what it drew.
 */
package com.dordenia.app.explorer.widget.iseditor.view.plaf;

import com.dordenia.app.explorer.data.entity.ShareRecord;
import com.dordenia.app.explorer.widget.iseditor.util.LayoutUtil;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Area;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * 权限文件分享记录列渲染器
 * 
 *
 */
public class OShareRecordCellRender extends JPanel implements TableCellRenderer {
	private int TEXT_LCD_CONTRAST = 160;

	/**
	 * 信息对象
	 */
	private ShareRecord value;
	/**
	 * 全局适配器
	 */
	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();
	/**
	 * 全局spacing
	 */
	private int space = adapter.getGlobalBaseSize("SPACING");
	/**
	 * 全局字体，以描述字体为默认字体
	 */
	private Font fontText = adapter.getGlobalFont("DESCRIPTION_FONT");

	/**
	 * 背景色
	 */
	private Color bgColor;
	/**
	 * 字体颜色
	 */
	private Color textColor = adapter.getGlobalColor("BLACK");

	/**
	 * 表格对象
	 */
	private JTable table;
	/**
	 * 处理的行
	 */
	private int row;
	/**
	 * 处理的列
	 */
	private int column;

	/**
	 * 获取在指定的格子中绘制组件
	 */
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		// One instance serves every cell, so these fields hold only the cell about to be painted;
		// value must be a ShareRecord or the cast throws.
		this.table = table;
		this.value = (ShareRecord) value;
		this.row = row;
		this.column = column;
		// Stripes rows: even rows such as 0 and 2 get SOFT_BLUE, odd rows WHITE.
		bgColor = row % 2 == 0 ? adapter.getGlobalColor("SOFT_BLUE") : adapter.getGlobalColor("WHITE");
		return this;
	}

	@Override
	protected void paintComponent(Graphics g) {
		int width = this.getWidth();
		int height = this.getHeight();

		// 重新绘制背景
		Rectangle rect = new Rectangle(0, 0, this.getWidth(), this.getHeight());
		Area area = new Area(rect);

		OriPainter.fillAreaWithSingleColor(g, area, bgColor);
		rect = null;
		area = null;

		Graphics2D g2d = (Graphics2D) g;
		// Saves the caller's hints so the end of this method can put them back, leaving the shared
		// Graphics as it was for later painting.
		Object hint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		Object hintTxtAntiAlia = g2d.getRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING);
		Object hintTxtLCDCont = g2d.getRenderingHint(RenderingHints.KEY_TEXT_LCD_CONTRAST);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB);
		// 覆盖默认的字体渲染对比度
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_LCD_CONTRAST, TEXT_LCD_CONTRAST);

		g2d.setFont(fontText);
		g2d.setColor(textColor);

		// offsety is a text baseline: two spacings of top margin plus the ascent.
		int offsetx = space;
		int offsety = space * 2;
		offsety += g2d.getFontMetrics().getAscent();
		int lineH = g2d.getFontMetrics().getHeight();
		int valueW = width - offsetx;
		switch (column) {
		case 0:
			String labeltime = OISEditorTool.format(value.getLabeltime(), "yyyy-MM-dd  HH:mm:ss");
			offsety = drawLine(g2d, "", labeltime, offsetx, offsety, 0, valueW, lineH);
			break;
		case 1:

			// Column 1 is indented seven extra spacings, and every value in it starts after the
			// width of the recipient label.
			offsetx += space * 7;
			// 去掉accountID
			String personname = value.getPersonname();
			personname = filterDordeniaCloudAccount(personname);
			String personnameShowName = adapter.getLocalString("ISEditor_ShareRecord_Column_ShareDestname") + "：";
			int showNameW = g2d.getFontMetrics().stringWidth(personnameShowName);
			valueW = width - showNameW - offsetx;
			offsety = drawLine(g2d, personnameShowName, personname, offsetx, offsety, showNameW, valueW, lineH);

			String sharechannel = value.getSharechannel();
			sharechannel = transferShareChannel(sharechannel);
			String sharechannelShowName = adapter.getLocalString("ISEditor_ShareRecord_Column_ShareChannel") + "：";
			offsety = drawLine(g2d, sharechannelShowName, sharechannel, offsetx, offsety, showNameW, valueW, lineH);

			String shareFormat = getShareFormat(value.getShareFormat());
			String shareFormatShowName = adapter.getLocalString("ISEditor_ShareRecord_Column_ShareFormat") + "：";
			offsety = drawLine(g2d, shareFormatShowName, shareFormat, offsetx, offsety, showNameW, valueW, lineH);

			String applyevent = value.getApplyevent();
			// Event, process and organization lines appear only for non-empty values, so the row
			// grows only for what is present.
			if (applyevent != null && !applyevent.isEmpty()) {
				String applyeventShowName = adapter.getLocalString("ISEditor_UsageRecord_Column_Event") + "：";
				offsety = drawLine(g2d, applyeventShowName, applyevent, offsetx, offsety, showNameW, valueW, lineH);

			}

			String applyproc = value.getApplyproc();
			if (applyproc != null && !applyproc.isEmpty()) {
				String applyprocShowName = adapter.getLocalString("ISEditor_UsageRecord_Column_Process") + "：";
				offsety = drawLine(g2d, applyprocShowName, applyproc, offsetx, offsety, showNameW, valueW, lineH);
			}

			String destorganization = value.getDestorganization();
			if (destorganization != null && !destorganization.isEmpty()) {
				String destorganizationShowName = adapter.getLocalString("ISEditor_UsageRecord_Column_Organization")
						+ "：";
				offsety = drawLine(g2d, destorganizationShowName, destorganization, offsetx, offsety, showNameW, valueW,
						lineH);
			}

			break;

		default:
			break;
		}
		// Turns the last baseline back into a height by removing the ascent and adding a bottom
		// margin; with space 4, ascent 12 and line height 16, one column-0 line gives offsety 20,
		// then 40 after drawLine, so rowH = 40 + 8 - 12 = 36.
		int rowH = offsety + space * 2 - g2d.getFontMetrics().getAscent();
		// Any column may grow the row, but only column 1, the multi-line one, may also shrink it.
		if (rowH > table.getRowHeight(row) || (column == 1 && rowH != table.getRowHeight(row))) {
			table.setRowHeight(row, rowH);
		}

		g2d.setRenderingHint(RenderingHints.KEY_TEXT_LCD_CONTRAST, hintTxtLCDCont);
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, hintTxtAntiAlia);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, hint);
	}

	/**
	 * Replaces one localized channel text with its display form; any other channel is shown
	 * unchanged.
	 */
	private String transferShareChannel(String channel) {//转换分享方式显示
		if(channel.equals(adapter.getLocalString("ISEditor_ExportModel_ShareRecord_Channel"))){
			return adapter.getLocalString("ISEditor_ExportModel_ShareRecord_ChannelEx");
		}
		return channel;
	}

	private String filterDordeniaCloudAccount(String personname) {
		if (personname == null) {
			return "";
		}

		// Removes every angle-bracketed run of nine or more digits, then cuts one trailing ';' or
		// ',': "name<123456789>;" becomes "name".
		Pattern compile = Pattern.compile("<\\d{9,}>");

		Matcher matcher = compile.matcher(personname);

		while (matcher.find()) {
			String group = matcher.group();
			personname = personname.replace(group, "");
		}

		if (personname.endsWith(";") || personname.endsWith(",")) {
			personname = personname.substring(0, personname.length() - 1);
		}

		return personname;

	}

	/**
	 * Function：获取规范文件格式字符串
	 * 
	 * @param format
	 * @return
	 */
	private String getShareFormat(Integer format) {
		// Format 0 and 1 map to localized names; any other value gives an empty string.
		String ret = "";

		if (format.intValue() == 0) {
			ret = adapter.getLocalString("ISEditor_UsageRecord_ColumnValue_DordeniaFormat");
		} else if (format.intValue() == 1) {// 普通文件
			ret = adapter.getLocalString("ISEditor_UsageRecord_ColumnValue_NormalFormat");
		}

		return ret;
	}

	/**
	 * Draws the label at offsetx and the value from offsetx + showNameW, wrapping the value char
	 * by char when wider than valueW, and returns the next baseline, one line height plus one
	 * spacing below the last line drawn.
	 */
	private int drawLine(Graphics2D g2d, String personnameShowName, String personname, int offsetx, int offsety,
			int showNameW, int valueW, int lineH) {
		int x;
		g2d.drawString(personnameShowName, offsetx, offsety);

		if (g2d.getFontMetrics().stringWidth(personname) > valueW) {
			StringBuilder temp = new StringBuilder();

			x = offsetx + showNameW;
			for (int i = 0; i < personname.length(); i++) {
				char c = personname.charAt(i);
				temp.append(c);

				// If the next char is in LayoutUtil's special set and would overflow, the line
				// breaks before the current char, so the two go down together; with 10-pixel chars
				// and valueW 50, a special sixth char carries the fifth down too.
				if (i + 1 < personname.length()
						&& LayoutUtil.getSpecialCharBeforeString().contains(String.valueOf(personname.charAt(i + 1)))
						&& g2d.getFontMetrics().stringWidth(temp.toString() + personname.charAt(i + 1)) > valueW) {
					offsety += lineH;
					offsety += this.space;
					x = offsetx + showNameW;
					// Keeps only the current char, which is drawn first on the new line, so width
					// counting restarts from it.
					temp.delete(0, temp.length() - 1);
				}

				if (g2d.getFontMetrics().stringWidth(temp.toString()) > valueW) {
					offsety += lineH;
					offsety += this.space;
					x = offsetx + showNameW;
					temp.delete(0, temp.length() - 1);// 重置
				}
				g2d.drawString(String.valueOf(c), x, offsety);
				x += g2d.getFontMetrics().stringWidth(String.valueOf(c));
			}

			temp = null;

		} else {
			g2d.drawString(personname, offsetx + showNameW, offsety);
		}
		offsety += lineH;
		offsety += this.space;
		return offsety;
	}
}
