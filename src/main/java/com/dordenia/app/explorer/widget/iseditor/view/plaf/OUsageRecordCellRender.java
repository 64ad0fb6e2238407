/*
 * Paints one cell of a usage-record table. Swing first calls getTableCellRendererComponent, which
 * stores the record, table, row and column; paintComponent then draws from those fields alone, so
 * that call must come before every paint. Column 0 shows a formatted timestamp, and column 1
 * stacks labelled lines for the person, format, system call and any non-empty event, process and
 * organization. Each line goes through drawLine, which wraps long values and returns the next
 * baseline. After painting, the row is made taller when the text needs more room.
 */
package com.dordenia.app.explorer.widget.iseditor.view.plaf;

import com.dordenia.app.explorer.data.entity.UseRecord;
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

public class OUsageRecordCellRender extends JPanel implements TableCellRenderer {
	
    private UseRecord      value;
    private UIAdapterUtil adapter;
    private int space;
    private Font       fontText;

    private JTable table;
    private int row;
	private int column;
    
    /**
     * Passed to the LCD text-contrast hint while painting; Java accepts values from 100 to 250 for
     * this hint.
     */
    private int TEXT_LCD_CONTRAST = 160;
    
    private Color bgColor;
    private Color textColor;

    /**
     * Spacing, font and text colour are read once here and reused for every cell this renderer
     * paints.
     */
    public OUsageRecordCellRender() {
        super();
        adapter = UIAdapterUtil.getInstance();
        space = adapter.getGlobalBaseSize("SPACING");
        fontText = adapter.getGlobalFont("DESCRIPTION_FONT");
        textColor = adapter.getGlobalColor("BLACK");
    }

	public Component getTableCellRendererComponent(JTable table,
			Object value, boolean isSelected, boolean hasFocus, int row,
			int column) {
		
		this.value = (UseRecord) value;
		this.table = table;
		this.row = row;
		this.column = column;
		
		// Even rows get the soft blue background and odd rows white; isSelected and hasFocus are
		// not read, so they do not change the look.
		bgColor = row % 2 == 0 ? adapter.getGlobalColor("SOFT_BLUE") : adapter.getGlobalColor("WHITE");
		return this;
	}
	
	
	
	protected void paintComponent(Graphics g) {
    	int width = getWidth();
    	getHeight();
    	Rectangle rect = new Rectangle(0, 0, getWidth(), getHeight());
    	Area area = new Area(rect);
    	OriPainter.fillAreaWithSingleColor(g, area, bgColor);
    	rect = null;
    	area = null;
    	
    	Graphics2D g2d = (Graphics2D) g;
    	// The current hints are saved so they can be restored at the end, because the table reuses
    	// this Graphics for other cells.
    	Object hint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
    	Object hintTxtAntiAlia = g2d.getRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING);
    	Object hintTxtLCDCont = g2d.getRenderingHint(RenderingHints.KEY_TEXT_LCD_CONTRAST);
    	g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB);
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_LCD_CONTRAST, TEXT_LCD_CONTRAST);
        
    	g2d.setFont(fontText);
    	g2d.setColor(textColor);
    	
    	int offsetx = space;
    	int offsety = space * 2;
    	// The first baseline is two spacings plus the font ascent down, so the top of the text
    	// sits two spacings below the cell edge.
    	offsety += g2d.getFontMetrics().getAscent();
    	int lineH = g2d.getFontMetrics().getHeight();
    	int valueW ;
    	
    	switch(column) {
    	case 0: {
    		valueW = width - offsetx;
    		String labeltime = OISEditorTool.format(value.getLabeltime(), "yyyy-MM-dd  HH:mm:ss");
    		offsety = offsety = drawLine(g2d, "", labeltime, offsetx, offsety, 0, valueW, lineH);
    		break;
    	}
    	case 1: {
    		// Column 1 text starts eight spacings from the left: the base spacing plus seven more.
    		offsetx += space * 7;
    		String personname = value.getDestpersonname();
    		personname = filterDordeniaCloudAccount(personname);
    		String personnameShowName = adapter.getLocalString("ISEditor_UsageRecord_Column_Personname") + "：";
    		// This label width is reused for every later line, so all values in the cell start at
    		// the same x.
    		int showNameW = g2d.getFontMetrics().stringWidth(personnameShowName);
    		valueW = width - showNameW - offsetx;
    		offsety = drawLine(g2d, personnameShowName, personname, offsetx, offsety, showNameW, valueW, lineH);
    		
    		String shareFormat = getShareFormat(value.getUseFormat());
    		String shareFormatShowName = adapter.getLocalString("ISEditor_UsageRecord_Column_UseFormat") + "：";
    		offsety = drawLine(g2d, shareFormatShowName, shareFormat, offsetx, offsety, showNameW, valueW, lineH);
    		
    		String syscall = value.getSyscall().getContent();
    		String syscallShowName = adapter.getLocalString("ISEditor_UsageRecord_Column_Syscall") + "：";
    		
    		offsety = drawLine(g2d, syscallShowName, syscall, offsetx, offsety, showNameW, valueW, lineH);
    		
    		String applyevent = value.getApplyevent();
    		// Optional fields are drawn only when non-null and non-empty, so column 1 rows can
    		// differ in height.
    		if(applyevent != null && !applyevent.isEmpty()){
    			String applyeventShowName = adapter.getLocalString("ISEditor_UsageRecord_Column_Event") + "：";
    			offsety = drawLine(g2d, applyeventShowName, applyevent, offsetx, offsety, showNameW, valueW, lineH);
    		}
    		
    		String applyproc = value.getApplyproc();
    		if(applyproc != null && !applyproc.isEmpty()) {
    			String applyprocShowName = adapter.getLocalString("ISEditor_UsageRecord_Column_Process") + "：";
    			offsety = drawLine(g2d, applyprocShowName, applyproc, offsetx, offsety, showNameW, valueW, lineH);
    		}
    		
    		String destorganization = value.getDestorganization();
    		if(destorganization != null && !destorganization.isEmpty()) {
    			String destorganizationShowName = adapter.getLocalString("ISEditor_UsageRecord_Column_Organization") + "：";
    			offsety = drawLine(g2d, destorganizationShowName, destorganization, offsetx, offsety, showNameW, valueW, lineH);
    		}
    		
    	}
    	}
    	
    	// The final offsety is the next unused baseline; subtracting the ascent gives its top, and
    	// adding two spacings pads the bottom. Example with space 4, ascent 10, line height 14 in
    	// column 0: offsety starts at 18, drawLine returns 36, and rowHeight = 36 + 8 - 10 = 34.
    	int rowHeight = offsety + space * 2 - g2d.getFontMetrics().getAscent();
    	// The row only ever grows here, which keeps a taller height set by the other column.
    	if(rowHeight > table.getRowHeight(row)) {
    		table.setRowHeight(row, rowHeight);
    	}
    	g2d.setRenderingHint(RenderingHints.KEY_TEXT_LCD_CONTRAST, hintTxtLCDCont);
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, hintTxtAntiAlia);
    	g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, hint);
    }

	/**
	 * Removes every "<" followed by nine or more digits and ">", so "Ann<123456789>" becomes
	 * "Ann".
	 */
	private String filterDordeniaCloudAccount(String personname) {
		Pattern compile = Pattern.compile("<\\d{9,}>");
		Matcher matcher = compile.matcher(personname);
		while(matcher.find()) {
			String group = matcher.group();
			personname = personname.replace(group, "");
		}
		return personname;
	}

	/**
	 * 0 and 1 map to localized names and any other value gives an empty string; a null format
	 * fails when it is unboxed for the comparison.
	 */
	private String getShareFormat(Integer format) {
		String ret = "";
		if(format == 0) {
			ret = adapter.getLocalString("ISEditor_UsageRecord_ColumnValue_DordeniaFormat");
		} else if(format == 1) {
			ret = adapter.getLocalString("ISEditor_UsageRecord_ColumnValue_NormalFormat");
		}
		return ret;
	}

	/**
	 * Draws the label at offsetx and the value at offsetx + showNameW, then returns the baseline
	 * for the next line, which is one line height plus one spacing lower.
	 */
	private int drawLine(Graphics2D g2d, String personnameShowName, String personname, int offsetx, int offsety, int showNameW,
			int valueW, int lineH) {
		g2d.drawString(personnameShowName, offsetx, offsety);
		if(g2d.getFontMetrics().stringWidth(personname) > valueW) {
			StringBuilder temp = new StringBuilder();
	    	int x = offsetx + showNameW;
			for(int i = 0; i < personname.length(); i++) {
				char c = personname.charAt(i);	
				temp.append(c);
				// When the next character is in the special set and adding it would overflow, the
				// break happens before c, so c and that character start the new line together.
				if(i + 1 < personname.length() && LayoutUtil.getSpecialCharBeforeString().contains(String.valueOf(personname.charAt(i + 1)))) {
					if(g2d.getFontMetrics().stringWidth(temp.toString() + personname.charAt(i + 1)) > valueW) {
						offsety += lineH;
						offsety += space;
						x = offsetx + showNameW;
						// Deleting all but the last character keeps only c in temp, since c is
						// drawn as the first character of the new line.
						temp.delete(0, temp.length() - 1);
					}
				}
				// Ordinary wrap: once the text gathered for this line exceeds valueW, c moves to a
				// new line.
				if(g2d.getFontMetrics().stringWidth(temp.toString()) > valueW) {
					offsety += lineH;
					offsety += space;
					x = offsetx + showNameW;
					temp.delete(0, temp.length() - 1);
				}
				// Characters are drawn one at a time, and x advances by each character's width.
				g2d.drawString(String.valueOf(c), x, offsety);
				x += g2d.getFontMetrics().stringWidth(String.valueOf(c));
			}
			temp = null;
		} else {
			g2d.drawString(personname, offsetx + showNameW, offsety);
		}
		offsety += lineH;
		offsety += space;
		return offsety;
	}

}
