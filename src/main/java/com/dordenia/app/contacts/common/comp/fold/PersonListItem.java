/*
 * Renders one fold-list row for either a single person or a group. The avatar sits on the left,
 * then the name. After the name comes a contact's phone in a small font, an add button for a
 * non-contact, or for a group the joined names with a count suffix and an overflow icon.
 * setContactPersonList derives the display state (name, mobile, avatar, contact, selection and
 * check support) from the person list and the contacts cache, and paintComponent only reads those
 * fields, so it needs the list set first. The phone is chosen from the contact's properties by
 * getDordeniaIdAndPhone.
 */
package com.dordenia.app.contacts.common.comp.fold;

import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsProperty;
import com.dordenia.app.contacts.main.model.ContactsCacheAvatarManager;
import com.dordenia.app.contacts.main.model.ContactsCacheManager;
import com.dordenia.app.contacts.main.model.ContactsItem;
import com.dordenia.app.contacts.main.model.ContactsProcessor;
import com.dordenia.app.explorer.data.person.ContactPerson;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.paint.OPaintTool;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class PersonListItem extends FoldListItem {

    private BufferedImage avatar;
    /**
     * Side of the square avatar, requested from the cache at this size and used to center it
     * vertically.
     */
    private int avatarWidth;
    private String title;
    /**
     * For a group, all names joined by full-width commas; empty until a list is set.
     */
    private String name;
    /**
     * Phone shown beside a single contact's name; stays empty when no contact or phone is found.
     */
    private String mobile;
    private Font basicFont;
    private Font basicBoldFont;
    private Font smallFont;
    //是否是联系人
    private boolean isContact;
    //单人时对应的人员
    private ContactPerson contactPerson;
    //全部人员
    private List<ContactPerson> contactPersonList;
    //做为联系人时显示联系人具体属性
    private ContactsContact contact;
    private boolean personMultiple; //是否包含多人
    /**
     * Localized format string filled with the group size to form the suffix after the names.
     */
    private String personCountEtc;


    public PersonListItem() {
        setPreferredSize(new Dimension(10, FoldListConstants.normalHeight));
        // The avatar is three spaces shorter than the row height, leaving a margin when it is
        // centered.
        avatarWidth = FoldListConstants.normalHeight - 3 * space;
        basicFont = FoldListConstants.basicFont;
        basicBoldFont = FoldListConstants.basicBoldFont;
        smallFont = FoldListConstants.smallFont;
        name = "";
        personCountEtc = adapterUtil.getLocalString("Contacts_Contact_Tip_PersonCountEtc");
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        // Bold is the current font while measuring, so g.getFontMetrics() below measures names in
        // bold.
        g.setFont(basicBoldFont);
        int w = getWidth();
        int h = getHeight();
        int x = space * 2, y = 0;

        // 头像
        int iconX = x;
        // The text column starts after the avatar and a 4-space gap, which is the x that getNameX
        // reports.
        x += avatarWidth + space * 4;
        // The name width starts as all the room left of a 2-space right margin and is reduced by
        // whatever shares the line; with space 4, avatar 32 and width 300, x is 56 and maxNameW is
        // 236, and a mobile measuring 90 leaves 236-90-20 = 126.
        int maxNameW = w - x - space * 2;

        // 计算姓名最大宽度
        int maxMobileW = g.getFontMetrics(smallFont).stringWidth("9") * 18;
        int w0 = FoldListConstants.addButtonIcons[0].getWidth();

        int startNameAndMobileSpace = space * 5;
        boolean needShowMoreIcon = false;
        if (!personMultiple) {
            if (isContact) {
                //计算出名字的最大长度
                if (!StringUtils.isEmpty(mobile)) {
                    // The phone's share is capped at the width of 18 digit glyphs in the small
                    // font.
                    int mobileWidth = g.getFontMetrics(smallFont).stringWidth(mobile);
                    mobileWidth = Math.min(mobileWidth, maxMobileW); //手机超过了一定值则只显示一定的长度
                    maxNameW -= mobileWidth + startNameAndMobileSpace; //名字显示如果再多就要截掉了
                }
            } else {
                maxNameW -= w0 + space * 2;
            }
        } else {
            // Room for the more icon is reserved only when the joined names overflow, and the icon
            // is then drawn in that reserved strip.
            if (g.getFontMetrics().stringWidth(name) > maxNameW){
                maxNameW -= FoldListConstants.moreImage.getWidth() + space * 2;
                needShowMoreIcon = true;
            }
        }

        // Centers the avatar vertically in the row.
        y = (h - avatarWidth) / 2;
        g.drawImage(avatar, iconX, y, null);

        // 姓名、电话
        if (isContact) {
            // Only contacts can be selected, so other rows always use the normal color.
            g.setColor(isSelected() ? selectedFgColor : fgColor);
        } else {
            g.setColor(fgColor);
        }

        // This baseline centers the bold line height in the row, and the phone is drawn on the
        // same baseline.
        y = (h - g.getFontMetrics().getHeight()) / 2 + g.getFontMetrics().getAscent();
        int showNameWidth = 0;
        if (!StringUtils.isEmpty(name)) {
            if (!personMultiple) {
                //有搜索关键字时高亮显示
                String showName = OPaintTool.cutTextForWidth(name, maxNameW, g.getFontMetrics()); //名字截掉后是这么多
                // The cut name is measured only to place the phone or add button right after the
                // visible text; the painter itself gets the full name and the width limit.
                showNameWidth = g.getFontMetrics().stringWidth(showName);
                OriPainter.paintHighlightText((Graphics2D) g, null, name, null, "", x, y, maxNameW, getSearchKeys(),
                        g.getFont().deriveFont(Font.BOLD), g.getColor(), getHighlightBgColor(), true);
            } else {
                String showName = name;
                // Example: a group of three fills the suffix with 3.
                String suffix = String.format(personCountEtc, contactPersonList.size());
                if (needShowMoreIcon) {
                    showName = OPaintTool.cutTextForWidth(name + suffix, maxNameW, g.getFontMetrics(),true,suffix);
                    int more_icon_y = (h - FoldListConstants.moreImage.getHeight()) / 2;
                    // The icon sits 2 spaces past the shortened name area, inside the width
                    // reserved above.
                    g.drawImage(FoldListConstants.moreImage, x + maxNameW + space * 2, more_icon_y, null);
                }
                OriPainter.paintHighlightText((Graphics2D) g, null, name, null, suffix, x, y, maxNameW, getSearchKeys(),
                        g.getFont().deriveFont(Font.BOLD), g.getColor(), getHighlightBgColor(), true);
            }
        }

        if (!personMultiple) {
            if (isContact) {
                if (!StringUtils.isEmpty(mobile)) {
                    // 电话小号字体
                    g.setFont(smallFont);
                    String showMobile = OPaintTool.cutTextForWidth(mobile, maxMobileW, g.getFontMetrics());
                    // Starts 5 spaces after the visible name, matching the gap subtracted when the
                    // name width was computed.
                    OriPainter.drawString((Graphics2D) g, showMobile, x + showNameWidth + startNameAndMobileSpace, y);
                }
            } else {
                // The add button is a square of the icon's width, centered vertically; checkRect
                // is rebuilt on every paint because its x follows the visible name's width.
                y = (h - w0) / 2;
                // 添加按钮所在的矩形区域
                checkRect = new Rectangle(x + showNameWidth + space * 2, y, w0, w0);
                super.paintCheckRectButton(g, FoldListConstants.addButtonIcons[0]);
            }
        }

        // 分隔线
        OriPainter.drawLine(g, new Point(1, h - 1), new Point(w - 2, h - 1), separatorColor, 1.0F);
    }

    public boolean isContact() {
        return isContact;
    }

    public ContactPerson getContactPerson() {
        return contactPerson;
    }

    public void setContactPerson(ContactPerson contactPerson) {
        this.contactPerson = contactPerson;
    }

    public ContactsContact getContact() {
        return contact;
    }

    public boolean isPersonMultiple() {
        return personMultiple;
    }

    public List<ContactPerson> getContactPersonList() {
        return contactPersonList;
    }

    public void setContactPersonList(List<ContactPerson> contactPersonList) {
        this.contactPersonList = contactPersonList;
        // Clears the derived text and contact before rebuilding them; the list needs at least one
        // person, because a list of fewer than two goes to get(0).
        name = "";
        mobile = "";
        contact = null;
        // More than one person makes this a group row.
        personMultiple = contactPersonList.size() > 1;
        if (personMultiple) {
            int size = contactPersonList.size();
            for (int i = 0; i < size; i++) {
                // Names are joined with a full-width comma, so A, B and C become A，B，C.
                name += contactPersonList.get(i).getName();
                if (i != size - 1) {
                    name += "，";
                }
            }
            // 不处理选中状态
            setSupportSelect(false);
            this.isContact = false;
            // A group row has neither the add button nor check behavior.
            setSupportCheck(false);
            setHasOtherFuncInCheckRect(false);
            //只加载第一个人的头像
            int minSize = Math.min(size, 1);
            for (int i = 0; i < minSize; i++) {
                // The cached avatar is used when the id resolves to a contact, the default avatar
                // when the cache does not know the id, and the unknown-person avatar when there is
                // no id.
                String contactId = contactPersonList.get(i).getContactId();
                if (!StringUtils.isEmpty(contactId)) {
                    ContactsContact tempContact = ContactsCacheManager.getAppModel().getContact(contactId);
                    if (tempContact != null) {
                        avatar = ContactsCacheAvatarManager.getAvatar(tempContact.getId(), avatarWidth, tempContact.getHeadPortrait());
                    } else {
                        avatar = ContactsCacheAvatarManager.getDefaultAvator(avatarWidth);
                    }
                } else {
                    avatar = ContactsCacheAvatarManager.getUnknownAvator(avatarWidth);
                }
            }
        } else {
            contactPerson = contactPersonList.get(0);
            String contactId = contactPerson.getContactId();
            this.name = contactPerson.getName();
            // A person counts as a contact exactly when it has a non-empty contact id;
            // non-contacts get the add button and check behavior, contacts get selection.
            this.isContact = !StringUtils.isEmpty(contactId);
            setSupportCheck(!this.isContact);
            setHasOtherFuncInCheckRect(!this.isContact);
            if (!this.isContact) {
                // 不是联系人不处理状态
                setSupportSelect(false);
                avatar = ContactsCacheAvatarManager.getUnknownAvator(avatarWidth);
            } else {
                // 是联系人才处理选中状态，可以进行管理
                setSupportSelect(true);
                // The contact may be missing from the cache; then the default avatar is shown and
                // mobile stays empty.
                this.contact = ContactsCacheManager.getAppModel().getContact(contactId);
                // 联系人显示头像姓名电话
                if (contact != null) {
                    avatar = ContactsCacheAvatarManager.getAvatar(contact.getId(), avatarWidth, contact.getHeadPortrait());
                    String[] dordeniaIdAndPhone = getDordeniaIdAndPhone();
                    // Only the phone half of the pair is used.
                    this.mobile = dordeniaIdAndPhone[1];
                } else {
                    // 找不到联系人，显示默认头像
                    avatar = ContactsCacheAvatarManager.getDefaultAvator(avatarWidth);
                }
            }
        }

    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Equals the text x used in paintComponent: 2 spaces, the avatar, then 4 spaces.
     */
    public int getNameX() {
        return avatarWidth + space * 6;
    }

    /**
     * Walks the phones in mobile, work, home order and takes the first one that resolves to an id
     * through ContactsProcessor, keeping id and phone as a pair. Otherwise the id falls back to
     * the first id property and the phone to the first phone. Example: with phones p1 and p2 where
     * only p2 resolves, the result is that id with p2; if neither resolves, it is the first id
     * property, or empty, with p1.
     */
    private String[] getDordeniaIdAndPhone() {
        String dordeniaId = "";
        String phone = "";
        List<String> dordeniaIds = getDordeniaIds();
        List<String> phones = getPhones();
        try {
            for (String p : phones) {
                String id = ContactsProcessor.getDordeniaIdByPhone(p, false);
                if (null != id && !id.isEmpty()) {
                    dordeniaId = id;
                    phone = p;
                    break;
                }
            }
            if (null == dordeniaId || dordeniaId.isEmpty()) {
                if (!dordeniaIds.isEmpty()) {
                    dordeniaId = dordeniaIds.get(0);
                }
            }
            if (null == phone || phone.isEmpty()) {
                if (!phones.isEmpty()) {
                    phone = phones.get(0);
                }
            }
        } catch (Exception ex) {
            // The exception is logged and whatever was found so far is returned.
            OriLog.getLogger(ContactsItem.class).error("", ex);
        }
        return new String[] { dordeniaId, phone };
    }

    /**
     * Collects each id-typed property value in property order.
     */
    private List<String> getDordeniaIds() {
        List<String> dordeniaIds = new ArrayList<>();

        for (ContactsProperty property : getProperties()) {
            if (property.getType().equals(ContactsProperty.CYDOWID_DEFAULT)) {
                dordeniaIds.add(property.getValue());
            }
        }
        return dordeniaIds;
    }

    /**
     * Keys are matched against the lower-cased value, so a key with upper-case letters never
     * matches; a value is added once for each key it contains.
     */
    private List<String> getDordeniaIdsByKey(List<String> keyList) {
        List<String> dordeniaIds = new ArrayList<>();
        for (ContactsProperty property : getProperties()) {
            keyList.forEach(k -> {
                if (property.getType().equals(ContactsProperty.CYDOWID_DEFAULT) && property.getValue().toLowerCase().contains(k)) {
                    dordeniaIds.add(property.getValue());
                    return;
                }
            });
        }
        return dordeniaIds;
    }

    /**
     * Mobile numbers come first, then work, then home, each in property order; the three passes
     * keep that priority. Any exception ends collection, and the numbers gathered so far are
     * returned.
     */
    private List<String> getPhones() {
        List<String> phones = new ArrayList<>();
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

    /**
     * Uses the same priority as getPhones but keeps only numbers whose lower-cased text contains a
     * key, adding a number once for each matching key.
     */
    private List<String> getPhonesByKey(List<String> keyList) {
        List<String> phones = new ArrayList<>();
        try {
            if (!getProperties().isEmpty()) {
                for (ContactsProperty property : getProperties()) {
                    keyList.forEach(k -> {
                        if (property.getType().equals(ContactsProperty.PHONE_MOBILE) && property.getValue().toLowerCase().contains(k)) {
                            phones.add(property.getValue());
                            return;
                        }
                    });
                }
                for (ContactsProperty property : getProperties()) {
                    keyList.forEach(k -> {
                        if (property.getType().equals(ContactsProperty.PHONE_WORK) && property.getValue().toLowerCase().contains(k)) {
                            phones.add(property.getValue());
                            return;
                        }
                    });
                }
                for (ContactsProperty property : getProperties()) {
                    keyList.forEach(k -> {
                        if (property.getType().equals(ContactsProperty.PHONE_HOME) && property.getValue().toLowerCase().contains(k)) {
                            phones.add(property.getValue());
                            return;
                        }
                    });
                }
            }
        } catch (Exception e) {
        }
        return phones;
    }

    /**
     * Requires contact to be set; getDordeniaIdAndPhone is called only after a contact was found
     * in the cache.
     */
    private List<ContactsProperty> getProperties() {
        return contact.getProperties();
    }
}
