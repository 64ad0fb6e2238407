/*
 * Paints one contact card row. The avatar sits at the left, the bold name and a phone number sit
 * on the upper line with an ID right-aligned on the same line, and the company or city sits on the
 * lower line with a default marker on the right. setVcard must run before painting, because it
 * loads the avatar, the name and the ID/phone pair that paintComponent reads.
 * getDordeniaIdAndPhone picks that pair from the card's properties, trying phones in mobile, work,
 * home order. The room for the name and the company shrinks by the space the right-hand texts
 * take, so the cut texts leave space for them.
 */
package com.dordenia.app.contacts.contact.fold;

import com.dordenia.app.contacts.common.comp.fold.FoldListConstants;
import com.dordenia.app.contacts.common.comp.fold.FoldListItem;
import com.dordenia.app.contacts.data.entity.ContactsProperty;
import com.dordenia.app.contacts.data.entity.ContactsVcard;
import com.dordenia.app.contacts.main.model.ContactsCacheAvatarManager;
import com.dordenia.app.contacts.main.model.ContactsProcessor;
import com.dordenia.framework.sys.util.ProvinceCityUtils;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.paint.OPaintTool;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 分组联系人列表项
 *
 */
public class VcardListItem extends FoldListItem {

	private Font basicFont;
	private Font basicBoldFont;
	private Font smallFont;
	private ContactsVcard vcard;
	private BufferedImage avatar;
	private int avatarWidth;
	private String name;
	/**
	 * Slot 0 holds the ID and slot 1 the phone; either can be an empty string.
	 */
	private String[] phoneAndId;

	public VcardListItem() {
		super();
		this.setPreferredSize(new Dimension(10, FoldListConstants.largeHeight));
		// The avatar side is the row height less three spacing units, leaving a margin above and
		// below.
		this.avatarWidth = FoldListConstants.largeHeight - 3 * space;
		this.bgColor = adapterUtil.getLocalColor("CONTACTS_MAIN_WHITE");
		this.basicFont = adapterUtil.getLocalFont("CONTACT_FONT_NORMAL");
		this.basicBoldFont = this.basicFont.deriveFont(Font.BOLD);
		this.smallFont = adapterUtil.getLocalFont("CONTACT_FONT_SMALL");
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);

		Graphics2D g2d = (Graphics2D) g;
		int width = this.getWidth();
		int height = this.getHeight();
		String dordeniaId = this.phoneAndId[0];
		String phone = this.phoneAndId[1];
		// The caps are sized for digits in the small font: nine for the ID and eighteen for the
		// phone.
		int dordeniaIdMaxWidth = g2d.getFontMetrics(this.smallFont).stringWidth("9") * 9;
		int phoneMaxWidth = g2d.getFontMetrics(this.smallFont).stringWidth("9") * 18;
		String companyOrCity = this.getCompany();
		String city = this.getCity();
		// The company takes priority; the city/district text is used only when the company is
		// empty.
		if (StringUtils.isEmpty(companyOrCity) && !StringUtils.isEmpty(city)) {
			companyOrCity = city;
		}
		// A null default flag counts as false.
		boolean isDefault = this.vcard.getDefaultflag() ==null?false:this.vcard.getDefaultflag();

		// The text area is the width less the avatar and thirteen spacing units; e.g. width 400,
		// avatar 48 and space 4 give 300.
		int textMaxWidth = width - this.avatarWidth - 13 * space;
		int nameMaxWidth = textMaxWidth;
		if (!StringUtils.isEmpty(dordeniaId)) {
			int dordeniaIdWidth = g2d.getFontMetrics(this.smallFont).stringWidth(dordeniaId);
			dordeniaIdWidth = Math.min(dordeniaIdWidth, dordeniaIdMaxWidth);
			// The room for the name shrinks by the capped width of each right-hand text plus its
			// gap; e.g. 300 less a 63-pixel ID plus 12 leaves 225.
			nameMaxWidth -= dordeniaIdWidth + 3 * space;
		}
		if (!StringUtils.isEmpty(phone)) {
			int phoneWidth = g2d.getFontMetrics(this.smallFont).stringWidth(phone);
			phoneWidth = Math.min(phoneWidth, phoneMaxWidth);
			nameMaxWidth -= phoneWidth + 5 * space;
		}
		int companyMaxWidth = textMaxWidth;
		// The room for the company shrinks by the default marker text and its gap when the marker
		// is shown.
		if (isDefault) {
			companyMaxWidth -= g2d.getFontMetrics(this.smallFont).stringWidth(adapterUtil.getLocalString("Contacts_Card_default")) + 3 * space;
		}

		int imgX = 5 * space;
		// Centres the avatar vertically.
		int imgY = (height - this.avatarWidth) / 2;
		OriPainter.drawImage(g2d, this.avatar, imgX, imgY);

		g2d.setColor(this.isSelected() ? this.selectedFgColor : this.fgColor);

		g2d.setFont(this.basicBoldFont);

		// Uses the loaded image's actual width rather than avatarWidth.
		int nameX = imgX + this.avatar.getWidth() + this.space * 3;
		// Centres a line of the current font (the bold font set just above) in the top half of the
		// row and then moves it down one spacing unit; the phone and the ID use the same baseline.
		int nameY = (height / 2 - g.getFontMetrics().getHeight()) / 2 + g.getFontMetrics().getAscent() + this.space;
		String showName = OPaintTool.cutTextForWidth(this.name, nameMaxWidth, g2d.getFontMetrics());
		// Measured in the bold font, so the phone can start right after the cut name.
		int showNameWidth = g.getFontMetrics().stringWidth(showName);
		OriPainter.drawString(g2d, showName, nameX, nameY);

		if (!StringUtils.isEmpty(phone)) {
			g2d.setFont(this.smallFont);
			String showPhone = OPaintTool.cutTextForWidth(phone, phoneMaxWidth, g2d.getFontMetrics());
			int phoneX = nameX + showNameWidth + this.space * 5;
			int phoneY = nameY;
			OriPainter.drawString(g2d, showPhone, phoneX, phoneY);
		}

		if (!StringUtils.isEmpty(dordeniaId)) {
			g2d.setFont(this.smallFont);
			String showDordeniaId = OPaintTool.cutTextForWidth(dordeniaId, dordeniaIdMaxWidth, g2d.getFontMetrics());
			int dordeniaIdLength = g2d.getFontMetrics().stringWidth(showDordeniaId);
			// Right-aligned with a right margin of three spacing units.
			int dordeniaIdX = width - dordeniaIdLength - 3 * space;
			int dordeniaIdY = nameY;
			OriPainter.drawString(g2d, showDordeniaId, dordeniaIdX, dordeniaIdY);
		}

		if (!StringUtils.isEmpty(companyOrCity)) {
			g2d.setFont(this.smallFont);
			int companyX = nameX;
			// The lower line sits half the row height below the name baseline, raised by two
			// spacing units.
			int companyY = nameY + height / 2 - 2 * space;
			companyOrCity = OPaintTool.cutTextForWidth(companyOrCity, companyMaxWidth, g2d.getFontMetrics());
			OriPainter.drawString(g2d, companyOrCity, companyX, companyY);
		}

		if (isDefault) {
			g2d.setFont(this.smallFont);
			String defaultText = adapterUtil.getLocalString("Contacts_Card_default");
			int defaultLength = g2d.getFontMetrics().stringWidth(defaultText);
			// Right-aligned on the lower line, in the same way as the ID.
			int defaultX = width - defaultLength - 3 * space;
			int defaultY = nameY + height / 2 - 2 * space;
			OriPainter.drawString(g2d, defaultText, defaultX, defaultY);
		}
	}

	@Override
	public Color getFgColor() {
		return fgColor;
	}

	@Override
	public void setFgColor(Color fgColor) {
		this.fgColor = fgColor;
	}

	@Override
	public Color getSelectedFgColor() {
		return selectedFgColor;
	}

	@Override
	public void setSelectedFgColor(Color selectedFgColor) {
		this.selectedFgColor = selectedFgColor;
	}

	private String getCompany() {
		return this.vcard.getCompany();
	}

	private String getCity() {
		String city = this.vcard.getCity();
		String district = this.vcard.getDistrict();
		return ProvinceCityUtils.getShowCityDistrict(city, district, ""); //$NON-NLS-1$
	}
	
	/**
	 * 获取联系人的钻豆号和一个电话号码
	 * 
	 * 先按电话号码的顺序查找对应的钻豆号，找到则返回该钻豆号和对应的号码；
	 * 找不到时钻豆号取名片中的第一个钻豆号，号码取第一个电话号码。
	 * 返回的钻豆号和号码都可能为空字符串
	 * @return String[] 0：钻豆号 1：电话号码
	 */
	private String[] getDordeniaIdAndPhone() {
		String dordeniaId = ""; //$NON-NLS-1$
		String phone = ""; //$NON-NLS-1$
		List<String> dordeniaIds = this.getDordeniaIds();
		List<String> phones = this.getPhones();
		try {
			for (String p : phones) {
				// Phones are tried in mobile, work, home order. The first one whose lookup gives a
				// non-empty ID sets the ID and the phone together; e.g. with phones [m, w] where
				// only w has an ID, the result is (ID of w, w).
				String id = ContactsProcessor.getDordeniaIdByPhone(p, false);
				if (null != id && !id.isEmpty()) {
					dordeniaId = id;
					phone = p;
					break;
				}
			}
			// When no lookup succeeds, the first ID property on the card is used.
			if ((null == dordeniaId || dordeniaId.isEmpty()) && !dordeniaIds.isEmpty()) {
				dordeniaId = dordeniaIds.get(0);
			}
			// The phone then falls back to the first phone, whether or not that phone belongs to
			// the chosen ID.
			if ((null == phone || phone.isEmpty()) && !phones.isEmpty()) {
				phone = phones.get(0);
			}
		} catch (Exception ex) {
			// A failure is logged, and whatever was set before it is still returned.
			OriLog.getLogger(VcardListItem.class).error("", ex); //$NON-NLS-1$
		}
		return new String[] { dordeniaId, phone };
	}
	

	/**
	 * 获取联系人名片中的钻豆号
	 * @return List<String> 钻豆号
	 */
	private List<String> getDordeniaIds() {
		List<String> dordeniaIds = new ArrayList<>();
		for (ContactsProperty property : this.getProperties()) {
			if (property.getType().equals(ContactsProperty.CYDOWID_DEFAULT)) {
				dordeniaIds.add(property.getValue());
			}
		}
		return dordeniaIds;
	}

	/**
	 * 获取联系人的所有电话号码，依次为手机、工作、家庭号码
	 * @return List<String> 电话号码
	 */
	private List<String> getPhones() {
		List<String> phones = new ArrayList<>();
		try {
			// Three passes put all mobile numbers ahead of work numbers and work numbers ahead of
			// home numbers, whatever order the properties are in.
			if (!this.getProperties().isEmpty()) {
				for (ContactsProperty property : this.getProperties()) {
					if (property.getType().equals(ContactsProperty.PHONE_MOBILE)) {
						phones.add(property.getValue());
					}
				}
				for (ContactsProperty property : this.getProperties()) {
					if (property.getType().equals(ContactsProperty.PHONE_WORK)) {
						phones.add(property.getValue());
					}
				}
				for (ContactsProperty property : this.getProperties()) {
					if (property.getType().equals(ContactsProperty.PHONE_HOME)) {
						phones.add(property.getValue());
					}
				}
			}
		} catch (Exception e) {
		}
		return phones;
	}

	private List<ContactsProperty> getProperties() {
		return this.vcard.getProperties();
	}

	public ContactsVcard getVcard() {
		return this.vcard;
	}

	public void setVcard(ContactsVcard vcard) {
		this.vcard = vcard;
		// The avatar is requested at avatarWidth from the card id and head portrait.
		this.avatar = ContactsCacheAvatarManager.getAvatar(vcard.getId(), this.avatarWidth, vcard.getHeadPortrait());
		this.name = this.vcard.getName();
		// Computed once here, so phone lookups do not run on every repaint; if the card's
		// properties change, setVcard must be called again.
		this.phoneAndId = this.getDordeniaIdAndPhone();
	}
}
