/*
 * One contact's row in a fold list. setContactItem loads the avatar and name, then picks one
 * account ID and one phone number to show. paintComponent lays out the row in bands: an optional
 * check button, the avatar, then a top band with the bold name and the right-aligned account ID, a
 * separator line, and a lower band with company or city and then the phone. Call setSearchKey
 * before setContactItem, because the ID and phone are chosen once, from whatever searchKeyList
 * holds at that moment. paintComponent needs setContactItem first, since phoneAndId is null until
 * then.
 */
package com.dordenia.app.contacts.contact.fold;

import com.dordenia.app.contacts.common.comp.fold.FoldListConstants;
import com.dordenia.app.contacts.common.comp.fold.FoldListItem;
import com.dordenia.app.contacts.data.entity.ContactsProperty;
import com.dordenia.app.contacts.main.model.ContactsCacheAvatarManager;
import com.dordenia.app.contacts.main.model.ContactsItem;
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
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 群中联系人项
 */
public class GroupContactItem extends FoldListItem {

	private Font basicFont;// 默认字体
	private Font basicBoldFont;// 粗体字体
	private Font smallFont;// 小号字体
	private ContactsItem contactItem;// 联系人项
	private BufferedImage avatar;// 头像
	private int avatarWidth;// 头像宽度
	private String name;// 联系人名称
	private String[] phoneAndId;// 联系人电话和账号

	/**
	 * Shared by every instance, and each constructor reloads both entries. Index 0 is the
	 * unchecked image and 1 the checked one; paintComponent picks between them with isChecked().
	 */
	private static BufferedImage[] buttonIcons = new BufferedImage[2];

	private boolean isSearchMode;// 是否为搜索模式
	private String searchKey;// 搜索匹配字符串
	private List<String> searchKeyList;// 搜索匹配集
	private String hitValue;// 命中值

	/**
	 * The row height is 1.5 × largeHeight. The avatar is drawn square at largeHeight minus
	 * 3·space, and it is later centered vertically in the full row height.
	 */
	public GroupContactItem() {
		this.setPreferredSize(new Dimension(10, (int) (1.5 * FoldListConstants.largeHeight)));
		avatarWidth = FoldListConstants.largeHeight - 3 * space;
		bgColor = adapterUtil.getLocalColor("CONTACTS_MAIN_WHITE");

		basicFont = adapterUtil.getLocalFont("CONTACT_FONT_NORMAL");
		basicBoldFont = basicFont.deriveFont(Font.BOLD);
		smallFont = adapterUtil.getLocalFont("CONTACT_FONT_SMALL");
		buttonIcons[0] = (BufferedImage) adapterUtil.getLocalImage("contacts/list/ck_normal.png");
		buttonIcons[1] = (BufferedImage) adapterUtil.getLocalImage("contacts/list/ck_select.png");
		searchKey = "";
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);

		Graphics2D g2d = (Graphics2D) g;

		// Index 0 is the account ID and index 1 the phone, as built by getDordeniaIdAndPhone;
		// either may be the empty string.
		String dordeniaId = phoneAndId[0];
		String phone = phoneAndId[1];
		// The caps come from the width of the digit "9": 9 digits for the ID and 18 for the phone.
		// If "9" is 7 px wide, the ID is cut at 63 px and the phone at 126 px.
		int dordeniaIdMaxWidth = g2d.getFontMetrics(smallFont).stringWidth("9") * 9;
		int phoneMaxWidth = g2d.getFontMetrics(smallFont).stringWidth("9") * 18;
		String companyOrCity = getCompany();
		String city = getCity();

		// The formatted city is used only when the company is empty, so a company always wins the
		// first content line.
		if (StringUtils.isEmpty(companyOrCity) && !StringUtils.isEmpty(city)) {
			companyOrCity = city;
		}

		int width = getWidth();
		int height = getHeight();

		int avatarX = 3 * space;

		// When a check button or other check-rect function is shown, the avatar shifts right by
		// the icon width plus a 3·space gap.
		if (isSupportCheck() || isHasOtherFuncInCheckRect()) {
			avatarX += buttonIcons[0].getWidth() + 3 * space;
		}

		int nameX = avatarX + avatarWidth + 3 * space;
		// The name gives up the (capped) ID width plus a gap, so it cannot run under the
		// right-aligned ID. With width 300, nameX 80, space 2 and an ID width of 50, textMaxWidth
		// is 214 and nameMaxWidth is 158.
		int textMaxWidth = width - nameX - 3 * space;
		int nameMaxWidth = textMaxWidth;// 名称最大宽度
		if (!StringUtils.isEmpty(dordeniaId)) {
			int dordeniaIdWidth = g2d.getFontMetrics(smallFont).stringWidth(dordeniaId);
			dordeniaIdWidth = Math.min(dordeniaIdWidth, dordeniaIdMaxWidth);
			nameMaxWidth -= dordeniaIdWidth + 3 * space;
		}

		// 绘制复选项以及按钮
		if (this.isSupportCheck() || this.isHasOtherFuncInCheckRect()) {
			int btnIconY = (this.getHeight() - buttonIcons[0].getHeight()) / 2;
			// The icon is centered vertically and padded by 2·space on every side. The rectangle
			// is assigned to the inherited checkRect before paintCheckRectButton draws into it.
			checkRect = new Rectangle((int) (1.5 * space), btnIconY - 2 * space,
					buttonIcons[0].getWidth() + 4 * space, buttonIcons[0].getHeight() + 4 * space);

			// 根据复选状态绘制相应图片
			int iconIndex = isChecked() ? 1 : 0;

			super.paintCheckRectButton(g, buttonIcons[iconIndex]);
		}

		int avatarY = (height - avatarWidth) / 2;

		// 画头像
		OriPainter.drawImage(g2d, avatar, avatarX, avatarY);

		// The separator colour changes while the row is hovered or selected, and hover is checked
		// first, so it takes precedence.
		Color lineColor = separatorColor;

		g2d.setColor(isSelected() ? selectedFgColor : fgColor);
		if (isHover()) {
			lineColor = selectedBgColor;
		} else if (isSelected()) {
			lineColor = hoverBgColor;
		}

		// 画名称
		g2d.setFont(basicBoldFont);
		int titleHeight = height / 3 + space;
		// g and g2d are the same Graphics object, so these metrics are those of basicBoldFont. The
		// name is centered in the top band (a third of the height plus space), then pushed down by
		// space.
		int nameY = (titleHeight - g.getFontMetrics().getHeight()) / 2 + g.getFontMetrics().getAscent() + space;

		String showName = OPaintTool.cutTextForWidth(name, nameMaxWidth, g2d.getFontMetrics());
		OriPainter.drawString(g2d, showName, nameX, nameY);

		// 画联系方式
		if (!StringUtils.isEmpty(dordeniaId)) {
			g2d.setFont(smallFont);
			String showDordeniaId = OPaintTool.cutTextForWidth(dordeniaId, dordeniaIdMaxWidth, g2d.getFontMetrics());
			int dordeniaIdLength = g2d.getFontMetrics().stringWidth(showDordeniaId);
			// The ID is right-aligned with a 3·space margin and shares the name's baseline.
			int dordeniaIdX = width - dordeniaIdLength - 3 * space;
			int dordeniaIdY = nameY;
			OriPainter.drawString(g2d, showDordeniaId, dordeniaIdX, dordeniaIdY);
		}
		// The current text colour is saved before drawLine, which is given lineColor, and restored
		// afterwards so later text keeps the row's foreground colour.
		Color color = g2d.getColor();
		
		// 画顶部分隔线
		OriPainter.drawLine(g, new Point(nameX, titleHeight), new Point(width - 2 * space, titleHeight), lineColor,
				1.0F);
		g2d.setColor(color);
		// The area under the title band is split in two halves; the first text line is centered in
		// the upper half.
		int contentHeight = (height - titleHeight) / 2;

		// 企业名称
		int paintCount = 0;
		int contentX = nameX;
		g2d.setFont(smallFont);
		int contentY = titleHeight + (contentHeight - g2d.getFontMetrics().getHeight()) / 2
				+ g.getFontMetrics().getAscent() + space / 2;
		if (!StringUtils.isEmpty(companyOrCity)) {
			companyOrCity = OPaintTool.cutTextForWidth(companyOrCity, textMaxWidth, g2d.getFontMetrics());
			OriPainter.drawString(g2d, companyOrCity, contentX, contentY);
			paintCount++;
			// A phone drawn after the company sits one font height plus space/2 lower.
			contentY += g2d.getFontMetrics().getHeight() + space / 2;
		}

		// 电话
		if (!StringUtils.isEmpty(phone)) {
			String showPhone = OPaintTool.cutTextForWidth(phone, phoneMaxWidth, g2d.getFontMetrics());
			OriPainter.drawString(g2d, showPhone, contentX, contentY);
			paintCount++;
			contentY += contentHeight;
		}

		// The placeholder appears only when neither company/city nor phone was drawn.
		if (paintCount <= 0) {
			OriPainter.drawString(g2d, "暂无", contentX, contentY);
		}

		if (!this.isEnabled()) {
			this.paintDisabled(g);
		}

		// The bottom separator is drawn only for rows that are not roundDown and are neither
		// hovered nor selected.
		if (!roundDown && !isHover() && !isSelected()) {
			OriPainter.drawLine(g2d, new Point(nameX, height - 1), new Point(width - 2, height - 1), separatorColor,
					1.0F);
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
		return contactItem.getContact().getCompany();
	}

	/**
	 * The city and district are combined by ProvinceCityUtils.getShowCityDistrict, with an empty
	 * string as the third argument.
	 */
	private String getCity() {
		String city = contactItem.getContact().getCity();
		String district = contactItem.getContact().getDistrict();
		return ProvinceCityUtils.getShowCityDistrict(city, district, "");
	}

	private List<ContactsProperty> getProperties() {
		return contactItem.getContact().getProperties();
	}

	/** 允许复选 */
    public void showCheckBox() {
        setHasOtherFuncInCheckRect(true);
        setHoverBgColor(getBgColor());
        setSelectedBgColor(getBgColor());
    }
    
	public ContactsItem getContactItem() {
		return contactItem;
	}

	/**
	 * The avatar is fetched at avatarWidth for this contact's ID and head portrait. The ID and
	 * phone are computed here, using the current search keys.
	 */
	public void setContactItem(ContactsItem contactItem) {
		this.contactItem = contactItem;
		avatar = ContactsCacheAvatarManager.getAvatar(contactItem.getContact().getId(), avatarWidth,
				contactItem.getContact().getHeadPortrait());
		name = contactItem.getName();
		phoneAndId = getDordeniaIdAndPhone();
	}

	public void setHitValue(String hitValue) {
		this.hitValue = hitValue;
	}

	public void setSearchMode(boolean isSearchMode) {
		this.isSearchMode = isSearchMode;
	}

	/**
	 * The key is split on single spaces, and each piece is stripped with empties dropped: "  ab
	 * 12 " gives ["ab", "12"]. An empty key leaves any earlier searchKeyList as it was.
	 */
	public void setSearchKey(String searchKey) {
		this.searchKey = searchKey;

		if (!StringUtils.isEmpty(searchKey)) {
			searchKeyList = new ArrayList<String>();
			String[] searchKeyArray = searchKey.split(" ");
			for (int i = 0; i < searchKeyArray.length; i++) {
				String subSearchKey = searchKeyArray[i];
				subSearchKey = StringUtils.stripToEmpty(subSearchKey);
				if (!subSearchKey.isEmpty()) {
					searchKeyList.add(subSearchKey);
				}
			}
		}
	}

	/**
	 * The method prefers an ID and a phone that belong together, meaning
	 * ContactsProcessor.getDordeniaIdByPhone maps the phone to that ID. Both start as "" and stay
	 * "" when nothing qualifies.
	 */
	private String[] getDordeniaIdAndPhone() {
		String dordeniaId = "";
		String phone = "";

		List<String> dordeniaIds = getDordeniaIds();
		List<String> phones = getPhones();

		try {
			if (searchKeyList != null && !searchKeyList.isEmpty()) {
				List<String> matchDordeniaIds = getDordeniaIdsByKey(searchKeyList);
				List<String> matchPhones = getPhonesByKey(searchKeyList);

				// When both IDs and phones match, it looks for a matched phone whose linked ID is
				// also matched; failing that, it takes the first of each matched list.
				if (!matchDordeniaIds.isEmpty() && !matchPhones.isEmpty()) {
					// 存在匹配的云度账号和手机号，那么显示同一人的云度账号和手机号
					for (String p : matchPhones) {
						String id = ContactsProcessor.getDordeniaIdByPhone(p, false);

						if (id == null || id.isEmpty()) {
							continue;
						}
						if (matchDordeniaIds.contains(id)) {
							dordeniaId = id;
							phone = p;
							break;
						}
					}
					if (dordeniaId == null || dordeniaId.isEmpty()) {
						dordeniaId = matchDordeniaIds.get(0);
						phone = matchPhones.get(0);
					}
				} else if (!matchDordeniaIds.isEmpty()) {
					for (String p : phones) {
						String id = ContactsProcessor.getDordeniaIdByPhone(p, false);

						if (id == null || id.isEmpty()) {
							continue;
						}
						if (matchDordeniaIds.contains(id)) {
							dordeniaId = id;
							phone = p;
							break;
						}
					}

					if (dordeniaId == null || dordeniaId.isEmpty()) {
						dordeniaId = matchDordeniaIds.get(0);
						if (!phones.isEmpty()) {
							phone = phones.get(0);
						}
					}
				} else if (!matchPhones.isEmpty()) {
					for (String p : matchPhones) {
						String id = ContactsProcessor.getDordeniaIdByPhone(p, false);

						if (id == null || id.isEmpty()) {
							continue;
						}

						dordeniaId = id;
						phone = p;
						break;
					}

					if (dordeniaId == null || dordeniaId.isEmpty()) {
						if (!dordeniaIds.isEmpty()) {
							dordeniaId = dordeniaIds.get(0);
						}
						phone = matchPhones.get(0);
					}
				} else {
					for (String p : phones) {
						String id = ContactsProcessor.getDordeniaIdByPhone(p, false);
						if (id != null && !id.isEmpty()) {
							dordeniaId = id;
							phone = p;
							break;
						}
					}

					if (dordeniaId == null || dordeniaId.isEmpty()) {
						if (!dordeniaIds.isEmpty()) {
							dordeniaId = dordeniaIds.get(0);
						}
					}

					if (phone == null || phone.isEmpty()) {
						if (!phones.isEmpty()) {
							phone = phones.get(0);
						}
					}
				}
			} else {
				for (String p : phones) {
					String id = ContactsProcessor.getDordeniaIdByPhone(p, false);
					if (id != null && !id.isEmpty()) {
						dordeniaId = id;
						phone = p;
						break;
					}
				}

				if (dordeniaId == null || dordeniaId.isEmpty()) {
					if (!dordeniaIds.isEmpty()) {
						dordeniaId = dordeniaIds.get(0);
					}
				}

				if (phone == null || phone.isEmpty()) {
					if (!phones.isEmpty()) {
						phone = phones.get(0);
					}
				}
			}
		} catch (Exception ex) {
			OriLog.getLogger(ContactsItem.class).error("", ex);
		}
		return new String[] { dordeniaId, phone };
	}

	private List<String> getDordeniaIds() {
		List<String> dordeniaIds = new ArrayList();
		for (ContactsProperty property : getProperties()) {
			// Values are collected in property order, including duplicates.
			if (property.getType().equals(ContactsProperty.CYDOWID_DEFAULT)) {
				dordeniaIds.add(property.getValue());
			}
		}
		return dordeniaIds;
	}

	private List<String> getDordeniaIdsByKey(final List<String> keyList) {
		List<String> dordeniaIds = new ArrayList();
		for (ContactsProperty property : getProperties()) {
			// The stored value is lowercased but the key is not, so keys with upper-case letters
			// never match. The return ends only that key's pass, so a value matching several keys
			// is added once per key.
			keyList.forEach(key -> {
				if (property.getType().equals(ContactsProperty.CYDOWID_DEFAULT)) {
					if (property.getValue().toLowerCase().contains(key)) {
						dordeniaIds.add(property.getValue());
						return;
					}
				}
			});
		}
		return dordeniaIds;
	}

	private List<String> getPhones() {
		List<String> phones = new ArrayList();
		// Phones are ordered all mobile, then work, then home. Any exception is swallowed, and the
		// list built so far is returned.
		try {
			if (!getProperties().isEmpty()) {
				for (ContactsProperty property : getProperties()) {
					if (property.getType().equals(ContactsProperty.PHONE_MOBILE)) {
						phones.add(property.getValue());
					}
				}

				for (ContactsProperty property : getProperties()) {
					if (property.getType().equals(ContactsProperty.PHONE_WORK)) {
						phones.add(property.getValue());
					}
				}

				for (ContactsProperty property : getProperties()) {
					if (property.getType().equals(ContactsProperty.PHONE_HOME)) {
						phones.add(property.getValue());
					}
				}
			}
		} catch (Exception e) {
		}

		return phones;
	}

	private List<String> getPhonesByKey(final List<String> keyList) {
		List<String> phones = new ArrayList();
		try {
			if (!getProperties().isEmpty()) {
				for (ContactsProperty property : getProperties()) {
					// The filter is the same as in getDordeniaIdsByKey, applied per phone type in
					// the same mobile, work, home order, with the same duplicate behaviour for
					// several matching keys.
					keyList.forEach(key -> {
						if (property.getType().equals(ContactsProperty.PHONE_MOBILE)) {
							if (property.getValue().toLowerCase().contains(key)) {
								phones.add(property.getValue());
								return;
							}
						}
					});
				}

				for (ContactsProperty property : getProperties()) {
					keyList.forEach(key -> {
						if (property.getType().equals(ContactsProperty.PHONE_WORK)) {
							if (property.getValue().toLowerCase().contains(key)) {
								phones.add(property.getValue());
								return;
							}
						}
					});
				}

				for (ContactsProperty property : getProperties()) {
					keyList.forEach(key -> {
						if (property.getType().equals(ContactsProperty.PHONE_HOME)) {
							if (property.getValue().toLowerCase().contains(key)) {
								phones.add(property.getValue());
								return;
							}
						}
					});
				}
			}
		} catch (Exception e) {
		}
		return phones;
	}
}
