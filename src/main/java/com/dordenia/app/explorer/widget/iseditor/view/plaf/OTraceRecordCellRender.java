/*
 * Paints one cell of a table of travel records by drawing text directly, rather than by laying out
 * child components. getTableCellRendererComponent stores the table, record, row and column in
 * fields and picks an alternating background; paintComponent then reads those fields, so the two
 * must run in that order for each cell. Column 0 shows the person name and an optional email, both
 * centred. Column 1 shows labelled fields that line up on a shared label width; drawLine draws
 * them and wraps long values character by character. After painting column 1, the renderer resizes
 * the table row to fit the text it drew.
 */
package com.dordenia.app.explorer.widget.iseditor.view.plaf;

import com.dordenia.app.explorer.data.constant.ArchivedType;
import com.dordenia.app.explorer.data.entity.TravelRecord;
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

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class OTraceRecordCellRender extends JPanel implements TableCellRenderer {
	private TravelRecord value;
	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();
	private int space = adapter.getGlobalBaseSize("SPACING");

	private Font fontText = adapter.getGlobalFont("DESCRIPTION_FONT");
	private Color bgColor;
	private Color textColor = adapter.getGlobalColor("BLACK");

	private JTable table;
	private int row;
	private int column;

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		this.table = table;
		this.value = (TravelRecord) value;
		this.row = row;
		this.column = column;
		// Even rows get the soft blue colour and odd rows white, so row 0 is blue and row 1 is
		// white; the selection and focus flags are not used.
		this.bgColor = (row % 2 == 0) ? adapter.getGlobalColor("SOFT_BLUE") : adapter.getGlobalColor("WHITE");
		return this;
	}

	/**
	 * Used as the LCD text contrast hint while painting; Java accepts values from 100 to 250 for
	 * this hint.
	 */
	private int TEXT_LCD_CONTRAST = 160;

	@Override
	protected void paintComponent(Graphics g) {
		int width = getWidth();
		int height = getHeight();

		// bg
		Rectangle rect = new Rectangle(0, 0, getWidth(), getHeight());
		Area area = new Area(rect);
		OriPainter.fillAreaWithSingleColor(g, area, bgColor);
		rect = null;
		area = null;

		Graphics2D g2d = (Graphics2D) g;
		// The three hints are saved here so they can be put back at the end, leaving the caller's
		// Graphics as it was.
		Object hint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		Object hintTxtAntiAlia = g2d.getRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING);
		Object hintTxtLCDCont = g2d.getRenderingHint(RenderingHints.KEY_TEXT_LCD_CONTRAST);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB);
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_LCD_CONTRAST, TEXT_LCD_CONTRAST);
		g2d.setFont(fontText);
		g2d.setColor(textColor);

		int offsetx = space;
		// drawString takes a baseline y, so the first baseline sits two spacing units plus the
		// font ascent below the top edge.
		int offsety = space * 2;
		offsety += g2d.getFontMetrics().getAscent();
		int lineH = g2d.getFontMetrics().getHeight();
		String personname, emailbox;
		String archivedtimeShowName, archivedtime, archivedstatusShowName, archivedstatus;
		String archivedchannelShowName, archivedchannel, archivedcodeShowName, archivedcode;
		String updatemarkShowName, updatemark, deliverytimeShowName, deliverytime;
		String deliverychannelShowName, deliverychannel;
		int showNameW, valueW;
		switch (column) {
		// 名称、邮箱
		case 0:
			// Column 0 has no label, so the value gets all the width after the left margin, and
			// drawLine gets a label width of 0 with centring on.
			valueW = width - offsetx;
			// 名称
			personname = value.getPersonname();
			offsety = drawLine(g2d, "", personname, offsetx, offsety, 0, valueW, lineH, true);
			// 邮箱
			emailbox = value.getEmailbox();
			if (emailbox != null && !emailbox.isEmpty()) {
				offsety = drawLine(g2d, "", emailbox, offsetx, offsety, 0, valueW, lineH, true);
			}
			break;
		// 消息内容
		case 1:
			// Column 1 is indented by seven more spacing units, eight in total.
			offsetx += space * 7;
			// archivedTime
			archivedtime = OISEditorTool.format(value.getArchivedtime(), "yyyy-MM-dd  HH:mm:ss");
			archivedtimeShowName = adapter.getLocalString("ISEditor_TraceRecord_Column_Archivedtime") + "：";
			// archivedstatu
			archivedstatusShowName = adapter.getLocalString("ISEditor_TraceRecord_Column_Archivedstatus") + "：";
			// archivedChannel
			archivedchannelShowName = adapter.getLocalString("ISEditor_TraceRecord_Column_Archivedchannel") + "：";
			// ArchivedCode
			archivedcodeShowName = adapter.getLocalString("ISEditor_TraceRecord_Column_Archivedcode") + "：";
			// Updated
			updatemarkShowName = adapter.getLocalString("ISEditor_TraceRecord_Column_Updatemark") + "：";

			// 取最长文字
			showNameW = g2d.getFontMetrics().stringWidth(archivedcodeShowName);
			// Only the archived code label is measured, and its width becomes the label column for
			// every line. Labels narrower than this are right-aligned to it in drawLine. For
			// example, space 4 (offsetx 32), label 80 and cell width 300 give valueW 188.
			valueW = width - showNameW - offsetx;
			// If the cell is too narrow even for the label, nothing is drawn and the row height is
			// left unchanged.
			if (valueW < 0) {
				break;
			}
			// archivedtime
			offsety = drawLine(g2d, archivedtimeShowName, archivedtime, offsetx, offsety, showNameW, valueW, lineH,
					false);
			// archivedstatus
			archivedstatus = getArchivedstatus(this.value.getArchivedstatus());
			offsety = drawLine(g2d, archivedstatusShowName, archivedstatus, offsetx, offsety, showNameW, valueW, lineH,
					false);
			// archivedchannel
			archivedchannel = this.value.getArchivedchannel();
			offsety = drawLine(g2d, archivedchannelShowName, archivedchannel, offsetx, offsety, showNameW, valueW,
					lineH, false);
			// archivedcode
			archivedcode = this.value.getArticlecode();
			offsety = drawLine(g2d, archivedcodeShowName, archivedcode, offsetx, offsety, showNameW, valueW, lineH,
					false);
			// updated
			updatemark=getIsUpdatemark(this.value.isUpdatemark());
			offsety = drawLine(g2d, updatemarkShowName, updatemark, offsetx, offsety, showNameW, valueW, lineH,
					false);
			// deliver
			if (this.value.getDeliverytime() != null) {
				deliverytime = OISEditorTool.format(this.value.getDeliverytime(), "yyyy-MM-dd  HH:mm:ss");
				deliverytimeShowName = adapter.getLocalString("ISEditor_TraceRecord_Column_Deliverytime") + "：";
				offsety = drawLine(g2d, deliverytimeShowName, deliverytime, offsetx, offsety, showNameW, valueW, lineH,
						false);
				// deliverychannel
				deliverychannel = this.value.getDeliverychannel();
				deliverychannelShowName = adapter.getLocalString("ISEditor_TraceRecord_Column_Deliverychannel") + "：";
				offsety = drawLine(g2d, deliverychannelShowName, deliverychannel, offsetx, offsety, showNameW, valueW,
						lineH, false);
			}

			// offsety is now the baseline of a line that was never drawn. Subtracting the ascent
			// turns it into a top edge, and two spacing units add a bottom margin that matches the
			// top one. For example, space 4, ascent 12, lineH 16 and five lines: offsety = 20 +
			// 5*20 = 120, so rowH = 120 + 8 - 12 = 116.
			int rowH = offsety + (space * 2) - g2d.getFontMetrics().getAscent();
			// 绘制完毕再重设行高
			if (table.getRowHeight(row) != rowH) {
				table.setRowHeight(row, rowH);
			}
			break;
		default:
			break;
		}

		// The hints are restored in the reverse order of setting them.
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_LCD_CONTRAST, hintTxtLCDCont);
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, hintTxtAntiAlia);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, hint);
	}

	/**
	 * Maps the archived type to a localized label. Any other value, including null, falls through
	 * to the generic receive label.
	 */
	private String getArchivedstatus(ArchivedType type) {
		String ret = "";
		if (type == ArchivedType.CREATE) {
			ret = adapter.getLocalString("ISEditor_TraceRecord_Label_Create");
		} else if (type == ArchivedType.CREATE_DATASYNC) {
			ret = adapter.getLocalString("ISEditor_TraceRecord_Label_Sync");
		} else if (type == ArchivedType.RECEIVE_INFOCOMMU) {
			ret = adapter.getLocalString("ISEditor_TraceRecord_Label_ReceiveCommuInfo");
		} else {
			ret = adapter.getLocalString("ISEditor_TraceRecord_Label_Receive");
		}
		return ret;
	}
	private String getIsUpdatemark(boolean mark) {
		String ret = "";
		if (mark) {
			ret = adapter.getLocalString("ISEditor_TraceRecord_Label_Updated");
		} else {
			ret = adapter.getLocalString("ISEditor_TraceRecord_Label_NoUpdate");
		}
		return ret;
	}

	/**
	 * Draws one label/value line and returns the baseline for the next line, lineH plus one
	 * spacing unit below the last line drawn. A label narrower than showNameW is right-aligned
	 * against the value column; a wider one starts at offsetx. A null value is drawn as empty.
	 */
	private int drawLine(Graphics2D g2d, String personnameShowName, String personname, int offsetx, int offsety,
			int showNameW, int valueW, int lineH, boolean valueCenter) {
		int curShowNameW;
		if (personnameShowName != null && !personnameShowName.isEmpty()) {
			curShowNameW = g2d.getFontMetrics().stringWidth(personnameShowName);
			// 左右排列
			if (curShowNameW < showNameW) {
				g2d.drawString(personnameShowName, offsetx + (showNameW - curShowNameW), offsety);
			} else {
				g2d.drawString(personnameShowName, offsetx, offsety);
			}
		}
		if (personname == null) {
			personname = "";
		}
		// 当前宽度超过剩余宽度，需要换行绘制
		int curValueW = g2d.getFontMetrics().stringWidth(personname);
		if (curValueW > valueW) {
			// When wrapping, characters are drawn one at a time: temp holds the text on the
			// current line so far, and x is the pen position.
			StringBuilder temp = new StringBuilder();
			int x = offsetx + showNameW;
			for (int i = 0; i < personname.length(); i++) {
				char c = personname.charAt(i);
				temp.append(c);
				// 特殊符号避免在行尾单独显示,不显示当前
				if (i + 1 < personname.length() && LayoutUtil.getSpecialCharBeforeString()
						.contains(String.valueOf(personname.charAt(i + 1)))) {
					// 整个文字过长,本行显示不了,挪到下一行
					if (g2d.getFontMetrics().stringWidth(temp.toString() + personname.charAt(i + 1)) > valueW) {
						offsety += lineH;
						offsety += space;
						x = offsetx + showNameW;
						// Deleting up to the last index keeps only the current character as the
						// start of the new line.
						temp.delete(0, temp.length() - 1);
					}
				}
				// 整个文字过长,本行显示不了,挪到下一行
				if (g2d.getFontMetrics().stringWidth(temp.toString()) > valueW) {
					offsety += lineH;
					offsety += space;
					x = offsetx + showNameW;
					temp.delete(0, temp.length() - 1);
				}
				g2d.drawString(String.valueOf(c), x, offsety);
				x += g2d.getFontMetrics().stringWidth(String.valueOf(c));
			}
			temp = null;
		} else {
			// 居中显示
			if (valueCenter) {
				// Example: valueW 200 and curValueW 120 start the text 40 pixels into the value
				// column.
				g2d.drawString(personname, offsetx + showNameW + (valueW - curValueW) / 2, offsety);
			}
			// 居左显示
			else {
				g2d.drawString(personname, offsetx + showNameW, offsety);
			}
		}
		offsety += lineH;
		offsety += space;
		return offsety;
	}

}
