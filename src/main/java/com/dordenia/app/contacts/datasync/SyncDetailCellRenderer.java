/*
 * Paints one cell of a sync-detail table as a contact card or a group card, with the failure cause
 * written above it. getTableCellRendererComponent only stores the cell's IconTableData and a
 * translucent hover color, then returns this component. Swing then calls paintComponent, which
 * picks paintGroup when the forSync value starts with "2" and paintPerson otherwise. Both painters
 * share the top layout: the failure text, a rounded outline filled only on hover, and a card image
 * centered in the remaining height. getRenderedImage clips head images to circles, and objToString
 * turns map values into text.
 */
package com.dordenia.app.contacts.datasync;

import com.dordenia.app.contacts.view.list.util.ContactsListPaneUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.listView.IconTable;
import com.dordenia.framework.widget.basic.listView.IconTableData;
import com.dordenia.framework.widget.basic.listView.IconTablelCellRenderer;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.paint.OPaintTool;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.swing.JTable;

public class SyncDetailCellRenderer extends IconTablelCellRenderer {

	/** 适配器工具类 */
	private UIAdapterUtil	adapterUtil		= UIAdapterUtil.getInstance();

	/** 全局间距大小 */
	private int				space			= adapterUtil.getGlobalBaseSize("SPACING");

	/**
	 * Set by each render call and read by the paint that follows, so it always holds only the most
	 * recent cell's data.
	 */
	private IconTableData	tableData;

	/** 单元格高度 **/
	private int				cellHeight		= adapterUtil.getLocalBaseSize("CONTACTS_SYNC_CARD_HEIGHT");

	/**
	 * Stays null when the cell is not hovered, so the outline ring is not filled.
	 */
	private Color			bgColor;

	/** 圆角大小 **/
	private int				corner			= adapterUtil.getGlobalBaseSize("ROUND_CORNER_SIZE");

	private Image			defaultImage	= adapterUtil.getLocalImage("/contacts/list/contact.png");

	private Image			vcardImage		= adapterUtil.getLocalImage("/contacts/list/vcard_syncfial.png");

	/**
	 * Used by objToString so Date values show as year.month.day.
	 */
	private SimpleDateFormat	dateFormat		= new SimpleDateFormat("yyyy.MM.dd");

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
			int column) {
		tableData = (IconTableData) value;
		IconTable iconTable = (IconTable) table;
		// Reset on every call so a hover color from an earlier row does not carry over.
		bgColor = null;
		// Only the exact hovered cell, and only when it has data, gets white at alpha 153 of 255,
		// which is 60 percent.
		if (iconTable.getHoverRowIndex() == row && iconTable.getHoverColumnIndex() == column && (value != null)) {
			bgColor = new Color(255, 255, 255, 153);
		}
		return this;
	}

	@Override
	public int calculateCellHeight(Object data) {
		// Every row gets the same fixed height, whatever its data.
		return cellHeight;
	}

	@Override
	protected void paintComponent(Graphics g) {
		// No data means nothing is painted and the cell stays blank.
		if (tableData == null) {
			return;
		}
		try {
			Graphics2D g2d = (Graphics2D) g;
			g2d.setRenderingHints(new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON));

			HashMap<String, Object> dataMap = tableData.getDataMap();
			// objToString turns a null into an empty string, so a missing forSync value goes to
			// paintPerson.
			if (objToString(dataMap.get("forSync")).startsWith("2")) {
				paintGroup(g2d);
			}
			else {
				paintPerson(g2d);
			}

		}
		catch (Exception e) {
			// An exception while painting one cell is logged and not rethrown.
			OriLog.getLogger(getClass()).error(OriLog.logStack(e));
		}
	}

	/**
	 * 绘制个人
	 * 
	 * @param g2d
	 *            画笔
	 */
	@SuppressWarnings({ "unchecked" })
	private void paintPerson(Graphics2D g2d) {
		HashMap<String, Object> content = tableData.getDataMap();
		int x = 0, y = 0;
		int width = getWidth();
		int height = getHeight();

		Image bgImage = defaultImage;
		// A forSync value starting with "1" switches to the alternate card image; any other value
		// keeps the default.
		if (objToString(content.get("forSync")).startsWith("1")) {
			bgImage = vcardImage;
		}

		int cardW = bgImage.getWidth(this);
		int cardH = bgImage.getHeight(this);
		int cardX = (width - cardW) / 2;

		g2d.setColor(adapterUtil.getGlobalColor("BLACK"));
		g2d.setFont(adapterUtil.getLocalFont("CONTACT_FONT_PHONE"));
		FontMetrics fm = g2d.getFontMetrics();
		// The failure text baseline is one font line down; the card area starts space below it,
		// and the area's height shrinks by the same amount.
		y += fm.getHeight();
		OriPainter.drawString(g2d, objToString(content.get("failCause")), cardX, y);
		y += space;
		height -= y;
		// Overwrites the corner field with one fifteenth of the cell height; for example, 150 px
		// gives 10.
		corner = getHeight() / 15;
		RoundRectangle2D round = new RoundRectangle2D.Double(x, y, width, height, corner + 1, corner + 1);
		Area area = new Area(round);
		// Subtracting a rectangle inset by one pixel on each side leaves a one-pixel ring, so the
		// hover color draws only an outline.
		area.subtract(new Area(new RoundRectangle2D.Double(x + 1, y + 1, width - 2, height - 2, corner, corner)));
		if (bgColor != null) {
			OriPainter.fillAreaWithSingleColor(g2d, area, bgColor);
		}

		int PAD = 1;

		// Centers the card vertically in the area below the text, then shifts it down two pad
		// pixels.
		int cardY = y + ((height - cardH) / 2) + PAD * 2;
		if (bgImage != null) {
			g2d.drawImage(bgImage, cardX, cardY, this);
		}

		int headWidth = adapterUtil.getLocalBaseSize("CONTACTS_CONTACTCARD_HEADWIDTH");
		// The head sits one tenth of the card height in from the card's left edge, and one third
		// of the spare height down from its top.
		int headX = cardX + cardH / 10;
		int headY = cardY + (cardH - headWidth) / 3;
		// The circle is two pad pixels larger than the head, so a one-pixel ring of the round
		// color shows once the head is drawn offset by PAD.
		round = new RoundRectangle2D.Double(headX, headY, headWidth + PAD * 2, headWidth + PAD * 2, headWidth + PAD * 2, headWidth + PAD
				* 2);
		OriPainter.fillAreaWithSingleColor(g2d, round, adapterUtil.getLocalColor("CONTACTS_CONTACTCARD_ROUNDCOLOR"));
		BufferedImage dImage = (BufferedImage) tableData.getBigIcon();
		if (dImage == null) {
			// Contacts without their own icon fall back to the shared default head image.
			dImage = (BufferedImage) adapterUtil.getGlobalImage("basic/head/head.png");
		}
		BufferedImage small = ContactsListPaneUtil.imageScale(dImage, headWidth, headWidth);
		g2d.drawImage(getRenderedImage(small, 0, 0, headWidth), headX + PAD, headY + PAD, this);

		// The divider starts one fifth of a head width past the head, and ends one fifth of a head
		// width before the card's right edge.
		int lineX = headX + headWidth * 6 / 5;
		int lineY = headY + headWidth / 3;

		g2d.setColor(adapterUtil.getLocalColor("CONTACTS_CONTACTCARD_LINECOLOR"));
		g2d.drawLine(lineX, lineY, cardX + cardW - headWidth / 5, lineY);

		g2d.setColor(adapterUtil.getGlobalColor("BLACK"));
		g2d.setFont(adapterUtil.getLocalFont("CONTACT_FONT_OTHER"));

		String dordeniaCloudid = objToString(content.get("dordeniaCloudid"));
		int idX = cardX + cardW - headWidth / 5;
		if (dordeniaCloudid.isEmpty() == false) {
			fm = g2d.getFontMetrics();
			// The id gets room for ten zero digits and is cut to fit; it is then right-aligned so
			// it ends where the divider ends.
			int dordeniaCloudWidth = fm.stringWidth("0000000000");
			dordeniaCloudid = OPaintTool.fetchReadStringInArea(dordeniaCloudid, dordeniaCloudWidth, fm);
			dordeniaCloudWidth = fm.stringWidth(dordeniaCloudid);
			idX -= dordeniaCloudWidth;
			OriPainter.drawString(g2d, dordeniaCloudid, idX, lineY - space);
		}

		g2d.setFont(adapterUtil.getLocalFont("CONTACT_FONT_NAME"));
		fm = g2d.getFontMetrics();
		String name = objToString(content.get("name"));
		// The name gets the space from the divider start to the id, less a space gap when an id is
		// shown; with no id, it runs to the divider end.
		int nameWidth = idX - lineX - (dordeniaCloudid.isEmpty() ? 0 : space);
		name = OPaintTool.fetchReadStringInArea(name, nameWidth, fm);
		OriPainter.drawString(g2d, name, lineX, lineY - space);

		g2d.setFont(adapterUtil.getLocalFont("CONTACT_FONT_PHONE"));
		fm = g2d.getFontMetrics();
		boolean hasMore = false;
		int lineWidth = cardX + cardW - headWidth / 5 - lineX;
		int textY = lineY;
		// School is shown only when company is empty.
		String company = objToString(content.get("company"));
		if (company.isEmpty()) {
			company = objToString(content.get("school"));
		}
		if (company.isEmpty() == false) {
			hasMore = true;
			company = OPaintTool.fetchReadStringInArea(company, lineWidth, fm);
			// Each field that is present moves the baseline down one font line plus half a space;
			// absent fields take no room.
			textY += space / 2 + fm.getHeight();
			OriPainter.drawString(g2d, company, lineX, textY);
		}
		String grade = objToString(content.get("grade"));
		if (grade.isEmpty() == false) {
			hasMore = true;
			grade = OPaintTool.fetchReadStringInArea(grade, lineWidth, fm);
			textY += space / 2 + fm.getHeight();
			OriPainter.drawString(g2d, grade, lineX, textY);
		}
		String phone = objToString(content.get("phone"));
		if (phone.isEmpty() == false) {
			hasMore = true;
			phone = OPaintTool.fetchReadStringInArea(phone, lineWidth, fm);
			textY += space / 2 + fm.getHeight();
			OriPainter.drawString(g2d, phone, lineX, textY);
		}
		String emailAddr = objToString(content.get("emailAddr"));
		if (emailAddr.isEmpty() == false) {
			hasMore = true;
			emailAddr = OPaintTool.fetchReadStringInArea(emailAddr, lineWidth, fm);
			textY += space / 2 + fm.getHeight();
			OriPainter.drawString(g2d, emailAddr, lineX, textY);
		}

		// When none of the four fields is present, a placeholder string is drawn on the first line
		// below the divider.
		if (hasMore == false) {
			textY += space / 2 + fm.getHeight();
			OriPainter.drawString(g2d, adapterUtil.getLocalString("Contacts_Card_null"), lineX, textY);
		}
	}

	/**
	 * Strings pass through unchanged, Dates use the yyyy.MM.dd format, any other object uses
	 * String.valueOf, and null becomes an empty string.
	 */
	private String objToString(Object obj) {
		if (obj != null) {
			if (obj instanceof String) {
				return (String) obj;
			}
			else if (obj instanceof Integer) {
				return String.valueOf(obj);
			}
			else if (obj instanceof Date) {
				return dateFormat.format((Date) obj);
			}
			else {
				return String.valueOf(obj);
			}
		}
		return "";
	}

	/**
	 * 绘制组
	 * 
	 * @param g2d
	 *            画笔
	 */
	@SuppressWarnings({ "unchecked" })
	private void paintGroup(Graphics2D g2d) {
		HashMap<String, Object> content = tableData.getDataMap();
		int x = 0, y = 0;
		int width = getWidth();
		int height = getHeight();
		// Group cards always use the default card image, whatever the forSync value.
		Image bgImage = defaultImage;
		int cardW = bgImage.getWidth(this);
		int cardH = bgImage.getHeight(this);
		int cardX = (width - cardW) / 2;

		g2d.setColor(adapterUtil.getGlobalColor("BLACK"));
		g2d.setFont(adapterUtil.getLocalFont("CONTACT_FONT_PHONE"));
		FontMetrics fm = g2d.getFontMetrics();
		y += fm.getHeight();
		OriPainter.drawString(g2d, objToString(content.get("failCause")), cardX, y);
		y += space;
		height -= y;
		corner = getHeight() / 15;
		RoundRectangle2D round = new RoundRectangle2D.Double(x, y, width, height, corner + 1, corner + 1);
		Area area = new Area(round);
		area.subtract(new Area(new RoundRectangle2D.Double(x + 1, y + 1, width - 2, height - 2, corner, corner)));
		if (bgColor != null) {
			OriPainter.fillAreaWithSingleColor(g2d, area, bgColor);
		}

		int PAD = 1;

		int cardY = y + ((height - cardH) / 2) + PAD * 2;
		if (bgImage != null) {
			g2d.drawImage(bgImage, cardX, cardY, this);
		}

		// Group heads are five eighths of the contact head width; for example, 48 gives 30.
		int imagewidth = adapterUtil.getLocalBaseSize("CONTACTS_CONTACTCARD_HEADWIDTH") * 5 / 8;

		g2d.setColor(adapterUtil.getGlobalColor("BLACK"));
		g2d.setFont(adapterUtil.getLocalFont("CONTACT_FONT_NAME"));
		fm = g2d.getFontMetrics();
		int nameX = cardX + cardH / 4 - space;
		int nameY = cardY + cardH / 3 - space;
		String groupSum = objToString(content.get("groupSum"));
		int sumWidth = fm.stringWidth(groupSum);
		// The name width is the card width minus half the card height and minus the count's width;
		// the count is drawn after that width plus a space gap.
		int nameW = cardW - cardH / 2 - sumWidth;
		String name = objToString(content.get("name"));
		name = OPaintTool.fetchReadStringInArea(name, nameW, fm);
		OriPainter.drawString(g2d, name, nameX, nameY);
		g2d.setColor(adapterUtil.getLocalColor("CONTACTS_CONTACTCARD_ROUNDCOLOR"));
		OriPainter.drawString(g2d, groupSum, nameX + nameW + space, nameY);

		int imageY = nameY + cardH / 6;
		// Starts at the rightmost of three head slots; each pass of the loop below moves two
		// thirds of a head width left. With width 30, the slots are at nameX plus 40, 20 and 0, so
		// neighbors overlap by a third.
		int imageX = nameX + imagewidth * 2 / 3 * 2;

		// headsForSync takes priority, and groupHeads is used only when it is absent.
		List<Image> groupHeads = (List<Image>) content.get("headsForSync");
		if (groupHeads == null) {
			groupHeads = (List<Image>) content.get("groupHeads");
		}
		// More than three heads adds three dots to the right of the rightmost head; each dot is
		// one tenth of a head wide, and the dots are two dot widths apart.
		if (groupHeads != null && groupHeads.size() > 3) {
			int ellipsisX = imageX + imagewidth * 6 / 5;
			int ellipsisY = imageY + imagewidth * 4 / 5;
			for (int i = 0; i < 3; i++) {
				g2d.fillRoundRect(ellipsisX, ellipsisY, imagewidth / 10, imagewidth / 10, imagewidth / 10, imagewidth / 10);
				ellipsisX += (imagewidth / 10) * 2;
			}
		}
		BufferedImage small = ContactsListPaneUtil.imageScale((BufferedImage) adapterUtil.getGlobalImage("basic/head/head.png"),
				imagewidth, imagewidth);
		// Painted from slot 2 down to slot 0, so each head on the left is drawn over its right
		// neighbor.
		for (int i = 2; i >= 0; i--) {
			g2d.setColor(adapterUtil.getLocalColor("CONTACTS_CONTACTCARD_ROUNDCOLOR"));
			g2d.fillRoundRect(imageX, imageY, imagewidth + PAD * 2, imagewidth + PAD * 2, imagewidth + PAD * 2, imagewidth + PAD
					* 2);
			// A slot with a list entry shows that image, or the default head if the entry is null;
			// slots past the end of the list become plain white circles.
			if (groupHeads != null && groupHeads.size() > i) {
				BufferedImage head = small;
				if (groupHeads.get(i) != null) {
					head = (BufferedImage) groupHeads.get(i);
				}
				g2d.drawImage(getRenderedImage(ContactsListPaneUtil.imageScale(head, imagewidth, imagewidth), 0, 0, imagewidth),
						imageX + PAD, imageY + PAD, this);
			}
			else {
				g2d.setColor(adapterUtil.getGlobalColor("WHITE"));
				g2d.fillRoundRect(imageX + PAD, imageY + PAD, imagewidth, imagewidth, imagewidth, imagewidth);
			}
			imageX -= (imagewidth * 2 / 3);
		}
	}

	/**
	 * 绘制圆形图片
	 * 
	 * @param input
	 *            原图
	 * @param x
	 *            截取起点横坐标
	 * @param y
	 *            截取起点纵坐标
	 * @param size
	 *            输出图片边长
	 * @return 圆形图片
	 */
	private BufferedImage getRenderedImage(BufferedImage input, int x, int y, int size) {
		// Draws the input shifted by (-x, -y) into a transparent square of the given size, then
		// wipes everything outside the inscribed circle. Callers pass images already scaled to
		// size, so the whole picture fits.
		BufferedImage out = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = out.createGraphics();
		g.translate(-x, -y);
		g.drawImage(input, 0, 0, null);
		g.translate(x, y);
		RoundRectangle2D rectangle2D = new RoundRectangle2D.Double(0, 0, size, size, size, size);
		Area clear = new Area(new Rectangle(0, 0, size, size));
		clear.subtract(new Area(rectangle2D));
		// The Clear composite makes the filled corner pixels fully transparent instead of painting
		// a color over them.
		g.setComposite(AlphaComposite.Clear);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.fill(clear);
		g.dispose();
		return out;
	}
}
