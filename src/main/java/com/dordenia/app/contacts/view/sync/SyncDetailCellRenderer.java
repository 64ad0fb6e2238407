/*
 * Paints one contact card per table cell of a sync-detail list. The "forSync" entry of the cell's
 * data map chooses between a group card and a person card. getTableCellRendererComponent stores
 * the cell data and hover color in fields and returns the renderer itself, and paintComponent
 * draws from those fields. So the renderer carries per-cell state between the two calls, and the
 * data is read only while painting. Each row has the fixed CONTACTS_SYNC_CARD_HEIGHT height. Any
 * exception while painting is logged, and the cell stays partly drawn.
 */
package com.dordenia.app.contacts.view.sync;

import com.dordenia.app.contacts.util.ContactsComUtil;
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

/**
 * 同步详情中的联系人卡片列表单元渲染器
 */
@SuppressWarnings("serial")
public class SyncDetailCellRenderer extends IconTablelCellRenderer{
	private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
	private int space = adapterUtil.getGlobalBaseSize("SPACING");
	private IconTableData tableData;
	private int cellHeight = adapterUtil.getLocalBaseSize("CONTACTS_SYNC_CARD_HEIGHT");
	private Color bgColor;
	private int corner = adapterUtil.getGlobalBaseSize("ROUND_CORNER_SIZE");
	private Image defaultImage = adapterUtil.getLocalImage("/contacts/list/contact.png");
	private Image vcardImage = adapterUtil.getLocalImage("/contacts/list/vcard_syncfial.png");
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
	
	@Override
	public Component getTableCellRendererComponent(JTable table,
			Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// A null value casts without error, and paintComponent then draws nothing for that cell.
		tableData = (IconTableData) value;
		IconTable iconTable = (IconTable) table;
		// Reset on every call, so the hover tint appears only on the hovered, non-empty cell.
		bgColor = null;
		if (iconTable.getHoverRowIndex() == row
				&& iconTable.getHoverColumnIndex() == column && null!=value) {// 悬浮
			bgColor = adapterUtil.getLocalColor("CONTACTS_CARD_HOVERCOLOR");
		}
		return this;
	}
	
	@Override
	public int calculateCellHeight(Object data) {
		return cellHeight;
	}
	
	protected void paintComponent(Graphics g) {
		if (tableData == null)
			return;
		try{
			Graphics2D g2d = (Graphics2D) g;
			g2d.setRenderingHints(new RenderingHints(RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_ON));
			HashMap<String,Object> dataMap = tableData.getDataMap();
			// A "forSync" starting with "2" gives a group card. Anything else, including a missing
			// entry (read as ""), gives a person card.
			String value = objToString(dataMap.get("forSync"));
			if(value.startsWith("2"))
				paintGroup(g2d);
			else
				paintPerson(g2d);
		}catch(Exception e){
			OriLog.getLogger(this.getClass()).error(OriLog.logStack(e));
		}
	}
	/*
	 * 绘制个人联系人
	 */
	private void paintPerson(Graphics2D g2d){
		@SuppressWarnings("unchecked")
		HashMap<String,Object> content = tableData.getDataMap();
		int width = getWidth();
		int height = getHeight();
		Image bgImage = defaultImage;
		String value = objToString(content.get("forSync"));
		// A person whose "forSync" starts with "1" gets the vCard background instead of the
		// default card.
		if(value.startsWith("1"))
			bgImage = vcardImage;
		// The card size comes from the background image, and the card is centered with a 2 px
		// downward nudge. For example, cell width 300 and card width 260 give cardX 20.
		int cardW = bgImage.getWidth(this);
		int cardH = bgImage.getHeight(this);
		int cardX = (width - cardW) / 2;
		int cardY = (height - cardH) / 2 + 2;
		FontMetrics fm = g2d.getFontMetrics();
		// The corner is recomputed on each paint from the cell height. For example, height 120
		// gives 10.
		corner = getHeight() / 12;

		// The hover box extends 1.5 spaces past every side of the card. With space 8, that is 12
		// px per side, so 24 px is added to both width and height.
		RoundRectangle2D round = new RoundRectangle2D.Double(cardX - space * 3 / 2 - 1, cardY - space * 3 / 2 - 2,
				cardW + space * 3, cardH + space * 3, corner, corner);
		if (bgColor != null) {
			Stroke stroke = g2d.getStroke();
			g2d.setStroke(new BasicStroke(1f));
			g2d.setColor(bgColor);
			Composite composite = g2d.getComposite();
			// The fill is drawn at 90% opacity and the white outline at 60%. The saved composite
			// and stroke are restored so later drawing is unaffected.
			g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.9f));
			g2d.fill(round);
			g2d.setColor(adapterUtil.getGlobalColor("WHITE"));
			g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.6f));
			g2d.draw(round);
			g2d.setComposite(composite);
			g2d.setStroke(stroke);
		}
		if (bgImage != null)
			g2d.drawImage(bgImage, cardX, cardY, this);
		
		// 绘制头像
		int headWidth = adapterUtil.getLocalBaseSize("CONTACTS_CONTACTCARD_HEADWIDTH");
		// The avatar is offset from the card's left edge by a tenth of the card height. For
		// example, cardH 90 gives 9 px.
		int headX = cardX + cardH / 10;
		int headY = cardY + (cardH - headWidth) / 3;// 留下1/3在中间,2/3在下半部分
		// The ring is 2 px wider than the avatar, which is drawn at +1, so a 1 px ring shows
		// around it.
		round = new RoundRectangle2D.Double(headX, headY, headWidth + 2, headWidth + 2, headWidth + 2, headWidth + 2);
		OriPainter.fillAreaWithSingleColor(g2d, round, adapterUtil.getLocalColor("CONTACTS_CONTACTCARD_ROUNDCOLOR"));
		// With no big icon, the global default head image is used instead.
		BufferedImage dImage = (BufferedImage) tableData.getBigIcon();
		if (dImage == null)
			dImage = (BufferedImage) adapterUtil.getGlobalImage("basic/head/head.png");
		BufferedImage small = ContactsComUtil.cutCycleImage(dImage, headWidth);
		g2d.drawImage(small, headX + 1, headY + 1, this);
		
		// 绘制头像旁边的线
		int lineX = headX + headWidth * 6 / 5;
		int lineY = headY + headWidth / 3;// 留下1/3在中间,2/3在下半部分
		g2d.setColor(adapterUtil.getLocalColor("CONTACTS_CONTACTCARD_LINECOLOR"));
		g2d.drawLine(lineX, lineY, cardX + cardW - headWidth / 5, lineY);

		// 绘制云id
		g2d.setColor(adapterUtil.getGlobalColor("BLACK"));
		g2d.setFont(adapterUtil.getLocalFont("CONTACT_FONT_OTHER"));
		String dordeniaCloudid = objToString(content.get("dordeniaCloudid"));
		// The cloud id is right-aligned to the divider's end. Without an id, idX stays at that
		// end.
		int idX = cardX + cardW - headWidth / 5;
		if (!dordeniaCloudid.isEmpty()) {
			fm = g2d.getFontMetrics();
			// Ten zeros set the width limit for the id. Subtracting the fitted text's real width
			// then makes it end exactly at idX.
			int dordeniaCloudWidth = fm.stringWidth("0000000000");
			dordeniaCloudid = OPaintTool.fetchReadStringInArea(dordeniaCloudid, dordeniaCloudWidth, fm);
			dordeniaCloudWidth = fm.stringWidth(dordeniaCloudid);
			idX -= dordeniaCloudWidth;
			OriPainter.drawString(g2d, dordeniaCloudid, idX, lineY - space);
		}

		// 绘制姓名
		g2d.setFont(adapterUtil.getLocalFont("CONTACT_FONT_NAME"));
		fm = g2d.getFontMetrics();
		String name = objToString(content.get("name"));
		// The name gets the room from the divider start to the id, less one space gap when an id
		// is present.
		int nameWidth = idX - lineX - (dordeniaCloudid.isEmpty() ? 0 : space);
		name = OPaintTool.fetchReadStringInArea(name, nameWidth, fm);
		OriPainter.drawString(g2d, name, lineX, lineY - space);
		
		// 绘制对应的手机号,邮箱等
		g2d.setFont(adapterUtil.getLocalFont("CONTACT_FONT_PHONE"));
		fm = g2d.getFontMetrics();
		@SuppressWarnings("unchecked")
		List<String> showLines = (List<String>) content.get("showLines");
		int lineWidth = cardX + cardW - headWidth / 5 - lineX;
		int textY = lineY;
		// Each entry drops by half a space plus the font height below the line above it. A missing
		// or empty list draws one placeholder row.
		if (showLines != null && !showLines.isEmpty()) {
			for (String line : showLines) {
				String showLine = OPaintTool.fetchReadStringInArea(line, lineWidth, fm);
				textY += space / 2 + fm.getHeight();
				OriPainter.drawString(g2d, showLine, lineX, textY);
			}
		} else {
			textY += space / 2 + fm.getHeight();
			OriPainter.drawString(g2d, adapterUtil.getLocalString("Contacts_Card_null"), lineX, textY);
		}
	}
	
	/**
	 * Null becomes "", so callers can use startsWith and isEmpty without null checks. A Date is
	 * formatted as yyyy.MM.dd.
	 */
	private String objToString(Object obj){
		if(obj!=null){
			if(obj instanceof String)				
				return (String)obj; 
			if(obj instanceof Integer)
				return String.valueOf(obj);
			if(obj instanceof Date)
				return dateFormat.format((Date)obj);
			return String.valueOf(obj);
		}
		return "";
	}
	/*
	 * 绘制群组联系人
	 */
	private void paintGroup(Graphics2D g2d){
		@SuppressWarnings("unchecked")
		HashMap<String,Object> content = tableData.getDataMap();
		int width = getWidth();
		int height = getHeight();
		// Group cards always use the default background.
		Image bgImage = defaultImage;
		int cardW = bgImage.getWidth(this);
		int cardH = bgImage.getHeight(this);
		int cardX = (width - cardW) / 2;
		int cardY = (height - cardH) / 2 + 2;
		FontMetrics fm = g2d.getFontMetrics();
		corner = getHeight() / 12;

		RoundRectangle2D round = new RoundRectangle2D.Double(cardX - space * 3 / 2 - 1, cardY - space * 3 / 2 - 2,
				cardW + space * 3, cardH + space * 3, corner, corner);
		if (bgColor != null) {
			Stroke stroke = g2d.getStroke();
			g2d.setStroke(new BasicStroke(1f));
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
		if (bgImage != null)
			g2d.drawImage(bgImage, cardX, cardY, this);
		
		// 绘制头像
		int imagewidth = adapterUtil.getLocalBaseSize("CONTACTS_CONTACTCARD_HEADWIDTH") *5/8;
		g2d.setColor(adapterUtil.getGlobalColor("BLACK"));
		g2d.setFont(adapterUtil.getLocalFont("CONTACT_FONT_NAME"));
		fm = g2d.getFontMetrics();
		int nameX = cardX + cardH / 4 - space;
		int nameY = cardY + cardH / 3 - space;
		String groupSum = objToString(content.get("groupSum"));
		int sumWidth = fm.stringWidth(groupSum);
		// The name width leaves out half the card height and the width of the groupSum text.
		int nameW = cardW - cardH/2 - sumWidth;
		String name = objToString(content.get("name"));
		name = OPaintTool.fetchReadStringInArea(name, nameW, fm);
		OriPainter.drawString(g2d,name, nameX, nameY);
		int imageY = nameY + cardH/6;
		int imageX = nameX + imagewidth *2/3*2;
		
		@SuppressWarnings("unchecked")
		List<Image> groupHeads = (List<Image>) content.get("groupHeads");
		// With more than three heads, three dots are drawn past the rightmost avatar. For example,
		// imagewidth 30 gives 3 px dots every 6 px.
		if (groupHeads != null && groupHeads.size() > 3) {
			int ellipsisX = imageX + imagewidth *6/5;
			int ellipsisY = imageY + imagewidth *4/5;
			for (int i = 0; i < 3; i++) {
				g2d.fillRoundRect(ellipsisX, ellipsisY, imagewidth/10, imagewidth/10, imagewidth/10, imagewidth/10);
				ellipsisX += (imagewidth/10)*2;
			}
		}
		// This fallback head is cut once and used for any null entry in groupHeads.
		BufferedImage small = ContactsComUtil.cutCycleImage((BufferedImage) adapterUtil.
				getGlobalImage("basic/head/head.png"), imagewidth);
		
		// Drawn from index 2 down to 0, stepping left by 2/3 of imagewidth, so the avatars overlap
		// and index 0 ends up on top. For example, imagewidth 30 gives a 20 px step and a 10 px
		// overlap.
		for (int i = 2; i >= 0; i--) {
			// The ring color is set on each pass because the empty-slot branch switches the color
			// to white.
			g2d.setColor(adapterUtil.getLocalColor("CONTACTS_CONTACTCARD_ROUNDCOLOR"));
			g2d.fillRoundRect(imageX, imageY, imagewidth + 2, imagewidth + 2, imagewidth + 2, imagewidth + 2);
			//绘制头像
			if(groupHeads!=null && groupHeads.size()>i){
				BufferedImage head = small;
				if( groupHeads.get(i)!=null){
					head = ContactsComUtil.
							cutCycleImage((BufferedImage)groupHeads.get(i), imagewidth);
				}
				g2d.drawImage(head, imageX + 1, imageY + 1, this);
			}else {
				g2d.setColor(adapterUtil.getGlobalColor("WHITE"));
				g2d.fillRoundRect(imageX + 1, imageY + 1, imagewidth, imagewidth, imagewidth, imagewidth);
			}
			imageX -= (imagewidth*2/3);
		}
	}
}
