/*
 * Paints one cell of a two-column table of TravelRecord values. getTableCellRendererComponent
 * stores the table, row, column and record and picks an alternating background, and paintComponent
 * then draws from those fields. Column 0 shows the person name and, when present, the email box,
 * both centered. Column 1 shows labelled lines for archive time, status, channel, code and update
 * mark, plus delivery time and channel when a delivery time exists. drawLine draws each label and
 * value pair, wraps long values character by character, and returns the next baseline, which is
 * finally used to raise the table's row height.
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

public class OTraceRecordCellRender extends JPanel implements TableCellRenderer{
	/**
	 * Contrast passed as KEY_TEXT_LCD_CONTRAST while the text is drawn; Java accepts values from
	 * 100 to 250.
	 */
	private int TEXT_LCD_CONTRAST = 160;
	
	/**
	 * Record of the cell being painted, set by getTableCellRendererComponent and read by
	 * paintComponent; the same renderer instance is returned for every cell.
	 */
	private TravelRecord value;
	
	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();
	
	/**
	 * Base gap unit, used for the left margin, for the top margin (doubled) and for the extra gap
	 * after each drawn line.
	 */
	private int space = adapter.getGlobalBaseSize("SPACING");
	
	private Font fontText = adapter.getGlobalFont("DESCRIPTION_FONT");
	
	private Color  bgColor;
	
	private Color textColor = adapter.getGlobalColor("BLACK");
	
	private JTable table;
	
	private int row;
	
	private int column;
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		this.table = table;
		this.value = (TravelRecord) value;
		this.row = row;
		this.column = column;
		// Even rows get the soft blue background and odd rows get white, so row 0 is blue and row
		// 1 is white.
		bgColor = (row % 2 == 0) ? adapter.getGlobalColor("SOFT_BLUE") : adapter.getGlobalColor("WHITE");
		return this;
	}
	
	@Override
	protected void paintComponent(Graphics g) {
		int width = getWidth();
		int height = getHeight(); 
		Rectangle rect = new Rectangle(0, 0, getWidth(), getHeight());
		Area area = new Area(rect);
		OriPainter.fillAreaWithSingleColor(g, area, bgColor);
		rect = null;
		area = null;
		
		Graphics2D g2d = (Graphics2D) g;
		// save param
		Object hint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		Object hintTxtAntiAlia = g2d.getRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING);
		Object hintTxtLCDCont = g2d.getRenderingHint(RenderingHints.KEY_TEXT_LCD_CONTRAST);
		// set param
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
	    g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB);
	    g2d.setRenderingHint(RenderingHints.KEY_TEXT_LCD_CONTRAST, TEXT_LCD_CONTRAST);
		
		g2d.setFont(fontText);
		g2d.setColor(textColor);
		int offsetx = space;
		int offsety = space * 2;
		// Offsets are baselines, so the first line starts two spacing units down plus the ascent;
		// space 4 and ascent 12 give 20.
		offsety = offsety + g2d.getFontMetrics().getAscent();
		String personname = "";
		int lineH = g2d.getFontMetrics().getHeight();
		int valueW;
		
		switch (column){
		case 0:
			// The value area spans the full width minus the left margin, and no label column is
			// reserved (label width 0).
			valueW = width - offsetx;
			personname = value.getPersonname();
			offsety = drawLine(g2d, "", personname, offsetx, offsety, 0, valueW, lineH, true);
			
			String emailbox = value.getEmailbox();
			if(emailbox!= null && !emailbox.isEmpty()){
				offsety = drawLine(g2d, "", emailbox, offsetx, offsety, 0, valueW, lineH, true);
			}
			
			break;
		case 1:
			// Column 1 is indented by seven more spacing units, which gives 8 × space in total, or
			// 32 pixels when space is 4.
			offsetx += space * 7;
			
			String archivedtime = OISEditorTool.format(value.getArchivedtime(),"yyyy-MM-dd  HH:mm:ss");
			String archivedtimeShowName = adapter.getLocalString("ISEditor_TraceRecord_Column_Archivedtime") + "：";
			String archivedstatusShowName = adapter.getLocalString("ISEditor_TraceRecord_Column_Archivedstatus") + "：";
			String archivedchannelShowName = adapter.getLocalString("ISEditor_TraceRecord_Column_Archivedchannel") + "：";
			String archivedcodeShowName = adapter.getLocalString("ISEditor_TraceRecord_Column_Archivedcode") + "：";
			String updatemarkShowName = adapter.getLocalString("ISEditor_TraceRecord_Column_Updatemark") + "：";
			
			// The width of the archived-code label serves as the label column width for every
			// line, and shorter labels are right-aligned against it.
			int showNameW = g2d.getFontMetrics().stringWidth(archivedcodeShowName);
			valueW = width - showNameW - offsetx;
			
			// If the labels leave no room for values, the method returns with only the background
			// drawn and the row height unchanged.
			if(valueW < 0){
				return;
			}
			
			//归档时间
			offsety = drawLine(g2d, archivedtimeShowName, archivedtime, offsetx, offsety, showNameW, valueW, lineH,false);
			//归档类型
			String archivedstatus = getArchivedstatus(value.getArchivedstatus());
			offsety = drawLine(g2d, archivedstatusShowName, archivedstatus, offsetx, offsety, showNameW, valueW, lineH,false);
			//归档渠道
			String archivedchannel = value.getArchivedchannel();
			offsety = drawLine(g2d, archivedchannelShowName, archivedchannel, offsetx, offsety, showNameW, valueW, lineH,false);
			//归档编号
			String archivedcode = value.getArticlecode();
			offsety = drawLine(g2d, archivedcodeShowName, archivedcode, offsetx, offsety, showNameW, valueW, lineH,false);
			//是否更新
			String updatemark = getIsUpdatemark(value.isUpdatemark());
			offsety = drawLine(g2d, updatemarkShowName, updatemark, offsetx, offsety, showNameW, valueW, lineH,false);
			
			// Delivery lines are added only for records that have a delivery time, so those rows
			// need more height.
			if(value.getDeliverytime() != null){
				//发布时间
				String deliverytime = OISEditorTool.format(value.getDeliverytime(),"yyyy-MM-dd  HH:mm:ss");
				String deliverytimeShowName = adapter.getLocalString("ISEditor_TraceRecord_Column_Deliverytime")+ "：";
				offsety = drawLine(g2d, deliverytimeShowName, deliverytime, offsetx, offsety, showNameW, valueW, lineH,false);
				//发布渠道
				String deliverychannel = value.getDeliverychannel();
				String deliverychannelShowName = adapter.getLocalString("ISEditor_TraceRecord_Column_Deliverychannel")+"："; 
				offsety = drawLine(g2d, deliverychannelShowName, deliverychannel, offsetx, offsety, showNameW, valueW, lineH,false);
			}
			
			break;
		}
		
		// Row height is the last returned baseline plus two spacing units, less the ascent. With
		// space 4, ascent 12 and lineH 16, one line returns 40, which gives 36.
		int rowH = offsety + space*2 - g2d.getFontMetrics().getAscent();
		// Height is only ever increased, so a row keeps the tallest height any of its cells
		// needed; setRowHeight makes the table lay out and repaint again.
		if(rowH > table.getRowHeight(row)){
			table.setRowHeight(row, rowH);
		}
		// restore param
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_LCD_CONTRAST, hintTxtLCDCont);
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, hintTxtAntiAlia);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, hint);
	}
	
	/**
	 * CREATE maps to the create label; any other type, including null, maps to the receive label.
	 */
	private String getArchivedstatus(ArchivedType type){
		String ret = "";
		if(type == ArchivedType.CREATE){
			ret = adapter.getLocalString("ISEditor_TraceRecord_Label_Create");
		}else{
			ret = adapter.getLocalString("ISEditor_TraceRecord_Label_Receive");
		}
		return ret;
	}
	
	private String getIsUpdatemark(boolean mark){
		String ret = "";
		if(mark){
			ret = adapter.getLocalString("ISEditor_TraceRecord_Label_Updated");
		}else{
			ret = adapter.getLocalString("ISEditor_TraceRecord_Label_NoUpdate");
		}
		return ret;
	}
	
	/**
	 * 绘制TraceRecord中属性值
	 */
	private int drawLine(Graphics2D g2d, String personnameShowName, String personname, int offsetx, int offsety, int showNameW, int valueW, int lineH, boolean valueCenter) {
		// A label that fits is drawn right-aligned within showNameW; a wider label starts at
		// offsetx instead.
		if(personnameShowName != null && !personnameShowName.isEmpty()){
			int curShowNameW = g2d.getFontMetrics().stringWidth(personnameShowName);
			if(curShowNameW < showNameW){
				g2d.drawString(personnameShowName, offsetx + (showNameW -curShowNameW), offsety);
			}else{
				g2d.drawString(personnameShowName, offsetx, offsety);
			}
		}
		// A null value is drawn as an empty string, which still advances the baseline by one line.
		if(personname == null){
			personname = "";
		}
		int x;
		int curValueW = g2d.getFontMetrics().stringWidth(personname);
		// Values wider than valueW are drawn one character at a time and move to a new line when
		// needed; narrower values are drawn with a single drawString below.
		if(curValueW > valueW){
			StringBuilder temp = new StringBuilder();
			x = offsetx + showNameW;
			for(int i = 0; i < personname.length(); i ++){
				char c = personname.charAt(i);
				// 取得字符
				temp.append(c);
				// 字符至最后一个需要绘制的字符
				if(i+1 < personname.length() 
						// 下一个字符含有需要另起一行的标签
						&&LayoutUtil.getSpecialCharBeforeString().contains(String.valueOf(personname.charAt(i+1)))
						// 下一个字符加上前字符的长度超过可用宽度需要另起一行
						&& g2d.getFontMetrics().stringWidth(temp.toString() + personname.charAt(i+1))  > valueW){
					//换行
					offsety = offsety + lineH;
					// Each wrap moves down one line height plus one spacing unit, the same step
					// that separates fields.
					offsety += space;
					// 从头开始
					x = offsetx + showNameW;
					// 重新计算字符宽度长度
					temp.delete(0, temp.length() - 1);
				}
				// A regular wrap happens once the text since the last break exceeds valueW; the
				// delete keeps only the current character in temp, so measuring restarts from it.
				if(g2d.getFontMetrics().stringWidth(temp.toString()) > valueW){
					//换行
					offsety = offsety + lineH;
					offsety += space;
					// 从头开始
					x = offsetx + showNameW;
					// 重新计算字符宽度长度
					temp.delete(0, temp.length() - 1);
				}
				g2d.drawString(String.valueOf(c), x, offsety);
				// x advances by each character's own width, so characters are placed without
				// measuring the whole string again.
				x += g2d.getFontMetrics().stringWidth(String.valueOf(c));
			}
            temp = null;
		}else{
			if(valueCenter){
				// Centered values sit in the middle of the value area, so valueW 200 and a text
				// width of 80 start 60 pixels in.
				g2d.drawString(personname, offsetx + showNameW + (valueW - curValueW)/2, offsety);
			}else{
				g2d.drawString(personname, offsetx + showNameW, offsety);
			}
		}
		// The returned baseline for the next field lies one line height plus one spacing unit
		// below the last drawn line.
		offsety += lineH;
		offsety += space;
		return offsety;
	}
}
