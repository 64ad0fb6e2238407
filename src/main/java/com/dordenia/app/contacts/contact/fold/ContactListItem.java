/*
 * Renders one contact row in a folding list: an optional checkbox, a cached avatar, the name with
 * search-key highlighting, a phone number and a system ID on the same line, and company, city or a
 * search hit on a second line. setContactItem loads the avatar and name and picks the ID/phone
 * pair, and setSearchKeys picks the pair again with the new keys. paintComponent only reads this
 * precomputed state plus inherited flags and colours. It shrinks the name's width so the phone and
 * ID fit beside it. A contact must be set before the first paint, because the pair array starts
 * out null.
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
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 联系人列表项
 */
public class ContactListItem extends FoldListItem
{
    //基本字号
    private Font basicFont;
    private Font basicBoldFont;

    //小号字号
    private Font smallFont;
    private Font smallBoldFont;
    private ContactsItem contactItem;

    //头像
    private BufferedImage avatar;
    /**
     * Side length of the square avatar, 3*space less than the row height so it sits with a margin;
     * for example a height of 60 and space of 2 give 54.
     */
    private int avatarWidth;
    private String name;
    /**
     * Holds the system ID at index 0 and the phone at index 1, in the order getDordeniaIdAndPhone
     * returns them; either may be the empty string.
     */
    private String[] phoneAndId;
    private boolean isSearchMode;

    public ContactListItem()
    {
        setPreferredSize(new Dimension(10, FoldListConstants.largeHeight));

        this.avatarWidth = FoldListConstants.largeHeight - 3 * space;

        this.bgColor = FoldListConstants.whiteColor;
        this.basicFont = FoldListConstants.basicFont;
        this.basicBoldFont = FoldListConstants.basicBoldFont;
        this.smallFont = FoldListConstants.smallFont;
        this.smallBoldFont = FoldListConstants.smallBoldFont;
    }

    @Override
    protected void paintComponent(Graphics g)
    {
        super.paintComponent(g);

        Graphics2D g2d = (Graphics2D) g;
        String dordeniaId = this.phoneAndId[0];
        String phone = this.phoneAndId[1];

        // Caps the ID at the width of nine '9' digits and the phone at eighteen, both measured in
        // the small bold font used to draw them.
        int dordeniaIdMaxWidth = g2d.getFontMetrics(this.smallBoldFont).stringWidth("9") * 9;
        int phoneMaxWidth = g2d.getFontMetrics(this.smallBoldFont).stringWidth("9") * 18;

        // 判断公司/城市是否都为空
        String companyOrCity = this.getCompany();
        String city = this.getCity();
        // Company wins over city; the city text is a formatted city/district string, used only
        // when the company is empty.
        if (StringUtils.isEmpty(companyOrCity) && !StringUtils.isEmpty(city)) companyOrCity = city;

        // 判断名字是否垂直居中显示
        boolean isCenter = true;
        // The name is vertically centred only when no second line will be drawn. In search mode a
        // non-empty hit value also counts as a second line; outside search mode only company or
        // city does.
        if (this.isSearchMode)
        {
            if ((this.getHitValue() != null && !StringUtils.isEmpty(this.getHitValue().get("value")))
                    || !StringUtils.isEmpty(companyOrCity))
                isCenter = false;
        }
        else
        {
            if (!StringUtils.isEmpty(companyOrCity)) isCenter = false;
        }

        int width = this.getWidth();
        int height = this.getHeight();

        // 头像x
        int avatarX = 5 * this.space;
        // With the checkbox shown, the avatar moves right by the icon width plus 3*space, and the
        // name, text width and separator start all shift with it.
        if (this.isSupportCheck())
        {
            avatarX = avatarX
                    + FoldListConstants.checkIcons[0].getWidth()
                    + 3 * this.space;
        }
        // 名字x
        int nameX = avatarX + this.avatarWidth + 3 * this.space;
        // 文本最大宽度
        int textMaxWidth = width - nameX - 3 * this.space;
        // 名字最大宽度
        int nameMaxWidth = textMaxWidth;

        //系统ID/手机号 字号大小一样，获取一个统计的宽度显示

        // 计算系统ID宽度
        if (!StringUtils.isEmpty(dordeniaId))
        {
            int dordeniaIdWidth = g2d.getFontMetrics(this.smallBoldFont).stringWidth(dordeniaId);
            dordeniaIdWidth = Math.min(dordeniaIdWidth, dordeniaIdMaxWidth);//设置系统ID,最大显示宽度
            // The name gives up the ID and phone widths plus their gaps; for example textMaxWidth
            // 300, ID 60, phone 100 and space 2 leave 300 - 66 - 110 = 124 for the name.
            nameMaxWidth -= (dordeniaIdWidth + 3 * this.space);
        }

        // 计算电话号码宽度
        if (!StringUtils.isEmpty(phone))
        {
            int phoneWidth = g2d.getFontMetrics(this.smallBoldFont).stringWidth(phone);

            phoneWidth = Math.min(phoneWidth, phoneMaxWidth);//设置电话号码,最大显示宽度
            nameMaxWidth -= (phoneWidth + 5 * this.space);
        }

        // 绘制选框
        if (this.isSupportCheck())
        {
            // 按钮icon居中显示
            int btnIconY = (height - FoldListConstants.checkIcons[0].getHeight()) / 2;
            // The check rectangle pads the icon by 2*space on every side, so its x is 5*space -
            // 2*space = 3*space and it is 4*space wider and taller than the icon.
            this.checkRect = new Rectangle(5 * this.space - 2 * this.space, btnIconY - 2 * this.space,
                    FoldListConstants.checkIcons[0].getWidth() + 4 * this.space,
                    FoldListConstants.checkIcons[0].getHeight() + 4 * this.space);
            int iconIndex = isChecked() ? 1 : 0;
            super.paintCheckRectButton(g, FoldListConstants.checkIcons[iconIndex]);
        }

        // 头像在垂直方向居中显示
        int avatarY = (height - this.avatarWidth) / 2;
        OriPainter.drawImage(g2d, this.avatar, avatarX, avatarY);

        // 绘制名字
        if (this.isSupportSelect())
        {
            // Selection colour applies only when selection is supported; in checkbox mode
            // showCheckBox turns selection off, so the plain foreground is used.
            g2d.setColor(this.isSelected() ? this.selectedFgColor : this.fgColor);
        }
        else
        {
            g2d.setColor(this.fgColor);
        }
        g2d.setFont(this.basicBoldFont);

        int nameY = 0;
        if (isCenter)
        {
            // Centred case: the line box is centred in the full height, then the ascent moves the
            // baseline down.
            nameY = (height - g.getFontMetrics().getHeight()) / 2 + g.getFontMetrics().getAscent();
        }
        else
        {
            // Two-line case: the name is centred in the top half of the row and pushed down by one
            // space.
            nameY = (height / 2 - g.getFontMetrics().getHeight()) / 2 + g.getFontMetrics().getAscent() + this.space;
        }

        //绘制名字
        int showNameWidth = OriPainter.paintHighlightText(g2d, null, this.name, null, nameX, nameY,
                nameMaxWidth,
                this.isSearchMode ? this.getSearchKeys() : null, this.basicBoldFont, g2d.getColor(), this.getHighlightBgColor(), true);

        // 绘制电话号码
        if (!StringUtils.isEmpty(phone))
        {
            g2d.setFont(this.smallFont);
            // The phone starts 5*space after the width that paintHighlightText reports for the
            // name as drawn, so a shortened name pulls the phone left with it.
            int phoneX = nameX + showNameWidth + this.space * 5;
            int phoneY = nameY;
            // The trailing "-" argument is passed only for the phone, which lines up with
            // handleKeyForPhone dropping hyphens from keys.
            OriPainter.paintHighlightText(g2d, null, phone, null, phoneX, phoneY, phoneMaxWidth,
                    this.isSearchMode ? this.getSearchKeys() : null, this.smallBoldFont, g2d.getColor(), this.getHighlightBgColor(), true, "-");
        }

        // 绘制系统ID
        if (!StringUtils.isEmpty(dordeniaId))
        {
            g2d.setFont(this.smallFont);
            // 裁剪系统ID
            String showDordeniaId = OPaintTool.cutTextForWidth(dordeniaId, dordeniaIdMaxWidth, g2d.getFontMetrics());
            // 系统ID在右上方，右边距3个空格
            int dordeniaIdLength = g2d.getFontMetrics().stringWidth(showDordeniaId);
            // The ID is right-aligned 3*space from the edge, using the width of its text after
            // cutting to the nine-digit cap.
            int dordeniaIdX = width - dordeniaIdLength - 3 * this.space;
            int dordeniaIdY = nameY;
            OriPainter.paintHighlightText(g2d, null, dordeniaId, null, dordeniaIdX, dordeniaIdY, dordeniaIdMaxWidth,
                    this.isSearchMode ? this.getSearchKeys() : null, this.smallBoldFont, g2d.getColor(), this.getHighlightBgColor(), true);
        }

        // 绘制公司信息
        g2d.setFont(this.smallFont);
        int textX = nameX;
        // The second line's baseline is half a row below the name's, less 2*space.
        int textY = nameY + height / 2 - 2 * this.space;
        // A hit value from the search result takes the second line ahead of company or city and is
        // drawn with its prefix and suffix around the highlighted value.
        if (this.getHitValue() != null && !StringUtils.isEmpty(this.getHitValue().get("value")))
        {
            String prefix = this.getHitValue().get("prefix");
            String value = this.getHitValue().get("value");
            String suffix = this.getHitValue().get("suffix");
            OriPainter.paintHighlightText(g2d, prefix, value, suffix, textX, textY, textMaxWidth,
                    this.isSearchMode ? this.getSearchKeys() : null,
                    this.smallBoldFont, g2d.getColor(), this.getHighlightBgColor(), true);
        }
        else if (!StringUtils.isEmpty(companyOrCity))
        {
            companyOrCity = OPaintTool.cutTextForWidth(companyOrCity, textMaxWidth, g2d.getFontMetrics());
            OriPainter.drawString(g2d, companyOrCity, textX, textY);
        }

        // 禁用绘制
        if (!this.isEnabled())
        {
            this.paintDisabled(g);
        }

        // 底部边框
        if (!this.roundDown)
        {
            // The separator starts at nameX, not at 0, so it runs under the text only, and it is
            // left out while the row is hovered, selected or rounded at the bottom.
            if (!this.isHover() && !this.isSelected())
            {
                OriPainter.drawLine(g2d, new Point(nameX, height - 1), new Point(width - 2, height - 1),
                        this.separatorColor, 1.0f);
            }
        }
    }

    @Override
    public Color getFgColor()
    {
        return fgColor;
    }

    @Override
    public void setFgColor(Color fgColor)
    {
        this.fgColor = fgColor;
    }

    @Override
    public Color getSelectedFgColor()
    {
        return selectedFgColor;
    }

    @Override
    public void setSelectedFgColor(Color selectedFgColor)
    {
        this.selectedFgColor = selectedFgColor;
    }

    private String getCompany()
    {
        return this.contactItem.getContact().getCompany();
    }

    private String getCity()
    {
        String city = this.contactItem.getContact().getCity();
        String district = this.contactItem.getContact().getDistrict();

        // Passes the city and district to ProvinceCityUtils with an empty third argument; the
        // result is what paintComponent falls back to when there is no company.
        return ProvinceCityUtils.getShowCityDistrict(city, district, "");
    }

    private List<ContactsProperty> getProperties()
    {
        return this.contactItem.getContact().getProperties();
    }

    /**
     * Chooses which system ID and phone to show. It prefers a pair where the phone maps back to
     * that ID through ContactsProcessor, and lets search matches narrow the candidates first. It
     * falls back to first entries, leaves "" where nothing exists, and on an exception logs it and
     * returns whatever was assigned so far.
     */
    private String[] getDordeniaIdAndPhone(List<String> searchKeys)
    {
        String dordeniaId = "";
        String phone = "";

        List<String> dordeniaIds = getDordeniaIds();
        List<String> phones = getPhones();

        try
        {
            if (searchKeys != null && !searchKeys.isEmpty())
            {
                List<String> matchDordeniaIds = getDordeniaIdsByKey(searchKeys);
                List<String> matchPhones = getPhonesByKey(searchKeys);
                // Case one: both an ID and a phone match the keys. It takes the first matching
                // phone whose own ID is also among the matched IDs, otherwise the first of each
                // list.
                if (!(matchDordeniaIds.isEmpty() || matchPhones.isEmpty()))
                {
                    //处理优先电话号码
                    for (String p : matchPhones)
                    {
                        String id = ContactsProcessor.getDordeniaIdByPhone(p, false);
                        if (id == null || id.isEmpty())
                        {
                            continue;
                        }
                        if (matchDordeniaIds.contains(id))
                        {
                            //电话ID在系统ID中
                            dordeniaId = id;
                            phone = p;
                            return new String[]{dordeniaId, phone};
                        }
                    }

                    //没有处理成功，使用第一个
                    dordeniaId = matchDordeniaIds.get(0);
                    phone = matchPhones.get(0);

                    return new String[]{dordeniaId, phone};
                }

                // Case two: only IDs match. It looks through every phone for one whose ID was
                // matched, otherwise it takes the first matched ID and the first phone, or "" if
                // the contact has none.
                if (!matchDordeniaIds.isEmpty())
                {
                    //处理优先电话号码
                    for (String p : phones)
                    {
                        String id = ContactsProcessor.getDordeniaIdByPhone(p, false);
                        if (id == null || id.isEmpty())
                        {
                            continue;
                        }
                        if (matchDordeniaIds.contains(id))
                        {
                            dordeniaId = id;
                            phone = p;
                            return new String[]{dordeniaId, phone};
                        }
                    }

                    dordeniaId = matchDordeniaIds.get(0);
                    if (!phones.isEmpty())
                    {
                        phone = phones.get(0);
                    }

                    return new String[]{dordeniaId, phone};
                }

                // Case three: only phones match. It takes the first matched phone that maps to any
                // ID at all, otherwise the contact's first ID (or "") with the first matched
                // phone.
                if (!matchPhones.isEmpty())
                {
                    //处理优先电话号码
                    for (String p : matchPhones)
                    {
                        String id = ContactsProcessor.getDordeniaIdByPhone(p, false);
                        if (id == null || id.isEmpty())
                        {
                            continue;
                        }
                        dordeniaId = id;
                        phone = p;
                        return new String[]{dordeniaId, phone};
                    }

                    if (!dordeniaIds.isEmpty())
                    {
                        dordeniaId = dordeniaIds.get(0);
                    }
                    phone = matchPhones.get(0);

                    return new String[]{dordeniaId, phone};
                }

                //处理优先电话号码
                for (String p : phones)
                {
                    String id = ContactsProcessor.getDordeniaIdByPhone(p, false);
                    if (id == null || id.isEmpty())
                    {
                        continue;
                    }
                    dordeniaId = id;
                    phone = p;
                    break;
                }

                if (dordeniaId == null || dordeniaId.isEmpty())
                {
                    if (!dordeniaIds.isEmpty()) dordeniaId = dordeniaIds.get(0);
                }
                if (phone == null || phone.isEmpty())
                {
                    if (!phones.isEmpty()) phone = phones.get(0);
                }
            }
            else
            {
                //处理优先电话号码
                for (String p : phones)
                {
                    String id = ContactsProcessor.getDordeniaIdByPhone(p, false);
                    if (id == null || id.isEmpty())
                    {
                        continue;
                    }
                    dordeniaId = id;
                    phone = p;
                    break;
                }

                if (dordeniaId == null || dordeniaId.isEmpty())
                {
                    if (!dordeniaIds.isEmpty()) dordeniaId = dordeniaIds.get(0);
                }
                if (phone == null || phone.isEmpty())
                {
                    if (!phones.isEmpty()) phone = phones.get(0);
                }
            }
        }
        catch (Exception ex)
        {
            OriLog.getLogger(ContactsItem.class).error("", ex);
        }

        return new String[]{dordeniaId, phone};
    }

    /**
     * Collects the values of every property of the default system ID type, in property order.
     */
    private List<String> getDordeniaIds()
    {
        List<String> dordeniaIds = new ArrayList<>();
        for (ContactsProperty property : getProperties())
        {
            //默认系统ID
            if (property.getType().equals(ContactsProperty.CYDOWID_DEFAULT))
            {
                dordeniaIds.add(property.getValue());
            }
        }
        return dordeniaIds;
    }

    /**
     * A property's value is lowercased before the contains test, but the key is used as given.
     */
    private List<String> getDordeniaIdsByKey(List<String> keyList)
    {
        List<String> dordeniaIds = new ArrayList<>();
        for (ContactsProperty property : getProperties())
        {
            keyList.forEach(key ->
            {
                //默认系统ID
                if (property.getType().equals(ContactsProperty.CYDOWID_DEFAULT)
                        && property.getValue().toLowerCase().contains(key))
                {
                    dordeniaIds.add(property.getValue());
                    return;
                }
            });
        }
        return dordeniaIds;
    }

    /**
     * Mobile, then work, then home. The first-entry fallbacks in getDordeniaIdAndPhone therefore
     * prefer a mobile number. Any exception is swallowed, and the numbers collected so far are
     * returned.
     */
    private List<String> getPhones()
    {
        List<String> phones = new ArrayList<>();
        try
        {
            if (!getProperties().isEmpty())
            {
                //移动电话
                for (ContactsProperty property : getProperties())
                {
                    if (property.getType().equals(ContactsProperty.PHONE_MOBILE))
                    {
                        phones.add(property.getValue());
                    }
                }

                //工作电话
                for (ContactsProperty property : getProperties())
                {
                    if (property.getType().equals(ContactsProperty.PHONE_WORK))
                    {
                        phones.add(property.getValue());
                    }
                }

                //家庭电话
                for (ContactsProperty property : getProperties())
                {
                    if (property.getType().equals(ContactsProperty.PHONE_HOME))
                    {
                        phones.add(property.getValue());
                    }
                }
            }
        }
        catch (Exception e)
        {
        }

        return phones;
    }

    /**
     * Keeps the mobile, work, home order of getPhones. Each key has its hyphens removed before the
     * contains test against the lowercased value.
     */
    private List<String> getPhonesByKey(List<String> keyList)
    {
        List<String> phones = new ArrayList<>();
        try
        {
            if (!getProperties().isEmpty())
            {
                //移动电话
                for (ContactsProperty property : getProperties())
                {
                    keyList.forEach(key ->
                    {
                        key = handleKeyForPhone(key);
                        if (property.getType().equals(ContactsProperty.PHONE_MOBILE)
                                && property.getValue().toLowerCase().contains(key))
                        {
                            phones.add(property.getValue());
                            return;
                        }
                    });
                }

                //工作电话
                for (ContactsProperty property : getProperties())
                {
                    keyList.forEach(key ->
                    {
                        key = handleKeyForPhone(key);
                        if (property.getType().equals(ContactsProperty.PHONE_WORK)
                                && property.getValue().toLowerCase().contains(key))
                        {
                            phones.add(property.getValue());
                            return;
                        }
                    });
                }

                //家庭电话
                for (ContactsProperty property : getProperties())
                {
                    keyList.forEach(key ->
                    {
                        key = handleKeyForPhone(key);
                        if (property.getType().equals(ContactsProperty.PHONE_HOME)
                                && property.getValue().toLowerCase().contains(key))
                        {
                            phones.add(property.getValue());
                            return;
                        }
                    });
                }
            }
        }
        catch (Exception e)
        {
        }

        return phones;
    }

    /**
     * Strips every hyphen, unless nothing would be left: "138-00" becomes "13800", while "--" is
     * returned unchanged, since an empty key would match every value.
     */
    private String handleKeyForPhone(String key)
    {
        //去掉关键字中的“-”
        if (key.contains("-"))
        {
            String tempKey = key.replaceAll("-", "");
            if (!StringUtils.isEmpty(tempKey))
            {
                key = tempKey;
            }
        }

        return key;
    }

    public boolean isSearchMode()
    {
        return isSearchMode;
    }

    public void setSearchMode(boolean isSearchMode)
    {
        this.isSearchMode = isSearchMode;
    }

    /**
     * Recomputes the shown ID/phone pair for the new keys. Keys may arrive before any contact is
     * set, in which case the pair is left for setContactItem to compute.
     */
    @Override
    public void setSearchKeys(List<String> searchKeys)
    {
        super.setSearchKeys(searchKeys);
        if (this.contactItem != null) this.phoneAndId = getDordeniaIdAndPhone(this.getSearchKeys());
    }

    public ContactsItem getContactItem()
    {
        return contactItem;
    }

    /**
     * Needs a non-null item with a contact. The avatar is fetched from the cache at avatarWidth,
     * and the pair uses whatever search keys are already set, so keys and contact can be set in
     * either order.
     */
    public void setContactItem(ContactsItem contactItem)
    {
        this.contactItem = contactItem;
        //头像
        this.avatar = ContactsCacheAvatarManager.getAvatar(contactItem.getContact().getId(),
                this.avatarWidth, contactItem.getContact().getHeadPortrait());
        // 名字
        this.name = contactItem.getName();
        // 系统ID/手机号
        this.phoneAndId = getDordeniaIdAndPhone(this.getSearchKeys());
    }

    /**
     * Checkbox mode turns off selection and sets the hover and selected backgrounds to the normal
     * background, so the row does not highlight on hover or selection. Turning it off restores the
     * shared list defaults.
     */
    public void showCheckBox(boolean showCheckBox)
    {
        if (showCheckBox)
        {
            this.setSupportCheck(true);
            this.setHasOtherFuncInCheckRect(true);
            this.setHoverBgColor(this.getBgColor());
            this.setSelectedBgColor(this.getBgColor());
            this.setSupportSelect(false);
        }
        else
        {
            this.setSupportCheck(false);
            this.setHasOtherFuncInCheckRect(false);
            this.setHoverBgColor(FoldListConstants.hoverBgColor);
            this.setSelectedBgColor(FoldListConstants.selectedBgColor);
            this.setSupportSelect(true);
        }
    }
}
