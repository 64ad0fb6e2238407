/*
 * Renders a property-table cell as a panel that paints its own text: column 0 right-aligned on one
 * line, column 1 wrapped across the cell width, with alternating row shading.
 * getTableCellRendererComponent stores the table, the position and the text on the shared instance
 * and returns it. paintComponent then draws from that state and enlarges the table row when the
 * text needs more height than the row has.
 */
package com.dordenia.app.explorer.widget.iseditor.view.plaf;

import com.dordenia.app.explorer.widget.iseditor.util.LayoutUtil;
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

public class OPropertyCellRender extends JPanel implements TableCellRenderer {
    /**
     * LCD text contrast used while painting; the graphics' previous text hints are saved first and
     * set back after drawing.
     */
    private int TEXT_LCD_CONTRAST = 160;
    private String value;
    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();
    private int space;
    private Font fontText;
    private Color bgColor;
    private Color textColor;
    private JTable table;
    private int row;
    private int column;

    public OPropertyCellRender() {
        this.textColor = adapter.getGlobalColor("BLACK");
        fontText = UIAdapterUtil.getInstance().getGlobalFont("DESCRIPTION_FONT");
        space = UIAdapterUtil.getInstance().getGlobalBaseSize("SPACING");
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        this.table = table;
        // Null renders as empty text; each call overwrites these fields, so one instance serves
        // every cell in turn.
        this.value = (value == null) ? "" : value.toString();
        this.row = row;
        this.column = column;
        // Even rows get SOFT_BLUE and odd rows WHITE.
        bgColor = (row % 2 == 0) ? adapter.getGlobalColor("SOFT_BLUE"): adapter.getGlobalColor("WHITE");
        return this;
    }

    @Override
    protected void paintComponent(Graphics g) {
        int valueW;
        int showNameW;
        int width = getWidth();
        int height = getHeight();
        Rectangle rect = new Rectangle(0,0, getWidth(), getHeight());
        Area area = new Area(rect);
        OriPainter.fillAreaWithSingleColor(g, area, bgColor);
        rect = null;
        area = null;
        Graphics2D g2d = (Graphics2D) g;
        Object hint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        Object hintTxtAntiAlia = g2d.getRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING);
        Object hintTxtLCDCont = g2d.getRenderingHint(RenderingHints.KEY_TEXT_LCD_CONTRAST);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB);
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_LCD_CONTRAST, TEXT_LCD_CONTRAST);
        g2d.setFont(fontText);
        g2d.setColor(textColor);
        int offsetx = space;
        int offsety = space;
        // The first baseline is the padding plus the font ascent.
        offsety += g2d.getFontMetrics().getAscent();
        int lineH=g2d.getFontMetrics().getHeight();
        switch (column){
            case 0:
                // Column 0 passes the value as the name part with width valueW, so drawLine
                // right-aligns it: a 40 px value in a 100 px cell with 5 px padding starts at 5 +
                // (95 - 40) = 60 and ends at the right edge.
                valueW=width-offsetx;
                showNameW=g2d.getFontMetrics().stringWidth(value);
                offsety = drawLine(g2d,value,"",offsetx,offsety,valueW,valueW,lineH,false);
                break;
            case 1:
                // Column 1 has no name part, so the whole width after the padding goes to the
                // wrapped value.
                showNameW=0;
                valueW=(width-showNameW)-offsetx;
                // A cell narrower than the padding draws no text and skips the row-height check.
                if(valueW<0){
                    return;
                }
                offsety = drawLine(g2d,"",value,offsetx,offsety,showNameW,valueW,lineH,false);
                break;
            // Other columns draw no text but still reach the row-height check.
            default:

                break;
        }

        // The height used is the top padding plus lineH + space per line drawn, e.g. 2*space +
        // lineH for one line; the row is only ever enlarged, so it ends up fitting its tallest
        // cell.
        int rowHeight=offsety- g2d.getFontMetrics().getAscent();
        if (rowHeight > table.getRowHeight(row)) {
            table.setRowHeight(row, rowHeight);
        }
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_LCD_CONTRAST, hintTxtLCDCont);
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, hintTxtAntiAlia);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, hint);
    }

    /**
     * Draws an optional name right-aligned within showNameW, then the text after it, wrapping
     * character by character when the text is wider than valueW; returns the baseline for the next
     * line, one lineH plus spacing below the last one drawn.
     */
    private int drawLine(Graphics2D g2d,String showName,String text, int offsetx, int offsety, int showNameW,int valueW,int lineH,boolean valueCenter){
        if(null!=showName&&!showName.isEmpty()){
            int curShowNameW = g2d.getFontMetrics().stringWidth(showName);
            if(curShowNameW<showNameW){
                g2d.drawString(showName,offsetx+(showNameW-curShowNameW),offsety);
            }else{
                g2d.drawString(showName, offsetx, offsety);
            }
        }
        // Text that fits is drawn on one line, centred in valueW when valueCenter is set.
        int curValueW=g2d.getFontMetrics().stringWidth(text);
        if(curValueW>valueW){
            StringBuilder temp= new StringBuilder();
            int x=offsetx+showNameW;
            for (int i = 0; i < text.length(); i++) {
                char c=text.charAt(i);
                temp.append(c);
                // If the next character is in the special set and would not fit on the current
                // line, the current character is carried to the new line with it, so that special
                // character does not start the line.
                if (i + 1 < text.length())
                    if(LayoutUtil.getSpecialCharBeforeString().contains(String.valueOf(text.charAt(i + 1)))){
                        if (g2d.getFontMetrics().stringWidth(temp.toString()+text.charAt(i+1)) > valueW) {
                            offsety+=lineH;
                            offsety += space;
                            x=offsetx+showNameW;
                            // Deleting all but the last character leaves the one being drawn as
                            // the start of the new line.
                            temp.delete(0, temp.length() - 1);
                        }

                    }
                // Ordinary break: once the line including this character is wider than valueW, the
                // character moves down to a new line.
                if(g2d.getFontMetrics().stringWidth(temp.toString())>valueW) {
                    offsety+=lineH;
                    offsety += space;
                    x=offsetx+showNameW;
                    temp.delete(0, temp.length() - 1);
                }
                // Characters are drawn one at a time at x, which advances by each character's
                // width.
                g2d.drawString(String.valueOf(c),x,offsety);
                x+=g2d.getFontMetrics().stringWidth(String.valueOf(c));
            }
            temp=null;
        }else{
            if(valueCenter){
                int centerW=(valueW-curValueW)/2;
                g2d.drawString(text,offsetx+showNameW+centerW,offsety);
            }else {
                g2d.drawString(text, offsetx + showNameW, offsety);
            }
        }
        offsety += lineH;
        offsety += space;
        return offsety;
    }
}
