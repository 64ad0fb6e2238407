/*
 * Renders one menu cell as a panel that paints itself. getTableCellRendererComponent stores the
 * cell's data, row, column and table in fields and returns this same instance. paintComponent then
 * draws from those fields, so one instance can serve every column, and each paint shows whatever
 * the last render call stored. A cell draws an optional rounded highlight, a centered icon over a
 * shared background image, and a centered title below it. While a drag hovers over an unselected
 * cell, it also draws a thin bar on its left or right edge.
 */
package com.dordenia.app.explorer.widget.toolimport.comp;

import com.dordenia.app.explorer.widget.toolimport.model.InfoCreateCellData;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * 表格的单元格渲染器
 */
public class InfoCreateCellRender extends JPanel implements TableCellRenderer {

	private InfoCreateCellData model;
	private UIAdapterUtil adapter;
	/**
	 * LCD text contrast applied only while the title is drawn; Java accepts values from 100 to
	 * 250.
	 */
	private int TEXT_LCD_CONTRAST = 160;
	private int space;
	private Font fontText;
	private Color bgColor;
	private Color textColor;
	private Color hoverLineColor;
	/**
	 * Set on every render call by casting the JTable argument, so any table given this renderer
	 * must be an InfoCreateTable.
	 */
	private InfoCreateTable table;
	private int row;
	private int column;
	private boolean isSelected;

    /**
     * Loaded once; its width centers the icon and its height places the title, even for cells that
     * skip drawing it.
     */
    private Image bgImage;

	/**
	 * Alpha used with bgColor when filling the selection highlight.
	 */
	private int selectBgAlpha;

	public InfoCreateCellRender() {

		adapter = UIAdapterUtil.getInstance();

		space = adapter.getGlobalBaseSize("SPACING");

		fontText = adapter.getGlobalFont("DESCRIPTION_FONT");

		textColor = adapter.getGlobalColor("BLACK");

		bgColor = adapter.getGlobalColor("BLACK");

		hoverLineColor = adapter.getGlobalColor("LIGHT_BLUE");

		bgImage = adapter.getLocalImage("/explorer/toolimport/menus/bg.png");

		selectBgAlpha = 85;
	}

	/**
	 * Compares against the selection indices kept in the table's panel model; needs a prior render
	 * call so that table is set.
	 */
	public boolean isSelect(int row, int column) {

		int selectRowIndex = table.getSelectRowIndex();
		int selectColumnIndex = table.getSelectColumnIndex();

		if (row == selectRowIndex && column == selectColumnIndex)
			return true;

		return false;
	}

	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {

		this.table = (InfoCreateTable) table;

		// table is already updated, but a null value leaves model, row and column from the
		// previous call and returns null.
		if (value == null)
			return null;

		model = (InfoCreateCellData) value;
		this.row = row;
		this.column = column;
		// A cell is highlighted only when its own select flag is set and the panel is in edit
		// mode.
		this.isSelected = model.isSelect() && this.table.getModelPanel().isEdit();
		return this;
	}

	protected void paintComponent(Graphics g) {

        int width = getWidth();
        int height = getHeight();

		Graphics2D g2d = (Graphics2D) g;

		// paint bg
		if (isSelected) {

			RoundRectangle2D rect = new RoundRectangle2D.Double(0, 0,
					getWidth(), getHeight(),
					adapter.getGlobalBaseSize("ROUND_CORNER_SIZE"),
					adapter.getGlobalBaseSize("ROUND_CORNER_SIZE"));

			Area area = new Area(rect);

			OriPainter.fillAreaWithSingleColor(g, area, bgColor, selectBgAlpha);

			rect = null;
			area = null;

		}

		// Saves the caller's hints so they can be restored after the title is drawn, keeping later
		// painting on this Graphics unaffected.
		Object hint = g2d
				.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		Object hintTxtAntiAlia = g2d
				.getRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING);
		Object hintTxtLCDCont = g2d
				.getRenderingHint(RenderingHints.KEY_TEXT_LCD_CONTRAST);

		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_OFF);
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
				RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB);
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_LCD_CONTRAST,
				TEXT_LCD_CONTRAST);

		g2d.setFont(fontText);

        // The icon is centered on the background image's width, not its own, and drawn at the same
        // origin. Example: cell width 100 and image width 48 give x = 26.
        int offsetx = (width - bgImage.getWidth(null)) / 2;
        int offsety = space * 2;
		
		Image image = model.getImage();

		// Cells with id "more" or "more_back" draw only their icon, without the background image;
		// getId must not return null here.
		if (model.getId().equals("more") || model.getId().equals("more_back")) {
			g2d.drawImage(image, offsetx, offsety, null);
		} else {
			g2d.drawImage(bgImage, offsetx, offsety, null);
			g2d.drawImage(image, offsetx, offsety, null);
		}

		// paint Font
		g2d.setColor(textColor);
		String showname = model.getTitle();
        offsetx = (width - g2d.getFontMetrics().stringWidth(
                showname)) / 2;
		// A title wider than the cell starts at x = 0, so it is cut off on the right only.
		if (offsetx < 0) {
			offsetx = 0;
		}
        // Title baseline is 2*space + background height + space + ascent. Example: space 4, image
        // 48 and ascent 12 give 8 + 48 + 4 + 12 = 72.
        offsety += bgImage.getHeight(null);
		offsety += space;
		offsety += g2d.getFontMetrics().getAscent();
		g2d.drawString(showname, offsetx, offsety);

		// Restored in reverse order of setting, after the text and before the hover bars.
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_LCD_CONTRAST, hintTxtLCDCont);
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, hintTxtAntiAlia);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, hint);

		// Drag hover bars are 3 pixels wide and drawn only on unselected cells.
		if (!isSelected) {
			// paint drag hover L
	        if (model.isDragHoverL()) {
	            Rectangle rect = new Rectangle(0, 0, 3, getHeight());
	            Area area = new Area(rect);
	            OriPainter.fillAreaWithSingleColor(g, area, hoverLineColor);
	            rect = null;
	            area = null;
	        }
	
	        // paint drag hover R
	        if (model.isDragHoverR()) {
	            Rectangle rect = new Rectangle(getWidth() - 3, 0, 3, getHeight());
	            Area area = new Area(rect);
	            OriPainter.fillAreaWithSingleColor(g, area, hoverLineColor);
	            rect = null;
	            area = null;
	        }
        }
	}

}
