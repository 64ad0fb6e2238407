/*
 * Renders each sync-detail table cell as a hand-painted card. getTableCellRendererComponent stores
 * the cell's data and hover colour in fields and returns this renderer. paintComponent reads those
 * fields, so for each cell the configuring call must come before painting. The "forSync" entry
 * picks the layout: text beginning with "2" draws a group card with overlapping member heads,
 * anything else a person card with avatar, name, cloud id and contact lines. Every cell gets the
 * same fixed height.
 */
package com.dordenia.app.contacts.datasync.view;

import com.dordenia.framework.utils.ImageUtils;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.listView.IconTable;
import com.dordenia.framework.widget.basic.listView.IconTableData;
import com.dordenia.framework.widget.basic.listView.IconTablelCellRenderer;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.paint.OPaintTool;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.swing.JTable;

public class SyncDetailCellRenderer extends IconTablelCellRenderer {

	private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
	private int space = adapterUtil.getGlobalBaseSize("SPACING");
	/**
	 * Set per cell in getTableCellRendererComponent; when null, paintComponent draws nothing.
	 */
	private IconTableData tableData;
	private int cellHeight = adapterUtil.getLocalBaseSize("CONTACTS_SYNC_CARD_HEIGHT");
	private Color bgColor;
	private int corner = adapterUtil.getGlobalBaseSize("ROUND_CORNER_SIZE");
	private Image defaultImage = adapterUtil.getLocalImage("/contacts/list/contact.png");
	private Image vcardImage = adapterUtil.getLocalImage("/contacts/list/vcard_syncfial.png");
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		@SuppressWarnings("unchecked")
		IconTableData tableData = (IconTableData) value;
		this.tableData = tableData;
		// Throws ClassCastException unless the renderer sits on an IconTable, which supplies the
		// hover row and column.
		@SuppressWarnings("rawtypes")
		IconTable iconTable = (IconTable) table;
		
		// Reset on every call so only the hovered, non-empty cell keeps the highlight colour.
		bgColor = null;
		
		if (iconTable.getHoverRowIndex() == row && iconTable.getHoverColumnIndex() == column && value != null) {
			bgColor = adapterUtil.getLocalColor("CONTACTS_CARD_HOVERCOLOR");
		}
		
		return this;
	}

	@Override
	public int calculateCellHeight(Object data) {
		return cellHeight;
	}

	@Override
	protected void paintComponent(Graphics g) {
		if(tableData == null){
			return;
		}
		// Any exception while painting is logged and swallowed, leaving the cell partly drawn
		// instead of breaking the table's paint.
		try {
			Graphics2D g2d = (Graphics2D) g;
			g2d.setRenderingHints(new RenderingHints(RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_ON));

			//调整不同样式
			HashMap<String, Object> dataMap = tableData.getDataMap();
			String all = objToString(dataMap.get("forSync"));
			// An Integer 2 becomes "2" and takes the group layout; a value such as 25 also starts
			// with "2" and does the same.
			if (all.startsWith("2")) {
				paintGroup(g2d);
			} else {
				paintPerson(g2d);
			}

		} catch (Exception e) {
			OriLog.getLogger(getClass()).error(OriLog.logStack(e));
		}
	}


	private void paintPerson(Graphics2D g2d) {
		HashMap<String, Object> content = tableData.getDataMap();
		// 算出居中的位置
		int width = this.getWidth();
		int height = this.getHeight();
		Image bgImage = defaultImage;
		String all = objToString(content.get("forSync"));
		// A "1" prefix switches to the vcard background; other values keep the default card.
		if (all.startsWith("1")) {
			bgImage = vcardImage;
		}
		
		int cardW = bgImage.getWidth(this);
		int cardH = bgImage.getHeight(this);
		// Centres the card image: a 300×120 cell with a 260×100 image puts it at (20, 12), the
		// extra 2 nudging it down.
		int cardX = (width - cardW) / 2;
		int cardY = (height - cardH) / 2 + 2;

		FontMetrics fm = g2d.getFontMetrics();

		corner = this.getHeight() / 12;
		// With space 8 the hover rectangle starts 13 px left of and 14 px above the card, and is
		// 24 px larger both ways.
		RoundRectangle2D round = new RoundRectangle2D.Double(cardX - space * 3 / 2 - 1, cardY - space * 3 / 2 - 2,
				cardW + space * 3, cardH + space * 3, corner, corner);
		if (bgColor != null) {
			Stroke stroke = g2d.getStroke();
			g2d.setStroke(new BasicStroke(1));
			g2d.setColor(bgColor);
			// Composite and stroke are saved and restored so the 0.9 fill and the 0.6 white
			// outline do not fade what is drawn next.
			Composite composite = g2d.getComposite();
			g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.9f));
			g2d.fill(round);
			g2d.setColor(adapterUtil.getGlobalColor("WHITE"));
			g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.6f));
			g2d.draw(round);
			g2d.setComposite(composite);
			g2d.setStroke(stroke);
		}

		if (bgImage != null) {
			g2d.drawImage(bgImage, cardX, cardY, this);
		}
		
		int headWidth = adapterUtil.getLocalBaseSize("CONTACTS_CONTACTCARD_HEADWIDTH");
		
		//画头像背景
		int headX = cardX + cardH/10;
		int headY = cardY + (cardH - headWidth)/3;
		// An arc equal to the size makes a circle headWidth+2 wide; the avatar drawn at +1 leaves
		// a one-pixel ring of this colour.
		round = new RoundRectangle2D.Double(headX, headY, headWidth + 2, headWidth + 2, headWidth + 2, headWidth + 2);
		OriPainter.fillAreaWithSingleColor(g2d, round, adapterUtil.getLocalColor("CONTACTS_CONTACTCARD_ROUNDCOLOR"));
		

		//画头像
		BufferedImage dImage = (BufferedImage) tableData.getBigIcon();
		// Cells without their own big icon fall back to the default head; the cast requires a
		// BufferedImage.
		if (dImage == null) {
			dImage = (BufferedImage) adapterUtil.getGlobalImage("basic/head/head.png");
		}
		BufferedImage small = ImageUtils.cutCycleImage(dImage, headWidth);
		g2d.drawImage(small, headX + 1, headY + 1, this);
		

		//画线
		int lineX = headX + headWidth*6/5;
		int lineY = headY + headWidth/3;
		g2d.setColor(adapterUtil.getLocalColor("CONTACTS_CONTACTCARD_LINECOLOR"));
		g2d.drawLine(lineX, lineY, cardX + cardW - headWidth/5, lineY);
		
		
		
		//画cloudid
		g2d.setColor(adapterUtil.getGlobalColor("BLACK"));
		g2d.setFont(adapterUtil.getLocalFont("CONTACT_FONT_OTHER"));
		String dordeniaCloudid = objToString(content.get("dordeniaCloudid"));
		int idX = cardX + cardW - headWidth/5;
		if(!dordeniaCloudid.isEmpty()){
			fm = g2d.getFontMetrics();
			//cloudid最多按10位数字的宽度截断
			int dordeniaCloudWidth = fm.stringWidth("0000000000");
			dordeniaCloudid = OPaintTool.cutTextForWidth(dordeniaCloudid, dordeniaCloudWidth, fm);
			dordeniaCloudWidth = fm.stringWidth(dordeniaCloudid);
			idX -= dordeniaCloudWidth;
			OriPainter.drawString(g2d, dordeniaCloudid, idX, lineY - space);
		}
		
		
		g2d.setFont(adapterUtil.getLocalFont("CONTACT_FONT_NAME"));
		fm = g2d.getFontMetrics();
		
		String name = objToString(content.get("name"));
		// With lineX 100, idX 300 and no id the name gets 200 px; an id 70 px wide moves idX to
		// 230, leaving 130 minus one spacing.
		int nameWidth = idX - lineX - (dordeniaCloudid.isEmpty() ? 0 : space);
		name = OPaintTool.cutTextForWidth(name, nameWidth, fm);
		OriPainter.drawString(g2d, name, lineX, lineY - space);
		
		g2d.setFont(adapterUtil.getLocalFont("CONTACT_FONT_PHONE"));
		fm = g2d.getFontMetrics();
		
		// 将各种联系方式放到showlines
		@SuppressWarnings("unchecked")
		List<String> showLines = (List<String>) content.get("showLines");
		int lineWidth = cardX + cardW - headWidth/5 - lineX;
		int textY = lineY;
		// Each line drops half a spacing plus the font height; with no lines, a placeholder string
		// takes the first slot.
		if (showLines == null || showLines.isEmpty()) {
			textY += space/2 + fm.getHeight();
			OriPainter.drawString(g2d, adapterUtil.getLocalString("Contacts_Card_null"), lineX, textY);
		} else {
			for (String line : showLines) {
				String showLine = OPaintTool.cutTextForWidth(line, lineWidth, fm);
				textY += space/2 + fm.getHeight();		// 加上半个控件中间的距离
				OriPainter.drawString(g2d, showLine, lineX, textY);
			}
		}
	}
	
	/**
	 * Null becomes an empty string and a Date is formatted yyyy.MM.dd; everything else goes
	 * through String.valueOf.
	 */
	private String objToString(Object obj) {
		if (obj != null) {
			if (obj instanceof String) {
				return (String) obj;
			} else if (obj instanceof Integer) {
				return String.valueOf(obj);
			} else if (obj instanceof Date) {
				return dateFormat.format((Date) obj);
			} else {
				return String.valueOf(obj);
			}
		}
		return "";
	}


	private void paintGroup(Graphics2D g2d) {
		HashMap<String, Object> content = tableData.getDataMap();
		// 算出居中的位置
		int width = this.getWidth();
		int height = this.getHeight();
		// Group cards always use the default background.
		Image bgImage = defaultImage;
		int cardW = bgImage.getWidth(this);
		int cardH = bgImage.getHeight(this);
		int cardX = (width - cardW) / 2;
		int cardY = (height - cardH) / 2 + 2;

		FontMetrics fm = g2d.getFontMetrics();

		corner = this.getHeight() / 12;
		RoundRectangle2D round = new RoundRectangle2D.Double(cardX - space * 3 / 2 - 1, cardY - space * 3 / 2 - 2,
				cardW + space * 3, cardH + space * 3, corner, corner);
		if (bgColor != null) {
			Stroke stroke = g2d.getStroke();
			g2d.setStroke(new BasicStroke(1));
			g2d.setColor(bgColor);
			Composite composite = g2d.getComposite();
			g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.9f));
			g2d.fill(round);
			g2d.setColor(adapterUtil.getGlobalColor("WHITE"));
			g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.6f));
			g2d.draw(round);
			g2d.setComposite(composite);
			g2d.setStroke(stroke);
		}

		if (bgImage != null) {
			g2d.drawImage(bgImage, cardX, cardY, this);
		}

		//头像大小
		int imagewidth = adapterUtil.getLocalBaseSize("CONTACTS_CONTACTCARD_HEADWIDTH") * 5/8;
		
		//画名字,预留组人数的宽度
		g2d.setColor(adapterUtil.getGlobalColor("BLACK"));
		g2d.setFont(adapterUtil.getLocalFont("CONTACT_FONT_NAME"));
		fm = g2d.getFontMetrics();
		
		int nameX = cardX + cardH/4 - space;
		int nameY = cardY + cardH/3 - space;
		
		String groupSum = objToString(content.get("groupSum"));
		int sumWidth = fm.stringWidth(groupSum);
		// The name is clipped so the member count printed right after it still fits.
		int nameW = cardW - cardH/2 - sumWidth;
		String name = objToString(content.get("name"));
		name = OPaintTool.cutTextForWidth(name, nameW, fm);
		OriPainter.drawString(g2d, name, nameX, nameY);
		OriPainter.drawString(g2d, groupSum, nameX + fm.stringWidth(name), nameY);

		
		int imageY = nameY + cardH/6;
		// Heads are 5/8 of the person avatar: 48 gives 30, so the 2/3 step is 20 and the slots
		// land at nameX+40, +20 and +0.
		int imageX = nameX + (imagewidth * 2/3) * 2;
		
		@SuppressWarnings("unchecked")
		List<Image> groupHeads = (List<Image>) content.get("groupHeads");
		
		//画...代表还有很多人
		if (groupHeads != null && groupHeads.size() > 3) {
			// More than three heads adds three dots of size imagewidth/10, spaced twice that, from
			// 6/5 head width past the rightmost slot; with 30 that is 3 px dots every 6 px from
			// +36.
			int ellipsisX = imageX + imagewidth * 6 / 5;
			//            |   |   |
			//头像的高度 ---------  +4/5
			//            |   |   |
			int ellipsisY = imageY + imagewidth * 4/5;
			for (int i=0; i<3; i++) {
				g2d.fillRoundRect(ellipsisX, ellipsisY, imagewidth/10, imagewidth/10, imagewidth/10, imagewidth/10);
				ellipsisX += imagewidth/10 * 2;
			}
		}
		
		//如果某几个群头像没有,显示默认头像
		BufferedImage small = ImageUtils.cutCycleImage((BufferedImage) adapterUtil.getGlobalImage("basic/head/head.png"), imagewidth);
		
		//从后往前画头像,这样能出现重叠的效果
		for (int i=2; i>=0; i--) {
			// Slots are drawn right to left so head 0 lands last, on top of the overlap; a slot
			// past the list end gets a white disc, and a null entry gets the default head.
			g2d.setColor(adapterUtil.getLocalColor("CONTACTS_CONTACTCARD_ROUNDCOLOR"));
			g2d.fillRoundRect(imageX, imageY, imagewidth + 2, imagewidth + 2, imagewidth + 2, imagewidth + 2);
			if (groupHeads != null && groupHeads.size() > i) {
				BufferedImage head = small;
				if (groupHeads.get(i) != null) {
					head = ImageUtils.cutCycleImage((BufferedImage) groupHeads.get(i), imagewidth);
				}
				g2d.drawImage(head, imageX + 1, imageY + 1, this);
			} else {
				g2d.setColor(adapterUtil.getGlobalColor("WHITE"));
				g2d.fillRoundRect(imageX + 1, imageY + 1, imagewidth, imagewidth, imagewidth, imagewidth);
			}
			imageX -= imagewidth * 2/3;
		}
	}

}
