/*
 * Paints an ODrawerItemList as a list of rows. Each row has a check image, a subject line, and a
 * line with the sender and an HH:mm time. update takes the model from the component on the first
 * paint, turns antialiasing on for drawItems, and then restores the previous hint. Each paint
 * clears the model's item-position list and check areas and rebuilds them from the current rows.
 * Rows are drawn at their own area coordinates, shifted up by the model's scroll position.
 */
package com.dordenia.app.timeflow.cloud.cloudinfo.ui;

import com.dordenia.app.timeflow.cloud.cloudinfo.ODrawerItemList;
import com.dordenia.app.timeflow.cloud.cloudinfo.model.ODrawerItemListModel;
import com.dordenia.app.timeflow.cloud.cloudinfo.model.OItem;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.paint.OPaintTool;
import com.dordenia.sysplat.common.paint.OriPainter;
import com.dordenia.sysplat.common.tool.date.OriDate;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPanelUI;

public class OItemListUI extends BasicPanelUI {

	private ODrawerItemList comp;
	private ODrawerItemListModel model;
	private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
	private int space = adapterUtil.getGlobalBaseSize("SPACING");

	public static ComponentUI createUI(JComponent c) {
		return new OItemListUI(c);
	}

	public OItemListUI(JComponent com) {
		comp = (ODrawerItemList)com;
	}

	@Override
	public void update(Graphics g, JComponent c) {
		super.update(g, c);

		if (model == null) {
			model = comp.getModel();
		}

		Graphics2D g2d = (Graphics2D)g;
		Object hint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				             RenderingHints.VALUE_ANTIALIAS_ON);
		
		drawItems(g2d);
		
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, hint);
	}

	private void drawBackground(Graphics2D g2d) {
		int w = comp.getWidth();
		int h = comp.getHeight();
		Color clr = g2d.getColor();
		Font font = g2d.getFont();
		Rectangle rect = new Rectangle(0, 0, w, h);
        g2d.setColor(Color.WHITE);
        g2d.fill(rect);
        g2d.setColor(clr);
		g2d.setFont(font);
	}

	private void drawItems(Graphics2D g2d) {
		Font font = g2d.getFont();
		Color clr = g2d.getColor();
		Shape clip = g2d.getClip();

		g2d.setFont(model.getDescFont());
		FontMetrics fmt = g2d.getFontMetrics();

		// translate the graphic for simulate scrolling
		g2d.translate(0, -model.getScrollPos());

		// These lists are refilled below in the scrolled content coordinates of the rows, so a row
		// painted on an earlier pass keeps no hit area.
		model.getItemPosList().clear();
		model.getCheckAreas().clear();
		
		for (OItem item : model.getItems()) {
			Rectangle rect = item.getArea();

			// draw the background of item
			Color bgColor = Color.WHITE;
			// Pressed takes precedence over hover, and a row that is neither stays white.
			if (item.getPressed()) {
				bgColor = new Color(172, 230, 255);
			} else if (item.getHover()) {
				bgColor = new Color(230, 250, 249);
			}
			if (bgColor != null) {
				OriPainter.fillAreaWithSingleColor(g2d, rect, bgColor);
			}

			model.addItemPosInfo(item, rect);

			// draw check button
			Double offsety = rect.y * 1.0;
			Image check = null;
			if (item.isCheck()) {
				check = UIAdapterUtil.getInstance().getLocalImage("timeflow/toolbar/checked.png");
			} else {
				check = UIAdapterUtil.getInstance().getLocalImage("timeflow/toolbar/unchecked.png");
			}
			int offsetx = model.getSpace() * 2;
			// Centres the check image in the row. With rect.y 100, a row height of 60 and a
			// 16-pixel image, offsety becomes 100 + (60 - 16) / 2 = 122. rect.getHeight() is a
			// double, so the halving is not truncated.
			offsety = offsety + (rect.getHeight() - check.getHeight(comp)) / 2;
			g2d.drawImage(check, offsetx, offsety.intValue(), comp);
			// The check area is recorded at the drawn position, in the same scrolled coordinates
			// as the row area.
			model.addCheckArea(item, new Rectangle(offsetx, offsety.intValue(),
					                               check.getWidth(comp), check.getHeight(comp)));
			
			// draw the subject text of item
			g2d.setColor(Color.BLACK);
			offsetx = model.getSpace() * 4 + check.getWidth(comp);
			g2d.setFont(model.getBordyFont());
			fmt = g2d.getFontMetrics();
			
			// 计算出共享时间的长度
			String time = OriDate.formatDate(item.getDate(), "HH:mm");
			// The time width plus eight spacings is reserved at the right. The subject gets what
			// is left after the text start and two more spacings. For example, width 400, offsetx
			// 36, a 30-pixel time and a spacing of 5 give 400 - 36 - 70 - 10 = 284 pixels.
			int timelength = adapterUtil.getStringW(g2d.getFont(), time);
			// +时间字符串的前后空格8
			timelength += model.getSpace() * 8;
			
			// 最后计算剩余空间的长度
			int length = comp.getWidth() - offsetx - timelength - model.getSpace() * 2;
			String subject = OPaintTool.fetchReadStringInArea(item.getSubject(), length, fmt);
			// Both text lines use the baseline offsety - space * 2 + ascent, where space is the
			// global SPACING size, not the model's spacing.
			OriPainter.drawString(g2d, subject, offsetx, offsety.intValue() - space * 2 + fmt.getAscent());

			// draw share information of item
			offsety = offsety + fmt.getHeight();
			// The sender gets a fixed 200-pixel width, whatever the row width is.
			String sender = OPaintTool.fetchReadStringInArea(item.getSender(), 200, fmt);
			String strbegin = adapterUtil.getLocalString("TimeFlow_Cloud_CloudInfo_Tip_ShareFromBegin");
			OriPainter.drawString(g2d, strbegin, offsetx, offsety.intValue() - space * 2 + fmt.getAscent());
			int beginlength = adapterUtil.getStringW(g2d.getFont(), strbegin);
			Color tmp = g2d.getColor();
			g2d.setColor(Color.BLUE);
			// The sender is drawn in blue right after the leading text. The saved colour is
			// restored before the trailing text, which starts after the sender's width.
			OriPainter.drawString(g2d, sender, offsetx + beginlength, offsety.intValue() - space * 2 + fmt.getAscent());
			
			int senderlength = adapterUtil.getStringW(g2d.getFont(),sender);
			g2d.setColor(tmp);
			String strend = adapterUtil.getLocalString("TimeFlow_Cloud_CloudInfo_Tip_ShareFromEnd");
			OriPainter.drawString(g2d, strend, offsetx + beginlength + senderlength, offsety.intValue() - space * 2 + fmt.getAscent());
			// The time starts at the row width minus the reserved length, so it ends eight
			// spacings before the row's right side.
			OriPainter.drawString(g2d, time, (int) (item.getArea().getWidth() - timelength), offsety.intValue() - space * 2 + fmt.getAscent());
            
			// draw gray line
			OriPainter.drawLine(g2d, new Point(rect.x, rect.y + rect.height - 1),
					            new Point(rect.x + rect.width, rect.y + rect.height - 1),
					            new Color(152, 152, 152), 0.3F);
		}

		// undo the scrolling translation
		g2d.translate(0, model.getScrollPos());


		// restore graphic state
		g2d.setClip(clip);
		// The font, colour and clip saved at the start are restored after the scroll translation
		// is undone. Antialiasing is restored by update.
		g2d.setColor(clr);
		g2d.setFont(font);
	}

    /**
     * 截取读取: cuts the text to fit the given width, ending it with an ellipsis
     *
     * @param text
     * @param cutLength
     * @param fm
     * @return
     */
	private String fetchReadStringInArea(String text,int cutLength, FontMetrics fm){
		if(text==null||fm.stringWidth(text)<=cutLength){
			return text;
		}

		// Adds character widths one at a time until the sum passes cutLength. At that index i, the
		// text is cut to its first i - 1 characters plus an ellipsis. For example, with 7-pixel
		// characters and cutLength 20, the sum first passes at i = 2, leaving one character and
		// "…".
		int len=0;
		for(int i=0;i<text.length();i++){
			len+=fm.charWidth(text.charAt(i));
			if(len>cutLength){
				text = text.substring(0, i-1)+"…";
				break;
			}
		}
		return text;
	}

}
